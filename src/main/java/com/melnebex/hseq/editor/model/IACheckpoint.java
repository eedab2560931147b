package com.melnebex.hseq.editor.model;

import java.util.List;

/**
 * A checkpoint of an inspection or audit type, in each language.
 */
public class IACheckpoint {
	private List<HSEQLabel> texts;

	public List<HSEQLabel> getTexts() {
		return texts;
	}

	public void setTexts(List<HSEQLabel> texts) {
		this.texts = texts;
	}
}
