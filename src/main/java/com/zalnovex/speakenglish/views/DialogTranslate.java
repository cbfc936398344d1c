/*
 * Runs a full-screen translation dialog: the user types text, picks source and target languages
 * from a sliding list, and sends the text to a server whose reply fills in the translated text and
 * an optional audio button. Language choices are kept as indices into LangObj.getAllLang() and
 * saved in the "SPEAK_EN" shared preferences, so the constructor restores the last pair.
 * translate() creates a progress dialog, builds a GET query and hands it to an AsyncTaskEntry,
 * whose delegate callbacks update the views and dismiss the progress dialog. One close button
 * either hides the open language list or closes the whole dialog.
 */
package com.zalnovex.speakenglish.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.activity.BaseActivity;
import com.zalnovex.speakenglish.models.LangAdapter;
import com.zalnovex.speakenglish.models.LangObj;
import com.zalnovex.speakenglish.server.ServerConfigs;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.utils.MessageUtil;
import com.zalnovex.speakenglish.utils.animation.AnimationControl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogTranslate extends Dialog {
	/* Xử lý translate */
	private RelativeLayout translateLayout = null;
	private LinearLayout translateLayoutContent = null;
	private RelativeLayout translateLayoutInput = null;
	private EditText edtFromLang = null;
	/**
	 * Static, so the last audio URL is shared by all instances; a response without
	 * translated_audio clears it.
	 */
	private static String translate_audio_url = "";
	private ImageButton btnTranslateAudio = null;
	private TextView txtTranslateText = null;
	
	private TextView txtFromName = null;
	private TextView txtToName = null;
	private MyListView listViewLang = null;
	private LangAdapter langAdapter = null;
	private ImageButton btnCloseListLang = null;
	/**
	 * Which side the open language list edits: true for source, false for target. The two language
	 * buttons set it and the item click handler reads it.
	 */
	private boolean selectFrom;
	/**
	 * Positions in the language list, kept in step with fromObj/toObj and stored under from_index
	 * and to_index.
	 */
	private int fromIndex,toIndex;
	private LangObj fromObj,toObj;
	
	private AnimationControl animationManager = null;
	private MessageUtil msgUtil = null;
	
	/**
	 * Replaced by a new progress dialog on every translate() call.
	 */
	Dialog dialogProgress = null;
	AsyncTaskEntry asynEntryTask = null;
	Activity activity;
	
	public static abstract class ProcessDialogTranslate {
		public abstract void click_close();
	}

	ProcessDialogTranslate processDialogTranslate;

	public DialogTranslate(final Context context, String fromText,ProcessDialogTranslate processDialogTranslate) {
		super(context);
		this.activity = (Activity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		setContentView(R.layout.dialog_translate);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Back and outside taps do not close the dialog, so closing goes through the backdrop or
		// the close button, and both of them call click_close.
		setCancelable(false);
        final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
        bannerAds.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // The banner is made visible only after an ad has loaded, and only when
                // BaseActivity.numOpen is at least 1.
                if (BaseActivity.numOpen >= 1)
                {
                    bannerAds.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            } // end of function onAdLoaded() //
        });

        // Bắt đầu nạp quảng cáo //
        AdRequest request = new AdRequest.Builder().build();
        bannerAds.loadAd(request);
		
		this.processDialogTranslate = processDialogTranslate;

        animationManager = new AnimationControl();
		msgUtil = new MessageUtil();
		/* Translate */
		translateLayout = (RelativeLayout) findViewById(R.id.model_translate);
		// A tap on this outer layout dismisses the dialog and then notifies the caller.
		translateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				processDialogTranslate.click_close();
			}
		});
		translateLayoutContent = (LinearLayout) findViewById(R.id.model_translate_layoutcontent);
		// The empty listener makes this area clickable, so taps on it are consumed here instead of
		// being passed to the views behind it.
		translateLayoutContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		translateLayoutInput = (RelativeLayout) findViewById(R.id.model_translate_layout_input);
		translateLayoutInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// edtFromLang is assigned a few lines below, and this listener runs only on a
				// later click, when the field is already set.
				edtFromLang.requestFocus();
			}
		});
		edtFromLang = (EditText) findViewById(R.id.translate_edtFrom);
		// Only non-empty text is prefilled. Null or "" leaves the field as the layout defines it.
		if(fromText!=null && fromText.length() >0){
			edtFromLang.setText(fromText);
		}
		
		btnTranslateAudio = (ImageButton) findViewById(R.id.translate_btnAudio);
		btnTranslateAudio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty URL means the last response carried no audio, so nothing is played.
				if(translate_audio_url.length() >0)
                    BaseActivity.auService.playUrlAudio(translate_audio_url);
			}
		});
		
		txtTranslateText = (TextView) findViewById(R.id.translate_edtTo);
		
		
		listViewLang = (MyListView) findViewById(R.id.translate_listview);
		listViewLang.setVisibility(View.GONE);
		
		txtFromName = (TextView) findViewById(R.id.translate_txtFrom);
		txtToName = (TextView) findViewById(R.id.translate_txtTo);
		RelativeLayout btnFromLang = (RelativeLayout) findViewById(R.id.btnFromLang);
		btnFromLang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				selectFrom = true;
				// The selected state of the close button marks that the language list is open.
				btnCloseListLang.setSelected(true);
				
				listViewLang.setVisibility(View.VISIBLE);
				animationManager.runAnimations(context, listViewLang, R.anim.slide_up);
				
				// LangAdapter.index_focus is static, so it is set to the side being edited before
				// notifyDataSetChanged redraws the rows.
				LangAdapter.index_focus = fromIndex;
				langAdapter.notifyDataSetChanged();
				
				// The size check keeps the scroll target inside the list.
				if(fromIndex < langAdapter.items.size())
					listViewLang.smoothScrollToPosition(fromIndex);
				
			}
		});
		RelativeLayout btnToLang = (RelativeLayout) findViewById(R.id.btnToLang);
		btnToLang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				selectFrom = false;
				btnCloseListLang.setSelected(true);
				
				listViewLang.setVisibility(View.VISIBLE);
				animationManager.runAnimations(context, listViewLang, R.anim.slide_up);
				LangAdapter.index_focus = toIndex;
				langAdapter.notifyDataSetChanged();
				
				if(toIndex < langAdapter.items.size())
					listViewLang.smoothScrollToPosition(toIndex);
				
			}
		});
		ImageButton btnSend = (ImageButton) findViewById(R.id.translate_btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Choosing the same language on both sides is rejected with a toast and no request
				// is sent.
				if(fromObj.ID == toObj.ID){
					msgUtil.showToast(context, "Please select the language to translate.");
				}else{
					
					// The text is trimmed, so input made only of whitespace counts as empty and
					// gets the second toast.
					String content = edtFromLang.getText().toString().trim();
					if(content.length() >0){
						translate(content,fromObj.key,toObj.key);

					}else{
						msgUtil.showToast(context, "Please input your content");
					}
					
				}
				
			}
		});

		
		btnCloseListLang = (ImageButton) findViewById(R.id.translate_listview_close);
		btnCloseListLang.setSelected(false);
		btnCloseListLang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The button has two roles: while the list is shown it slides the list down and
				// clears its selected state, and otherwise it closes the dialog the same way the
				// backdrop does.
				if(listViewLang.isShown()){
					btnCloseListLang.setSelected(false);
					listViewLang.setVisibility(View.GONE);
					animationManager.runAnimations(context, listViewLang, R.anim.slide_down);
				}else {
					dismiss();
					processDialogTranslate.click_close();
				}
			}
		});

		SharedPreferences settings = context.getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE);
		// 21 and 37 are the defaults when nothing has been stored yet. The stored or default index
		// must be within the list size, because list.get throws otherwise.
		fromIndex = settings.getInt("from_index", 21);
		toIndex = settings.getInt("to_index", 37);
		ArrayList<LangObj> list = LangObj.getAllLang();
		fromObj = list.get(fromIndex);
		toObj = list.get(toIndex);
		
		
		txtFromName.setText(fromObj.name);
		txtToName.setText(toObj.name);
		
		// The adapter is built on the same list, so adapter positions match the stored indices.
		langAdapter= new LangAdapter(context, R.layout.item_lang, list);
		listViewLang.setAdapter(langAdapter);
		listViewLang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long l) {
				// A pick updates the index, the object and the label of the side being edited,
				// saves the index with commit (a synchronous write), and then slides the list
				// away.
				if(selectFrom){
					fromIndex = pos;
					fromObj = langAdapter.getItem(pos);
					txtFromName.setText(fromObj.name);
					
					SharedPreferences settings = context.getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = settings.edit();
			    	editor.putInt("from_index", fromIndex);

			        // Commit the edits!
			      editor.commit();
					
			        btnCloseListLang.setSelected(false);
					listViewLang.setVisibility(View.GONE);
					animationManager.runAnimations(context, listViewLang, R.anim.slide_down);
				}else{
					toIndex = pos;
					toObj = langAdapter.getItem(pos);
					txtToName.setText(toObj.name);
					
					SharedPreferences settings = context.getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = settings.edit();
			    	editor.putInt("to_index", toIndex);

			        // Commit the edits!
			      editor.commit();
					
					btnCloseListLang.setSelected(false);
					listViewLang.setVisibility(View.GONE);
					animationManager.runAnimations(context, listViewLang, R.anim.slide_down);
				}
			}

			
		});
	}
	
	/**
	 * Expects a non-empty trimmed text and two language keys. The request's result arrives only
	 * through the delegate callbacks defined below.
	 */
	private void translate(String content,String key_from,String key_to){
		
		/*Khởi tạo dialog progress để thao tác người dùng cập nhập */
		dialogProgress = msgUtil.initCustomDialogProgress(getContext(), "Translating...",new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels the running task when the progress dialog is cancelled and a task
				// exists.
				if(asynEntryTask != null)
					asynEntryTask.cancel(true);
			}
		});
		dialogProgress.setCancelable(false);
		/* Khởi tạo asyntTask để gọi và lấy dữ liệu */
		AsyncTaskEntryDelegate taskEntryDelegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int requestCode) {
				// The progress dialog appears only when the task reports that it has started.
				dialogProgress.show();
			}

			@Override
			public void onSuccess(int taskID, String responseJson) {
				try {
					JSONObject json = new JSONObject(responseJson);
					String type = json.getString("type");
					// Only type "1" updates the views. Any other type, or malformed JSON caught
					// below, leaves the previous result on screen. Because dismiss follows the
					// try/catch, the progress dialog closes in every case.
					if ("1".compareToIgnoreCase(type) == 0) {
						// optString gives "" when translated_audio is absent, which clears the
						// shared URL and hides the audio button below.
						translate_audio_url = json.optString("translated_audio");
						String text = "" ;
						if(json.has("translated_text"))
							text = json.getString("translated_text");
						
						btnTranslateAudio.setVisibility(translate_audio_url.length() == 0 ? View.GONE : View.VISIBLE);
						txtTranslateText.setText(text);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				dialogProgress.dismiss();
			}

			@Override
			public void onFailure(int requestCode, String message) {
				dialogProgress.dismiss();

				// The failure message is shown to the user as it is.
				msgUtil.showToast(getContext(), message);
			}
		};
		try {
			asynEntryTask = new AsyncTaskEntry(taskEntryDelegate);
			ServerConfigs serverConfig = new ServerConfigs();
			String url = serverConfig.translate();
			StringBuffer stringBuffer = new StringBuffer();
			// Each value is URL-encoded as UTF-8; for example, "hello world" becomes
			// "hello+world". The query starts with "&" and is passed to executeGet separately from
			// the base URL, with request code 0.
			stringBuffer.append("&text=").append(URLEncoder.encode(content, "UTF-8"));
			stringBuffer.append("&from_lang=").append(URLEncoder.encode(key_from, "UTF-8"));
			stringBuffer.append("&to_lang=").append(URLEncoder.encode(key_to, "UTF-8"));

			asynEntryTask.executeGet(0, url, stringBuffer.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	
}
