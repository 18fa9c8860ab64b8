/*
 * Keeps report packets on disk as newline-separated lines, each line an encoded JSON object, in
 * three files per app: per-level data files where records build up, a report file they are rolled
 * into, and a backup file that serves as the upload queue. init must run first. It builds the
 * singleton, sets the static paths and migrates files from an older storage root, and getInstance
 * throws until then. The save methods edit the last line of a data file through readLastRecord and
 * writeJsonRecord. getCachedData calls checkReportFiles to roll data into report and report into
 * backup, then reads the backup lines, and a static one-permit semaphore serializes the public
 * file operations.
 */
package com.qihoo.sdk.report.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.StorageFileUtil;
import com.qihoo.sdk.report.common.CounterFlags;
import com.qihoo.sdk.report.common.CounterFlags.CounterKey;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.common.ReportJsonBuilder;
import com.qihoo.sdk.report.config.ConfigData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single DataStore instance; the path fields it uses are static, so they are shared by the
 * static helpers and the instance methods alike.
 */
public class ReportFileStore implements DataStore {

    /**
     * Root under which the report, data and backup folders are built; migrateLegacyFiles uses a
     * local of the same name for the older root instead.
     */
    private final String baseDir;

    private static ReportFileStore instance;
    /**
     * Default data file; level files sit next to it with an underscore and the level name
     * appended.
     */
    private static String dataPath;
    /**
     * File that data files are appended into before being merged into backup.
     */
    private static String reportPath;
    /**
     * Upload queue: getCachedData reads its lines, cacheData appends one and removeCachedData
     * deletes one.
     */
    private static String backupPath;

    /**
     * One permit, so at most one public file operation runs at a time. Each method acquires it
     * and, in finally, releases only when no permit is left.
     */
    private static Semaphore fileLock = new Semaphore(1);

    private ReportFileStore(Context ctx) {
        this.baseDir = StorageFileUtil.getFilesDirPath(ctx);

        // The package name encoded as Base64 without line wraps becomes the file name, so each
        // app's files stay apart inside the shared folders.
        String p = new String(Base64.encode(ctx.getPackageName().getBytes(), Base64.NO_WRAP));
        reportPath = baseDir + "report/" + p;
        dataPath = baseDir + "data/" + p;
        backupPath = baseDir + "backup/" + p;
    }

