/*
 * Pairs a default value with an exportable flag that DownloadExtraStore.toJson checks; the
 * constructor flags Long values, which JSON reads back as int.
 */
package com.qihoo.download.base;

import com.qihoo.utils.AssertUtils;

public class ConfigValue {
    public final Object value;
    public final boolean exportable;


    public ConfigValue(Object value, boolean exportable){
        if( value instanceof Long )
            AssertUtils.assertTrue(false, "使用json做到序列化、范序列化是，Long在范序列化时会变为int，丢失数据精度。long型数据结构请使用String来代替。" );

        this.value = value;
        this.exportable = exportable;
    }
}
