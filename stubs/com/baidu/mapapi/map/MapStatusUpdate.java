package com.baidu.mapapi.map;

/**
 * Plain stand-in for a map SDK's view change: the new MapStatus.
 */
public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
