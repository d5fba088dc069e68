/*
 * Feeds a list of IconifiedText rows to a list view, drawing each row as a single padded TextView
 * with the icon to the left of the text.
 */
package com.fenrivio.inode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示IconifiedText列表的适配器：每行一个带图标的文字
 */
public class IconifiedTextListAdapter extends BaseAdapter {
	private Context context;
	private List<IconifiedText> items = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		this.context = context;
	}

	public void setListItems(List<IconifiedText> items) {
		// Keeps the caller's list itself, so later changes to that list show up in the counts and
		// rows read here.
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; anything else is replaced by a new
		// one.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		IconifiedText item = items.get(position);
		view.setText(item.getText());
		view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		view.setCompoundDrawablePadding(8);
		view.setPadding(8, 8, 8, 8);
		return view;
	}
}
