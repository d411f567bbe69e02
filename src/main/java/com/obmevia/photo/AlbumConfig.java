package com.obmevia.photo;

/** Host of the album pictures: the same bucket as OssConfig. */
public class AlbumConfig {
    public static String ALBUM_GET_BASE_URL = OssConfig.ossBucketHost;
}
