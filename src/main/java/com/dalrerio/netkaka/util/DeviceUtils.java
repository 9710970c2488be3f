/*
 * Maps a network interface value to a label: mobile data gets a localized string, Wi-Fi its own
 * name field, any other value a localized unknown text.
 */
package com.dalrerio.netkaka.util;

import android.content.Context;

import com.dalrerio.netkaka.R;
import com.dalrerio.netkaka.model.DeviceEnum;

public class DeviceUtils {
    public static String getDisplayName(DeviceEnum device, Context context) {
        String name;
        // A null device throws NullPointerException at this switch.
        switch (device) {
            case RMNET0:
                name = context.getString(R.string.rmnet_text);
                break;
            case WIFI0:
                name = device.name;
                break;
            default:
                name = context.getString(R.string.unknown_text);
                break;
        }
        return name;
    }
}
