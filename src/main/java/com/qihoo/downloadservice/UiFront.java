package com.qihoo.downloadservice;

/**
 * Whether the app's main screen is in front, as the client last told the download service.
 */
public class UiFront {

	public boolean isFront() {
		return DownloadService.mainActivityFront;
	}
}
