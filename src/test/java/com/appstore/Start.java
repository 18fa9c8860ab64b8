package com.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.appstore.MainActivity;
import com.qihoo.appstore.applist.AppListItemView;
import com.qihoo.downloadservice.DownloadService;
import com.qihoo.productdatainfo.config.UrlConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.common.StorageFileUtil;
import com.qihoo.sdk.report.network.NetworkService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.AppStoreServer;
import stubs.ReportServer;

/**
 * The start, run under Robolectric against the stand-in servers (not part of `mvn test`):
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstore.port=8080 -Dreport.port=8081]
 * It launches MainActivity, waits for the recommended list, prints the texts on screen row by row
 * and saves the dialog's window as target/start.png. Then it taps the first app's 下载, lets the
 * statistics' upload interval pass and prints what the report server received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppStoreServer store = new AppStoreServer(Integer.getInteger("store.port", 0));
        ReportServer report = new ReportServer(Integer.getInteger("report.port", 0));
        try {
            UrlConfig.defaultHost = store.baseUrl();
            UrlConfig.backupHost = store.baseUrl();
            ReportConfig.REPORT_URL = report.url();
            ReportConfig.ALT_REPORT_URL = report.url();
            System.out.println("app-store server " + store.baseUrl() + ", report server " + report.url());

            // The host's part: a network, free storage for the statistics, and DownloadService's
            // binder for its intent; idle() runs the NetworkServices that the app starts.
            Application app = RuntimeEnvironment.getApplication();
            ShadowStatFs.registerStats(StorageFileUtil.getStorageRoot(app), 100000, 100000, 100000);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Intent intent = new Intent(app, DownloadService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, DownloadService.class),
                    Robolectric.setupService(DownloadService.class).onBind(intent));

            Robolectric.buildActivity(MainActivity.class).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View decor = dialog.getWindow().getDecorView();
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && rowsShown(decor) == 0) {
                idle(50);
            }
            if (rowsShown(decor) == 0) {
                System.out.println("the list did not load in 20 s");
            }
            // A moment more for the icons.
            for (int i = 0; i < 20; i++) {
                idle(50);
            }

            System.out.println("--- screen (" + decor.getWidth() + "x" + decor.getHeight() + ") ---");
            print(decor);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target", "start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("--- screenshot: " + png.getPath() + " ---");
            // As a user would: download the first app, so that the statistics have events to send.
            if (rowsShown(decor) > 0) {
                TextView download = ((AppListItemView) list(decor).getChildAt(0)).actionButton;
                download.performClick();
                end = System.currentTimeMillis() + 20000;
                while (System.currentTimeMillis() < end && !"安装".contentEquals(download.getText())) {
                    idle(50);
                }
                System.out.println("--- 下载 tapped on the first app: " + download.getText() + " ---");
            }
            // A moment more for the engine's last reports.
            for (int i = 0; i < 20; i++) {
                idle(50);
            }
            // The statistics go up once the SDK's upload interval has passed, the download status
            // (level L9) once its own has: let that pass.
            ShadowSystemClock.advanceBy(Duration.ofMillis(ReportUtils.getUploadInterval(app, QHStatAgent.DataUploadLevel.L9)));
            // The check (L5) and the status (L9) go up in separate posts: wait for the status too.
            for (int i = 0; i < 200 && !counts(report).containsKey("__DC_DOWN_STATUS_"); i++) {
                idle(50);
            }
            printReceived(report);
        } finally {
            store.stop();
            report.stop();
        }
    }

    static void idle(long ms) throws InterruptedException {
        // The clock moves with the time waited, so delayed work (Picasso's batches) comes due.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (NetworkService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(NetworkService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** A line per event name that the report server received, with its count. */
    static void printReceived(ReportServer report) throws Exception {
        System.out.println("--- report server received ---");
        counts(report).forEach((key, count) -> System.out.println(key + " " + count));
    }

    /** The count of each event name that the report server received. */
    static Map<String, Integer> counts(ReportServer report) throws Exception {
        Map<String, Integer> counts = new TreeMap<>();
        for (String packet : report.received()) {
            JSONArray events = new JSONObject(packet).optJSONArray("event");
            for (int i = 0; events != null && i < events.length(); i++) {
                counts.merge(events.getJSONObject(i).getString("key"), 1, Integer::sum);
            }
        }
        return counts;
    }

    static int rowsShown(View view) {
        ListView list = list(view);
        return list == null ? 0 : list.getChildCount();
    }

    static ListView list(View view) {
        ListView list = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            list = list(((ViewGroup) view).getChildAt(i));
        }
        return list;
    }

    /**
     * The visible texts of the tree, a line for each list row and each horizontal row of views, a
     * line for each other text.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView || view.getParent() instanceof AdapterView
                || view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
            StringBuilder line = new StringBuilder();
            texts(view, line);
            if (line.length() > 0) {
                System.out.println(line);
            }
        } else {
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void texts(View view, StringBuilder line) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(line.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), line);
        }
    }
}
