/*
 * The caption set of one form, fixed at construction and built once per send, then handed with the
 * report to the PDF generator. Any caption may be an empty string when the form has no matching
 * field.
 */
package com.melnebex.hseq.models;

/**
 * The captions of one report form, as the PDF prints them.
 */
public class ReportLabel {
	private String title;
	private String incident;
	private String projectName;
	private String desc;
	private String doIt;

	public ReportLabel(String title, String incident, String projectName, String desc, String doIt) {
		this.title = title;
		this.incident = incident;
		this.projectName = projectName;
		this.desc = desc;
		this.doIt = doIt;
	}

	public String getTitle() {
		return title;
	}

	public String getIncident() {
		return incident;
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
}
