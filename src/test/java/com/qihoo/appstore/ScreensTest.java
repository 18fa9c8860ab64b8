/*
 * Drives the app's screens under Robolectric: the main activity's app list, the app detail dialog
 * and the download list. It runs them against AppStoreServer and a local slow server whose
 * downloads are paced by two latches. setUp resets singletons, reports a Wi-Fi network, binds
 * DownloadService and waits for the list's first rows. Each test then clicks rows and buttons
 * found by walking the view tree, and polls with waitFor until labels or download records reach
 * the expected state. tearDown opens both latches before stopping the servers, so blocked handlers
 * return, and waits for the download workers to go idle.
 */
package com.qihoo.appstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.httpstack.client.HttpClientManager;
import com.qihoo.appstore.appinfo.AppInfoDialog;
import com.qihoo.appstore.appinfo.CommentItemView;
import com.qihoo.appstore.applist.AppListItemView;
import com.qihoo.appstore.downloadlist.AppDownloadListDialog;
import com.qihoo.appstore.downloadlist.DownloadItemView;
import com.qihoo.appstore.utils.TitleBarView;
import com.qihoo.appstore.widget.DownloadButtonDrawable;
import com.qihoo.appstore.widget.ScreenshotLayout;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;
import com.qihoo.downloadmanager.DownloadWorkers;
import com.qihoo.downloadservice.DownloadObjs;
import com.qihoo.downloadservice.DownloadService;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.config.UrlConfig;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.FormatUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.AppStoreServer;

