package com.qihoo.appstore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.appstore.applist.SimpleAppListDialog;
import com.qihoo.appstore.downloadlist.AppDownloadListDialog;
import com.qihoo.appstore.downloadthread.DownloadDbThreadStarter;
import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.downloadservice.ApkDataZipDownload;
import com.qihoo.downloadservice.CheckDownloadConditionUI;
import com.qihoo.downloadservice.DefaultDownloadParaComposer;
import com.qihoo.downloadservice.DownloadInfoMgr;
import com.qihoo.downloadservice.DownloadNotifyManager;
import com.qihoo.downloadservice.DownloadObjs;
import com.qihoo.downloadservice.DownloadServiceDelegate;
import com.qihoo.downloadservice.DownloadSuccessAction;
import com.qihoo.downloadservice.DownloadTaskEngine;
import com.qihoo.downloadservice.RootHandler;
import com.qihoo.downloadservice.UiFront;

/**
 * The start: sets up the download client, the statistics and the download database's thread, then
 * shows the recommended apps. Behind them, a button opens the download list.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Statistics first: the download engine reports each task's status as soon as it runs.
		StatReporter.init();
		DownloadDbThreadStarter.startThread();
		DownloadObjs.initDownload(new DownloadInfoMgr(), new DownloadSuccessAction(), new DownloadServiceDelegate(),
				new CheckDownloadConditionUI(), new DownloadNotifyManager(), new DefaultDownloadParaComposer(),
				new DownloadTaskEngine(), new ApkDataZipDownload(), new RootHandler(), new UiFront());

		LinearLayout content = new LinearLayout(this);
		content.setGravity(Gravity.CENTER);
		Button downloads = new Button(this);
		downloads.setText("下载管理");
		downloads.setOnClickListener(this);
		content.addView(downloads);
		setContentView(content);

		new SimpleAppListDialog(this).show();
	}

	@Override
	public void onClick(View v) {
		new AppDownloadListDialog(this).show();
	}
}
