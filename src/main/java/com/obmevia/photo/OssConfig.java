package com.obmevia.photo;

public class OssConfig {
    public static String ossBucketHost = "oss-cn-hangzhou.aliyuncs.com/sample-pics";
    public static String serverHost = ossBucketHost, HOST = ossBucketHost, IMAGE_HOST = ossBucketHost, OSS_BUCKET_HOST = ossBucketHost, ossHost = ossBucketHost;
}
