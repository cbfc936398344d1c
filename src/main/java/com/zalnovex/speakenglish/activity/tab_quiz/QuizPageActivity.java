/*
 * One page of the quiz pager, listing the quizzes of a single topic. Quizzes come from local
 * storage through QuizGameObj.getAll when any are stored, otherwise from the server. Scrolling up
 * while the list is at its top requests more quizzes, sending the topic's last_index. Server items
 * are merged by Id, with new ones placed at the top, and last_index follows the largest Id seen.
 * Taps go to a static callback that all pages share and that the latest newInstance call sets.
 */
package com.zalnovex.speakenglish.activity.tab_quiz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.models.QuizGameAdapter;
import com.zalnovex.speakenglish.models.QuizGameObj;
import com.zalnovex.speakenglish.models.QuizTopicObj;
import com.zalnovex.speakenglish.server.ParserJsonData;
import com.zalnovex.speakenglish.server.ServerConfigs;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.utils.MessageUtil;
import com.zalnovex.speakenglish.views.MyListView;
import com.zalnovex.speakenglish.views.OnDetectScrollListener;

import java.util.ArrayList;
import java.util.List;

public class QuizPageActivity extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    /**
     * Static, so each newInstance call replaces the listener for every page, and all pages call
     * the most recent one.
     */
    private static CallBackListener callBackListener;
    private ArrayList<QuizGameObj> arrQuiz = null;
    private QuizGameAdapter adapter = null;
    private MyListView mListview = null;
    private QuizTopicObj quizTopic = null;
    private View footer;
    private ProgressBar loading = null;
    /**
     * Blocks overlapping scroll loads; it is set before connectServer and cleared on every exit
     * path of a request.
     */
    private boolean isLoadMore = false;

    public static QuizPageActivity newInstance(int page, QuizTopicObj quizTopic, CallBackListener callBackListener) {
        QuizPageActivity.callBackListener = callBackListener;
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PAGE, page);
        bundle.putParcelable("quizTopic", quizTopic);

        QuizPageActivity fragment = new QuizPageActivity();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads arguments that only newInstance supplies; onCreate needs both the page number and
        // the topic.
        mPage = getArguments().getInt(ARG_PAGE);
        quizTopic = getArguments().getParcelable("quizTopic");
        urlUtil = new ServerConfigs();
        msgUtil = new MessageUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_game_page, container, false);

        final AdView bannerAds = (AdView) view.findViewById(R.id.banner_ads);
        bannerAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (BaseActivity.numOpen >= 1)
                    bannerAds.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAds.loadAd(adRequest);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it is added as a header while a scroll load is running, since
        // loads happen at the list's top.
        footer = layoutInflater.inflate(R.layout.footer_loadmore, null, false);

        mListview = view.findViewById(R.id.listview);
        mListview.setOnDetectScrollListener(new OnDetectScrollListener() {
            @Override
            public void onUpScrolling() {
                // A load starts only on an upward scroll when the first row's top edge is at 0 and
                // no load is running.
                if (listIsAtTop() && !isLoadMore) {
                    isLoadMore = true;
                    connectServer(0);
                }
            }

            @Override
            public void onDownScrolling() {
            }
        });

        loadData();
        return view;
    }

    private boolean listIsAtTop() {
        // An empty list counts as at the top, so scrolling can still start a load.
        if (mListview.getChildCount() == 0) return true;
        return mListview.getChildAt(0).getTop() == 0;
    }

    private void loadData() {
        ArrayList<QuizGameObj> arrTemp = new ArrayList<>(QuizGameObj.getAll(quizTopic.Id));
        if (arrQuiz == null)
            arrQuiz = new ArrayList<>();
        else
            arrQuiz.clear();

        if (arrTemp.size() > 0) {
            QuizGameObj quizObj;
            for (int i = 0; i < arrTemp.size(); i++) {
                quizObj = arrTemp.get(i);
                // Each stored item is decoded before it is shown.
                quizObj.decodeContent();
                arrQuiz.add(quizObj);
                // last_index becomes the largest Id seen. For example, Ids 4, 9 and 7 give 9,
                // which connectServer sends.
                if (quizTopic.last_index < quizObj.Id)
                    quizTopic.last_index = quizObj.Id;
            }
            setListview();
        } else  // Load from Sever
            connectServer(0);
    }

    private void setListview() {
        if (adapter == null) {
            adapter = new QuizGameAdapter(getContext(), R.layout.item_game, arrQuiz, new QuizGameAdapter.QuizListener() {
                @Override
                public void click_item(QuizGameObj quizItemObj, final int itemIndex) {
                    // The tap is forwarded to the shared static callback.
                    if (quizItemObj != null)
                        callBackListener.click_showquiz(quizItemObj, itemIndex);
                }
            });
        }
        if (mListview.getAdapter() == null) {
            mListview.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    public void updateOnlyCell(int index) {
        // Only the upper bound of index is checked; the child index is counted from the first
        // visible position.
        if (index >= arrQuiz.size())
            return;
        int first = mListview.getFirstVisiblePosition();
        View v = mListview.getChildAt(index - first);
        mListview.getAdapter().getView(index, v, mListview);
    }

    public void reloadData() {
        // The adapter is null until setListview first runs.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public abstract static class CallBackListener {
        public abstract void click_showquiz(QuizGameObj quizObj, int index);
    }

    //----------------------------------------Server-------------------------------------
    protected ServerConfigs urlUtil;
    protected MessageUtil msgUtil = null;
    Dialog dialogProgress = null;
    AsyncTaskEntry asynEntryTask = null;

    private void connectServer(int connect_id) {
        // An empty list means a first load, which uses a blocking dialog; otherwise the header
        // footer shows progress and offline or failure stays silent.
        boolean runUI = arrQuiz.size() == 0;
        if (!BaseActivity.isNetworkAvailable()) {
            if (runUI)
                msgUtil.showDialogMessage(getContext(), "You're offline", "Please connect internet to load data in first time.", false, true);
            isLoadMore = false;
            return;
        } else {
            if (runUI) {
                dialogProgress = msgUtil.initCustomDialogProgress(getContext(), "Loading", null);
                dialogProgress.setCancelable(false);
            }
        }
        AsyncTaskEntryDelegate taskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int connect_id) {
                if (runUI)
                    dialogProgress.show();
                else
                    mListview.addHeaderView(footer);
            }

            @Override
            public void onSuccess(int connect_id, String response) {
                if (!response.equalsIgnoreCase("-1")) {
                    parserData(connect_id, response);
                } else
                    msgUtil.showDialogMessage(getContext(), "OOOppp!", "Something went wrong on server, please try again.", false, true);

                if (runUI) {
                    dialogProgress.dismiss();
                } else {
                    mListview.removeHeaderView(footer);
                }
                isLoadMore = false;
            }

            @Override
            public void onFailure(int connect_id, String response) {
                if (runUI) {
                    dialogProgress.dismiss();
                    msgUtil.showToast(getContext(), response);
                } else {
                    mListview.removeHeaderView(footer);
                }
                isLoadMore = false;
            }
        };
        String url = "";
        StringBuffer parramBody = null;
        // request Quiz Object
        url = urlUtil.getQuizObj();
        parramBody = new StringBuffer();
        parramBody.append("&type_os=").append("ANDROID");
        parramBody.append("&key_api=").append("YOUR_API_KEY");
        parramBody.append("&last_index=").append(quizTopic.last_index);
        parramBody.append("&quiz_topic_id=").append(quizTopic.Id);

        asynEntryTask = new AsyncTaskEntry(taskEntryDelegate);
        asynEntryTask.executePost(connect_id, url, parramBody.toString());
    }

    private void parserData(int connect_id, String response) {
        try {
            // Taken before merging, so the first response keeps its order.
            boolean isListEmpty = arrQuiz.size() == 0;
            ParserJsonData jsonUtil = new ParserJsonData();
            if (connect_id == 0) {
                // request quiz objects
                List<QuizGameObj> quizObjs = jsonUtil.parserQuizObj(getContext(), response);
                // Items are skipped when an existing item has the same Id, checked against every
                // current item.
                for (QuizGameObj entryNew : quizObjs) {
                    boolean isExisted = false;
                    for (QuizGameObj entryOld : arrQuiz) {
                        if (entryNew.Id == entryOld.Id) {
                            isExisted = true;
                            break;
                        }
                    }
                    if (!isExisted) {
                        // Into an empty list items are appended in response order; otherwise each
                        // goes to index 0. For example, [5, 6] receiving 7 then 8 becomes [8, 7,
                        // 5, 6].
                        if (isListEmpty || arrQuiz.size() == 0)
                            arrQuiz.add(entryNew);
                        else
                            arrQuiz.add(0, entryNew);
                        if (quizTopic.last_index < entryNew.Id)
                            quizTopic.last_index = entryNew.Id;
                    }
                }
                setListview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgUtil.showDialogMessage(getContext(), "OOOppp!", "Something went wrong on server, please try again.", false, true);
        }
    }
}
