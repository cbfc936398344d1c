/*
 * Walks the radio screen in one test. It covers the first country's channels, the country picker
 * grouped by region, and playing, pausing and muting through the shared audio service. It then
 * switches country and checks that the chosen country and station are kept in the SPEAK_EN
 * preferences and resumed on the next open.
 */
package com.zalnovex.speakenglish.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovex.speakenglish.MenuRows;
import com.zalnovex.speakenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/**
	 * Asks the adapter for a new view each time instead of a recycled one, so each call reflects
	 * the adapter's current state.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void countriesChannelsPlayPauseMuteAndChoiceKept() {
		MainActivity main = PhoneHost.launch();
		// isMute is static and outlives other tests, so it is reset before the volume button is
		// checked.
		BaseActivity.isMute = false;
		MenuRows.tap(main, "Radio Online");
		RadioActivity radio = Robolectric.buildActivity(RadioActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView channels = radio.findViewById(R.id.listview);
		// The wait result is not asserted here; the assertions below fail instead if the lists
		// never appear.
		PhoneHost.waitFor(() -> channels.getAdapter() != null && radio.findViewById(R.id.country_list) != null);
		TextView title = radio.findViewById(R.id.title);
		assertEquals("United Kingdom", title.getText().toString());
		assertEquals(3, channels.getAdapter().getCount());
		assertEquals("London Talk", text(row(channels, 0), R.id.channel_left_name));
		assertEquals("Thames News", text(row(channels, 1), R.id.channel_right_name));

		radio.findViewById(R.id.btnCountry).performClick();
		ListView countries = radio.findViewById(R.id.country_list);
		assertTrue(countries.isShown());
		assertEquals(5, countries.getAdapter().getCount());
		// The region header is shown on the first row of each group: row 0 starts Europe and row 3
		// starts North America.
		assertEquals(View.VISIBLE, row(countries, 0).findViewById(R.id.country_header).getVisibility());
		assertEquals("Europe", text(row(countries, 0), R.id.country_header));
		assertEquals("Ireland", text(row(countries, 2), R.id.country_name));
		assertEquals("North America", text(row(countries, 3), R.id.country_header));

		// The shadow is taken before any tap, so the same player is checked as its data source
		// changes.
		ShadowMediaPlayer player = shadowOf(BaseActivity.auService.player);
		row(channels, 0).performClick();
		// Idling lets the posted prepare and start run before playback is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toDataSource("http://stream.example/london_talk.mp3"), player.getDataSource());
		assertTrue(BaseActivity.auService.isPlaying());
		assertTrue(row(channels, 0).findViewById(R.id.channel_left_btn_play).isSelected());
		// The playing row's view, handed back for row 2 as the list scrolls: a tap on its name
		// leaves the playing station alone.
		channels.getAdapter().getView(2, row(channels, 0), channels).findViewById(R.id.channel_left_name).performClick();
		assertTrue(BaseActivity.auService.isPlaying());
		// A second tap on the playing row pauses it.
		row(channels, 0).performClick();
		assertFalse(BaseActivity.auService.isPlaying());
		assertFalse(row(channels, 0).findViewById(R.id.channel_left_btn_play).isSelected());
		row(channels, 0).findViewById(R.id.channel_left_btn_volume).performClick();
		// A left volume of 0 means the station is muted.
		assertEquals(0f, player.getLeftVolume(), 0f);
		assertTrue(row(channels, 0).findViewById(R.id.channel_left_btn_volume).isSelected());

		row(countries, 2).performClick();
		PhoneHost.waitFor(() -> channels.getAdapter().getCount() == 2);
		assertEquals("Ireland", title.getText().toString());
		assertEquals("Liffey Voices", text(row(channels, 0), R.id.channel_left_name));
		assertFalse(countries.isShown());
		// Tapping row 1 of the Ireland list saves country 14, its name, and station 142.
		row(channels, 1).performClick();
		SharedPreferences prefs = radio.getSharedPreferences("SPEAK_EN", Context.MODE_PRIVATE);
		assertEquals(14, prefs.getInt("country_id", 0));
		assertEquals("Ireland", prefs.getString("country_name", ""));
		assertEquals(142, prefs.getInt("radio_id", 0));

		radio.findViewById(R.id.btnBack).performClick();
		// Built without an intent, as on a fresh start, it must restore Ireland and resume the
		// saved station.
		RadioActivity again = Robolectric.buildActivity(RadioActivity.class).setup().get();
		PhoneHost.waitFor(BaseActivity.auService::isPlaying);
		assertEquals("Ireland", ((TextView) again.findViewById(R.id.title)).getText().toString());
		assertEquals(toDataSource("http://stream.example/atlantic_fm.mp3"), player.getDataSource());
	}
}
