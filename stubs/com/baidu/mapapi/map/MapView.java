package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain stand-in for a map SDK's map view (no map renderer here): draws the centre's coordinates as
 * text and each marker's icon at its place, seen from the centre at the map's zoom level.
 */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, unlike the SDK, whose lifecycle calls pause, resume and free the map.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
        MapStatus status = map.getMapStatus();
        if (status.target == null) {
            return;
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(32);
        canvas.drawText(status.target.latitude + ", " + status.target.longitude, 16, 48, paint);
        // Linear degrees-to-pixels scale, 256·2^zoom per 360° (about 2913 at zoom 12), without the
        // SDK's Mercator stretch of latitude.
        double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        for (OverlayOptions overlay : map.overlays) {
            if (overlay instanceof MarkerOptions) {
                MarkerOptions marker = (MarkerOptions) overlay;
                Bitmap icon = marker.icon == null ? null : marker.icon.bitmap;
                if (icon != null && marker.position != null) {
                    float x = (float) (getWidth() / 2 + (marker.position.longitude - status.target.longitude) * pixelsPerDegree);
                    float y = (float) (getHeight() / 2 - (marker.position.latitude - status.target.latitude) * pixelsPerDegree);
                    canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
                }
            }
        }
    }
}
