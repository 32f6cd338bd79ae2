/*
 * Tests the fullscreen video screen, opened from the main screen's fullscreen button, and audio
 * listening and talking on both screens. open() launches the main screen at most once per test and
 * reuses it, so a later open starts a new fullscreen screen from the same main screen. Helpers for
 * free space, dialog lines, file lists, backgrounds and live-view pixels come from the function
 * bar tests. The checks cover the parameter panel, saved display modes, snapshot and record from
 * fullscreen, the links to playback and files, and the microphone.
 */
package com.fentaNia;

import static com.daltaTix.FunctionBarTest.added;
import static com.daltaTix.FunctionBarTest.dialog;
import static com.daltaTix.FunctionBarTest.freeSpace;
import static com.daltaTix.FunctionBarTest.names;
import static com.daltaTix.FunctionBarTest.shows;
import static com.daltaTix.FunctionBarTest.streamPixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brisaRa.FileActivity;
import com.daltaTix.MainActivity;
import com.jalderen.PlayBackActivity;
import com.sybenia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import testing.AppTest;

/** The fullscreen page, and audio: listen on both screens, talk here. */
public class VideoActivityTest extends AppTest {
    /**
     * Kept across open() calls within one test, so the main screen is launched only once.
     */
    private MainActivity main;

    private VideoActivity open() {
        if (main == null) main = launchConnected();
        tap(main, R.id.FullScreenTextView);
        return follow(main, VideoActivity.class);
    }

    /** Taps the option with this text in the option dialog on screen. */
    private void choose(String option) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Scans ContentTextView0 to 12 by resource name, in that order, and taps the first whose
        // text matches; each of these ids must exist in the dialog.
        for (int i = 0; i < 13; i++) {
            TextView t = d.findViewById(d.getContext().getResources().getIdentifier("ContentTextView" + i, "id", "com.sybenia"));
            if (t.getText().toString().equals(option)) {
                tap(t);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    @Test
    public void fullscreenShowsLiveViewAndParamPanel() {
        VideoActivity video = open();
        // Half a second lets frames reach the fullscreen live view.
        idle(500);
        assertNotEquals(Color.BLACK, streamPixel(video));
        tap(video, R.id.SettingTextView);
        assertEquals(View.VISIBLE, video.findViewById(R.id.VideoParamSettingRLayout).getVisibility());
        tap(video, R.id.FormatLayout);
        choose("H264");
        // The test waits because the label changes only after the pick.
        waitFor(() -> text(video, R.id.FormatTextView).equals("H264"));
        assertEquals(3, device.getInt("format"));
        tap(video, R.id.ResoluLayout);
        choose("1280x720");
        waitFor(() -> text(video, R.id.ResoluTextView).equals("1280x720"));
        assertEquals(720, device.getInt("height"));
        SeekBar fps = video.findViewById(R.id.FpsSeekBar);
        // The progress is set directly, then onStopTrackingTouch is called by hand to stand in for
        // the finger lifting; after that the device holds 10.
        fps.setProgress(10);
        shadowOf(fps).getOnSeekBarChangeListener().onStopTrackingTouch(fps);
        assertEquals(10, device.getInt("fps"));
        waitFor(() -> text(video, R.id.FpsTextView).equals("10"));
        tap(video, R.id.SettingTextView);
        assertEquals(View.GONE, video.findViewById(R.id.VideoParamSettingRLayout).getVisibility());
    }

    @Test
    public void showModesAreSavedAndRestored() {
        VideoActivity video = open();
        // 0xFFFF0000 is opaque red, the highlight of the current mode's label; on first open the
        // fullscreen mode is current.
        int red = 0xFFFF0000;
        assertEquals(red, ((TextView) video.findViewById(R.id.FullScreenTextView)).getCurrentTextColor());
        // Each row holds the layout to tap, the mode number then saved in the config, and the
        // label that turns red. The list ends on standard, so 1 stays saved.
        int[][] modes = {{R.id.standardLayout, 1, R.id.standardTextView}, {R.id.bestfitLayout, 4, R.id.bestfitTextView},
                {R.id.FullScreenLayout, 8, R.id.FullScreenTextView}, {R.id.standardLayout, 1, R.id.standardTextView}};
        for (int[] m : modes) {
            tap(video, m[0]);
            assertEquals(m[1], app().mConf.getVideoShowMode());
            assertEquals(red, ((TextView) video.findViewById(m[2])).getCurrentTextColor());
        }
        tap(video, R.id.BackTextView);
        assertTrue(video.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, no registered receiver may be VideoActivity or a class nested in it; the
        // name prefix also catches inner classes such as VideoActivity$1.
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver().getClass().getName().startsWith(VideoActivity.class.getName())));
        // When reopened, the screen shows the saved standard mode and no longer highlights
        // fullscreen.
        video = open();
        assertEquals(red, ((TextView) video.findViewById(R.id.standardTextView)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) video.findViewById(R.id.FullScreenTextView)).getCurrentTextColor());
    }

