/*
 * Supplies the rows of the download list. items holds a snapshot of the download manager's
 * records, taken at construction and again in refresh, while getItem returns the manager's current
 * record for the same id when it exists. getView fills a DownloadItemView with icon, name, speed,
 * progress and an action label chosen from the status, and tags the row and its button with the
 * record. onClick reads that tag and label to launch, install, cancel, pause or resume the
 * download.
 */
package com.qihoo.appstore.downloadlist;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.qihoo.appstore.drawable.DefaultIcon;
import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;
import com.qihoo.downloadservice.DownloadObjs;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.DensityUtils;
import com.qihoo.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DownloadListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Raw list of QHDownloadResInfo. Cancel and delete clicks remove entries from it directly, so
	 * those rows disappear before the next refresh.
	 */
	List items = new ArrayList();

	public DownloadListAdapter() {
		items.addAll(DownloadObjs.downloadInfoMgr.getDownloads().values());
	}

	/**
	 * Maps a status to the button label: pending gives cancel, running gives pause, paused gives
	 * resume, and any other status gives delete.
	 */
	private String getActionText(int status) {
		String text = "删除";
		switch (status) {
		case DownloadConsts.Status.STATUS_PENDING:
			text = "取消";
			break;
		case DownloadConsts.Status.STATUS_RUNNING:
			text = "暂停";
			break;
		case DownloadConsts.Status.STATUS_PAUSED:
			text = "继续";
			break;
		default:
			if (DownloadConsts.isStatusSuccess(status)) {
				text = "删除";
			}
			break;
		}
		return text;
	}

	/**
	 * Skips setText when the label already matches, so rebinding an unchanged row leaves the text
	 * as it is.
	 */
	private void setTextIfChanged(TextView textView, String text) {
		if (!textView.getText().equals(text)) {
			textView.setText(text);
		}
	}

	/**
	 * Percent done, computed in long before the int cast: 50 of 200 bytes gives 5000 / 200 = 25. A
	 * total of zero or less returns 0 instead of dividing by zero.
	 */
	public int getProgress(long totalSize, long curSize) {
		if (totalSize <= 0)
			return 0;
		return (int) (curSize * 100 / totalSize);
	}

	public void refresh() {
		items.clear();
		items.addAll(DownloadObjs.downloadInfoMgr.getDownloads().values());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		QHDownloadResInfo info = (QHDownloadResInfo) items.get(position);
		// Prefers the manager's live record so that status and byte counts are current; the
		// snapshot is used when the manager no longer has the id.
		QHDownloadResInfo target = DownloadObjs.downloadInfoMgr.getDownloadInfoById(info.id);
		if (target != null) {
			return target;
		}
		return info;
	}

	@Override
	public long getItemId(int position) {
		return new Random().nextInt();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row gets this adapter as the listener for both the row and its button, replacing
		// the row's own listener; recycled rows keep it.
		if (convertView == null) {
			convertView = new DownloadItemView(parent.getContext());
			((DownloadItemView) convertView).actionButton.setOnClickListener(this);
			convertView.setOnClickListener(this);
		}

		DownloadItemView holder = (DownloadItemView) convertView;
		QHDownloadResInfo info = (QHDownloadResInfo) getItem(position);
		// Both tags carry the record that onClick reads back.
		holder.setTag(info);
		holder.actionButton.setTag(info);
		if (!TextUtils.isEmpty(info.logoUrl)) {
			Picasso.with(holder.getContext()).load(info.logoUrl).placeholder(DefaultIcon.getDrawable()).resize(DensityUtils.dpToPx(50), DensityUtils.dpToPx(50)).into(holder.iconView);
		} else {
			holder.iconView.setImageDrawable(DefaultIcon.getDrawable());
		}

		holder.speedView.setTextColor(0xff000000);

		setTextIfChanged(holder.nameView, info.resName);

		if (!TextUtils.isEmpty(info.mSpeedText)) {
			setTextIfChanged(holder.speedView, "下载速度 " + info.mSpeedText);
		}

		// Waiting statuses show an indeterminate bar and leave the percent text unchanged.
		boolean isIndeterminate = DownloadConsts.isStatusWaiting(info.mStatus);

		ProgressBar progressBar = holder.progressBar;
		progressBar.setIndeterminate(isIndeterminate);

		if (!isIndeterminate) {
			int progress = getProgress(info.mTotalBytes, info.mCurrentBytes);
			holder.percentView.setText(progress + "%");
			progressBar.setProgress(progress);
		}

		// The progress bar, percent and speed are shown only while the download is neither
		// successful nor completed.
		if (!DownloadConsts.isStatusSuccess(info.mStatus) && !DownloadConsts.isStatusCompleted(info.mStatus)) {
			progressBar.setVisibility(View.VISIBLE);
			holder.percentView.setVisibility(View.VISIBLE);
			holder.speedView.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			holder.speedView.setVisibility(View.GONE);
			holder.percentView.setVisibility(View.GONE);
		}

		if (DownloadConsts.isStatusSuccess(info.mStatus)) {
			try {

				PackageInfo packageInfo = AppContext.getContext().getPackageManager()
						.getPackageInfo(info.resPackageName, 0);
				// The open label appears only when the installed versionCode is at least the
				// download's versionCode. An older installed version, like a package that is not
				// installed, gets the status label.
				if (packageInfo != null && packageInfo.versionCode >= Integer.parseInt(info.versionCode)) {
					setTextIfChanged(holder.actionButton, "打开");

				} else {
					setTextIfChanged(holder.actionButton, getActionText(info.mStatus));
				}

			} catch (PackageManager.NameNotFoundException e) {
				setTextIfChanged(holder.actionButton, getActionText(info.mStatus));
			}
		} else {
			setTextIfChanged(holder.actionButton, getActionText(info.mStatus));
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Button clicks dispatch on the label text. Open launches the package, and install
		// installs the saved file if it still exists. Cancel and delete remove the record from the
		// list, refresh the view, then cancel the download. Pause and resume go to the download
		// manager.
		if (v instanceof TextView) {
			TextView button = (TextView) v;
			QHDownloadResInfo info = (QHDownloadResInfo) button.getTag();
			if (info != null) {
				if ("打开".equals(button.getText())) {
					PackageUtils.launchApp(v.getContext(), info.resPackageName, null);
				} else if ("安装".equals(button.getText())) {
					QHDownloadResInfo target = DownloadObjs.downloadInfoMgr.getDownloadInfoById(info.id);
					String localFilePath = target == null ? null : target.savePath;
					if (localFilePath != null && new File(localFilePath).exists()) {
						PackageUtils.installApk(v.getContext(), localFilePath, 0);
					} else if (DownloadConsts.isStatusCompleted(info.mStatus)) {
						Toast.makeText(v.getContext(), "文件已经被删除，请重新下载。", Toast.LENGTH_SHORT).show();
					}

				} else if ("取消".equals(button.getText())) {
					items.remove(info);
					notifyDataSetChanged();
					DownloadManager.getInstance().cancelDownload(info);
				} else if ("删除".equals(button.getText())) {

					items.remove(info);
					notifyDataSetChanged();
					DownloadManager.getInstance().cancelDownload(info);

				} else if ("暂停".equals(button.getText())) {
					DownloadManager.getInstance().pauseDownload(info);
				} else if ("继续".equals(button.getText())) {
					DownloadManager.getInstance().startDownload(info, true);
				}
			}
		} else if (v instanceof DownloadItemView) {
			DownloadItemView itemView = (DownloadItemView) v;
			if ("打开".equals(itemView.actionButton.getText())) {
				onClick(itemView.actionButton);
			} else {
				QHDownloadResInfo info = (QHDownloadResInfo) v.getTag();
				if (info != null) {
					QHDownloadResInfo target = DownloadObjs.downloadInfoMgr.getDownloadInfoById(info.id);
					String localFilePath = target == null ? null : target.savePath;
					if (localFilePath != null && new File(localFilePath).exists()) {
						PackageUtils.installApk(v.getContext(), localFilePath, 0);
					} else if (DownloadConsts.isStatusCompleted(info.mStatus)) {
						Toast.makeText(v.getContext(), "文件已经被删除，请重新下载。", Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	}

}
