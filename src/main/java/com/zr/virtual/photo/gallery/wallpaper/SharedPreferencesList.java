/*
 * Stores a list of strings in SharedPreferences as a count plus one numbered key per item, and
 * reads it back in the same order.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesList {
	public static ArrayList<String> readList(SharedPreferences prefs,
			String itemsPrefix) {
		ArrayList<String> list = new ArrayList<String>();
		// The count key carries no prefix; when nothing is stored, the result is an empty list.
		int size = prefs.getInt("ItemCount", 0);
		for (int i = 0; i < size; i++)
			list.add(prefs.getString(itemsPrefix + Integer.toString(i), ""));
		return list;
	}

	public static void writeList(SharedPreferences prefs,
			List<String> itemCollection, String itemsPrefix) {
		SharedPreferences.Editor editor = prefs.edit();
		// Clears every key in this preferences file before writing, not only the list's keys.
		editor.clear();
		editor.putInt("ItemCount", itemCollection.size());
		int i = 0;
		for (String value : itemCollection) {
			editor.putString(itemsPrefix + Integer.toString(i), value);
			i++;
		}
		// commit writes synchronously before returning.
		editor.commit();

	}
}
