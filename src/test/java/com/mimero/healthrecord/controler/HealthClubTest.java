/*
 * Exercises the health club screen opened from the signed-in menu: its carousel, the three tab
 * lists, the article detail, and a failed load. openClub signs in, builds the screen and waits
 * until the gallery has an adapter before any check runs. List titles are read by building every
 * adapter row. Carousel dots are judged by the drawable resource each ImageView was created from.
 * The detail screen is built from the next started activity's intent. The failure test points the
 * API host at a closed port and nulls HttpUrl's static field, then restores both.
 */
package com.mimero.healthrecord.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.carousel.MyGallery;
import com.mimero.healthrecord.model.HealthClub;
import com.mimero.healthrecord.servicelayer.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthClubTest extends MenuTestSupport {

    @Test
    public void carouselAndTheKnowledgeListShowTheArticlesAndARowOpensItsArticle() throws Exception {
        HealthClubIndex club = openClub();
        ListView knowledge = (ListView) club.findViewById(R.id.usercenter_healthclub_knowladge_list);
        assertEquals(Arrays.asList("血脂化验单上的几项指标", "认识空腹血糖与餐后血糖", "血压怎样量才准"), titles(knowledge));
        MyGallery gallery = (MyGallery) club.findViewById(R.id.gallery);
        // Positions 0 and 5 follow from the seeded pictures and the carousel's wrap-around; there
        // is one indicator dot per picture.
        assertEquals("pic-3", ((HealthClub) gallery.getAdapter().getItem(0)).getMedia_id());
        assertEquals("pic-1", ((HealthClub) gallery.getAdapter().getItem(5)).getMedia_id());
        assertEquals(3, ((ViewGroup) club.findViewById(R.id.ll_focus_indicator_container)).getChildCount());

        // populateItems lays out the rows so getChildAt(1) returns the second row view.
        shadowOf(knowledge).populateItems();
        knowledge.getChildAt(1).performClick();
        // Under Robolectric the click only records the intent, so the detail screen is built from
        // it by hand.
        HealthClubDetile detail = Robolectric.buildActivity(HealthClubDetile.class,
                shadowOf(club).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.healthclub_detile_webview)).getLastLoadedUrl();
        // Row 1 is the second knowledge article, so the detail loads its path; the url doubles as
        // the failure message.
        assertTrue(url, url.endsWith("/api/v1/cms/baike-2"));
        assertTrue(page(url).contains("认识空腹血糖与餐后血糖"));
        detail.findViewById(R.id.healthclub_detile_return).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tabsShowOneAuthorsListAtATimeAndTheCarouselDotFollowsThePicture() throws Exception {
        HealthClubIndex club = openClub();
        ListView knowledge = (ListView) club.findViewById(R.id.usercenter_healthclub_knowladge_list);
        ListView honer = (ListView) club.findViewById(R.id.usercenter_healthclub_honer_list);
        ListView test = (ListView) club.findViewById(R.id.usercenter_healthclub_test_list);
        club.findViewById(R.id.usercenter_healthclub_honer).performClick();
        // Each tab shows its own list and sets the other two to GONE, not INVISIBLE.
        assertVisible(honer, knowledge, test);
        assertEquals(Arrays.asList("按时服药满一个月", "体重下降两公斤", "连续记录血压三十天"), titles(honer));
        club.findViewById(R.id.usercenter_healthclub_test).performClick();
        assertVisible(test, knowledge, honer);
        assertEquals(Arrays.asList("少盐一个月的变化", "饭后散步半小时", "我的控糖早餐"), titles(test));
        club.findViewById(R.id.usercenter_healthclub_knowladge).performClick();
        assertVisible(knowledge, honer, test);

        // position 7 of the endless carousel is picture 7 % 3 = 1
        MyGallery gallery = (MyGallery) club.findViewById(R.id.gallery);
        gallery.setSelection(7);
        // Idling lets any callback posted by the selection change run before the dots are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup dots = (ViewGroup) club.findViewById(R.id.ll_focus_indicator_container);
        // Only the dot for picture 1 uses the selected drawable.
        assertEquals(R.drawable.ic_focus, dot(dots, 0));
        assertEquals(R.drawable.ic_focus_select, dot(dots, 1));
        assertEquals(R.drawable.ic_focus, dot(dots, 2));

        club.findViewById(R.id.healthclub_return).performClick();
        assertTrue(club.isFinishing());
    }

    /** With the network down the first list fails to load: the wait ends. */
    @Test
    public void aFailedLoadEndsTheWait() throws Exception {
        // The host is saved so finally can restore it; setProperty rejects a null value, so the
        // property must already be set.
        String host = System.getProperty("healthrecord.api.host");
        Field urls = HttpUrl.class.getDeclaredField("httpUrl");
        urls.setAccessible(true);
        try {
            System.setProperty("healthrecord.api.host", "http://127.0.0.1:1"); // nothing listens there
            // httpUrl is static, so null is passed as the target; it is nulled again in finally
            // after the host is restored.
            urls.set(null, null);
            Robolectric.buildActivity(HealthClubIndex.class).setup();
            // The toast marks the failed request as handled; idling the looper afterwards runs the
            // dialog's dismissal before the check.
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("healthrecord.api.host", host);
            urls.set(null, null);
        }
    }

    private static HealthClubIndex openClub() throws Exception {
        signIn();
        HealthClubIndex club = Robolectric.buildActivity(HealthClubIndex.class,
                openFromMenu(R.id.usercenter_club_group)).setup().get();
        MyGallery gallery = (MyGallery) club.findViewById(R.id.gallery);
        // The gallery's adapter is the sign that the loaded data reached the screen.
        idleUntil(() -> gallery.getAdapter() != null);
        return club;
    }

    /** The titles the rows of the list show. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every item, not only
            // those on screen.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.usercenter_healthclub_title)).getText().toString());
        }
        return titles;
    }

    private static void assertVisible(View shown, View... hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        for (View view : hidden) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    private static int dot(ViewGroup dots, int index) {
        // The resource id the dot's drawable came from tells which of the two focus drawables it
        // shows.
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }
}
