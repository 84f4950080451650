package com.alvenix.gpsmonitor;

import static org.junit.Assert.assertEquals;

import com.alvenix.gpsmonitor.util.DataBank;
import com.alvenix.gpsmonitor.util.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubs.server.GpsMonitorServer;

/**
 * Base of the job tests: a fresh server stand-in on this machine's port 8080 (the port the app
 * fetches company logos from) and the app's static state as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected GpsMonitorServer server;

    @Before
    public void startServer() throws Exception {
        // Static fields survive between tests in one JVM, so they are reset before each test.
        newProcess();
        // A fixed port, because the app fetches logos from 8080. Only one test can hold it at a
        // time.
        server = new GpsMonitorServer(8080);
        server.start();
    }

    @After
    public void stopServer() {
        // Frees port 8080 for the next test.
        server.stop();
    }

    /** Forgets what the app keeps in static fields, as a new start of its process does. */
    protected static void newProcess() {
        // Every static field of the app that keeps state must be reset here, or it leaks into the
        // next test.
        DataBank.setVehicles(new HashMap<>());
        DataBank.setGroups(null);
        DataBank.SERVER_IP = "";
        DataBank.trafficEnabled = false;
        DataBank.TrakingVehicle = null;
        Session.disposeSession();
    }

    protected static void assertToast(String expected) throws InterruptedException {
        // String.valueOf turns "no toast yet" (null) into "null", so equals() never meets a null.
        AppDriver.waitFor("toast " + expected, () -> expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
