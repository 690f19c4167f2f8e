/*
 * Lets a WallpaperService.Engine draw off-screen. attach wraps one ARGB bitmap in a holder and
 * puts it into the engine's private mSurfaceHolder field by reflection; every lockCanvas after
 * that returns a canvas over that bitmap. The surface callbacks do nothing, so the pixels stay in
 * frame for the caller to read. Call attach before the engine's surface callbacks, with the same
 * width and height the engine is then told.
 */
package com.solviria.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;

/**
 * The wallpaper host's part under Robolectric, whose engine holder never yields a canvas: a surface
 * holder whose canvas draws into a bitmap, the frame.
 */
class FrameHolder extends BaseSurfaceHolder {

    final Bitmap frame;

    private FrameHolder(int width, int height) {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Gives the engine a surface of the given size, as the host does before it draws. */
    static FrameHolder attach(WallpaperService.Engine engine, int width, int height) throws Exception {
        FrameHolder holder = new FrameHolder(width, height);
        // getDeclaredField needs the exact private field name and throws NoSuchFieldException if
        // the framework class lacks it.
        Field field = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        field.setAccessible(true);
        field.set(engine, holder);
        return holder;
    }

    @Override
    public Canvas lockCanvas() {
        // A new canvas on each lock, all over the same bitmap, so each drawing lands on top of the
        // last.
        return new Canvas(frame);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public void onUpdateSurface() {
    }

    @Override
    public void onRelayoutContainer() {
    }

    @Override
    public boolean onAllowLockCanvas() {
        return true;
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
