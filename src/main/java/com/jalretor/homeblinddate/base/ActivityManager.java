/*
 * Keeps three static registries of open activities: a keyed map, a plain list and a separate list
 * for main screens, so that each group can be finished at once. Each clear method finishes every
 * activity in its registry and then empties it. The remove methods finish the given activity
 * before dropping it. Entries stay referenced until they are removed or cleared.
 */
package com.jalretor.homeblinddate.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityManager {

	private static List<Activity> mListActivity = new ArrayList<Activity>();

	private static Map<String, Activity> mMapActivity = new HashMap<String, Activity>();

	private static List<Activity> mainActivity = new ArrayList<Activity>();

	public static void clearMap() {

		if (mMapActivity != null && mMapActivity.size() > 0) {

			// The loop walks a copied array of keys and finishes the activity stored under each
			// one.
			Object[] objs = mMapActivity.keySet().toArray();

			for (Object key : objs) {

				mMapActivity.get(key).finish();

			}

		}

		mMapActivity.clear();

	}

	public static void addActivityToMap(Activity activity) {

		// Keying by class name means a second instance of the same class replaces the first in the
		// map without finishing it.
		mMapActivity.put(activity.getClass().getName(), activity);

	}

	public static void addActivityToMap(String key, Activity activity) {

		mMapActivity.put(key, activity);

	}

	public static void removeActivityFromMap(Activity activity) {

		activity.finish();

		// Removing through values() drops only the first entry that maps to this activity.
		mMapActivity.values().remove(activity);

	}

	public static void removeActivityFromMap(String key) {

		// An unknown key does nothing; a known one is finished and then removed.
		if (mMapActivity.get(key) != null) {

			mMapActivity.get(key).finish();
			mMapActivity.remove(key);

		}

	}

	public static void clearList() {

		if (mListActivity != null && mListActivity.size() > 0) {

			for (Activity act : mListActivity) {

				act.finish();

			}

		}

		mListActivity.clear();

	}

	public static void addActivityToList(Activity activity) {

		mListActivity.add(activity);

	}

	public static void removeActivityFromList(Activity activity) {

		activity.finish();

		mListActivity.remove(activity);

	}

	public static void addMainToList(Activity activity) {

		mainActivity.add(activity);

	}

	public static void clearMain() {

		if (mainActivity != null && mainActivity.size() > 0) {

			for (Activity act : mainActivity) {

				act.finish();

			}

		}

		mainActivity.clear();

	}

}
