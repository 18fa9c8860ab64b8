/*
 * Callback that DbLoadFinishNotifier invokes with its map.
 */
package com.qihoo.downloadmanager;

import java.util.HashMap;

public interface DbLoadListener {
    void onLoadDbFinish(HashMap hashMap);
}
