package com.qihoo.utils;

import android.content.pm.PackageManager;

public class AppIdUtils {

    /** uids of one user lie in a range of this size; the app id is the uid within it. */
    private static final int PER_USER_RANGE = 100000;

    /**
     * The installed package's app id: its uid without the user part, or the whole uid when
     * withUser is set; -1 when the package is not installed.
     */
    public static int getAppId(String packageName, boolean withUser) {
        try {
            int uid = AppContext.getContext().getPackageManager()
                    .getApplicationInfo(packageName, 0).uid;
            return withUser ? uid : uid % PER_USER_RANGE;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
