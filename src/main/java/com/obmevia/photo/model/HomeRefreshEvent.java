/*
 * Field-less type whose only member is an empty constructor.
 */
package com.obmevia.photo.model;

/**
 * 刷新首页事件
 */

public class HomeRefreshEvent {
    public HomeRefreshEvent(){

    }
}
