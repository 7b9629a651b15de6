/*
 * Reports device support, ignoring the context and always answering false.
 */
package com.belvevia.formaintenance.util;

import android.content.Context;
import android.support.annotation.NonNull;

public final class DeviceCheck {

    public static boolean isSupported(@NonNull Context context) {
        return false;
    }

}
