/*
 * Checks SlidingMenu's toggle on plain Views: the first toggle shows the menu and shifts the
 * content right by exactly the menu's width, and the second hides the menu and returns the content
 * to 0. The main looper is idled after each toggle so the animation can finish.
 */
package com.mimero.healthrecord.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    @Test
    public void toggleOpensThenClosesTheMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingMenu sm = new SlidingMenu(activity);
        View menu = new View(activity);
        View content = new View(activity);
        sm.setMenu(menu);
        sm.setContent(content);
        activity.setContentView(sm);
        // Idling lets layout run, so the menu has a real width before toggling.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sm.isMenuShowing());
        assertEquals(View.INVISIBLE, menu.getVisibility());

        sm.toggle();
        // One second of looper time lets the open animation finish before the shift is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sm.isMenuShowing());
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(content.getTranslationX() > 0);
        // Open means the content is shifted right by exactly the menu's width.
        assertEquals(menu.getWidth(), (int) content.getTranslationX());

        sm.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sm.isMenuShowing());
        assertEquals(0f, content.getTranslationX(), 0f);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }
}
