package com.baidu.mapapi.map;

/**
 * Plain stand-in for a map SDK's view change factory.
 */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
