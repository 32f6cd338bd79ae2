/*
 * Plain data holder filled for each file when a folder is listed. It carries the path and name,
 * the raw modification time and byte count beside their display strings for size and creation
 * time, and the type code that the list adapter uses to choose how a thumbnail is made.
 */
package com.brisaRa;

/**
 * One file of the snapshot or record folder as listed by FileActivity. Type 1 is a picture,
 * 2 a video, 0 anything else.
 */
public class FileBean {
	private String filePath;
	private String fileName;
	private long lastModified;
	private long longSize;
	private String size;
	private String createTime;
	private int type;

	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public long getLastModified() { return lastModified; }
	public void setLastModified(long lastModified) { this.lastModified = lastModified; }
	public void setLongSize(long longSize) { this.longSize = longSize; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
}
