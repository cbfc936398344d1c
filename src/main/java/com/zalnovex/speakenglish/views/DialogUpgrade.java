/*
 * Shows a full-screen, title-less upgrade offer with an upgrade button and a close button. Each
 * button dismisses the dialog and then reports the choice to a ProcessDialogUpgrade callback. The
 * context must be an Activity, because the constructor casts it.
 */
package com.zalnovex.speakenglish.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalnovex.speakenglish.R;

public class DialogUpgrade extends Dialog {

	Button btnUpgrade = null;
	ImageButton btnClose = null;

	
	/**
	 * Callback for the two buttons: click_upgrade for the upgrade button and click_close for the
	 * close button.
	 */
	public static abstract class ProcessDialogUpgrade {
		public abstract void click_upgrade();
		public abstract void click_close();
	}

	ProcessDialogUpgrade listener;
	Activity activity;
	
	public DialogUpgrade(final Context context, ProcessDialogUpgrade listener) {
		super(context);
		this.activity = (Activity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		setContentView(R.layout.model_upgrade_pro);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.listener = listener;
		
      	btnUpgrade =  (Button) findViewById(R.id.model_upgrade_btnUpgrade);
      	btnUpgrade.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View arg0) {   				
  				// The dialog is dismissed before the callback runs, so the listener runs with the
  				// dialog already closing.
  				dismiss();
  				listener.click_upgrade();
  			}
  		});
      	btnClose = (ImageButton) findViewById(R.id.model_upgrade_close);
      	btnClose.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View arg0) {
    				// The close button follows the same order: dismiss first, then notify the
    				// listener.
    				dismiss();
    				listener.click_close();
    			}
    		});
      	

	}
	
	
}
