package com.melnebex.hseq.models;

/**
 * Holds the parsed side menu for the whole process.
 */
public class DataManager {
	private static DataManager instance;
	private Sidebar sidebar;

	private DataManager() {
	}

	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public Sidebar getSidebar() {
		return sidebar;
	}

	public void setSidebar(Sidebar sidebar) {
		this.sidebar = sidebar;
	}
}
