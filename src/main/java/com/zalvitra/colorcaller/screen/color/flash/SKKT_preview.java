/*
 * Previews one call-screen theme, chosen by the integer extra "pos". It plays the device's default
 * ringtone and runs two frame animations and one view animation on two images. For indexes 0 to 5
 * it also plays a matching raw video, muted, looping and sized to the full display. An
 * interstitial ad starts loading at creation and is shown only if it is ready when the apply
 * button is tapped. Applying stores the index in private preferences and finishes. Apply, back and
 * stop all stop the ringtone, while apply and back also stop the frame animations.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SKKT_preview extends Activity {
	
	/**
	 * Views bound in onCreate; onanim and offanim must carry frame-animation drawables because
	 * their drawables are cast to AnimationDrawable.
	 */
	ImageView onImage,offanim,onanim,offImage,applyButton;
	VideoView videoView;
	/**
	 * Theme index read from the launching intent; the apply listener reads this field when
	 * clicked, so it sees the value assigned later in onCreate even though the listener is
	 * registered earlier.
	 */
	int id;
	AnimationDrawable onAnimationDrawable,offAnimationDrawable;
	/**
	 * Default ringtone, started in onCreate and stopped by apply, back and onStop.
	 */
	Ringtone ringtone;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Final so the anonymous apply listener can capture it and write the chosen index.
		final SharedPreferences sharedPrefs = getSharedPreferences("switch",MODE_PRIVATE);
		setContentView(R.layout.skkt_preview);
		// Create the InterstitialAd and set the adUnitId.
	    mInterstitialAd = new InterstitialAd(SKKT_preview.this);
	    mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Loading is asynchronous; if the ad has not finished loading by the time apply is tapped,
	    // no ad appears.
	    mInterstitialAd.loadAd(adRequest);
		applyButton = findViewById(R.id.btn_apply);
		onImage = findViewById(R.id.on);
		offanim = findViewById(R.id.offanim);
		onanim = findViewById(R.id.onanim);
		offImage = findViewById(R.id.off);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.ring_sack);
		// One Animation instance drives both images, so they move in step.
		onImage.startAnimation(animation);
		offImage.startAnimation(animation);
		
		videoView = findViewById(R.id.vv);
		// These casts throw ClassCastException unless the layout gives both ImageViews
		// frame-animation drawables.
		onAnimationDrawable = (AnimationDrawable) onanim.getDrawable();
		offAnimationDrawable = (AnimationDrawable) offanim.getDrawable();
		onAnimationDrawable.start();
		offAnimationDrawable.start();
		
		applyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the index is stored before the activity
				// finishes.
				sharedPrefs.edit().putInt("position", id).commit();
				Toast.makeText(getApplicationContext(), "Theme has been selected", Toast.LENGTH_LONG).show();
				onAnimationDrawable.stop();
				offAnimationDrawable.stop();
				ringtone.stop();
			    // finish does not end this handler, so the ad check below still runs.
			    finish();
			    if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		});
		
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The display's pixel size, for example 1080 by 1920, becomes the exact size of the video
		// view.
		final int height = metrics.heightPixels;
		final int nWidth = metrics.widthPixels;

		// A missing extra defaults to 0, the first video; values outside 0 to 5 match no branch,
		// so no video is set or started.
		id = getIntent().getIntExtra("pos", 0);

		// Initialize a new layout parameter instance
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				nWidth, height);

		// Apply the layout parameters for video view widget
		videoView.setLayoutParams(lp);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Mute the preview video
				mp.setVolume(0,0);
			}
		});
		
		// The user's default ringtone plays whichever theme is previewed.
		ringtone = RingtoneManager.getRingtone(SKKT_preview.this,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		ringtone.play();
		
		// Each branch builds an android.resource URI from the package name and a raw resource id,
		// makes the view visible and starts playback.
		if (id == 0) {
			String VideoURL = "android.resource://" + getPackageName()
					+ "/" + R.raw.video1;

			videoView.setVisibility(View.VISIBLE);
			MediaController mc = new MediaController(SKKT_preview.this);
			videoView.setVideoURI(Uri.parse(VideoURL));
			mc.setMediaPlayer(videoView);

			videoView.setMediaController(mc);

			videoView.requestFocus();

			videoView.start();

			// Attaching and then clearing the controller leaves the view with no controller once
			// playback has started.
			videoView.setMediaController(null);

			// Restarting on completion makes the clip repeat until the activity ends.
			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Loop the video
							videoView.start();

						}
					});

		} else if (id == 1) {

			// Branches 1 to 5 repeat branch 0 with video2 through video6.
			String VideoURL = "android.resource://" + getPackageName()
					+ "/" + R.raw.video2;
			MediaController mc = new MediaController(SKKT_preview.this);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(VideoURL));
			mc.setMediaPlayer(videoView);
			videoView.setMediaController(mc);
			videoView.requestFocus();
			videoView.start();
			videoView.setMediaController(null);
			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Loop the video
							videoView.start();

						}
					});
		} else if (id == 2) {

			String VideoURL = "android.resource://" + getPackageName()
					+ "/" + R.raw.video3;
			MediaController mc = new MediaController(SKKT_preview.this);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(VideoURL));
			mc.setMediaPlayer(videoView);
			videoView.setMediaController(mc);
			videoView.requestFocus();
			videoView.start();
			videoView.setMediaController(null);
			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Loop the video
							videoView.start();

						}
					});

		} else if (id == 3) {

			String VideoURL = "android.resource://" + getPackageName()
					+ "/" + R.raw.video4;
			MediaController mc = new MediaController(SKKT_preview.this);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(VideoURL));
			mc.setMediaPlayer(videoView);
			videoView.setMediaController(mc);
			videoView.requestFocus();
			videoView.start();
			videoView.setMediaController(null);
			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Loop the video
							videoView.start();

						}
					});

		} else if (id == 4) {

			String VideoURL = "android.resource://" + getPackageName()
					+ "/" + R.raw.video5;
			MediaController mc = new MediaController(SKKT_preview.this);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(VideoURL));
			mc.setMediaPlayer(videoView);
			videoView.setMediaController(mc);
			videoView.requestFocus();
			videoView.start();
			videoView.setMediaController(null);
			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Loop the video
							videoView.start();

						}
					});

		} else if (id == 5) {

			String VideoURL = "android.resource://" + getPackageName()
					+ "/" + R.raw.video6;
			MediaController mc = new MediaController(SKKT_preview.this);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(VideoURL));
			mc.setMediaPlayer(videoView);
			videoView.setMediaController(mc);
			videoView.requestFocus();
			videoView.start();
			videoView.setMediaController(null);
			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Loop the video
							videoView.start();

						}
					});

		}
	}
	@Override
	protected void onStop() {
		// Only the ringtone is stopped here, so leaving the screen by any route silences it.
		ringtone.stop();
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		// Stops the animations and the ringtone before the default back handling finishes the
		// activity; no ad is shown on this path.
		onAnimationDrawable.stop();
		offAnimationDrawable.stop();
		ringtone.stop();
		super.onBackPressed();
	}

}
