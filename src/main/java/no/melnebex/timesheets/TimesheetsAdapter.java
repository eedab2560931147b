/*
 * Shows timesheets in two sections, open (sent = 0) then sent (sent = 1), each under a header row.
 * getView, getItem and getItemId share one position mapping: 0 is the first header, 1 to
 * open.size() are open timesheets, open.size()+1 is the second header, and later positions are
 * sent timesheets. Rows read TimesheetListFragment.isEdit to decide whether to show remove
 * buttons. A remove tap deletes the timesheet and calls the listener, and the fragment answers by
 * rebuilding the adapter.
 */
package no.melnebex.timesheets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.roscopeco.ormdroid.Query;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import no.melnebex.mellorautils.R;
import no.melnebex.model.Timesheet;

public class TimesheetsAdapter extends BaseAdapter {

	private SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
	private SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM");
	
	/**
	 * Timesheets with a sent value other than 0 or 1 fall into neither list and are not shown.
	 */
	private List<Timesheet> timesheetsOpen;
	private List<Timesheet> timesheetsSent;
	
	private LayoutInflater inflater;
    private Context context;
    private TimesheetsListener listener;
	
	/**
	 * Called after a row's timesheet is deleted, so the owner can reload the list.
	 */
	public interface TimesheetsListener {
		public void onDelete();
	}
	
	public TimesheetsAdapter(Context context, TimesheetsListener listener) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
        
		updateTimesheets();
	}
	
	public void updateTimesheets() {
        this.timesheetsOpen = Timesheet.query(Timesheet.class).where(Query.eql("sent", 0)).executeMulti();
        this.timesheetsSent = Timesheet.query(Timesheet.class).where(Query.eql("sent", 1)).executeMulti();
        
        // Redraws with the newly loaded lists; the list fragment calls this when leaving edit
        // mode.
        notifyDataSetChanged();
	}
	
	class ViewHolder {
        TextView titleLabel;
        TextView descriptionLabel;
        TextView dayStartLabel;
        TextView dayEndLabel;
        TextView monthStartLabel;
        TextView monthEndLabel;
        ImageButton removeButton;
        ImageView icon;
    }
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		
		// Rows: header, open timesheets, header, sent timesheets
		if (position == 0 || position == timesheetsOpen.size() + 1) {
			// Header and item rows are inflated fresh on every call and convertView is not reused,
			// so each row always has the layout its position needs.
			view  = inflater.inflate(R.layout.timesheet_list_header, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(position == 0 ? R.string.timesheet_list_inprogress : R.string.timesheet_list_completed);
		} else {
			final Timesheet timesheet;
			boolean isInProgress;
			
			if (position <= timesheetsOpen.size()) {
				timesheet = timesheetsOpen.get(position - 1);
				isInProgress = true;
			} else {
				// Example with 2 open and 3 sent timesheets: positions 4 to 6 map to sent indices
				// 0 to 2, since 4 - 2 - 2 = 0.
				timesheet = timesheetsSent.get(position - 2 - timesheetsOpen.size());
				isInProgress = false;
			}

			view = inflater.inflate(R.layout.timesheet_list_item, null);

			ViewHolder holder = new ViewHolder();
			holder.dayStartLabel = (TextView) view.findViewById(R.id.day_start);
			holder.dayEndLabel = (TextView) view.findViewById(R.id.day_end);
			holder.monthStartLabel = (TextView) view.findViewById(R.id.month_start);
			holder.monthEndLabel = (TextView) view.findViewById(R.id.month_end);
			holder.titleLabel = (TextView) view.findViewById(R.id.title);
			holder.descriptionLabel = (TextView) view.findViewById(R.id.subtitle);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.removeButton = (ImageButton) view.findViewById(R.id.remove);
			
			try {
				
				holder.titleLabel.setText(timesheet.getName());
				holder.descriptionLabel.setText(timesheet.getEmployeeNo());
				holder.icon.setImageDrawable(context.getResources().getDrawable(isInProgress ? R.drawable.timesheet_disclosure : R.drawable.timesheet_checkmark));
				holder.removeButton.setVisibility(TimesheetListFragment.isEdit ? View.VISIBLE : View.GONE);
				

				// Period bounds are stored as millisecond strings. A value that fails to parse is
				// caught below, and the date labels stay as inflated.
				Date startDate = new Date(Long.parseLong(timesheet.getPeriodStart()));
				Date endDate = new Date(Long.parseLong(timesheet.getPeriodEnd()));
				
				holder.dayStartLabel.setText(dayFormatter.format(startDate));
				holder.dayEndLabel.setText(dayFormatter.format(endDate));
				
				String month = monthFormatter.format(startDate);
				// The full month name is cut to its first three characters, or kept when shorter.
				holder.monthStartLabel.setText(month.subSequence(0, Math.min(3, month.length())));
				
				month = monthFormatter.format(endDate);
				holder.monthEndLabel.setText(month.subSequence(0, Math.min(3, month.length())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the timesheet from the database. The listener must rebuild the
					// adapter, because this adapter's lists still hold the deleted timesheet.
					timesheet.delete();
					TimesheetsAdapter.this.listener.onDelete();
				}
			});
		}
		
		return view;
	}

	@Override
	public int getCount() {
		// Adds two for the headers, so an empty database still shows both headers with a count of
		// 2.
		return timesheetsOpen.size() + timesheetsSent.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return (position == 0 || position == timesheetsOpen.size() + 1) ? 
				null : 
				(position <= timesheetsOpen.size() ? 
						timesheetsOpen.get(position - 1) : 
						timesheetsSent.get(position - 2 - timesheetsOpen.size()));
	}

	@Override
	public long getItemId(int position) {
		Timesheet timesheet = (Timesheet) getItem(position);
		// Headers return -1, and the list fragment uses that to ignore taps on them.
		return timesheet == null ? -1 : timesheet.getId();
	}

}
