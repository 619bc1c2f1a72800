/*
 * Signs in and opens the about page from the user-center menu entry. It checks that exactly one
 * view shows the given text and that the return button finishes the screen.
 */
package com.mimero.healthrecord.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mimero.healthrecord.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest extends MenuTestSupport {

    @Test
    public void aboutPageOpensFromTheMenuAndReturns() throws Exception {
        signIn();
        AboutUs about = Robolectric.buildActivity(AboutUs.class,
                openFromMenu(R.id.usercenter_usercenter_group, R.id.child_aboutus)).setup().get();
        ArrayList<View> named = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so a
        // size of one means a single view carries it.
        about.getWindow().getDecorView().findViewsWithText(named, "记录血压", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, named.size());
        about.findViewById(R.id.aboutus_return).performClick();
        assertTrue(about.isFinishing());
    }
}
