/*
 * Builds one download list row in code: an icon, a middle column with the name and percent, a
 * speed line and a progress bar, then a thin divider and an action button. Clicking the button
 * runs onClick, which reads the button label. The open label calls openFile, which installs a
 * saved .apk or asks the system download manager to open the file by its id. Set the id and the
 * save path through their setters before that click, because openFile reads both.
 */
package com.qihoo.appstore.downloadlist;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.appstore.utils.ResourceUtils;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.DensityUtils;
import com.qihoo.utils.PackageUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * DownloadListAdapter fills the public child views. When the adapter creates a row, it replaces
 * both this row's click listener and the button's with its own.
 */
public class DownloadItemView extends LinearLayout implements View.OnClickListener {
	public ImageView iconView;
	public TextView nameView;
	public TextView totalSizeView;
	public TextView currentSizeView;
	public TextView speedView;
	public TextView actionButton;
	public ProgressBar progressBar;
	public TextView percentView;
	/**
	 * Id in the system download manager, used by openFile only when savePath does not end in .apk.
	 */
	private long downloadId;
	/**
	 * Path or URI string of the downloaded file; an .apk ending selects the install branch in
	 * openFile.
	 */
	private String savePath;

	public DownloadItemView(Context context) {
		super(context);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// AbsListView params are needed because the row is a ListView item; the width fills the
		// list and the height wraps the content.
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
		int p10 = DensityUtils.dpToPx(10);
		iconView = new ImageView(context);
		LayoutParams loLayoutParams = new LayoutParams(DensityUtils.dpToPx(40), DensityUtils.dpToPx(40));
		loLayoutParams.setMargins(p10, p10, p10, p10);
		iconView.setLayoutParams(loLayoutParams);
		iconView.setImageResource(android.R.drawable.ic_menu_upload);
		this.addView(iconView);

		LinearLayout loLinearLayout = new LinearLayout(context);
		// Zero width with weight 1 gives this column the space left after the 40dp icon, the
		// divider and the 50dp button.
		loLinearLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		loLinearLayout.setOrientation(LinearLayout.VERTICAL);
		loLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(loLinearLayout);

		LinearLayout loRowLayout = new LinearLayout(context);
		loRowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		loRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		loRowLayout.setGravity(Gravity.CENTER_VERTICAL);
		loLinearLayout.addView(loRowLayout);

		nameView = new TextView(context);
		// Weight 1 lets the name fill the line and pushes the percent text to the right edge.
		LayoutParams loTextViewLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		nameView.setLayoutParams(loTextViewLayoutParams);
		nameView.setTextColor(0xFF333333);
		nameView.setTextSize(14);
		nameView.setSingleLine();
		loRowLayout.addView(nameView);

		percentView = new TextView(context);
		LayoutParams loPercentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		percentView.setLayoutParams(loPercentLayoutParams);
		percentView.setTextColor(0xFFAFB0B9);
		percentView.setTextSize(14);
		percentView.setSingleLine();
		loRowLayout.addView(percentView);

		loRowLayout = new LinearLayout(context);
		loRowLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		loRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		// GONE hides this size row completely, so totalSizeView and currentSizeView take no space
		// until a caller makes the row visible.
		loRowLayout.setVisibility(View.GONE);
		loLinearLayout.addView(loRowLayout);

		totalSizeView = new TextView(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		totalSizeView.setLayoutParams(layoutParams);
		totalSizeView.setTextColor(0xFF777777);
		totalSizeView.setTextSize(14);
		loRowLayout.addView(totalSizeView);

		currentSizeView = new TextView(context);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(p10, 0, 0, 0);
		currentSizeView.setLayoutParams(layoutParams);
		currentSizeView.setTextColor(0xFF777777);
		currentSizeView.setTextSize(14);
		loRowLayout.addView(currentSizeView);

		speedView = new TextView(context);
		LayoutParams loSpeedLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		speedView.setLayoutParams(loSpeedLayoutParams);
		speedView.setTextColor(0xFF777777);
		speedView.setTextSize(12);
		loLinearLayout.addView(speedView);

		int loPadding = DensityUtils.dpToPx(3);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		LayoutParams loProgressBarLayoutParms = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(15));
		loProgressBarLayoutParms.setMargins(0, loPadding, 0, loPadding);
		progressBar.setLayoutParams(loProgressBarLayoutParms);
		GradientDrawable backGroundDrawable = new GradientDrawable();
		backGroundDrawable.setColor(0xffe6e6e6);
		backGroundDrawable.setCornerRadius(loPadding);
		GradientDrawable progressDrawable = new GradientDrawable();
		progressDrawable.setColor(0xff28BF24);
		progressDrawable.setCornerRadius(loPadding);
		// The ClipDrawable draws the green layer from the left only up to the progress level, over
		// the grey background.
		LayerDrawable layers = new LayerDrawable(new Drawable[] { backGroundDrawable, new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL) });
		// ProgressBar looks up the layer tagged android.R.id.progress to apply the progress level
		// to it.
		layers.setId(0, android.R.id.background);
		layers.setId(1, android.R.id.progress);
		progressBar.setProgressDrawable(layers);
		loLinearLayout.addView(progressBar);
		View verticalDivider = new View(context);
		LayoutParams dividerLayoutParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
		dividerLayoutParams.setMargins(p10, p10, 0, p10);
		verticalDivider.setLayoutParams(dividerLayoutParams);
		verticalDivider.setBackgroundColor(0xFFF6F6F6);
		addView(verticalDivider);

