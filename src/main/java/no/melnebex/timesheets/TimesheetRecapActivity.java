/*
 * Shows per-type totals for one timesheet, the one whose id is held in the static
 * TimesheetActivity.timesheetId, so that field must be set before this activity starts. Only items
 * whose indexOfTimesheet equals that id are summed.
 */
package no.melnebex.timesheets;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.roscopeco.ormdroid.Query;

import java.util.List;

import no.melnebex.BaseReportActivity;
import no.melnebex.mellorautils.R;
import no.melnebex.model.TimesheetItem;

public class TimesheetRecapActivity extends BaseReportActivity {
	
	private ListView listView;
	private TimesheetRecapAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.timesheet_recap);	
		
		long id = TimesheetActivity.timesheetId;
		List<TimesheetItem> entries = TimesheetItem.query(TimesheetItem.class).where(Query.eql("indexOfTimesheet", id)).executeMulti();
		
		listView = (ListView) findViewById(R.id.listView);
		adapter = new TimesheetRecapAdapter(this, entries);
		listView.setAdapter(adapter);

		
		findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
