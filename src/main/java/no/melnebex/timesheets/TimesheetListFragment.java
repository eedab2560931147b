/*
 * Lists timesheets through TimesheetsAdapter and lets the user open, create or delete them. The
 * static isEdit flag is shared with the adapter, which shows remove buttons while the flag is set;
 * the edit button toggles it and redraws the list. hideRecapButton must be set before the view is
 * created, because onCreateView and onActivityCreated read it to hide the menu, separator and
 * recap buttons. The adapter is rebuilt on resume and after each delete, so the list matches the
 * database.
 */
package no.melnebex.timesheets;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import no.melnebex.BaseHSEQFragment;
import no.melnebex.mellorautils.R;
import no.melnebex.model.Timesheet;
import no.melnebex.views.ASImageButton;

public class TimesheetListFragment extends BaseHSEQFragment {
	
	private ListView listView;
	private Button newTimesheetButton;
	private Button editButton;
	private Button recapButton;
	private ASImageButton buttonMenu;

	private TimesheetsAdapter adapter;
	/**
	 * Static, so it outlives this fragment, and TimesheetsAdapter.getView reads it directly.
	 */
	public static boolean isEdit = false;

	private boolean hideRecapButton;
	
	
	public void setHideRecapButton(boolean hideRecapButton) {
		this.hideRecapButton = hideRecapButton;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		
        View view = inflater.inflate(R.layout.timesheet_list, container, false);
        
        this.newTimesheetButton = (Button) view.findViewById(R.id.newTimesheet);
        this.listView = (ListView) view.findViewById(R.id.listView);
        this.editButton = (Button) view.findViewById(R.id.buttonEdit);
        this.recapButton = (Button) view.findViewById(R.id.buttonRecap);
        this.buttonMenu = (ASImageButton) view.findViewById(R.id.buttonMenu);
        if (!hideRecapButton) {
        	buttonMenu.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Sends a broadcast with action "toggle" to whatever receiver the host has
    				// registered.
    				TimesheetListFragment.this.getActivity().sendBroadcast(new Intent("toggle"));
    			}
    		});	
        } else {
        	buttonMenu.setVisibility(View.INVISIBLE);
        }
        
        view.findViewById(R.id.separator).setVisibility(hideRecapButton ? View.GONE : View.VISIBLE);
        
        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		recapButton.setVisibility(hideRecapButton ? View.GONE : View.VISIBLE);
		recapButton.setClickable(!hideRecapButton);
		recapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), TimesheetGlobalRecapActivity.class);
				i.putExtra("back", true);
				startActivity(i);
			}
		});
		
		setupAdapter();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Uses the adapter's own id mapping rather than the id argument the list passes
				// in.
				long itemId = adapter.getItemId(position);
				// Header rows have no timesheet and return -1
				if (itemId != -1) {
					Intent intent = new Intent(getActivity(), TimesheetActivity.class);
					intent.putExtra("timesheetId", itemId);
					startActivity(intent);
				}
			}
		});
		
		newTimesheetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves edit mode first, so the reloaded list shows no remove buttons.
				if (isEdit) {
					isEdit = false;
					editButton.setText(R.string.Edit);
					adapter.updateTimesheets();
				}
				// Until sph reports setup as done, this opens the settings dialog instead of
				// creating a timesheet.
				if (!sph.alreadySetup()) {
					showSettingsDialog();
				} else {
					createNewTimesheet();
				}
			}
		});
		
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEdit) {
					editButton.setText(R.string.Edit);
				} else {
					editButton.setText(R.string.Done);
				}
				isEdit = !isEdit;
				// Redraws the rows so each remove button follows the new isEdit value.
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void setupAdapter() {
		adapter = new TimesheetsAdapter(getActivity(), new TimesheetsAdapter.TimesheetsListener() {
			@Override
			public void onDelete() {
				// Rebuilding the adapter reloads both lists after a row has been deleted.
				setupAdapter();
			}
		});
		listView.setAdapter(adapter);
	}
	
	private void createNewTimesheet() {
		Timesheet timesheet = new Timesheet();
		timesheet.init(sph);
		timesheet.save();
		
		// Treats the timesheet with the highest id as the one just saved, then opens it by that
		// id.
		List<Timesheet> timesheets = Timesheet.query(Timesheet.class).orderBy("id").executeMulti();
		long id = timesheets.get(timesheets.size() - 1).getId();
		
		Intent intent = new Intent(getActivity(), TimesheetActivity.class);
		intent.putExtra("timesheetId", id);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setupAdapter();
	}
	
}
