package com.qihoo.downloadservice;

import com.qihoo.utils.AppLog;

/**
 * Stand-in: root access (which a rooted device grants for silent installs) is a device capability
 * that this host lacks, so requestRoot only logs that no root is asked for.
 */
public class RootHandler {
	private static final String TAG = "RootHandler";

	public void requestRoot() {
		AppLog.debug(TAG, "requestRoot: no root access on this host");
	}
}
