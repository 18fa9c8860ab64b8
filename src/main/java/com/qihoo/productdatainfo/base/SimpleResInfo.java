package com.qihoo.productdatainfo.base;

/**
 * 无额外字段的基础资源信息
 */
public class SimpleResInfo extends BaseResInfo {

}
