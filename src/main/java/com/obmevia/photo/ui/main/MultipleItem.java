/*
 * Pairs a bean with one of the type constants below so a multi-type list adapter can choose a
 * layout from getItemType. equals compares only the beans, so items of different types that wrap
 * equal beans count as equal.
 */
package com.obmevia.photo.ui.main;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleItem<T> implements MultiItemEntity{
    public static final int TXT = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int DAILY_RECOMMEND = 4;
    public static final int TEAM = 5;

    private int itemType;
    private T bean;

    public MultipleItem(int itemType, T bean) {
        this.itemType = itemType;
        this.bean = bean;
    }

    public T getBean() {
        return bean;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public boolean equals(Object obj) {
        return this.bean.equals(((MultipleItem) obj).bean);
    }
}
