package com.obmevia.photo.moments;

/**
 * A comment of a MomentsItem ("discusslist"): a Comment under this name.
 */
public class CommentItem extends Comment {
}
