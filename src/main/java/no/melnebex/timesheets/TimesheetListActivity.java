/*
 * Hosts TimesheetListFragment in its container with the recap and menu buttons hidden.
 * setHideRecapButton is called before the transaction because the fragment reads the flag when it
 * builds its view.
 */
package no.melnebex.timesheets;

import android.os.Bundle;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.mellorautils.R;

public class TimesheetListActivity extends BaseHSEQActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.timesheet_list_activity);
		
		TimesheetListFragment frg = new TimesheetListFragment();
		frg.setHideRecapButton(true);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, frg).commitAllowingStateLoss();
	}
	
}
