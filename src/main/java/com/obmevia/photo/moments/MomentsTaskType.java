package com.obmevia.photo.moments;

/**
 * A moment task type of "typelist" ({id, title}): a MomentType under this name.
 */
public class MomentsTaskType extends MomentType {
}
