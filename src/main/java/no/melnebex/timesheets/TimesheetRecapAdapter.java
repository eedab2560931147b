/*
 * Sums worked minutes by type of work for the given items once, in the constructor, and shows one
 * row per type that cannot be clicked. Three SparseIntArrays hold the normal, 50% and 100%
 * overtime totals, keyed by type index. getView looks the totals up by row position plus one,
 * skipping the first type name.
 */
package no.melnebex.timesheets;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import no.melnebex.mellorautils.R;
import no.melnebex.model.TimesheetItem;
import no.melnebex.utils.Utils;

public class TimesheetRecapAdapter extends BaseAdapter {

	private String[] typeOfWorks;
	
	private LayoutInflater inflater;
	
	/**
	 * SparseIntArray returns 0 for a missing key, so a type with no items shows zero and the first
	 * add starts from zero.
	 */
	private SparseIntArray normalTotal;
	private SparseIntArray overtime50Total;
	private SparseIntArray overtime100Total;
	
	public TimesheetRecapAdapter(Context context, List<TimesheetItem> entries) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeOfWorks = context.getResources().getStringArray(R.array.timesheet_type_of_work);
        
        normalTotal = new SparseIntArray();
        overtime50Total = new SparseIntArray();
        overtime100Total = new SparseIntArray();
        
        
        // Totals in minutes, keyed by type of work
        for (TimesheetItem entry : entries) {
        	// Each item adds its minutes plus its hours times 60, e.g. 7 h 30 min adds 450 to its
        	// type's normal total.
        	normalTotal.put(entry.getTypeOfWork(), normalTotal.get(entry.getTypeOfWork()) + entry.getNormalWorkingMinutes() + entry.getNormalWorkingHours() * 60);
        	overtime50Total.put(entry.getTypeOfWork(), overtime50Total.get(entry.getTypeOfWork()) + entry.getOvertime50lWorkingMinutes() + entry.getOvertime50WorkingHours() * 60);
        	overtime100Total.put(entry.getTypeOfWork(), overtime100Total.get(entry.getTypeOfWork()) + entry.getOvertime100WorkingMinutes() + entry.getOvertime100WorkingHours() * 60);
        }
	}
	

	@Override
	public int getCount() {
		// Makes one row for each type name except the first, so a four-name array gives three
		// rows.
		return typeOfWorks.length - 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is for display only, so taps do nothing.
		return false;
	}
	
	class ViewHolder {
        TextView titleTextView;
        TextView normalTextView;
        TextView overtime50TextView;
        TextView overtime100TextView;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Builds the row's views once and caches them in the tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.timesheet_recap_row, null);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			holder.normalTextView = (TextView) convertView.findViewById(R.id.summaryNormal);
			holder.overtime50TextView = (TextView) convertView.findViewById(R.id.summaryOvertime50);
			holder.overtime100TextView = (TextView) convertView.findViewById(R.id.summaryOvertime100);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first type of work is skipped
		holder.titleTextView.setText(typeOfWorks[position + 1]);
		
		// Row 0 reads the totals stored under type 1, matching the title set above.
		holder.normalTextView.setText(Utils.getHoursAndMinutesString(normalTotal.get(position + 1)));
		holder.overtime50TextView.setText(Utils.getHoursAndMinutesString(overtime50Total.get(position + 1)));
		holder.overtime100TextView.setText(Utils.getHoursAndMinutesString(overtime100Total.get(position + 1)));
		
		return convertView;
	}

}