/**
 * The screens as the start shows them, against the app-store stand-in and a local server whose
 * files start once `more` is counted down, send 20000 bytes and, a second later (so the engine
 * reports progress), 5000 more, and the rest once `release` is; a Range request gets the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** An apk, so that the engine's checks at finish pass. */
    static final byte[] DATA = AppStoreServer.apk("p.x", "3", 58);

    /**
     * Fresh latches for each test instance: more holds back the first bytes of every fresh
     * download, and release holds back everything past byte 25000.
     */
    final CountDownLatch more = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);
    AppStoreServer store;
    HttpServer slow;
    Application app;
    MainActivity activity;
    Dialog list;
    ListView listView;

    @Before
    public void setUp() throws Exception {
        store = new AppStoreServer(0);
        UrlConfig.defaultHost = store.baseUrl();
        slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets several downloads each block on the latches in their own handler
        // thread instead of queueing behind one.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // The digits of the Range header are taken as the start offset, so "bytes=25000-"
            // resumes at 25000; without the header the whole file is sent.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A resumed request gets 206 and only the remaining length, which is what a client
            // resuming from the offset expects.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, DATA.length - from);
            OutputStream out = ex.getResponseBody();
            try {
                // Only a fresh request is paced; once release opens, from becomes 25000 so the
                // write below sends the rest after the 25000 bytes already written.
                if (from == 0) {
                    more.await(20, TimeUnit.SECONDS);
                    out.write(DATA, 0, 20000);
                    out.flush();
                    Thread.sleep(1100);
                    out.write(DATA, 20000, 5000);
                    out.flush();
                    // The 20-second timeouts keep a handler from hanging if a test never opens a
                    // latch.
                    release.await(20, TimeUnit.SECONDS);
                    from = 25000;
                }
                out.write(DATA, from, DATA.length - from);
            } catch (Exception e) {
                // the client went away
            }
            ex.close();
        });
        slow.start();
        // Static singletons are cleared so that none left from an earlier test's application is
        // reused.
        ReflectionHelpers.setStaticField(AppContext.class, "context", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HttpClientManager.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi one for the app to find.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(app, DownloadService.class);
        // A bindService for this intent connects to a DownloadService instance set up here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DownloadService.class), Robolectric.setupService(DownloadService.class).onBind(intent));

        // setup runs the activity through its lifecycle; the list is the latest dialog it showed.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = ShadowDialog.getLatestDialog();
        listView = find(list.getWindow().getDecorView(), ListView.class);
        // Waits until three rows are laid out, which the tests take as the first page loaded.
        waitFor(() -> listView.getChildCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        more.countDown();
        release.countDown();
        slow.stop(0);
        store.stop();
        DownloadWorkers.awaitIdle();
    }

    /**
     * Polls every 5 ms for up to 15 seconds, idling the main looper each time so posted deliveries
     * run, and fails with "timed out" once the deadline passes.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // One more idle runs anything posted by the step that met the condition, before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of the type in the tree, in tree order. */
    static <T extends View> List<T> all(View view, Class<T> type, List<T> out) {
        // The root itself counts, so a view of the type is in its own result.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * Returns the first match in tree order, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        List<T> found = all(view, type, new ArrayList<T>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** The visible texts of the tree, in tree order. */
    static List<String> texts(View view, List<String> out) {
        // An invisible view hides its whole subtree; visible empty texts are still added as empty
        // strings.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** The shown row of the list whose texts include name, or null. */
    static ViewGroup row(AbsListView listView, String name) {
        // Only laid-out children are searched, so a row scrolled out of view is not found, and
        // name must equal one whole text.
        for (int i = 0; i < listView.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) listView.getChildAt(i);
            if (texts(row, new ArrayList<String>()).contains(name)) {
                return row;
            }
        }
        return null;
    }

    /** The action button of the row showing name, or null. */
    static TextView button(AbsListView listView, String name) {
        ViewGroup row = row(listView, name);
        // A row is an AppListItemView in the app list and the related grid, and a DownloadItemView
        // in the download list.
        return row instanceof AppListItemView ? ((AppListItemView) row).actionButton
                : row == null ? null : ((DownloadItemView) row).actionButton;
    }

    static String label(AbsListView listView, String name) {
        TextView button = button(listView, name);
        return button == null ? null : button.getText().toString();
    }

    static void click(AbsListView listView, String name) {
        button(listView, name).performClick();
    }

    /**
     * The title bar's first child serves as the back control; clicking it closes the dialog, as
     * the last test checks.
     */
    static void back(Dialog dialog) {
        ((ViewGroup) find(dialog.getWindow().getDecorView(), TitleBarView.class)).getChildAt(0).performClick();
    }

    static void scrollToEnd(ListView listView) {
        // Selecting the last item and idling lays out the end of the list, then a touch-scroll
        // state followed by an idle state is reported through AbsListView's private method, as a
        // finished scroll would be, so the list's scroll listener sees it at rest at the end.
        listView.setSelection(listView.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.callInstanceMethod(AbsListView.class, listView, "reportScrollStateChange",
                ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
        ReflectionHelpers.callInstanceMethod(AbsListView.class, listView, "reportScrollStateChange",
                ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
    }

    /**
     * The download record for a package and version code, or null once it has been removed.
     */
    static QHDownloadResInfo record(String pkg, String versionCode) {
        return DownloadObjs.downloadInfoMgr.getDownloadInfoById(pkg, versionCode);
    }

    static boolean finished(QHDownloadResInfo info) {
        // A record counts as finished only when present with status 200.
        return info != null && info.mStatus == 200;
    }

    /** The last activity started since the previous call. */
    Intent lastStarted() {
        // Drains the queue of started activities, so the next call sees only activities started
        // after this one.
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** Waits for the installer to be started for each file, as a finished app's download does. */
    void installed(String... paths) throws Exception {
        // Every started activity is consumed here, not only installers, so a later lastStarted
        // sees only what starts afterwards.
        List<String> left = new ArrayList<String>(Arrays.asList(paths));
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                left.remove(next.getData().getPath());
            }
            return left.isEmpty();
        });
    }

    /** Installs the package at versionCode with a launcher activity; returns that activity. */
    ComponentName install(String pkg, int versionCode) {
        // Registers the package with a .Main activity that has a MAIN/LAUNCHER filter, so a launch
        // intent for the package resolves to the returned component.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    String slowUrl(String name) {
        // Points a download at the slow server, whose handler ignores the path and serves DATA.
        return "http://127.0.0.1:" + slow.getAddress().getPort() + "/" + name + ".apk";
    }

    @Test
    public void theListLoadsPageOneThenTheNextOnScrollToTheEndAndRetriesAFailedPage() throws Exception {
        assertEquals("随手记事", ((AppListItemView) listView.getChildAt(0)).title.getText());
        assertEquals("Pocket Reader", ((AppListItemView) listView.getChildAt(2)).title.getText());
        scrollToEnd(listView);
        // Scrolling to the end loads another page, taking the count from 3 to 6.
        waitFor(() -> listView.getCount() == 6);
        assertEquals("轻听音乐", ((ApkResInfo) listView.getItemAtPosition(4)).resName);

        // A bad host makes the next page's request fail; restoring it and scrolling again until a
        // seventh item appears shows that the failed page is requested again.
        UrlConfig.defaultHost = store.baseUrl() + "none/";
        scrollToEnd(listView);
        UrlConfig.defaultHost = store.baseUrl();
        waitFor(() -> {
            // Each pass scrolls again, since a load is tried on a scroll to the end.
            scrollToEnd(listView);
            return listView.getCount() == 7;
        });
        assertEquals("Trail Maps", ((ApkResInfo) listView.getItemAtPosition(6)).resName);
    }

    @Test
    public void aRowButtonFollowsItsDownloadAndDownloadsCancelsInstallsOrOpens() throws Exception {
        ((ApkResInfo) listView.getItemAtPosition(0)).downloadUrl = slowUrl("notes");
        assertEquals("下载", label(listView, "随手记事"));
        click(listView, "随手记事");
        waitFor(() -> "准备中".equals(label(listView, "随手记事")));
        more.countDown();
        waitFor(() -> label(listView, "随手记事").matches("\\d+%"));
        // The record is kept before cancelling, because the lookup returns null once it is removed
        // and the assertion after that still needs its status.
        QHDownloadResInfo notes = record("com.example.notes", "12");
        click(listView, "随手记事");
        waitFor(() -> "下载".equals(label(listView, "随手记事")));
        assertNull(record("com.example.notes", "12"));
        assertEquals(490, notes.mStatus);

        // This app downloads from AppStoreServer without pacing and reaches 安装, after which its
        // installer starts on its own.
        click(listView, "天气预报");
        waitFor(() -> "安装".equals(label(listView, "天气预报")));
        QHDownloadResInfo weather = record("com.example.weather", "30");
        installed(weather.savePath);
        click(listView, "天气预报");
        // installed has consumed the automatic start, so this is the installer started by the
        // click, with action VIEW on the saved file.
        Intent install = lastStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(weather.savePath, install.getData().getPath());

        // Once the same version is installed, refreshing the adapter turns the label to 打开, and
        // both the button and a tap on the row launch the package's .Main activity.
        ComponentName main = install("com.example.weather", 30);
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        waitFor(() -> "打开".equals(label(listView, "天气预报")));
        click(listView, "天气预报");
        assertEquals(main, lastStarted().getComponent());
        row(listView, "天气预报").performClick();
        assertEquals("a tap on an installed app's row opens it", main, lastStarted().getComponent());
    }

    @Test
    public void aRowTapOpensTheDetailWithHeaderCommentsAndRelatedAppsAndItsButtonDownloads() throws Exception {
        row(listView, "天气预报").performClick();
        AppInfoDialog detail = (AppInfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        View page = detail.getWindow().getDecorView();
        GridView related = find(page, GridView.class);
        // The header, three related apps and three comments load separately, so all three are
        // awaited together.
        waitFor(() -> texts(detail).contains("Example Weather") && related.getCount() == 3
                && all(page, CommentItemView.class, new ArrayList<CommentItemView>()).size() == 3);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("天气预报", "v3.0.1",
                "逐小时预报、空气质量和降雨提醒。", "晴天", "5 星评价", "预报挺准的。", "2024-03-05 08:02", "相关推荐")));
        assertEquals(2, all(find(page, ScreenshotLayout.class), ImageView.class, new ArrayList<ImageView>()).size());
        assertEquals("随手记事", ((ApkResInfo) related.getItemAtPosition(0)).resName);
        // The related grid's rows carry the same download button as the main list.
        click(related, "随手记事");
        waitFor(() -> "安装".equals(label(related, "随手记事")));

        // The detail's own download button is the touchable whose background is a
        // DownloadButtonDrawable; the last such view in the list is kept.
        View download = null;
        for (View v : page.getTouchables()) {
            if (v.getBackground() instanceof DownloadButtonDrawable) {
                download = v;
            }
        }
        download.performClick();
        waitFor(() -> finished(record("com.example.weather", "30")));
        File apk = new File(record("com.example.weather", "30").savePath);
        installed(apk.getPath());
        // shown was captured before the download, so the size in the header matches the length of
        // the file actually saved.
        assertTrue(shown.contains(FormatUtils.formatSize(apk.length())));
        assertEquals("appinfo", record("com.example.weather", "30").downloadFrom);
    }

    @Test
    public void theDownloadListShowsEachRecordWithProgressAndItsButtonsAct() throws Exception {
        // Four downloads are started directly on the slow server, without the UI.
        for (String name : new String[] {"a", "b", "c", "d"}) {
            ApkResInfo info = new ApkResInfo();
            info.parse(new JSONObject("{\"package_name\":\"p." + name + "\",\"name\":\"" + name
                    + "\",\"version_code\":\"3\",\"download_url\":\"" + slowUrl(name) + "\"}"));
            DownloadObjs.downloadServiceClientHelper.download(info);
        }
        more.countDown();
        // Three downloads reach 25000 bytes, the most served before release, while the fourth
        // still waits for a worker.
        waitFor(() -> record("p.a", "3") != null && record("p.a", "3").mCurrentBytes == 25000
                && record("p.b", "3").mCurrentBytes == 25000 && record("p.c", "3").mCurrentBytes == 25000);
        ((TextView) find(activity.getWindow().getDecorView(), Button.class)).performClick();
        Dialog downloads = ShadowDialog.getLatestDialog();
        assertTrue(downloads instanceof AppDownloadListDialog);
        ListView rows = find(downloads.getWindow().getDecorView(), ListView.class);
        waitFor(() -> rows.getChildCount() == 4);
        for (String name : new String[] {"a", "b", "c"}) {
            assertEquals("暂停", label(rows, name));
            // The percentage uses integer division, so the row's text must show the truncated
            // value of 25000 out of DATA.length.
            assertTrue(texts(row(rows, name), new ArrayList<String>()).contains(25000 * 100 / DATA.length + "%"));
        }
        assertEquals("a fourth waits for a worker", "取消", label(rows, "d"));

        // Cancelling the waiting download removes both its row and its record.
        click(rows, "d");
        waitFor(() -> row(rows, "d") == null && record("p.d", "3") == null);
        click(rows, "a");
        waitFor(() -> "继续".equals(label(rows, "a")));
        // Pausing gives the record status 193 and the label 继续; rowA is kept to check later that
        // progress updates reuse the same row view.
        assertEquals(193, record("p.a", "3").mStatus);
        View rowA = row(rows, "a");

        // Opening release lets b and c finish, while a stays paused.
        release.countDown();
        waitFor(() -> "删除".equals(label(rows, "b")) && "删除".equals(label(rows, "c")));
        assertSame("progress keeps the list and its rows", rowA, row(rows, "a"));
        installed(record("p.b", "3").savePath, record("p.c", "3").savePath);
        // Resuming a sends a Range request from its saved offset; the file matching DATA byte for
        // byte shows the two parts joined correctly.
        click(rows, "a");
        waitFor(() -> "删除".equals(label(rows, "a")));
        installed(record("p.a", "3").savePath);
        assertArrayEquals(DATA, Files.readAllBytes(new File(record("p.a", "3").savePath).toPath()));

        File b = new File(record("p.b", "3").savePath);
        View rowB = row(rows, "b");
        // The row is tapped straight after its delete, so it must show the toast asserted below
        // instead of acting on the removed record; the row, the record and the file then all go.
        click(rows, "b");
        rowB.performClick();
        assertEquals("a tap on a row whose record is gone", "文件已经被删除，请重新下载。", ShadowToast.getTextOfLatestToast());
        waitFor(() -> row(rows, "b") == null && record("p.b", "3") == null && !b.exists());

        // Tapping a finished row starts the installer on its file.
        row(rows, "c").performClick();
        assertEquals(record("p.c", "3").savePath, lastStarted().getData().getPath());
        ComponentName main = install("p.c", 3);
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        waitFor(() -> "打开".equals(label(rows, "c")));
        click(rows, "c");
        assertEquals(main, lastStarted().getComponent());
        // With only an older version installed, the row falls back from 打开 to 删除.
        install("p.c", 2);
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        waitFor(() -> "删除".equals(label(rows, "c")));
    }

    @Test
    public void aDetailThatFailsShowsTheRequestedPackage() throws Exception {
        AppInfoDialog detail = new AppInfoDialog(activity);
        detail.setPackageName("com.example.none");
        detail.show();
        // The related grid still fills with three apps when the detail request fails.
        waitFor(() -> find(detail.getWindow().getDecorView(), GridView.class).getCount() == 3);
        // The failed detail shows the package it was asked for, not another app's name.
        assertTrue(texts(detail).contains("com.example.none"));
        assertFalse(texts(detail).contains("Pilipili"));
    }

    @Test
    public void theTitleBarBackClosesEachDialog() throws Exception {
        row(listView, "天气预报").performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // Closing the detail leaves the list dialog showing beneath it; the list and then the
        // download list are closed the same way.
        back(detail);
        assertFalse(detail.isShowing());
        assertTrue(list.isShowing());
        back(list);
        assertFalse(list.isShowing());
        ((TextView) find(activity.getWindow().getDecorView(), Button.class)).performClick();
        Dialog downloads = ShadowDialog.getLatestDialog();
        assertTrue(downloads.isShowing());
        back(downloads);
        assertFalse(downloads.isShowing());
    }
}
