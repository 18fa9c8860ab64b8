/*
 * Builds a new map of book-related extra keys for DownloadExtraStore to merge into its registry,
 * each holding an exportable ConfigValue default that is an empty string, except book_lastmod.
 */
package com.qihoo.download.base;

import java.util.HashMap;
import java.util.Map;

public class BookDefaults {
    public static Map getBookDefaults(){
        Map bookDefaults = new HashMap();
        bookDefaults.put("book_cpbook_Id", new ConfigValue("", true));
        bookDefaults.put("book_pkgName",  new ConfigValue("", true));
        bookDefaults.put("book_detailUrl", new ConfigValue("", true));
        bookDefaults.put("book_entryClz", new ConfigValue("", true));
        bookDefaults.put("book_action", new ConfigValue("", true));
        bookDefaults.put("book_cpName", new ConfigValue("", true));

        bookDefaults.put("book_logoUrl", new ConfigValue("", true));
        bookDefaults.put("book_bookName", new ConfigValue("", true));
        bookDefaults.put("book_chapterId", new ConfigValue("", true));
        bookDefaults.put("book_extra", new ConfigValue("", true));
        // Kept as the String "0" rather than a number, since ConfigValue flags Long values as
        // unsafe to round-trip through JSON.
        bookDefaults.put("book_lastmod", new ConfigValue("0", true));

        return bookDefaults;
    }
}
