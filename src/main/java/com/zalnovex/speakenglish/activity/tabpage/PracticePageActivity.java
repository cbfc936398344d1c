/*
 * Shows a two-speaker conversation where the user picks which speaker to talk with, hears the
 * lesson audio, and reads the script with that speaker's lines marked as "Me". loadData is the
 * central step: it stops any player, parses the lesson's audio JSON into speaker entries, picks
 * the local file or the remote URL for the chosen speaker, and rebuilds the sentence list.
 * Playback goes through the shared BaseActivity.auService, and the host drives the display by
 * calling callShowLoading, callHideLoading, callUpdateInfo, callFinishAudio and
 * refreshDownloadSucess. Downloads are requested through the static callbackListener; removal asks
 * for confirmation and then deletes the file through the lesson.
 */
package com.zalnovex.speakenglish.activity.tabpage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import com.zalnovex.speakenglish.models.AudioObj;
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

public class PracticePageActivity extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;

    private static PracticePageActivity fragment = null;
    public static Activity activity;
    public LessonObj lesson;
    /**
     * Static, so each newInstance call replaces the listener seen by every instance of this page.
     */
    private static ListenPageActivity.CallBackListener callbackListener;
    private ScrollView scrollView = null;
    private ListView listView = null;
    private ImageButton btnPlayAudio = null;
    private ProgressBar audio_loading = null;
    private SeekBar seekbar = null;
    private TextView txtDuration = null;

    private RelativeLayout layoutThumb = null;
    private ImageView imgP1 = null;
    private RadioButton nameP1 = null;
    private ImageView imgP2 = null;
    private RadioButton nameP2 = null;
    private TextView step1 = null;

    private ImageButton btnDownloadAudio = null;

    private SentenceAdapter adapter;
    private List<SenteceObj> arrSenetence;
    private ArrayList<AudioObj> arrAudio = null;
    private AudioObj personObjSelected = null;
    private int personIndexSelect = 0;
    private String personNameSelect = "";
    private String urlAudio = "";
    private String nameAudio = "";
    /**
     * False means the next play tap starts the selected speaker's audio from its source; true
     * means taps toggle pause and resume. loadData and callFinishAudio clear it.
     */
    private boolean is_initplay = false;
    private final Handler handler = new Handler();

    /**
     * Also records the new instance in the static fragment field and packs the page and lesson
     * into the arguments that onCreate reads.
     */
    public static PracticePageActivity newInstance(int page, LessonObj lesson, ListenPageActivity.CallBackListener callback) {
        callbackListener = callback;
        fragment = new PracticePageActivity();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putParcelable("lesson", lesson);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets this instance's arguments. onCreate reads them only when the fragment is created.
     */
    public void updateArg(int page, LessonObj lesson) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putParcelable("lesson", lesson);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only for instances built by newInstance or given updateArg;
        // otherwise this line throws.
        mPage = getArguments().getInt(ARG_PAGE);
        lesson = getArguments().getParcelable("lesson");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_conver_tab_practicepage, container, false);

        AdView bannerAds = root.findViewById(R.id.banner_ads);
        bannerAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only once numOpen is at least 1; otherwise the ad
                // loads but the view keeps its layout visibility.
                if (BaseActivity.numOpen >= 1){
                    bannerAds.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
        });
        bannerAds.loadAd(new AdRequest.Builder().build());

        txtDuration = root.findViewById(R.id.audio_duration);
        audio_loading = root.findViewById(R.id.audio_progress);
        seekbar = root.findViewById(R.id.audio_seekbar);

        btnPlayAudio = root.findViewById(R.id.btn_play_audio);
        btnPlayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPlayAudio(personObjSelected);
            }
        });

        btnDownloadAudio = root.findViewById(R.id.btn_downaudio);
        btnDownloadAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state stands for a local copy existing, and loadData and
                // refreshDownloadSucess set it. When unselected, a tap asks the host to download
                // using the lesson Id, file name and remote URL; when selected, a tap offers
                // removal.
                if (!btnDownloadAudio.isSelected()) {
                    callbackListener.click_download(lesson.Id, nameAudio, urlAudio);
                } else {
                    MessageUtil messageUtil = new MessageUtil();
                    messageUtil.showDialogMessage(activity,
                            "Remove audio!", "Would you like to remove this audio on your device?",
                            true, true, "Yes, sure", "No thanks", new DialogMessage.ProcessDialogMessage() {
                                @Override
                                public void click_Ok() {
                                    // After deletion, the selected speaker's file is cleared to
                                    // match.
                                    lesson.delLocalFile(activity, nameAudio);
                                    personObjSelected.fileAudio = null;
                                    // Later taps start the remote URL again.
                                    urlAudio = personObjSelected.audio;
                                    btnDownloadAudio.setSelected(false);
                                }

                                @Override
                                public void click_Cancel() {

                                }
                            }
                    );
                }
            }
        });

        scrollView = root.findViewById(R.id.scrollView);
        listView = root.findViewById(R.id.listview);
        listView.setFocusable(false);

        layoutThumb = root.findViewById(R.id.layout_imageview);
        ViewGroup.LayoutParams layoutParams = layoutThumb.getLayoutParams();
        // Keeps the thumbnail strip at 16:9 of the screen width with integer division; a
        // 1080-pixel width gives 9720 / 16 = 607.
        layoutParams.height = BaseActivity.SCREEN_WIDTH * 9 / 16;

        step1 = root.findViewById(R.id.step1);
        imgP1 = root.findViewById(R.id.thumb1);
        imgP1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusPerson(0);
            }
        });

        nameP1 = root.findViewById(R.id.txtP1);
        // Radio states follow personIndexSelect, which is an instance field and so outlasts a
        // recreated view.
        nameP1.setChecked(personIndexSelect == 0);
        nameP1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusPerson(0);
            }
        });

        imgP2 = root.findViewById(R.id.thumb2);
        imgP2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusPerson(1);
            }
        });

        nameP2 = root.findViewById(R.id.txtP2);
        nameP2.setChecked(personIndexSelect == 1);
        nameP2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusPerson(1);
            }
        });
        loadData();

        return root;
    }

    private void focusPerson(int newIndex) {
        // Tapping the speaker already chosen does nothing. Otherwise the choice switches and
        // loadData rebuilds the page, which stops playback and recomputes which lines are "Me".
        // Index 1 needs a second entry in arrAudio.
        if (personIndexSelect != newIndex) {
            personIndexSelect = newIndex;
            if (personIndexSelect == 0) {
                personObjSelected = arrAudio.get(0);
                nameP1.setChecked(true);
                nameP2.setChecked(false);
            } else {
                personObjSelected = arrAudio.get(1);
                nameP1.setChecked(false);
                nameP2.setChecked(true);
            }
            loadData();
        }
    }

    private void loadData() {
        // The whole rebuild sits in one try whose catch is empty, so a failure partway leaves the
        // later steps undone and the screen only partly refreshed.
        try {
            is_initplay = false;
            if (lesson == null)
                return;

            if (BaseActivity.auService != null && BaseActivity.auService.isPlaying()) {
                callPlayAudio(personObjSelected);
                BaseActivity.auService.playUrlAudio("");
            }

            // Cancelling the player before resetting the seek bar and timer makes the page start
            // from 00:00 for the new selection.
            if (BaseActivity.auService != null)
                BaseActivity.auService.cancelPlayer();
            seekbar.setProgress(0);

            imgP1.setVisibility(View.VISIBLE);
            imgP2.setVisibility(View.VISIBLE);

            audio_loading.setVisibility(View.GONE);

            btnPlayAudio.setVisibility(View.VISIBLE);
            btnPlayAudio.setSelected(false);
            txtDuration.setText("00:00");

            String audio = lesson.arr_audio;
            // The list is reused and cleared, so repeated loads do not append duplicate speakers.
            if (arrAudio == null) {
                arrAudio = new ArrayList<AudioObj>();
            } else {
                arrAudio.clear();
            }

            try {
                // Expects an array of objects with name, icon and audio. The first two entries
                // fill slots 1 and 2, each showing its focus thumbnail when selected and the plain
                // one otherwise. Later entries are kept but not shown, and a parse error stops at
                // the entry that failed while keeping those before it.
                JSONArray arr = new JSONArray(audio);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jObj = arr.getJSONObject(i);

                    String name = jObj.getString("name");
                    String icon = jObj.getString("icon");
                    String audioL = jObj.getString("audio");
                    AudioObj modelObj = new AudioObj(activity, name, icon, audioL, lesson.cat_id);
                    arrAudio.add(modelObj);
                    if (arrAudio.size() == 1) {
                        if (modelObj.imgThumb == null)
                            modelObj.loadThumb(activity, lesson.cat_id);
                        imgP1.setImageBitmap(personIndexSelect == 0 ? modelObj.imgThumbFocus : modelObj.imgThumb);
                        nameP1.setText("SPEAK WITH " + modelObj.name);
                    } else if (arrAudio.size() == 2) {
                        if (modelObj.imgThumb == null)
                            modelObj.loadThumb(activity, lesson.cat_id);
                        imgP2.setImageBitmap(personIndexSelect == 1 ? modelObj.imgThumbFocus : modelObj.imgThumb);
                        nameP2.setText("SPEAK WITH " + modelObj.name);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // If arrAudio has no entry at personIndexSelect, get throws and the outer catch skips
            // the rest, so the sentence list is not rebuilt.
            personObjSelected = arrAudio.get(personIndexSelect);
            personNameSelect = personObjSelected.name;
            step1.setText("YOU'RE SPEAKING WITH " + personObjSelected.name);

            urlAudio = personObjSelected.audio;
            nameAudio = personObjSelected.nameAudio;

            // A local copy wins: urlAudio switches to its path and the download button shows as
            // selected.
            File fileAudio = personObjSelected.checkLocalFile(activity, nameAudio);
            if (fileAudio != null) {
                btnDownloadAudio.setSelected(true);
                urlAudio = fileAudio.getPath();
            } else {
                btnDownloadAudio.setSelected(false);
            }

            String content = lesson.content;
            if (arrSenetence == null) {
                arrSenetence = new ArrayList<SenteceObj>();
            } else {
                arrSenetence.clear();
            }
            try {
                JSONArray arr = new JSONArray(content);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jObj = arr.getJSONObject(i);
                    String name = jObj.getString("name");
                    // Lines whose speaker matches the selected name, ignoring case, are relabelled
                    // "Me" and flagged as the user's role; with "Anna" selected, a line by "ANNA"
                    // shows as "Me".
                    boolean isMeRoll = false;
                    if (name.equalsIgnoreCase(personNameSelect)) {
                        name = "Me";
                        isMeRoll = true;
                    }
                    String sentence = jObj.getString("sentence");
                    SenteceObj modelObj = new SenteceObj(activity, name, sentence, isMeRoll);
                    arrSenetence.add(modelObj);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (arrSenetence.size() > 0) {
                // The adapter is created once over arrSenetence; because that list is refilled in
                // place, later loads only need the notify call.
                if (adapter == null) {
                    adapter = new SentenceAdapter(activity, R.layout.item_sentence, arrSenetence);
                }

                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                // Sizes the list to all its rows so it scrolls as part of the enclosing
                // ScrollView, then returns to the top.
                MyListView.setListViewHeightBasedOnChildren(listView);
                scrollView.smoothScrollTo(0, 0);
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The first tap after a reset plays the person's local file if fileAudio is set, else the
     * remote URL, and records tab 1 in ConverTabActivity.playAudioIndexTab. The button is not
     * marked as playing here; callHideLoading does that when the host reports the audio is ready.
     * Later taps pause or resume and flip the button's selected state. Any exception is ignored.
     */
    private void callPlayAudio(AudioObj person) {
        try {
            if (!is_initplay) {
                ConverTabActivity.playAudioIndexTab = 1;
                is_initplay = true;
                String audioPlay = person.audio;
                if (person.fileAudio != null)
                    audioPlay = person.fileAudio.getPath();
                BaseActivity.auService.playUrlAudio(audioPlay);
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
     * Only the field changes; the arguments bundle still holds the lesson it was given.
     */
    public void refreshData(LessonObj lesson) {
        this.lesson = lesson;
        loadData();
    }

    /**
     * Updates only the selected speaker's file and the button. urlAudio keeps its old value until
     * loadData runs again.
     */
    public void refreshDownloadSucess(File audioFile) {
        personObjSelected.fileAudio = audioFile;
        btnDownloadAudio.setSelected(true);
    }

    /**
     * Swaps the play button for the spinner while the host prepares audio; callHideLoading swaps
     * back and marks the button as playing.
     */
    public void callShowLoading() {
        btnPlayAudio.setVisibility(View.INVISIBLE);
        audio_loading.setVisibility(View.VISIBLE);
    }

    public void callHideLoading() {
        btnPlayAudio.setVisibility(View.VISIBLE);
        btnPlayAudio.setSelected(true);
        audio_loading.setVisibility(View.GONE);
    }

    /**
     * Resets so the next tap restarts from the beginning. With repeat on and isComplete true, it
     * restarts at once.
     */
    public void callFinishAudio(boolean isComplete) {
        is_initplay = false;
        btnPlayAudio.setSelected(false);
        txtDuration.setText("00:00");
        seekbar.setProgress(0);
        if (BaseActivity.IS_REPEAT && isComplete)
            callPlayAudio(personObjSelected);
    }

    public void callUpdateInfo() {
        if (BaseActivity.auService != null && BaseActivity.auService.isPlaying()) {
            // Position over duration as a percentage: 30000 of 120000 gives 25. A duration of 0
            // yields a float infinity or NaN, which the int cast turns into Integer.MAX_VALUE or
            // 0.
            int percentage = (int) ((float) BaseActivity.auService.getPosn() / BaseActivity.auService.getDur() * 100f);
            txtDuration.setText(StringUtil.timeToString(BaseActivity.auService.getPosn()));
            seekbar.setProgress(percentage);
            // Refresh again in a second while the audio keeps playing
            final Runnable updateSB = new Runnable() {
                public void run() {
                    callUpdateInfo();
                }
            };
            // Each run schedules at most one follow-up, and the chain ends once the player is
            // paused or stopped.
            handler.postDelayed(updateSB, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops pending refreshes so none of them touches the views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

}
