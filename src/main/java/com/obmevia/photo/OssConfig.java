/*
 * Holds one mutable static bucket host string, written without a URL scheme.
 */
package com.obmevia.photo;

public class OssConfig {
    public static String ossBucketHost = "oss-cn-hangzhou.aliyuncs.com/sample-pics";
}
