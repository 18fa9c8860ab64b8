package com.qihoo.sdk.report.social;

/**
 * Third-party platform of a user, sent as its ordinal. The project names no constant yet.
 */
public enum Platform {
}
