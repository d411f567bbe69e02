package com.obmevia.photo.moments;

/**
 * A comment of a moment task ("discusslist"): a Comment under this name.
 */
public class Comment2 extends Comment {
}
