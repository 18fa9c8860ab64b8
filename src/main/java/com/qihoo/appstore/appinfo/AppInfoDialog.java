/*
 * Shows one app's page in a dialog fed by two queued JSON requests. onCreate builds the header and
 * the four-column recommended grid, then asks for the detail, answered by onResponse, and for the
 * comments, answered by CommentResponseHandler; a failure of either request ends in
 * onErrorResponse. A detail that parses fills the header and sets app, which the download button's
 * handler checks before acting. The dialog listens to the download manager only between onStart
 * and onStop, and each task change makes onNotifyDownloadInfo redraw the grid.
 */
package com.qihoo.appstore.appinfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.downloader.core.IDownloadServiceListener;
import com.android.httpstack.client.HttpClientManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.qihoo.appstore.drawable.DefaultIcon;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;
import com.qihoo.downloadservice.DownloadObjs;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.config.UrlConfig;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.utils.AppLog;
import com.qihoo.utils.DensityUtils;
import com.qihoo.utils.FormatUtils;
import com.qihoo.utils.UrlUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen dialog with one app's page: the header filled from the app's detail, its comments,
 * the recommended apps below them, and a download button. Back closes it. The recommended apps'
 * buttons are refreshed whenever the download manager reports a change.
 */
public class AppInfoDialog extends Dialog implements Response.Listener<JSONObject>, Response.ErrorListener,
        View.OnClickListener, IDownloadServiceListener {
    private static final String TAG = "AppInfoDialog";

    AppInfoHeaderView layout;
    /**
     * Null until onCreate runs, which is why onNotifyDownloadInfo checks it.
     */
    AppInfoAdapterFactory adapter;
    /**
     * Goes into both request urls; only the comments url passes it through UrlUtils.encodeUrl.
     */
    String packageName;
    // The app of the detail answer; null until it has come.
    ApkResInfo app;

    public AppInfoDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        // FILL gravity stretches the window over the whole screen, on top of the no-title theme.
        getWindow().setGravity(Gravity.FILL);
    }

    /**
     * The app to show, set before show().
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new AppInfoHeaderView(this, getContext());
        setContentView(layout);
        layout.downloadButton.setOnClickListener(this);
        // The requested package stands for the app's name until the detail has come.
        layout.nameView.setText(packageName);

        AppInfoSectionView section = new AppInfoSectionView(getContext());
        section.titleView.setText("相关推荐");
        section.gridView.setNumColumns(4);
        adapter = new AppInfoAdapterFactory();
        section.gridView.setAdapter(adapter);
        layout.bottomContainer.addView(section);
        adapter.loadFirstPage();

        HttpClientManager.getInstance().addRequest(new JsonObjectRequest(
                UrlBuilder.appendCommonParams(UrlBuilder.getDetailUrl(packageName)), null, this, this));
        // The comments path is appended to the host with no separator in between.
        String host = UrlConfig.useBackupHost ? UrlConfig.backupHost : UrlConfig.defaultHost;
        String commentsUrl = host + "Iservice/GetComments?pname=" + UrlUtils.encodeUrl(packageName);
        // Only the success handler differs between the two requests; both send their errors to
        // this dialog.
        HttpClientManager.getInstance().addRequest(new JsonObjectRequest(
                UrlBuilder.appendCommonParams(commentsUrl), null, new CommentResponseHandler(this, this), this));
    }

    /**
     * The detail answer, {"errno":"0","data":{app, developer, description, screenshots}}.
     */
    @Override
    public void onResponse(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        ApkResInfo info = new ApkResInfo();
        // Any one of these sends the answer to onErrorResponse with a null error: an errno other
        // than "0", no data object, or a failed parse. app then stays null, so the download button
        // does nothing.
        if (!"0".equals(response.optString("errno")) || data == null || !info.parse(data)) {
            onErrorResponse(null);
            return;
        }
        // Stored before the views are filled, so onClick can download the app.
        app = info;
        layout.nameView.setText(info.resName);
        layout.developerView.setText(data.optString("developer"));
        layout.sizeView.setText(FormatUtils.formatSize(info.resSize));
        layout.versionView.setText("v" + info.versionName);
        layout.descriptionView.setText(data.optString("description"));
        load(info.logoUrl, layout.iconView);
        JSONArray screenshots = data.optJSONArray("screenshots");
        // A missing array makes the loop run zero times. Each screenshot is 120dp wide and as tall
        // as its container, with a 5dp margin on every side.
        for (int i = 0; screenshots != null && i < screenshots.length(); i++) {
            ImageView shot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dip2px(120),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5));
            shot.setLayoutParams(lp);
            shot.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.screenshotContainer.addView(shot);
            load(screenshots.optString(i), shot);
        }
    }

    private void load(String url, ImageView view) {
        // A null or empty url shows the default icon right away. Otherwise Picasso shows the
        // default icon as a placeholder until the image loads.
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(DefaultIcon.getDrawable());
        } else {
            Picasso.with(getContext()).load(url).placeholder(DefaultIcon.getDrawable()).into(view);
        }
    }

    /**
     * A failed detail or comments request, or an answer without the app: the page keeps what it
     * shows.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // When called from onResponse, error is null and the log ends in "null".
        AppLog.e(TAG, "no detail or comments for " + packageName + ": " + error);
    }

    /**
     * The download button: downloads the app once its detail has come.
     */
    @Override
    public void onClick(View v) {
        if (app != null) {
            // The source tag is set on the shared ApkResInfo just before each download request.
            app.downLoadFrom = "appinfo";
            DownloadObjs.downloadServiceClientHelper.download(app);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A key of its own, the same in onStop.
        DownloadManager.getInstance().registerDownloadObserver(Process.myPid() + 4, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadManager.getInstance().unRegisterDownloadObserver(Process.myPid() + 4, this);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onNotifyDownloadInfo(QHDownloadResInfo info) {
        // Redraws the whole grid rather than only the changed app's item.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoConnection() {
    }

    @Override
    public void checkConditionByUser(QHDownloadResInfo info, int reason) {
    }
}
