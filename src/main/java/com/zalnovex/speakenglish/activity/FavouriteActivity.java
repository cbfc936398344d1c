/*
 * Shows either the user's liked lessons or their completed lessons, and can switch between the two
 * lists without restarting. onCreate reads the mode from the launching intent, wires the header
 * buttons and the banner ad, and then calls loadData. loadData refills arrLesson, and setListview
 * creates the adapter once and only refreshes it on later calls. Tapping a lesson opens a detail
 * screen for that one lesson, and a RESULT_OK return refreshes the rows. The sliding side menu is
 * built on first use; its entries either finish this screen with a sub-ID result for the caller,
 * open other screens or dialogs, or flip the mode.
 */
package com.zalnovex.speakenglish.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.AppObj;
import com.zalnovex.speakenglish.models.LessonAdapter;
import com.zalnovex.speakenglish.models.LessonObj;
import com.zalnovex.speakenglish.models.MenuAdapter;
import com.zalnovex.speakenglish.models.MenuObj;
import com.zalnovex.speakenglish.views.DialogDictionary;
import com.zalnovex.speakenglish.views.DialogTranslate;
import com.zalnovex.speakenglish.views.MyListView;

import java.util.ArrayList;

public class FavouriteActivity extends BaseActivity {
	/**
	 * Static, so the mode is shared by every instance and each onCreate overwrites it. True lists
	 * liked lessons, and false lists completed ones; menu entries 6 and 7 also change it.
	 */
	private static boolean isFav = true;
	/**
	 * Stays null until the menu button is first tapped.
	 */
	private SlidingMenu menu = null;

	private ListView mListview = null;

	private LessonAdapter adapter = null;
	private ArrayList<LessonObj> arrLesson;
	MenuAdapter menudapter;

