/*
 * Shows a searchable list of words, fetched once from the server into a static list that outlives
 * the activity. Tapping a row's audio control plays the word through the inherited audio service,
 * and tapping the row opens a detail screen. onCreate either starts the fetch (connectServer, then
 * parserData, then setListview) or, when words are already held, builds the list at once. A single
 * selected index, indexObjSelect, links rows to the audio listener: callPlayAudio sets it, the
 * callbacks move that word's statusPlay to 1, 2 or 0 and redraw only its row, and playFinish
 * clears it.
 */
package com.zalnovex.speakenglish.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.AudioService;
import com.zalnovex.speakenglish.models.WordAdapter;
import com.zalnovex.speakenglish.models.WordObj;
import com.zalnovex.speakenglish.server.ParserJsonData;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.views.MyListView;

import java.util.ArrayList;
import java.util.List;

public class WordListActivity extends BaseActivity {
    private EditText edtSearch;
    private MyListView mListview = null;
    private WordAdapter adapter = null;
    private TextView txtNotfound = null;
    /**
     * Index into arrWords, not into the filtered rows, of the word whose audio was last requested;
     * -1 means none, and every listener callback returns early on -1.
     */
    private int indexObjSelect = -1;
    private final Handler handler = new Handler();
    /**
     * Static, so a later instance finds the words already loaded and skips the request; the same
     * list object is also handed to WordDetailActivity.
     */
    private static ArrayList<WordObj> arrWords = null;
    /**
     * Installed on auService in onCreate and again when the detail screen returns OK; showloading
     * sets statusPlay to 1, hideloading to 2 and playFinish to 0.
     */
    AudioService.AudioServiceListener auListener = new AudioService.AudioServiceListener() {
        public void updateInfo() {
        }
        public void showloading() {
            if (indexObjSelect == -1)
                return;
            WordObj wordObj = arrWords.get(indexObjSelect);
            wordObj.statusPlay = 1;
            updateOnlyCell(indexObjSelect);
        }
        public void hideloading() {
            if (indexObjSelect == -1)
                return;
            WordObj wordObj = arrWords.get(indexObjSelect);
            wordObj.statusPlay = 2;
            updateOnlyCell(indexObjSelect);
        }
        public void playFinish(boolean isFinished) {
            if (indexObjSelect == -1)
                return;
            WordObj wordObj = arrWords.get(indexObjSelect);
            wordObj.statusPlay = 0;
            updateOnlyCell(indexObjSelect);
            // Cleared after the redraw, so callPlayAudio no longer sees this row as selected and a
            // second tap on it plays again.
            indexObjSelect = -1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);

        final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
        bannerAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only once numOpen from the base activity is at least
                // 1; otherwise it keeps its layout visibility.
                if (numOpen >= 1)
                    bannerAds.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAds.loadAd(adRequest);

        ImageButton btnBack = findViewById(R.id.btnCloseWord);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });
        edtSearch = findViewById(R.id.edtSearchWord);
        edtSearch.setTypeface(font);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text; there is nothing to filter until the words are loaded
                if (adapter == null)
                    return;
                // An android.widget.Filter filters off the UI thread and then calls this listener,
                // which switches between the list and the not-found text.
                adapter.getFilter().filter(cs, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        try {
                            if (count > 0) {
                                mListview.setVisibility(View.VISIBLE);
                                txtNotfound.setText("");
                            } else {
                                mListview.setVisibility(View.GONE);
                                // For example, typing "xyz" with no match hides the list and
                                // shows: No results for "xyz".
                                txtNotfound.setText("No results for \"" + edtSearch.getText() + "\"");
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
            }
        });
        txtNotfound = findViewById(R.id.notfound);
        txtNotfound.setVisibility(View.VISIBLE);
        mListview = findViewById(R.id.listview);
        mListview.setVisibility(View.VISIBLE);
        if (auService != null)
            auService.listener = auListener;

        indexObjSelect = -1;
        // An empty static list is fetched again, so a fetch that failed or found nothing is
        // retried the next time the screen opens.
        if (arrWords == null || arrWords.size() == 0) {
            arrWords = new ArrayList<>();
            this.connectServer(0);
        } else {
            setListview();
        }
    }

    /**
     * Redraws the row of arrWords' word at index (if the search shows it) by passing its
     * current child view back to getView, instead of refreshing the whole list. Child indices count
     * from the first visible position, so a row scrolled off screen gets a null view here.
     */
    private void updateOnlyCell(int index) {
        if (index < 0 || index >= arrWords.size())
            return;
        // The word's place among the adapter's current, possibly filtered, rows; a negative value
        // means the adapter does not hold it and nothing is redrawn.
        int position = adapter.getPosition(arrWords.get(index));
        if (position < 0)
            return;
        int first = mListview.getFirstVisiblePosition();
        // For example, position 12 with first visible position 10 reuses child 2.
        View v = mListview.getChildAt(position - first);
        mListview.getAdapter().getView(position, v, mListview);
    }

    private void setListview() {
        // The adapter is created once, over its own copy of arrWords, which its search rewrites.
        if (adapter == null) {
            adapter = new WordAdapter(WordListActivity.this, R.layout.item_word, arrWords, new WordAdapter.WordListener() {
                @Override
                public void click_playaudio(WordObj obj, int position) {
                    // The adapter's position is ignored; indexOf gives the word's index in
                    // arrWords, which indexObjSelect and the audio callbacks use.
                    callPlayAudio(obj, arrWords.indexOf(obj));
                }

                @Override
                public void click_Item(WordObj objClick, final int position) {
                    if (objClick != null) {
                        // Before opening the detail screen, the playing indicator on the selected
                        // row is cleared and the row unselected, as playFinish does, so it plays again.
                        if (indexObjSelect >= 0) {
                            WordObj wordObj = arrWords.get(indexObjSelect);
                            wordObj.statusPlay = 0;
                            updateOnlyCell(indexObjSelect);
                            indexObjSelect = -1;
                        }
                        // The detail screen reads the list through a static field, and the Intent
                        // carries only the word's index in it.
                        WordDetailActivity.arrWords = arrWords;
                        intent = new Intent(WordListActivity.this, WordDetailActivity.class);
                        intent.putExtra("index", arrWords.indexOf(objClick));
                        // Request code 29 is the one onActivityResult checks.
                        startActivityForResult(intent, 29);
                        overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
                    }
                }
            });
        }

        // With no words, the list is hidden and the not-found text shows the current search text.
        if (arrWords.size() > 0) {
            // The first call attaches the adapter; later calls only refresh it.
            if (mListview.getAdapter() == null) {
                mListview.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
            mListview.setVisibility(View.VISIBLE);
        } else {
            mListview.setVisibility(View.GONE);
            txtNotfound.setText("No results for \"" + edtSearch.getText() + "\"");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 29) {
            if (resultCode == Activity.RESULT_OK) {
                // The detail screen stopped its audio and leaves the service's listener to the rows.
                if (auService != null)
                    auService.listener = auListener;
                // Every row is redrawn, since the detail screen works on the same list object.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void callPlayAudio(WordObj objClick, final int position) {
        if (objClick == null)
            return;
        // Tapping the row that is already selected (still loading or playing) does nothing; a
        // finished row is no longer selected, so it plays again.
        if (indexObjSelect != position) {
            // The previously selected row's indicator is reset before the selection moves. For
            // example, with row 3 playing, tapping row 5 sets row 3 to 0, selects row 5, sets it
            // to 1 and requests its audio.
            if (indexObjSelect >= 0) {
                WordObj wordObj = arrWords.get(indexObjSelect);
                wordObj.statusPlay = 0;
                radio_id_selected = -1;
                updateOnlyCell(indexObjSelect);
            }
            indexObjSelect = position;
            WordObj wordObj = arrWords.get(indexObjSelect);
            wordObj.statusPlay = 1;
            updateOnlyCell(indexObjSelect);
            // Play music
            String audio_url = "http://audio.example/" + wordObj.title_audio;
            auService.playUrlAudio(audio_url);
        }
    }

    //----------------------------------------Server-------------------------------------
    Dialog dialogProgress = null;
    AsyncTaskEntry asynEntryTask = null;

    /**
     * connect_id 0 is the only id used here; parserData handles the word list only for 0.
     */
    private void connectServer(int connect_id) {
        String url = "";
        StringBuffer parramBody = null;
        // Offline, the list is hidden and arrWords stays empty.
        if (!isNetworkAvailable()) {
            msgUtil.showDialogMessage(this, "You're offline", "Please connect internet to load data in first time.", false, true);
            mListview.setVisibility(View.GONE);
            return;
        }
        // The dialog cannot be cancelled; onStart shows it, and both onSuccess and onFailure
        // dismiss it.
        dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading", null);
        dialogProgress.setCancelable(false);
        url = urlUtil.getAllWord();
        parramBody = new StringBuffer();
        // The body is a run of form pairs, each starting with "&".
        parramBody.append("&key_api=").append("YOUR_API_KEY");

        asynEntryTask = new AsyncTaskEntry(new AsyncTaskEntryDelegate() {
                    @Override
                    public void onStart(int connect_id) {
                        dialogProgress.show();
                    }
                    @Override
                    public void onSuccess(int connect_id, String response) {
                        // A response of "-1", in any letter case, is treated as a server error
                        // rather than data.
                        if (!response.equalsIgnoreCase("-1")) {
                            parserData(connect_id, response);
                        } else {
                            msgUtil.showDialogMessage(WordListActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
                            mListview.setVisibility(View.GONE);
                        }
                        dialogProgress.dismiss();
                    }
                    @Override
                    public void onFailure(int connect_id, String response) {
                        dialogProgress.dismiss();
                        mListview.setVisibility(View.GONE);
                        msgUtil.showToast(WordListActivity.this, response);
                    }
                });
        asynEntryTask.executePost(connect_id, url, parramBody.toString());
    }

    private void parserData(int connect_id, String response) {
        try {
            ParserJsonData jsonUtil = new ParserJsonData();
            if (connect_id == 0) {
                // request words
                List<WordObj> arrWord = jsonUtil.parserWord(this, response);
                // The parsed words replace the contents of the same static list object instead of
                // a new list.
                arrWords.clear();
                arrWords.addAll(arrWord);
                setListview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            msgUtil.showDialogMessage(WordListActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
        }
    }

}
