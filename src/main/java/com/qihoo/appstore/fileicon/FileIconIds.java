/*
 * Holds fixed integer ids for file-type icons, both single items and groups.
 */
package com.qihoo.appstore.fileicon;

public final class FileIconIds {

	/**
	 * Fields given a literal where they are declared are constant variables, so the compiler
	 * copies their values into the code that uses them.
	 */
	public static final int explorer_folder = 2130837521;

	public static final int ems_file_group = 2130837508;

	public static final int ems_file = 2130837507;

	public static final int explorer_file_archive;

	public static final int ems_html;

	public static final int ems_web = 2130837518;

	public static final int ems_book;

	public static final int ems_book_group = 2130837506;

	public static final int ems_apk = 2130837504;

	public static final int ems_msgtxt = 2130837511;

	public static final int ems_mp3;

	public static final int ems_photo;

	public static final int ems_ring;

	public static final int ems_video;

	public static final int ems_ring_group = 2130837515;

	public static final int ems_photo_group = 2130837513;

	public static final int ems_video_group = 2130837517;

	public static final int explorer_default_fileicon;

	public static final int explorer_pdf;

	public static final int explorer_ppt;

	public static final int explorer_txt;

	public static final int explorer_word;

	public static final int explorer_xls;

	public static final int explorer_xml;

	static {
		ems_book = 2130837505;
		ems_html = 2130837509;
		ems_mp3 = 2130837510;
		ems_photo = 2130837512;
		ems_ring = 2130837514;
		ems_video = 2130837516;
		explorer_default_fileicon = 2130837519;
		explorer_file_archive = 2130837520;
		explorer_pdf = 2130837522;
		explorer_ppt = 2130837523;
		explorer_txt = 2130837524;
		explorer_word = 2130837525;
		explorer_xls = 2130837526;
		explorer_xml = 2130837527;
	}

}
