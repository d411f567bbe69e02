/*
 * Makes sure a "MaterialCamera" directory exists at the root of external storage when write
 * permission is already granted. Without the permission it does nothing and does not ask for it.
 */
package com.obmevia.photo.moments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.obmevia.photo.BaseActivity;

import java.io.File;

public class QSRecordActivity2 extends BaseActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        int write = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (write == PackageManager.PERMISSION_GRANTED) {
            File saveDir = null;
            saveDir = new File(Environment.getExternalStorageDirectory(),
                    "MaterialCamera");
            // mkdirs also creates missing parent directories and does nothing when the directory
            // already exists. Its result is not checked.
            saveDir.mkdirs();
        }
    }

}
