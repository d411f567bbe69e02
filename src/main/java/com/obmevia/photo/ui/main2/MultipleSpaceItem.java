package com.obmevia.photo.ui.main2;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 *      声明一个描述文本和音频格式的类
 */
public class MultipleSpaceItem<T> implements MultiItemEntity {


    /**
     * 描述文本的消息
     */
    public final static int XS_TXT = 1;
    public final static int XS_VIDEO = 2;
    public final static int XS_AUDIO = 3;
    public final static int YS_TXT = 4;
    public final static int YS_VIDEO = 5;
    public final static int YS_AUDIO = 6;



    private int itemType;
    private T bean;

    public MultipleSpaceItem(int itemType,T bean) {
        this.itemType = itemType;
        this.bean = bean;

    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public T getBean() {
        return bean;
    }

    @Override
    public boolean equals(Object obj) {
        return bean.equals(((MultipleSpaceItem)obj).getBean());

    }
}
