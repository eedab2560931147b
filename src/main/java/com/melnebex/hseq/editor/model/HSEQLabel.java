/*
 * One language-tagged text, the unit from which field, option and checkpoint labels are built as
 * lists.
 */
package com.melnebex.hseq.editor.model;

/**
 * A text in one language (en_US, nb_NO, ...).
 */
public class HSEQLabel {
	private String language;
	private String text;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
