package com.android.downloader.core;

/**
 * A client's listener: a binder object, so it can be handed to the bound download service.
 */
public abstract class DownloadServiceListener extends IDownloadServiceListener.Stub {
}
