/*
 * Builds the three lesson tab pages (listen, practice, quiz) once in the constructor and hands the
 * same instances to the pager by position. The host activity then calls this adapter to push a new
 * lesson into every page and to route audio events (loading, finish, progress, download result) to
 * the listen page at position 0 or the practice page at position 1. The quiz page receives only
 * lesson refreshes.
 */
package com.zalnovex.speakenglish.activity.tabpage;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalnovex.speakenglish.activity.ConverTabActivity;
import com.zalnovex.speakenglish.models.LessonObj;

import java.io.File;

public class ConverPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 3;
    private String tabTitles[] = new String[]{"1.LISTEN", "2.PRACTICE", "3.QUIZZES"};
    Context context;

    ListenPageActivity listenPage = null;
    PracticePageActivity practicePage = null;
    QuizPageActivity quizPage = null;

    /**
     * All three pages get the same lesson, callback and activity. If a newInstance call throws,
     * the pages after it stay null and the exception is only printed.
     */
    public ConverPagerAdapter(FragmentManager fm, LessonObj lesson, Activity act, ListenPageActivity.CallBackListener callbackListener) {
        super(fm);
        try {
            context = act;
            listenPage = ListenPageActivity.newInstance(0, lesson, callbackListener);
            listenPage.activity = act;
            practicePage = PracticePageActivity.newInstance(1, lesson, callbackListener);
            practicePage.activity = act;
            quizPage = QuizPageActivity.newInstance(2, lesson, callbackListener);
            quizPage.activity = act;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragments rather than creating new ones, so refreshPage and the
        // call* methods act on the same objects the pager shows. Positions outside 0–2 give null.
        switch (position) {
            case 0:
                return listenPage;
            case 1:
                return practicePage;
            case 2:
                return quizPage;
            default:
                return null;
        }
    }

    /**
     * Pages are refreshed in order listen, practice, quiz. An exception in one page skips the
     * pages after it.
     */
    public void refreshPage(LessonObj lesson) {
        try {
            listenPage.refreshData(lesson);
            practicePage.refreshData(lesson);
            quizPage.refreshData(lesson);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only positions 0 and 1 react. Any other position, including the quiz page, is ignored.
     */
    public void refreshDownloadSuccess(int position, File filePathmp3) {
        if (position == 0)
            listenPage.refreshDownloadSucess(filePathmp3);
        if (position == 1)
            practicePage.refreshDownloadSucess(filePathmp3);
    }

    public void callShowLoading(int position) {
        if (position == 0) {
            listenPage.callShowLoading();
            // Showing loading on one page finishes the other page's audio with isComplete false,
            // which in ListenPageActivity resets its controls without triggering a repeat.
            practicePage.callFinishAudio(false);
        } else if (position == 1) {
            practicePage.callShowLoading();
            listenPage.callFinishAudio(false);
        }
    }

    public void callHideLoading(int position) {
        if (position == 0) {
            listenPage.callHideLoading();
        } else if (position == 1) {
            practicePage.callHideLoading();
        }
    }

    public void callFinishAudio(boolean isComplete, int position) {
        // This reset happens on every finish, whatever the position, before the page is told, so
        // a page that restarts on repeat claims the playback again.
        ConverTabActivity.playAudioIndexTab = -1;
        if (position == 0) {
            listenPage.callFinishAudio(isComplete);
        } else if (position == 1) {
            practicePage.callFinishAudio(isComplete);
        }
    }

    public void callUpdateInfo(int position) {
        if (position == 0) {
            listenPage.callUpdateInfo();
        } else if (position == 1) {
            practicePage.callUpdateInfo();
        }
    }

    /**
     * Valid positions are 0–2. Any other value indexes past tabTitles and throws.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
