package com.briravel.briravel;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric refuses a download folder that is not one of Environment's standard ones, as Android does for
 * apps targeting SDK 29 and up; this app targets 28, which a device lets name any folder (it names "").
 */
@Implements(DownloadManager.Request.class)
public class DownloadRequestForSdk28 extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Override
    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
        return request;
    }
}
