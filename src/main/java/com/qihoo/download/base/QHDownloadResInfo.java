/*
 * Holds the state of a single download task and converts it between product records, Android
 * Parcels, SQLite rows and an ApkResInfo. Fixed fields carry identity, progress and flags.
 * Optional attributes live in the concurrent map mapVal; its getters fall back to defaults held by
 * the DownloadExtraStore singleton, and the whole map is saved as one JSON "extra" column. A task
 * built from a product record goes through the BaseResInfo constructor, which fills the common
 * fields and then runs one per-type Convert. readFromParcel and writeToParcel must list fields in
 * the same order, and queryData reads back the column names composeValue writes.
 */
package com.qihoo.download.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.productdatainfo.base.ApkDownloadOptions;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.base.BaseResInfo;
import com.qihoo.productdatainfo.base.BookResInfo;
import com.qihoo.productdatainfo.base.DiffApkResInfo;
import com.qihoo.productdatainfo.base.MusicResInfo;
import com.qihoo.productdatainfo.base.ResInfoType4;
import com.qihoo.productdatainfo.base.RingResInfo;
import com.qihoo.productdatainfo.base.SimpleResInfo;
import com.qihoo.productdatainfo.base.SkinResInfo;
import com.qihoo.productdatainfo.base.ThemeResInfo;
import com.qihoo.productdatainfo.base.UrlResInfo;
import com.qihoo.productdatainfo.base.VideoResInfo;
import com.qihoo.productdatainfo.util.DownloadUrlChecker;
import com.qihoo.resinfo.ResInfoTypeFactory;
import com.qihoo.utils.AppLog;
import com.qihoo.utils.ArgChecks;
import com.qihoo.utils.ParseUtils;
import com.qihoo.utils.SqliteUtils;
import com.qihoo.utils.StringUtils;
import com.qihoo.utils.errors.CrashReporter;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields from DownloadTaskBase, such as status, control, byte counters, URLs, MD5s and savePath,
 * are read and written directly throughout this class.
 */
public class QHDownloadResInfo extends DownloadTaskBase implements Parcelable {

    private static final String TAG = "QHDownloadResInfo";

    /**
     * Rejects, in this order: null, notVisible equal to 1, isShowInDownloadList equal to 0, and
     * tasks whose downloadFrom is "source_pctask". Only those exact values hide a task, so the -1
     * defaults count as visible.
     */
    public static boolean isShowInDownloadList(QHDownloadResInfo info) {
        if (info == null) {
            return false;
        }
        if (info.notVisible == 1 || info.isShowInDownloadList == 0) {
            return false;
        }
        if (!TextUtils.isEmpty(info.downloadFrom) && "source_pctask".equals(info.downloadFrom)) {
            return false;
        }
        // APK tasks (resType 1, as the APK conversions set it) and URL tasks that pass canUrlAsApk
        // need package, versionCode, name and URL all non-empty. Example: an APK task with an
        // empty versionCode is hidden even when its URL is set.
        if (info.resType == 1 || canUrlAsApk(info)) {
            return !TextUtils.isEmpty(info.resPackageName)
                    && !TextUtils.isEmpty(info.versionCode)
                    && !TextUtils.isEmpty(info.resName)
                    && !TextUtils.isEmpty(info.downloadUrl);
        } else {
            // Other types show when they are resType 8 or have a download URL. A resType 8 task
            // that failed canUrlAsApk therefore still shows even with an empty URL.
            return info.resType == 8 || !TextUtils.isEmpty(info.downloadUrl);
        }
    }

