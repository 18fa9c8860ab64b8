/*
 * Plain holder for one string key and its string value.
 */
package com.qihoo.productdatainfo.base;

public class KeyValueInfo {
	public String key;

	public String value;

}
