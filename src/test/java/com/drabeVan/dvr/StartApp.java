/*
 * Drives the app from its launch intent to its main screen under Robolectric with native graphics,
 * against a DvrCamera serving a temporary folder and a phone that PhoneHost has joined to the
 * camera's Wi-Fi. Each loop pass builds the activity named by the pending intent, lets the clock
 * run until that activity finishes or queues another, grants any permissions it asked for, then
 * takes the next started intent. The last activity built is the one that is reported and drawn.
 * Started services are destroyed and the camera is stopped in the finally block, even when a step
 * throws.
 */
package com.drabeVan.dvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.camera.DvrCamera;

/**
 * The start (mvn -B test -Dtest=StartApp): the stand-in camera runs, the phone is on its Wi-Fi,
 * and the launcher starts the app's launcher activity; each screen the app opens is started in
 * turn until the main screen shows. Its texts are printed and its picture is written to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        DvrCamera camera = new DvrCamera(Files.createTempDirectory("dvr-camera").toFile());
        camera.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PhoneHost.joinCamera(app);
            PhoneHost.registerMedia(app);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            // A null intent ends the walk, so the last screen is the first one that queues no
            // further activity; on the first pass there is no earlier screen to report.
            while (intent != null) {
                if (activity != null) {
                    System.out.println("start: " + activity.getClass().getSimpleName() + " opens " + intent.getComponent().getShortClassName());
                }
                // setup() runs create, start, resume and visible, so the screen is laid out before
                // the clock moves; the class is loaded by the component's name.
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                final Activity shown = activity;
                // At most 40 steps of 50 ms, about 2 s of phone time, and runUntil also starts any
                // services the screen launched.
                PhoneHost.runUntil(app, 40, () -> shown.isFinishing() || shadowOf(shown).peekNextStartedActivity() != null);
                // A permission request also queues the system's permission screen as a started
                // activity, and that intent is popped so the intent taken afterwards is the app's
                // own next screen.
                if (shadowOf(activity).getLastRequestedPermission() != null) {
                    // The user allows what the app asks for on the system's permission screen.
                    shadowOf(activity).getNextStartedActivity();
                    PhoneHost.allowPermissions(activity);
                    PhoneHost.runUntil(app, 40, () -> shown.isFinishing() || shadowOf(shown).peekNextStartedActivity() != null);
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("start: " + activity.getClass().getSimpleName() + " shows " + PhoneHost.texts(screen, new ArrayList<>()));
            // The bitmap takes the size the decor view was laid out at, so the picture covers the
            // whole configured screen.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("start: picture of the screen in " + png.getAbsolutePath());
        } finally {
            PhoneHost.stopServices();
            camera.stop();
        }
    }
}
