package com.melnebex.hseq.editor.model;

import java.util.List;

/**
 * A report field of the editor JSON: its column (the report's dbId), its labels and its spinner options.
 */
public class HSEQField {
	private String column;
	private List<HSEQLabel> labels;
	private List<HSEQOption> options;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public List<HSEQLabel> getLabels() {
		return labels;
	}

	public void setLabels(List<HSEQLabel> labels) {
		this.labels = labels;
	}

	public List<HSEQOption> getOptions() {
		return options;
	}

	public void setOptions(List<HSEQOption> options) {
		this.options = options;
	}
}
