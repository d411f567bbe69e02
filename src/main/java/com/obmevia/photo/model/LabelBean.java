/*
 * Plain holder used as the label field of InfoBean.
 */
package com.obmevia.photo.model;

public class LabelBean {
    public String mark;//其中一个标签名
    public float weight;//权重
}
