/*
 * Shows a title-less dialog listing two report names taken from the form1 and form2 strings.
 * Tapping a row dismisses the dialog and reports the row's 1-based number to the listener.
 */
package com.melnebex.hseq.quickreports;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnebex.hseq.setting.QuickReportsAdapter;

import java.util.Arrays;
import java.util.List;

import no.melnebex.hseq.tv2.R;

public class QuickreportDialog extends Dialog {
	private Context context;
	private List<String> quickreports;
	private QuickreportListener listener;
	
	/**
	 * Receives the number of the chosen row, counting from 1.
	 */
	public interface QuickreportListener{
		public void onQuickreportSelected(int i);
	}
	
	/**
	 * Must be set before the user taps a row, because the click handler calls it directly.
	 */
	public void setListener(QuickreportListener listener) {
		this.listener = listener;
	}

	public QuickreportDialog(Context context) {
		super(context);
		this.context = context;
		quickreports = Arrays.asList(context.getString(R.string.form1), context.getString(R.string.form2));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quickreport_dialog);
        
        ListView listview = (ListView) findViewById(R.id.listview);
        QuickReportsAdapter adapter = new QuickReportsAdapter(context, quickreports);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// Adds 1 to the 0-based position, so tapping the second row passes 2.
				listener.onQuickreportSelected(position+1);
			}
		});
	}
}
