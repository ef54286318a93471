package com.baidu.mapapi.map;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for a map SDK's map (no renderer here): keeps the map type, the view state and the
 * overlays added, and has its MapView redraw them.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final View view;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus status = new MapStatus.Builder().build();
    final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /**
     * Returns nothing here, unlike the SDK's addOverlay, which returns the added Overlay.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.invalidate();
    }
}
