/*
 * Shows a title-less dialog with an optional title, an editable text field and Ok/Cancel buttons,
 * and reports which button was pressed to a ProcessDialogInput callback. The constructor inflates
 * the layout, makes this class the click listener of both buttons, and then applies the texts and
 * button visibility through setInfo. Ok passes the current field text to the listener, and Cancel
 * notifies the listener before closing.
 */
package com.zalnovex.speakenglish.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;

public class DialogInput extends Dialog implements View.OnClickListener{
	Activity activity;
	TextView txtTitle;
	EditText edtContent;
	ImageView imgIcon;
	Button btnOk,btnCancel;
	/**
	 * Callback for the result: click_Ok receives the edited text as a String, and click_Cancel
	 * takes no arguments.
	 */
	public static abstract class ProcessDialogInput{
		public abstract void click_Ok(String content);
		public abstract void click_Cancel();
	}
	ProcessDialogInput listener;
	public DialogInput(Context context, String title,String content,boolean show_btnOk,boolean show_btnCancel, ProcessDialogInput listener) {
		super(context);
		// The context is cast to Activity, so passing a non-Activity context throws
		// ClassCastException here.
		this.activity = (Activity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_input);
		this.listener = listener;

		imgIcon = (ImageView) findViewById(R.id.dialog_msg_icon);
		txtTitle = (TextView) findViewById(R.id.dialog_msg_title);
		txtTitle.setTypeface(BaseActivity.font);
		edtContent = (EditText) findViewById(R.id.dialog_edt_content);
		edtContent.setTypeface(BaseActivity.font);
		btnOk = (Button) findViewById(R.id.dialog_msg_btnOK);
		btnOk.setTypeface(BaseActivity.font);
		btnOk.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.dialog_msg_btnCancel);
        btnCancel.setTypeface(BaseActivity.font);
        btnCancel.setOnClickListener(this);

		this.setInfo(title,content,show_btnOk,show_btnCancel);
	}

	
	public void setInfo(String title,String content, boolean show_btnOk, boolean show_btnCancel){
		// Every call hides the icon, so setIconTitle must be called after setInfo for an icon to
		// stay visible.
		imgIcon.setVisibility(View.GONE);

		if (title.length() > 0) {
			txtTitle.setText(title);
			txtTitle.setVisibility(View.VISIBLE);
		}else{
			txtTitle.setVisibility(View.GONE);
		}
		edtContent.setText(content);
		
		
		if(show_btnOk){
			btnOk.setOnClickListener(this);
			btnOk.setVisibility(View.VISIBLE);
		}else{
			btnOk.setVisibility(View.GONE);
		}
		if(show_btnCancel){
			// When Cancel is the only button it is relabelled "Close"; a later changeButtonName
			// call replaces that label.
			if(!show_btnOk){
				btnCancel.setText("Close");
			}
			btnCancel.setOnClickListener(this);
			btnCancel.setVisibility(View.VISIBLE);

		}
		else{
			btnCancel.setVisibility(View.GONE);
		}
	}
	
	public void changeButtonName(String ok_button_name, String cancel_button_name){
		btnCancel.setText(cancel_button_name);
		btnOk.setText(ok_button_name);
	}
	
	public void setIconTitle(int iconID){
		// -1 is the value that means no icon, and it hides the image view.
		if(iconID!=-1){
			imgIcon.setBackgroundResource(iconID);
			
			imgIcon.setVisibility(View.VISIBLE);
		}else{
			imgIcon.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View view) {
		// Cancel dismisses after notifying. Ok does not call dismiss here, so the dialog stays
		// shown after click_Ok.
		if(view == btnCancel){
			listener.click_Cancel();
			dismiss();
		}else if(view==btnOk){
			listener.click_Ok(edtContent.getText().toString());
		}
	}

	
}
