/*
 * Backs a list view with rows of two texts and a check box, held as ItemContainer records in an
 * in-memory list. addItem and clear change that list and call notifyDataSetChanged so an attached
 * list view redraws. getItemList hands out the live list, so a caller reads each item's ticked
 * state straight from the records. getView recycles row views and binds the check box both ways:
 * the box shows the item's flag, and a tick writes back into the same item.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List rows with a name, a smaller text under it and a check box. Ticking the box sets the
 * item's itemChecked.
 */
public class CheckedListViewAdapter extends BaseAdapter {

	public static class ItemContainer {
		public String itemText;
		public String itemSmallText;
		public boolean itemChecked;
	}

	private ArrayList<ItemContainer> _itemList;
	private LayoutInflater _inflater;

	public CheckedListViewAdapter(Context context) {
		_itemList = new ArrayList<ItemContainer>();
		_inflater = LayoutInflater.from(context);
	}

	public void addItem(String text, String smallText, boolean checked) {
		ItemContainer item = new ItemContainer();
		item.itemText = text;
		item.itemSmallText = smallText;
		item.itemChecked = checked;
		_itemList.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		_itemList.clear();
		notifyDataSetChanged();
	}

	public ArrayList<ItemContainer> getItemList() {
		return _itemList;
	}

	@Override
	public int getCount() {
		return _itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return _itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different item once clear has run and
		// new items are added.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.checked_list_item, parent, false);
		}
		// Declared final so the listener below captures the item bound in this call; on reuse a
		// new listener replaces it.
		final ItemContainer item = _itemList.get(position);
		((TextView) convertView.findViewById(R.id.itemText)).setText(item.itemText);
		((TextView) convertView.findViewById(R.id.itemSmallText)).setText(item.itemSmallText);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.itemChecked);
		// The row may be reused for another item: drop the old listener before setting the state.
		checkBox.setOnCheckedChangeListener(null);
		// The listener is null at this point, so setChecked cannot fire the previous binding's
		// listener and overwrite the flag of the item this row showed before.
		checkBox.setChecked(item.itemChecked);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.itemChecked = isChecked;
			}
		});
		return convertView;
	}
}
