/*
 * Exercises the download record in several ways: building it from each resource kind, its typed
 * extras and their defaults, the JSON form of those extras, a round trip through the download
 * table and through a Parcel, the download-list rules, package-name parsing from CDN-style URLs,
 * and the install log. Two helpers build the inputs: app parses one JSON object into any
 * ApkResInfo subtype, and res fills the three fields a plain resource needs. The last test sets a
 * static field on the reporter and clears it at the end, so later tests see it unset.
 */
package com.qihoo.download.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.downloadmanager.DownloadDbSchema;
import com.qihoo.productdatainfo.base.*;
import com.qihoo.utils.HashUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The download record: built from resources, its extras, its table row, parcel and rules. */
@RunWith(RobolectricTestRunner.class)
public class QHDownloadResInfoTest {
    /**
     * The record's real download URL and parcelled URL are compared against this constant.
     */
    static final String URL = "http://apps.cdn.example/com.foo_12.apk";

    /**
     * org.json accepts the single-quoted keys and values. Because the method is generic, the same
     * parsed values fill ApkResInfo, DiffApkResInfo and ApkDownloadOptions and come back typed as
     * the caller's subtype.
     */
    static <T extends ApkResInfo> T app(T apk) throws Exception {
        apk.parse(new JSONObject("{'id':'42','name':'Foo','package_name':'com.foo','version_code':'12',"
                + "'version_name':'1.2','download_url':'" + URL + "','size':500,'md5':'m5',"
                + "'logo_url_160':'http://l/160','signature_md5':'s5','apk_type':2,'need_apk_data':1,"
                + "'privilege_gift':1,'micro_type':3,'micro_url':'http://m','no_gift':1}"));
        return apk;
    }

    /**
     * Only name, server id "7" and URL are set, and every other field keeps its default. The
     * per-type expectations below therefore depend only on these three.
     */
    static <T extends BaseResInfo> T res(T res) {
        res.resName = "r";
        res.serverId = "7";
        res.downloadUrl = "http://r.example/r.bin";
        return res;
    }

    @Test
    public void recordIsMadeFromEachResourceType() throws Exception {
        // The expected values come straight from the JSON above. Size 500 becomes the total bytes
        // and id 42 the server id, while apk_type 2, need_apk_data 1, privilege_gift 1, micro_type
        // 3 and no_gift 1 are read back through the extra accessors.
        QHDownloadResInfo info = new QHDownloadResInfo(app(new ApkResInfo()));
        assertEquals(1, info.resType);
        assertEquals("com.foo_12", info.id);
        assertEquals("http://l/160", info.logoUrl);
        assertEquals("http://l/160", info.getLogoUrl160());
        assertEquals(500L, info.mTotalBytes);
        assertEquals("s5", info.signMd5);
        assertEquals("42", info.getServerId());
        assertEquals(2, info.getApkType());
        assertEquals(1, info.getApkDataFlag());
        assertEquals(0, info.getCanUpdate());
        assertEquals(1, info.hasPrivilege());
        assertEquals(1, info.getNoGift());
        assertEquals(3, info.getMicroAppType());
        assertTrue(info.isGameType());
        // The stat suffix carries server id 42 as si. With a non-empty server id no pname part is
        // added, unlike the record built later from an empty one.
        assertEquals("&re=1&si=42", info.downloadExtraStatParam);
        assertEquals(URL, info.getRealDownloadUrl());

        DiffApkResInfo diff = app(new DiffApkResInfo());
        // A diff record without a patch URL reports canUpdate 1. Only after a patch URL and size
        // are set does it report 2 and switch its real download URL to the patch.
        assertEquals(1, new QHDownloadResInfo(diff).getCanUpdate());
        diff.diffUrl = "http://apps.cdn.example/p.patch";
        diff.diffSize = 30;
        QHDownloadResInfo patch = new QHDownloadResInfo(diff);
        assertEquals(2, patch.getCanUpdate());
        assertTrue(patch.isDiffUpdate());
        assertEquals(diff.diffUrl, patch.getRealDownloadUrl());
        assertEquals(30L, patch.diffSize);
        // Resetting leaves the patch URL as an empty string, not null.
        patch.resetDiffInfo();
        assertEquals("", patch.getDiffUrl());

        ApkDownloadOptions options = app(new ApkDownloadOptions());
        options.autoStart = true;
        options.priority = 5;
        QHDownloadResInfo pushed = new QHDownloadResInfo(options);
        // The autoStart and priority options from the download options end up as extras under
        // their own keys.
        assertTrue(pushed.getExtraBooleanValue("ReservationInfoDownloadFromPush", false));
        assertEquals(5, pushed.getExtraIntValue("ReservationInfOption", 0));

        SkinResInfo skin = res(new SkinResInfo());
        skin.resPackageName = "skin_1";
        skin.version = "4";
        QHDownloadResInfo skinInfo = new QHDownloadResInfo(skin);
        assertEquals(9, skinInfo.resType);
        assertEquals("4", skinInfo.versionCode);
        // A skin's id joins its package name and version with "ver_": skin_1 and 4 give
        // skin_1ver_4.
        assertEquals("skin_1ver_4", skinInfo.id);
        // A URL resource's id is the hash of its download URL.
        assertEquals(HashUtils.hash("http://r.example/r.bin"), new QHDownloadResInfo(res(new UrlResInfo())).id);
        BookResInfo book = res(new BookResInfo());
        book.bookId = "b";
        assertTrue(new QHDownloadResInfo(book).isBookTask());

        // These are parallel arrays that pair each resource class with its expected resType. Two
        // classes both map to 4 and the network config maps to 0. For all of them the id is the
        // server id "7".
        BaseResInfo[] others = {new RingResInfo(), new VideoResInfo(), new ThemeResInfo(), new ResInfoType4(),
                new MusicResInfo(), new SimpleResInfo(), new ResNetworkConfig()};
        int[] types = {2, 3, 4, 4, 6, 100, 0};
        for (int i = 0; i < others.length; i++) {
            QHDownloadResInfo made = new QHDownloadResInfo(res(others[i]));
            assertEquals(others[i].getClass().getSimpleName(), types[i], made.resType);
            assertEquals("7", made.id);
            assertEquals("r", made.resName);
        }
    }

