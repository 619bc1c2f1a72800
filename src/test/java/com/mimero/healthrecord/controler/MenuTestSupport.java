package com.mimero.healthrecord.controler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mimero.healthrecord.AppTestSupport;
import com.mimero.healthrecord.framework.MainActivity;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Screens opened from the main screen's menu as a user opens them. */
public abstract class MenuTestSupport extends AppTestSupport {

    /** Taps the menu entries in turn on a new main screen; returns the screen the last one starts. */
    protected static Intent openFromMenu(int... entries) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSlidingMenu().showMenu();
        for (int entry : entries) {
            View view = main.findViewById(entry);
            assertTrue(view.isShown());
            view.performClick();
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        // Robolectric keeps one list of started screens for all; only what comes after counts
        shadowOf(main).clearNextStartedActivities();
        return next;
    }

    /** The page a WebView was given, as the stand-in server serves it. */
    protected static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
