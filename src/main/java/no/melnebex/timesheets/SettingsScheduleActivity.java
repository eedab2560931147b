/*
 * Builds a grid of 15-minute steppers, one for each type of work (regular, 50% and 100% overtime)
 * and each day group (Mon–Fri, Saturday, Sunday), each bound to its own minutes value in sph. A
 * plus or minus tap reads the stored value, steps it within 0 to 1425 minutes and commits it. It
 * then refreshes only that stepper's label through updateTimeLabel.
 */
package no.melnebex.timesheets;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.mellorautils.R;
import no.melnebex.utils.Utils;

public class SettingsScheduleActivity extends BaseHSEQActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_schedule);
		
		findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        // The three arrays are indexed together: row i uses typesOfWork[i] and
        // typesOfWorkNames[i], and column j inside that row uses dailySchedule[j].
        int typesOfWork[] = {R.id.settings_schedule_regular_layout, 
        		R.id.settings_schedule_overtime50_layout, 
        		R.id.settings_schedule_overtime100_layout};
        
        String typesOfWorkNames[] = {getString(R.string.settings_schedule_regular), 
										getString(R.string.settings_schedule_overtime50), 
										getString(R.string.settings_schedule_overtime100)};
        
        int dailySchedule[] = {R.id.settings_schedule_mon_fri_stepper, 
        		R.id.settings_schedule_sat_stepper, 
        		R.id.settings_schedule_sun_stepper};
        
        for(int i = 0; i < typesOfWork.length; i++) {
        	
        	LinearLayout rowLayout = (LinearLayout)findViewById(typesOfWork[i]);
        	
        	TextView typeOfWorkHeader = (TextView) rowLayout.findViewById(R.id.settings_schedule_type_header);
        	typeOfWorkHeader.setText(typesOfWorkNames[i]);
        	
            for(int j = 0; j < dailySchedule.length; j++) {
            	// The key joins both indices, e.g. i=1 (50% overtime) and j=2 (Sunday) give
            	// "setting_schedule_12". Reordering the arrays would point rows at other stored
            	// values.
            	final String sphKey = "setting_schedule_" + i + j;
            	
            	final LinearLayout columnLayout = (LinearLayout)rowLayout.findViewById(dailySchedule[j]);
            	
            	final TextView timeLabel = (TextView) columnLayout.findViewById(R.id.settings_schedule_stepper_text);
            	Button plus = (Button) columnLayout.findViewById(R.id.settings_schedule_stepper_plus);
            	Button minus = (Button) columnLayout.findViewById(R.id.settings_schedule_stepper_minus);
            	
            	updateTimeLabel(timeLabel, sphKey);
            	
            	plus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int cValue = sph.getInt(sphKey);
						// Caps the value at 23*60+45 = 1425 minutes: at 1425, adding 15 gives
						// 1440, so the value stays at 1425.
						int newValue = cValue + 15 <= 23*60+45 ? cValue + 15 : cValue;
						sph.putInt(sphKey, newValue);
						sph.commit();
						updateTimeLabel(timeLabel, sphKey);
					}
				});
            	
            	minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int cValue = sph.getInt(sphKey);
						// Floors the value at zero: at 0, subtracting 15 would give -15, so the
						// value stays at 0.
						int newValue = cValue - 15 >= 0 ? cValue - 15 : cValue;
						sph.putInt(sphKey, newValue);
						sph.commit();
						updateTimeLabel(timeLabel, sphKey);
					}
				});
            	
            }
        	
        }
        
	}
	
	/**
	 * Reads the stored minutes for the key and shows them formatted by
	 * Utils.getHoursAndMinutesString. It runs once at setup and again after each tap.
	 */
	private void updateTimeLabel(TextView timeLabel, String sphKey) {
		timeLabel.setText(Utils.getHoursAndMinutesString(sph.getInt(sphKey)));
	}

}
