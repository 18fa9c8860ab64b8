package com.qihoo.downloadservice;

import android.util.SparseBooleanArray;

/**
 * Remembers, for each kind of data-network prompt, whether the user has been asked already, so
 * that each kind is asked about once.
 */
public class CheckDownloadConditionUI {
	private final SparseBooleanArray checked = new SparseBooleanArray();

	public synchronized boolean isNeedCheck(int dlgType) {
		return !checked.get(dlgType);
	}

	public synchronized void setChecked(int dlgType, boolean value) {
		checked.put(dlgType, value);
	}
}
