package com.qihoo.productdatainfo.base;

/**
 * A resource of type 4 that is not given as a theme.
 */
public class ResInfoType4 extends BaseResInfo {

}
