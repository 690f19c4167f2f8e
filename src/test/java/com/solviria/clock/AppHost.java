/*
 * Runs one end-to-end start-up under Robolectric. It finds the launcher activity and the wallpaper
 * service through the package manager rather than by name, drives each through its normal
 * lifecycle, and renders what they show into bitmaps saved as PNGs. setup lays the activity out
 * before its decor view is drawn. The engine gets a FrameHolder, then a surface change and a
 * visibility call, and the looper is idled so its drawing runs before the frame is saved.
 */
package com.solviria.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric standing for Android (README): launches the manifest's
 * launcher activity and saves its screen, then binds the manifest's wallpaper service, gives its
 * engine a surface and saves one frame. The PNGs land in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first match and throws if this package declares no launcher activity.
        String activityName = packageManager.queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(activityName)
                .asSubclass(Activity.class), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view, which setup has already measured and laid out; a zero size
        // would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        save(shot, "dashboard.png");

        Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        // Matches the services in this package that answer the wallpaper interface and uses the
        // first.
        String serviceName = packageManager.queryIntentServices(bind, 0).get(0).serviceInfo.name;
        WallpaperService service = Robolectric.buildService(Class.forName(serviceName)
                .asSubclass(WallpaperService.class), bind).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // The frame takes its size from MyWallpaperService's static screenWidth and screenHeight.
        int width = MyWallpaperService.screenWidth, height = MyWallpaperService.screenHeight;
        // Attached before onSurfaceChanged, so every canvas the engine locks from then on draws
        // into holder.frame.
        FrameHolder holder = FrameHolder.attach(engine, width, height);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);
        // Runs the main looper's pending work, where the engine's drawing is posted, so the frame
        // is filled before it is saved.
        shadowOf(Looper.getMainLooper()).idle();
        save(holder.frame, "wallpaper.png");
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        // Relative to the working directory; mkdirs creates it when missing, and each run
        // overwrites the files.
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name).getAbsolutePath());
    }
}
