/*
 * Checks, without the server, that the application class is AppController and that the launcher
 * activity shows both login fields.
 */
package com.alvenix.gpsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherActivityShowsTheLoginFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric builds the application named in the manifest, so this confirms AppController
        // is the one registered there.
        assertTrue(context instanceof AppController);
        Activity activity = AppDriver.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_username_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_password_login).getVisibility());
    }
}
