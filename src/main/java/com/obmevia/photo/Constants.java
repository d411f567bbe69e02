package com.obmevia.photo;

/** Host of the task photos: the same bucket as OssConfig. */
public class Constants {
    public static String PHOTO_HOST = OssConfig.ossBucketHost;
}
