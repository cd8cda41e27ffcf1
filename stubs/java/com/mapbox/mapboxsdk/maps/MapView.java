// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;

import java.util.ArrayList;
import java.util.List;

// Draws a plain background and the symbols, no tiles. Web Mercator, 512-px tiles at the camera
// zoom, camera target at the view centre. A tap goes to the map's click listeners.
public class MapView extends View {
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<List<Symbol>> symbolLayers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapboxMap map;
    private boolean destroyed;
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This and the other lifecycle calls do nothing here, while the library's drive its renderer,
     * so a host that skips them goes unnoticed in this stub.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new MapboxMap(MapView.this);
                }
                callback.onMapReady(map);
            }
        });
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Nothing is saved here, while the library keeps the camera in the bundle, so a recreated view
     * starts from the default camera of a new map.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Stand-in hook: a symbol manager hands over its live list so onDraw can draw it.
     */
    public void addSymbolLayer(List<Symbol> symbols) {
        symbolLayers.add(symbols);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY)
                <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            click(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        click(getWidth() / 2f, getHeight() / 2f);
        return true;
    }

    private void click(float x, float y) {
        if (map == null || destroyed) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        double world = 512 * Math.pow(2, camera.zoom);
        double dy = (y - getHeight() / 2.0) / world;
        double lng = camera.target.getLongitude() + (x - getWidth() / 2.0) / world * 360;
        if (lng < -180 || lng >= 180) {
            lng = ((lng + 180) % 360 + 360) % 360 - 180;
        }
        // The view centre maps to the camera target exactly.
        double my = mercatorY(camera.target.getLatitude()) + dy;
        double lat = dy == 0 ? camera.target.getLatitude()
                : Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        LatLng point = new LatLng(lat, lng);
        for (MapboxMap.OnMapClickListener listener : new ArrayList<>(map.clickListeners)) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        if (map == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        double world = 512 * Math.pow(2, camera.zoom);
        double left = getWidth() / 2.0 - mercatorX(camera.target.getLongitude()) * world;
        double top = getHeight() / 2.0 - mercatorY(camera.target.getLatitude()) * world;
        for (List<Symbol> layer : symbolLayers) {
            for (Symbol symbol : layer) {
                if (symbol.opacity <= 0) {
                    continue;
                }
                float x = (float) (left + mercatorX(symbol.position.getLongitude()) * world);
                float y = (float) (top + mercatorY(symbol.position.getLatitude()) * world);
                paint.setColor(0xFF546E7A);
                paint.setAlpha(Math.round(Math.min(1f, symbol.opacity) * 255));
                Bitmap bitmap = map.style != null ? map.style.images.get(symbol.icon) : null;
                if (bitmap == null) {
                    canvas.drawCircle(x, y, 8 * symbol.size, paint);
                    continue;
                }
                float halfWidth = bitmap.getWidth() * symbol.size / 2;
                float halfHeight = bitmap.getHeight() * symbol.size / 2;
                RectF bounds = new RectF(x - halfWidth, y - halfHeight,
                        x + halfWidth, y + halfHeight);
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        }
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
