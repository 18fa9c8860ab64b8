package com.qihoo.appstore.utils;

import android.content.Context;

import com.qihoo.utils.AppContext;

/**
 * Resource ids looked up by name in the app's own package.
 */
public class ResourceUtils {

    /**
     * The id of "type.name", e.g. "drawable.action_delete"; 0 when there is no such resource.
     */
    public static int getIdByName(String typeAndName) {
        int dot = typeAndName.indexOf('.');
        if (dot < 0) {
            return 0;
        }
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(typeAndName.substring(dot + 1),
                typeAndName.substring(0, dot), context.getPackageName());
    }
}
