/*
 * Empty model type with no fields or behaviour.
 */
package com.obmevia.photo.model;

public class ReportBean {
}
