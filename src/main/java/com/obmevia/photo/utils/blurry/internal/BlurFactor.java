package com.obmevia.photo.utils.blurry.internal;

import android.graphics.Color;

/**
 * This model class holds constants/parameters used to configure the blur.
 */
public class BlurFactor {

  // Constants
  public static final int DEFAULT_RADIUS = 25;
  public static final int DEFAULT_SAMPLING = 1;

  // Parameters used for blurring
  public int width;
  public int height;
  public int radius = DEFAULT_RADIUS;
  public int sampling = DEFAULT_SAMPLING;

  public int color = Color.TRANSPARENT;

}
