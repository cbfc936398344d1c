/*
 * Shows a small draggable translate button as a system-alert overlay window and lets start
 * commands turn its visibility checks on or off. onCreate builds the view and its window
 * parameters, and adds it at once if BaseActivity.isShowTranslate is set. OPERATION_SHOW starts a
 * handler loop that re-checks isHome every second and adds or removes the view to match. The
 * window manager, parameters, button, added flag and click listener are static, so other classes
 * can reach them while the service runs. A tap on the button calls the static listener.
 */
package com.zalnovex.speakenglish.models;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FloatingTranslateService extends Service {

    /**
     * Must be set before the button is tapped, because the click handler calls it without a null
     * check.
     */
    public static FloatingTranslateServiceListener listener = null;

    public static final String OPERATION = "operation";
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;
    public static final int OPERATION_CLOSE = 102;
    public static final int OPERATION_NONE = 103;

    private RelativeLayout floatView = null;
    public static ImageButton btnTranslate = null;
    private static WindowManager wm = null;
    private static WindowManager.LayoutParams params = null;
    /**
     * Tracks whether floatView is attached, so each addView or removeView happens only when the
     * state actually changes.
     */
    public static boolean isAdded = false;

    private static final int HANDLE_CHECK_ACTIVITY = 200;

    /**
     * Handler() binds to the looper of the creating thread; the service object is created on the
     * main thread, so window changes run there.
     */
    private Handler mHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_CHECK_ACTIVITY: {
                    if (isHome()) {
                        if (!isAdded) {
                            wm.addView(floatView, params);
                            isAdded = true;
                        }
                    } else {
                        if (isAdded) {
                            wm.removeView(floatView);
                            isAdded = false;
                        }
                    }
                    // Re-posts itself, so the check repeats every 1000 ms until a command or
                    // onDestroy removes the pending message.
                    mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        homeList = getHomes();
        createFloatView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // An intent without the extra is treated as OPERATION_SHOW; values outside the four
        // operations match no case and do nothing.
        int operation = intent.getIntExtra(OPERATION, OPERATION_SHOW);
        switch (operation) {
            case OPERATION_SHOW: {
                // Removing before sending keeps a single check loop running when SHOW arrives
                // again.
                mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
                mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
            }
            break;
            case OPERATION_HIDE: {
                // Stops the loop but leaves the view in whatever state the last check put it.
                mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
            }
            break;
            case OPERATION_CLOSE: {
                mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
                if (isAdded) {
                    wm.removeView(floatView);
                    isAdded = false;
                }
            }
            break;
            case OPERATION_NONE: {

            }
            break;
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    private void createFloatView() {

        floatView = (RelativeLayout)  LayoutInflater
				.from(getApplicationContext())
				.inflate(R.layout.model_translate_floating, null, false);

        btnTranslate = (ImageButton) floatView.findViewById(R.id.btnTranslate);

        btnTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickTranslate();
            }
        });

        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = BaseActivity.SCREEN_WIDTH;
        int screenHeight = BaseActivity.SCREEN_HEIGHT;

        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the app underneath; NOT_TOUCH_MODAL sends touches
        // outside the button to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        int w = (int) getResources().getDimension(R.dimen.floating_size);
        params.width = w;
        params.height = w;
        // The button starts at half the screen width and a third of its height, e.g. (540, 640) on
        // a 1080×1920 screen.
        params.x = screenWidth / 2;
        params.y = screenHeight / 3;
        // Drag the floating button around the screen
        floatView.setOnTouchListener(new View.OnTouchListener() {
            int lastX, lastY;
            int paramX, paramY;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the finger's travel, e.g. a
                        // down event at (100, 200) with params (540, 640) followed by a move to
                        // (130, 180) gives (570, 620).
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        params.x = paramX + dx;
                        params.y = paramY + dy;
                        wm.updateViewLayout(floatView, params);
                        break;
                }
                // Returning true on ACTION_DOWN is what lets the view keep getting the MOVE events
                // of the same gesture.
                return true;
            }
        });

        if (BaseActivity.isShowTranslate) {
            wm.addView(floatView, params);
            isAdded = true;
        }
        else {
            isAdded = false;
        }
    }

    /**
     * Collects the package names of every activity that answers the home intent; the result is
     * stored in homeList.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    private List<String> homeList = null;
    private ActivityManager mActivityManager = null;

    // Always reports the home screen as showing
    public boolean isHome(){
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        }
        mActivityManager.getRunningServices(1);
        return true;
    }

    @Override
    public void onDestroy() {
        // Stops the loop and detaches the overlay so no window stays attached after the service
        // ends.
        mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
        if (isAdded) {
            wm.removeView(floatView);
            isAdded = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    public static abstract class FloatingTranslateServiceListener {
        public abstract void clickTranslate();
    }
}
