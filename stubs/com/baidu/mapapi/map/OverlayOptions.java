package com.baidu.mapapi.map;

/**
 * Plain stand-in for a map SDK's overlay description (MarkerOptions is the one used).
 */
public abstract class OverlayOptions {
}
