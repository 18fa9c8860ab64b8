/*
 * Maps a download record's resType number to a new object of the matching resource class, so the
 * caller gets the right subclass to parse or fill; each call builds a fresh instance.
 */
package com.qihoo.resinfo;

import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.base.BaseResInfo;
import com.qihoo.productdatainfo.base.BookResInfo;
import com.qihoo.productdatainfo.base.MusicResInfo;
import com.qihoo.productdatainfo.base.RingResInfo;
import com.qihoo.productdatainfo.base.SimpleResInfo;
import com.qihoo.productdatainfo.base.SkinResInfo;
import com.qihoo.productdatainfo.base.ThemeResInfo;
import com.qihoo.productdatainfo.base.UrlResInfo;
import com.qihoo.productdatainfo.base.VideoResInfo;

/**
 * The resource class of each download resType, as QHDownloadResInfo sets them.
 */
public class ResInfoTypeFactory {

	/**
	 * An unknown type gives a SimpleResInfo.
	 */
	public static BaseResInfo create(int resType) {
		// No case handles 7, so create(7) falls to the default and gives a SimpleResInfo, as 0 or
		// a negative type does.
		switch (resType) {
		case 1:
			return new ApkResInfo();
		case 2:
			return new RingResInfo();
		case 3:
			return new VideoResInfo();
		case 4:
			// Type 4 always gives a ThemeResInfo, never a ResInfoType4.
			return new ThemeResInfo();
		case 5:
			return new BookResInfo();
		case 6:
			return new MusicResInfo();
		case 8:
			return new UrlResInfo();
		case 9:
			return new SkinResInfo();
		default:
			return new SimpleResInfo();
		}
	}
}
