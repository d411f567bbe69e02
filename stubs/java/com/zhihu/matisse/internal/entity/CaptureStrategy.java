// Stand-in for Matisse's (0.5.x) CaptureStrategy, written from the app's calls: whether captured photos are
// public and the FileProvider authority, taken and not used (the system picker captures nothing).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
