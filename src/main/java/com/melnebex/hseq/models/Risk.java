/*
 * Holds one row of a risk assessment, stored through ORMDroid, with plain accessors and a
 * completeness check. isFinished decides whether the row has the fields it needs. What it needs
 * grows with the risk value and with whether an action was performed.
 */
package com.melnebex.hseq.models;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;

import java.io.Serializable;

public class Risk extends Entity  implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(primaryKey= true)
	public int id;
	
	public int sja_id;
	
	public String attr1;
	public String attr2;
	public String subtask;
	public String desc;
	/**
	 * isFinished only compares this with 1, and values of 1 or below need no action fields.
	 */
	public int riskValue;
	public String whichActions;
	public int actionPerformed = 2; // 1 = yes, 2 = no
	public int newRiskValue;
	public String comments;
	public int sort;
	
	
	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getSja_id() {
		return sja_id;
	}

	public void setSja_id(int sja_id) {
		this.sja_id = sja_id;
	}

	public String getAttr1() {
		return attr1;
	}

	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	public String getAttr2() {
		return attr2;
	}

	public void setAttr2(String attr2) {
		this.attr2 = attr2;
	}

	public String getSubtask() {
		return subtask;
	}

	public void setSubtask(String subtask) {
		this.subtask = subtask;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getRiskValue() {
		return riskValue;
	}

	public void setRiskValue(int riskValue) {
		this.riskValue = riskValue;
	}

	public String getWhichActions() {
		return whichActions;
	}

	public void setWhichActions(String whichActions) {
		this.whichActions = whichActions;
	}

	public int getActionPerformed() {
		return actionPerformed;
	}

	public void setActionPerformed(int actionPerformed) {
		this.actionPerformed = actionPerformed;
	}

	public int getNewRiskValue() {
		return newRiskValue;
	}

	public void setNewRiskValue(int newRiskValue) {
		this.newRiskValue = newRiskValue;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public boolean isFinished()
	{
		// Whitespace-only text counts as empty because each check trims first.
		if ( subtask == null || subtask.trim().length() == 0) return false;
		if ( desc == null || desc.trim().length() == 0) return false;
		// A risk value above 1 needs both an action text and attr1. Example: riskValue 3 with
		// whichActions "  " is not finished, while riskValue 1 needs neither field.
		if ( riskValue > 1 && (whichActions == null || whichActions.trim().length() == 0)) return false;
		if ( riskValue > 1 && (attr1 == null || attr1.trim().length() == 0)) return false;
		// With actionPerformed 1, a positive newRiskValue is required; the default of 2 skips this
		// check.
		if ( actionPerformed == 1 && newRiskValue <= 0) return false;
		
		return true; 
	}
}
