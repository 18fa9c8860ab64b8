package com.qihoo.download.base;

import com.qihoo.productdatainfo.util.DownloadUrlChecker;

/**
 * The state of one download task: what is fetched, where it goes and how far it got.
 */
public class DownloadTaskBase {

    public String downloadUrl;
    public String p2pDownloadUrl;
    public String desDownloadUrl;
    public String diffUrl;
    public String savePath;
    public String fileMd5;
    public String signMd5;
    public long mResSize;

    public long mCurrentBytes;
    public long mP2PDownloadLen;
    public long mTotalBytes;
    public String mSpeedText;
    public int mStatus;
    public int mControl;
    public int mErrorCode;
    public boolean canUseDataNet;
    public boolean reDownload;

    public String mUserAgent;
    public String mMimeType;
    public String mETag;
    public long mLastMod;
    public int mRedirectTimes;
    public int mRetryTimes;
    public int mNumFailed;
    public int mRetryAfter;
    public int mFuzz;
    public int updateProgressNum;
    public int mDownloadTimes;
    public boolean usingTFWModel;
    public String sequenceId;

    public synchronized void syncSetStatus(int status) {
        mStatus = status;
    }

    public synchronized void syncSetControl(int control) {
        mControl = control;
    }

    /**
     * The url the bytes come from: the patch url of a diff update, otherwise the full url.
     */
    public String getRealDownloadUrl() {
        return DownloadUrlChecker.isValidUrl(diffUrl) ? diffUrl : downloadUrl;
    }
}
