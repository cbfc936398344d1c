/*
 * Shows one lesson at a time from the static arrLesson list in a tabbed ViewPager, with an audio
 * download, a microphone recorder and ads around it. Prev and Next move indexSelect through the
 * list, and initData either builds the ConverPagerAdapter once or asks it to refresh for the new
 * lesson. A tab page asks for a download through callbackListener, DownloadTask reports back
 * through downloadDelegate, and audio service events go to the tab numbered by playAudioIndexTab.
 * Permission requests 99, 100 and 101 hold the download and record paths until
 * onRequestPermissionsResult resumes them. Recording and replay share one Handler, whose
 * one-second ticks drive recordTime and playTime.
 */
package com.zalnovex.speakenglish.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.tabpage.ConverPagerAdapter;
import com.zalnovex.speakenglish.activity.tabpage.ListenPageActivity;
import com.zalnovex.speakenglish.models.AudioService;
import com.zalnovex.speakenglish.models.LessonObj;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTask;
import com.zalnovex.speakenglish.server.asyntasks.DownloadTaskDelegate;
import com.zalnovex.speakenglish.utils.MessageUtil;
import com.zalnovex.speakenglish.utils.StringUtil;
import com.zalnovex.speakenglish.utils.animation.AnimationControl;
import com.zalnovex.speakenglish.views.CircularSeekBar;
import com.zalnovex.speakenglish.views.DialogInput;
import com.zalnovex.speakenglish.views.DialogTranslate;
import com.zalnovex.speakenglish.views.PagerSlidingTabStrip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Takes auService, msgUtil, font, fontBold, numOpen, numOpenDetail, showAdsCountDown,
 * getRecordFile and replaceFileName from BaseActivity.
 */
public class ConverTabActivity extends BaseActivity {
    private TextView title = null;
    private Button btnPre = null, btnNext = null;
    private ViewPager viewPager = null;
    private ConverPagerAdapter pageAdapter = null;
    private PagerSlidingTabStrip tabsStrip = null;
    private DownloadTask downloadTask = null;
    private RelativeLayout layoutDownload = null;
    private CircularSeekBar downloadSeekbar = null;
    private TextView lblPercel = null;

    private ImageButton btnVoice = null;
    private RelativeLayout layout_record = null;
    private ImageButton btnRecord = null, btnReplay = null;
    private Button btnDone = null;
    private TextView txtTimeRecord = null;
    /**
     * Static, so it outlives any one instance, and it must already hold the lessons when onCreate
     * runs, because onCreate reads it at once. indexSelect is a position in it and objSelect is
     * the element there. With an empty list no lesson is loaded and no page is built.
     */
    public static ArrayList<LessonObj> arrLesson = new ArrayList<LessonObj>();
    /**
     * indexSelect is boxed and is changed with ++ and --. recordTime counts the seconds of the
     * current recording, and playTime counts down the seconds left in a replay, starting from
     * recordTime.
     */
    private Integer indexSelect, recordTime = 0, playTime = 0;
    /**
     * objSelect is the lesson on screen. objDownload is the lesson that was on screen when the
     * last download was asked for, so onSuccess can tell whether the user has since moved to
     * another lesson.
     */
    private LessonObj objSelect, objDownload;
    /**
     * Page index that was current when the last download was asked for. onSuccess uses it to pick
     * the page to refresh and to decide whether the lesson object is marked.
     */
    private int tabDownload = 0;
    /**
     * Public and static. converListener reads it to route each audio event to one page. This class
     * only resets it to -1 in onCreate, so until another value is stored, events are forwarded
     * with -1.
     */
    public static int playAudioIndexTab = -1;
    /**
     * ID, nameFile and urlFile keep the last download request, so the storage permission result
     * (code 99) can repeat callDownload with the same values. Being static, they are shared by
     * every instance.
     */
    private static int ID = -1;
    /**
     * mFileName is the path of the latest recording. startRecording sets it, and both replay and
     * save read it.
     */
    private static String nameFile = "", urlFile = "", mFileName = null;
    private static final String LOG_TAG="TAGA";
    /**
     * Kept in a field so click_Ok can dismiss the dialog once a name has been saved.
     */
    DialogInput dialog = null;

