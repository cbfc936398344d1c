/*
 * A full-screen dictionary dialog. Typed text waits half a second and is then sent as a search
 * POST, and the JSON reply fills a list of words. Tapping a row either shows that word's stored
 * HTML content in a WebView detail pane, or first fetches the word by its code. Links inside that
 * content fetch further words the same way. Each row's audio plays through the shared
 * BaseActivity.mp3Service. The service's listener callbacks set the selected row's statusPlay to
 * 1, then 2, then 0. indexObjSelect is the shared cursor that ties together list clicks, audio
 * callbacks and single-row redraws, and -1 means no row is selected.
 */
package com.zalnovex.speakenglish.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.models.LMWordAdapter;
import com.zalnovex.speakenglish.models.LMWordObj;
import com.zalnovex.speakenglish.models.Mp3Service;
import com.zalnovex.speakenglish.server.ServerConfigs;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.utils.MessageUtil;
import com.zalnovex.speakenglish.utils.StringUtil;
import com.zalnovex.speakenglish.utils.animation.AnimationControl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogDictionary extends Dialog {

    /**
     * The host is told after the close button has dismissed the dialog.
     */
    public abstract static class ProcessDialogDictionary {
        public abstract void click_close();
    }

    Context mContext;
    ProcessDialogDictionary listener;
    //Views
    private EditText edtSearch = null;
    private TextView txtNotfound = null;
    private MyListView mListview = null;
    private ProgressBar progressBar;
    //Others
    private LMWordAdapter adapter = null;
    private AnimationControl animationManager = null;
    private MessageUtil msgUtil = null;
    Activity activity;
    private ArrayList<LMWordObj> arrWords = null;
    /**
     * Position in arrWords of the row last picked for audio, or -1. Every text change resets it,
     * because the list is about to be replaced.
     */
    private int indexObjSelect = -1;
    //Detail
    private RelativeLayout layoutDetail = null;
    private WebView webViewDetail = null;
    //Timer
    private Timer timer;

    /**
     * Exposed to page scripts as MyJSClient. getStringFromJS shows its second argument as a toast
     * and ignores the first.
     */
    public class MyJavascriptInterface {
        Context context;

        public MyJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getStringFromJS(String datavalue1, String datavalue2) {
            msgUtil.showToast(context, datavalue2);
        }
    }

    /**
     * Android calls onTextChanged before afterTextChanged, so the pending search and timer are
     * cancelled before the next one is scheduled.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            if (asynEntryTask != null) {
                // Cancelling the search that is still in flight keeps its results from landing
                // after newer text. Setting the field to null makes search_word build a new
                // AsyncTaskEntry.
                asynEntryTask.cancel(true);
                asynEntryTask = null;
            }
            if (timer != null) timer.cancel();

            indexObjSelect = -1;
        }

        public void afterTextChanged(Editable s) {
            final String str = s.toString().trim();
            // For example, typing "cat" quickly cancels the timers for "c" and "ca", so only "cat"
            // is searched, 500 ms after the last key.
            if (str.length() > 0) {
                //wait until typing pauses before searching
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, while search_word changes
                        // views, so it is moved to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                search_word(str);
                            }
                        });
                    }
                }, 500);
            } else {
                // Text that is empty or only spaces clears the results, and setListview then shows
                // the prompt again.
                arrWords.clear();
                setListview();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    };

    public DialogDictionary(Context context, ProcessDialogDictionary Listener) {
        super(context);

        mContext = context;
        // The context must be an Activity, because the debounced search uses runOnUiThread on it.
        activity = (Activity) context;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_dictionary);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Back and outside taps do not close the dialog, so closing always goes through the close
        // button and calls click_close.
        setCancelable(false);

        //listener
        listener = Listener;
        //Other
        animationManager = new AnimationControl();
        msgUtil = new MessageUtil();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so toggling it does not
        // shift the views.
        showProgressbar(false);

        edtSearch = (EditText) findViewById(R.id.dict_edtSearch);
        edtSearch.addTextChangedListener(searchTextWatcher);

        mListview = (MyListView) findViewById(R.id.dict_listview);
        mListview.setVisibility(View.GONE);

        txtNotfound = (TextView) findViewById(R.id.dict_notfound);
        txtNotfound.setText("Enter your word want to search.");

        ImageButton btnClose = (ImageButton) findViewById(R.id.dict_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.click_close();
            }
        });

        //init vars
        arrWords = new ArrayList<>();

        //listener mp3
        if (BaseActivity.mp3Service != null) {
            // This takes over the shared service's listener, so playback callbacks now update this
            // dialog's rows.
            BaseActivity.mp3Service.listener = mp3Listener;
        }

        //Detail
        layoutDetail = (RelativeLayout) findViewById(R.id.dict_layout_detail);
        layoutDetail.setVisibility(View.GONE);

        webViewDetail = (WebView) findViewById(R.id.dict_webview);
        // JavaScript is enabled so that the jQuery and init.js scripts linked by loadWord run in
        // the detail page.
        webViewDetail.getSettings().setJavaScriptEnabled(true);
        webViewDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //prevent the url to be opened by the Browser/another app
                if (url.startsWith("file:///dictionary")) {
                    Vector<String> vtStr = StringUtil.split(url, "/");
                    String code = vtStr.lastElement();
                    get_word(code);
                } else if (url.startsWith("file:///topic")) {
                    Vector<String> vtStr = StringUtil.split(url, "/");
                    String code = vtStr.lastElement();
                    get_word(code);
                }
                // Returning true for every URL means the WebView never navigates by itself.
                // Unmatched links are dropped.
                return true;
            }
        });
        webViewDetail.addJavascriptInterface(new MyJavascriptInterface(context), "MyJSClient");

        ImageButton btnBack = (ImageButton) findViewById(R.id.dict_close);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button hides the detail pane and leaves the list as it was.
                showDetail(false, null);
            }
        });
    }

    private void showProgressbar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws one row without a full notifyDataSetChanged. The child index is the position minus
     * the first visible position, so with first visible 3, position 5 is child 2. For a row that
     * is off screen, getChildAt returns null, getView builds a view nobody shows, and nothing on
     * screen changes.
     */
    private void updateOnlyCell(int indexCell) {
        // Guards against a stale index after arrWords has been cleared or replaced.
        if (indexCell < 0 || indexCell >= arrWords.size()) return;
        //get view cell changed
        int visiblePosition = mListview.getFirstVisiblePosition();
        View update = mListview.getChildAt(indexCell - visiblePosition);
        //update
        mListview.getAdapter().getView(indexCell, update, mListview);
    }

    private void setListview() {
        // The adapter and its click listener are created on the first call only, over arrWords.
        if (adapter == null) {
            adapter = new LMWordAdapter(getContext(), R.layout.item_word, arrWords, new LMWordAdapter.LMWordListener() {
                @Override
                public void click_playaudio(LMWordObj wordObj, int index) {
                    callPlayAudio(wordObj, index);
                }

                @Override
                public void click_Item(LMWordObj wordObj, int index) {
                    if (wordObj != null) {
                        // Resets the previously selected row's audio state to 0 and redraws it.
                        // indexObjSelect keeps its value.
                        if (indexObjSelect >= 0) {
                            arrWords.get(indexObjSelect).statusPlay = 0;
                            updateOnlyCell(indexObjSelect);
                        }
                        // Empty content means the row holds no text to show, so the full word is
                        // fetched by code. Otherwise the content it already has is shown.
                        if (wordObj.content.length() == 0) {
                            get_word(wordObj.code);
                        } else {
                            showDetail(true, wordObj);
                        }
                    }
                }
            });
        }
        //set adapter
        if (mListview.getAdapter() == null) {
            mListview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        //set visible/gone for textview notfound
        if (arrWords.size() > 0) {
            mListview.setVisibility(View.VISIBLE);
        } else {
            mListview.setVisibility(View.GONE);

            // For an empty list the message depends on the query. For example, "xyz" shows No
            // suggestions for "xyz", while empty text shows the prompt.
            String search = edtSearch.getText().toString().trim();
            if (search.length() > 0) {
                search = "No suggestions for \"" + search + "\"";
                txtNotfound.setText(search);
            } else {
                txtNotfound.setText("Enter the word want to search.");
            }
        }
    }

    private void callPlayAudio(LMWordObj lmWordObj, int index) {
        if (lmWordObj == null) return;

        // Tapping the row that is already selected does nothing, so the audio cannot be restarted
        // while it plays.
        if (indexObjSelect != index) {
            //refresh old cell selected
            if (indexObjSelect >= 0) {
                arrWords.get(indexObjSelect).statusPlay = 0;
                updateOnlyCell(indexObjSelect);
            }
            //get new object selected
            indexObjSelect = index;
            LMWordObj wordObj = arrWords.get(indexObjSelect);
            // The row is marked 1 at once, before the service reports anything. Later, showloading
            // and hideloading move it to 1 and 2.
            wordObj.statusPlay = 1;
            //update current cell selected
            updateOnlyCell(indexObjSelect);
            //continue do things
            String urlPlay = "http://audio.example/" + wordObj.title_audio;
            BaseActivity.mp3Service.playUrlAudio(urlPlay);
        }
    }

    /**
     * Each callback does nothing when no row is selected. playFinish sets the selection to -1, so
     * the same row can be played again.
     */
    Mp3Service.Mp3ServiceListener mp3Listener = new Mp3Service.Mp3ServiceListener() {

        @Override
        public void updateInfo() {
        }

        @Override
        public void showloading() {
            if (indexObjSelect == -1) return;

            arrWords.get(indexObjSelect).statusPlay = 1;
            updateOnlyCell(indexObjSelect);
        }

        @Override
        public void hideloading() {
            if (indexObjSelect == -1) return;

            arrWords.get(indexObjSelect).statusPlay = 2;
            updateOnlyCell(indexObjSelect);
        }

        @Override
        public void playFinish() {
            if (indexObjSelect == -1) return;

            arrWords.get(indexObjSelect).statusPlay = 0;
            updateOnlyCell(indexObjSelect);
            indexObjSelect = -1;
        }
    };
    //asyncs
    AsyncTaskEntry asynEntryTask = null;
    AsyncTaskEntry asynContentTask = null;
    /**
     * Replaced on every get_word call, so the cancel and dismiss calls act on the latest progress
     * dialog.
     */
    Dialog dialogProgress = null;
    private final Handler handler = new Handler();

    private void search_word(String search) {
        AsyncTaskEntryDelegate asynDelegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int taskType) {
                showProgressbar(true);
            }

            @Override
            public void onSuccess(int taskType, String response) {
                // Results replace arrWords only when "type" is "1". Any other type keeps the
                // previous list. A JSON error is only printed. The bar is hidden in every case.
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".compareToIgnoreCase(json.getString("type")) == 0) {
                        JSONArray datas = json.getJSONArray("datas");
                        //init data
                        arrWords.clear();
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject obj = datas.getJSONObject(i);
                            LMWordObj wordObj = new LMWordObj(obj);
                            arrWords.add(wordObj);
                        }
                        //show results on screen
                        setListview();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showProgressbar(false);
            }

            @Override
            public void onFailure(int taskType, String errorMessage) {
                msgUtil.showToast(getContext(), errorMessage);
                showProgressbar(false);
            }
        };

        try {
            if (asynEntryTask == null) {
                asynEntryTask = new AsyncTaskEntry(asynDelegate);
            }

            String api = new ServerConfigs().search_word();
            StringBuffer post = new StringBuffer();
            // The body is a form-encoded string with a leading "&". URLEncoder turns spaces into
            // "+", so "ice cream" is sent as "&word=ice+cream" followed by the other fields.
            post.append("&word=").append(URLEncoder.encode(search, "UTF-8"));
            post.append("&key_api=").append(URLEncoder.encode("YOUR_KEY_API", "UTF-8"));
            post.append("&type_os=").append(URLEncoder.encode("ANDROID", "UTF-8"));
            asynEntryTask.executePost(0, api, post.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void get_word(String code) {
        // Cancelling this progress dialog with back cancels the content request.
        dialogProgress = msgUtil.initCustomDialogProgress(getContext(), "Loading...", new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (asynContentTask != null) asynContentTask.cancel(true);
            }
        });
        // The progress dialog appears when the request reports onStart. It is dismissed on
        // success, on failure or on a JSON error, and the detail opens only when "type" is "1".
        dialogProgress.setCancelable(true);

        AsyncTaskEntryDelegate asynDelegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int taskType) {
                dialogProgress.show();
            }


            @Override
            public void onSuccess(int taskType, String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if ("1".compareToIgnoreCase(json.getString("type")) == 0) {
                        JSONObject jsObj = json.getJSONObject("word");
                        LMWordObj wordObj = new LMWordObj(jsObj);
                        //show detail
                        showDetail(true, wordObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialogProgress.dismiss();
            }

            @Override
            public void onFailure(int taskType, String errorMessage) {
                msgUtil.showToast(getContext(), errorMessage);
                dialogProgress.dismiss();
            }
        };

        try {
            // A new task on every call, so a word fetched from a link in the detail pane gets its
            // own request.
            asynContentTask = new AsyncTaskEntry(asynDelegate);

            String api = new ServerConfigs().get_word();
            StringBuffer post = new StringBuffer();
            post.append("&code=").append(URLEncoder.encode(code, "UTF-8"));
            post.append("&key_api=").append(URLEncoder.encode("YOUR_KEY_API", "UTF-8"));
            asynContentTask.executePost(0, api, post.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    private void loadWord(LMWordObj lmWordObj) {
        if (lmWordObj == null) return;

        try {
            String content = lmWordObj.content;
            // The stored fragment is wrapped in a full page whose CSS and script links are
            // relative to the base URL below.
            content = "<HTML><HEAD><meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"/>" + "<link rel=\"stylesheet\" href=\"css/common.css\"/>" + "<link rel=\"stylesheet\" href=\"css/css.css\" type=\"text/css\"/>" + "<link rel=\"stylesheet\" href=\"css/font-awesome.min.css\"/>" + "<script src=\"js/jquery-3.2.1.min.js\" type=\"text/javascript\" charset=\"utf-8\"></script>" + "<script src=\"js/init.js\" type=\"text/javascript\" charset=\"utf-8\"></script>" + "</HEAD><body>" + "<div class=\"entry_content\">" + "<div class=\"dictionary\">" + content + "</div>" + "</div>" + "</body></HTML>";
            webViewDetail.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
        } catch (Exception e) {
        }
    }

    /**
     * When show is true, the content is reloaded every time, so a link followed inside an open
     * detail pane swaps the page in place. The slide animation runs only when the visibility
     * actually changes. isShown is also false while any ancestor is hidden.
     */
    private void showDetail(boolean show, LMWordObj wordObj) {
        if (show) {
            loadWord(wordObj);
            if (!layoutDetail.isShown()) {
                layoutDetail.setVisibility(View.VISIBLE);
                animationManager.runAnimations(getContext(), layoutDetail, R.anim.slide_up);
            }
        } else {
            if (layoutDetail.isShown()) {
                layoutDetail.setVisibility(View.GONE);
                animationManager.runAnimations(getContext(), layoutDetail, R.anim.slide_down);
            }
        }
    }
}
