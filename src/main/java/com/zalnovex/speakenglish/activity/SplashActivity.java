/*
 * Shows the splash layout, then waits for ReminderWaiting to count down maxcount before it opens
 * MainActivity with a slide animation and closes itself.
 */
package com.zalnovex.speakenglish.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.utils.reminder.RemindDelegate;
import com.zalnovex.speakenglish.utils.reminder.ReminderWaiting;

public class SplashActivity extends AppCompatActivity {

    /**
     * Passed to ReminderWaiting.start as the length of the wait; ReminderWaiting defines its unit.
     */
    private int maxcount = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

		RemindDelegate mdelegate = new RemindDelegate() {
			@Override
			public void runTask()
			{
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);

				// Finishing removes the splash from the back stack, so Back on the main screen
				// does not return here.
				finish();
				super.runTask();
			}
		};
		
		// open the main screen once the wait is over
		ReminderWaiting rmv = new ReminderWaiting(mdelegate);
		rmv.start(maxcount);
    }
}
