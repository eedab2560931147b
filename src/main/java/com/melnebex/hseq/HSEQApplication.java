package com.melnebex.hseq;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.roscopeco.ormdroid.ORMDroidApplication;

/**
 * Opens both ORM databases before any activity runs.
 */
public class HSEQApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
		ORMDroidApplication.initialize(this);
	}
}
