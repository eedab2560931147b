/*
 * An ORMDroid entity holding one quick report row. QuickReportActivity fills its public fields
 * directly and calls save(), while readers use the getters. Being Serializable lets a whole report
 * travel as an intent extra.
 */
package com.melnebex.hseq.models;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;

import java.io.Serializable;

/**
 * A saved quick report. type is the form number 1-6; sent is 1 once it has been delivered.
 */
public class Report extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(primaryKey = true)
	public int id;
	public int type;
	public String date;
	public String locationStr;
	public String department;
	public String typeOfIncident;
	public String projectName;
	public String desc;
	public String doIt;
	public String receiver;
	public int sent;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getLocationStr() {
		return locationStr;
	}

	public String getDepartment() {
		return department;
	}

	public String getTypeOfIncident() {
		return typeOfIncident;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getDesc() {
		return desc;
	}

	public String getDoIt() {
		return doIt;
	}

	public String getReceiver() {
		return receiver;
	}

	/**
	 * Any value other than 1, including the default 0 of a new row, counts as not sent.
	 */
	public boolean isSent() {
		return sent == 1;
	}
}
