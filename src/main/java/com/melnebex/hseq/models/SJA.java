/*
 * A form record stored through ORMDroid with two variants: a QRA form, marked by attr1 holding
 * "QRA", and the default form. isFinished checks the fields each variant requires. isCompleted
 * checks only the closing fields that both variants share.
 */
package com.melnebex.hseq.models;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;

import java.io.Serializable;

public class SJA extends Entity  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Column(primaryKey= true)
	public int id;
	public String date;
	public String name;
	public String parti;
	public String projectName;
	public String location;
	public String mainTask;
	/**
	 * Must be above 0 for either check to pass; the default of 2 already passes.
	 */
	public int isTotal = 2;
	public String conclusion;
	public String signature1;
	public String signature2;
	/**
	 * Doubles as the variant flag, and setQRA overwrites whatever it held.
	 */
	public String attr1;
	public String attr2;
	/**
	 * A plain stored value; neither check reads or sets it.
	 */
	public int complete = 0;
	
	public void setQRA(){
		this.attr1 = "QRA";
	}
	
	public boolean isQRA(){
		
		// An exact, case-sensitive match, so "qra" or null means the default form.
		return this.attr1 != null && this.attr1.equals("QRA");
	}
	
	public int getId()
	{
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParti() {
		return parti;
	}
	public void setParti(String parti) {
		this.parti = parti;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getMainTask() {
		return mainTask;
	}
	public void setMainTask(String mainTask) {
		this.mainTask = mainTask;
	}
	public int getIsTotal() {
		return isTotal;
	}
	public void setIsTotal(int isTotal) {
		this.isTotal = isTotal;
	}
	public String getConclusion() {
		return conclusion;
	}
	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}
	public String getSignature1() {
		return signature1;
	}
	public void setSignature1(String signature1) {
		this.signature1 = signature1;
	}
	public String getSignature2() {
		return signature2;
	}
	public void setSignature2(String signature2) {
		this.signature2 = signature2;
	}
	
	public int getComplete()
	{
		return complete;
	}
	
	public void setComplete(int complete)
	{
		this.complete = complete;
	}
	
	public boolean isFinished()
	{		
		// Example: a QRA form with an empty location, but with date, name, projectName, conclusion
		// and signature1 filled and isTotal 2, is finished. The same data on the default form is
		// not.
		if ( isQRA())
		{
			// QRA: location and main task are not required
			if ( date == null || date.trim().equals("")) return false;
			if ( name == null || name.trim().equals("")) return false;
			if ( projectName == null || projectName.trim().equals("")) return false;
			if ( isTotal <= 0 ) return false;
			if ( conclusion == null || conclusion.trim().equals("")) return false;
			if ( signature1 == null || signature1.trim().equals("")) return false;
		}
		else{
			// SJA			
			if ( date == null || date.trim().equals("")) return false;
			if ( name == null || name.trim().equals("")) return false;
			if ( projectName == null || projectName.trim().equals("")) return false;
			if ( location == null || location.trim().equals("")) return false;
			if ( mainTask == null || mainTask.trim().equals("")) return false;
			if ( isTotal <= 0 ) return false;
			if ( conclusion == null || conclusion.trim().equals("")) return false;
			if ( signature1 == null || signature1.trim().equals("")) return false;
		}
		
		
		return true;
	}
	
	/**
	 * The same as the last three checks of isFinished, so a form can count as completed while its
	 * header fields are still empty.
	 */
	public boolean isCompleted(){
		if ( isTotal <= 0 ) return false;
		if ( conclusion == null || conclusion.trim().equals("")) return false;
		// Neither check ever requires signature2.
		if ( signature1 == null || signature1.trim().equals("")) return false;
		
		return true; 
	}
}