    /**
     * Throws IllegalArgumentException until init has created the instance.
     */
    public static DataStore getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("must call init");
        }

        return instance;
    }

    /**
     * Puts the delimiter between elements by counting them against the size, e.g. ["a","b","c"]
     * with "\n" gives "a\nb\nc"; an empty collection gives "".
     */
    static String join(Collection<String> s, String delimiter) {
        String ret;

        try {
            StringBuilder builder = new StringBuilder();
            Iterator<String> iter = s.iterator();
            int i = 0;
            while (iter.hasNext()) {
                builder.append(iter.next());
                ++i;
                if (i < s.size()) {
                    builder.append(delimiter);
                }
            }
            ret = builder.toString();
        } catch (StackOverflowError error) {
            ret = "";
        } catch (OutOfMemoryError oom) {
            ret = "";
        } catch (Exception e) {
            ret = "";
        }

        return ret;
    }

    /**
     * Adds the encoded object as a new last line by reading the whole file and rewriting it
     * through writeData, so the write is skipped when storage is low. An empty read gives a file
     * that starts with a blank line.
     */
    private synchronized void appendEncoded(Context c, JSONObject json, String fileName)  {
        try {
            String base64String = ReportUtils.base64Encode(json.toString());
            writeData(fileName, StorageFileUtil.readFileAsString(fileName) + '\n' + base64String);
        } catch (Exception e) {
            // Bit 2 of the option flags decides whether the error is also reported through the
            // agent; it is printed either way.
            if (ReportUtils.isBitSet(ReportConfig.getOptionFlags(c), 2)) {
                QHStatAgent.onError(c,
                        ReportUtils.exceptionToString(e),
                        "dcsdk");
            }
            e.printStackTrace();
        }
    }

    /**
     * Folds src into dic in place and returns whether it did. It returns false with dic untouched
     * when both have a header, when both have a positive type, or when only one has a type and it
     * is 1. Keys named header and type overwrite dic's. Arrays are appended element by element,
     * and objects have their array members appended one level deep. A key that fails only logs,
     * and the result stays true.
     */
    @SuppressWarnings("unchecked")
    public static boolean mergeJson(JSONObject src, JSONObject dic) throws JSONException {
        // Only the case where both sides carry a header refuses here; when only one side has a
        // header, the checks go on to the type tests below.
        if (dic.has("header") && src.has("header")) {
            return false;
        } else if (dic.has("type") && src.has("type")) {
            // If either type is zero or negative, the merge goes ahead and src's type later
            // overwrites dic's.
            if (dic.getLong("type") > 0 && src.getLong("type") > 0) {
                return false;
            }
        } else if (dic.has("type") && dic.getLong("type") == 1L) {
            return false;
        } else if (src.has("type") && src.getLong("type") == 1L) {
            return false;
        }

        Iterator<String> iterator = src.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                if (key.equalsIgnoreCase("header")) {
                    dic.put(key, src.getJSONObject(key));
                } else if (key.equalsIgnoreCase("type")) {
                    dic.put(key, src.get(key));
                } else if (JSONArray.class.isInstance(src.get(key))) {
                    JSONArray ja = src.getJSONArray(key);
                    for (int i = 0; i < ja.length(); ++i) {
                        JsonUtil.appendToArray(dic, key, ja.getJSONObject(i));
                    }
                } else {
                    // Any other value must be an object. When dic already has the key, only its
                    // array members are merged, and non-array members of src are left out.
                    JSONObject dropsObj = src.getJSONObject(key);
                    if (dic.has(key)) {
                        JSONObject dicDropsObj = dic.getJSONObject(key);
                        Iterator<String> it = dropsObj.keys();
                        while (it.hasNext()) {
                            String s = it.next();
                            if (JSONArray.class.isInstance(dropsObj.get(s))) {
                                JSONArray a = dropsObj.getJSONArray(s);
                                for (int i = 0; i < a.length(); ++i) {
                                    JsonUtil.appendToArray(dicDropsObj, s, a.getJSONObject(i));
                                }
                            }
                        }
                    } else {
                        // A new key is taken over whole, sharing the object with src.
                        dic.put(key, dropsObj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @SuppressWarnings("unchecked")
    public static void mergeFiles(String path0, String path1) {
        String ret;

        // content0 is the target file's current text (path1) and content1 the incoming text
        // (path0).
        String content0 = StorageFileUtil.readFileAsString(path1);
        String content1 = StorageFileUtil.readFileAsString(path0);
        try {
            // 1. 遍历所有数据，并尝试打包
            String[] arr = content0.split("\n"); // 现有数据
            List<String> arrList = new ArrayList<>();
            if (arr.length > 0) {
                for (String line : arr) {
                    arrList.add(line);
                }
            }

            String[] items = content1.split("\n"); // 新数据
            String lastMergePacket = "";
            JSONObject mergeDics = new JSONObject();
            ReportUtils.logDebug("QHFile", "开始合并数据，共" + items.length + "条");

            // Counts the decoded, non-empty incoming records.
            int m = 0;
            for (String pkg : items) {
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }

                try {
                    // Lines at or over the maximum packet size are appended without being decoded
                    // or merged.
                    if (pkg.length() >= ReportConfig.getMaxPacketSize()) {
                        arrList.add(pkg);
                        continue;
                    }

                    // Reached only when the target text split into no elements at all.
                    if (arrList.size() == 0) {
                        arrList.add(pkg);
                        continue;
                    }

                    String lastPkg = arrList.get(arrList.size() - 1);
                    // A full last line cannot grow, so the new line starts a new entry.
                    if (lastPkg.length() >= ReportConfig.getMaxPacketSize()) {
                        arrList.add(pkg); // 已经是最大大小，不能再合并
                        continue;
                    }

                    String compactPkg = pkg;
                    // 上一次没有合并时，从最后一个包取出合并对象
                    do {
                        // The do/while(false) block lets break skip decoding. The last line is
                        // re-read only when it is not the line this loop itself wrote last,
                        // because otherwise mergeDics already holds its content.
                        if (!lastMergePacket.equals(lastPkg)) { // 第一次合并
                            if (TextUtils.isEmpty(lastPkg)) {
                                // 加入是空行，
                                mergeDics = new JSONObject();
                                ret = mergeDics.toString();
                            } else {
                                // Stored lines are decoded with decodeBase64Gzip, while lines are
                                // written with base64Encode.
                                mergeDics = new JSONObject(ReportUtils.decodeBase64Gzip(lastPkg));
                            }
                        } else {
                            break;
                        }
                    } while (false);

                    // From here on, pkg holds the decoded text, while compactPkg still holds the
                    // original encoded line.
                    pkg = ReportUtils.decodeBase64Gzip(pkg);

                    // Encoded empty objects are separator lines written elsewhere; they are
                    // dropped here and never merged.
                    if (pkg.equals("{}")) {
                        continue;
                    }

                    JSONObject dics = new JSONObject(pkg);

                    ++m;

                    // On success, the last line is replaced with the re-encoded merged object. For
                    // example, two records with the same key and event become one line whose array
                    // holds both entries.
                    if (mergeJson(dics, mergeDics)) {
                        compactPkg = ReportUtils.base64Encode(mergeDics.toString());
                        arrList.set(arrList.size() - 1, compactPkg);
                    } else {
                        // On refusal, the original encoded line is appended unchanged, and its
                        // decoded object becomes the target for the lines that follow.
                        arrList.add(compactPkg);
                        mergeDics = dics;
                    }
                    // Records what the last line now holds, so the next pass does not decode it
                    // again.
                    lastMergePacket = compactPkg;
                } catch (Exception e) {
                    ReportUtils.logError("QHFile", "", e);
                }

            }

            ReportUtils.logDebug("QHFile", "完成合并数据");

            ret = join(arrList, "\n");
        } catch (Exception e) {
            e.printStackTrace();
            ReportUtils.logDebug("QHFile", e.toString());
            ret = "";
        }

        ReportUtils.logDebug("QHFile", "设置目标文件内容为:" + ret);

        // The target is always rewritten and the source deleted, even when nothing could be
        // merged.
        StorageFileUtil.writeString(path1, ret);
        StorageFileUtil.deleteFile(path0);
    }

    /**
     * Synchronized, and it acts only on the first call; later calls, whatever their context, keep
     * the first instance and paths.
     */
    public synchronized static void init(Context context) {
        if (null == instance) {
            instance = new ReportFileStore(context);

            // Migration runs after the constructor has set the new paths it moves files into.
            instance.migrateLegacyFiles(context);
        }
    }

    /**
     * Moves one file: appends it to an existing destination, or copies it when the destination is
     * absent, then deletes the source. Empty or null paths and a missing source do nothing, and
     * errors are only logged.
     */
    private static void migrateFile(String from, String to) {
        if (null == from || null == to || from.length() == 0 || to.length() == 0) {
            return;
        }

        try {
            File src = new File(from);
            if (src.exists()) {
                ReportUtils.logDebug("QHFile", "将" + from + "的数据迁移至" + to);

                File dst = new File(to);
                if (dst.exists()) {
                    ReportUtils.logDebug("QHFile", "当前文件大小：" + dst.length());
                    ReportUtils.logDebug("QHFile",
                            "upgrade.merge: " + from + "," + to);
                    StorageFileUtil.appendFile(from, to);
                    StorageFileUtil.deleteFile(from);
                } else {
                    ReportUtils.logDebug("QHFile", "当前文件大小：不存在");
                    ReportUtils.logDebug("QHFile",
                            "upgrade.move: " + from + "," + to);
                    StorageFileUtil.copyFileIfAbsent(from, to);
                    StorageFileUtil.deleteFile(from);
                }
                ReportUtils.logDebug("QHFile", "迁移完毕：" + dst.length());
            }
        } catch (Exception e) {
            ReportUtils.logError("QHFile", "", e);
        }
    }

    // 检测当前文件，合并备份文件
    private boolean checkReportFiles()
    {
        // Prepares the upload queue. It creates the parent folders, clears everything when storage
        // is low, creates the backup file and rolls data files into report. It then merges report
        // into backup and deletes a backup that has grown past the maximum size. It returns false
        // only for an empty path or low storage, and getCachedData does not use the result.
        ReportUtils.logDebug("QHFile", "check report file");

        boolean retval = false;

        // The paths are set by the constructor, so these empty checks guard against use before
        // init.
        if( TextUtils.isEmpty(dataPath) )
        {
            return retval;
        }

        File file_data = new File(dataPath);

        // Each of the three folders is created separately, since they are siblings under the same
        // root.
        if( !file_data.getParentFile().exists() )
        {
            file_data.getParentFile().mkdirs();
        }

        if( TextUtils.isEmpty(backupPath) )
        {
            return retval;
        }

        File file_backup = new File(backupPath);

        if( !file_backup.getParentFile().exists() )
        {
            file_backup.getParentFile().mkdirs();
        }

        if( TextUtils.isEmpty(reportPath) )
        {
            return retval;
        }

        File file_report = new File(reportPath);

        if( !file_report.getParentFile().exists() )
        {
            file_report.getParentFile().mkdirs();
        }

        long freeSize = StorageFileUtil.getAvailableStorage();
        // 当设备空间小于配置时，只清理文件不写数据
        if(freeSize <= ReportConfig.getMinStorageSize())
        {
            // With free space at or below the minimum, every data file, the report file and the
            // backup file are deleted, so pending records are dropped to free space.
            List ls = listDataFiles();
            for( int i = 0; i < ls.size(); ++i )
            {
                new File((String)ls.get(i)).delete();
            }
            file_backup.delete();
            file_report.delete();
            return retval;
        }

        // Creating an empty backup here lets the report-to-backup step below go through mergeFiles
        // instead of a plain copy.
        if( !file_backup.exists() )
        {
            try {
                file_backup.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The default data file is moved into report only once it reaches 35 characters; a shorter
        // file stays where it is until later calls.
        try{

            //默认消息等级
            if( file_data.exists() && file_report.exists() && file_data.length() >= 35 )
            {
                ReportUtils.logDebug("QHFile", "log report merge");

                StorageFileUtil.appendFile(file_data.getAbsolutePath(),file_report.getAbsolutePath());
                StorageFileUtil.deleteFile(file_data.getAbsolutePath());
            }
            else if( file_data.exists() && file_data.length() >= 35 )
            {
                ReportUtils.logDebug("QHFile", "log copy to report");

                StorageFileUtil.copyFileIfAbsent(file_data.getAbsolutePath(), file_report.getAbsolutePath());
                StorageFileUtil.deleteFile(file_data.getAbsolutePath());
            }

            try {
                //不同等级消息
                List<DataUploadLevel> levels = getUploadLevels();
                for( DataUploadLevel level : levels)
                {
                    if( level != DataUploadLevel.L5 )
                    {
                        // The interval comes from ReportUtils for this level and the context held
                        // in ReportConfig.
                        long interval = ReportUtils.getUploadInterval( ReportConfig.getContext(), level);

                        boolean isMerge = CounterFlags.isIntervalPassed( ReportConfig.getContext(), level.name(), interval );

                        ReportUtils.logDebug( "QHFile" , "Level:" + level.name() + ",Interval:" + interval + ",IsMerge:" + isMerge);

                        if ( isMerge )
                        {
                            file_data = new File( getPathForLevel(level) );

                            if( file_data.exists() && file_report.exists() && file_data.length() >= 35 )
                            {
                                ReportUtils.logDebug("QHFile", "log report merge:" + level.name() );

                                StorageFileUtil.appendFile(file_data.getAbsolutePath(),file_report.getAbsolutePath());
                                StorageFileUtil.deleteFile(file_data.getAbsolutePath());
                            }
                            else if( file_data.exists() && file_data.length() >= 35 )
                            {
                                ReportUtils.logDebug("QHFile", "log copy to report");

                                StorageFileUtil.copyFileIfAbsent(file_data.getAbsolutePath(), file_report.getAbsolutePath());
                                StorageFileUtil.deleteFile(file_data.getAbsolutePath());
                            }

                            // The level's time is reset whenever the interval had passed, even if
                            // its file was too short to move.
                            CounterFlags.updateTime( ReportConfig.getContext(), level.name() );
                        }
                    }
                }
            }
            catch(Exception e)
            {
                try
                {
                    // Errors in the level loop are reported only when bit 2 is set; a failure
                    // while reporting is ignored.
                    if( ReportUtils.isBitSet( ReportConfig.getOptionFlags(ReportConfig.getContext()), 2 ) )
                    {
                        QHStatAgent.onError(
                                        ReportConfig.getContext(),
                                        ReportUtils.exceptionToString(e),
                                        "dcsdk");
                    }
                }
                catch (Exception e2)
                {
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A report of 35 characters or more is folded into backup; mergeFiles also deletes the
        // report file.
        if( file_report.exists() && file_backup.exists() && file_report.length() >= 35 )
        {
            ReportUtils.logDebug("QHFile", "report backup merge");

            mergeFiles(file_report.getAbsolutePath(),file_backup.getAbsolutePath());
        }
        else if( file_report.exists() && file_report.length() >= 35 )
        {
            ReportUtils.logDebug("QHFile", "log copy to backup");

            // Used only when the backup file does not exist, for example when creating it failed
            // above.
            StorageFileUtil.copyFileIfAbsent(file_report.getAbsolutePath(), file_backup.getAbsolutePath());
            StorageFileUtil.deleteFile(file_report.getAbsolutePath());
        }

        // An oversized backup is deleted whole rather than trimmed, so all of its queued packets
        // are lost.
        if(file_backup.length() > ReportConfig.getMaxBackupSize()) {
            // 如果备份文件超出预期，删除
            file_backup.delete();
        }

        retval = true;

        return retval;
    }

    /**
     * True once CounterFlags holds the LastSendDate flag. Before that, the empty-cache paths may
     * report a free-space header instead of nothing.
     */
    private boolean hasLastSendDate(Context context) {
        return CounterFlags.hasFlag(context, CounterKey.LastSendDate.name());
    }

    /**
     * The default level L5 maps to dataPath itself, and any other level to dataPath plus an
     * underscore and the enum name. listDataFiles and getUploadLevels read that suffix back.
     */
    protected String getPathForLevel(DataUploadLevel level)
    {
        if( level == DataUploadLevel.L5 ) {
            return dataPath;
        }
        else {
            return dataPath + "_" + level.name();
        }
    }


    /**
     * Holds the lock across the roll-over and the read, so no save can change the files between
     * them.
     */
    @Override
    public List getCachedData(Context c) {
        List<String> items = new ArrayList<String>();

        try {
            fileLock.acquire();

            checkReportFiles();

            String content = StorageFileUtil.readFileAsString(backupPath);

            // A backup shorter than 35 characters counts as empty.
            if (TextUtils.isEmpty(content) || content.length() < 35) {
                try {
                    // Only before any send date is recorded and while free space is at or below
                    // the minimum does it return a single encoded header packet built with the
                    // free size; otherwise it returns an empty list.
                    if (!hasLastSendDate(c)) {
                        // 如果当前可用空间已经小于配置,则添加当前可用空间数据
                        long freeSize = StorageFileUtil.getAvailableStorage();
                        if(freeSize <= ReportConfig.getMinStorageSize())
                        {
                            ReportUtils.logDebug("QHFile", "FreeSize=" + freeSize + ",getMinStorageSize=" + ReportConfig.getMinStorageSize());
                            JSONObject json = ReportJsonBuilder.buildHeaderJson(c,freeSize);
                            items.add(ReportUtils.base64Encode(json.toString()));
                            return items;
                        }
                    }
                } catch (Exception e) {
                    ReportUtils.logError("QHFile", "", e);
                }
                return new ArrayList<String>();
            }

            // Blank lines, such as a leading one left by appendEncoded or a trailing one left by
            // removeCachedData, are skipped.
            String[] arr = content.split("\n");
            for(int i = 0; i < arr.length; ++i) {
                if (TextUtils.isEmpty(arr[i]))
                    continue;
                items.add(arr[i]);
            }

        } catch (InterruptedException e) {
            // If interrupted, the list is returned as filled so far, which is empty because the
            // interruption can only come from acquire.
            e.printStackTrace();
        } finally {
            if (fileLock.availablePermits() == 0) {
                fileLock.release();
            }
        }

        return items;
    }

    /**
     * Returns the decoded last line of a file, or an empty object for an empty file. A record in
     * an older version is closed off so that new data starts on a fresh line. It takes no lock
     * itself, and the public callers hold fileLock around it. A last line that is not valid JSON
     * throws to the caller.
     */
    protected JSONObject readLastRecord(String fileName) throws JSONException {
        JSONObject dics = new JSONObject();
        String content = StorageFileUtil.readFileAsString(fileName);

        if (!TextUtils.isEmpty(content)) {
            String[] arr = content.split("\n");
            // String.split drops trailing empty strings, so a file ending in a newline still
            // yields its last non-empty line here.
            String s = ReportUtils.decodeBase64Gzip(arr[arr.length - 1]);
            if (TextUtils.isEmpty(s)) {
                s = "{}";
            }
            dics = new JSONObject(s);

            try {
                // An empty record needs no header or version check, since writeJsonRecord adds a
                // header when it writes.
                if(dics.length()>0) {
                    if (!dics.has("header")) {
                        JSONObject clientData = QHStatAgent.getClientDataJSONObject(
                                ReportConfig.getContext(),
                                false);
                        // A record without a header is tagged with the data version, not the app
                        // version.
                        clientData.put("vn", ReportConfig.getDataVersion());
                        dics.put("header", clientData);
                        // When the data version differs from the app version, the tagged record is
                        // written back as its own line, an empty line is appended, and the empty
                        // object is returned, so new entries do not mix with old ones.
                        if (!ReportConfig.getAppVersion().equalsIgnoreCase(ReportConfig.getDataVersion())) {
                            this.writeJsonRecord(fileName, dics);
                            dics = new JSONObject();
                            this.appendEncoded(ReportConfig.getContext(), dics, fileName);
                        }
                    } else {
                        JSONObject header = dics.getJSONObject("header");
                        // A header whose version differs from the app version is left as it is. An
                        // empty line is appended after it and the empty object is returned.
                        if (header.has("vn") && !header.getString("vn").equalsIgnoreCase(ReportConfig.getAppVersion())) {
                            dics = new JSONObject();
                            this.appendEncoded(ReportConfig.getContext(), dics, fileName);
                        }
                    }
                }
            }catch (Exception e)
            {
                ReportUtils.logError("QHFile","",e);
            }
        }

        return dics;
    }

    /**
     * Strips disabled header fields from the last record of every data file and rewrites each one.
     * Any error stops the loop for the remaining files.
     */
    @Override
    public void saveConfig(Context context, ConfigData config) {
        try {
            fileLock.acquire();
            List<String> ls = listDataFiles();
            for (String fileName : ls) {
                JSONObject dics = readLastRecord(fileName);
                removeFilteredFields(dics, config);
                writeJsonRecord(fileName, dics);
            }
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getOptionFlags(context), 2)) {
                QHStatAgent.onError(context,ReportUtils.exceptionToString(e),
                        "dcsdk");
            }
            e.printStackTrace();
        } finally {
            if (fileLock.availablePermits() == 0) {
                fileLock.release();
            }
        }
    }

    /**
     * Adds one encoded packet as the last line of the backup file, ready for upload.
     */
    @Override
    public void cacheData(Context c, String fileName) {
        try {
            fileLock.acquire();
            String filecontent = StorageFileUtil.readFileAsString(backupPath);
            // The fileName argument is written as the line itself; an empty backup gets it with no
            // newline before it.
            writeData(backupPath, TextUtils.isEmpty(filecontent) ? fileName : filecontent + "\n" + fileName);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (fileLock.availablePermits() == 0) {
                fileLock.release();
            }
        }
    }

    /**
     * Deletes a queued packet line from the backup and writes the rest back.
     */
    @Override
    public void removeCachedData(Context c, String fileName) {
        try {
            fileLock.acquire();
            String filecontent = StorageFileUtil.readFileAsString(backupPath);
            // The added newline lets the last line also match the line-plus-newline pattern. For
            // example, removing B from "A\nB\nC" turns "A\nB\nC\n" into "A\nC\n".
            filecontent += "\n";
            // A missing line is reported when bit 2 is set, but the rewrite below still happens.
            if( !filecontent.contains(fileName+"\n") ) {
                if( ReportUtils.isBitSet(ReportConfig.getOptionFlags(c), 2)) {
                    QHStatAgent.onError(c,"removeBackupBackage: data not found in file content"
                                    + "\n\tat QHFile",
                            "dcsdk");
                }
            }
            filecontent = filecontent.replace(fileName+"\n", "");
            // Clears any remaining bare occurrence, then collapses the blank line a removal can
            // leave between neighbours.
            filecontent = filecontent.replace(fileName, "");
            filecontent = filecontent.replace("\n\n", "\n");
            StorageFileUtil.writeString(backupPath, filecontent);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (fileLock.availablePermits() == 0) {
                fileLock.release();
            }
        }
    }

    /**
     * Adds dics to the array at key and then event in the last record, creating both levels when
     * missing. For example, {} with key "e" and event "click" becomes {"e":{"click":[dics]}}. A
     * null event does nothing. The method is synchronized and also takes the semaphore.
     */
    @Override
    public synchronized void saveRecord(Context c, String key, String event, JSONObject dics,  DataUploadLevel level) {

        if (event == null) {
            return;
        }

        try {
            fileLock.acquire();

            String fileName = getPathForLevel(level);
            JSONObject obj = readLastRecord(fileName);
            JSONObject ol;
            JSONArray array;
            try {
                // If key or event holds a value of another type, the JSONException is reported,
                // and the record is written back without the new entry.
                if (obj.has(key)) {
                    ol = obj.getJSONObject(key);
                } else {
                    ol = new JSONObject();
                    obj.put(key, ol);
                }

                if (ol.has(event)) {
                    array = ol.getJSONArray(event);
                } else {
                    array = new JSONArray();
                    ol.put(event, array);
                }

                array.put(dics);

            } catch (JSONException e) {
                if (ReportUtils.isBitSet(ReportConfig.getOptionFlags(c), 2)) {
                    QHStatAgent.onError(c,
                            ReportUtils.exceptionToString(e),
                            "dcsdk");
                }
                e.printStackTrace();
                ReportUtils.logDebug("QHFile",e.toString());
            }

            // Written back as the last line even after a JSONException, which also adds a missing
            // header.
            writeJsonRecord(fileName, obj);
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getOptionFlags(c), 2)) {
                QHStatAgent.onError(c,
                                ReportUtils.exceptionToString(e),
                        "dcsdk");
            }
            e.printStackTrace();
        } finally {
            if (fileLock.availablePermits() == 0) {
                fileLock.release();
            }
        }
    }

    /**
     * Appends json to the array under key in the last record of the level's file and writes it
     * back.
     */
    @Override
    public synchronized void saveRecord(Context c, String key, JSONObject json,  DataUploadLevel level) {
        try {
            fileLock.acquire();
            String fileName = getPathForLevel(level);
            JSONObject obj = readLastRecord(fileName);
            JsonUtil.appendToArray( obj, key, json);
            writeJsonRecord(fileName, obj);
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getOptionFlags(c), 2)) {
                QHStatAgent.onError(c,
                                ReportUtils.exceptionToString(e),
                        "dcsdk");
            }
            e.printStackTrace();
        } finally {
            if (fileLock.availablePermits() == 0) {
                fileLock.release();
            }
        }
    }

    /**
     * Sets the header for the level's file. Type 1 always goes on a line of its own followed by an
     * empty line, and mergeFiles never merges type 1 into another record. For other types, a
     * record that already has a header starts a new line; otherwise the header is set on the
     * current line. The type is stored only when it is positive.
     */
    @Override
    public void saveTimedRecord(Context c, JSONObject json, long type, DataUploadLevel level) {
        JSONObject obj;
        try {
            fileLock.acquire();
            String fileName = getPathForLevel(level);

            // readLastRecord may append lines as part of its version check, so the current record
            // is read before it is replaced with a new object.
            if (type == 1L) {
                obj = readLastRecord(fileName); // read all data
                obj = new JSONObject();// clean all data

                try {
                    obj.put("header", json);
                    obj.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                appendEncoded(c, obj, fileName);
                // The empty line closes the type-1 record, so the next save starts a new record
                // instead of adding to it.
                appendEncoded(c, new JSONObject(), fileName);
            } else {
                obj = readLastRecord(fileName);
                try {
                    // Any record written by writeJsonRecord already has a header, so in practice
                    // this branch is taken unless the file is empty.
                    if (obj.has("header")) {
                        obj = new JSONObject();
                        obj.put("header", json);

                        if (type > 0) {
                            obj.put("type", type);
                        }

                        appendEncoded(c, obj, fileName);
                    } else {
                        obj.put("header", json);
                        if (type > 0) {
                            obj.put("type", type);
                        }
                        writeJsonRecord(fileName, obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ReportUtils.logDebug("QHFile",e.toString());
                }
            }
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getOptionFlags(c), 2)) {
                QHStatAgent.onError(c,
                                ReportUtils.exceptionToString(e),
                        "dcsdk");
            }
            e.printStackTrace();
        } finally {

            if (fileLock.availablePermits() == 0) {
                fileLock.release();
            }
        }

    }

    // remove header fields that are disabled in the config
    public void removeFilteredFields(JSONObject src, ConfigData config) throws JSONException {
        // Only the header object is changed, and a record without one is left alone. Each key is
        // tied to one index of config.isEnabled; for example, "mo" is removed when index 0 is
        // disabled.
        if (src.has("header")) {
            JSONObject header = src.getJSONObject("header");
            if (!config.isEnabled(3)) {
                header.remove("bo");
            }
            if (!config.isEnabled(4)) {
                header.remove("br");
            }
            if (!config.isEnabled(2)) {
                header.remove("co");
            }
            if (!config.isEnabled(13)) {
                header.remove("cp");
            }
            if (!config.isEnabled(9)) {
                header.remove("im");
            }
            if (!config.isEnabled(6)) {
                header.remove("u");
            }
            if (!config.isEnabled(10)) {
                header.remove("la");
            }
            if (!config.isEnabled(15)) {
                header.remove("lt");
            }
            if (!config.isEnabled(14)) {
                header.remove("lo");
            }
            if (!config.isEnabled(7)) {
                header.remove("ma");
            }
            if (!config.isEnabled(5)) {
                header.remove("mf");
            }
            if (!config.isEnabled(0)) {
                header.remove("mo");
            }
            if (!config.isEnabled(1)) {
                header.remove("op");
            }
            if (!config.isEnabled(8)) {
                header.remove("tag");
            }

        }
    }

    /**
     * Overwrites the whole file with msg and returns true or false as writeString does. When free
     * space is at or below the minimum it returns false, and the file keeps its old content.
     */
    protected boolean writeData(String fileName, String msg) {
        ReportUtils.logDebug("QHFile", "写入数据：" + msg);
        boolean ret = false;
        long freeSize = StorageFileUtil.getAvailableStorage();
        // 如果SD卡可用空间小于最小可写文件空间则放弃本次写入
        if(freeSize <= ReportConfig.getMinStorageSize())
        {
            ReportUtils.logErrorMessage("QHFile", "SD卡可用空间不足，放弃本次写入数据!" + freeSize);
            return ret;
        }
        ret = StorageFileUtil.writeString(fileName, msg);
        return ret;
    }

    /**
     * Encodes obj, adding the client header when missing, and puts it in place of the file's last
     * line. The other lines are kept: "A\nB" becomes "A\n" followed by the new line. An empty file
     * ends up with the record as its only line.
     */
    protected boolean writeJsonRecord(String fileName, JSONObject obj) throws UnsupportedEncodingException {

        try {
            if (!obj.has("header")) {
                obj.put("header", QHStatAgent.getClientDataJSONObject(
                                ReportConfig.getContext(),
                        false));
            }
        } catch (Exception e) {
            ReportUtils.logError("QHFile","",e);
        }

        // 回写base64编码的内容,则每次写入只需要对一个文本文件写入一行即可
        String s = ReportUtils.base64Encode(obj.toString());

        String filecontent = StorageFileUtil.readFileAsString(fileName);
        String[] arr0 = filecontent.split("\n");
        arr0[arr0.length - 1] = s;
        List<String> arrList = Arrays.asList(arr0);
        String joined = join(arrList, "\n");

        // Once the encoded record reaches the maximum packet size, an encoded empty object is
        // added after it. readLastRecord then returns {}, so later saves start a new line.
        if (s.length() >= ReportConfig.getMaxPacketSize()) {
            // 加一个空行用作分隔
            String empty = new JSONObject().toString();
            empty = ReportUtils.base64Encode(empty);
            joined += '\n' + empty;
        }

        return this.writeData(fileName, joined);
    }

    // 列出缓存中的数据文件
    protected List listDataFiles()
    {
        // Returns the absolute paths of files in the data folder that either equal dataPath,
        // ignoring case, or start with it and contain an underscore, which are the level files.
        // When the folder cannot be listed, the list is empty.
        List ret = new ArrayList();

        File dataDir = new File(dataPath).getParentFile();
        File[] files = dataDir.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                String fileName = file.getAbsolutePath().toLowerCase();
                if(!file.isFile())
                    continue;
                // The comparison uses the lowercased path. The underscore test looks at the whole
                // path, folders included.
                if( fileName.equalsIgnoreCase(dataPath) || (fileName.startsWith(dataPath.toLowerCase()) && fileName.contains("_")) )
                {
                    ret.add(file.getAbsolutePath());
                }
            }
        }

        return ret;
    }

    /**
     * Deletes the group key from the last record of every data file, rewriting only the files that
     * had it.
     */
    @Override
    public void removeDataGroup(Context context, String group) {
        try {
            fileLock.acquire();
            List<String> ls = listDataFiles();
            for (String fileName : ls) {
                JSONObject obj = readLastRecord(fileName);
                if (obj.has(group)) {
                    obj.remove(group);
                    writeJsonRecord(fileName, obj);
                }
            }
        } catch (Exception e) {
            if (ReportUtils.isBitSet(ReportConfig.getOptionFlags(context), 2)) {
                QHStatAgent.onError(context,
                                ReportUtils.exceptionToString(e),
                        "dcsdk");
            }
            e.printStackTrace();
        } finally {
            if (fileLock.availablePermits() == 0) {
                fileLock.release();
            }
        }

    }

    /**
     * Reports whether there is nothing to upload. It looks only at the backup file and the default
     * data file, and File.length gives 0 for a missing file.
     */
    @Override
    public boolean isCacheEmpty(Context context) {
        boolean cacheEmpty = true;

        do {
            String backupFileName = backupPath;
            if (TextUtils.isEmpty(backupFileName))
            {
                break;
            }

            String dataFileName = dataPath;
            if (TextUtils.isEmpty(dataFileName))
            {
                break;
            }

            // Both files at 35 characters or less count as empty, for example a missing backup
            // next to a short data file. Before any send date is recorded, low free space still
            // returns false, so getCachedData is called to send the header packet.
            File backupFile = new File(backupFileName);
            File dataFile = new File(dataFileName);

            // 备份文件和数据文件都没有数据时，检查可用空间
            if( (!backupFile.exists() && !dataFile.exists()) || (backupFile.length()<=35 && dataFile.length()<=35) )
            {
                try {
                    if (!hasLastSendDate(context)) {
                        long freeSize = StorageFileUtil.getAvailableStorage();
                        if(freeSize <= ReportConfig.getMinStorageSize())
                        {
                            ReportUtils.logDebug("QHFile", "FreeSize=" + freeSize + ",getMinStorageSize=" + ReportConfig.getMinStorageSize());
                            cacheEmpty = false;
                        }
                    }
                } catch (Exception e) {
                    ReportUtils.logError("QHFile", "", e);
                }
            }
            else{
                cacheEmpty = false;
            }
        } while (false);

        return cacheEmpty;
    }

    /**
     * Maps each data file to its level, in the order listDataFiles returns them.
     */
    protected List getUploadLevels() {
        List ret = new ArrayList();

        List<String> ls = listDataFiles();
        for( String fileName : ls )
        {
            try
            {
                // The level is the second "_"-separated piece of the file's name. No "_" means L5,
                // and a name that is not a level is reported and skipped.
                String[] levels = new File(fileName).getName().split("_");
                if( levels.length == 1 )
                {
                    ret.add(DataUploadLevel.L5);
                }
                else
                {
                    // Takes only the text between the first and second underscore of the file
                    // name, so that part must match an enum constant name exactly; otherwise
                    // valueOf throws.
                    ret.add(DataUploadLevel.valueOf(levels[1]));
                }
            }
            catch (Exception e)
            {
                if (ReportUtils.isBitSet(ReportConfig.getOptionFlags(ReportConfig.getContext()), 2)) {
                    QHStatAgent.onError(ReportConfig.getContext(),
                            ReportUtils.exceptionToString(e),
                            "dcsdk");
                }
            }
        }
        return ret;
    }

    /**
     * Moves files from the older storage root, which uses the same folder names and encoded
     * package name, onto the current paths.
     */
    protected void migrateLegacyFiles(Context context) {
        String baseDir = StorageFileUtil.getStoragePath(context);

        String p = new String(Base64.encode(
                context.getPackageName().getBytes(), Base64.NO_WRAP));
        String oldReportPath = baseDir + "report/" + p;
        String oldDataPath = baseDir + "data/" + p;
        String oldLogPath = baseDir + "log/" + p;
        String oldBackupPath = baseDir + "backup/" + p;

        // Data is migrated before the old log file, so the log content is appended after the older
        // data in the default data file.
        migrateFile(oldReportPath, reportPath);
        migrateFile(oldDataPath, dataPath);

        // 合并log文件夹下的日志文件
        migrateFile(oldLogPath, dataPath);

        // An old backup is appended to any backup already present, so queued packets from both are
        // kept.
        migrateFile(oldBackupPath, backupPath);
    }
}
