package com.qihoo.productdatainfo.base;

/**
 * 主题 (resource type 4)
 */
public class ThemeResInfo extends BaseResInfo {

}
