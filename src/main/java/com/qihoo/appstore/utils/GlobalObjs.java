package com.qihoo.appstore.utils;

import com.qihoo.appstore.downloadthread.DownloadDbThreadStarter;

public class GlobalObjs {

    /** Its downloadThread runs the download database's work. */
    public static final DownloadDbThreadStarter threadManager = new DownloadDbThreadStarter();
}
