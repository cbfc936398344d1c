/*
 * Shows the radio channels of the selected country, plays them through the shared audio service,
 * and offers a right-side sliding menu to switch country. onCreate starts two requests through
 * AsyncTaskEntry: 1 for countries and 0 for the channels of countryID_selected. parserData turns
 * each response into arrCountry (building the menu on first arrival) or refills arrChannel,
 * fetches missing icons and appends native ad rows. indexObjSelect and each RadioObj's statusPlay
 * record the playing row, and are shared by callPlayAudio, the audio-service listener and
 * updateOnlyCell. The chosen country and channel are saved in the "SPEAK_EN" preferences.
 */
package com.zalnovex.speakenglish.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.AudioService;
import com.zalnovex.speakenglish.models.CountryAdapter;
import com.zalnovex.speakenglish.models.CountryObj;
import com.zalnovex.speakenglish.models.RadioAdapter;
import com.zalnovex.speakenglish.models.RadioObj;
import com.zalnovex.speakenglish.server.ParserJsonData;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskBitmap;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskBitmapDelegate;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.utils.CircleImage;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RadioActivity extends BaseActivity {

	private TextView title = null;
	private RadioAdapter adapter = null;
	private ListView mListview = null;
	private ArrayList<CountryObj> arrCountry;
	private ArrayList<RadioObj> arrChannel;
	private SlidingMenu menu = null;
	private CountryAdapter menudapter;
	/**
	 * List position of the row being played, or -1 when none is; it is reset to -1 on each country
	 * change.
	 */
	private int indexObjSelect = -1;
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		
		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
        bannerAds.setAdListener(new AdListener(){
          @Override
          public void onAdLoaded() {
            // The banner is only made visible once numOpen is at least 1; below that it keeps the
            // visibility set by the layout.
            if(numOpen >= 1){
          	  bannerAds.setVisibility(View.VISIBLE);
            }
            super.onAdLoaded();
          }
        });
        bannerAds.loadAd(new AdRequest.Builder().build());
		
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);
		title.setText(countryName_selected);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Exceptions from the service are swallowed so that finish() below still runs.
				try {
					if(auService != null){
						if(auService.isPlaying()){
							callPlayAudio(null, indexObjSelect);
							auService.playUrlAudio("");
						}
						auService.cancelPlayer();
					}
				} catch (Exception e) {
				}
				
				finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});
		
		ImageButton btnCountry = (ImageButton) findViewById(R.id.btnCountry);
		btnCountry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(menu != null){
					// The mode is set to RIGHT again before every toggle, so the menu always opens
					// from the right.
					menu.setMode(SlidingMenu.RIGHT);
					menu.toggle();
				}
			}
		});

		//set listener
		if(auService != null)
			auService.listener = radioListener;
		// The service's loading callbacks now go to radioListener, and with no row selected they
		// return early until a channel is played.
		indexObjSelect = -1;
		
		mListview = (ListView)findViewById(R.id.listview);
		
		// 1 = country list, 0 = radio channels
		connectServer(1);
		// Both requests run asynchronously and may complete in either order; only request 0 shows
		// a blocking progress dialog.
		connectServer(0);
	}
	
	
	@SuppressWarnings("unused")
	private void setListview() {
		if(adapter == null)
		{
			adapter = new RadioAdapter(RadioActivity.this, R.layout.item_radio, arrChannel,
					new RadioAdapter.RadioListener() {
		
						@Override
						public void click_mute(RadioObj obj, int indexSelect) {
							
							// Flips the mute flag, then applies volume 0 or 1 to both channels of
							// the player.
							isMute ^= true;
							if(!isMute)
								auService.player.setVolume(1, 1);
							else
								auService.player.setVolume(0, 0);
							updateOnlyCell(indexSelect);
						}
						
						@SuppressWarnings("static-access")
						@Override
						public void click_item(RadioObj obj,  int indexSelect) {
							// ids above 90000 are native ad items
							if(obj.ID <= 90000)
								callPlayAudio(obj, indexSelect);
						}
					});
		}
		
		if(mListview.getAdapter() == null){
			mListview.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
		
		// After every load the list returns to its first row.
		mListview.smoothScrollToPosition(0);
	}
	
	/**
	 * Redraws a single row by handing its current child view back to the adapter's getView. The
	 * list position is turned into a child index by subtracting the first visible position: if row
	 * 3 is first on screen, row 5 is child 2.
	 */
	private void updateOnlyCell(int indexSelect){
		// Rejects -1 and positions past the end, such as a stale index after the list shrinks.
		if(indexSelect < 0 || indexSelect >= arrChannel.size()) return;
		int offset = mListview.getFirstVisiblePosition();
		View v = mListview.getChildAt(indexSelect - offset);
	    mListview.getAdapter().getView(indexSelect, v, mListview);
	}
	
	/**
	 * A null obj returns at once. A new index clears the old row's status to 0, marks the new row
	 * 1, saves its ID and starts its stream. The same index toggles the stream: 3 with pause, 2
	 * with resume. Any exception is swallowed.
	 */
	private void callPlayAudio(RadioObj obj, int indexSelect){
		
		if(obj == null) return;
		try {
			if(this.indexObjSelect != indexSelect){//diff index	
				// Skipped on the first selection, when the index is still -1.
				if(this.indexObjSelect >= 0){//avoid first use this class
					arrChannel.get(this.indexObjSelect).statusPlay = 0;
					
					radio_id_selected = -1;
					updateOnlyCell(this.indexObjSelect);
				}
				
				this.indexObjSelect = indexSelect;
				
				RadioObj itemRadio = arrChannel.get(this.indexObjSelect);
				itemRadio.statusPlay = 1;
				radio_id_selected = itemRadio.ID;
				
				//save radio by id
				SharedPreferences pref = getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("radio_id", radio_id_selected);
				editor.commit();
				//end
				
				updateOnlyCell(this.indexObjSelect);
				
				String pathAudio = itemRadio.link;
				
				//play audio
				auService.playUrlAudio(pathAudio);
			}
			else
			{
				RadioObj itemRadio = arrChannel.get(this.indexObjSelect);
				if(auService.isPlaying()){
					itemRadio.statusPlay = 3;
					auService.pausePlayer();
					// The countdown ad is shown only on pause, and only when numOpen is at least
					// 1.
					if(numOpen >= 1)
						showAdsCountDown(this);
				}
				else{
					itemRadio.statusPlay = 2;
					auService.go();
				}
				
				
				updateOnlyCell(this.indexObjSelect);
			}
		} catch (Exception e) {
		}

	}
	
	
	/**
	 * Runs only when the first country list arrives, because parserData calls it while menu is
	 * still null. The menu adapter is built over the arrCountry list of that moment.
	 */
	private void initMenu(){
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setBehindOffset((int)getResources().getDimension(R.dimen.menu_offset));
		menu.setFadeDegree(0.5f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_country);
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
			}
		});
		
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			
			@Override
			public void onClose() {
			}
		});
	
		// set UI
		ListView countryView = (ListView) menu.getRootView().findViewById(R.id.country_list);
		menudapter = new CountryAdapter(this, R.layout.item_country , arrCountry, 
				new CountryAdapter.CountryListener() {
			
					@Override
					public void click_item(CountryObj obj, int index) {
						
						// Choosing the current country or an entry with ID -1 only closes the
						// menu.
						if(obj.ID != -1 && obj.ID != countryID_selected){
							numOpenDetail++;
							
							// Old row positions mean nothing in the new country's list, and saving
							// radio_id as -1 stops any channel from autoplaying there.
							indexObjSelect = -1;
							radio_id_selected = -1;
							
							countryID_selected = obj.ID;
							countryName_selected = obj.name;
							title.setText(countryName_selected);
							
							// Playback is cancelled only while playing; any exception is ignored
							// so the switch continues.
							try {
								if(auService.player.isPlaying())
									auService.cancelPlayer();
							} catch (Exception e) {
							}

							
							//save country by id
							SharedPreferences pref = getSharedPreferences("SPEAK_EN",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putInt("country_id", countryID_selected);
							editor.putString("country_name", countryName_selected);
							editor.putInt("radio_id", radio_id_selected);
							editor.commit();
							//end
							
							connectServer(0);
						
							menudapter.notifyDataSetChanged();

							menu.toggle();
							
						}
						else
							menu.toggle();
							
					}
		});
		
		countryView.setAdapter(menudapter);
		menudapter.notifyDataSetChanged();
	
	}
	
	
	/**************************** CONNECT SERVER ********************************/
	AsyncTaskEntry asynEntryTask;
	/**
	 * Replaced on each channel request; it is shown in onStart and dismissed in onSuccess or
	 * onFailure.
	 */
	Dialog dialogProgress = null;
	/**
	 * Sends request 1 (countries) or 0 (channels for countryID_selected) as a POST whose body is
	 * built from '&name=value' pairs. The delegate passes successful results to parserData by id.
	 * When offline, a dialog is shown and nothing is sent.
	 */
	private void connectServer(final int idReq)
	{
		String pathRequestStr = "";
		StringBuffer paramsBuffer = null;

		
    	if (!isNetworkAvailable()) {
    		msgUtil.showDialogMessage(RadioActivity.this, "You're offline", "Please check connection on your device.", false, true);
    		return;
		}
    	
    	if(idReq == 0){
    		dialogProgress = msgUtil.initCustomDialogProgress(RadioActivity.this, "Loading", null);
    		dialogProgress.setCancelable(false);
    	}
	    	
	   
		
		AsyncTaskEntryDelegate  delegate = new AsyncTaskEntryDelegate() {

			@Override
			public void onSuccess(int id, String result) {
				// The string "-1" is treated as a server-side error rather than data.
				if(!result.equalsIgnoreCase("-1"))
				{
					parserData(id, result);
				}
				else
				{
					msgUtil.showDialogMessage(RadioActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
				}
				
				if(id == 0)
					dialogProgress.dismiss();
			}
			
			@Override
			public void onStart(int id) {
				if(id == 0)
					dialogProgress.show();
			}
			
			@Override
			public void onFailure(int id, String result) {
				if(idReq == 0)
					dialogProgress.dismiss();
				msgUtil.showToast(RadioActivity.this, result);
			}
		};
		
		// Any other idReq leaves the path empty, and the length check below then sends nothing.
		switch (idReq) {
		case 1:
			pathRequestStr = urlUtil.getCountry();
			
			paramsBuffer = new StringBuffer();
			paramsBuffer.append("&key_api=");
			paramsBuffer.append("YOUR_API_KEY");
			paramsBuffer.append("&app_version=");
			paramsBuffer.append(version);
			paramsBuffer.append("&type_os=");
			paramsBuffer.append("ANDROID");
			
			asynEntryTask = new AsyncTaskEntry(delegate);
			break;
		case 0:
			pathRequestStr = urlUtil.getChannelOfID();
			
			paramsBuffer = new StringBuffer();
			paramsBuffer.append("&key_api=");
			paramsBuffer.append("YOUR_API_KEY");
			paramsBuffer.append("&country_id=");
			paramsBuffer.append(countryID_selected);
			paramsBuffer.append("&type_os=");
			paramsBuffer.append("ANDROID");
			
			asynEntryTask = new AsyncTaskEntry(delegate);
			break;
			
		default:
			break;
		}	
		
		if(pathRequestStr.length() > 0)
			asynEntryTask.executePost(idReq, pathRequestStr, paramsBuffer.toString());
	
	}
	
	/**
	 * Builds the model lists from the JSON for request 1 or 0. idx counts positions in the list
	 * being walked, so icon fetches and autoplay refer to real row positions. An
	 * UnsupportedEncodingException is only printed.
	 */
	private void parserData(int idReq, String jsonData){
		ParserJsonData parser;
		try {
			parser = new ParserJsonData();
			
			int idx = 0;
			switch (idReq) {
			case 1:
				ArrayList<CountryObj> list = parser.parserCountry(RadioActivity.this, jsonData);
				// The parsed countries are copied into a new list.
				arrCountry = new ArrayList<CountryObj>(list);
				
				if(menu == null)
					initMenu();
				else
					menudapter.notifyDataSetChanged();
				
				//get app icon country
				for (CountryObj objCountry : arrCountry) {
						// Icons already present are not fetched again, but idx still advances for
						// every country.
						if(objCountry.appIcon == null)
							connectGetImage(1, objCountry.ID, objCountry.name, idx, "http://media-host.example/" + objCountry.image);
						idx++;
				}
				break;
			case 0:
				List<RadioObj> channels = parser.parserRadio(RadioActivity.this, jsonData);
				// The channel list is cleared and refilled in place so the adapter bound to it
				// sees the new data.
				if(arrChannel == null)
					arrChannel = new ArrayList<RadioObj>(channels.size());
				else
					arrChannel.clear();
				
				arrChannel.addAll(channels);
									
				// The list is bound before the loop so that updateOnlyCell and callPlayAudio below
				// have rows to refresh.
				setListview();
				
				
				//get app icon
				for (RadioObj objRadio : arrChannel) {
						if(objRadio.appIcon == null)
							connectGetImage(0, objRadio.ID, objRadio.name, idx, "http://media-host.example/" + objRadio.image);
						// Restarts the saved channel; with indexObjSelect at -1 this goes through
						// callPlayAudio's new-index path and starts the stream.
						if(objRadio.ID == radio_id_selected)
							callPlayAudio(objRadio, idx);
						idx++;
				}
				
				// Ads are appended after every real channel, so the positions used in the loop
				// above stay correct.
				loadStartAds();
				break;
			default:
				break;
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	AsyncTaskBitmap asynBitmapTask = null;
	/**
	 * onSuccess finds the target object by comparing requestCode with each ID and refreshes the
	 * row at position. A response that arrives after the lists were refilled finds no match and is
	 * dropped. Radio icons are cropped to a circle; country icons are stored as they come.
	 * Failures are ignored.
	 */
	private void connectGetImage(final int type, int id, String name, int indextItem, String url) 
	{
		asynBitmapTask = new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {

			@Override
			public void onStart(int requestCode, int position) {
			}
			
			@Override
			public void onSuccess(int requestCode, int position, Bitmap bitmap, String saveFolder) {
				try {
					if(type == 0){//radio item
						
						//make to circle
						CircleImage circle = new CircleImage(RadioActivity.this);
						
						for (RadioObj objRadio : arrChannel) {
							if(objRadio.ID.intValue() == requestCode){
								objRadio.appIcon = circle.transform(bitmap);
								updateOnlyCell(position);
								break;
							}
						}
					}
					else
						if (type == 1) {//country item
							for (CountryObj objCountry : arrCountry) {
								if(objCountry.ID.intValue() == requestCode){
									objCountry.appIcon = bitmap;
									menudapter.notifyDataSetChanged();
									break;
								}
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int requestCode, int position, String msg) {
				
			}
		});

		asynBitmapTask.excuteBitmap(id, indextItem, url, "", name);
	}
	
	/**
	 * Appends one RadioObj per native ad, with IDs counting up from 90001; three ads get 90001,
	 * 90002 and 90003. The adapter exists by this point because setListview runs earlier in the
	 * same parse.
	 */
	private void loadStartAds()
	{
		if(startAppNativeAd.getNativeAds().size() > 0){
			int fakeId = 90001;
			CircleImage circle = new CircleImage(RadioActivity.this);
			for (NativeAdDetails nativeAd : startAppNativeAd.getNativeAds()) {
				RadioObj item = new RadioObj(fakeId,
						nativeAd.getTitle(),
						nativeAd.getInstalls(),
						nativeAd.getImageUrl());
				
				item.appIcon = circle.transform(nativeAd.getImageBitmap());
				item.nativeAd = nativeAd;
				arrChannel.add(item);
				fakeId++;
			}
			
			//refresh
			adapter.notifyDataSetChanged();
		}
	}
	
	/*********************** AUDIO RECEIVER ***************************/
	AudioService.AudioServiceListener radioListener = new AudioService.AudioServiceListener()
	{
	
		@Override
		public void showloading() {
			// Like hideloading, guarded on indexObjSelect: no row is selected until the channels
			// are loaded and one is played.
			if(indexObjSelect == -1) return;
			RadioObj item = arrChannel.get(indexObjSelect);
			item.statusPlay = 1;
			updateOnlyCell(indexObjSelect);
			
		}
		
		@Override
		public void hideloading() {
			// Loading has ended, so the row moves from status 1 to 2.
			if(indexObjSelect == -1) return;
			RadioObj item = arrChannel.get(indexObjSelect);
			item.statusPlay = 2;
			updateOnlyCell(indexObjSelect);
			
		}

		@Override
		public void updateInfo() {
			
		}

		@Override
		public void playFinish(boolean has_next) {
			
		}
	};
}
