/*
 * Shows the given country names in a list dialog with no title and reports the chosen row by
 * position only, so the caller maps it back into its own array. setListener must be called before
 * a row is tapped.
 */
package com.melnebex.hseq.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;

import no.melnebex.hseq.tv2.R;

/**
 * Lists the countries and hands the tapped row's position to the listener.
 */
public class CountryDialog extends Dialog {
	private final Context context;
	private final String[] countries;
	private CountryListener listener;

	public interface CountryListener {
		public void onCountrySelected(int position);
	}

	public CountryDialog(Context context, String[] countries) {
		super(context);
		this.context = context;
		this.countries = countries;
	}

	public void setListener(CountryListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quickreport_dialog);

		ListView listview = (ListView) findViewById(R.id.listview);
		// QuickReportsAdapter shows one plain text row per country, so list positions match the
		// indexes of the countries array.
		listview.setAdapter(new QuickReportsAdapter(context, Arrays.asList(countries)));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first means the callback runs with this dialog already closing.
				dismiss();
				listener.onCountrySelected(position);
			}
		});
	}
}
