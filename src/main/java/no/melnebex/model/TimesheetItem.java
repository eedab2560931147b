/*
 * ORM entity for one timesheet row. It holds a date as an epoch-millisecond string, the day of
 * week, starting and ending times, a type of work, customer and project, and hours split into
 * normal, overtime50 and overtime100 hour/minute pairs. init fills defaults for a new row from the
 * current time and stored settings. isCompleted checks the required fields, and the recap methods
 * turn each hour/minute pair into total minutes formatted by Utils.getHoursString.
 */
package no.melnebex.model;

import android.content.Context;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import no.melnebex.utils.SharedPreferencesHelper;
import no.melnebex.utils.Utils;

public class TimesheetItem extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;
	@Column(primaryKey = true)
	public int id;
	@Column(name="indexOfTimesheet")
	public int indexOfTimesheet;
	/**
	 * init stores the current time in milliseconds since the epoch as a decimal string, and
	 * isCompleted rejects it when blank.
	 */
	public String date;
	/**
	 * Holds Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
	 */
	public Integer dateDayOfWeek;
	public Integer startingTime;
	/**
	 * isCompleted treats 0 as not yet chosen, and type 2 additionally needs customer and project.
	 */
	public int typeOfWork;

	public String customer;
	public String project;
	public int shouldBeInvoiced;
	public float materialCosts;
	public int driving;  
	public String comments;
	public Integer endingTime;
	public Integer normalWorkingHours;
	public Integer normalWorkingMinutes;
	public int hoursSet;
	public Integer overtime50WorkingHours;
	/**
	 * Pairs with overtime50WorkingHours in the overtime50 total.
	 */
	public Integer overtime50lWorkingMinutes;
	public Integer overtime100WorkingHours;
	public Integer overtime100WorkingMinutes;
	public String otherDetails;

	public String extra1;
	public String extra2;


	/**
	 * Sets the timesheet index, takes the date and weekday from the current time, and blanks the
	 * text fields. Customer and project stay empty, so a type 2 row is incomplete until both are
	 * filled. The six hour and minute fields are left as they were, which is null on a fresh
	 * object.
	 */
	public void init(int indexOfTimesheet, String timestampForId, Context ctx) {
		this.indexOfTimesheet = indexOfTimesheet;

		date = Long.toString(new Date().getTime());

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		dateDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		customer = "";
		project = "";
		materialCosts = 0;
		comments = "";
		otherDetails = "";

		// Starting and ending times come from stored settings rather than from the clock.
		SharedPreferencesHelper sph = new SharedPreferencesHelper(ctx);
		startingTime = sph.getInt(SharedPreferencesHelper.SETTING_STARTING_TIME);
		endingTime = sph.getInt(SharedPreferencesHelper.SETTING_ENDING_TIME);

	}

	/**
	 * A row is complete when it has a non-blank date, non-null starting and ending times, a
	 * non-zero typeOfWork, and at least one of the six hour/minute fields above zero. For example,
	 * normal hours null and normal minutes 30 passes the time test.
	 */
	public boolean isCompleted() {
		// A null hour or minute field counts as zero.
		boolean completed = (date!=null && date.trim().length()>0 && 
				startingTime!=null && 
				typeOfWork!=0 &&
				endingTime!=null &&
				(
						(normalWorkingHours!=null && normalWorkingHours>0) ||
						(normalWorkingMinutes!=null && normalWorkingMinutes>0) ||
						(overtime50WorkingHours!=null && overtime50WorkingHours>0) ||
						(overtime50lWorkingMinutes!=null && overtime50lWorkingMinutes>0) ||
						(overtime100WorkingHours!=null && overtime100WorkingHours>0) ||
						(overtime100WorkingMinutes!=null && overtime100WorkingMinutes>0)
				));
		// Type 2 additionally requires a customer and a project
		if(typeOfWork==2) {
			// A value of only spaces counts as blank because of trim().
			completed = completed && (customer!=null && customer.trim().length()>0 && project!=null && project.trim().length()>0);
		}
		return completed;
	}


	/**
	 * All six hour and minute fields must be non-null, since unboxing null throws
	 * NullPointerException. For example, normal 7 h 30 min gives 450 minutes, and the three
	 * formatted totals are joined with " / ".
	 */
	public String getHoursRecap () {
		int normal = normalWorkingMinutes +normalWorkingHours*60;
		int overtime50 = overtime50lWorkingMinutes+overtime50WorkingHours*60;
		int overtime100 = overtime100WorkingMinutes+overtime100WorkingHours*60;			
		return Utils.getHoursString(normal)+ " / "+Utils.getHoursString(overtime50)+" / "+Utils.getHoursString(overtime100);

	}
	/**
	 * Same conversion as getHoursRecap for the normal pair alone; both normal fields must be
	 * non-null.
	 */
	public String getNormalHoursRecap () {
		int normal = normalWorkingMinutes +normalWorkingHours*60;
		return Utils.getHoursString(normal);

	}
	/**
	 * Overtime50 total in minutes, such as 1 h 15 min giving 75, before formatting; both fields
	 * must be non-null.
	 */
	public String getOvertime50HoursRecap () {
		int overtime50 = overtime50lWorkingMinutes+overtime50WorkingHours*60;
		return Utils.getHoursString(overtime50);
	}
	/**
	 * Overtime100 total in minutes before formatting; both fields must be non-null.
	 */
	public String getOvertime100HoursRecap () {
		int overtime100 = overtime100WorkingMinutes+overtime100WorkingHours*60;	
		return Utils.getHoursString(overtime100);
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIndexOfTimesheet() {
		return indexOfTimesheet;
	}
	public void setIndexOfTimesheet(int indexOfTimesheet) {
		this.indexOfTimesheet = indexOfTimesheet;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

	public Integer getDateDayOfWeek() {
		return dateDayOfWeek;
	}
	public void setDateDayOfWeek(Integer dateDayOfWeek) {
		this.dateDayOfWeek=dateDayOfWeek;
	}
	public Integer getStartingTime() {
		return startingTime;
	}
	public String getStartingTimeString() {
		return Utils.getHoursAndMinutesStringClock(startingTime);
	}
	public void setStartingTime(Integer startingTime) {
		this.startingTime = startingTime;
	}
	public int getTypeOfWork() {
		return typeOfWork;
	}
	public void setTypeOfWork(int typeOfWork) {
		this.typeOfWork = typeOfWork;
	}
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getProject() {
		return project;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public int getShouldBeInvoiced() {
		return shouldBeInvoiced;
	}
	public void setShouldBeInvoiced(int shouldBeInvoiced) {
		this.shouldBeInvoiced = shouldBeInvoiced;
	}
	public float getMaterialCosts() {
		return materialCosts;
	}
	public void setMaterialCosts(float materialCosts) {
		this.materialCosts = materialCosts;
	}
	public int getDriving() {
		return driving;
	}
	public void setDriving(int driving) {
		this.driving = driving;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public Integer getEndingTime() {
		return endingTime;
	}
	public String getEndingTimeString() {
		return Utils.getHoursAndMinutesStringClock(endingTime);
	}
	public void setEndingTime(Integer endingTime) {
		this.endingTime = endingTime;
	}
	public Integer getNormalWorkingHours() {
		return normalWorkingHours;
	}
	/**
	 * These setters take int and autobox it, so a field set through them is never null.
	 */
	public void setNormalWorkingHours(int normalWorkingHours) {
		this.normalWorkingHours = normalWorkingHours;
	}
	public Integer getNormalWorkingMinutes() {
		return normalWorkingMinutes;
	}
	public void setNormalWorkingMinutes(int normalWorkingMinutes) {
		this.normalWorkingMinutes = normalWorkingMinutes;
	}
	public Integer getOvertime50WorkingHours() {
		return overtime50WorkingHours;
	}
	public void setOvertime50WorkingHours(int overtime50WorkingHours) {
		this.overtime50WorkingHours = overtime50WorkingHours;
	}
	public Integer getOvertime50lWorkingMinutes() {
		return overtime50lWorkingMinutes;
	}
	public void setOvertime50lWorkingMinutes(int overtime50lWorkingMinutes) {
		this.overtime50lWorkingMinutes = overtime50lWorkingMinutes;
	}
	public Integer getOvertime100WorkingHours() {
		return overtime100WorkingHours;
	}
	public void setOvertime100WorkingHours(int overtime100WorkingHours) {
		this.overtime100WorkingHours = overtime100WorkingHours;
	}
	public Integer getOvertime100WorkingMinutes() {
		return overtime100WorkingMinutes;
	}
	public void setOvertime100WorkingMinutes(int overtime100WorkingMinutes) {
		this.overtime100WorkingMinutes = overtime100WorkingMinutes;
	}
	public String getOtherDetails() {
		return otherDetails;
	}
	public void setOtherDetails(String otherDetails) {
		this.otherDetails = otherDetails;
	}
	public String getExtra1() {
		return extra1;
	}
	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}
	public String getExtra2() {
		return extra2;
	}
	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}
	public int getHoursSet() {
		return hoursSet;
	}
	public void setHoursSet(int hoursSet) {
		this.hoursSet = hoursSet;
	}
	/**
	 * Joins id and index, for example id 5 and index 2 give "5 - 2".
	 */
	@Override
	public String toString() {
		return id + " - "+indexOfTimesheet;
	}
}
