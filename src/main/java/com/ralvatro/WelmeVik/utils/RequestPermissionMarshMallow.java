package com.ralvatro.WelmeVik.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import welmevik.util.AppConfig;

public class RequestPermissionMarshMallow {

    Activity activity;

    public RequestPermissionMarshMallow(Activity activity) {
        this.activity = activity;
    }

    /**
     * Despite the name, this checks WRITE_EXTERNAL_STORAGE. On Android, holding write also grants
     * read.
     */
    public boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    public void requestStoragePermission() {
        // The result is discarded, so no rationale is ever shown.
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any onRequestPermissionsResult handler must match REQUEST_WRITE_STORAGE.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppConfig.REQUEST_WRITE_STORAGE);

    }

}
