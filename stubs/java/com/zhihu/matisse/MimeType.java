// Stand-in for Matisse's (0.5.x) MimeType, written from the app's calls: the image and video kinds to pick.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    /**
     * Two kinds only; the library lists each format, e.g. JPEG, PNG, MP4.
     */
    IMAGE, VIDEO;

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(VIDEO);
    }
}
