/*
 * Launches the app under Robolectric with native graphics, so views draw into real bitmaps,
 * alongside a GpsMonitorServer on the port set by the port system property (8080 by default).
 * start snapshots the login activity through show. Only when a login property is given does it
 * type the user name, point the app at the local server, log in and snapshot whichever screen
 * results. show forces a measure and layout pass at the window's size, renders the decor view to a
 * PNG and hands the view to printTexts, which walks the tree depth first. The server is stopped in
 * a finally block, so a failing step still releases its port.
 */
package com.alvenix.gpsmonitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import stubs.server.GpsMonitorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the server stand-in and the app from its
 * manifest, saves what the screen shows under target/ and prints it. With -Dlogin=user,password it
 * also sets the server to this machine in the app's settings dialog, logs in and saves the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 8080 when the port property is absent or is not a valid
        // integer.
        GpsMonitorServer server = new GpsMonitorServer(Integer.getInteger("port", 8080));
        server.start();
        try {
            Activity login = AppDriver.launch();
            show(login, "login-screen");
            String credentials = System.getProperty("login");
            if (credentials != null) {
                // A limit of 2 keeps later commas in the password: u,p,w gives user u and password
                // p,w. A value with no comma yields one element, and reading index 1 below then
                // throws ArrayIndexOutOfBoundsException.
                String[] userAndPassword = credentials.split(",", 2);
                AppDriver.type(login, R.id.et_username_login, userAndPassword[0]);
                AppDriver.setServer(login, "127.0.0.1", server.getPort());
                Activity home = AppDriver.login(login, userAndPassword[0], userAndPassword[1]);
                // A null result is treated as a failed login: the newest toast is printed as the
                // reason, and the login screen is saved again under the same name, replacing the
                // earlier PNG.
                if (home == null) {
                    System.out.println("Login failed: " + ShadowToast.getTextOfLatestToast());
                    show(login, "login-screen");
                } else {
                    AppDriver.showsVehicle(home);
                    show(home, "home-screen");
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Measuring with EXACTLY at the window's own width and height, then laying out from 0,0,
        // makes the bitmap match the window; a zero width or height would make createBitmap throw.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath() + ", showing:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // Returning on INVISIBLE or GONE skips the whole subtree, so text inside a hidden
        // container is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
