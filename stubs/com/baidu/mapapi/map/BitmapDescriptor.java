package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Plain stand-in for a map SDK's marker image: the decoded bitmap (null when it can't be decoded).
 */
public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
