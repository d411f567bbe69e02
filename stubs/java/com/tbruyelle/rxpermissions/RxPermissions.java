// Stand-in for RxPermissions (0.9.x, on RxJava 1), written from the app's calls. The permission dialog is a
// device UI: request(..) emits true when every permission is already granted (ContextCompat), else false.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;

public class RxPermissions {
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String permission : permissions) {
                    // RxPermissions asks the user for missing permissions; this stub never asks,
                    // so any missing permission gives false.
                    if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) return false;
                }
                return true;
            }
        });
    }
}
