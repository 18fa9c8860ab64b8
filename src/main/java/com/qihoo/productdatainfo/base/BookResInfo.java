/*
 * A book resource whose ID is bookId followed by a fixed suffix. A null bookId gives
 * "null_book_suffic".
 */
package com.qihoo.productdatainfo.base;

public class BookResInfo extends BaseResInfo {
	
	/**
	 * 书本id
	 */
	public String bookId;

	@Override
	public String getID() {
		return bookId + "_book_suffic";
	}

}
