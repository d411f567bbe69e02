package com.obmevia.photo.moments;

/**
 * An award of a 求赏 post ("awardlist"): a Participant under this name.
 */
public class Award extends Participant {
}
