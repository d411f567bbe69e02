/*
 * Holds callback interfaces for animation start, stop and progress updates; the private
 * constructor means the outer class serves only as a namespace and cannot be instantiated from
 * outside.
 */
package com.obmevia.photo.utils.viewanimator;

import android.view.View;

public class AnimationListener {

    private AnimationListener() {
    }

    /**
     * 动画开始执行时触发
     */
    public interface Start {

        void onStart();
    }

    /**
     * 动画被停止时触发
     */
    public interface Stop {

        void onStop();
    }

    /**
     * 动画的更新监听
     *
     * @param <V> 根据view的类型更新
     */
    public interface Update<V extends View> {

        /**
         * @param percentage 更新百分比
         */
        void update(V view, float percentage);
    }
}
