package no.melnebex.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;

import java.io.Serializable;

import no.melnebex.utils.SharedPreferencesHelper;

/**
 * A timesheet, stored through ormdroid. Its entries are the TimesheetItems whose indexOfTimesheet
 * is this id. The period and sentTimestamp are millisecond strings; sentTimestamp is "-1" until
 * the timesheet is sent.
 */
public class Timesheet extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(primaryKey = true)
	public int id;
	public String name;
	public String employeeNo;
	public String periodStart;
	public String periodEnd;
	public int sent;
	public String sentTimestamp;

	/**
	 * Takes the name and employee no from the settings; the period starts and ends now.
	 */
	public void init(SharedPreferencesHelper sph) {
		name = sph.getValue(SharedPreferencesHelper.SETTING_FIRST_NAME) + " " + sph.getValue(SharedPreferencesHelper.SETTING_LAST_NAME);
		employeeNo = sph.getValue(SharedPreferencesHelper.SETTING_EMPLOYEE_NO);
		periodStart = Long.toString(System.currentTimeMillis());
		periodEnd = periodStart;
		sent = 0;
		sentTimestamp = "-1";
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmployeeNo() {
		return employeeNo;
	}

	public String getPeriodStart() {
		return periodStart;
	}

	public String getPeriodEnd() {
		return periodEnd;
	}

	public String getSentTimestamp() {
		return sentTimestamp;
	}
}
