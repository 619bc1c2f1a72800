/*
 * Drives the prototype screens as a user would. Each test opens a screen through its manifest
 * entry and taps rows or presses back. After each step the main looper runs five seconds so
 * animations finish before the checks. Index must slide a tapped row up alone, with any detail
 * view attached, and bring all five rows back on a second tap. The test package's Index unfolds a
 * row into its list view and folds it back on back. Detail views are found by class with a
 * recursive tree search.
 */
package com.mimero.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.mimero.healthrecord.list.BloodGlucose_View;
import com.mimero.healthrecord.list.BloodLipid_View;
import com.mimero.healthrecord.list.BloodPressure_View;
import com.mimero.healthrecord.list.Weight_View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PrototypeScreensTest extends AppTestSupport {

    @Test
    public void indexSlidesATappedRowUpWithItsDetailViewAndBackDown() {
        Index index = open(Index.class);
        ViewGroup outline = (ViewGroup) index.findViewById(R.id.outline);
        tap(index, R.id.BloodGlucose);
        assertOnlyRowShown(index, R.id.BloodGlucose);
        assertNotNull(child(outline, BloodGlucose_View.class));
        tap(index, R.id.BloodGlucose);
        // A second tap on the open row restores all five rows and detaches the detail view.
        assertOnlyRowShown(index, R.id.BloodPressure, R.id.BloodGlucose, R.id.BloodLipid, R.id.Weight, R.id.MedicalRecord);
        assertNull(child(outline, BloodGlucose_View.class));

        tap(index, R.id.BloodPressure);
        assertOnlyRowShown(index, R.id.BloodPressure);
        assertNotNull(child(outline, BloodPressure_View.class));
        tap(index, R.id.BloodPressure);
        // only blood pressure and glucose have a detail view; the other rows slide up alone
        tap(index, R.id.Weight);
        assertOnlyRowShown(index, R.id.Weight);
        assertEquals(5, outline.getChildCount());
    }

    @Test
    public void testIndexUnfoldsATappedRowLikeTheMainScreenAndBackFoldsIt() {
        com.mimero.healthrecord.test.Index index = open(com.mimero.healthrecord.test.Index.class);
        UnfoldableView unfoldable = (UnfoldableView) index.findViewById(R.id.unfoldable_view);
        View title = index.findViewById(R.id.title);
        tap(index, R.id.Weight);
        assertTrue(unfoldable.isUnfolded());
        // isShown requires the view and all its ancestors to be visible, so this also checks the
        // unfolded container is on screen.
        assertTrue(child(index.getWindow().getDecorView(), Weight_View.class).isShown());
        assertEquals(R.drawable.weightlist_title_background, shadowOf(title.getBackground()).getCreatedFromResId());
        back(index);
        // After five idle seconds the fold must be complete, neither unfolded nor still animating,
        // and the title back on the blood pressure background.
        assertFalse(unfoldable.isUnfolded() || unfoldable.isUnfolding());
        assertEquals(R.drawable.bloodpressure_title_background, shadowOf(title.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, index.findViewById(R.id.scrollView).getVisibility());

        tap(index, R.id.BloodLipid);
        assertTrue(unfoldable.isUnfolded());
        assertTrue(child(index.getWindow().getDecorView(), BloodLipid_View.class).isShown());
        back(index);
        // The first back folds the row; the second, with nothing unfolded, finishes the activity.
        back(index);
        assertTrue(index.isFinishing());
    }

    @Test
    public void rootMainActivityOpensItsLayout() {
        MainActivity main = open(MainActivity.class);
        assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
    }

    /** Starts the screen through its manifest entry. */
    private static <T extends Activity> T open(Class<T> screen) {
        // resolveActivity returns null unless the manifest declares the screen, so an undeclared
        // screen fails here before it is built.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a row and lets its animation run to the end. */
    private static void tap(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // idleFor advances the looper's simulated clock, so the five seconds cost no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static void back(Activity screen) {
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /**
     * Counts visible rows among the five and requires that count to equal shown.length, with each
     * listed row visible; after tapping BloodGlucose, for example, shownCount must be 1.
     */
    private static void assertOnlyRowShown(Activity screen, int... shown) {
        int shownCount = 0;
        for (int row : new int[] {R.id.BloodPressure, R.id.BloodGlucose, R.id.BloodLipid, R.id.Weight, R.id.MedicalRecord}) {
            if (screen.findViewById(row).getVisibility() == View.VISIBLE) {
                shownCount++;
            }
        }
        assertEquals(shown.length, shownCount);
        for (int row : shown) {
            assertEquals(View.VISIBLE, screen.findViewById(row).getVisibility());
        }
    }

    /** The first view of that class in the tree, or null. */
    private static View child(View root, Class<?> type) {
        // Depth-first and pre-order: the root is tested before its children, and children in index
        // order, so the first match in that order is returned.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = child(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
