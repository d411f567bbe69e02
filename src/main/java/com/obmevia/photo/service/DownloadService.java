/*
 * Downloads one fixed image in the background into a plant_down folder on external storage, then
 * stops itself on success. onCreate picks the folder path and creates the folder. Each start
 * command begins a download through the FinalHttp client and keeps its handle. The success
 * callback posts message 1 to a handler created with the service, which calls stopSelf, and
 * onDestroy then stops the stored request.
 */
package com.obmevia.photo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.util.FinalHttpUtils;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownloadService extends Service {
    private static String FILE_PATH = "";
    private HttpHandler<File> downloadRequest;
    private PhotoApplication app;

    @Override
    public void onCreate() {
        app = (PhotoApplication) getApplication();
        // FILE_PATH is static and is only set when external storage is mounted; otherwise it keeps
        // its earlier value, which is empty on a first run.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            FILE_PATH = Environment.getExternalStorageDirectory() + "/plant_down/";
        }

        File file = new File(FILE_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start command starts a new download to a.jpg and replaces downloadRequest, so
        // onDestroy can only stop the most recent one.
        downloadRequest = FinalHttpUtils.getFinalHttp(this).download("http://www.bounty-app.example/sites/default/files/1-13112310010E16.jpg",
                FILE_PATH + "a.jpg", false,
                new AjaxCallBack() {

                    @Override
                    public void onSuccess(Object t) {
                        handleSuccess((File) t);
                    }

                    public void handleSuccess(File file) {
                        mHandler.sendEmptyMessage(1);
                        super.onSuccess(file);

                    }


                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        downloadRequest.stop();
        super.onDestroy();
    }

    /**
     * Reacts only to what code 1, sent by the success callback, by stopping the service; other
     * codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

}