		actionButton = new TextView(context);
		LayoutParams buttonLayoutParams = new LayoutParams(DensityUtils.dpToPx(50), LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.setMargins(p10, 0, p10, 0);
		// setPaddingRelative is only available from API 17
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			actionButton.setPaddingRelative(0, p10, 0, p10);
		}
		actionButton.setLayoutParams(buttonLayoutParams);
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setTextSize(12);
		actionButton.setTextColor(0xffAFB0B9);
		actionButton.setClickable(true);
		actionButton.setFocusable(true);
		actionButton.setOnClickListener(this);
		// The delete icon is looked up by name at run time; a result of zero or less leaves the
		// button as text only.
		int opIconId = ResourceUtils.getIdByName("drawable.action_delete");
		if (opIconId > 0) {
			Drawable opDrawable = getContext().getResources().getDrawable(opIconId);
			// setCompoundDrawables draws at the drawable's own bounds, so the bounds are set to
			// 24dp square before the icon goes above the label.
			opDrawable.setBounds(0, 0, DensityUtils.dpToPx(24), DensityUtils.dpToPx(24));
			actionButton.setCompoundDrawables(null, opDrawable, null, null);
		}
		addView(actionButton);
	}

	@SuppressLint("NewApi")
	private void openFile() {
		if (savePath != null && savePath.endsWith(".apk")) {
			Uri path = Uri.parse(savePath);
			File file = new File(path.getPath());
			if (file.exists()) {
				PackageUtils.installApk(AppContext.getContext(), savePath, 0);
			} else {
				Toast.makeText(getContext(), "文件已经被删除，请重新下载！", Toast.LENGTH_SHORT).show();
			}
		} else {
			DownloadManager dmManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
			try {
				dmManager.openDownloadedFile(downloadId);
			} catch (FileNotFoundException e) {
				Toast.makeText(getContext(), "打开文件失败，请重新下载！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click on the row itself comes from a LinearLayout, not a TextView, so only button
		// clicks reach the label checks. The labels must match the strings DownloadListAdapter
		// writes exactly.
		if (v instanceof TextView) {
			TextView button = (TextView) v;
			if ("打开".equals(button.getText())) {
				openFile();
			} else if ("取消".equals(button.getText())) {

			} else if ("继续".equals(button.getText())) {

			} else if ("删除".equals(button.getText())) {

			} else if ("暂停".equals(button.getText())) {

			}
		}
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

}
