/*
 * An empty final class that declares no members and cannot be subclassed.
 */
package com.qihoo.appstore.fileicon;

public final class FileIconUtils {
}
