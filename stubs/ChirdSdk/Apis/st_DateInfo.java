/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers. */
package ChirdSdk.Apis;

/** A moment on the device's clock; month is 1-based. */
public class st_DateInfo {
	public int year, month, day, hour, min, sec;

	public void setTimestamp(int year, int month, int day, int hour, int min, int sec) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.min = min;
		this.sec = sec;
	}
}
