package com.qihoo.download.base;

parcelable QHDownloadResInfo;