    /**
     * Page-side hook for a download. It stores the request in the static fields before starting
     * it, so a permission prompt raised inside callDownload can be followed by a retry from
     * onRequestPermissionsResult.
     */
    ListenPageActivity.CallBackListener callbackListener = new ListenPageActivity.CallBackListener() {
        @Override
        public void click_download(int id, String name, String url) {
            ID=id;
            nameFile=name;
            urlFile=url;
            objDownload = objSelect;
            callDownload(ID, nameFile, urlFile);
            // Records the page shown now; onSuccess checks against it when the file arrives.
            tabDownload = viewPager.getCurrentItem();
        }
    };

    /**
     * Receives DownloadTask progress and outcome and drives the circular progress overlay. On
     * either outcome the overlay is hidden and urlFile is cleared.
     */
    private DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
        @Override
        public void onUpdate(int id, int total, int progress) {
            downloadSeekbar.setProgress(progress);
            // downloadSeekbar's max is 100, so progress is read as a percentage: a value of 42
            // sets the bar to 42 and the label to "42%".
            lblPercel.setText(String.valueOf(progress)+"%");
        }

        @Override
        public void onStart(int id, int total) {
            downloadSeekbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int id, int total, File filePathmp3) {
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            lblPercel.setText("");
            // Listen's download marks the lesson that started it in place, so later refreshPage
            // calls for the same object see the downloaded file; Practice's belongs to its speaker.
            if(tabDownload == 0) {
                objDownload.isMp3Downloaded=true;
                objDownload.filePathmp3 = filePathmp3;
            }
            // Refreshes the tab that started the download, while its lesson is still shown.
            if(pageAdapter != null && objDownload == objSelect)
                pageAdapter.refreshDownloadSuccess(tabDownload, filePathmp3);

            // An ad after a finished download appears only once numOpen exceeds 1.
            if(numOpen>1)
                showAdsCountDown(ConverTabActivity.this);
            msgUtil.showToast(ConverTabActivity.this, "Congratulations! You have download success file.");
            urlFile="";
        }

