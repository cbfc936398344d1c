package com.zalnovex.speakenglish.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.tab_quiz.QuizPageAdapter;
import com.zalnovex.speakenglish.activity.tabpage.QuizPageActivity;
import com.zalnovex.speakenglish.models.LessonObj;
import com.zalnovex.speakenglish.models.QuizGameObj;
import com.zalnovex.speakenglish.models.QuizTopicObj;
import com.zalnovex.speakenglish.server.ParserJsonData;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.views.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * English Test: one tab per quiz topic, each listing its quizzes. A tapped quiz is played in the
 * lesson quiz page, shown over the tabs; its score is stored and shown in the list.
 */
public class QuizTabActivity extends BaseActivity {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabsStrip;
	private QuizPageAdapter pageAdapter = null;
	private View quizContainer;
	private int quizIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_tab);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		quizContainer = findViewById(R.id.quiz_container);
		quizContainer.setVisibility(View.GONE);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first leaves a quiz being played, then the screen.
				if (quizContainer.getVisibility() == View.VISIBLE) {
					quizContainer.setVisibility(View.GONE);
					return;
				}
				finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabsStrip.setAllCaps(true);
		tabsStrip.setShouldExpand(true);
		tabsStrip.setDividerColorResource(R.color.color99);
		tabsStrip.setIndicatorColorResource(R.color.main_color);
		tabsStrip.setUnderlineColorResource(R.color.color99);
		tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				styleTabs(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Topics are fetched from the server only while none are stored.
		if (QuizTopicObj.getAll().size() > 0)
			initTabs();
		else
			connectServer();
	}

	private void initTabs() {
		ArrayList<QuizTopicObj> arrTopic = new ArrayList<QuizTopicObj>(QuizTopicObj.getAll());
		// Stored names are encoded; the tab titles need plain text.
		for (QuizTopicObj topic : arrTopic)
			topic.decodeContent();
		pageAdapter = new QuizPageAdapter(getSupportFragmentManager(), arrTopic,
				new com.zalnovex.speakenglish.activity.tab_quiz.QuizPageActivity.CallBackListener() {
					@Override
					public void click_showquiz(QuizGameObj quizObj, int index) {
						showQuiz(quizObj, index);
					}
				});
		viewPager.setAdapter(pageAdapter);
		tabsStrip.setViewPager(viewPager);
		styleTabs(0);
	}

	private void styleTabs(int position) {
		LinearLayout tabs = (LinearLayout) tabsStrip.getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tv = (TextView) tabs.getChildAt(i);
			tv.setTypeface(fontBold);
			tv.setTextColor(getResources().getColor(i == position ? R.color.main_color : R.color.colorBlack));
		}
	}

	/**
	 * Plays the quiz in a new lesson quiz page: its title, question count and questions travel as
	 * a LessonObj, and the page stores the score into QuizPageActivity.quizObj when it ends.
	 */
	private void showQuiz(QuizGameObj quiz, int index) {
		LessonObj lesson = new LessonObj();
		lesson.question_title = quiz.title;
		lesson.question_number = quiz.q_num;
		lesson.question_content = quiz.content;
		QuizPageActivity.quizObj = quiz;
		quizIndex = index;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.quiz_container, QuizPageActivity.newInstance(0, lesson, null)).commit();
		quizContainer.setVisibility(View.VISIBLE);
	}

	/** Called by the quiz page once the played quiz's score is stored. */
	public void refreshQuiz() {
		pageAdapter.refreshPage(quizIndex);
	}

	private void connectServer() {
		if (!isNetworkAvailable()) {
			msgUtil.showDialogMessage(this, "You're offline", "Please connect internet to load data in first time.", false, true);
			return;
		}
		dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading", null);
		dialogProgress.setCancelable(false);
		new AsyncTaskEntry(new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int id) {
				dialogProgress.show();
			}

			@Override
			public void onSuccess(int id, String response) {
				dialogProgress.dismiss();
				if (response.equalsIgnoreCase("-1")) {
					msgUtil.showDialogMessage(QuizTabActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
					return;
				}
				try {
					// The parser stores the topics, which initTabs then reads back.
					new ParserJsonData().parserQuizTopic(QuizTabActivity.this, response);
					initTabs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int id, String response) {
				dialogProgress.dismiss();
				msgUtil.showToast(QuizTabActivity.this, response);
			}
		}).executePost(0, urlUtil.getQuizTopic(), "&type_os=ANDROID&key_api=YOUR_API_KEY");
	}
}