    /**
     * True only for resType 1 tasks that have a savePath whose file is gone. An empty savePath
     * means no file was assigned, so it yields false.
     */
    public static boolean isLosePackageApk(QHDownloadResInfo info) {
        if (info == null) {
            return false;
        }
        if (info.resType == 1) {
            if (!TextUtils.isEmpty(info.savePath) && !ArgChecks.fileExists(info.savePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A URL task (resType 8, the value the UrlResInfo conversion sets) is treated like an APK once
     * it has a package name, version code and save path. isShowInDownloadList then applies the
     * stricter APK checks to it.
     */
    public static boolean canUrlAsApk(QHDownloadResInfo info) {
        if (info == null) {
            return false;
        }
        if (info.resType == 8
                && !TextUtils.isEmpty(info.resPackageName)
                && !TextUtils.isEmpty(info.versionCode)
                && !TextUtils.isEmpty(info.savePath)) {
            return true;
        }
        return false;
    }

    /**
     * The int flags below default to -1, apart from 0 and 1. Callers test exact values (notVisible
     * == 1, isShowInDownloadList == 0, needCheckAfterDownload != 0), so -1 takes whatever meaning
     * each test gives it.
     */
    public int onlyToDataDir = -1; // 不保存到SD卡，只保存到手机
    public int autoInstall = -1;
    public int onlySilentInstall = -1;
    public int downloadInSpecialTask = -1; // 是否在后当专用任务队列中下载
    public int notVisible = -1; // 是否可见
    /**
     * Any value other than 0, including the default -1, lets checkApkDataImp compare the MD5 in
     * the URL path with fileMd5.
     */
    public int needCheckAfterDownload = -1;
    public int isUpdateSilentTask = -1; // 是否属于自升级静默任务
    public int isHistoryInstall = -1;
    public int dataNetDlgType = 0; // 流量提示框
    /**
     * Only 0 hides the task in isShowInDownloadList. This field is neither parcelled nor stored in
     * a column, so it keeps -1 after a reload.
     */
    public int isShowInDownloadList = -1;
    /**
     * Compared with "source_pctask" to keep the task out of the list. It is copied through
     * parcels, the downloadFrom column and setVales.
     */
    public String downloadFrom; // 代表这个任务是从哪个入口发起的
    public String encodeType;

    public int nCheckCondition;
    public long mLastUpdateUITime = 0; // 上一次更新UI的时间
    public boolean isWelfare = false;
    public boolean isCocosGame = false; // 标识是否为cocos游戏任务
    // 标识是否为流式应用
    public boolean isStreamApp = false;

    public boolean isUIThread = false; // 标识是否在UI线程中做的切换

    public boolean hasSave2Db;

    public String id;
    public String resName;// 资源名称
    public String logoUrl;// 图标url
    /**
     * formatResSize and boxLabel are filled only from APK product records and from another task in
     * setVales. They are neither parcelled nor stored in the database.
     */
    private String formatResSize;
    public String versionCode;
    public String versionName;
    public String serverId;
    public String marketId;
    public int resType;
    public String downloadExtraStatParam; // 下载任务联网请求的附加参数
    public String resPackageName;//apk包名
    private String boxLabel;
    public String customBtnText;
    /**
     * Copied from the source APK record's nInstallSafetyFlag, and only in the plain APK
     * conversion. The constants below name its three values: -1 (the default), 0 and 1.
     */
    public int nInstallSafetyFlag = -1;
    public static final int INSTALL_SAFETY_NONE = -1;
    public static final int INSTALL_SAFETY_NO = 0;
    public static final int INSTALL_SAFETY_YES = 1;


    /**
     * diffMd5 and diffSize come from a DiffApkResInfo that has diff info and are stored in the
     * wholeApkMd5 and wholeApkSize columns. The diff URL itself has no column and survives through
     * mapVal.
     */
    public String diffMd5;
    public long diffSize;
    public boolean completeDownloadInfo = false;
    /**
     * Set together through setMicroApp from the source APK record and carried across parcels, but
     * never written to a database column or the extra JSON.
     */
    int mMicroType;
    String mMicroUrl;
    public int mMicroAppHasShowed = 0;
    public long firstDownloadTime;
    public Future mSubmittedTask;

    public boolean oemRedirectFlag;
    public int pauseBy;
    public boolean isResultCellData;

    public WeakReference weakRefDownloadInfo;

    public boolean hasVerifiedAndOK;

    public long downloadFileLastModifiedTime;//记录文件最后修改时间

    // 附加的键值对，未设置的键取 DownloadExtraStore 中的缺省值
    public final Map mapVal = new ConcurrentHashMap<>();

    public QHDownloadResInfo() {
        super();
    }

    /**
     * Builds a task from a Parcel. Every field that readFromParcel does not read keeps its
     * declared default.
     */
    public QHDownloadResInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Fills the common BaseResInfo fields first; then the first matching subtype conversion sets
     * resType and type-specific data. Only one instanceof branch runs, so their order decides the
     * conversion, and DiffApkResInfo is tested before ApkResInfo. An unlisted type only triggers
     * an assertion and leaves resType at 0.
     */
    public QHDownloadResInfo(BaseResInfo baseRes) {
        super();
        Convert((BaseResInfo) baseRes);
        if (baseRes instanceof DiffApkResInfo) {
            this.Convert((DiffApkResInfo) baseRes);
        } else if (baseRes instanceof ApkResInfo) {
            this.Convert((ApkResInfo) baseRes);
        } else if (baseRes instanceof VideoResInfo) {
            this.Convert((VideoResInfo) baseRes);
        } else if (baseRes instanceof ThemeResInfo) {
            this.Convert((ThemeResInfo) baseRes);
        } else if (baseRes instanceof MusicResInfo) {
            this.Convert((MusicResInfo) baseRes);
        } else if (baseRes instanceof UrlResInfo) {
            this.Convert((UrlResInfo) baseRes);
        } else if (baseRes instanceof RingResInfo) {
            this.Convert((RingResInfo) baseRes);
        } else if (baseRes instanceof BookResInfo) {
            this.Convert((BookResInfo) baseRes);
        } else if (baseRes instanceof SkinResInfo) {
            this.Convert((SkinResInfo) baseRes);
        } else if (baseRes instanceof ResInfoType4) {
            this.Convert((ResInfoType4) baseRes);
        } else if (baseRes instanceof SimpleResInfo) {
            this.Convert((SimpleResInfo) baseRes);
        } else {
            AppLog.assertTrue(false, "wrong baseRes Type " + baseRes);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or moving a field on one side alone shifts every later value.
     * Booleans travel as ints, where 1 means true.
     */
    public void readFromParcel(Parcel in) {
        id = in.readString();
        resPackageName = in.readString();
        resName = in.readString();
        mResSize = in.readLong();
        fileMd5 = in.readString();
        signMd5 = in.readString();
        reDownload = in.readInt() == 1;
        onlyToDataDir = in.readInt();
        downloadInSpecialTask = in.readInt();
        notVisible = in.readInt();
        onlySilentInstall = in.readInt();
        autoInstall = in.readInt();
        needCheckAfterDownload = in.readInt();
        isUpdateSilentTask = in.readInt();
        isHistoryInstall = in.readInt();
        downloadFrom = in.readString();
        encodeType = in.readString();
        downloadUrl = in.readString();
        p2pDownloadUrl = in.readString();
        diffUrl = in.readString();
        // diffUrl and serverId are also copied into mapVal, so the map-based getters and the extra
        // JSON see the same value. The null check matters because mapVal is a ConcurrentHashMap,
        // which rejects null values.
        if (diffUrl != null) {
            setDiffUrl(diffUrl);
        }
        logoUrl = in.readString();
        mSpeedText = in.readString();
        mCurrentBytes = in.readLong();
        mP2PDownloadLen = in.readLong();
        mTotalBytes = in.readLong();
        mStatus = in.readInt();
        mErrorCode = in.readInt();
        mControl = in.readInt();
        canUseDataNet = in.readInt() == 1;
        savePath = in.readString();
        versionName = in.readString();
        versionCode = in.readString();
        mMimeType = in.readString();
        firstDownloadTime = in.readLong();
        serverId = in.readString();
        if (serverId != null) {
            setServerId(serverId);
        }
        marketId = in.readString();
        resType = in.readInt();
        downloadExtraStatParam = in.readString();
        // The next five values live only in mapVal, so they are read straight into it through
        // their setters rather than into fields.
        setWifiAutoDownload(in.readString());
        hasVerifiedAndOK = in.readInt() == 1;
        setApkType(in.readInt());
        setApkType2(in.readInt());
        setCanUpdate(in.readInt());
        setMonitorSystemInstall(in.readInt());
        downloadFileLastModifiedTime = in.readLong();
        pauseBy = in.readInt();
        sequenceId = in.readString();
        mMicroType = in.readInt();
        mMicroUrl = in.readString();
        mMicroAppHasShowed = in.readInt();
    }


    /**
     * Writes each field in the order readFromParcel expects, so keep both methods in step. Of
     * mapVal, only wifiAutoDownload, apkType, apkType2, canUpdate and monitorSystemInstall travel,
     * plus diffUrl and serverId through their fields. Other extras are lost across a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(resPackageName);
        dest.writeString(resName);
        dest.writeLong(mResSize);
        dest.writeString(fileMd5);
        dest.writeString(signMd5);
        dest.writeInt(reDownload ? 1 : 0);
        dest.writeInt(onlyToDataDir);
        dest.writeInt(downloadInSpecialTask);
        dest.writeInt(notVisible);
        dest.writeInt(onlySilentInstall);
        dest.writeInt(autoInstall);
        dest.writeInt(needCheckAfterDownload);
        dest.writeInt(isUpdateSilentTask);
        dest.writeInt(isHistoryInstall);
        dest.writeString(downloadFrom);
        dest.writeString(encodeType);
        dest.writeString(downloadUrl);
        dest.writeString(p2pDownloadUrl);
        dest.writeString(diffUrl);
        dest.writeString(logoUrl);
        dest.writeString(mSpeedText);
        dest.writeLong(mCurrentBytes);
        dest.writeLong(mP2PDownloadLen);
        dest.writeLong(mTotalBytes);
        dest.writeInt(mStatus);
        dest.writeInt(mErrorCode);
        dest.writeInt(mControl);
        dest.writeInt(canUseDataNet ? 1 : 0);
        dest.writeString(savePath);
        dest.writeString(versionName);
        dest.writeString(versionCode);
        dest.writeString(mMimeType);
        dest.writeLong(firstDownloadTime);
        dest.writeString(serverId);
        dest.writeString(marketId);
        dest.writeInt(resType);
        dest.writeString(downloadExtraStatParam);
        dest.writeString(getWifiAutoDownload());
        dest.writeInt(hasVerifiedAndOK ? 1 : 0);
        dest.writeInt(getApkType());
        dest.writeInt(getApkType2());
        dest.writeInt(getCanUpdate());
        dest.writeInt(getMonitorSystemInstall());
        dest.writeLong(downloadFileLastModifiedTime);
        dest.writeInt(pauseBy);
        dest.writeString(sequenceId);
        dest.writeInt(mMicroType);
        dest.writeString(mMicroUrl);
        dest.writeInt(mMicroAppHasShowed);
        // Asserts the written parcel stays under 1048576 bytes, then logs its size, available data
        // and capacity.
        AppLog.assertTrue(dest.dataSize() < 1048576);
        AppLog.debug(TAG, "datasize: " + dest.dataSize()
                + " dataAvail: " + dest.dataAvail()
                + " dataCapacity: " + dest.dataCapacity());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QHDownloadResInfo> CREATOR = new QHDownloadResInfoCreator();

    /**
     * Reads the map first, then the default registered for the key in DownloadExtraStore.values;
     * most getters below follow the same pattern. The key must have an entry there, and the stored
     * value must be the type the getter casts to.
     */
    public String getServerId() {
        Object o = mapVal.get("serverId");
        if (o == null) {
            o = ((ConfigValue) DownloadExtraStore.getInstance().values.get("serverId")).value;
        }
        AppLog.assertTrue(o != null);
        return (String) o;
    }

    /**
     * queryData uses this to restore the diffUrl field, which has no database column of its own.
     */
    public String getDiffUrl() {
        Object o = mapVal.get("diffUrl");
        if (o == null) {
            o = ((ConfigValue) DownloadExtraStore.getInstance().values.get("diffUrl")).value;
        }
        AppLog.assertTrue(o != null);
        return (String) o;
    }

    /**
     * 是否下载apk数据包的标记
     *
     * @param flag
     */
    public void setApkDataFlag(int flag) {
        mapVal.put("apkDataFlag", flag);
    }

    /**
     * 是否下载apk数据包的标记
     *
     * @return 标记
     */
    public int getApkDataFlag() {
        // setApkDataFlag stores an int, which autoboxes to the Integer this cast expects.
        Object ret = mapVal.get("apkDataFlag");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("apkDataFlag")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    /**
     * apkData解压后所有数据路径
     *
     * @param value
     */
    public void setApkDataUnpackPath(String value) {
        mapVal.put("apkDataUnpackPath", value);
    }

    public String getApkDataUnpackPath() {
        Object ret = mapVal.get("apkDataUnpackPath");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("apkDataUnpackPath")).value;
        }
        AppLog.assertTrue(ret != null);
        return (String) ret;
    }

    /**
     * The key is privilegeGift, so setHasPrivilege and hasPrivilege must keep the same string. The
     * APK conversions store 1 or 0 from the source record's hasPrivilege().
     */
    public void setHasPrivilege(int value) {
        mapVal.put("privilegeGift", value);
    }

    public int hasPrivilege() {
        Object ret = mapVal.get("privilegeGift");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("privilegeGift")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    /**
     * Clears the diff URL in both the field and mapVal, so the field, the parcel and the saved
     * extra agree, and zeroes the diff size and MD5.
     */
    public void resetDiffInfo() {
        diffUrl = "";
        setDiffUrl("");
        diffSize = 0;
        diffMd5 = "";
    }

    public void setNoGift(int value) {
        mapVal.put("noGift", value);
    }

    public int getNoGift() {
        Object ret = mapVal.get("noGift");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("noGift")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    public void setApkType2(int value) {
        mapVal.put("apkType2", value);
    }

    public int getApkType2() {
        Object ret = mapVal.get("apkType2");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("apkType2")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    public void setApkType(int value) {
        mapVal.put("apkType", value);
    }

    public int getApkType() {
        Object ret = mapVal.get("apkType");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("apkType")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    /**
     * Converts a plain APK record: resType 1, version and market data, type flags in mapVal, and
     * canUpdate 0. initDownloadExtraStatParam runs with the record's serverId and URL, so the stat
     * query reflects this record.
     */
    private void Convert(ApkResInfo baseRes) {
        resType = 1;
        signMd5 = baseRes.apkSignatureMd5;
        formatResSize = baseRes.formatResSize;
        boxLabel = baseRes.boxLable;
        versionCode = baseRes.versionCode;
        versionName = baseRes.versionName;
        serverId = baseRes.serverId;
        marketId = baseRes.marketId;
        nInstallSafetyFlag = baseRes.nInstallSafetyFlag;
        setApkDataFlag(baseRes.needApkData);
        setApkType(baseRes.apkType);
        setApkType2(baseRes.apkType2);
        setServerId(baseRes.serverId);
        this.initDownloadExtraStatParam(baseRes.apkType, baseRes.serverId, baseRes.downloadUrl);
        setCanUpdate(0);
        setNoGift(baseRes.no_gift);
        setMicroApp(baseRes.microType, baseRes.microUrl);
        setHasPrivilege(baseRes.hasPrivilege() ? 1 : 0);
        // When the record also carries download options, they are saved under the Reservation*
        // extra keys. The string setters skip null, so an absent option keeps its default.
        if (baseRes instanceof ApkDownloadOptions) {
            ApkDownloadOptions options = (ApkDownloadOptions) baseRes;
            this.setExtraBooleanValue("ReservationInfoDownloadFromPush", options.autoStart);
            this.setExtraStringValue("ReservationInfoPushId", options.sourceTag);
            this.setExtraStringValue("ReservationInfoToid", options.channel);
            this.setExtraintValue("ReservationInfOption", options.priority);
            this.setExtraintValue("ReservationInfoIsReserve", options.state);
            this.setExtraintValue("ReservationInfoIsCount", options.mode);
            this.setExtraintValue("ReservationInfoIsZeroFlowShow", options.retryCount);
            this.setExtraStringValue("ReservationInfoMoreZeroflowUrl", options.extraInfo);
        }
        // Runs last, so fileMd5, already set by the common conversion, is checked against an MD5
        // embedded in the download URL and replaced on mismatch.
        checkApkData();
    }

    /**
     * The remaining conversions only set resType, and for skins also the version code.
     * ThemeResInfo and ResInfoType4 both map to 4.
     */
    private void Convert(ResInfoType4 baseRes) {
        resType = 4;
    }

    private void Convert(MusicResInfo baseRes) {
        resType = 6;
    }

    private void Convert(SimpleResInfo baseRes) {
        resType = 100;
    }

    private void Convert(RingResInfo baseRes) {
        resType = 2;
    }

    /**
     * Skins supply their version string from the record's version field, which becomes
     * versionCode.
     */
    private void Convert(SkinResInfo baseRes) {
        resType = 9;
        versionCode = baseRes.version;
    }

    private void Convert(ThemeResInfo baseRes) {
        resType = 4;
    }

    private void Convert(BookResInfo baseRes) {
        resType = 5;
    }

    private void Convert(UrlResInfo baseRes) {
        resType = 8;
    }

    private void Convert(VideoResInfo baseRes) {
        resType = 3;
    }

    /**
     * Copies the fields every resource type shares. The logo falls back to logoUrl_160 when
     * logoUrl is empty, and the 160 URL goes into mapVal only when non-empty. mTotalBytes starts
     * as the declared resource size.
     */
    private void Convert(BaseResInfo baseRes) {
        id = baseRes.getID();
        logoUrl = baseRes.logoUrl;
        if (TextUtils.isEmpty(logoUrl)) {
            logoUrl = baseRes.logoUrl_160;
        }
        if (!TextUtils.isEmpty(baseRes.logoUrl_160)) {
            this.setLogoUrl160(baseRes.logoUrl_160);
        }

        resPackageName = baseRes.resPackageName;
        mResSize = baseRes.resSize;
        fileMd5 = baseRes.resMd5;
        resName = baseRes.resName;
        downloadUrl = baseRes.downloadUrl;

        AppLog.assertTrue(!TextUtils.isEmpty(downloadUrl),
                "url empty " + resPackageName + " " + versionCode);
        mTotalBytes = baseRes.resSize;
    }


    /**
     * Like the APK conversion, but diff fields are copied only when the record has diff info.
     * canUpdate becomes 2 with a diff or 1 without, against 0 for a plain APK record.
     * Install-safety flag and download options are not copied here.
     */
    private void Convert(DiffApkResInfo baseRes) {
        if (baseRes.hasDiffInfo()) {
            diffUrl = baseRes.diffUrl;
            this.setDiffUrl(baseRes.diffUrl);
            diffMd5 = baseRes.diffMd5;
            diffSize = baseRes.diffSize;
        }

        resType = 1;
        signMd5 = baseRes.apkSignatureMd5;
        formatResSize = baseRes.formatResSize;
        boxLabel = baseRes.boxLable;
        versionCode = baseRes.versionCode;
        versionName = baseRes.versionName;
        serverId = baseRes.serverId;
        marketId = baseRes.marketId;

        setCanUpdate(baseRes.hasDiffInfo() ? 2 : 1);
        this.setApkDataFlag(baseRes.needApkData);
        this.setApkType(baseRes.apkType);
        this.setApkType2(baseRes.apkType2);
        this.setServerId(baseRes.serverId);
        this.initDownloadExtraStatParam(baseRes.apkType, baseRes.serverId, baseRes.downloadUrl);
        this.setNoGift(baseRes.no_gift);
        this.setMicroApp(baseRes.microType, baseRes.microUrl);
        setHasPrivilege(baseRes.hasPrivilege() ? 1 : 0);
        checkApkData();
    }

    /**
     * Maps a task to database columns, which queryData reads back by the same names. Some columns
     * differ from their fields: resId holds the package name, version holds versionName, taskType
     * holds mErrorCode, and wholeApkMd5 and wholeApkSize hold diffMd5 and diffSize.
     */
    public static ContentValues composeValue(QHDownloadResInfo info) {
        ContentValues value = new ContentValues();
        value.put("id", info.id);
        value.put("size", info.mResSize);
        value.put("md5", info.fileMd5);
        value.put("downloadUrl", info.downloadUrl);
        value.put("savedPath", info.savePath);
        value.put("currentBytes", info.mCurrentBytes);
        value.put("totalBytes", info.mTotalBytes);
        value.put("startDownloadTime", info.firstDownloadTime);
        value.put("control", info.mControl);
        value.put("downloadStatus", info.mStatus);
        value.put("mimeType", info.mMimeType);
        value.put("resId", info.resPackageName);
        value.put("name", info.resName);
        value.put("resType", info.resType);
        value.put("signmd5", info.signMd5);
        value.put("version", info.versionName);
        value.put("versionCode", info.versionCode);
        value.put("p2pDownloadUrl", info.p2pDownloadUrl);
        value.put("logoUrl", info.logoUrl);
        value.put("onlyToDataDir", info.onlyToDataDir);
        value.put("autoInstall", info.autoInstall);
        value.put("onlySilentInstall", info.onlySilentInstall);
        value.put("notVisible", info.notVisible);
        value.put("needCheckAfterDownload", info.needCheckAfterDownload);
        value.put("isUpdateSilentTask", info.isUpdateSilentTask);
        value.put("isHistoryInstall", info.isHistoryInstall);
        value.put("taskType", info.mErrorCode);
        value.put("downloadFrom", info.downloadFrom);
        value.put("encodeType", info.encodeType);

        value.put("wholeApkMd5", info.diffMd5);
        value.put("wholeApkSize", info.diffSize);
        value.put("downloadStatUrlPara", info.downloadExtraStatParam);

        // All mapVal entries go into one JSON extra column. An empty result leaves the key out of
        // the ContentValues, so an update keeps whatever extra the row already has.
        String jsonStr = DownloadExtraStore.getInstance().toJson(info.mapVal);
        if (!TextUtils.isEmpty(jsonStr)) {
            value.put("extra", jsonStr);
        }
        return value;
    }

    /**
     * Builds a task from the cursor's current row without moving the cursor. Fields with no column
     * keep their declared defaults.
     */
    public static QHDownloadResInfo queryData(Cursor cursor) {
        QHDownloadResInfo info = new QHDownloadResInfo();

        info.id = SqliteUtils.getString(cursor, "id");
        info.mResSize = SqliteUtils.getLong(cursor, "size");
        info.fileMd5 = SqliteUtils.getString(cursor, "md5");
        info.downloadUrl = SqliteUtils.getString(cursor, "downloadUrl");
        info.savePath = SqliteUtils.getString(cursor, "savedPath");
        info.mCurrentBytes = SqliteUtils.getLong(cursor, "currentBytes");
        info.mTotalBytes = SqliteUtils.getLong(cursor, "totalBytes");
        info.firstDownloadTime = SqliteUtils.getLong(cursor, "startDownloadTime");
        info.mControl = SqliteUtils.getInt(cursor, "control");
        info.mStatus = SqliteUtils.getInt(cursor, "downloadStatus");
        info.mMimeType = SqliteUtils.getString(cursor, "mimeType");
        info.resPackageName = SqliteUtils.getString(cursor, "resId");
        info.resName = SqliteUtils.getString(cursor, "name");
        info.resType = SqliteUtils.getInt(cursor, "resType");
        info.signMd5 = SqliteUtils.getString(cursor, "signmd5");
        info.versionName = SqliteUtils.getString(cursor, "version");
        info.versionCode = SqliteUtils.getString(cursor, "versionCode");
        info.p2pDownloadUrl = SqliteUtils.getString(cursor, "p2pDownloadUrl");
        info.desDownloadUrl = SqliteUtils.getString(cursor, "desDownloadUrl");
        info.logoUrl = SqliteUtils.getString(cursor, "logoUrl");
        info.onlyToDataDir = SqliteUtils.getInt(cursor, "onlyToDataDir");
        info.autoInstall = SqliteUtils.getInt(cursor, "autoInstall");
        info.onlySilentInstall = SqliteUtils.getInt(cursor, "onlySilentInstall");
        info.notVisible = SqliteUtils.getInt(cursor, "notVisible");
        info.needCheckAfterDownload = SqliteUtils.getInt(cursor, "needCheckAfterDownload");
        info.isUpdateSilentTask = SqliteUtils.getInt(cursor, "isUpdateSilentTask");
        info.isHistoryInstall = SqliteUtils.getInt(cursor, "isHistoryInstall");
        info.mErrorCode = SqliteUtils.getInt(cursor, "taskType");
        // Error codes of 1000 or less are not kept after a reload. Example: a stored 500 becomes
        // 0, while 1001 survives.
        if (info.mErrorCode <= 1000) {
            info.mErrorCode = 0;
        }
        info.downloadFrom = SqliteUtils.getString(cursor, "downloadFrom");
        info.encodeType = SqliteUtils.getString(cursor, "encodeType");

        info.diffMd5 = SqliteUtils.getString(cursor, "wholeApkMd5");
        info.diffSize = SqliteUtils.getLong(cursor, "wholeApkSize");
        info.downloadExtraStatParam = SqliteUtils.getString(cursor, "downloadStatUrlPara");
        // extra key-value对
        String jsonExtra = SqliteUtils.getString(cursor, "extra");
        // The extra JSON is merged into mapVal only when present. With no extra, every getter
        // falls back to the DownloadExtraStore defaults.
        if (!TextUtils.isEmpty(jsonExtra)) {
            DownloadExtraStore.getInstance().fromJson(jsonExtra, info.mapVal);
        }

        // diffUrl and serverId have no columns, so their fields are rebuilt from mapVal or the
        // defaults. This must happen after the extra JSON is loaded; done earlier, it would always
        // yield the defaults.
        info.diffUrl = info.getDiffUrl();
        info.serverId = info.getServerId();
        return info;
    }

    /**
     * Builds the stat query suffix. Example: with serverId "42" and tid 0, the result is "&re=",
     * then the report version, then "&si=42". Without a serverId, a package name parsed from the
     * URL gives "&si=000&pname=" plus that name; if none is parsed, no si part is added. A
     * non-zero StatReporter.tid appends "&tid=". serverId is asserted non-empty unless apkType is
     * 5.
     */
    private void initDownloadExtraStatParam(int apkType, String serverId, String downloadUrl) {
        if (apkType != 5) {
            AppLog.assertNotEmpty(serverId);
        }

        StringBuilder sb = new StringBuilder();

        sb.append("&re=").append(String.valueOf(StatReporter.reportVersion));
        if (!TextUtils.isEmpty(serverId)) {
            sb.append("&si=").append(serverId);
        } else {
            String pkgName = tryParsePackageNameFromUrl(downloadUrl);
            if (!TextUtils.isEmpty(pkgName)) {
                sb.append("&si=000");
                sb.append("&pname=" + pkgName);
            }
        }

        if (StatReporter.tid != 0) {
            sb.append("&tid=").append(String.valueOf(StatReporter.tid));
        }

        downloadExtraStatParam = sb.toString();
    }

    /**
     * Only for hosts with the suffix tested below: removes a trailing underscore, digits and
     * ".apk" from the last path segment. Example: "com.foo.bar_123.apk" gives "com.foo.bar". A
     * segment without that suffix is returned whole. Other hosts, a missing host, or any exception
     * such as a null segment yield null.
     */
    public static String tryParsePackageNameFromUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getHost() != null
                    && uri.getHost().endsWith("apps.cdn.example")) {
                // 文件名形如 包名_版本号.apk
                String filename = uri.getLastPathSegment().replaceAll("_\\d+\\.apk$", "");
                if (!TextUtils.isEmpty(filename)) {
                    return filename;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Only the running, pending and continue-pending statuses allow a pause.
     */
    public boolean canPause() {
        return mStatus == DownloadConsts.Status.STATUS_RUNNING || mStatus == DownloadConsts.Status.STATUS_PENDING
                || mStatus == DownloadConsts.Status.STATUS_CONTINUE_PENDING;
    }

    /**
     * Builds an ApkResInfo from this task's own fields, with apkType fixed at 1. serverId comes
     * from the field, not the mapVal copy.
     */
    public ApkResInfo converDownloadInfo2ApkResInfo() {
        ApkResInfo info = new ApkResInfo();
        info.resName = resName;
        info.resPackageName = resPackageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.logoUrl = logoUrl;
        info.downloadUrl = downloadUrl;
        info.apkType = 1;
        info.apkSignatureMd5 = signMd5;
        info.serverId = serverId;
        info.resSize = mResSize;
        info.resMd5 = fileMd5;
        checkApkData();
        return info;
    }

    /**
     * Unlike the other getters, a null default becomes an empty string here instead of a failed
     * cast.
     */
    public String getLogoUrl160() {
        Object ret = mapVal.get("logoUrl_160");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("logoUrl_160")).value;
        }
        AppLog.assertTrue(ret != null);
        return ret == null ? "" : (String) ret;
    }

    public void setLogoUrl160(String value) {
        mapVal.put("logoUrl_160", value);
    }

    public void setCanUpdate(int value) {
        mapVal.put("canUpdate", value);
    }

    /**
     * canUpdate is 0 after a plain APK conversion, and 1 or 2 after a diff conversion (2 when diff
     * info exists). It travels through parcels and the extra JSON.
     */
    public int getCanUpdate() {
        Object ret = this.mapVal.get("canUpdate");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("canUpdate")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    public void setWifiAutoDownload(String value) {
        mapVal.put("wifiAutoDownload", value);
    }

    public String getWifiAutoDownload() {
        Object ret = this.mapVal.get("wifiAutoDownload");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("wifiAutoDownload")).value;
        }
        AppLog.assertTrue(ret != null);
        return (String) ret;
    }

    /**
     * Updates only the mapVal copy. The serverId field is assigned separately, and getServerId
     * reads only the map copy, so the two change independently.
     */
    public void setServerId(String value) {
        mapVal.put("serverId", value);
    }

    public void setIsUnZipSuc(boolean value) {
        mapVal.put("isUnZipSuc", value);
    }

    public boolean getIsUnZipSuc() {
        Object ret = mapVal.get("isUnZipSuc");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("isUnZipSuc")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Boolean) ret;
    }

    /**
     * 安装状态
     *
     * @param value
     */
    public void setInstallStatus(int value) {
        mapVal.put("installStatus", value);
    }

    public int getInstallStatus() {
        Object ret = this.mapVal.get("installStatus");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("installStatus")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    public int getPauseddByUser() {
        Object ret = mapVal.get("pauseddByUser");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("pauseddByUser")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    /**
     * 用户自己暂停
     *
     * @param value
     */
    public void setPauseddByUser(int value) {
        mapVal.put("pauseddByUser", value);
    }


    public int getMicroAppType() {
        return mMicroType;
    }

    public String getMicroAppUrl() {
        return mMicroUrl;
    }

    /**
     * Stores the micro-app type and URL in plain fields, not mapVal. They are parcelled but not
     * included in the extra JSON.
     */
    public void setMicroApp(int microType, String microAppUrl) {
        mMicroType = microType;
        mMicroUrl = microAppUrl;
    }

    public void setDataZipTaskUnZipFile(String value) {
        mapVal.put("DataZipTaskUnZipFile", value);
    }

    public String getDataZipTaskUnZipFile() {
        Object ret = mapVal.get("DataZipTaskUnZipFile");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("DataZipTaskUnZipFile")).value;
        }
        AppLog.assertTrue(ret != null);
        return (String) ret;
    }

    public void setDataZipTaskUnZipFileLength(String value) {
        mapVal.put("dataZipTaskUnZipFileLength", value);
    }

    public String getDataZipTaskUnZipFileLength() {
        Object ret = mapVal.get("dataZipTaskUnZipFileLength");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("dataZipTaskUnZipFileLength")).value;
        }
        AppLog.assertTrue(ret != null);
        return (String) ret;
    }

    public void setProcessingBeforeInstall(int value) {
        mapVal.put("processingBeforInstall", value);
    }

    /**
     * The key is spelled processingBeforInstall, and setProcessingBeforeInstall writes that same
     * key.
     */
    public Integer getProcessingBeforInstall() {
        Object ret = mapVal.get("processingBeforInstall");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("processingBeforInstall")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    public void setNeedTipApkDataDlg(boolean value) {
        mapVal.put("needTipApkDataDlg", value);
    }

    public boolean getNeedTipApkDataDlg() {
        Object ret = mapVal.get("needTipApkDataDlg");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("needTipApkDataDlg")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Boolean) ret;
    }

    public void setMonitorSystemInstall(int value) {
        mapVal.put("monitorSystemInstall", value);
    }

    public int getMonitorSystemInstall() {
        Object ret = this.mapVal.get("monitorSystemInstall");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("monitorSystemInstall")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Integer) ret;
    }

    public void setApkLabelName(String value) {
        mapVal.put("apklabelName", value);
    }

    public String getApkLabelName() {
        Object ret = mapVal.get("apklabelName");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("apklabelName")).value;
        }
        AppLog.assertTrue(ret != null);
        return (String) ret;
    }

    /**
     * A diff update is detected from the diffUrl field, not its mapVal copy.
     */
    public boolean isDiffUpdate() {
        return DownloadUrlChecker.isValidUrl(diffUrl);
    }

    public void setNeedRemoveFromList(boolean value) {
        mapVal.put("needRemoveFromList", value);
    }

    public boolean getNeedRemoveFromList() {
        Object ret = mapVal.get("needRemoveFromList");
        if (ret == null) {
            ret = ((ConfigValue) DownloadExtraStore.getInstance().values.get("needRemoveFromList")).value;
        }
        AppLog.assertTrue(ret != null);
        return (Boolean) ret;
    }

    /**
     * 校验下载地址中的md5与文件md5是否一致，不一致时以地址中的md5为准
     *
     * @param onlyReturnReslut 为true时不上报错误
     * @return 是否一致
     */
    public boolean checkApkDataImp(boolean onlyReturnReslut) {

        // Applies only to resType 1 tasks whose needCheckAfterDownload is not 0, that have an MD5,
        // and whose URL ends in .apk and lacks the excluded host. The MD5 is the path segment just
        // before the file name, used only when that segment is exactly 32 characters.
        boolean ret = true;
        if (resType == 1
                && needCheckAfterDownload != 0) {
            AppLog.assertTrue(!TextUtils.isEmpty(downloadUrl));
            AppLog.assertTrue(!TextUtils.isEmpty(resPackageName));
            if ((!TextUtils.isEmpty(fileMd5) &&
                    !TextUtils.isEmpty(this.downloadUrl)
                    && this.downloadUrl.endsWith(".apk")
                    && !this.downloadUrl.contains("qd.apps.cdn.example"))) {
                // Example: if the last '/' is at index 60 and the previous one at 27, the segment
                // length is 60 - 27 - 1 = 32, so substring(28, 60) is the MD5. A 31-character
                // segment skips the comparison and true is returned.
                int postfixdot = this.downloadUrl.lastIndexOf("/");
                if (postfixdot > 0) {
                    int md5Dot = this.downloadUrl.lastIndexOf("/", postfixdot - 1);
                    if (md5Dot > 0
                            && (postfixdot - md5Dot - 1) == 32) {
                        String md5 = this.downloadUrl.substring(md5Dot + 1, postfixdot);
                        AppLog.assertTrue(md5.equalsIgnoreCase(fileMd5));
                        // On mismatch the URL value wins: fileMd5 is overwritten, and unless
                        // onlyReturnReslut is set, a RuntimeException naming the URL goes to
                        // CrashReporter before false is returned.
                        if (!md5.equalsIgnoreCase(fileMd5)) {
                            fileMd5 = md5;
                            if (!onlyReturnReslut) {
                                CrashReporter.getInstance().report(new RuntimeException("QHDownloadResInfo.java checkApkData err " + this.downloadUrl));
                            }
                            return false;
                        }

                    }
                }
            }

        }
        return ret;
    }

    /**
     * Variant that reports mismatches. The APK conversions and converDownloadInfo2ApkResInfo call
     * it.
     */
    public boolean checkApkData() {
        return checkApkDataImp(false);
    }

    /**
     * Only APK tasks with a non-empty versionCode are tested, and a value that parses to 0 fails.
     * Every other case counts as valid.
     */
    @SuppressWarnings("unused")
    public boolean versionCodeValid() {
        if (resType == 1
                && !StringUtils.isNullOrEmpty(versionCode)) {
            return ParseUtils.parseDecimalInt(versionCode) != 0;
        }
        return true;
    }

    /**
     * Example: apkType 2 is a game. apkType 4 is a game only when apkType2 is also 2, so apkType 4
     * with apkType2 1 is not.
     */
    public boolean isGameType() {
        int nApkType = getApkType();
        return nApkType == 2 || (nApkType == 4 && getApkType2() == 2);
    }

    /**
     * Asserts the task is a diff update before storing. The size goes into mapVal, separate from
     * the diffSize field and its wholeApkSize column.
     */
    public void setWholeApkSize(Long value) {
        AppLog.assertTrue(isDiffUpdate());
        mapVal.put("wholeApkSize", value);
    }

    /**
     * No store default here: a missing key, or a value that is neither Integer nor Long, gives 0,
     * and an Integer is widened to long.
     */
    public long getWholeApkSize() {
        Object ret = mapVal.get("wholeApkSize");
        if (ret == null) {
            return 0;
        } else if (ret instanceof Integer) {
            return Long.parseLong("" + (Integer) ret);
        } else if (ret instanceof Long) {
            return (Long) ret;
        }
        return 0;
    }

    /**
     * Null is dropped because mapVal is a ConcurrentHashMap, which throws on null values, so the
     * key's previous value stays.
     */
    public void setExtraStringValue(String keyValue, String value) {
        if (value != null)
            mapVal.put(keyValue, value);
    }

    public void setExtraintValue(String keyValue, int value) {
        mapVal.put(keyValue, value);
    }

    public void setExtraBooleanValue(String keyValue, boolean value) {
        mapVal.put(keyValue, value);
    }

    /**
     * 判断下载信息是否有变化
     *
     * @param info
     * @return true 下载状态或进度有变化
     */
    public boolean isDownloadInfoChanged(QHDownloadResInfo info) {
        // Only status and current byte count are compared; changes to speed text, total size or
        // flags do not count.
        boolean changed = false;
        if (mStatus != info.mStatus
                || mCurrentBytes != info.mCurrentBytes) {
            return true;
        }
        return changed;
    }

    /**
     * Task kinds are marked by id suffix. This check alone treats an empty id as false; isBookTask
     * and isApkDataTask need a non-null id.
     */
    public boolean isPluginTask() {
        if (TextUtils.isEmpty(id))
            return false;
        return id.endsWith("_plugin_suffic");
    }

    public boolean isBookTask() {
        if (id.endsWith("_book_suffic")) {
            return true;
        }
        return false;
    }

    public boolean isApkDataTask() {
        if (id.endsWith(".apkdata")) {
            return true;
        }
        return false;
    }

    /**
     * Asserts a URL is set, then tests for the .3pk extension. An empty URL yields false.
     */
    public boolean is3pkUrl() {
        AppLog.assertTrue(!TextUtils.isEmpty(downloadUrl));
        if (!TextUtils.isEmpty(downloadUrl)) {
            return downloadUrl.endsWith(".3pk");
        }
        return false;
    }

    /**
     * Falls back to the DownloadExtraStore entry for the key when the map has none. Any value that
     * is not a String yields the empty string.
     */
    public String getExtraStringValue(String keyValue, String defaultValue) {
        Object value = this.mapVal.get(keyValue);
        if (value == null) {
            value = ((ConfigValue) DownloadExtraStore.getInstance().values.get(keyValue)).value;
        }
        if (value != null && value instanceof String) {
            return (String) value;
        } else {
            return "";
        }
    }

    /**
     * Returns the stored or default value unboxed, so the key must hold an Integer, whether stored
     * or default.
     */
    public int getExtraIntValue(String keyValue, int defaultValue) {
        Object value = this.mapVal.get(keyValue);
        return (Integer) (value == null
                ? ((ConfigValue) DownloadExtraStore.getInstance().values.get(keyValue)).value
                : value);
    }

    /**
     * defaultValue is returned only when neither the stored value nor the store default is a
     * Boolean.
     */
    public boolean getExtraBooleanValue(String keyValue, boolean defaultValue) {
        Object value = this.mapVal.get(keyValue);
        if (value == null) {
            value = ((ConfigValue) DownloadExtraStore.getInstance().values.get(keyValue)).value;
        }
        if (value != null && value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Saves where an install started as JSON under the installlog key. An empty prePage is
     * replaced by StatReporter.getPrePage(). On a JSONException, the earlier installlog value
     * stays.
     */
    public void setInstallLogValues(String curPage, String prePage, int pos, String refer, String label) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("curPage", curPage);
            if (TextUtils.isEmpty(prePage)) {
                prePage = StatReporter.getPrePage();
            }
            jo.put("prePage", prePage);
            jo.put("pos", pos);
            jo.put("refer", refer);
            jo.put("label", label);
            setExtraStringValue("installlog", jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.debug("QHDownloadResInfo", "serverId=" + serverId + "  packageName=" + resPackageName + "   apkType=" + getApkType() + "  " +
                "mCurPage=" + curPage
                + "   mPrePageId=" + prePage
                + "  mPosList=" + pos + "   mRefer=" + refer
                + "  mLabel=" + label
        );
    }

    /**
     * Returns the JSON saved by setInstallLogValues, or null when none is stored or it fails to
     * parse.
     */
    public JSONObject getInstallLogInfo() {
        String str = getExtraStringValue("installlog", "");
        AppLog.debug("QHDownloadResInfo", "getInstallLogInfo=" + str);
        if (!TextUtils.isEmpty(str))
            try {
                return new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Delegates to the handler that ResInfoTypeFactory creates for this task's resType.
     */
    public JSONObject deserializeData() {
        return ResInfoTypeFactory.create(resType).deserializeData();
    }

    public void setDiffUrl(String value) {
        mapVal.put("diffUrl", value);
    }

    /**
     * Copies another task's state into this one. With onlyToDir true, status and control go
     * through syncSetStatus and syncSetControl; otherwise they are assigned directly.
     */
    public void setVales(QHDownloadResInfo parent, boolean onlyToDir) {
        if (onlyToDir) {
            this.syncSetStatus(parent.mStatus);
            this.syncSetControl(parent.mControl);
        } else {
            mStatus = parent.mStatus;
            mControl = parent.mControl;
        }
        this.mErrorCode = parent.mErrorCode;
        this.canUseDataNet = parent.canUseDataNet;
        this.reDownload = parent.reDownload;
        this.onlyToDataDir = parent.onlyToDataDir;
        this.downloadInSpecialTask = parent.downloadInSpecialTask;
        this.notVisible = parent.notVisible;
        this.onlySilentInstall = parent.onlySilentInstall;
        this.downloadFrom = parent.downloadFrom;
        this.encodeType = parent.encodeType;
        this.autoInstall = parent.autoInstall;
        this.needCheckAfterDownload = parent.needCheckAfterDownload;
        this.isUpdateSilentTask = parent.isUpdateSilentTask;
        this.isHistoryInstall = parent.isHistoryInstall;
        this.id = parent.id;
        this.downloadUrl = parent.downloadUrl;
        this.p2pDownloadUrl = parent.p2pDownloadUrl;
        this.diffUrl = parent.diffUrl;
        this.fileMd5 = parent.fileMd5;
        this.signMd5 = parent.signMd5;
        this.mResSize = parent.mResSize;
        this.resPackageName = parent.resPackageName;
        this.savePath = parent.savePath;
        this.mUserAgent = parent.mUserAgent;
        this.mCurrentBytes = parent.mCurrentBytes;
        this.mP2PDownloadLen = parent.mP2PDownloadLen;
        this.mTotalBytes = parent.mTotalBytes;
        this.mRedirectTimes = parent.mRedirectTimes;
        this.mRetryTimes = parent.mRetryTimes;
        this.mNumFailed = parent.mNumFailed;
        this.mRetryAfter = parent.mRetryAfter;
        this.mFuzz = parent.mFuzz;
        this.firstDownloadTime = parent.firstDownloadTime;
        this.mLastMod = parent.mLastMod;
        this.mETag = parent.mETag;
        this.mMimeType = parent.mMimeType;
        this.resName = parent.resName;
        this.logoUrl = parent.logoUrl;
        this.mResSize = parent.mResSize;
        this.formatResSize = parent.formatResSize;
        this.boxLabel = parent.boxLabel;
        this.versionName = parent.versionName;
        this.versionCode = parent.versionCode;
        this.serverId = parent.serverId;
        this.marketId = parent.marketId;
        this.resType = parent.resType;
        this.mSpeedText = parent.mSpeedText;
        this.downloadExtraStatParam = parent.downloadExtraStatParam;

        // putAll adds the parent's entries over existing ones, so keys held only by this task
        // survive the copy.
        this.mapVal.putAll(parent.mapVal);
        this.hasVerifiedAndOK = parent.hasVerifiedAndOK;
        this.updateProgressNum = parent.updateProgressNum;
        this.mDownloadTimes = parent.mDownloadTimes;
        this.usingTFWModel = parent.usingTFWModel;
        this.downloadFileLastModifiedTime = parent.downloadFileLastModifiedTime;
        pauseBy = parent.pauseBy;
        sequenceId = parent.sequenceId;
    }

    /**
     * Short form for logs: URL, status, error code and resource name.
     */
    @Override
    public String toString() {
        return downloadUrl + " " + mStatus + " " + mErrorCode + " " + resName;
    }
}