	private TextView title = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite);
		
		Bundle bun = getIntent().getExtras();
		// A missing "isFav" extra reads as false, which opens the History mode.
		isFav = bun.getBoolean("isFav");

		title = (TextView)findViewById(R.id.title);
		title.setTypeface(fontBold);
				
		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
		bannerAds.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The ad is loaded on every visit, but it is only shown when numOpen is at least 1
				// at the moment it arrives.
				if(numOpen >= 1)
					bannerAds.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		AdRequest adRequestBanner = new AdRequest.Builder().build();
		bannerAds.loadAd(adRequestBanner);
		
		ImageButton btnMore = (ImageButton)this.findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(FavouriteActivity.this,SettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
			}
		});
		
		ImageButton btnMenu = (ImageButton)this.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// initMenu also creates menudapter, which the next lines depend on, so the null
				// check must come first.
				if(menu == null){
					initMenu();
				}
				
				// Re-syncs the highlighted entry, because menuIdSelected may have changed since
				// the menu was last shown.
				menudapter.idSelected = menuIdSelected;
				menudapter.notifyDataSetChanged();
				
				menu.setMode(SlidingMenu.LEFT);
				menu.toggle();
			}
		});
		
		mListview = (MyListView)this.findViewById(R.id.listview);
		
		loadData();
	}

	private void loadData() {
		title.setText(isFav ? "Favourite": "History");
		// The source list is copied into a local list so that arrLesson can be cleared and
		// refilled independently of it.
		ArrayList<LessonObj> data = new ArrayList<LessonObj>(isFav ? LessonObj.getLiked() : LessonObj.getCompleted());
		
		// The adapter keeps a reference to arrLesson, so the list is cleared and refilled in place
		// rather than replaced, so that notifyDataSetChanged shows the new contents.
		if(arrLesson == null)
			arrLesson = new ArrayList<LessonObj>();
		else
			arrLesson.clear();
		
		for(int i=0;i<data.size();i++){
			LessonObj obj = data.get(i);
			// Every lesson is decoded and gets its thumbnail on the calling thread each time the
			// list reloads.
			obj.decodeContent(this);
			obj.loadThumb(this);
			arrLesson.add(obj);
		}
		
		setListview();
	}

	private void setListview() {
		// Built only once and bound to arrLesson; later calls take the notifyDataSetChanged branch
		// instead.
		if(adapter == null){
			adapter = new LessonAdapter(FavouriteActivity.this,R.layout.item_lesson,arrLesson,new LessonAdapter.ESLListener() {
				@Override
				public void click_like(LessonObj item, int position) {
					// Flips 1 to 0 or 0 to 1 and saves it. An unliked lesson stays in the
					// Favourite list until the next loadData; only its row is redrawn.
					item.isLiked = item.isLiked == 1 ? 0 : 1;
					item.updateLiked(FavouriteActivity.this);
					
					updateOnlyCell(position);
				}
				
				@Override
				public void click_Item(LessonObj item, int position) {
					if(item != null){
						// Lessons with cat_id 7, 8 or 9 open the conversation tab screen, and
						// every other cat_id opens the everyday detail screen.
						if(item.cat_id >= 7 && item.cat_id <= 9){
							ArrayList<LessonObj> data = new ArrayList<LessonObj>();
							data.add(item);
							// The lesson is passed through a static field on the target activity,
							// not through the intent, as a one-element list that is read at index
							// 0.
							ConverTabActivity.arrLesson = data;
							intent = new Intent(FavouriteActivity.this,ConverTabActivity.class);
						}else{
							ArrayList<LessonObj> data = new ArrayList<LessonObj>();
							data.add(item);
							EverydayDetailActivity.arrLesson = data;
							intent = new Intent(FavouriteActivity.this,EverydayDetailActivity.class);
						}
						
						intent.putExtra("index", 0);
						// Request code 19 is the only one that onActivityResult acts on.
						startActivityForResult(intent, 19);
						overridePendingTransition(R.anim.slide_show_left,R.anim.slide_hide_left);
					}
				}
			});
		}
		if(mListview.getAdapter()==null)
			mListview.setAdapter(adapter);
		else
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Redraws one row by re-running getView on the existing child view. For example, position 12
	 * with first visible position 10 reuses child 2. For an off-screen row, getChildAt returns
	 * null, so the new view is never attached.
	 */
	private void updateOnlyCell(int position) {
		int first = mListview.getFirstVisiblePosition();
		View view = mListview.getChildAt(position-first);

		mListview.getAdapter().getView(position, view, mListview);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 19){
			if(resultCode == RESULT_OK){
				// Only redraws the current items; membership of arrLesson is not reloaded, so a
				// lesson completed or unliked in the detail screen does not appear or vanish here.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Called once, from the menu button. It attaches the menu to this activity and fills its list.
	 */
	private void initMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setBehindOffset((int)getResources().getDimension(R.dimen.menu_offset));
		menu.setFadeDegree(0.5f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_slide);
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
		
		View MainMenu = menu.getRootView();
		
		ArrayList<MenuObj> arrMenu = new ArrayList<MenuObj>();
		
		Bitmap bm_topic = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic);	
		
		// ID -1 marks separators, which ignore clicks; shared apps get IDs from 1000 plus their
		// appID.
		arrMenu.add(new MenuObj(1, "PRO Version (No Ads)", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_upgrade)));		
		arrMenu.add(new MenuObj(-1, "-----", null));		
		arrMenu.add(new MenuObj(2, "Beginner Conversation", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_conver)));
		arrMenu.add(new MenuObj(3, "Business Conversation", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_conver)));
		arrMenu.add(new MenuObj(4, "Courses Conversation", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_conver)));
		arrMenu.add(new MenuObj(5, "Everyday Conversation", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_conver)));
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(6, "Favourite", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_fav)));
		arrMenu.add(new MenuObj(7, "History", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_history)));
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(8, "Translate", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sw_translate_white)));
		arrMenu.add(new MenuObj(9, "Dictionary", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sw_translate_white)));
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(10, "Word for Speaking", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_word)));
		arrMenu.add(new MenuObj(11, "Idioms & Phrases", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_idiom)));
		arrMenu.add(new MenuObj(12, "English Test", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_quiz)));
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(13, "Video Library", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_video)));
		arrMenu.add(new MenuObj(14, "Radio Online", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_radio)));

		if(arrAppShare != null && arrAppShare.size() > 0){
			arrMenu.add(new MenuObj(-1, "-----", null));
			
			// Each shared app is listed under the same generic icon.
			for(AppObj app: arrAppShare)
				arrMenu.add(new MenuObj(1000+app.appID, app.appName, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_app)));	
		}
		
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(100, "Help", bm_topic));
		arrMenu.add(new MenuObj(101, "Setting", bm_topic));
		arrMenu.add(new MenuObj(102, "Reference Apps", bm_topic));
		arrMenu.add(new MenuObj(103, "Feedback & Rating", bm_topic));

		MyListView listview = (MyListView)MainMenu.findViewById(R.id.menu_list);
		
		menudapter = new MenuAdapter(FavouriteActivity.this,R.layout.item_menu,arrMenu,new MenuAdapter.MenuListener() {
			
			@Override
			public void click_item(MenuObj item, int position) {
				if(item.ID == -1)
					return;
				
				if(item.ID >= 1000){
					// The app is fetched by list index, e.g. ID 1003 reads arrAppShare.get(3). The
					// method returns before the highlight is updated or the menu is toggled.
					AppObj app = arrAppShare.get(item.ID - 1000);					
					openApp(app.appLinkIcon, app.appLink);		
					return;
				}
				
				// Set before the switch, so entries that only open a link or a dialog also become
				// the highlighted entry.
				menuIdSelected = item.ID;
				switch (item.ID) {
				case 1:
					openApp("", "https://play.google.com/store/apps/details?id=com.example.languageapp.pro");								
					break;
					
				// Entries 2 to 5 hand a subID back to the caller and close this screen: 2 sends 7,
				// 3 sends 8, 4 sends 9 and 5 sends 23.
				case 2:{
					Intent intent = new Intent();
					intent.putExtra("subID", 7);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_show_left,R.anim.slide_hide_left);				
				}
					break;
						
				case 3:{
					Intent intent = new Intent();
					intent.putExtra("subID", 8);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_show_left,R.anim.slide_hide_left);
				}
					break;
					
				case 4:{
					Intent intent = new Intent();
					intent.putExtra("subID", 9);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_show_left,R.anim.slide_hide_left);				
				}
					break;
		
				case 5:{
					Intent intent = new Intent();
					intent.putExtra("subID", 23);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.slide_show_left,R.anim.slide_hide_left);
				}				
					break;
					
				case 6:{
					// Entries 6 and 7 reload only when the mode actually changes, and reuse this
					// activity instead of starting a new one.
					if(!isFav){
						isFav = true;
						loadData();
					}						
				}				
					break;
			
				case 7:{
					if(isFav){
						isFav = false;
						loadData();
					}											
				}							
					break;
					
				case 8:
					msgUtil.showDialogTranslate(FavouriteActivity.this, "", new DialogTranslate.ProcessDialogTranslate() {						
						@Override
						public void click_close() {
							
						}
					});				
					break;
					
				case 9:
					msgUtil.showDialogDictionary(FavouriteActivity.this, new DialogDictionary.ProcessDialogDictionary() {						
						@Override
						public void click_close() {
							
						}
					});				
					break;
					
				case 10:{
					intent = new Intent(FavouriteActivity.this,WordListActivity.class);
					// Request code 8 has no branch in onActivityResult, so the result reaches only
					// the superclass.
					startActivityForResult(intent, 8);
					overridePendingTransition(R.anim.slide_up,R.anim.slide_down);						
				}								
					break;
			
				case 11:{
					intent = new Intent(FavouriteActivity.this,IdiomListActivity.class);
					startActivityForResult(intent, 8);
					overridePendingTransition(R.anim.slide_up,R.anim.slide_down);					
				}				
					break;
					
				case 12:{
					intent = new Intent(FavouriteActivity.this,QuizTabActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_show_left,R.anim.slide_hide_left);	
				}
					break;
						
				case 13:{
					intent = new Intent(FavouriteActivity.this,VideoListActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_show_left,R.anim.slide_hide_left);										
				}					
					break;
					
				case 14:{
					intent = new Intent(FavouriteActivity.this,RadioActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_show_left,R.anim.slide_hide_left);	
				}				
					break;
										
				case 100:{
					intent = new Intent(FavouriteActivity.this,HelpActivity.class);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.slide_up,R.anim.slide_down);	
				}
					break;
					
				case 101:{
					intent = new Intent(FavouriteActivity.this,SettingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_up,R.anim.slide_down);	
				}				
					break;
				
				case 102:{
					intent = new Intent(FavouriteActivity.this,MoreAppActivity.class);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.slide_up,R.anim.slide_down);										
				}				
					break;
					
				case 103:{
					openApp("", "https://play.google.com/store/apps/details?id=com.example.languageapp");
				}
					break;						
				default:break;
				}				
				
				// Runs for every entry that reaches the switch, including those that have just
				// called finish.
				menu.toggle();
			}
		});

		menudapter.idSelected = menuIdSelected;
		
		// The adapter is bound only after idSelected is set, so the first draw already shows the
		// current selection.
		listview.setAdapter(menudapter);
		menudapter.notifyDataSetChanged();
	}
}
