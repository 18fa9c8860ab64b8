/*
 * Callbacks that NetworkStateMonitor fires for connectivity, screen-on and screen-off broadcasts,
 * each given the current network availability and network category.
 */
package com.qihoo.sdk.report.common;

import java.util.EventListener;

/**
 * 广播接收者 网络，开屏，锁屏的状态监听接口
 */
public interface StateListener extends EventListener {
    public void onConnectivityChanged(boolean isNetWorkAvailable, int ntype);

    public void onScreenOn(boolean isNetWorkAvailable, int ntype);

    public void onScreenOff(boolean isNetWorkAvailable, int ntype);
}
