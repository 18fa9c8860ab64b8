/*
 * Builds and posts a start-download notification for each visible record. On API 26 and later it
 * first registers a low-importance channel, because the two-argument Builder needs an existing
 * channel. Older versions use the plain builder. The batch overload simply calls the single-record
 * method for each map value.
 */
package com.qihoo.downloadservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContext;

import java.util.HashMap;

/**
 * Posts a status-bar notification for each started download, tagged with the record's id, so a
 * record started again replaces its own. Hidden records (notVisible 1) get none.
 */
public class DownloadNotifyManager {
	private static final String CHANNEL_ID = "download";

	public void notifyDownload(QHDownloadResInfo info) {
		if (info.notVisible == 1) {
			return;
		}
		Context context = AppContext.getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// This runs on every call; registering a channel id that already exists does not
			// create a duplicate.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(TextUtils.isEmpty(info.resName) ? info.downloadUrl : info.resName)
				.setContentText("开始下载")
				.setAutoCancel(true);
		// The id is always 0, so only the tag (the record id) keeps the notifications of different
		// records apart.
		manager.notify(info.id, 0, builder.build());
	}

	public void notifyDownload(HashMap<String, QHDownloadResInfo> infos) {
		// An empty map posts nothing.
		for (QHDownloadResInfo info : infos.values()) {
			notifyDownload(info);
		}
	}
}
