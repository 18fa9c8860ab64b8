/*
 * Lets a Parcel rebuild QHDownloadResInfo through its Parcel constructor, and makes typed arrays
 * for it.
 */
package com.qihoo.download.base;

import android.os.Parcel;
import android.os.Parcelable;

final class QHDownloadResInfoCreator implements Parcelable.Creator<QHDownloadResInfo> {

    @Override
    public QHDownloadResInfo createFromParcel(Parcel source) {
        return new QHDownloadResInfo(source);
    }

    @Override
    public QHDownloadResInfo[] newArray(int size) {
        return new QHDownloadResInfo[size];
    }
}
