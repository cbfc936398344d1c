package com.zalnovex.speakenglish;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalnovex.speakenglish.models.MenuObj;

/** The rows of a screen's sliding menu, as the tests tap them. */
public class MenuRows {

	/**
	 * Opens the screen's sliding menu with its menu button, runs whenOpen (a test's own checks on
	 * the open menu, if any) and taps the first row with this name.
	 */
	public static void tap(Activity activity, String name, Runnable... whenOpen) {
		activity.findViewById(R.id.btnMenu).performClick();
		for (Runnable r : whenOpen)
			r.run();
		ListView list = activity.findViewById(R.id.menu_list);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (name.equals(((MenuObj) a.getItem(i)).name)) {
				a.getView(i, null, list).performClick();
				return;
			}
		throw new AssertionError("no menu row " + name);
	}
}