    @Test
    public void md5InTheUrlWinsOverTheRecordedOne() throws Exception {
        ApkResInfo apk = app(new ApkResInfo());
        String md5 = "0123456789abcdef0123456789abcdef";
        // An md5-shaped path segment in the URL overrides the record's own "m5".
        apk.downloadUrl = "http://dl.example/" + md5 + "/com.foo.apk";
        QHDownloadResInfo info = new QHDownloadResInfo(apk);
        assertEquals(md5, info.fileMd5);
        assertTrue(info.checkApkData());
        // With the post-download check switched off, checkApkData passes even though the md5 no
        // longer matches.
        info.needCheckAfterDownload = 0;
        info.fileMd5 = "other";
        assertTrue(info.checkApkData());
    }

    @Test
    public void extrasFallBackToTheStoreDefaultsAndOnlyExportablesAreStored() {
        // A bare record reports the default values: apk type 1, -1 for the data flag and the
        // install status, and an empty server id.
        QHDownloadResInfo info = new QHDownloadResInfo();
        assertEquals(1, info.getApkType());
        assertEquals(-1, info.getApkDataFlag());
        assertEquals(-1, info.getInstallStatus());
        assertEquals("", info.getServerId());
        assertFalse(info.getNeedRemoveFromList());
        assertEquals(0L, info.getWholeApkSize());
        // apkType is unset here. Read as a string it yields an empty string rather than the passed
        // "x", while read as a boolean it returns the passed default true.
        assertEquals("", info.getExtraStringValue("apkType", "x"));
        assertTrue(info.getExtraBooleanValue("apkType", true));
        // mapVal holds the extras directly, and an Integer stored in it is still read back as the
        // long 9.
        info.mapVal.put("wholeApkSize", 9);
        assertEquals(9L, info.getWholeApkSize());

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("apkType", 2);
        map.put("noGift", 1);
        map.put("unknown", "u");
        DownloadExtraStore store = DownloadExtraStore.getInstance();
        // Each entry is written as an object with k and v. Only apkType appears in the output:
        // noGift and unknown are left out, although fromJson below does accept noGift.
        String json = store.toJson(map);
        assertEquals("[{\"k\":\"apkType\",\"v\":2}]", json);
        Map<String, Object> back = new HashMap<String, Object>();
        back.put("serverId", "kept");
        // fromJson keeps the entries already in the map. It skips unknown keys, empty keys,
        // non-object items and entries without v, so only noGift is added beside the kept
        // serverId.
        store.fromJson("[{\"k\":\"noGift\",\"v\":1},{\"k\":\"nope\",\"v\":1},{\"k\":\"\",\"v\":1},3,{\"k\":\"apkType\"}]", back);
        assertEquals(2, back.size());
        assertEquals(1, back.get("noGift"));
        // Malformed JSON leaves the map unchanged, even though its first element is well formed,
        // so nothing is merged from a partly parsed array.
        store.fromJson("[{\"k\":\"canUpdate\",\"v\":2}, oops", back);
        assertEquals(2, back.size());
        assertEquals("[]", store.toJson(new HashMap()));
    }

