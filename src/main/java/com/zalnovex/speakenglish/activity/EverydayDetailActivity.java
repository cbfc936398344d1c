/*
 * Shows one conversation lesson, taken from the static arrLesson list, as a list of sentence rows
 * headed by a whole-conversation row, and lets the user play, pause, download or remove each row's
 * audio. onCreate wires the views, ads and buttons, then loadData builds the rows from the
 * lesson's JSON content; the next and previous buttons move lessonIndex and call loadData again.
 * Playback goes through the inherited auService, whose callbacks arrive on musicListener, and
 * is_initplay records whether the selected row's audio has been started, so callPlayAudio knows
 * whether to start it or toggle it. Downloads run a DownloadTask for the selected row, which is
 * remembered in objDownload, and report progress through downloadDelegate.
 */
package com.zalnovex.speakenglish.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.AudioService;
import com.zalnovex.speakenglish.models.EverydaySenteceObj;
import com.zalnovex.speakenglish.models.EverydaySentenceAdapter;
import com.zalnovex.speakenglish.models.LessonObj;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTask;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTaskDelegate;
import com.zalnovex.speakenglish.utils.StringUtil;
import com.zalnovex.speakenglish.views.CircularSeekBar;
import com.zalnovex.speakenglish.views.DialogMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EverydayDetailActivity extends BaseActivity {
    /**
     * Static, so the lesson list is set on the class rather than sent in the Intent; only the
     * "index" extra arrives with the Intent, and lessonIndex picks the lesson from this list.
     */
    public static ArrayList<LessonObj> arrLesson;
    /**
     * Rows of the current lesson: row 0 is the whole-conversation header, then one row per JSON
     * sentence. The same list is cleared and refilled on each load, so the adapter that holds it
     * sees the new rows after notifyDataSetChanged.
     */
    private List<EverydaySenteceObj> arrObj;
    private EverydaySentenceAdapter adapter;
    /**
     * Row whose audio the play and download buttons act on; each load resets it to the header row,
     * and tapping a row's play control replaces it.
     */
    private EverydaySenteceObj objSelect;
    private Button btnNext, btnPre;
    private TextView lesson_name, txtDuration;
    private SeekBar seekbar;
    private ProgressBar audio_loading;
    private ListView listview = null;
    /**
     * Position in arrLesson; the next and previous handlers clamp it back into 0..size-1.
     */
    private int lessonIndex = 0;
    /**
     * List position of the row last tapped, used to redraw that row's cell when its loading flag
     * changes.
     */
    private int sentenceIndex = 0;
    private ImageButton btnPlayAudio, btnDownloadAudio;
    /**
     * Created while the activity is being constructed on the main thread, so the runnables that
     * updateInfo posts run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();

    //----------------------------------------------------------------------------
    // Event Lifecycle
    //----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday_detail);
        dialogProgress = msgUtil.initCustomDialogProgress(this,null);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Lesson to show first; it stays 0 when the Intent has no extras.
            lessonIndex = bundle.getInt("index");
        }
        final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
        bannerAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only after an ad has loaded and only while the
                // inherited numOpen counter is at least 1.
                if (numOpen >= 1) {
                    bannerAds.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAds.loadAd(adRequest);

        ((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When audio is playing, callPlayAudio takes its pause branch if is_initplay is
                // set, and cancelPlayer then stops the player; any exception here is swallowed, so
                // leaving the screen always goes ahead.
                try {
                    if(auService!= null && auService.isPlaying()){
                        callPlayAudio();
                    }
                    auService.cancelPlayer();
                } catch (Exception e) {
                }

                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_show_right,
                        R.anim.slide_hide_right);

            }
        });

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves first and rolls back if the index passes the end: with 5 lessons at index
                // 4, it becomes 5, fails the check and returns to 4 without reloading.
                lessonIndex++;
                if (lessonIndex < arrLesson.size()) {
                    loadData();
                } else {
                    lessonIndex = arrLesson.size() - 1;
                }
            }
        });
        btnPre = (Button) findViewById(R.id.btnPre);
        btnPre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the next button: from index 0 it drops to -1, fails the check and is
                // reset to 0 without reloading.
                lessonIndex--;
                if (lessonIndex >= 0) {
                    loadData();
                } else {
                    lessonIndex = 0;
                }
            }
        });
        lesson_name = (TextView) findViewById(R.id.lesson_name);


        //Audio layout
        txtDuration = (TextView) findViewById(R.id.audio_duration);
        audio_loading = (ProgressBar) findViewById(R.id.audio_progress);
        seekbar = (SeekBar) findViewById(R.id.audio_seekbar);
        btnPlayAudio = (ImageButton) findViewById(R.id.btn_play_audio);
        btnPlayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row's audio is a URL string, and an empty one means the row has nothing to
                // play.
                if (objSelect != null && objSelect.audio.length() != 0) {
                    callPlayAudio();
                } else {
                    msgUtil.showToast(EverydayDetailActivity.this, "Can not play audio, please try again");
                }
            }
        });
        //Download audio
        btnDownloadAudio = (ImageButton) findViewById(R.id.btn_down_audio);
        btnDownloadAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (objSelect != null && objSelect.audio.length() != 0) {
                    // A row that is already downloaded makes this button offer removal, after a
                    // confirmation, instead of downloading again.
                    if(!objSelect.isMp3Downloaded){
                        callDownload();
                    }else {
                        msgUtil.showDialogMessage(EverydayDetailActivity.this, "Remove audio!",
                                "Would you like to remove this audio on your device?", true, true, "Yes, sure", "No thanks", new DialogMessage.ProcessDialogMessage() {
                            @Override
                            public void click_Ok() {
                                // Clearing filePathmp3 makes callPlayAudio fall back to the remote
                                // URL, and the button's selected state goes back to "not
                                // downloaded".
                                objSelect.removeFileMp3();
                                objSelect.isMp3Downloaded = false;
                                objSelect.filePathmp3 = null;
                                btnDownloadAudio.setSelected(objSelect.isMp3Downloaded);
                            }
                            @Override
                            public void click_Cancel() {
                            }
                        });
                    }
                } else {
                    msgUtil.showToast(EverydayDetailActivity.this, "Can not download audio, please try again");
                }
            }
        });

        final AdView dbannerAds = (AdView) findViewById(R.id.dbanner_ads);
        dbannerAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (numOpen >= 1) {
                    dbannerAds.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
        });
        AdRequest adRequest1 = new AdRequest.Builder().build();
        dbannerAds.loadAd(adRequest1);

        ImageButton btnCannel = (ImageButton) findViewById(R.id.download_cancel);
        btnCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Cancels by the downloading item's URL, the same URL handed to the running task.
                    downloadTask.cancelDownload(objDownload.audio);
                    // Same cleanup as onSuccess and onFailure: the progress ring and panel are
                    // hidden and the percent label is cleared.
                    downloadSeekbar.setVisibility(View.GONE);
                    layoutDownload.setVisibility(View.GONE);
                    lblPercel.setText("");
            }
        });
        layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
        layoutDownload.setVisibility(View.GONE);
        downloadSeekbar = (CircularSeekBar) findViewById(R.id.download_seekbar);
        // Progress runs from 0 to 100, matching the percentages that onUpdate receives.
        downloadSeekbar.setMax(100);
        lblPercel = (TextView)findViewById(R.id.dowload_percel);
        listview = (ListView)findViewById(R.id.listView);

        // Playback callbacks are registered only if the service already exists when the activity
        // is created.
        if(auService != null) {
            auService.listener = musicListener;
        }
        loadData();
    }

    /**
     * Rebuilds the screen for lessonIndex: it resets playback state, marks the lesson completed,
     * parses its content into rows, refreshes the adapter and navigation buttons, then counts the
     * load for ads. An index out of range returns with nothing changed, and any exception silently
     * abandons the rest.
     */
    private void loadData() {
        try {
            if(lessonIndex < 0 || lessonIndex>= arrLesson.size()){
                return;
            }
            // Clearing is_initplay and cancelling the player make the next press start the new
            // header row from the beginning rather than resume the previous lesson's audio.
            is_initplay = false;
            btnPlayAudio.setVisibility(View.VISIBLE);
            btnPlayAudio.setSelected(false);
            audio_loading.setVisibility(View.GONE);

            if(auService!=null)
                auService.cancelPlayer();

            LessonObj objLesson = arrLesson.get(lessonIndex);
            // updateCompleted runs only when isCompleted is still 0, so reopening a finished
            // lesson does not write again.
            if(objLesson.isCompleted == 0){
                objLesson.isCompleted = 1;
                objLesson.updateCompleted(this);
            }
            String content = objLesson.content;

            if (arrObj == null) {
                arrObj = new ArrayList<>();
            }else {
                arrObj.clear();
            }

            try {
                lesson_name.setText(objLesson.title);

                // Content is parsed as a JSON array of objects that each carry "sentence" and
                // "audio" strings; a parse error is caught below and keeps whatever rows were
                // added before it.
                JSONArray sentences = new JSONArray(content);

                //store first
                String name = "Hear the Whole Conversation";
                String url = objLesson.mp3;
                // The header row takes the lesson-level mp3 and the number 100, while sentence
                // rows take their loop index 0..n-1.
                EverydaySenteceObj mobj = new EverydaySenteceObj(this, 100, name, url);
                arrObj.add(mobj);
                objSelect = mobj;

                for (int i = 0; i < sentences.length(); i++) {
                    JSONObject child = sentences.getJSONObject(i);
                    String sentence = child.getString("sentence");
                    // Bolds the speaker prefix, e.g. "A: Hello" becomes "<b>A:</b>  Hello"; only
                    // the speaker's colon, the first, is replaced.
                    name = "<b>" + sentence.replaceFirst(":", ":</b> ");
                    url = child.getString("audio");
                    mobj = new EverydaySenteceObj(this, i, name, url);
                    arrObj.add(mobj);
                }
                // The download button shows the downloaded state of the header row, which is the
                // selection after a load.
                btnDownloadAudio.setSelected(objSelect.isMp3Downloaded);

            } catch (Throwable t) {
                t.printStackTrace();
            }
            //for table view
            if (arrObj.size() > 0) {
                if (adapter == null) {
                    adapter = new EverydaySentenceAdapter(this,R.layout.item_everyday_sentence,arrObj,new EverydaySentenceAdapter.SentenceListener(){

                        @Override
                        public void click_play(EverydaySenteceObj child,int index) {
                            // On a row tap: clear the old selection's loading flag and redraw its
                            // cell, drop is_initplay so the tapped row starts fresh, then select
                            // it and play it.
                            if(child.audio.length() > 0){
                                objSelect.isloading = false;
                                updateOnlyCell(sentenceIndex);
                                is_initplay = false;
                                sentenceIndex = index;
                                objSelect = child;
                                btnDownloadAudio.setSelected(objSelect.isMp3Downloaded);
                                callPlayAudio();
                            }
                        }

                    });
                    listview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                listview.smoothScrollToPosition(0);
            }
            // Navigation buttons are disabled at the ends; with a single lesson both are disabled.
            btnPre.setEnabled(lessonIndex != 0);
            btnNext.setEnabled(lessonIndex != arrLesson.size() - 1);

            // numOpenDetail counts every lesson load; once numOpen is above 1, every third load
            // (3, 6, 9...) shows the countdown ad.
            numOpenDetail++;
            if(numOpen>1 && numOpenDetail % 3 ==0){
                showAdsCountDown(EverydayDetailActivity.this);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Redraws one row without notifying the whole adapter, by passing that row's visible child to
     * getView as the view to rebind. item - first maps the list position to a child index: with
     * first visible position 10, item 12 is child 2. A row scrolled off screen has no child, so
     * nothing on screen is rebound.
     */
    private void updateOnlyCell(int item){
        if (item >= 0 && item < arrObj.size()) {
            int first = listview.getFirstVisiblePosition();

            View v = listview.getChildAt(item - first);
            listview.getAdapter().getView(item, v, listview);
        }
    }

    /**
     * True once playUrlAudio has been called for the current selection; it is reset when the row
     * or lesson changes and when playback finishes.
     */
    private boolean is_initplay = false;
    private void callPlayAudio() {
        try{

            if(objSelect!=null && objSelect.audio.length() != 0){
                if(!is_initplay){

                    is_initplay =  true;
                    String url = objSelect.audio;
                    // A downloaded local file is preferred over the remote URL.
                    if(objSelect.filePathmp3 != null){
                        url = objSelect.filePathmp3.getPath();
                    }
                    // The play button is not selected here; hideloading selects it once the
                    // service reports that loading has ended.
                    auService.playUrlAudio(url);
                }else {
                    if(auService!=null){
                        // Once started, each press toggles pause and resume, and the button's
                        // selected state tracks whether audio is playing.
                        if(auService.isPlaying()){
                            auService.pausePlayer();
                            btnPlayAudio.setSelected(false);
                        }else {
                            auService.go();
                            btnPlayAudio.setSelected(true);
                        }
                    }

                }
            }
        }catch (Exception ex){
        }

    }

    /**
     * Receives AudioService events and mirrors the player state in the play button, time label,
     * seek bar and loading spinner.
     */
    AudioService.AudioServiceListener musicListener = new AudioService.AudioServiceListener() {

        @Override
        public void playFinish(boolean isSuccess) {
            // The finished track counts as not started, so the next press replays it from the
            // beginning.
            is_initplay =  false;
            txtDuration.setText("00:00");
            seekbar.setProgress(0);
            btnPlayAudio.setSelected(false);
        }
        @Override
        public void updateInfo() {

            try{
                if(auService!=null && auService.isPlaying()){
                    // Divides as float before scaling: position 30000 with duration 120000 gives
                    // 0.25 * 100 = 25, where integer division would give 0.
                    float value = ((float) auService.getPosn() / auService.getDur()) * 100;
                    int progress = (int) value;
                    txtDuration.setText(StringUtil.timeToString(auService.getPosn()));
                    seekbar.setProgress(progress);

                    // Refresh the playback position every second
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            updateInfo();
                        }
                    };
                    // Schedules itself again every second only while playing; the chain stops once
                    // isPlaying is false and restarts only when updateInfo is called again.
                    handler.postDelayed(runnable, 1000);
                }
            }catch (Exception ex){}

        }

        @Override
        public void showloading() {
            // The spinner replaces the play button, and the selected row is flagged as loading and
            // its cell redrawn.
            btnPlayAudio.setVisibility(View.INVISIBLE);
            audio_loading.setVisibility(View.VISIBLE);
            objSelect.isloading = true;
            updateOnlyCell(sentenceIndex);
        }

        @Override
        public void hideloading() {
            // Selected marks the button as playing, matching the resume branch of callPlayAudio.
            btnPlayAudio.setVisibility(View.VISIBLE);
            btnPlayAudio.setSelected(true);
            audio_loading.setVisibility(View.GONE);
            objSelect.isloading = false;
            updateOnlyCell(sentenceIndex);
        }
    };

    //----------------------------------------------------------------------------
    // Permission problem
    //----------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permissions apply only above API 22; request code 99 matches the one used in
        // callDownload, so a grant restarts the download.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            switch (requestCode) {
                case 99: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callDownload();
                    } else {
                        // On denial a message is shown and no download is attempted.
                        msgUtil.showDialogMessage(this, "Permission Denied", "App does not download this file because you have denied permission access SD-CARD.", false, true);
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------------
    // Download data
    //----------------------------------------------------------------------------
    private DownloadTask downloadTask = null;
    private RelativeLayout layoutDownload = null;
    private CircularSeekBar downloadSeekbar = null;
    private TextView lblPercel = null;
    // The row being downloaded; the selection may move to another row before the download ends.
    private EverydaySenteceObj objDownload = null;
    /**
     * On API 23 and above without WRITE_EXTERNAL_STORAGE, it only asks for the permission, showing
     * a rationale dialog first when Android asks for one, and the download resumes in
     * onRequestPermissionsResult. Otherwise, and on older versions, it shows the panel, records
     * the row and starts the task with the row's ID, file name and URL.
     */
    private void callDownload() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                            .setTitle("Permission required");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(EverydayDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                }
            } else {
                layoutDownload.setVisibility(View.VISIBLE);
                // Recorded so that onSuccess and the cancel button act on the row being downloaded
                // even if the user selects another row meanwhile.
                objDownload = objSelect;
                downloadTask = new DownloadTask(this, objSelect.ID, objSelect.fileNameMp3, downloadDelegate);
                String url = objSelect.audio;
                downloadTask.execute(url);
            }
        } else {
            layoutDownload.setVisibility(View.VISIBLE);
            objDownload = objSelect;
            downloadTask = new DownloadTask(EverydayDetailActivity.this, objSelect.ID, objSelect.fileNameMp3, downloadDelegate);
            String url = objSelect.audio;
            downloadTask.execute(url);
        }
    }
    //Downloading
    private DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
        @Override
        public void onUpdate(int ID, int total, int percel) {
            // percel is a 0..100 value, shown both on the ring and as text such as "42%".
            downloadSeekbar.setProgress(percel);
            lblPercel.setText(String.valueOf(percel) + "%");
        }

        @Override
        public void onStart(int ID, int total) {
            downloadSeekbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int ID, int total, File filePathmp3) {
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            if(numOpen > 1)
                showAdsCountDown(EverydayDetailActivity.this);
            lblPercel.setText("");

            // The downloaded row gets the local file, which callPlayAudio then prefers; the button
            // shows the state of objSelect, which may be a different row.
            objDownload.isMp3Downloaded = true;
            objDownload.filePathmp3 = filePathmp3;
            btnDownloadAudio.setSelected(objSelect.isMp3Downloaded);
        }

        @Override
        public void onFailure(int ID, int total, String error) {
            // A failure only hides the panel, leaving the row marked as not downloaded so the user
            // can try again.
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            lblPercel.setText("");
        }
    };

}
