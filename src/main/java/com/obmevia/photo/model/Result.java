/*
 * Gson fills this generic page wrapper, putting the JSON key list into data.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

public class Result<T> {
    public int begin;
    public int count;
    @SerializedName("list")
    public T data;
}
