package com.mobeta.android.dslv;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A SimpleCursorAdapter whose rows can be removed without touching the cursor: list positions map
 * onto the cursor rows that are left, so the rows after a removed one move up.
 */
public class ReportDragSortCursorAdapter extends SimpleCursorAdapter {
	private List<Integer> rows;

	public ReportDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	/**
	 * A new cursor brings back all of its rows.
	 */
	@Override
	public Cursor swapCursor(Cursor c) {
		rows = null;
		return super.swapCursor(c);
	}

	public void remove(int position) {
		rows().remove(position);
		notifyDataSetChanged();
	}

	private List<Integer> rows() {
		if (rows == null) {
			rows = new ArrayList<Integer>();
			for (int i = 0; i < super.getCount(); i++) {
				rows.add(i);
			}
		}
		return rows;
	}

	@Override
	public int getCount() {
		return rows().size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(rows().get(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(rows().get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(rows().get(position), convertView, parent);
	}
}
