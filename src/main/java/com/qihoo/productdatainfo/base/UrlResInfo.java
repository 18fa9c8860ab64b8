/*
 * A resource identified by HashUtils.hash of its download URL.
 */
package com.qihoo.productdatainfo.base;

import com.qihoo.utils.HashUtils;

/**
 * 直接通过url下载资源
 */
public class UrlResInfo extends BaseResInfo {

	@Override
	public String getID() {
		return HashUtils.hash(downloadUrl);
	}
}
