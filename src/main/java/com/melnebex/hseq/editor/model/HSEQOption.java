package com.melnebex.hseq.editor.model;

import java.util.List;

/**
 * A spinner option with its text in each language.
 */
public class HSEQOption {
	private List<HSEQLabel> labels;

	public List<HSEQLabel> getLabels() {
		return labels;
	}

	public void setLabels(List<HSEQLabel> labels) {
		this.labels = labels;
	}
}
