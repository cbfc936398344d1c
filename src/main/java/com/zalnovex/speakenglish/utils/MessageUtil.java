/*
 * Builds and shows the app's toasts and dialogs from any Context. The toast replaces the default
 * view with a dark TextView in the shared BaseActivity font. The translate and dictionary dialogs
 * are created once per MessageUtil instance and shown again on later calls. Progress, message,
 * upgrade and countdown dialogs are new on each call. The two progress builders return the Dialog
 * unshown, so the caller decides when to show and dismiss it.
 */
package com.zalnovex.speakenglish.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.views.DialogCountDown;
import com.zalnovex.speakenglish.views.DialogDictionary;
import com.zalnovex.speakenglish.views.DialogMessage;
import com.zalnovex.speakenglish.views.DialogMessage.ProcessDialogMessage;
import com.zalnovex.speakenglish.views.DialogTranslate;
import com.zalnovex.speakenglish.views.DialogUpgrade;

public class MessageUtil {

	// Dialog translate
	private DialogTranslate dgTranslate = null;
	/**
	 * Like dgTranslate, this lives as long as the MessageUtil instance and keeps the Context and
	 * callback it was first built with.
	 */
	private DialogDictionary dgDictionary = null;

	public MessageUtil() {

	}

	public void showToast(Context activity, String content) {

		TextView txt = new TextView(activity);
		// ARGB value: black with alpha 0xcc, which is 204 of 255, about 80% opacity.
		txt.setBackgroundColor(0xcc000000);
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(20, 20, 20, 20);
		txt.setText(content);
		txt.setTextSize(15);
        txt.setTypeface(BaseActivity.font);

		Toast toast = new Toast(activity);
		toast.setView(txt);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Shifts the toast 50 px up from the bottom edge.
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.show();
	}

	// Dialog Translate
	public void showDialogTranslate(Context context, String content, final DialogTranslate.ProcessDialogTranslate translate) {
        // The null check makes the dialog lazy, so content and translate are read only when it is
        // first built.
        if (dgTranslate == null)
			dgTranslate = new DialogTranslate(context, content, translate);
		dgTranslate.show();
	}

	public void showDialogDictionary(Context context, final DialogDictionary.ProcessDialogDictionary dictionary) {
        if (dgDictionary == null)
			dgDictionary = new DialogDictionary(context, dictionary);
		dgDictionary.show();
	}

	// WAIT DIALOG
	public Dialog initCustomDialogProgress(Context context, OnCancelListener cancelListener) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		// A cancelable dialog closes on back press, which fires cancelListener when one was given.
		dialog.setCancelable(true);
		if (cancelListener != null)
			dialog.setOnCancelListener(cancelListener);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		return dialog;
	}

    // WAIT DIALOG
    public Dialog initCustomDialogProgress(Context context, String title, OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        // dialog_progress must contain dialogProgressBar_title, or findViewById returns null and
        // setText throws.
        TextView txtTitle = ((TextView) dialog.findViewById(R.id.dialogProgressBar_title));
        txtTitle.setText(title);
        dialog.setCancelable(true);
        if (cancelListener != null)
            dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    // MESSAGE AWAIT SHOW ADS
    public void showDialogCountDown(Context activity, int countdown, final DialogCountDown.ProcessDialogCountDown countDown) {
        new DialogCountDown(activity, "Ads Will Show", 3 , countDown).show();
    }

	// MESSAGE AWAIT DIALOG
	public void showDialogMessage(Context activity, String title, String msg,
								  boolean showProgress, boolean cancel) {
		new DialogMessage(activity, title, msg, showProgress, cancel).show();
	}

    public void showDialogUpgrade(Context context, final DialogUpgrade.ProcessDialogUpgrade processDialogUpgrade) {
        new DialogUpgrade(context, processDialogUpgrade).show();
    }

	public void showDialogMessage(Context activity, String title, String msg,
								  boolean showProgress, boolean cancel, String button1, String button2, final ProcessDialogMessage processDialogMessage) {
		DialogMessage dialog = new DialogMessage(activity, title, msg, showProgress, cancel, processDialogMessage);
		// Button names are set before show, so the dialog first appears with them.
		dialog.changeButtonName(button1, button2);
		dialog.show();
	}
}
