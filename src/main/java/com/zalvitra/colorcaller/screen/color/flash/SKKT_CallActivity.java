/*
 * Shows a full-screen overlay during an incoming call, with the caller's contact name and number,
 * a muted looping video picked by a stored index, and pulsing accept and reject buttons.
 * onStartCommand builds the window, reads the number from a static field of
 * SKKT_PhoneStateReceiver, looks up the name in the contacts and adds the view last. Accept
 * removes the overlay, then tries to answer the call by one of several key-event routes picked by
 * API level, most of them on a worker thread. Reject ends the call by calling endCall on the phone
 * service, reached by reflection. After acting, the handlers hide rl_root, stop both frame
 * animations and call stopSelf, where their code reaches that step.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.lang.reflect.Method;

public class SKKT_CallActivity extends Service {
    /**
     * Frame animations taken from the images of onanim and offanim; they start when the overlay is
     * built and are stopped by the accept and reject paths that end the service.
     */
    AnimationDrawable onAnimation;
    AnimationDrawable offAnimation;
    TextView name;
    TextView number;
    String contactName;
    /**
     * Static and reassigned on each start, so it holds the root of the most recently inflated
     * overlay; the answer runnables and disconnectCall hide it through this field.
     */
    public static RelativeLayout rl_root;
    VideoView videoView;
    /**
     * Keeps its value between lookups: getContactDetails returns it unchanged when the contacts
     * query gives no cursor.
     */
    String lookupName;
    String contactID;
    ImageView offanim, onanim, accept, reject, ringView;
    /**
     * wmIn, viewIn and paramsIn describe the single overlay window; viewIn is removed through wmIn
     * before a new one is added, and the click handlers remove it through the same pair.
     */
    WindowManager wmIn;
    private View viewIn;
    WindowManager.LayoutParams paramsIn;
    /**
     * Set to the service itself on each start; SessionKeyUpAccept reads it to reach system
     * services.
     */
    Context appContext;

    /**
     * Reads the saved video index from the "switch" preferences, or 0 (the first video) when none
     * was saved. An index outside 0 to 5 matches no branch in onStartCommand, so no video is
     * loaded.
     */
    public int getSelectedVideo(){
        SharedPreferences itemPreferences = getSharedPreferences("switch", MODE_PRIVATE);
        return itemPreferences.getInt("position", 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Everything below runs on each start command, so every start inflates and adds a new
        // overlay view, in place of the one an earlier call left on the screen, and registers a
        // new call-state listener.
        super.onCreate();
        appContext = SKKT_CallActivity.this;
        wmIn = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Only an overlay that is still attached is removed, because removeView throws for a view
        // the window manager does not hold.
        if (viewIn != null && viewIn.getParent() != null) {
            wmIn.removeView(viewIn);
        }

        // From API 26 an app window drawn over others must use TYPE_APPLICATION_OVERLAY; older
        // releases use the system-error window type. In both cases the flags show the window over
        // the keyguard and turn the screen on and keep it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            paramsIn = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        }
        else {
            paramsIn = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            // Adds FLAG_LAYOUT_IN_SCREEN to the flag mask given in the constructor.
            paramsIn.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        // Pins the full-screen window to the top-left corner with no offset.
        paramsIn.gravity = Gravity.TOP|Gravity.LEFT;
        paramsIn.x=0;
        paramsIn.y=0;
       LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the window manager applies paramsIn when the view is added at
        // the end of this method.
        viewIn = inflater.inflate(R.layout.skkt_caller_layout,null);

        SharedPreferences preferences = getSharedPreferences("switch", MODE_PRIVATE);
        rl_root=viewIn.findViewById(R.id.rl_root);
        accept=viewIn.findViewById(R.id.on_s);
        reject=viewIn.findViewById(R.id.off_s);
        number=viewIn.findViewById(R.id.number1);
        name=viewIn.findViewById(R.id.name1);
        // The incoming number is read from a static field of SKKT_PhoneStateReceiver, so that
        // field must hold the current caller's number before this service is started.
        contactName=getContactDetails(SKKT_PhoneStateReceiver.number);

        // One loaded animation is started on both buttons, so they pulse together.
        Animation myAnim = AnimationUtils.loadAnimation(this,R.anim.ring_sack);

        accept.startAnimation(myAnim);
        reject.startAnimation(myAnim);
        videoView=viewIn.findViewById(R.id.vv1);
        offanim=viewIn.findViewById(R.id.offanim_s);
        onanim=viewIn.findViewById(R.id.onanim_s);

        //.................Animation Background

        onAnimation = (AnimationDrawable) onanim.getDrawable();
        offAnimation = (AnimationDrawable) offanim.getDrawable();

        // The casts above need the images of onanim_s and offanim_s to be AnimationDrawables; both
        // loops run until an accept or reject path stops them.
        onAnimation.start();
        offAnimation.start();

        // Appending "" turns a null name from getContactDetails into the text "null" instead of
        // passing null to setText.
        name.setText(contactName+"");
        number.setText(SKKT_PhoneStateReceiver.number);

        try {
            // The listener only logs each call-state change; it is registered on every start.
            CallStateListener phoneStateListener = new CallStateListener(this);
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        } catch (Exception e) {
        }
        offanim=viewIn.findViewById(R.id.offanim_s);
        onanim=viewIn.findViewById(R.id.onanim_s);


        //............................FULL SCREEN

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Sizes the video to the whole display in pixels, using the deprecated Display getters, so
        // it covers the overlay.
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, height);
        videoView.setLayoutParams(layoutParam);

       //....................... Video View
        int res = getSelectedVideo();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Volume 0 on both channels mutes the video's sound track.
                mp.setVolume(0, 0);
            }
        });

                // Each branch below loads one raw video by its resource id and loops it. The
                // branches differ only in the video.
                if (res==0){

                    String uriPath = "android.resource://"+getPackageName() + "/" + R.raw.video1;
                    videoView.setVisibility(View.VISIBLE);
                    MediaController mc = new MediaController(this);
                    Uri uri = Uri.parse(uriPath);
                    videoView.setVideoURI(uri);
                    mc.setAnchorView(videoView);
                    mc.setMediaPlayer(videoView);
                    videoView.setMediaController(mc);
                    videoView.requestFocus();
                    videoView.start();

                    // Clearing the controller right after start leaves the overlay with no
                    // playback controls.
                    videoView.setMediaController(null);
                    // Starting again on completion makes the video loop for as long as the overlay
                    // stays up.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            videoView.start();
                        }
                    });
                }
         // Index 1 selects video2; each index selects the video numbered one higher, up to index 5
         // and video6.
         if (res==1){
            String uriPath = "android.resource://"+getPackageName() + "/" + R.raw.video2;
            videoView.setVisibility(View.VISIBLE);
            MediaController mc = new MediaController(this);
            Uri uri = Uri.parse(uriPath);
            videoView.setVideoURI(uri);
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            videoView.setMediaController(mc);
            videoView.requestFocus();
            videoView.start();
            videoView.setMediaController(null);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });
        }
        if (res==2){
            String uriPath = "android.resource://"+getPackageName() + "/" + R.raw.video3;
            videoView.setVisibility(View.VISIBLE);
            MediaController mc = new MediaController(this);
            Uri uri = Uri.parse(uriPath);
            videoView.setVideoURI(uri);
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            videoView.setMediaController(mc);
            videoView.requestFocus();
            videoView.start();
            videoView.setMediaController(null);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });
        }
        if (res==3){
            String uriPath = "android.resource://"+getPackageName() + "/" + R.raw.video4;
            videoView.setVisibility(View.VISIBLE);
            MediaController mc = new MediaController(this);
            Uri uri = Uri.parse(uriPath);
            videoView.setVideoURI(uri);
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            videoView.setMediaController(mc);
            videoView.requestFocus();
            videoView.start();
            videoView.setMediaController(null);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });
        }
        if (res==4){
            String uriPath = "android.resource://"+getPackageName() + "/" + R.raw.video5;
            videoView.setVisibility(View.VISIBLE);
            MediaController mc = new MediaController(this);
            Uri uri = Uri.parse(uriPath);
            videoView.setVideoURI(uri);
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            videoView.setMediaController(mc);
            videoView.requestFocus();
            videoView.start();
            videoView.setMediaController(null);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });
        }
        if (res==5){
            String uriPath = "android.resource://"+getPackageName() + "/" + R.raw.video6;
            videoView.setVisibility(View.VISIBLE);
            MediaController mc = new MediaController(this);
            Uri uri = Uri.parse(uriPath);
            videoView.setVideoURI(uri);
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            videoView.setMediaController(mc);
            videoView.requestFocus();
            videoView.start();
            videoView.setMediaController(null);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });
        }
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay leaves the screen before any answer attempt, so it is gone even if
                // no route answers the call.
                wmIn.removeView(viewIn);
                // API 26 and up presses and releases the hook key on the telecom media session; 23
                // to 25 sends only the key-up there; 21 and 22 run the shell key event with a
                // broadcast fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    new Thread(new SessionAccept(SKKT_CallActivity.this)).start();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new Thread(new SessionKeyUpAccept(SKKT_CallActivity.this)).start();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    new Thread(new AnswerFallbackRunnable()).start();
                } else {
                    // Below API 21 both routes run in turn on the UI thread: the single key-up
                    // broadcast, then answerCall's shell command or, if that cannot start, the
                    // headset intents.
                    acceptCall(SKKT_CallActivity.this.getApplicationContext());
                    answerCall();
                    rl_root.setVisibility(View.GONE);
                    onAnimation.stop();
                    offAnimation.stop();
                    stopSelf();
                }
            }
        });
        reject.setOnClickListener(new Reject());

        // Adding the window is the last step; from here viewIn is the attached view that a later
        // start or a click handler removes.
        wmIn.addView(viewIn, paramsIn);
        // A service killed by the system is not recreated: the call it showed is over.
        return START_NOT_STICKY ;
    }
    /**
     * Runs the shell command input keyevent with the headset-hook key code. Only if exec throws
     * IOException does it fall back to the headset broadcasts; a command that starts and then
     * fails does not trigger the fallback, since exec returns once the process is launched.
     */
    public void answerCall() {

        try {
            String command = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
            Runtime.getRuntime().exec(command);
            return;
        } catch (IOException unused) {
        }
        answerRingingCallWithIntent();
    }

    /**
     * Sends a single headset-hook key-up as an ordered media-button broadcast that only receivers
     * holding CALL_PRIVILEGED can get.
     */
    public static void acceptCall(Context context) {
        Intent headsetButtonUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        headsetButtonUpIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(
                headsetButtonUpIntent, "android.permission.CALL_PRIVILEGED");
    }

    /**
     * Imitates a wired headset in four ordered broadcasts: a headset with microphone plugged in,
     * the hook key pressed, the hook key released, then the headset unplugged.
     * FLAG_RECEIVER_REGISTERED_ONLY limits the plug and unplug intents to receivers registered at
     * run time. Any exception is printed and stops the sequence at that point.
     */
    public void answerRingingCallWithIntent() {
        try {
            // Intent #1
            Intent headSetPlugged = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetPlugged.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetPlugged.putExtra("state", 1);
            headSetPlugged.putExtra("microphone", 1);
            headSetPlugged.putExtra("name", "Headset");
            sendOrderedBroadcast(headSetPlugged, "android.permission.CALL_PRIVILEGED");

            // Intent #2
            Intent headsetButtonDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            headsetButtonDownIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            sendOrderedBroadcast(headsetButtonDownIntent, "android.permission.CALL_PRIVILEGED");

            // Intent #3
            Intent headsetButtonUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            headsetButtonUpIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            sendOrderedBroadcast(headsetButtonUpIntent, "android.permission.CALL_PRIVILEGED");

            // Intent #4
            Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedintent.putExtra("state", 0);
            headSetUnPluggedintent.putExtra("microphone", 1);
            headSetUnPluggedintent.putExtra("name", "Headset");

            sendOrderedBroadcast(headSetUnPluggedintent, "android.permission.CALL_PRIVILEGED");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the ServiceManager proxy through ServiceManagerNative.asInterface, asks it for the
     * "phone" binder, wraps that with the nested class's asInterface and invokes endCall. Any
     * lookup or invocation failure is printed and skips the hide and stop steps here; Reject runs
     * them anyway.
     */
    public void disconnectCall(){
        try {
            Class<?> telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
            // The first nested class of ITelephony is the one whose asInterface wraps the phone
            // binder below.
            Class<?> telephonyStubClass = telephonyClass.getClasses()[0];
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Method serviceManagerAsInterface = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            IBinder phoneBinder = (IBinder) getService.invoke(serviceManagerAsInterface.invoke(null, tmpBinder),
                    "phone");
            Method telephonyAsInterface = telephonyStubClass.getMethod("asInterface", IBinder.class);
            Object telephony = telephonyAsInterface.invoke(null, phoneBinder);
            telephonyClass.getMethod("endCall").invoke(telephony);

            rl_root.setVisibility(View.GONE);
            onAnimation.stop();
            offAnimation.stop();
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Null because the service is only started, never bound.
        return null;
    }

    /**
     * Logs ringing, idle and off-hook transitions at error level and passes each one on to the
     * base class.
     */
    class CallStateListener extends PhoneStateListener {
        SKKT_CallActivity activity;

        CallStateListener(SKKT_CallActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCallStateChanged(int state, String str) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Log.e("State:", "Ring");
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Log.e("State:", "idle");
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                Log.e("State:", "off");
            }
            super.onCallStateChanged(state, str);
        }
    }
    /**
     * Ends the call, then always hides and removes the overlay and stops the service, even if
     * disconnectCall failed.
     */
    class Reject implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            disconnectCall();

            rl_root.setVisibility(View.GONE);
            wmIn.removeView(viewIn);
            onAnimation.stop();
            offAnimation.stop();
            stopSelf();
        }
    }
    /**
     * Looks for an active media session owned by the telecom package and presses and releases the
     * headset-hook key on it to answer the call. getActiveSessions needs the given component to be
     * an enabled notification listener; otherwise its SecurityException is swallowed and the hide
     * and stop steps do not run.
     */
    class SessionAccept implements Runnable {
        final SKKT_CallActivity service;

        SessionAccept(SKKT_CallActivity service) {
            this.service = service;
        }

        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MediaSessionManager manager = (MediaSessionManager) service.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                    // Stops at the first telecom session; with none, nothing is sent and the
                    // service keeps running.
                    for (android.media.session.MediaController controller : manager.getActiveSessions(new ComponentName(service.getApplicationContext(), SKKT_Service_class.class))) {
                        if ("com.android.server.telecom".equals(controller.getPackageName())) {
                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                            controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            rl_root.setVisibility(View.GONE);
                            onAnimation.stop();
                            offAnimation.stop();
                            stopSelf();
                            return;
                        }
                    }
                }
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Same approach as SessionAccept, but it sends only the key-up event.
     */
    class SessionKeyUpAccept implements Runnable {
        final SKKT_CallActivity service;

        SessionKeyUpAccept(SKKT_CallActivity service) {
            this.service = service;
        }

        @Override
        @SuppressLint({"WrongConstant", "NewApi"})
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Uses appContext where SessionAccept uses its stored service; both point to
                    // this service, set in onStartCommand.
                    MediaSessionManager mediaSessionManager = (MediaSessionManager) appContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
                    for (android.media.session.MediaController mController : mediaSessionManager.getActiveSessions(new ComponentName(appContext,
                            SKKT_Service_class.class))) {
                        if ("com.android.server.telecom".equals(mController.getPackageName())) {
                            mController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            rl_root.setVisibility(View.GONE);
                            onAnimation.stop();
                            offAnimation.stop();
                            stopSelf();
                            return;
                        }
                    }
                }
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs the shell key event first. Only when exec throws IOException does it broadcast a
     * hook-key down and up, each needing CALL_PRIVILEGED, and then hide and stop; when the command
     * launches, this runnable ends without stopping the service.
     */
    class AnswerFallbackRunnable implements Runnable {
        @Override
        public void run() {
            try {
                String command = "input keyevent "
                        + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                Runtime.getRuntime().exec(command);
            } catch (IOException ignored) {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_HEADSETHOOK);

                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK);
                Intent buttonDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                Intent buttonUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                getApplicationContext().sendOrderedBroadcast(buttonDownIntent, "android.permission.CALL_PRIVILEGED");
                getApplicationContext().sendOrderedBroadcast(buttonUpIntent, "android.permission.CALL_PRIVILEGED");
                rl_root.setVisibility(View.GONE);
                onAnimation.stop();
                offAnimation.stop();
                stopSelf();
            }
        }
    }
    /**
     * Returns the display name of the first contact whose number matches, sorted by display name.
     * It returns "Unknown" when there is no match. With a null cursor it returns the previous
     * value of lookupName, which is null on first use.
     */
    private String getContactDetails(String phoneNumber) {
        // PhoneLookup's filter URI matches the number against stored numbers; Uri.encode keeps
        // characters such as + or # in the number from breaking the URI path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};

        // Sorting by display name with localized collation makes the first row the alphabetically
        // first matching contact.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lookupName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            } else {
                lookupName = "Unknown";
            }
            // The cursor is closed on both the match and no-match branches.
            cursor.close();

        }

        return lookupName;
    }

}
