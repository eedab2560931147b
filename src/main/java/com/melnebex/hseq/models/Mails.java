package com.melnebex.hseq.models;

/**
 * One receiver of the EMAILS_JSON list, read with Gson.
 */
public class Mails {
	private String full_name;
	private String email;

	public String getFull_name() {
		return full_name;
	}

	public String getEmail() {
		return email;
	}
}
