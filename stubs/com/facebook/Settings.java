// Stand-in for the Facebook SDK's install ping (an ad service, not rebuilt here): it records nothing
// and sends nothing.
package com.facebook;

import android.content.Context;

public final class Settings {
    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId) {
    }
}
