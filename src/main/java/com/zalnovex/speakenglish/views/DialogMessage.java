/*
 * Builds a message dialog from the dialog_message layout with no window title and a transparent
 * background, and styles its texts with the fonts held in BaseActivity. The constructor's
 * arguments decide whether the title and each button are shown. Both buttons route to onClick,
 * which closes the dialog before passing the choice on to the optional ProcessDialogMessage.
 */
package com.zalnovex.speakenglish.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

/**
 * Message dialog with an optional title and OK/Cancel buttons. Either button dismisses the
 * dialog and then tells the listener, if there is one.
 */
public class DialogMessage extends Dialog implements View.OnClickListener {
	TextView txtTitle, txtContent;
	ImageView imgIcon;
	Button btnOk, btnCancel;

	/**
	 * Callback for the two buttons; a subclass implements both methods even when only one button
	 * is shown.
	 */
	public static abstract class ProcessDialogMessage {
		public abstract void click_Ok();

		public abstract void click_Cancel();
	}

	ProcessDialogMessage listener;

	public DialogMessage(Context context, String title, String msg, boolean show_btnOk, boolean show_btnCancel) {
		// With no listener, either button only closes the dialog.
		this(context, title, msg, show_btnOk, show_btnCancel, null);
	}

	public DialogMessage(Context context, String title, String msg, boolean show_btnOk, boolean show_btnCancel,
			ProcessDialogMessage listener) {
		super(context);
		// This feature request has to come before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The default dialog background is replaced with transparency, so only what the layout
		// draws is visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_message);
		this.listener = listener;

		imgIcon = (ImageView) findViewById(R.id.dialog_msg_icon);
		imgIcon.setVisibility(View.GONE);
		txtTitle = (TextView) findViewById(R.id.dialog_msg_title);
		txtTitle.setTypeface(BaseActivity.fontBold);
		txtContent = (TextView) findViewById(R.id.dialog_msg_content);
		txtContent.setTypeface(BaseActivity.font);
		btnOk = (Button) findViewById(R.id.dialog_msg_btnOK);
		btnOk.setTypeface(BaseActivity.font);
		btnOk.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.dialog_msg_btnCancel);
		btnCancel.setTypeface(BaseActivity.font);
		btnCancel.setOnClickListener(this);

		// A null or empty title hides the title view rather than leaving a blank line above the
		// message.
		if (title != null && title.length() > 0)
			txtTitle.setText(title);
		else
			txtTitle.setVisibility(View.GONE);
		txtContent.setText(msg);
		btnOk.setVisibility(show_btnOk ? View.VISIBLE : View.GONE);
		btnCancel.setVisibility(show_btnCancel ? View.VISIBLE : View.GONE);
		// With only Cancel shown, it reads "Close".
		if (show_btnCancel && !show_btnOk)
			btnCancel.setText("Close");
	}

	/**
	 * Both labels are overwritten, including the "Close" label the constructor gives a lone Cancel
	 * button, so passing a null label here clears that button's text.
	 */
	public void changeButtonName(String ok_button_name, String cancel_button_name) {
		btnOk.setText(ok_button_name);
		btnCancel.setText(cancel_button_name);
	}

	@Override
	public void onClick(View view) {
		// Dismissing first means the dialog is already closed when the listener runs, so a
		// listener that opens another dialog does not stack it on this one.
		dismiss();
		if (listener == null)
			return;
		if (view == btnOk)
			listener.click_Ok();
		else if (view == btnCancel)
			listener.click_Cancel();
	}
}
