/*
 * Returns the name field of the application's manifest info, which the crash handler uses to build
 * its log file name.
 */
package com.common.Log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppInfo {
    public static String getAppName(Context context)
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.name;
    }
}
