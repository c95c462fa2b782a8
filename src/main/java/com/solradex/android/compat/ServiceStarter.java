/*
 * Passes the intent straight to Context.startForegroundService.
 */
package com.solradex.android.compat;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter {
    public static void startForegroundService(Context context, Intent i) {
        context.startForegroundService(i);
    }
}
