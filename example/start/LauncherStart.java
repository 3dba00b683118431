/*
 * Starts the app as the launcher would, with the steps in a fixed order: the base URL and the
 * device id are set before the activity is built, so they are in place before it starts. The main
 * looper is then run for a while so that network answers reach the screen. The decor view is drawn
 * last, at the size the qualifiers give it, into a bitmap saved as a PNG file.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import app.util.AppConfig;
import backend.ShopBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does when its icon is tapped, with Robolectric as the host: the
 * shop's stand-in runs on 127.0.0.1 and the app points at it, the device has an id, the activity that the manifest names
 * as launcher is started, and once it has drawn, a picture of the screen goes to
 * target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherStart {
    @Test
    public void start() throws Exception {
        ShopBackend backend = new ShopBackend();
        backend.start();
        AppConfig.accessor.setBaseUrl(backend.baseUrl());

        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the launcher class; asSubclass checks the cast and
        // throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // 100 rounds of idling the main looper, 20 ms apart, give about two seconds of real time
        // for answers posted by network threads to be handled before drawing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at 360 by 640 dp and xhdpi, a
        // full-screen window is 720 by 1280 pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/launcher.png");
        try (FileOutputStream file = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Launcher screen saved to " + out.getAbsolutePath());
        backend.shutdown();
    }
}
