/*
 * Holder carrying one float draw value, set at construction.
 */
package com.obmevia.photo.model;

public class DrawEvent{
    public float draw;

    public DrawEvent(float draw) {
        this.draw = draw;
    }
}
