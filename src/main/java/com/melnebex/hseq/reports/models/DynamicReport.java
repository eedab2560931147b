/*
 * Assembles the ordered list of ReportItem fields shown in a report form. A few fields vary by an
 * integer report kind. When automatic mail is enabled in the app configuration, an email-receiver
 * spinner is appended at the end. Each call builds and returns a new list.
 */
package com.melnebex.hseq.reports.models;

import android.content.Context;

import java.util.ArrayList;

import com.melnebex.hseq.reports.models.ReportItem.FieldTypeEnum;
import com.melnebex.hseq.reports.models.ReportItem.SpinnerTypeEnum;
import com.melnebex.hseq.reports.models.ReportItem.TextFieldTypeEnum;

import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.AppConfiguration;

public class DynamicReport {

	/**
	 * Kinds 3 and 6 get an improvement-area spinner and a single proposal description. Every other
	 * value, including out-of-range ones, gets the incident-type spinner plus incident and action
	 * descriptions. Spinners are built with the Empty array resource, so they get no choices from
	 * this method.
	 */
	public static ArrayList<ReportItem> getReportItemListByIndex(Context context, int i) {
		ArrayList<ReportItem> reportItemList = new ArrayList<ReportItem>();
		reportItemList.add(new ReportItem("Date and time", FieldTypeEnum.textfield, TextFieldTypeEnum.datetime, "t1", true));
		reportItemList.add(new ReportItem("Location", FieldTypeEnum.spinner, TextFieldTypeEnum.normal, "t2", true, R.array.Empty));
		reportItemList.add(new ReportItem("Department", FieldTypeEnum.spinner, TextFieldTypeEnum.normal, "t3", false, R.array.Empty));

		// Safety proposal
		if(i == 3 || i == 6) {
			reportItemList.add(new ReportItem("Improvement area", FieldTypeEnum.spinner, TextFieldTypeEnum.normal, "t5", false, R.array.Empty));
		} else {
			reportItemList.add(new ReportItem("Type of incident", FieldTypeEnum.spinner, TextFieldTypeEnum.normal, "t4", false, R.array.Empty));
		}
		// Database ids do not follow field order: t5 and t8 appear only for kinds 3 and 6, and t4,
		// t7 and t9 only for other kinds.
		reportItemList.add(new ReportItem("Project/Reference", FieldTypeEnum.textfield, "t6", false));

		// Safety proposal
		if(i == 3 || i == 6) {
			reportItemList.add(new ReportItem("Describe the proposal", FieldTypeEnum.largetext, "t8", false));
		}
		else {
			reportItemList.add(new ReportItem("Describe the incident", FieldTypeEnum.largetext, "t7", false));
			reportItemList.add(new ReportItem("What did you do about it", FieldTypeEnum.largetext, "t9", false));
		}

		if(AppConfiguration.AUTOMAIL_ENABLED) {
			// This mandatory spinner is tagged with the receiver spinner type so it can be told
			// apart from ordinary spinners. Its title is the only one read from string resources,
			// which is the sole use of the Context.
			ReportItem nameObj = new ReportItem(context.getString(R.string.receiver_of_email), FieldTypeEnum.spinner, TextFieldTypeEnum.normal, "receiver", true, R.array.Empty);
			nameObj.setSpinnerType(SpinnerTypeEnum.receiver);
			reportItemList.add(nameObj);
		}
		return reportItemList;
	}
}
