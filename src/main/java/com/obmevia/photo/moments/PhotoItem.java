package com.obmevia.photo.moments;

/**
 * A photo of a MomentsItem's "photolist": the same keys and members as MomentPhoto.
 */
public class PhotoItem extends MomentPhoto {
}
