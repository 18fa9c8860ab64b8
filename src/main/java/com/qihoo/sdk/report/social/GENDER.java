package com.qihoo.sdk.report.social;

/**
 * Gender of a platform user, sent as its ordinal. The project names no constant yet.
 */
public enum GENDER {
}
