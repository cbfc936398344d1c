/*
 * Gives a pager one quiz page per topic, titled by the topic's name. Pages are created on demand
 * and kept by position, so refreshPage can reach every page created so far.
 */
package com.zalnovex.speakenglish.activity.tab_quiz;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalnovex.speakenglish.models.QuizTopicObj;

import java.util.ArrayList;
import java.util.List;

public class QuizPageAdapter extends FragmentPagerAdapter {
    private ArrayList<QuizTopicObj> arrQuizTopic = null;
    private List<QuizPageActivity> pages = null;
    QuizPageActivity.CallBackListener callBackListener;
    private int PAGE_COUNT;

    public QuizPageAdapter(FragmentManager fm, ArrayList<QuizTopicObj> arrTopic, QuizPageActivity.CallBackListener callBackListener) {
        super(fm);
        pages = new ArrayList<>();
        // The topics are copied and the page count is fixed at construction, so later changes to
        // arrTopic do not change the pages.
        arrQuizTopic = new ArrayList<>(arrTopic);
        this.PAGE_COUNT = arrTopic.size();
        this.callBackListener = callBackListener;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        QuizPageActivity page = null;
        // Pages are kept by position; a slot stays null until its position is first requested.
        while (pages.size() <= position)
            pages.add(null);
        if (pages.get(position) == null) {
            // Every page receives the same callback, stored as QuizPageActivity's static listener.
            page = QuizPageActivity.newInstance(position, arrQuizTopic.get(position), callBackListener);
            pages.set(position, page);
        } else {
            page = pages.get(position);
        }
        return page;
    }

    /**
     * An index of -1 reloads every created page; any other value redraws that row index in each
     * created page.
     */
    public void refreshPage(int indexObj) {
        if (pages.size() == 0) return;
        QuizPageActivity page = null;
        for (int i = 0; i < pages.size(); i++) {
            page = pages.get(i);
            if (page != null) {
                if (indexObj == -1)
                    page.reloadData();
                else
                    page.updateOnlyCell(indexObj);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the name of the topic at this position in the copy taken at construction.
        QuizTopicObj topic = arrQuizTopic.get(position);
        return topic.name;
    }

}