    @Test
    public void recordSurvivesTheDownloadTable() throws Exception {
        // A null path gives an in-memory SQLite database, which then gets the real download table
        // schema.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(DownloadDbSchema.CREATE_TABLE_SQL);
        DiffApkResInfo diff = app(new DiffApkResInfo());
        diff.diffUrl = "http://apps.cdn.example/p.patch";
        diff.diffMd5 = "d5";
        QHDownloadResInfo info = new QHDownloadResInfo(diff);
        info.savePath = "/s/foo.apk";
        info.mStatus = 193;
        info.mControl = 1;
        info.mCurrentBytes = 120;
        info.mErrorCode = 2007;
        info.downloadFrom = "home";
        info.autoInstall = 1;
        info.setInstallStatus(3);
        // apklabelName is not one of the stored extras, so it reads back empty, while the install
        // status and canUpdate survive the row.
        info.setExtraStringValue("apklabelName", "not exported");
        db.insert("download", null, QHDownloadResInfo.composeValue(info));
        // The same record is inserted again under a new id with error code 1000. The row read back
        // reports 0 for it, whereas 2007 in the first row survives.
        info.id = "second";
        info.mErrorCode = 1000;
        db.insert("download", null, QHDownloadResInfo.composeValue(info));

        // Ordering by id puts com.foo_12 before second.
        Cursor cursor = db.rawQuery(DownloadDbSchema.SELECT_ALL_SQL + " order by id", null);
        assertTrue(cursor.moveToFirst());
        QHDownloadResInfo back = QHDownloadResInfo.queryData(cursor);
        assertEquals("com.foo_12", back.id);
        // The resource size stored in the row is the 500 from the JSON size.
        assertEquals(500L, back.mResSize);
        assertEquals(193, back.mStatus);
        assertEquals(1, back.mControl);
        assertEquals(120L, back.mCurrentBytes);
        assertEquals(2007, back.mErrorCode);
        assertEquals("/s/foo.apk", back.savePath);
        assertEquals("com.foo", back.resPackageName);
        assertEquals("12", back.versionCode);
        assertEquals("home", back.downloadFrom);
        assertEquals(1, back.autoInstall);
        assertEquals("d5", back.diffMd5);
        assertEquals(diff.diffUrl, back.diffUrl);
        assertEquals("42", back.serverId);
        assertEquals(3, back.getInstallStatus());
        assertEquals(2, back.getCanUpdate());
        assertEquals("", back.getApkLabelName());
        assertTrue(cursor.moveToNext());
        assertEquals(0, QHDownloadResInfo.queryData(cursor).mErrorCode);
        cursor.close();
    }

    @Test
    public void recordRoundTripsThroughAParcel() throws Exception {
        QHDownloadResInfo info = new QHDownloadResInfo(app(new ApkResInfo()));
        info.mStatus = 192;
        info.canUseDataNet = true;
        info.mCurrentBytes = 77;
        info.savePath = "/s";
        info.notVisible = 1;
        info.sequenceId = "q";
        info.mMicroAppHasShowed = 1;
        info.setMonitorSystemInstall(1);
        info.setWifiAutoDownload("0");
        // The field is assigned and the setter is also called, and the parcelled copy's accessor
        // returns the URL.
        info.diffUrl = "http://d.example/p.diff";
        info.setDiffUrl(info.diffUrl);
        // Write and read must cover exactly the same fields in the same order. A dataAvail of zero
        // after reading shows that nothing is left unread.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        QHDownloadResInfo back = (QHDownloadResInfo) QHDownloadResInfo.CREATOR.createFromParcel(parcel);
        assertEquals(0, parcel.dataAvail());
        assertEquals(info.id, back.id);
        assertEquals(URL, back.downloadUrl);
        assertEquals(192, back.mStatus);
        assertTrue(back.canUseDataNet);
        assertEquals(77L, back.mCurrentBytes);
        assertEquals(500L, back.mResSize);
        assertEquals("/s", back.savePath);
        assertEquals(1, back.notVisible);
        // autoInstall was never set, and it comes back as -1.
        assertEquals(-1, back.autoInstall);
        assertEquals("12", back.versionCode);
        assertEquals("42", back.getServerId());
        assertEquals("http://d.example/p.diff", back.getDiffUrl());
        assertEquals(info.downloadExtraStatParam, back.downloadExtraStatParam);
        assertEquals(2, back.getApkType());
        assertEquals(1, back.getMonitorSystemInstall());
        assertEquals("0", back.getWifiAutoDownload());
        assertEquals("q", back.sequenceId);
        assertEquals(3, back.getMicroAppType());
        assertEquals("http://m", back.getMicroAppUrl());
        assertEquals(1, back.mMicroAppHasShowed);

        // Without a patch URL the parcelled copy reports an empty string, not null.
        QHDownloadResInfo plain = new QHDownloadResInfo(app(new ApkResInfo()));
        parcel = Parcel.obtain();
        plain.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        back = (QHDownloadResInfo) QHDownloadResInfo.CREATOR.createFromParcel(parcel);
        assertEquals("", back.getDiffUrl());
        assertEquals("42", back.getServerId());
    }

