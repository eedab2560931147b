/*
 * Shows a list of handbook titles read from a string array resource. Tapping any row opens a
 * dialog titled with that row's text. The dialog body is fixed HTML text with tappable links, in
 * Norwegian when the saved language is "no" and in English otherwise. The back button closes the
 * screen.
 */
package com.melnebex.hseq.quickreports;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.dina.ui.model.Item;
import br.com.dina.ui.widget.UITableView;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.SharedPreferencesHelper;

public class HandbookActivity extends BaseHSEQActivity {

	UITableView tableView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handbookactivity);

		// The table must be looked up before createList adds rows to it.
		tableView = (UITableView) findViewById(R.id.tableView);

		createList();
		// commit() runs only after createList has added every row.
		tableView.commit();

		findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Adds one row per entry of the handbook array, in array order, so a row's index equals its
	 * array index.
	 */
	private void createList() {
		String[] items = getResources().getStringArray(R.array.handbook);

		CustomClickListener listener = new CustomClickListener();
		tableView.setClickListener(listener);

		for(int i=0;i<items.length;i++) {		
			Item item = new Item(items[i]);
			// Each row carries only its title, with the summary set to null.
			item.setSummary(null);
			tableView.addItem(item);
		}
	}

	private class CustomClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			// Reads the same array again because rows were added in array order. For example,
			// index 2 gives the third entry, which is that row's title.
			String[] items = getResources().getStringArray(R.array.handbook);
			showHandbookDialog(1, items[index]);
		}

	}

	/**
	 * Inflates a text view layout, fills it with HTML chosen by the saved language, and shows it
	 * in an alert dialog titled with the tapped item.
	 */
	private void showHandbookDialog(int section, String title) {
		LayoutInflater layoutInflater = getLayoutInflater();
		final View dialoglayout = layoutInflater.inflate(R.layout.view_textview, null);
		TextView tvContent = (TextView)dialoglayout.findViewById(R.id.TV_content);
		// Without LinkMovementMethod, the anchor links in the HTML text would show but not respond
		// to taps.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		String lang = sph.getValue(SharedPreferencesHelper.LANGUAGE);
		// A null language, or any value other than "no", falls back to the English text.
		if(lang != null && lang.equals("no"))
			tvContent.setText(Html.fromHtml("I bedriftstilpassede versjoner av HSEQ Free kan man I tillegg til å få tilpasset egne HMSK-rapporteringsrutiner også inkludere bl.a. HMS-/kvalitetshåndboken. Mulighetene er nærmest uendelige! Ta kontakt på <a href=\"mailto:post@company.example\">post@company.example</a> eller se <a href=\"http://www.company.example\">www.company.example</a> for mer informasjon."));
		else
			tvContent.setText(Html.fromHtml("In customised versions of the app, you may add e.g. your own HSEQ-manual / handbook in addition to your HSEQ reporting systematics. The possibilities are more or less endless! Contact us at <a href=\"mailto:post@company.example\">post@company.example</a> or have a look at <a href=\"http://www.company.example\">www.company.example</a> to find out more."));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The OK listener is empty, so pressing the button only closes the dialog.
		builder.setTitle(title).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		builder.setView(dialoglayout);
		AlertDialog alert = builder.create();
		alert.show();
	}

}
