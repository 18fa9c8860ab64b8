package com.qihoo.stat;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

/**
 * The app's front to the statistics SDK.
 */
public class StatHelper {

	/**
	 * debug switches the SDK's logging on; beta builds upload a new session at once (debug mode);
	 * manualMode keeps the SDK from starting its upload service.
	 */
	public static void init(Context context, boolean debug, String appKey, boolean beta, boolean manualMode) {
		QHStatAgent.init(context, appKey, debug, beta, manualMode);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, Object> params, int acc, Long dur,
			QHStatAgent.DataUploadLevel level, QHStatAgent.SamplingPlan plan) {
		QHStatAgent.onEvent(context, eventId, params, acc, dur, level, plan);
	}
}
