package com.melnebex.hseq.editor.model;

import java.util.List;

/**
 * An inspection or audit type with its labels and checkpoints.
 */
public class IAEditor {
	private List<HSEQLabel> labels;
	private List<IACheckpoint> checkpoints;

	public List<HSEQLabel> getLabels() {
		return labels;
	}

	public void setLabels(List<HSEQLabel> labels) {
		this.labels = labels;
	}

	public List<IACheckpoint> getCheckpoints() {
		return checkpoints;
	}

	public void setCheckpoints(List<IACheckpoint> checkpoints) {
		this.checkpoints = checkpoints;
	}
}
