/*
 * Runs the home screen, which shows a two-column grid of conversation topics for one category, a
 * sliding side menu, a banner ad and a background update check. onCreate counts launches in shared
 * preferences, loads category 7 through initData and starts checkUpdate. The JSON reply to
 * checkUpdate can show an update dialog, set IS_NEW and fill arrAppShare. arrAppShare reaches the
 * side menu only when initMenu runs, which happens on the first menu tap. Screens started with
 * request code 8 can hand back a subID, which onActivityResult passes to initData to switch the
 * grid category.
 */
package com.zalnovex.speakenglish.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalnovex.speakenglish.R;
import com.zalnovex.speakenglish.models.AppObj;
import com.zalnovex.speakenglish.models.FloatingTranslateService;
import com.zalnovex.speakenglish.models.GridAdapter;
import com.zalnovex.speakenglish.models.MenuAdapter;
import com.zalnovex.speakenglish.models.MenuObj;
import com.zalnovex.speakenglish.models.SubCatObj;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntry;
import com.zalnovex.speakenglish.server.asyntasks.AsyncTaskEntryDelegate;
import com.zalnovex.speakenglish.utils.AppConstants;
import com.zalnovex.speakenglish.views.DialogDictionary;
import com.zalnovex.speakenglish.views.DialogMessage;
import com.zalnovex.speakenglish.views.DialogTranslate;
import com.zalnovex.speakenglish.views.MyListView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * Built on the first tap of the menu button and reused after that, so its item list is fixed
	 * at that moment.
	 */
	private SlidingMenu menu = null;
	private TextView title = null;

	private GridView gridView = null;
	private GridAdapter gridAdapter = null;

	/**
	 * Items of the current category. The grid adapter is created with this list once, and later
	 * categories refill it in place.
	 */
	private ArrayList<SubCatObj> arrSub = null;

	/**
	 * Category shown now. It is -1 before the first load, so initData never skips the first
	 * request.
	 */
	private int subID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		IS_SHOW_RATING = true;
		numOpenDetail = 0;

		// The launch counter and the repeat flag live in the private SPEAK_EN preferences. The
		// counter is raised and written back with commit, which writes synchronously, before any
		// ad decision is made.
		SharedPreferences preferences = getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE);
		IS_REPEAT = preferences.getBoolean("IS_REPEAT", false);
		numOpen = preferences.getInt("numOpen", 0);
		numOpen++;

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("numOpen", numOpen);
		editor.commit();

		// Return ads are turned on only on every third launch: numOpen values 3, 6 and 9 pass,
		// while 4 and 5 do not.
		if (numOpen > 1 && (numOpen % 3) == 0) {
			StartAppSDK.enableReturnAds(true);
		}

		title = (TextView) findViewById(R.id.title);
		title.setTypeface(fontBold);

		final AdView bannerAds = (AdView) findViewById(R.id.banner_ads);
		// The banner is made visible only after an ad has finished loading.
		bannerAds.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (numOpen >= 1) {
					bannerAds.setVisibility(View.VISIBLE);
				}
				super.onAdLoaded();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAds.loadAd(adRequest);

		ImageButton btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		});

		ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is created on first use. The highlighted entry is copied from
				// menuIdSelected on each opening, so it shows the last choice.
				if (menu == null) {
					initMenu();
				}

				menudapter.idSelected = menuIdSelected;
				menudapter.notifyDataSetChanged();
				menu.setMode(SlidingMenu.LEFT);
				menu.toggle();
			}
		});

		// Starts on category 7, which the title switch shows as Beginner Conversations and which
		// menu entry 2 also selects.
		initData(7);
		// Runs in the background. If its reply arrives after the first menu tap, the shared apps
		// never enter the menu, because initMenu is not run again.
		checkUpdate();

		// The service intent and its static listener are set only while floatingIntent is still
		// null, so a later onCreate keeps the existing ones.
		if (floatingIntent == null) {
			floatingIntent = new Intent(this, FloatingTranslateService.class);
			FloatingTranslateService.listener = floatingListener;
		}
	}

	/**
	 * Loads category subCatId into the grid and sets the title. Asking for the category already
	 * shown returns at once, so choosing the current menu entry reloads nothing.
	 */
	private void initData(int subCatId) {
		if (this.subID == subCatId) {
			return;
		}

		this.subID = subCatId;
		// The list is cleared and refilled in place rather than replaced, so the same object first
		// passed to GridAdapter receives the new items before notifyDataSetChanged.
		if (arrSub == null) {
			arrSub = new ArrayList<SubCatObj>();
		} else {
			arrSub.clear();
		}
		arrSub.addAll(SubCatObj.getSubCat(2, subID));

		// Each item's content is decoded and its thumbnail loaded before the grid is shown or
		// refreshed.
		for (SubCatObj subCatObj : arrSub) {
			subCatObj.decodeContent();
			subCatObj.loadSubCatThumb(this);
		}
		// The adapter, column width and click listener are set up only on the first load; later
		// loads only refresh the grid.
		if (gridAdapter == null) {

			int paddingSize = (int) AppConstants.convertDpToPixel(30, this);

			gridAdapter = new GridAdapter(this, R.layout.item_grid, arrSub);
			gridView = (GridView) findViewById(R.id.gridview);
			// Two columns, each half the screen width less 30 dp. For example, on a 1080 px screen
			// where 30 dp is 90 px, each column is 540 - 90 = 450 px.
			gridView.setColumnWidth((SCREEN_WIDTH / 2) - paddingSize);
			gridView.setAdapter(gridAdapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// Reads arrSub at click time, so a click after a category switch opens an item
					// of the new category.
					SubCatObj subObj = arrSub.get(position);
					if (subObj != null) {
						Intent intent = new Intent(MainActivity.this,
								TalkEngActivity.class);
						intent.putExtra("subobj", subObj);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_show_left,
								R.anim.slide_hide_left);
					}
				}
			});
		} else {
			gridAdapter.notifyDataSetChanged();
		}

		// Only the four known category IDs set a title; any other ID leaves the previous title in
		// place.
		switch (subID) {
		case 7:
			title.setText("Beginner Conversations");
			break;
		case 23:
			title.setText("Everyday Conversations");
			break;
		case 9:
			title.setText("Courses Conversations");
			break;
		case 8:
			title.setText("Business Conversations");
			break;
		default:
			break;
		}

	}

	@Override
	protected void loadStartAdsNativeDone() {
		super.loadStartAdsNativeDone();
	}

	/**
	 * Adapter of the side menu, created in initMenu. The menu button calls initMenu whenever menu
	 * is null, so this is set before the button reads it.
	 */
	MenuAdapter menudapter;

	/**
	 * Builds the sliding menu and its entries. ID -1 marks separator rows, 1 to 14 and 100 to 103
	 * are fixed entries, and 1000 and above are shared apps.
	 */
	private void initMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setBehindOffset((int) getResources().getDimension(
				R.dimen.menu_offset));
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

		View view = menu.getRootView();
		ArrayList<MenuObj> arrMenu = new ArrayList<MenuObj>();
		Bitmap bm_topic = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_topic);
		arrMenu.add(new MenuObj(1, "PRO Version (No Ads)", BitmapFactory
				.decodeResource(getResources(), R.mipmap.ic_topic_upgrade)));
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(2,
				"Beginner Conversation", BitmapFactory.decodeResource(
						getResources(), R.mipmap.ic_topic_conver)));

		arrMenu.add(new MenuObj(3,
				"Business Conversation", BitmapFactory.decodeResource(
						getResources(), R.mipmap.ic_topic_conver)));
		arrMenu.add(new MenuObj(4,
				"Courses Conversation", BitmapFactory.decodeResource(
						getResources(), R.mipmap.ic_topic_conver)));
		arrMenu.add(new MenuObj(5,
				"Everyday Conversation", BitmapFactory.decodeResource(
						getResources(), R.mipmap.ic_topic_conver)));
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(6, "Favourite",
				BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_topic_fav)));
		arrMenu.add(new MenuObj(7, "History",
				BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_topic_history)));
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(8, "Translate",
				BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_sw_translate_white)));
		arrMenu.add(new MenuObj(9, "Dictionary", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sw_translate_white)));
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(10, "Word for Speaking",
				BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_topic_word)));
		arrMenu.add(new MenuObj(11, "Idioms & Phrases",
				BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_topic_idiom)));
		arrMenu.add(new MenuObj(12, "English Test",
				BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_topic_quiz)));
		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(13, "Video Library",
				BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_topic_video)));
		arrMenu.add(new MenuObj(14, "Radio Online",
				BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_topic_radio)));

		// Shared apps appear only if the reply to checkUpdate has already filled arrAppShare.
		if (arrAppShare != null && arrAppShare.size() > 0) {
			arrMenu.add(new MenuObj(-1, "-----", null));
			// shared apps get menu IDs from 1000 up, offset by their index
			for (AppObj app : arrAppShare) {
				arrMenu.add(new MenuObj(1000
						+ app.appID.intValue(), app.appName,
						BitmapFactory.decodeResource(getResources(),
								R.mipmap.ic_topic_app)));
			}
		}

		arrMenu.add(new MenuObj(-1, "-----", null));
		arrMenu.add(new MenuObj(100, "Help", bm_topic));
		arrMenu.add(new MenuObj(101, "Setting", bm_topic));
		arrMenu.add(new MenuObj(102, "Reference Apps",
				bm_topic));
		arrMenu.add(new MenuObj(103,
				"Feedback & Rating", bm_topic));

		MyListView list = (MyListView) view.findViewById(R.id.menu_list);

		menudapter = new MenuAdapter(this, R.layout.item_menu, arrMenu,
				new MenuAdapter.MenuListener() {
					@Override
					public void click_item(MenuObj obj, int pos) {
						// Separator rows and shared-app rows return before menu.toggle, so tapping
						// them leaves the menu open. Shared-app rows also leave menuIdSelected
						// unchanged.
						if (obj.ID == -1) {
							return;
						} else if (obj.ID >= 1000) {
							// The row ID minus 1000 is used directly as an index into arrAppShare;
							// for example, ID 1002 reads the third app.
							AppObj app = arrAppShare.get(obj.ID
									- 1000);
							openApp(app.appLinkIcon, app.appLink);
							return;
						} else {
							// Set before the switch, so the highlight follows every fixed entry,
							// including those that only open another screen.
							menuIdSelected = obj.ID;

							switch (obj.ID) {
							case 1:
								openApp(
										"",
										"https://play.google.com/store/apps/details?id=com.zalnovex.everydayenglishpro");
								break;
							// Entries 2 to 5 map to categories 7, 8, 9 and 23. initData ignores a
							// choice of the category already shown.
							case 2:
								initData(7);
								break;
							case 3:
								initData(8);
								break;
							case 4:
								initData(9);
								break;
							case 5:
								initData(23);
								break;
							case 12:
								intent = new Intent(MainActivity.this,
										QuizTabActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.slide_show_left,
										R.anim.slide_hide_left);
								break;
							case 102:
								intent = new Intent(MainActivity.this,
										MoreAppActivity.class);
								startActivityForResult(intent, 1);
								overridePendingTransition(R.anim.slide_up,
										R.anim.slide_down);
								break;
							// Favourite and History (entry 7) open the same screen, told apart by
							// the isFav extra. Both use request code 8, so a RESULT_OK reply
							// carrying subID switches the grid category.
							case 6:
								intent = new Intent(MainActivity.this,
										FavouriteActivity.class);
								intent.putExtra("isFav", true);
								startActivityForResult(intent, 8);
								overridePendingTransition(
										R.anim.slide_show_left,
										R.anim.slide_hide_left);
								break;
							case 103:
								openApp(
										"",
										"https://play.google.com/store/apps/details?id=com.zalnovex.everydayenglish");
								break;
							case 8:
								msgUtil.showDialogTranslate(
										MainActivity.this,
										"",
										new DialogTranslate.ProcessDialogTranslate() {
											@Override
											public void click_close() {
											}
										});
								break;
							case 9:
								msgUtil.showDialogDictionary(MainActivity.this,
										new DialogDictionary.ProcessDialogDictionary() {
											@Override
											public void click_close() {

											}
										});
								break;
							// Request code 8, as with the word and idiom lists below, lets a
							// RESULT_OK reply carrying subID change the category shown.
							case 101:
								intent = new Intent(MainActivity.this,
										SettingActivity.class);
								startActivityForResult(intent, 8);
								overridePendingTransition(R.anim.slide_up,
										R.anim.slide_down);
								break;
							case 7:
								intent = new Intent(MainActivity.this,
										FavouriteActivity.class);
								intent.putExtra("isFav", false);
								startActivityForResult(intent, 8);
								overridePendingTransition(
										R.anim.slide_show_left,
										R.anim.slide_hide_left);
								break;
							case 10:
								intent = new Intent(MainActivity.this,
										WordListActivity.class);
								startActivityForResult(intent, 8);
								overridePendingTransition(R.anim.slide_up,
										R.anim.slide_down);
								break;
							case 11:
								intent = new Intent(MainActivity.this,
										IdiomListActivity.class);
								startActivityForResult(intent, 8);
								overridePendingTransition(R.anim.slide_up,
										R.anim.slide_down);
								break;
							case 13:
								intent = new Intent(MainActivity.this,
										VideoListActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.slide_show_left,
										R.anim.slide_hide_left);
								break;
							// Help and Reference Apps use request code 1, which onActivityResult
							// ignores.
							case 100:
								intent = new Intent(MainActivity.this,
										HelpActivity.class);
								startActivityForResult(intent, 1);
								overridePendingTransition(R.anim.slide_up,
										R.anim.slide_down);
								break;
							case 14:
								intent = new Intent(MainActivity.this,
										RadioActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.slide_show_left,
										R.anim.slide_hide_left);
								break;
							default:
								break;
							}
						}
						// Reached for every fixed entry, including unhandled IDs, so the menu
						// closes once the chosen action has started.
						menu.toggle();
					}
				});
		menudapter.idSelected = menuIdSelected;
		list.setAdapter(menudapter);
		menudapter.notifyDataSetChanged();
	}

	/**
	 * Sends the current version to the update endpoint under request ID 1 and reads the JSON reply
	 * on success; onFailure does nothing.
	 */
	private void checkUpdate() {
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int idAsyn) {
			}

			@Override
			public void onSuccess(int idAsyn, String result) {
				// A reply of -1 is treated as no connection and only shows a toast.
				if (result.compareToIgnoreCase("-1") == 0) {
					msgUtil.showToast(MainActivity.this,
							"Can not connect to server, please check internet on your device.");
				} else {
					try {
						JSONObject jSon = new JSONObject(result);
						// Only a reply whose type is 1 is used, and its update string is read by
						// its first and last characters.
						if ("1".compareToIgnoreCase(jSon.getString("type")) == 0) {
							String update = jSon.getString("update");
							String link = jSon.getString("linkUpdate");
							// A last character of 1 sets IS_NEW and a first character of 1 shows
							// the update dialog. For example, 10 shows the dialog only, 01 only
							// sets IS_NEW, and 1 does both.
							if (update.endsWith("1")) {
								IS_NEW = true;
							}
							if (update.startsWith("1")) {
								showUpdate(link);
							}
							JSONArray jArrayApp = jSon.getJSONArray("apps");
							// arrAppShare is replaced before the loop. A JSONException partway
							// through leaves it holding only the apps parsed so far; the exception
							// is swallowed and no message is shown.
							arrAppShare = new ArrayList<AppObj>();
							for (int i = 0; i < jArrayApp.length(); i++) {
								JSONObject jApp = jArrayApp.getJSONObject(i);
								String app_name = jApp.getString("app_name");
								String app_link = jApp.getString("app_link");
								String app_capt = jApp.getString("app_capt");
								AppObj app = new AppObj(i, app_name, app_link,
										app_capt);
								arrAppShare.add(app);
							}
						}
					} catch (JSONException e1) {
					}
				}
			}

			@Override
			public void onFailure(int idAsyn, String result) {

			}
		};
		AsyncTaskEntry entry = new AsyncTaskEntry(delegate);
		String url = urlUtil.checkUpdate(version);
		entry.executeGet(1, url, "");
	}

	/**
	 * Asks the user to update. Choosing Update opens link through openApp, and Later does nothing.
	 */
	private void showUpdate(final String link) {
		msgUtil.showDialogMessage(this, "New version",
				"At the moment, we have new version on PlayStore, Would you like to upgrade now to use new features?",
				true, true, "Update", "Later", new DialogMessage.ProcessDialogMessage() {
					@Override
					public void click_Ok() {
						openApp("", link);
					}

					@Override
					public void click_Cancel() {

					}
				});
	}

	/**
	 * Sends the task to the background instead of finishing this activity. It also closes the
	 * floating translate view when that view is shown and added.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
		if (isShowTranslate && FloatingTranslateService.isAdded) {
			showFloatingView(FloatingTranslateService.OPERATION_CLOSE);
		}
	}

	FloatingTranslateService.FloatingTranslateServiceListener floatingListener = new FloatingTranslateService.FloatingTranslateServiceListener() {

		@Override
		public void clickTranslate() {
		}
	};

	/**
	 * Only request code 8 with RESULT_OK is handled. The reply must carry an int subID, which is
	 * loaded through initData.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 8 && resultCode == RESULT_OK) {
			Bundle bd = data.getExtras();
			initData(bd.getInt("subID"));
		}
	}

}