    @Test
    public void downloadListShowsOnlyCompleteVisibleTasks() throws Exception {
        QHDownloadResInfo apk = new QHDownloadResInfo(app(new ApkResInfo()));
        assertTrue(QHDownloadResInfo.isShowInDownloadList(apk));
        apk.notVisible = 1;
        assertFalse(QHDownloadResInfo.isShowInDownloadList(apk));
        apk.notVisible = 0;
        apk.downloadFrom = "source_pctask";
        assertFalse(QHDownloadResInfo.isShowInDownloadList(apk));
        apk.downloadFrom = null;
        apk.versionCode = "";
        assertFalse(QHDownloadResInfo.isShowInDownloadList(apk));
        assertFalse(QHDownloadResInfo.isShowInDownloadList(null));

        // A URL task with an empty URL is still shown. Once it has a package, a version and a save
        // path it counts as an apk, and with no file at that path it is hidden.
        QHDownloadResInfo url = new QHDownloadResInfo(res(new UrlResInfo()));
        url.downloadUrl = "";
        assertTrue(QHDownloadResInfo.isShowInDownloadList(url));
        url.resPackageName = "com.u";
        url.versionCode = "3";
        url.savePath = "/nowhere/u.apk";
        assertTrue(QHDownloadResInfo.canUrlAsApk(url));
        assertFalse(QHDownloadResInfo.isShowInDownloadList(url));
        QHDownloadResInfo ring = new QHDownloadResInfo(res(new RingResInfo()));
        ring.downloadUrl = null;
        assertFalse(QHDownloadResInfo.isShowInDownloadList(ring));

        // A non-empty save path with no file behind it counts as a lost package, while an empty
        // path does not.
        apk.savePath = "/nowhere/foo.apk";
        assertTrue(QHDownloadResInfo.isLosePackageApk(apk));
        apk.savePath = "";
        assertFalse(QHDownloadResInfo.isLosePackageApk(apk));
    }

    @Test
    public void packageNameIsTakenFromCdnUrls() {
        // A host ending in the CDN domain yields the last path segment with its underscore-version
        // suffix and .apk removed, while non-apk names such as name.zip stay whole. Other hosts, a
        // URL without a path, and null all give null.
        assertEquals("com.foo.bar", QHDownloadResInfo.tryParsePackageNameFromUrl("http://x.apps.cdn.example/a/com.foo.bar_123.apk"));
        assertEquals("name.zip", QHDownloadResInfo.tryParsePackageNameFromUrl("http://apps.cdn.example/name.zip"));
        assertNull(QHDownloadResInfo.tryParsePackageNameFromUrl("http://other.example/com.foo_1.apk"));
        assertNull(QHDownloadResInfo.tryParsePackageNameFromUrl("http://apps.cdn.example"));
        assertNull(QHDownloadResInfo.tryParsePackageNameFromUrl(null));

        ApkResInfo apk = new ApkResInfo();
        apk.apkType = 5;
        apk.serverId = "";
        apk.downloadUrl = "http://apps.cdn.example/com.foo_12.apk";
        // With an empty server id the stat suffix uses si=000 and appends the package name parsed
        // from the URL.
        assertEquals("&re=1&si=000&pname=com.foo", new QHDownloadResInfo(apk).downloadExtraStatParam);
    }

    @Test
    public void installLogTakesThePreviousPageFromTheReporter() throws Exception {
        QHDownloadResInfo info = new QHDownloadResInfo();
        assertNull(info.getInstallLogInfo());
        // When the passed previous page is empty, the reporter's static source fills prePage. A
        // non-empty value such as "search" wins, and a null refer is left out of the JSON.
        ReflectionHelpers.setStaticField(StatReporter.class, "sourceInfo", "home");
        info.setInstallLogValues("detail", "", 4, "ref", "lbl");
        JSONObject log = info.getInstallLogInfo();
        assertEquals("detail", log.getString("curPage"));
        assertEquals("home", log.getString("prePage"));
        assertEquals(4, log.getInt("pos"));
        info.setInstallLogValues("detail", "search", 1, null, null);
        assertEquals("search", info.getInstallLogInfo().getString("prePage"));
        assertFalse(info.getInstallLogInfo().has("refer"));
        // Clearing the field keeps the injected source away from other tests.
        ReflectionHelpers.setStaticField(StatReporter.class, "sourceInfo", null);
    }
}