        @Override
        public void onFailure(int id, int total, String message) {
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            lblPercel.setText("");
            urlFile="";
        }
    };

    /**
     * Forwards each audio service event to the page numbered playAudioIndexTab. Events that arrive
     * before the adapter exists are dropped.
     */
    AudioService.AudioServiceListener converListener = new AudioService.AudioServiceListener() {
        @Override
        public void showloading() {
            if(pageAdapter != null)
                pageAdapter.callShowLoading(playAudioIndexTab);
        }

        @Override
        public void hideloading() {
            if(pageAdapter != null)
                pageAdapter.callHideLoading(playAudioIndexTab);
        }

        @Override
        public void playFinish(boolean isSuccess) {
            if(pageAdapter != null)
                pageAdapter.callFinishAudio(isSuccess, playAudioIndexTab);
        }

        @Override
        public void updateInfo() {
            if(pageAdapter != null)
                pageAdapter.callUpdateInfo(playAudioIndexTab);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conver_tab);
        // Starting position in arrLesson; it is 0 when the intent carries no "index" extra.
        indexSelect = getIntent().getIntExtra("index", 0);

        title = (TextView) findViewById(R.id.title_lesson);
        title.setTypeface(font);
        title.setText("");

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The index moves first, and a lesson loads only if the new value is in range.
                    // initData disables this button on the last lesson.
                    indexSelect++;
                    if(indexSelect < arrLesson.size()) {
                        objSelect = arrLesson.get(indexSelect);
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnPre = (Button) findViewById(R.id.btnPre);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Mirror of Next: the lesson loads only while the index is 0 or more, and
                    // initData disables this button on the first lesson.
                    indexSelect--;
                    if(indexSelect >= 0) {
                        objSelect = arrLesson.get(indexSelect);
                        initData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared audio service is given an empty URL while it is playing and is then
                // cancelled, so nothing keeps sounding after this screen.
                // overridePendingTransition follows finish so that it replaces the default exit
                // animation.
                if(auService.isPlaying())
                    auService.playUrlAudio("");
                auService.cancelPlayer();
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to three pages on each side of the current one alive, so the tab pages are not
        // rebuilt when the user swipes between them.
        viewPager.setOffscreenPageLimit(3);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabsStrip.setAllCaps(true);
        tabsStrip.setShouldExpand(true);
        tabsStrip.setDividerColorResource(R.color.color99);
        tabsStrip.setIndicatorColorResource(R.color.main_color);
        tabsStrip.setUnderlineColorResource(R.color.color99);
        // restyle the tab text views whenever the page changes
        tabsStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Assumes the strip's first child is the LinearLayout holding the tab TextViews.
                // The selected tab gets main_color and the others black, all in fontBold. initData
                // applies the same style for page 0, because this listener only runs when the page
                // changes.
                LinearLayout mTabsLinearLayout = ((LinearLayout) tabsStrip.
                        getChildAt(0));
                for(int i=0; i<mTabsLinearLayout.getChildCount(); i++){
                    TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
                    tv.setTypeface(fontBold);
                    if(i == position) // if it is current position
                        tv.setTextColor(getResources().getColor(R.color.main_color));
                    else
                        tv.setTextColor(getResources().getColor(R.color.colorBlack));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final AdView dbannerAds = (AdView) findViewById(R.id.dbanner_ads);
        dbannerAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner is made visible only after an ad has loaded, and only once numOpen is
                // at least 1.
                if(BaseActivity.numOpen >= 1)
                    dbannerAds.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        AdRequest dadRequest = new AdRequest.Builder().build();
        dbannerAds.loadAd(dadRequest);


        ImageButton btnCancel = (ImageButton) findViewById(R.id.download_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels by nameFile, the name of the last requested download, and hides the
                // overlay straight away.
                downloadTask.cancelDownload(nameFile);
                downloadSeekbar.setVisibility(View.GONE);
                layoutDownload.setVisibility(View.GONE);
                lblPercel.setText("");
            }
        });
        // These views are looked up after the cancel listener is set. That works because they are
        // only read when a click arrives.
        layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
        layoutDownload.setVisibility(View.GONE);
        downloadSeekbar = (CircularSeekBar) findViewById(R.id.download_seekbar);
        downloadSeekbar.setMax(100);
        lblPercel = (TextView) findViewById(R.id.dowload_percel);

        btnVoice = (ImageButton) findViewById(R.id.btn_voice);
        btnVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the record panel with a slide animation. The button's selected state
                // mirrors whether the panel is shown.
                btnVoice.setSelected(!btnVoice.isSelected());
                AnimationControl anim = new AnimationControl();
                if(layout_record.getVisibility() == View.GONE) {
                    layout_record.setVisibility(View.VISIBLE);
                    anim.runAnimations(getApplicationContext(), layout_record, R.anim.slide_up);
                } else {
                    layout_record.setVisibility(View.GONE);
                    anim.runAnimations(getApplicationContext(), layout_record, R.anim.slide_down);
                }
            }
        });
        layout_record = (RelativeLayout) findViewById(R.id.layout_record);
        layout_record.setVisibility(View.GONE);
        btnRecord = (ImageButton) findViewById(R.id.model_btnRecord);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the recording flag: a click on an unselected button starts
                // recording and a click on a selected one stops it. recorded is read before
                // onRecord runs, while a running recorder still exists.
                boolean mStartRecording = !btnRecord.isSelected();
                btnRecord.setSelected(mStartRecording);
                boolean recorded = mRecorder != null;
                onRecord(mStartRecording);
                txtTimeRecord.setSelected(mStartRecording);
                if(mStartRecording) {
                    // Replay and save stay off while recording, so the file being written is
                    // neither replayed nor renamed.
                    btnReplay.setEnabled(false);
                    btnDone.setEnabled(false);
                } else {
                    // Only a recording that ran, not one still waiting for permission, can be
                    // replayed or saved.
                    btnReplay.setEnabled(recorded);
                    btnDone.setEnabled(recorded);
                }
            }
        });

        btnReplay = (ImageButton) findViewById(R.id.model_btnReplay);
        btnReplay.setEnabled(false);
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting starts a replay and deselecting pauses it. Pressing again after a
                // pause replays from the start, because startPlaying releases the paused player
                // and opens the file anew.
                boolean mStartPlaying = !btnReplay.isSelected();
                btnReplay.setSelected(mStartPlaying);
                onPlay(mStartPlaying);
            }
        });

        btnDone = (Button) findViewById(R.id.model_btnDone);
        btnDone.setEnabled(false);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a name. A non-empty name moves the recording file to that name through
                // replaceFileName.
                dialog = new DialogInput(ConverTabActivity.this, "Save Record?", "",
                        true, true, new DialogInput.ProcessDialogInput() {
                    @Override
                    public void click_Ok(String editString) {
                        MessageUtil msg = new MessageUtil();
                        // An empty name keeps the file and leaves both buttons enabled, so the
                        // user can still save it.
                        if(editString.length()>0) {
                            BaseActivity.replaceFileName(getApplicationContext(), new File(mFileName), editString);
                            msg.showToast(getApplicationContext(), "Finished, your voice has saved on your device");
                            stopPlaying();
                            // The recording has moved to its new name, so it is not saved twice.
                            btnReplay.setEnabled(false);
                            btnDone.setEnabled(false);
                            recordTime = 0;
                            txtTimeRecord.setText(StringUtil.getStringforTime(recordTime));
                            dialog.dismiss();
                        } else
                            msg.showToast(getApplicationContext(), "Please enter your voice name");
                        // The panel closes after either answer, even after an empty name.
                        layout_record.setVisibility(View.GONE);
                        btnVoice.setSelected(false);
                    }

                    @Override
                    public void click_Cancel() {
                        layout_record.setVisibility(View.GONE);
                        btnVoice.setSelected(false);
                    }
                });
                dialog.show();
            }
        });

        txtTimeRecord = (TextView) findViewById(R.id.txtTime_record);

        try {
            // Points the shared audio service's callbacks at this screen.
            if(auService != null)
                auService.listener = converListener;
            // Clears the page routing before any page on this screen has played audio.
            playAudioIndexTab = -1;
            if(indexSelect < arrLesson.size()) {
                objSelect = arrLesson.get(indexSelect);
                initData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageButton imgTranslate = (ImageButton) findViewById(R.id.btnTranslate);
        imgTranslate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the translate dialog with empty text; its close handler does nothing.
                msgUtil.showDialogTranslate(ConverTabActivity.this, "", new DialogTranslate.ProcessDialogTranslate() {
                    @Override
                    public void click_close() {
                    }
                });
            }
        });
    }

    /**
     * Shows objSelect, so callers must set objSelect first. It updates the Prev and Next state,
     * counts the open for ads, marks the lesson completed, then builds or refreshes the pages.
     */
    private void initData() {
        // With 5 lessons, index 0 disables Prev and index 4 disables Next; a single lesson
        // disables both.
        btnPre.setEnabled(indexSelect != 0);
        btnNext.setEnabled(indexSelect != arrLesson.size()-1);
        // numOpenDetail counts each lesson shown. With numOpen above 1, an ad appears on the 3rd,
        // 6th, 9th and later multiples of three, since 3 % 3 == 0.
        numOpenDetail++;
        if(numOpen>1 && numOpenDetail%3 == 0)
            showAdsCountDown(this);

        // Opening a lesson marks it completed. updateCompleted runs only on the change from 0 to
        // 1, so revisiting a lesson does not write it again.
        if(objSelect.isCompleted == 0) {
            objSelect.isCompleted = 1;
            objSelect.updateCompleted(this);
        }

        // The adapter is made once, with the first lesson. Later lessons reuse it through
        // refreshPage, so the pager and the tab strip keep their bindings.
        if(pageAdapter == null) {
            pageAdapter = new ConverPagerAdapter(getSupportFragmentManager(), objSelect, this, callbackListener);
            viewPager.setAdapter(pageAdapter);
            tabsStrip.setViewPager(viewPager);
            /** default pages*/
            LinearLayout mTabsLinearLayout = ((LinearLayout) tabsStrip.
                    getChildAt(0));
            for(int i=0; i<mTabsLinearLayout.getChildCount(); i++){
                TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
                tv.setTypeface(fontBold);
                if(i == 0) // if it is current position
                    tv.setTextColor(getResources().getColor(R.color.main_color));
                else
                    tv.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        } else {
            pageAdapter.refreshPage(objSelect);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are handled only on API 23 and up, where runtime permissions exist, and only
        // when the result is non-empty. An empty array, as when the request is interrupted, is
        // ignored.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && grantResults.length > 0) {
            switch (requestCode) {
                // Storage for a download: on a grant, the stored ID, nameFile and urlFile repeat
                // the request.
                case 99:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callDownload(ID, nameFile, urlFile);
                    } else {
                        msgUtil.showDialogMessage(ConverTabActivity.this, "Permission Denied", "App does not download this file because you have denied permission access SD-CARD.", false, true);
                    }
                    return;
                // Microphone for a recording: on a grant, storage is checked next and asked for
                // with code 101 if missing, before startRecording runs. Nothing happens if the
                // pages have not been built.
                case 100:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if(pageAdapter != null) {
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setMessage("Permission to access the SD-CARD is required for this app to save record file.")
                                            .setTitle("Permission required");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ActivityCompat.
                                                    requestPermissions(ConverTabActivity.this,
                                                            new String[]{Manifest.permission
                                                                    .WRITE_EXTERNAL_STORAGE}, 101);
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } else {
                                    ActivityCompat.
                                            requestPermissions(this,
                                                    new String[]{Manifest.permission
                                                            .WRITE_EXTERNAL_STORAGE}, 101);
                                }
                            } else {
                                startRecording();
                            }
                        }
                    } else {
                        // Permission Denied
                        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.RECORD_AUDIO)) {
                                ActivityCompat.
                                        requestPermissions(ConverTabActivity.this,
                                                new String[]{Manifest.permission
                                                        .RECORD_AUDIO}, 100);
                            } else {
                                MessageUtil msg = new MessageUtil();
                                msg.showDialogMessage(ConverTabActivity.this, "Permission Denied", "You don't allow app use record audio permission on device", false, true);
                            }
                        }

                    }
                    break;
                // Storage asked for after the microphone was granted; on a grant the recording
                // starts.
                case 101:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startRecording();
                    } else {
                        msgUtil.showDialogMessage(ConverTabActivity.this, "Permission Denied", "App does not download this file because you have denied permission access SD-CARD.", false, true);
                    }
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a download of the stored urlFile under the given id and name. On API 23 and up
     * without storage permission it only asks, with code 99, showing an explanation dialog first
     * when the system suggests one. The download then begins from onRequestPermissionsResult
     * instead.
     */
    private void callDownload(int id, String name, String url) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.")
                            .setTitle("Permission required");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.
                                    requestPermissions(ConverTabActivity.this,
                                            new String[]{Manifest.permission
                                                    .WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ActivityCompat.
                            requestPermissions(this,
                                    new String[]{Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE}, 99);
                }
            } else {
                layoutDownload.setVisibility(View.VISIBLE);
                downloadTask = new DownloadTask(this, id, name, downloadDelegate);
                // Uri.encode percent-encodes every character outside its unreserved set and the
                // listed extras. An address like a b/c.mp3 becomes a%20b/c.mp3, while '/', ':' and
                // existing '%' escapes stay as they are.
                downloadTask.execute(Uri.encode(urlFile, "@#&=*+-_.,:!?()/~\'%"));
            }
        } else {
            layoutDownload.setVisibility(View.VISIBLE);
            downloadTask = new DownloadTask(this, id, name, downloadDelegate);
            downloadTask.execute(Uri.encode(urlFile, "@#&=*+-_.,:!?()/~\'%"));
        }
    }

    /**
     * Starting needs RECORD_AUDIO on API 23 and up. Without it only request 100 is sent, and the
     * record button stays selected while the prompt is open.
     */
    private void onRecord(boolean start){
        if (start) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                } else {
                    startRecording();
                }
            } else {
                startRecording();
            }
        } else {
            stopRecording();
        }
    }

    /**
     * Driven by btnReplay's selected state: true replays from the start, false pauses.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            pausePlaying();
        }
    }

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * Replays mFileName from the beginning with a fresh player, releasing any previous one first.
     * prepare is synchronous, so start can follow at once.
     */
    private void startPlaying() {
        if(mPlayer != null) mPlayer.release();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            // The replay countdown begins at the recorded length in seconds. Removing the pending
            // callbacks first stops any record tick still queued on the shared handler.
            playTime = recordTime;
            handlerTimeRecord.removeCallbacksAndMessages(null);
            updateTimePlay();
        } catch (IOException e) {
            // A file that cannot be opened ends the replay and deselects the button.
            stopPlaying();
        }
    }

    /**
     * Relies on startPlaying having created mPlayer. The countdown stops too, because its tick
     * only continues while btnReplay is selected.
     */
    private void pausePlaying() {
        mPlayer.pause();
    }

    /**
     * Works when no player exists. It also deselects btnReplay, which ends the replay countdown at
     * its next tick.
     */
    private void stopPlaying() {
        if(mPlayer != null) mPlayer.release();
        mPlayer = null;
        btnReplay.setSelected(false);
    }

    /**
     * Public because onRequestPermissionsResult also calls it after a grant. Each call resets the
     * timer and writes to a new path from getRecordFile.
     */
    public void startRecording() {
        try {
            recordTime=0;
            txtTimeRecord.setText(StringUtil.getStringforTime(recordTime));
            btnReplay.setSelected(false);
            mFileName = BaseActivity.getRecordFile(getApplicationContext());
            // MediaRecorder needs this order: source, then output format, then file and encoder,
            // then prepare, then start. Any other order throws IllegalStateException.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.prepare();
            mRecorder.start();
            handlerTimeRecord.removeCallbacksAndMessages(null);
            updateTimeRecord();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, e.getMessage());
            // Any failure releases the half-built recorder through stopRecording.
            stopRecording();
        } catch (IOException e) {
            stopRecording();
        }
    }

    /**
     * Acts only when a recorder exists, so it can be called when nothing is recording, as
     * onDestroy does.
     */
    private void stopRecording() {
        try {
            if(mRecorder!=null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (RuntimeException e) {
            // stop throws when no audio was captured yet; the recorder is still released.
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void onDestroy() {
        // Leaving mid-recording or mid-replay frees the microphone, the file and the timers.
        stopRecording();
        stopPlaying();
        handlerTimeRecord.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * One handler serves both the record timer and the replay timer, so clearing it stops
     * whichever tick is pending.
     */
    private final Handler handlerTimeRecord = new Handler();
    /**
     * Posts one tick a second while btnRecord stays selected. Each tick adds one to recordTime,
     * shows it and posts the next, so after five ticks recordTime is 5. Deselecting the button
     * lets the next tick end the chain.
     */
    private void updateTimeRecord() {
        try {
            Runnable r = new Runnable() {
                public void run() {
                    if(btnRecord.isSelected()) {
                        recordTime++;
                        txtTimeRecord.setText(StringUtil.getStringforTime(recordTime));
                        updateTimeRecord();
                    }
                }
            };
            handlerTimeRecord.postDelayed(r, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Counts playTime down once a second while btnReplay stays selected, then deselects the button
     * and releases the player. Starting from recordTime 3, the ticks at 1, 2 and 3 seconds bring
     * it to 0, and the tick at 4 seconds stops the replay.
     */
    private void updateTimePlay() {
        try {
            Runnable r = new Runnable() {
                public void run() {
                    if(btnReplay.isSelected()) {
                        if(playTime>0) {
                            playTime--;
                            updateTimePlay();
                        } else {
                            btnReplay.setSelected(false);
                            stopPlaying();
                        }
                    }
                }
            };
            handlerTimeRecord.postDelayed(r, 1000);
        } catch (Exception e) {
        }
    }
}