    @Test
    public void snapRecordAndPagesFromFullscreen() {
        // At 49 MB recording is refused with the storage dialog, as on the main screen.
        freeSpace(49);
        VideoActivity video = open();
        tap(video, R.id.RecordTextView);
        assertEquals("无法录像|存储空间不足|", dialog());
        assertFalse(app().mClient.isRecord());
        freeSpace(1000);
        ImageButton file = video.findViewById(R.id.FileTextView);
        // The current drawable is kept to see that a snapshot replaces it.
        Object thumbnail = file.getDrawable();
        String pics = app().mDir.getPicturePath(), recs = app().mDir.getRecordPath();
        List<String> picsBefore = names(pics), recsBefore = names(recs);
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // The listener is set before the tap, so the shutter sound's player is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        tap(video, R.id.SnapTextView);
        assertEquals(1, added(pics, picsBefore).size());
        idle(200);
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState()); // the shutter sound, released once played
        // A new drawable object on the file button shows that the thumbnail was refreshed.
        assertNotSame(thumbnail, file.getDrawable());
        tap(video, R.id.RecordTextView);
        idle(1000);
        assertEquals("00:00:01", text(video, R.id.RecordTimeTextView));
        tap(video, R.id.RecordTextView);
        assertEquals(1, added(recs, recsBefore).size());
        assertEquals(View.GONE, video.findViewById(R.id.RecordTimeTextView).getVisibility());
        // The SD card button opens playback, and the file button opens the file list.
        tap(video, R.id.SdCardTextView);
        follow(video, PlayBackActivity.class);
        tap(video, R.id.FileTextView);
        follow(video, FileActivity.class);
    }

    @Test
    public void listenAndTalk() {
        main = launchConnected();
        // On the main screen, the audio button toggles listening and switches between its pressed
        // and normal looks.
        tap(main, R.id.AudioTextView);
        assertTrue(app().mClient.isOpenAudio());
        assertTrue(shows(main.findViewById(R.id.AudioTextView), R.drawable.audio_pressed));
        tap(main, R.id.AudioTextView);
        assertFalse(app().mClient.isOpenAudio());
        assertTrue(shows(main.findViewById(R.id.AudioTextView), R.drawable.audio_normal));
        VideoActivity video = open();
        tap(video, R.id.AudioTextView);
        assertTrue(app().mClient.isOpenAudio());
        // On the fullscreen screen, the audio and mic buttons are compared against selector
        // drawables.
        assertTrue(shows(video.findViewById(R.id.AudioTextView), R.drawable.selector_btn_openaudio));
        tap(video, R.id.MicTextView);
        assertTrue(app().mClient.isAudioTalk());
        assertTrue(shows(video.findViewById(R.id.MicTextView), R.drawable.selector_btn_openmic));
        tap(video, R.id.MicTextView);
        assertFalse(app().mClient.isAudioTalk());
        assertTrue(shows(video.findViewById(R.id.MicTextView), R.drawable.selector_btn_closemic));
        // The mic is left on before going back, and leaving turns talk off.
        tap(video, R.id.MicTextView);
        tap(video, R.id.BackTextView);
        assertFalse(app().mClient.isAudioTalk());
    }
}
