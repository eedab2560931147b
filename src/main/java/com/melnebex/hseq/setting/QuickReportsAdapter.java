package com.melnebex.hseq.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per entry, for the small chooser dialogs.
 */
public class QuickReportsAdapter extends ArrayAdapter<String> {
	public QuickReportsAdapter(Context context, List<String> items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
