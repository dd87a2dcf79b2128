/*
 * Blinks the camera torch for the call, SMS and notification alerts, and reads the battery level
 * that their rules compare with the stored limit. One instance serves the whole process, so an
 * alert started through one getInstance is stopped through the other.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.view.SurfaceHolder;

public class SKKT_FlashHandler {

	private static SKKT_FlashHandler instance;
	private final Context context;
	private volatile boolean stop;

	private SKKT_FlashHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SKKT_FlashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new SKKT_FlashHandler(context);
		}
		return instance;
	}

	/** Every caller passes null for the camera and the preview: each alert opens the camera itself. */
	public static SKKT_FlashHandler getInstance(Context context, Camera camera, SurfaceHolder holder) {
		return getInstance(context);
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	/** The battery's charge in percent. */
	public int batteryLevel() {
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	/**
	 * Returns a thread, not yet started, that turns the torch on and off the given number of times,
	 * faster for a higher speed (0 to 10), until setStop(true). Creating it sets the stop flag to
	 * the given value, so false lets a new alert flash after an earlier one was stopped. The torch
	 * is always left off.
	 */
	public Thread createThreadToStartFlashAlert(final int times, final int speed, final boolean stop) {
		setStop(stop);
		return new Thread(new Runnable() {
			@Override
			public void run() {
				long delay = Math.max(50, 550 - 50 * speed);
				Camera cam = null;
				try {
					cam = Camera.open();
					for (int i = 0; i < times && !SKKT_FlashHandler.this.stop; i++) {
						torch(cam, Camera.Parameters.FLASH_MODE_TORCH);
						Thread.sleep(delay);
						torch(cam, Camera.Parameters.FLASH_MODE_OFF);
						Thread.sleep(delay);
					}
				} catch (Exception e) {
					// The camera is busy or missing, or the wait was interrupted: the alert ends.
				} finally {
					if (cam != null) {
						torch(cam, Camera.Parameters.FLASH_MODE_OFF);
						cam.release();
					}
				}
			}
		}, "flash alert");
	}

	private static void torch(Camera cam, String mode) {
		Camera.Parameters parameters = cam.getParameters();
		parameters.setFlashMode(mode);
		cam.setParameters(parameters);
	}
}
