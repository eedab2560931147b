package com.melnebex.hseq.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The app's introduction text in one language.
 */
@Table(name="infotexts")
public class Infotext extends Model
{
	@Column(name="language")
	public String language;

	@Column(name="content")
	public String content;
}
