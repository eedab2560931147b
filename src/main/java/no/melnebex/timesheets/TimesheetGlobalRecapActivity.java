/*
 * Shows total worked minutes for each type of work across all timesheets, counting only timesheets
 * not yet sent or sent after the last reset. showList builds the list from the stored reset time.
 * The reset dialog stores the current time and calls showList again, so timesheets sent earlier
 * drop out of the totals. The back button is shown only when the starting intent carries
 * back=true, which TimesheetListFragment sets.
 */
package no.melnebex.timesheets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.roscopeco.ormdroid.Query;

import java.util.ArrayList;
import java.util.List;

import no.melnebex.BaseReportActivity;
import no.melnebex.mellorautils.R;
import no.melnebex.model.Timesheet;
import no.melnebex.model.TimesheetItem;
import no.melnebex.utils.SharedPreferencesHelper;
import no.melnebex.views.ASImageButton;

public class TimesheetGlobalRecapActivity extends BaseReportActivity {

	private ListView listView;
	private TimesheetRecapAdapter adapter;
	private ASImageButton backButton;
	private Button resetButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception ex) {}
		
		setContentView(R.layout.timesheet_global_recap);
		
		// Without extras, the back button stays hidden and cannot be clicked.
		boolean showBackButton = false;
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			showBackButton = bundle.getBoolean("back", false);
		}
		
		
		listView = (ListView) findViewById(R.id.listView);
		
		showList();
		
		
		this.backButton = (ASImageButton) findViewById(R.id.buttonBack);
		this.backButton.setVisibility(showBackButton ? View.VISIBLE : View.INVISIBLE);
		this.backButton.setClickable(showBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TimesheetGlobalRecapActivity.this.finish();
			}
		});
		
		
		resetButton = (Button) findViewById(R.id.buttonReset);
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(getString(R.string.timesheets_recap_reset));
				builder.setMessage(getString(R.string.timesheets_recap_reset_message));
				builder.setNegativeButton(getString(R.string.Cancel), null);
				builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	// From now on, every timesheet sent before this moment is left out of the
				    	// totals.
				    	sph.putLong(SharedPreferencesHelper.TIMESHEETS_LAST_RESET_TIMESTAMP, System.currentTimeMillis());
			        	sph.commit();
			        	
			        	showList();
				    }
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		
	}
	
	private void showList() {
		// Timesheets whose sent timestamp, in milliseconds, is greater than this value are
		// counted.
		long lastResetTimestamp = sph.getlong(SharedPreferencesHelper.TIMESHEETS_LAST_RESET_TIMESTAMP);
		
		List<Timesheet> timesheets = Timesheet.query(Timesheet.class).executeMulti();
		List<TimesheetItem> entries = new ArrayList<TimesheetItem>();
		
		for (Timesheet timesheet : timesheets) {
			// Only unsent timesheets and those sent after the last reset are counted
			if (timesheet.getSentTimestamp().equals("-1") || 
					Long.parseLong(timesheet.getSentTimestamp()) > lastResetTimestamp) {
				
				// Items are joined to their timesheet through indexOfTimesheet, with one query for
				// each counted timesheet.
				entries.addAll(TimesheetItem.query(TimesheetItem.class).where(Query.eql("indexOfTimesheet", timesheet.getId())).executeMulti());
				
			} 
		}
		
		// Each call makes a fresh adapter, so the totals are recomputed from the database.
		adapter = new TimesheetRecapAdapter(this, entries);
		listView.setAdapter(adapter);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs onCreate again on every resume, so the layout, listeners and totals are rebuilt and
		// pick up timesheets changed elsewhere.
		onCreate(null);
	}
	

}
