/*
 * A plain holder for one side menu entry. MasterActivity instantiates the class named by className
 * reflectively as a Fragment, so that class needs a public no-argument constructor; a null
 * className gives the entry no screen. SidebarAdapter falls back to the raw titleKey text when no
 * string resource has that name.
 */
package com.melnebex.hseq.models;

/**
 * One entry of SidebarModules.plist. titleKey and iconKey name a string and a drawable resource.
 */
public class SidebarModule {
	private String id;
	private String titleKey;
	private String iconKey;
	private String className;
	private boolean visible;
	private String visiblePrefKey;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitleKey() {
		return titleKey;
	}

	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getVisiblePrefKey() {
		return visiblePrefKey;
	}

	public void setVisiblePrefKey(String visiblePrefKey) {
		this.visiblePrefKey = visiblePrefKey;
	}
}
