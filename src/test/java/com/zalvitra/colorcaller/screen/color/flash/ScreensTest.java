/*
 * Robolectric tests that start the app's menu, theme grid, settings and privacy policy screens,
 * then use shadows to check what each click starts, stores or changes. Most checks click a view
 * and read the intent it started with next(). next() takes intents from the shadow's queue oldest
 * first, so a read shows a given click's intent only if every earlier start was already read. The
 * settings checks read the app and prefs fields inherited from AppTest. Each switch assertion
 * depends on the order of the setChecked calls before it.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1, 2, 12 and 13: the main menu, the theme list, the settings and the privacy policy. */
public class ScreensTest extends AppTest {

    /**
     * Pops the oldest intent started from the activity and not yet read, or null if none is
     * queued.
     */
    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuAsksForPermissionsOnceAndOpensItsScreens() {
        SKKT_second_activity menu = Robolectric.setupActivity(SKKT_second_activity.class);
        // The shadow keeps only the last request, so this checks that the menu's most recent
        // request asked for the camera under request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        menu.findViewById(R.id.btn_caller_screen).performClick();
        assertEquals(SKKT_caller_screen.class.getName(), next(menu).getComponent().getClassName());
        menu.findViewById(R.id.btn_flash).performClick();
        assertEquals(SKKT_flash2.class.getName(), next(menu).getComponent().getClassName());
        menu.findViewById(R.id.btn_setting).performClick();
        assertEquals(SKKT_setting.class.getName(), next(menu).getComponent().getClassName());

        // Once the application holds the requested permissions, a second menu must ask for
        // nothing, so its last request stays null.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        assertNull(shadowOf(Robolectric.setupActivity(SKKT_second_activity.class)).getLastRequestedPermission());
    }

    @Test
    public void themeListShowsSixPicturesAndOpensThePreview() {
        SKKT_caller_screen list = Robolectric.setupActivity(SKKT_caller_screen.class);
        GridView grid = list.findViewById(R.id.grid);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 5 is the sixth and last item, and its picture must be created from the theme6
        // drawable resource.
        ImageView picture = (ImageView) grid.getAdapter().getView(5, null, grid);
        assertEquals(R.drawable.theme6, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // Clicking position 4 (id 4) must pass 4 on as the pos extra, so the preview opens on the
        // fifth theme.
        grid.performItemClick(null, 4, 4);
        Intent preview = next(list);
        assertEquals(SKKT_preview.class.getName(), preview.getComponent().getClassName());
        assertEquals(4, preview.getIntExtra("pos", -1));
    }

    @Test
    public void settingsToggleTorchCallScreenAndAlertsAndOpenPages() {
        SKKT_setting settings = Robolectric.setupActivity(SKKT_setting.class);
        // The assertions below read the flash mode through this camera, so they rely on the
        // settings screen's changes being visible through it.
        Camera camera = Camera.open();
        ((ToggleButton) settings.findViewById(R.id.switch_flash)).setChecked(true);
        ((ToggleButton) settings.findViewById(R.id.switch_flash)).setChecked(false);
        // The torch is expected on when the switch ends unchecked, and off once it is checked
        // again.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        ((ToggleButton) settings.findViewById(R.id.switch_flash)).setChecked(true);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        ComponentName receiver = new ComponentName(app, SKKT_PhoneStateReceiver.class);
        ((ToggleButton) settings.findViewById(R.id.switch_caller_screen)).setChecked(true);
        // In the same way, checking this switch disables the phone-state receiver component, and
        // unchecking it enables it again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        ((ToggleButton) settings.findViewById(R.id.switch_caller_screen)).setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        // Both alert preferences start true, and checking either switch must turn its preference
        // off.
        assertTrue(prefs.isIncomingCall() && prefs.isIncomingSMS());
        ((ToggleButton) settings.findViewById(R.id.switchIncomingCall)).setChecked(true);
        ((ToggleButton) settings.findViewById(R.id.switchIncomingSMS)).setChecked(true);
        assertFalse(prefs.isIncomingCall() || prefs.isIncomingSMS());

        settings.findViewById(R.id.ll_share).performClick();
        // Share starts a chooser that carries the share intent in EXTRA_INTENT; that intent's text
        // must end with the app_url string followed by the package name.
        Intent share = next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                settings.getString(R.string.app_url) + app.getPackageName()));
        settings.findViewById(R.id.ll_more).performClick();
        assertEquals("play.google.com", next(settings).getData().getHost());
        settings.findViewById(R.id.ll_rate).performClick();
        // Rate first tries a market: address built from the package name.
        assertEquals("market://details?id=" + app.getPackageName(), next(settings).getDataString());
        // With no store app, Rate opens the store's web page.
        shadowOf(app).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString(R.string.app_url) + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        settings.findViewById(R.id.ll_rate).performClick();
        assertEquals(page.getDataString(), next(settings).getDataString());
        // Checking is switched off again, so the privacy policy start below needs no resolver
        // entry.
        shadowOf(app).checkActivities(false);
        settings.findViewById(R.id.ll_priv_pol).performClick();
        assertEquals(SKKT_priv_policy.class.getName(), next(settings).getComponent().getClassName());

        settings.findViewById(R.id.btn_done).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void doneOrBackReleasesTheCamera() {
        // A controller is kept so the test can drive the rest of the lifecycle after Done.
        ActivityController<SKKT_setting> controller = Robolectric.buildActivity(SKKT_setting.class).setup();
        // The private mCamera field is read before Done, so the same instance can be checked after
        // the screen lets it go.
        Camera camera = ReflectionHelpers.getField(controller.get(), "mCamera");
        controller.get().findViewById(R.id.btn_done).performClick();
        // The camera must be released by the time the activity is destroyed, whether Done or the
        // lifecycle released it.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());

        SKKT_setting settings = Robolectric.setupActivity(SKKT_setting.class);
        camera = ReflectionHelpers.getField(settings, "mCamera");
        // Back alone, with no further lifecycle calls, must both finish the activity and release
        // the camera.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void settingsWorkWithABusyOrFlashlessCamera() {
        // With CountingCamera.busy set, the screen must still set up, toggle and go back; this
        // part passes by not throwing. The flag is cleared before the next Camera.open.
        CountingCamera.busy = true;
        SKKT_setting settings = Robolectric.setupActivity(SKKT_setting.class);
        ((ToggleButton) settings.findViewById(R.id.switch_flash)).setChecked(true);
        settings.onBackPressed();
        CountingCamera.busy = false;

        // A camera with no flash unit reports no flash mode.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Removing the flash-mode key makes getFlashMode return null.
        parameters.remove("flash-mode");
        camera.setParameters(parameters);
        settings = Robolectric.setupActivity(SKKT_setting.class);
        ((ToggleButton) settings.findViewById(R.id.switch_flash)).setChecked(true);
        ((ToggleButton) settings.findViewById(R.id.switch_flash)).setChecked(false);
        // Toggling the switch both ways must not add a flash mode to such a camera.
        assertNull(camera.getParameters().getFlashMode());
    }

    @Test
    public void privacyPolicyLoadsItsAddress() {
        SKKT_priv_policy policy = Robolectric.setupActivity(SKKT_priv_policy.class);
        WebView web = policy.findViewById(R.id.wv);
        // The web view's last loaded URL must be the privacy_policy string.
        assertEquals(policy.getString(R.string.privacy_policy), shadowOf(web).getLastLoadedUrl());
    }
}
