/*
 * Drives the theme preview and the incoming-call overlay from the outside. The preview tests build
 * SKKT_preview with a theme index and check that its ringtone, animations and muted looping video
 * start, that apply stores the index as "position" in the "switch" preferences, and that leaving
 * stops sound and frames. The call tests broadcast a ringing state with a number, take the service
 * the receiver started and run it through one ServiceController. They then treat the newest view
 * in the window manager as the overlay and click its accept or reject view.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Jobs 3 to 6: the theme preview, and the incoming-call screen with its accept and reject. */
public class CallScreenTest extends AppTest {

    /** The host's contacts: one person, Alice, at 5550100. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        /**
         * Any uri whose last segment is the known number gets one row, with a name and "1" in the
         * first two requested columns; any other number gets an empty cursor, which the overlay
         * shows as "Unknown".
         */
        @Override public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("5550100".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Alice", "1"});
            }
            return cursor;
        }
    }

    /** The host's default ringtone, at an audible volume. */
    private void deviceRingtone() {
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // The shadow media player can only play a data source it has media info for, so the
        // default ringtone gets a length of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    @Test
    public void previewPlaysThemeAndApplyStoresIt() {
        deviceRingtone();
        // setup() runs create, start and resume, so the ringtone and animations are already going
        // by the time the assertions run.
        ActivityController<SKKT_preview> controller = Robolectric.buildActivity(SKKT_preview.class,
                new Intent(app, SKKT_preview.class).putExtra("pos", 2)).setup();
        SKKT_preview preview = controller.get();
        Ringtone ringtone = preview.ringtone;
        assertTrue(ringtone.isPlaying());
        assertNotNull(preview.findViewById(R.id.on).getAnimation());
        assertNotNull(preview.findViewById(R.id.off).getAnimation());
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) preview.findViewById(R.id.onanim)).getDrawable();
        assertTrue(frames.isRunning());

        ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.vv));
        // Theme index 2 maps to raw video3, so indexes count from 0.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.video3, video.getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        // The listeners the preview registered are called directly with a new player: the prepared
        // one must mute it (left volume 0), and the completion one must start the video again.
        video.getOnPreparedListener().onPrepared(player);
        assertEquals(0f, ((ShadowMediaPlayer) Shadow.extract(player)).getLeftVolume(), 0);
        video.getOnCompletionListener().onCompletion(player);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        preview.findViewById(R.id.btn_apply).performClick();
        // The default -1 tells a missing value apart from theme index 0.
        assertEquals(2, app.getSharedPreferences("switch", 0).getInt("position", -1));
        assertEquals("Theme has been selected", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
        assertFalse(ringtone.isPlaying());
        assertFalse(frames.isRunning());
    }

    @Test
    public void backAndStopSilenceThePreview() {
        deviceRingtone();
        ActivityController<SKKT_preview> controller = Robolectric.buildActivity(SKKT_preview.class).setup();
        assertTrue(controller.get().ringtone.isPlaying());
        // Pausing and stopping must silence the ringtone; the test then plays it again to check
        // that the back press silences it on its own as well.
        controller.pause().stop();
        assertFalse(controller.get().ringtone.isPlaying());
        controller.get().ringtone.play();
        controller.get().onBackPressed();
        assertFalse(controller.get().ringtone.isPlaying());
    }

    /**
     * Kept across ring() calls in one test, so a second ring reaches the same running service with
     * a new start intent.
     */
    private ServiceController<SKKT_CallActivity> callService;

    /** Rings with the number, as the phone does, and runs the service that the receiver starts. */
    private SKKT_CallActivity ring(String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling the main looper delivers the broadcast to the receiver before the started-service
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the intent from the queue, so each ring checks the start
        // made by its own broadcast.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SKKT_CallActivity.class.getName(), started.getComponent().getClassName());
        if (callService == null) {
            callService = Robolectric.buildService(SKKT_CallActivity.class).create();
        }
        // Starting with flags 0 and startId 1 hands the receiver's intent to the service and
        // returns the same instance on every ring.
        return callService.withIntent(started).startCommand(0, 1).get();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private View overlay() {
        // The newest added view counts as the overlay; an empty list gives null, which is how the
        // tests see that the overlay was removed.
        return windows().isEmpty() ? null : windows().get(windows().size() - 1);
    }

    @Test
    public void ringingCallShowsTheOverlayWithNameNumberAndTheme() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // commit writes at once, before the service reads the theme; 4 selects the fifth theme.
        app.getSharedPreferences("switch", 0).edit().putInt("position", 4).commit();
        ring("5550100");
        View view = overlay();
        assertEquals("Alice", ((TextView) view.findViewById(R.id.name1)).getText().toString());
        assertEquals("5550100", ((TextView) view.findViewById(R.id.number1)).getText().toString());
        assertEquals("android.resource://" + app.getPackageName() + "/2131099652",
                shadowOf((VideoView) view.findViewById(R.id.vv1)).getVideoURIString());
        assertNotNull(view.findViewById(R.id.on_s).getAnimation());
        assertNotNull(view.findViewById(R.id.off_s).getAnimation());
        assertTrue(((AnimationDrawable) ((ImageView) view.findViewById(R.id.offanim_s)).getDrawable()).isRunning());

        // The second number is not in the provider, so the name falls back, and the window count
        // shows the overlay was replaced rather than stacked.
        ring("5550199");
        assertEquals("Unknown", ((TextView) overlay().findViewById(R.id.name1)).getText().toString());
        // The second call's overlay replaces the first one.
        assertEquals(1, windows().size());
    }

    @Test
    public void acceptAnswersThroughTheTelecomSession() throws Exception {
        // Registers a controller under the telecom package name with the media session manager,
        // where the accept path looks for it.
        MediaController telecom = new MediaSession(app, "call").getController();
        shadowOf(telecom).setPackageName("com.android.server.telecom");
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(telecom);
        SKKT_CallActivity service = ring("5550100");
        View view = overlay();
        view.findViewById(R.id.on_s).performClick();
        assertEquals(null, overlay());
        // The service stops itself only after the click has returned, so the test polls up to 100
        // times at 20 ms, 2 s in all.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void rejectHidesTheOverlayAndStops() {
        SKKT_CallActivity service = ring("5550100");
        View view = overlay();
        // Reject works at once: the overlay is hidden, removed and the service stopped before the
        // click returns.
        view.findViewById(R.id.off_s).performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(null, overlay());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
