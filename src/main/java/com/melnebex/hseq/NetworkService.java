package com.melnebex.hseq;

import android.content.Context;
import android.util.Log;

import no.melnebex.utils.AppConfiguration;

/**
 * Push registration. Push is switched off in every configuration of this app.
 */
public class NetworkService {
	private static NetworkService instance;

	private NetworkService() {
	}

	public static synchronized NetworkService getInstance() {
		if (instance == null) {
			instance = new NetworkService();
		}
		return instance;
	}

	public void registerDeviceForPush(Context context) {
		if (!AppConfiguration.PUSH_ENABLED) {
			return;
		}
		Log.w("NetworkService", "push is enabled but this build has no push service");
	}
}
