package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltaTix.App;
import com.daltaTix.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ChirdSdk.StandInDevice;

/**
 * Base of the app's tests: Robolectric plays the Android host and StandInDevice the board. It offers
 * the user's moves: launch, tap, let time pass, follow the activity that a tap started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected StandInDevice device;
    /** The controller of the activity last launched or followed, to end it as Android would. */
    protected ActivityController<? extends Activity> controller;

    @Before
    public void setUpHost() {
        // Every data source gets a 100 ms clip that prepares at once, because Robolectric's
        // ShadowMediaPlayer refuses a data source it has no media info for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        device = StandInDevice.reset();
    }

    protected App app() {
        return App.getInstance();
    }

    /** Launches the app as the launcher does. */
    protected MainActivity launch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controller = c;
        // Runs the work that starting the activity posted to the main looper. Under Robolectric's
        // paused looper it would otherwise wait.
        idle(200);
        return c.get();
    }

    /** Launches the app already connected to the stand-in device, as after a login. */
    protected MainActivity launchConnected() {
        // These are set before launch() so they are in place when the activity starts.
        app().mConf.setConnectAddress(device.address);
        app().mConf.setConnectPasswd("chird");
        app().mConf.setConnectStatue(true);
        MainActivity main = launch();
        // The link may be made on a worker thread, so a fixed idle() could end too early.
        waitFor(() -> app().mClient.isConnect());
        idle(500);
        return main;
    }

    /** Lets the main looper run for this much of the app's time. */
    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (worker threads may be involved). */
    protected void waitFor(BooleanSupplier condition) {
        // At most 200 rounds: 10 s of looper time and about 2 s of real time. The real sleep lets
        // worker threads run, since idleFor only advances the looper's clock.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The loop ends on success or when the rounds run out, so the condition is checked once
        // more here.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    protected static String text(View root, int id) {
        // Throws if the id is absent or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected void tap(View view) {
        // performClick runs the listener at once. idle(100) then lets the work it posted run.
        view.performClick();
        idle(100);
    }

    /** Starts the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // Robolectric removes the intent it returns, so each started activity can be followed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        // The activity is built with the intent so that it sees the extras.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controller = c;
        idle(200);
        return c.get();
    }
}
