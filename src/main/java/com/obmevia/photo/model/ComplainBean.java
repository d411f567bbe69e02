/*
 * Response holder with status, message, and untyped ad and tips lists.
 */
package com.obmevia.photo.model;

import java.util.List;

public class ComplainBean {
    public String stat;
    public List<?> ad;
    public List<?> tips;
    public String msg;
}
