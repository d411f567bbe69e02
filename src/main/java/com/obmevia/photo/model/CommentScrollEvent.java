/*
 * Holder carrying a single scrollY value set at construction.
 */
package com.obmevia.photo.model;

public class CommentScrollEvent{
    public int scrollY;

    public CommentScrollEvent(int scrollY) {
        this.scrollY = scrollY;
    }
}
