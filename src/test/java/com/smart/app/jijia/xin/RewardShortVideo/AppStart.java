package com.smart.app.jijia.xin.RewardShortVideo;

import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;

/**
 * The start command (README): the app in its host. Robolectric creates MyApplication and starts the
 * launcher MainActivity with the stand-in server running, then this prints what the screen shows and
 * writes target/start.png. A first start shows the consent dialog; -Dconsent=true starts as a user who agreed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("consent")) {
            AppHarness.consentGiven();
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.settle();
        System.out.println("Screen: " + AppHarness.visibleTexts());
        File png = new File("target/start.png");
        AppHarness.screenshot(png);
        System.out.println("Window drawn to " + png.getAbsolutePath());
    }
}
