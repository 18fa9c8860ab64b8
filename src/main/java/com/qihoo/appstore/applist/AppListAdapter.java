/*
 * Feeds a paged list of apps, fetched as JSON, to a ListView and turns each app's download or
 * install state into the text of its action button. loadPage builds the request URL and queues a
 * Volley request. PageResponseListener then appends the parsed items, records the page and clears
 * the loading flag, while PageErrorListener only clears the flag. The flag and the page number are
 * shared with those listeners and changed under the adapter's monitor, so at most one page request
 * is in flight at a time. onClick picks its action from the button's current text, so the labels
 * set in updateButtonState and getView also name the action to take.
 */
package com.qihoo.appstore.applist;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.httpstack.client.HttpClientManager;
import com.squareup.picasso.Picasso;
import com.qihoo.appstore.appinfo.AppInfoDialog;
import com.qihoo.appstore.drawable.DefaultIcon;
import com.qihoo.download.base.DownloadConsts.Status;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;
import com.qihoo.downloadservice.DownloadObjs;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.config.UrlConfig;
import com.qihoo.utils.PackageUtils;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Cleared and filled by PageResponseListener under the adapter's lock; getCount, getItem and
	 * getView read it without locking.
	 */
	public List<ApkResInfo> items=new ArrayList<ApkResInfo>();
	/**
	 * Last page that parsed without error; it stays 0 until the first response arrives, which
	 * keeps loadNextPage idle until then.
	 */
	int page=0;
	/**
	 * True while a page request is in flight; loadPage sets it and either listener resets it.
	 */
	boolean loading=false;
	
	/**
	 * Skips setText when the label already matches, so rebinding an unchanged row does no extra
	 * text update.
	 */
	private void setTextIfChanged(TextView button, String text){
		if (!button.getText().equals(text)) {
			button.setText(text);
		}
	}
	
	/**
	 * An installed copy with the same or a newer version code takes priority over any download
	 * state and shows Open. NameNotFoundException means the package is not installed, and the
	 * label then follows the download status.
	 */
	private void updateButtonState(QHDownloadResInfo info, AppListItemView view) {
		try {
			PackageInfo installed=AppContext.getContext().getPackageManager().getPackageInfo(info.resPackageName, 0);
			if (installed!=null) {
				if (installed.versionCode >= Integer.parseInt(info.versionCode)) {
					setTextIfChanged(view.actionButton, "打开");
					return;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {}
		int status = info.mStatus;
		if(Status.STATUS_PAUSED==status){
			setTextIfChanged(view.actionButton, "取消");
		}else if(Status.STATUS_SUCCESS==status){
			setTextIfChanged(view.actionButton, "安装");
		}else if(Status.STATUS_PAUSING==status){
			setTextIfChanged(view.actionButton,"暂停中");
		}else if(Status.STATUS_PENDING==status){
			setTextIfChanged(view.actionButton,"取消");
		}else if(Status.STATUS_RUNNING==status){
			setTextIfChanged(view.actionButton,"取消");
			long total = 0;
			long current = 0;
			// Progress is used only when the total is known and current does not exceed it;
			// otherwise percent stays 0.
			if(info.mTotalBytes != 0 && info.mCurrentBytes <= info.mTotalBytes){
				total = info.mTotalBytes;
				current = info.mCurrentBytes;
			}
			
			// Example: 3,500,000 of 10,000,000 bytes gives 35 and the label "35%"; anything under
			// 1% rounds down to 0 and shows the preparing label instead.
			long percent = (0 != total) ? (current * 100 / total) : 0;
			if(percent>0){
				setTextIfChanged(view.actionButton,percent+"%");
			}else{
				setTextIfChanged(view.actionButton,"准备中");
			}
			
		}else if(Status.STATUS_CANCELED==status){
			setTextIfChanged(view.actionButton,"下载");
		}else{
			setTextIfChanged(view.actionButton,"下载");
		}
		
	}
	
	public AppListItemView createItemView(ViewGroup parent){
		return new AppListItemView(parent.getContext());
	}
	
	
	/**
	 * Chooses the backup or default host from UrlConfig and appends the fixed recommendation
	 * query, so for page 2 the string ends with "page=2".
	 */
	private String buildRequestUrl(int page){
		StringBuilder sb=new StringBuilder();
		if (UrlConfig.useBackupHost) {
			sb.append(UrlConfig.backupHost);
		}else{
			sb.append(UrlConfig.defaultHost);
		}
		sb.append("Iservice/GetIndexRec?");
		sb.append("iszip=1&").append("logo_type=2&").append("deflate_field=1&")
		.append("bannertype=1&").append("apiversion=2&");
		sb.append("prepage=&curpage=recommend").append("&");
		sb.append("page=").append(page);
		return sb.toString();
		
	}
	
	/**
	 * This early check only saves a call; loadPage repeats the test and sets the flag in the same
	 * synchronized block.
	 */
	public void loadFirstPage(){
		synchronized (this) {
			if (loading) {
				return;
			}
		}
		loadPage(1);
	}
	
	/**
	 * Testing and setting loading in one synchronized block means a second call made before the
	 * response lands returns without queuing a request. The listener is given the requested page
	 * number, so the response can tell a reload (page 1, which clears items) from an append.
	 */
	public void loadPage(int pageNumber){
		synchronized (this) {
			if (loading) {
				return;
			}
			loading=true;
		}
		String url=UrlConfig.buildUrl(this.buildRequestUrl(pageNumber));		
		JsonObjectRequest req=new JsonObjectRequest(url,null, new PageResponseListener(this, pageNumber),
				new PageErrorListener(this));
		HttpClientManager.getInstance().addRequest(req);
	}
	
	/**
	 * Asks for page+1 only after at least one page has loaded; while page is still 0 it does
	 * nothing.
	 */
	public void loadNextPage(){
		synchronized (this) {
			if (loading) {
				return;
			}	
		}		
		if (page<1) {
			return;
		}
		loadPage(page+1);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	/**
	 * Listeners are attached only when a row is first created, so recycled rows keep them and only
	 * their content is rebound here. The item is stored as the tag of both the row and the button,
	 * which is how onClick finds it.
	 */
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		AppListItemView itemView;
		if (view==null) {
			view=createItemView(parent);
			itemView=(AppListItemView)view;
			itemView.setOnClickListener(this);
			itemView.actionButton.setOnClickListener(this);
		}else{
			itemView=(AppListItemView)view;
		}
		
		ApkResInfo item=items.get(pos);
		itemView.title.setText(item.resName);
		if (itemView.subtitle!=null) {
			itemView.subtitle.setText(item.singeWord);
		}
		// Prefers the 160 logo and falls back to logoUrl; with neither, the default icon is set
		// directly so a recycled row does not show the previous app's image.
		String iconUrl=item.logoUrl_160;
		if (TextUtils.isEmpty(iconUrl)) {
			iconUrl=item.logoUrl;
		}
		if (null!=itemView.icon && !TextUtils.isEmpty(iconUrl)) {			
			Picasso.with(view.getContext())
			.load(iconUrl)
			.placeholder(DefaultIcon.getDrawable())
			.resize(DensityUtils.dpToPx(50.0f), DensityUtils.dpToPx(50.0f))
			.into(itemView.icon);
		}else if (null!=itemView.icon) {
			itemView.icon.setImageDrawable(DefaultIcon.getDrawable());
		}
		// A row with no download record shows Download.
		QHDownloadResInfo downloadInfo=DownloadObjs.downloadInfoMgr.getDownloadInfoById(
				item.resPackageName, item.versionCode);
		if (downloadInfo!=null) {
			updateButtonState(downloadInfo, itemView);
		}else{
			setTextIfChanged(itemView.actionButton,"下载");
		}
		itemView.setTag(item);
		itemView.actionButton.setTag(item);
		return view;
	}

	
	@Override
	public void onClick(View view) {
		// The button's text selects the action, so these strings must match the ones set by
		// updateButtonState and getView.
		if (view instanceof TextView) {
			TextView tv=(TextView)view;
			ApkResInfo item=(ApkResInfo) tv.getTag();
			if ("下载".equals(tv.getText())) {				
				item.downLoadFrom="opensdk-zhushou";
				DownloadObjs.downloadServiceClientHelper.download(item);
			}else if ("安装".equals(tv.getText())) {
				QHDownloadResInfo downloadInfo=DownloadObjs.downloadInfoMgr.getDownloadInfoById(item.resPackageName,
						item.versionCode);
				// Install uses the saved file if it still exists and downloads again otherwise.
				String savePath =downloadInfo.savePath;
				if (new File(savePath).exists()) {
					PackageUtils.installApk(view.getContext(), savePath, 0);
				}
				else {
					DownloadObjs.downloadServiceClientHelper.download(item);
				}
			}else if ("取消".equals(tv.getText()) || "下载中".equals(tv.getText())
					|| "准备中".equals(tv.getText())) {
				QHDownloadResInfo downloadInfo = DownloadObjs.downloadInfoMgr.getDownloadInfoById(item.resPackageName, item.versionCode);
				DownloadManager.getInstance().cancelDownload(downloadInfo);
			}else{
				// A percentage label means a running download, which is cancelled like the other
				// in-progress labels.
				if (!TextUtils.isEmpty(tv.getText()) && tv.getText().toString().endsWith("%")) {
					QHDownloadResInfo downloadInfo = DownloadObjs.downloadInfoMgr.getDownloadInfoById(item.resPackageName, item.versionCode);
					DownloadManager.getInstance().cancelDownload(downloadInfo);
				}else if ("打开".equals(tv.getText())) {
					PackageUtils.launchApp(view.getContext(), item.resPackageName, null);
				}
				
			}
		}else if (view instanceof AppListItemView) {
			// Tapping the row of an installed app acts like tapping Open; any other row opens the
			// app info dialog for its package.
			AppListItemView itemView=(AppListItemView)view;
			if ("打开".equals(itemView.actionButton.getText())) {
				onClick(itemView.actionButton);
			}
			else{
				ApkResInfo tag = (ApkResInfo) view.getTag();
				if (null!=tag) {
					final AppInfoDialog appInfoDialog = new AppInfoDialog(view.getContext());
					appInfoDialog.setPackageName(tag.resPackageName);					
					appInfoDialog.show();
				}
			}
		}
	}

}
