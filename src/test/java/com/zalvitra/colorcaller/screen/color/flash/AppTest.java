/*
 * Base for the Robolectric tests. Before each test it clears both singletons, takes the test
 * application, resets the camera shadow and sets the battery to 80 percent. CountingCamera stands
 * in for android.hardware.Camera so the tests can count torch turn-ons and make opening the camera
 * fail. blinks() waits for each thread named "flash alert", the name SKKT_FlashHandler gives its
 * alert threads, and then returns the count and resets it to zero.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.atomic.AtomicInteger;

/** Shared set-up: a fresh app each test, a camera that counts torch turn-ons, a battery level. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.CountingCamera.class)
public abstract class AppTest {

    protected Application app;
    protected SKKT_DataPreferences prefs;

    @Implements(Camera.class)
    public static class CountingCamera extends ShadowCamera {
        /**
         * Static and atomic because alert threads add to it while the test thread reads and resets
         * it.
         */
        static final AtomicInteger torchOn = new AtomicInteger();
        /** Another app holds the camera: opening it fails, as on a device. */
        static volatile boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // When busy is false, opening falls through to Robolectric's own camera shadow.
            return ShadowCamera.open();
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // Only torch settings are counted; the off settings still apply but add nothing, so
            // each blink counts once.
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                torchOn.incrementAndGet();
            }
            super.setParameters(parameters);
        }
    }

    @Before
    public void freshApp() throws Exception {
        // The singletons outlive a test's application: start each test without them.
        for (Class<?> c : new Class<?>[]{SKKT_DataPreferences.class, SKKT_FlashHandler.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        prefs = SKKT_DataPreferences.getInstance(app);
        CountingCamera.torchOn.set(0);
        CountingCamera.busy = false;
        // 80 percent keeps the battery above the default 15 percent limit, so the battery rule
        // stays out of the way unless a test lowers the level.
        battery(80);
    }

    protected void battery(int percent) {
        // Sticky, so the registerReceiver(null, ...) call in batteryLevel returns this intent;
        // with a scale of 100, the level is already the percent, e.g. 30 * 100 / 100 = 30.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Waits for the running flash alerts to end and gives the number of torch turn-ons. */
    protected int blinks() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("flash alert".equals(t.getName())) {
                // Waits up to 10 s for each thread in the snapshot taken at this call; an alert
                // that starts later is not waited for.
                t.join(10000);
            }
        }
        return CountingCamera.torchOn.getAndSet(0);
    }

    protected String flashMode() {
        // Opens the shadow camera again to read the flash mode that the last alert left behind;
        // this throws when busy is set.
        Camera camera = Camera.open();
        String mode = camera.getParameters().getFlashMode();
        camera.release();
        return mode;
    }
}
