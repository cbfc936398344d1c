/*
 * Shows one lesson's sentences and an audio player with play/pause, repeat, download/remove and a
 * progress display. loadData parses the lesson and resets the views; it runs from onCreateView and
 * again from refreshData. Playback goes through the shared BaseActivity.auService, and the pager
 * adapter forwards loading, finish and progress events back into this page. The is_initplay flag
 * links these steps: false makes the next play press start the lesson audio, true makes it pause
 * or resume. Progress polling reschedules itself on a Handler until playback stops or the view is
 * destroyed.
 */
package com.zalnovex.speakenglish.activity.tabpage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.activity.ConverTabActivity;
import com.zalnovex.speakenglish.models.LessonObj;
import com.zalnovex.speakenglish.models.SenteceObj;
import com.zalnovex.speakenglish.models.SentenceAdapter;
import com.zalnovex.speakenglish.utils.MessageUtil;
import com.zalnovex.speakenglish.utils.StringUtil;
import com.zalnovex.speakenglish.views.DialogMessage;
import com.zalnovex.speakenglish.views.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListenPageActivity extends Fragment {

    private int mPage;
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Static, so the activity assigned by the adapter is shared by every instance. It is used for
     * preferences, dialogs, thumbnails and local file checks.
     */
    public static Activity activity;
    /**
     * Both static fields are overwritten by each newInstance call, so the most recent callback
     * serves all instances.
     */
    private static ListenPageActivity fragment;
    private static CallBackListener callbackListener;

    /**
     * The page index and lesson travel in the arguments Bundle, and onCreate reads them back under
     * the same keys.
     */
    public static ListenPageActivity newInstance(int page, LessonObj lesson, CallBackListener callback) {
        callbackListener = callback;
        fragment = new ListenPageActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putParcelable("lesson", lesson);
        fragment.setArguments(args);
        return fragment;
    }

    public static abstract class CallBackListener {
        public abstract void click_download(int lessonId, String nameAudio, String urlAudio);
    }

    public LessonObj lesson;
    private ScrollView scrollView = null;
    private ListView listView = null;
    private TextView lessonName = null;
    private ImageButton btnPlayAudio = null;
    private ProgressBar audio_loading = null;
    private SeekBar seekbar = null;
    private TextView txtDuration = null;
    private RelativeLayout layoutThumb = null;
    private ImageView imgThumb = null;
    private ImageButton btnDownloadAudio = null;
    private ImageButton btnRepeat = null;

    private List<SenteceObj> arrSenetence;
    private SentenceAdapter adapter;
    private String urlAudio = "";
    private String nameAudio = "";

    /**
     * False means the next play press loads and starts the audio; true means it toggles pause and
     * resume on the running player.
     */
    private boolean is_initplay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        lesson = getArguments().getParcelable("lesson");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_conver_tab_listenpage, container, false);
        final AdView bannerAds = (AdView) view.findViewById(R.id.banner_ads);
        bannerAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner is made visible only after an ad loads and only when
                // BaseActivity.numOpen is at least 1. Otherwise it keeps its layout visibility.
                if (BaseActivity.numOpen >= 1)
                    bannerAds.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        bannerAds.loadAd(new AdRequest.Builder().build());

        lessonName = (TextView) view.findViewById(R.id.lesson_name);
        lessonName.setText("");
        txtDuration = (TextView) view.findViewById(R.id.audio_duration);
        audio_loading = (ProgressBar) view.findViewById(R.id.audio_progress);
        seekbar = (SeekBar) view.findViewById(R.id.audio_seekbar);


        btnPlayAudio = (ImageButton) view.findViewById(R.id.btn_play_audio);
        btnPlayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPlayAudio(lesson);
            }
        });

        btnRepeat = (ImageButton) view.findViewById(R.id.btn_repeat);
        // The button state mirrors the global repeat flag, so every page shows the same setting.
        btnRepeat.setSelected(BaseActivity.IS_REPEAT);
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored under "IS_REPEAT" in the "SPEAK_EN" preferences; commit
                // writes synchronously before returning.
                BaseActivity.IS_REPEAT = !BaseActivity.IS_REPEAT;
                btnRepeat.setSelected(BaseActivity.IS_REPEAT);
                SharedPreferences preferences = activity.getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("IS_REPEAT", BaseActivity.IS_REPEAT);
                editor.commit();
            }
        });

        btnDownloadAudio = (ImageButton) view.findViewById(R.id.btn_downaudio);
        btnDownloadAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means a local copy exists; loadData and refreshDownloadSucess
                // set it. An unselected button asks the host to download through the callback.
                if (!btnDownloadAudio.isSelected()) {
                    callbackListener.click_download(lesson.Id, nameAudio, urlAudio);
                } else {
                    MessageUtil mes = new MessageUtil();
                    mes.showDialogMessage(activity, "Remove audio!", "Would you like to remove this audio on your device?", true, true, "Yes, sure", "No thanks", new DialogMessage.ProcessDialogMessage() {
                        @Override
                        public void click_Ok() {
                            lesson.delLocalFile(activity, nameAudio);
                            lesson.filePathmp3 = null;
                            lesson.isMp3Downloaded = false;
                            // After the local file is deleted, playback falls back to the remote
                            // URL.
                            urlAudio = lesson.mp3;

                            btnDownloadAudio.setSelected(false);
                        }

                        @Override
                        public void click_Cancel() {
                        }
                    });
                }
            }
        });

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setFocusable(false);

        layoutThumb = (RelativeLayout) view.findViewById(R.id.layout_imageview);
        imgThumb = (ImageView) view.findViewById(R.id.thumb);

        loadData();

        return view;
    }

    private void loadData() {
        try {
            // Resetting this makes the first play press after a reload start the new lesson's
            // audio instead of resuming the old player.
            is_initplay = false;

            if (lesson == null) return;

            // If audio is playing, callPlayAudio runs its start branch (is_initplay is false
            // here), which sets is_initplay back to true. An empty URL is then passed before
            // cancelPlayer, so after such a reload the next play press takes the pause/resume
            // branch.
            if (BaseActivity.auService != null && BaseActivity.auService.isPlaying()) {
                callPlayAudio(lesson);
                BaseActivity.auService.playUrlAudio("");
            }

            if (BaseActivity.auService != null)
                BaseActivity.auService.cancelPlayer();

            lessonName.setText(lesson.title);
            seekbar.setProgress(0);
            imgThumb.setVisibility(View.VISIBLE);
            audio_loading.setVisibility(View.GONE);
            btnPlayAudio.setVisibility(View.VISIBLE);
            btnPlayAudio.setSelected(false);
            // The thumbnail is loaded only once per lesson object and then reused.
            if (lesson.bmThumb == null)
                lesson.loadThumb(activity);
            imgThumb.setImageBitmap(lesson.bmThumb);
            txtDuration.setText("00:00");


            String lessonContent = lesson.content;

            // The same list object is cleared and refilled, so the adapter built on it sees the
            // new sentences after notifyDataSetChanged.
            if (arrSenetence == null)
                arrSenetence = new ArrayList<>();
            else
                arrSenetence.clear();

            try {
                JSONArray jsArray = new JSONArray(lessonContent);
                // lesson.content is a JSON array of objects with "name" and "sentence". A
                // malformed entry stops parsing there, but the sentences already added are kept.
                for (int k = 0; k < jsArray.length(); k++) {
                    JSONObject obj = jsArray.getJSONObject(k);
                    String name = obj.getString("name");
                    String sen = obj.getString("sentence");
                    SenteceObj senteceObj = new SenteceObj(activity, name, sen, true);
                    arrSenetence.add(senteceObj);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (arrSenetence.size() > 0) {
                // The adapter and its binding to the ListView are created once and reused on every
                // refresh.
                if (adapter == null)
                    adapter = new SentenceAdapter(activity, R.layout.item_sentence, arrSenetence);
                if (listView.getAdapter() == null)
                    listView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                // This runs after notifyDataSetChanged so the height is computed from the new
                // rows; the scroll then returns to the top.
                MyListView.setListViewHeightBasedOnChildren(listView);

                scrollView.smoothScrollTo(0, 0);
            } else if (adapter != null)
                adapter.notifyDataSetChanged();

            urlAudio = lesson.mp3;
            nameAudio = lesson.fileNameMp3;

            // A local file, if present, replaces the remote URL and marks the download button as
            // selected. Any exception in loadData, for example when views are not yet created,
            // ends the load silently.
            File f = lesson.checkLocalFile(activity, nameAudio);
            if (f != null) {
                btnDownloadAudio.setSelected(true);
                urlAudio = f.getPath();
            } else
                btnDownloadAudio.setSelected(false);
        } catch (Exception ex) {

        }
    }

    /**
     * On the first press this claims playback for tab 0 and plays filePathmp3 if set, otherwise
     * the remote mp3. Later presses pause or resume, flipping the button's selected state to
     * match.
     */
    private void callPlayAudio(LessonObj p) {
        try {
            if (!is_initplay) {
                ConverTabActivity.playAudioIndexTab = 0;
                is_initplay = true;

                String urlPath = p.mp3;
                if (p.filePathmp3 != null)
                    urlPath = p.filePathmp3.getPath();

                BaseActivity.auService.playUrlAudio(urlPath);
            } else {
                if (BaseActivity.auService != null) {
                    if (BaseActivity.auService.isPlaying()) {
                        BaseActivity.auService.pausePlayer();
                        btnPlayAudio.setSelected(false);
                    } else {
                        BaseActivity.auService.go();
                        btnPlayAudio.setSelected(true);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces the lesson and re-runs the full reset and parse in loadData.
     */
    public void refreshData(LessonObj p) {
        lesson = p;
        loadData();
    }

    public void refreshDownloadSucess(File f) {
        lesson.isMp3Downloaded = true;
        lesson.filePathmp3 = f;
        btnDownloadAudio.setSelected(true);
    }

    public void callShowLoading() {
        btnPlayAudio.setVisibility(View.INVISIBLE);
        audio_loading.setVisibility(View.VISIBLE);
    }

    /**
     * The selected play button shows the playing state once loading ends.
     */
    public void callHideLoading() {
        btnPlayAudio.setVisibility(View.VISIBLE);
        btnPlayAudio.setSelected(true);
        audio_loading.setVisibility(View.GONE);
    }

    /**
     * Clearing is_initplay first lets the repeat branch below start the audio again from the
     * beginning. With isComplete false, the controls are reset and no replay happens.
     */
    public void callFinishAudio(boolean isComplete) {
        is_initplay = false;
        btnPlayAudio.setSelected(false);
        txtDuration.setText("00:00");
        seekbar.setProgress(0);

        if (BaseActivity.IS_REPEAT && isComplete)
            callPlayAudio(lesson);
    }

    /**
     * The handler posts to the looper of the thread that created the fragment. It holds the
     * progress runnables cleared in onDestroyView.
     */
    private final Handler handler = new Handler();

    public void callUpdateInfo() {
        if (BaseActivity.auService != null && BaseActivity.auService.isPlaying()) {
            int pos = BaseActivity.auService.getPosn();
            int dur = BaseActivity.auService.getDur();

            // The float division gives a whole-number percentage: pos 30000 of dur 120000 gives
            // 25. A dur of 0 yields infinity or NaN, which the int cast turns into
            // Integer.MAX_VALUE or 0.
            int percent = (int) ((float) pos / dur * 100f);
            txtDuration.setText(StringUtil.timeToString(pos));
            seekbar.setProgress(percent);

            // keep refreshing once a second while audio is playing
            Runnable notification = new Runnable() {
                public void run() {
                    callUpdateInfo();
                }
            };
            // Each call schedules the next one a second later. The chain stops on the first call
            // that finds the player not playing.
            handler.postDelayed(notification, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing all pending posts stops the polling chain from touching views after they are
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
