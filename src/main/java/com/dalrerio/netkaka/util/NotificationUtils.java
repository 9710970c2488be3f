/*
 * Removes this app's notifications through the system NotificationManager, either one by id or all
 * at once, looking the service up from the given context on each call.
 */
package com.dalrerio.netkaka.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {
	public static void cleanNotify(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    public static void clearAll(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
