/*
 * Declares an empty public class with no fields or methods.
 */
package com.qihoo.download.base;

public class UnusedMarker {
}
