package com.qihoo.productdatainfo.base;

/**
 * The product's fixed settings, looked up by number.
 */
public class ProductConfig {

	/**
	 * 7 is the key that the statistics SDK reports under (StatReporter.init); an unknown number
	 * gives "".
	 */
	public static String getConfig(int key) {
		switch (key) {
			case 7:
				return "appstore";
			default:
				return "";
		}
	}
}
