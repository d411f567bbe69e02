// Stand-in for TakePhoto's (4.1.0) TImage model, written from the app's calls: a picture's original path,
// its original and compressed paths.
package com.jph.takephoto.model;

import java.io.Serializable;

public class TImage implements Serializable {
    public enum FromType {
        CAMERA, OTHER
    }

    private String originalPath;
    private String compressPath;

    /**
     * fromType is dropped, while the library's TImage keeps it.
     */
    private TImage(String path, FromType fromType) {
        this.originalPath = path;
    }

    public static TImage of(String path, FromType fromType) {
        return new TImage(path, fromType);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
