/*
 * A full-screen dialog that shows a message and a number of seconds counting down to zero. When
 * the count ends, the dialog dismisses itself and then calls the listener's countdown_finish. The
 * CountDownTimer starts inside the constructor, so counting begins as soon as the object is built,
 * whether or not show has been called yet. If the window is detached first, the timer stops, and
 * the listener is never called.
 */
package com.zalnovex.speakenglish.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;

public class DialogCountDown extends Dialog {

    TextView txtMsg, txtNum;
    Activity activity;
    ProcessDialogCountDown processDialogCountDown;
    CountDownTimer timer;

    /**
     * Callback for the caller, run once the countdown reaches its end.
     */
    public abstract static class ProcessDialogCountDown {
        public abstract void countdown_finish();
    }

    public DialogCountDown(Context context, String msg, int time, ProcessDialogCountDown Listener) {
        super(context);

        // The context must be an Activity, or this cast throws.
        activity = (Activity) context;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background together with MATCH_PARENT lets the layout itself fill and
        // style the whole screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_countdown);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        processDialogCountDown = Listener;

        txtMsg = (TextView) this.findViewById(R.id.dg_countdown_msg);
        txtMsg.setText(msg);
        txtNum = (TextView) this.findViewById(R.id.dg_countdown_num);
        // The start value is shown straight away, because the first tick arrives only after the
        // timer has started.
        txtNum.setText(String.valueOf(time));

        // time is in seconds, with one tick per second. For example, 5 gives 5000 ms.
        timer = new CountDownTimer(time * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The value is rounded up to whole seconds, because ticks arrive a little early.
                // For example, 4987 ms becomes (4987+999)/1000 = 5, not 4.
                txtNum.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            public void onFinish() {
                // Dismissing comes before the callback, so the listener runs with the dialog
                // already going away.
                dismiss();
                processDialogCountDown.countdown_finish();
            }
        }.start();
    }

    // The window goes on dismiss, on cancel with back and when the activity is destroyed
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops a later onFinish from dismissing again or calling the listener
        // after the dialog has gone.
        timer.cancel();
    }

}
