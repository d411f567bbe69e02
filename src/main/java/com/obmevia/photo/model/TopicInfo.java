package com.obmevia.photo.model;

/**
 * A topic shown at the head of a topic page: its title, des and logo, as a HomeRecommend keeps them.
 */
public class TopicInfo extends HomeRecommend {
}
