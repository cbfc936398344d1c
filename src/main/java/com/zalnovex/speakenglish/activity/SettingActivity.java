/*
 * Settings screen with rows that open the help, rules, vocabulary and more-apps screens, an about
 * row that opens an external page, and an inline two-step rating prompt. The prompt's step is kept
 * in the button labels alone: the first-step labels "Yes!" and "Not really" go to
 * updateContentRating, which swaps in the second-step caption and labels. Any second-step press
 * clears IS_SHOW_RATING and hides the prompt; the second-step Yes also opens this app's store
 * listing. The prompt starts hidden when IS_SHOW_RATING is already false.
 */
package com.zalnovex.speakenglish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;

public class SettingActivity extends BaseActivity {

	//rating UI for like/unlike us
	private RelativeLayout ratingLayout = null;
	private TextView ratingCaption = null;
	private Button ratingBtnYes = null;
	private Button ratingBtnNo = null;
	
	private RelativeLayout btnHelp = null;
	private RelativeLayout btnRules = null;
	private RelativeLayout btnVob = null;
	private RelativeLayout btnMore = null;
	private RelativeLayout btnAboutUs = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
		
		ratingLayout = (RelativeLayout) findViewById(R.id.rating_layout);
		ratingCaption = (TextView) findViewById(R.id.alert_content);
		ratingCaption.setTypeface(font);
		ratingCaption.setText("Are you enjoying English Conversation 4Speak?");
		ratingBtnYes = (Button) findViewById(R.id.alert_btnOK);
		ratingBtnYes.setTypeface(font);
		ratingBtnYes.setText("Yes!");
		ratingBtnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Comparing the label text tells the first step from the second; renaming either
				// label changes which branch runs.
				if(ratingBtnYes.getText().toString().compareToIgnoreCase("Yes!") == 0)
					updateContentRating(true);
				else{
					// With the flag cleared, the visibility check in onCreate hides the prompt
					// whenever this screen is built again while it stays false.
					IS_SHOW_RATING = false;
					ratingLayout.setVisibility(View.GONE);
					animationManager.runAnimations(SettingActivity.this, ratingLayout, R.anim.slide_up);
					
					// The store link is built from this app's own package name.
					openApp("", "https://play.google.com/store/apps/details?id=" + getPackageName());
				}
			}
		});
		
		ratingBtnNo = (Button) findViewById(R.id.alert_btnCancel);
		ratingBtnNo.setTypeface(font);
		ratingBtnNo.setText("Not really");
		ratingBtnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(ratingBtnNo.getText().toString().compareToIgnoreCase("Not really") == 0)
					updateContentRating(false);
				else{
					// The second-step No only hides the prompt, whichever caption was showing.
					IS_SHOW_RATING = false;
					ratingLayout.setVisibility(View.GONE);
					animationManager.runAnimations(SettingActivity.this, ratingLayout, R.anim.slide_up);
				}

			}
		});
		
		// When the flag is false the prompt is hidden before it is ever drawn.
		if(!IS_SHOW_RATING)
			ratingLayout.setVisibility(View.GONE);
		
		btnHelp = (RelativeLayout) findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared intent field is reused by each navigation row.
				intent = new Intent(SettingActivity.this, HelpActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
		
		btnRules = (RelativeLayout) findViewById(R.id.btnRules);
		btnRules.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(SettingActivity.this, RulesActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
		
		btnVob = (RelativeLayout) findViewById(R.id.btnVob);
		btnVob.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(SettingActivity.this, VocabularyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
		
		btnMore = (RelativeLayout) findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(SettingActivity.this, MoreAppActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});
		
		btnAboutUs = (RelativeLayout) findViewById(R.id.btnAboutUs);
		btnAboutUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openApp("", "https://www.facebook.com/examplepage");
			}
		});
	}

	/**
	 * Hides the prompt, swaps its caption and button labels, then shows it again with a slide-in,
	 * so it leaves and comes back with the second-step text. Both branches set the same labels, so
	 * the second-step click handlers act the same whichever caption is shown.
	 */
	private void updateContentRating(boolean is_yes){
		ratingLayout.setVisibility(View.GONE);
		animationManager.runAnimations(SettingActivity.this, ratingLayout, R.anim.slide_hide_right);
		if(is_yes){
			ratingCaption.setText("How about a rating on the CHPlay Store, then?");
			ratingBtnYes.setText("Ok, sure");
			ratingBtnNo.setText("No, thanks");
		}
		else{
			ratingCaption.setText("Would you mind giving us some feedback?");
			ratingBtnYes.setText("Ok, sure");
			ratingBtnNo.setText("No, thanks");
		}
		
		ratingLayout.setVisibility(View.VISIBLE);
		animationManager.runAnimations(SettingActivity.this, ratingLayout, R.anim.slide_show_left);
	}
	
	/**
	 * Opens the vocabulary detail screen with the key in the "vkey" extra and request code 0.
	 */
	private void callVobTop(int vKey){
		intent = new Intent(SettingActivity.this, VocabularyDetailActivity.class);
		intent.putExtra("vkey", vKey);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
	}
}
