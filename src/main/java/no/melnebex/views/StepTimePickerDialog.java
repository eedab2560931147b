package no.melnebex.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A time picker whose chosen time reaches the listener rounded to the nearest 15 minutes, at most
 * 23:45. For example 07:40 gives 07:45.
 */
public class StepTimePickerDialog extends TimePickerDialog {
	public static final int STEP = 15;

	public StepTimePickerDialog(Context context, final OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minutes) {
				int total = Math.min(Math.round((hour * 60 + minutes) / (float) STEP) * STEP, 24 * 60 - STEP);
				listener.onTimeSet(view, total / 60, total % 60);
			}
		}, hourOfDay, minute, is24HourView);
	}
}
