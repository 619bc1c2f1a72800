/*
 * Drives the blood glucose screens end to end as a user would under Robolectric. Readings are
 * seeded through the HTTP send call and stored locally from its reply. The list, pie and per-phase
 * trend views are then read back through adapter rows and a canvas that records drawing calls. The
 * add and edit screens are filled by tapping fields, turning dialog wheels and confirming pickers,
 * and each save is checked against the local database and the server's item list. Tests that reach
 * the server sign in first, the drawing test writes straight to the database, and the ruler test
 * saves while signed out to see a refusal.
 */
package com.mimero.healthrecord.list;

import static com.mimero.healthrecord.list.Screens.confirm;
import static com.mimero.healthrecord.list.Screens.dialog;
import static com.mimero.healthrecord.list.Screens.next;
import static com.mimero.healthrecord.list.Screens.pickTime;
import static com.mimero.healthrecord.list.Screens.serverItems;
import static com.mimero.healthrecord.list.Screens.tap;
import static com.mimero.healthrecord.list.Screens.text;
import static com.mimero.healthrecord.list.Screens.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mimero.healthrecord.AppTestSupport;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Add_Glucose;
import com.mimero.healthrecord.controler.Edit_Glucose;
import com.mimero.healthrecord.framework.MainActivity;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.servicelayer.database.BloodGlucose_Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BloodGlucoseTest extends AppTestSupport {

    /** Tens, ones and tenths wheels of the value dialog. */
    private static final int[] GLUCOSE_WHEELS = {R.id.country, R.id.city, R.id.dom};

    /**
     * Trend views indexed by check phase: the drawing test stores one reading with phase i for
     * each index i and draws TRENDS[i], so entry 3 is the after-lunch trend that phase 3 fills in
     * the first test.
     */
    private static final int[] TRENDS = {R.id.bloodglucoselist_trend_beforeBreakfast,
            R.id.bloodglucoselist_trend_afterBreakfast, R.id.bloodglucoselist_trend_beforeLunch,
            R.id.bloodglucoselist_trend_afterLunch, R.id.bloodglucoselist_trend_beforeSupper,
            R.id.bloodglucoselist_trend_afterSupper, R.id.bloodglucoselist_trend_beforeDinner,
            R.id.bloodglucoselist_trend_afterDinner, R.id.bloodglucoselist_trend_unDinner,
            R.id.bloodglucoselist_trend_Dinner, R.id.bloodglucoselist_trend_beforeSleep,
            R.id.bloodglucoselist_trend_Ignore};

    /**
     * Now shifted back by whole days, with the hour set and the minute fixed at 30. Seconds and
     * milliseconds stay those of now, which is why checkTime is compared at minute precision
     * below. For example, daysAgo(1, 7) is yesterday at 07:30.
     */
    private static Calendar daysAgo(int days, int hour) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, -days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 30);
        return at;
    }

    /** A reading sent earlier: on the server and, as its reply, in the local db. */
    private static void keep(String value, int phase, int days, int hour) throws Exception {
        BloodGlucose reading = new BloodGlucose();
        reading.setValue(value);
        reading.setCheckPhase(phase);
        reading.setType("wb");
        reading.setCheckTime(daysAgo(days, hour).getTimeInMillis());
        // The send goes through the HTTP singleton with the waiting callback installed. The reply
        // in sent.result, not the local object, is what gets stored, so the db row carries what
        // the server returned, such as the bsid.
        Answer sent = await(a -> {
            com.mimero.healthrecord.servicelayer.http.BloodGlucose.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.BloodGlucose.getInstance().sendBloodGlucoseData(new Gson().toJson(reading));
        });
        BloodGlucose_Data.getInstance().addBloodglucose(sent.result);
    }

    /**
     * Arguments are wheel positions, not digits: (1, 2, 3) reads back as 12.3 and (0, 2, 5) as 6.5
     * in the first test.
     */
    private static void enterValue(Activity screen, int tens, int ones, int tenths) {
        tap(screen, R.id.presuger);
        turn(dialog(), GLUCOSE_WHEELS, tens, ones, tenths);
        confirm(dialog());
    }

    /**
     * Asks the adapter for a fresh view with no convertView, so the value reflects the adapter's
     * current data even before the ListView lays out its children.
     */
    private static String valueOfRow(ListView list, int row) {
        return text(list.getAdapter().getView(row, null, list), R.id.item_bloodglucose);
    }

    @Test
    public void addAReadingThenEditItFromTheBloodGlucoseRow() throws Exception {
        signIn();
        // One phase-0 whole-blood reading two days back, so the list starts with exactly one row.
        keep("5.6", 0, 2, 7);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main, R.id.BloodGlucose);
        ListView list = (ListView) main.findViewById(R.id.bloodglucoselist_historylist);
        assertEquals(1, list.getAdapter().getCount());

        tap(main, R.id.bloodglucoselist_add);
        Add_Glucose add = next(main, Add_Glucose.class);
        ((GridView) add.findViewById(R.id.GridView)).performItemClick(null, 3, 3); // 午餐后
        enterValue(add, 1, 2, 3);
        tap(add, R.id.add_bloodpressure_testime_tv);
        Calendar yesterday = daysAgo(1, 7);
        pickTime(yesterday);
        // Choosing plasma makes the stored type "p" instead of the "wb" that the seeded readings
        // use.
        tap(add, R.id.add_bloodglucose_plasma);
        refusedSave(add, R.id.add_bloodglucose_save, false);
        tap(add, R.id.add_bloodglucose_save);
        // The screen only finishes once the save has gone through, so the checks below wait for
        // that.
        idleUntil(add::isFinishing);

        BloodGlucose reading = BloodGlucose_Data.getInstance().getBloodGlucoseLastData();
        assertEquals("12.3", reading.getValue());
        assertEquals(3, reading.getCheckPhase().intValue());
        assertEquals("p", reading.getType());
        // Compared in whole minutes because the picker sets time only down to the minute, while
        // daysAgo keeps the current seconds.
        assertEquals(yesterday.getTimeInMillis() / 60000, reading.getCheckTime() / 60000);
        // The server's copy carries the same bsid as the local row, which shows the local store
        // was filled from the server's reply.
        assertTrue(serverItems("measure/bloodsugar").contains("\"bsid\":" + reading.getBsid() + ","));

        // Back on the main screen the open view reloads; the newest reading comes first.
        controller.pause().resume();
        // The reload is asynchronous, so this waits until both the kept and the new reading are
        // listed.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12.3", text(row, R.id.item_bloodglucose));
        assertEquals("午餐后", text(row, R.id.item_bloodglucose_time));
        assertEquals("血浆", text(row, R.id.item_bloodglucose_tvtype));
        assertEquals("5.6", valueOfRow(list, 1));

        // The right-hand page holds the trend toggles; a trend view stays hidden until its phase
        // is tapped.
        tap(main, R.id.bloodglucoselist_right);
        tap(main, R.id.glouse_afterLunch);
        View trend = main.findViewById(R.id.bloodglucoselist_trend_afterLunch);
        assertEquals(View.VISIBLE, trend.getVisibility());
        assertEquals(1 + 1, Screens.RecordingCanvas.of(trend).circles); // the title's dot and the reading

        // The row taken from getView(0) is clicked to open the editor for the newest reading.
        row.performClick();
        Edit_Glucose edit = next(main, Edit_Glucose.class);
        assertEquals("12.3", text(edit, R.id.presuger));
        enterValue(edit, 0, 2, 5);
        refusedSave(edit, R.id.add_bloodglucose_save, false);
        tap(edit, R.id.add_bloodglucose_save);
        idleUntil(edit::isFinishing);

        // Looked up by the same bsid: the edit replaced the value in place, kept the phase and
        // added no row.
        reading = BloodGlucose_Data.getInstance().getBloodGlucosebyId(reading.getBsid());
        assertEquals("6.5", reading.getValue());
        assertEquals(3, reading.getCheckPhase().intValue());
        assertTrue(serverItems("measure/bloodsugar").contains("\"value\":\"6.5\""));
        controller.pause().resume();
        // Newest first still: the edited reading keeps the top row and the older 5.6 stays second.
        idleUntil(() -> "6.5".equals(valueOfRow(list, 0)));
        assertEquals("5.6", valueOfRow(list, 1));
        // The main screen's glucose index shows the edited latest value.
        assertEquals("6.5", text(main, R.id.index_bloodglucose));
    }

    @Test
    public void pieSharesEveryStoredReadingByBandWhileTheListFollowsTheChosenDates() throws Exception {
        signIn();
        keep("8.0", 0, 0, 8);   // normal: up to 8
        keep("8.1", 1, 0, 9);   // slightly high: above 8 up to 12
        keep("12.0", 2, 1, 8);
        keep("12.1", 3, 2, 8);  // high: above 12
        keep("4.5", 0, 30, 8);  // outside the list's first week, inside the pie
        // A bare Activity hosts the view, so no MainActivity navigation is involved. The asserts
        // right after construction show the view has already loaded the five stored readings.
        BloodGlucose_View view = new BloodGlucose_View(Robolectric.buildActivity(Activity.class).setup().get());

        Screens.RecordingCanvas pie = Screens.RecordingCanvas.of(view.findViewById(R.id.bloodglucoselist_pie));
        // By the bands in the comments above, 5 readings split as 2 normal (8.0, 4.5), 2 slightly
        // high (8.1, 12.0) and 1 high (12.1). The counts, then the shares 2/5 = 40%, 2/5 = 40% and
        // 1/5 = 20%, are the last seven texts drawn.
        assertEquals(Arrays.asList("5次", "2次", "2次", "1次", "40%", "40%", "20%"),
                pie.texts.subList(pie.texts.size() - 7, pie.texts.size()));
        // Arc sweeps follow the shares of 360 degrees: 40% gives 144 and 20% gives 72, with the
        // first arc recorded as a negative sweep.
        assertEquals(Arrays.asList(-144f, 144f, 72f), pie.sweeps);

        ListView list = (ListView) view.findViewById(R.id.bloodglucoselist_historylist);
        // The list starts at the last week, leaving out the 30-day-old reading that the pie
        // counts.
        assertEquals(4, list.getAdapter().getCount());
        view.findViewById(R.id.bloodglucoselist_startime).performClick();
        // Moving the start 31 days back takes in the oldest reading, which, as the oldest, ends up
        // last at row 4.
        pickTime(daysAgo(31, 0));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("4.5", valueOfRow(list, 4));
    }

    @Test
    public void aPhaseTrendShowsTheLastReadingOfEachOfItsLatestSevenDays() throws Exception {
        signIn();
        // Phase-5 readings at 20:30 on each of the last seven days, valued by their day: 7 days
        // back is 7.0 and one day back is 1.0.
        for (int day = 7; day >= 1; day--) {
            keep(day + ".0", 5, day, 20);
        }
        // Two phase-5 readings today plus one of phase 0, to show that only the later of today's
        // pair counts and that other phases are left out.
        keep("9.0", 5, 0, 6);
        keep("5.5", 5, 0, 7);  // the later one of the day counts
        keep("6.0", 0, 0, 7);
        BloodGlucose_View view = new BloodGlucose_View(Robolectric.buildActivity(Activity.class).setup().get());
        view.findViewById(R.id.bloodglucoselist_right).performClick();
        View trend = view.findViewById(R.id.bloodglucoselist_trend_afterSupper);
        // Hidden until its toggle is tapped; tapping again at the end hides it, so the toggle
        // flips visibility.
        assertEquals(View.GONE, trend.getVisibility());
        view.findViewById(R.id.glouse_afterSupper).performClick();
        assertEquals(View.VISIBLE, trend.getVisibility());

        List<String> values = new ArrayList<>();
        for (BloodGlucose reading : BloodGlucose_Data.getInstance().getBloodGlucoseLast7Day(5)) {
            values.add(reading.getValue());
        }
        // Seven days means today and the six before. Day 7's 7.0 falls out, days 6 to 1 come
        // oldest first, and today contributes 5.5 (07:30) rather than 9.0 (06:30). The phase-0 6.0
        // is absent; the 6.0 here is day 6's.
        assertEquals(Arrays.asList("6.0", "5.0", "4.0", "3.0", "2.0", "1.0", "5.5"), values);
        // One dot for the title and one per listed reading, 8 in all.
        assertEquals(1 + 7, Screens.RecordingCanvas.of(trend).circles);

        view.findViewById(R.id.glouse_afterSupper).performClick();
        assertEquals(View.GONE, trend.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyPhaseTrendDrawsOnItsOwnCanvasAlsoWhereTheDecimalSeparatorIsAComma() {
        // No sign-in: readings go straight into the db, one per phase index, all 5.6 yesterday at
        // 08:30, so every trend has data to draw.
        for (int phase = 0; phase < TRENDS.length; phase++) {
            BloodGlucose reading = new BloodGlucose();
            reading.setValue("5.6");
            reading.setCheckPhase(phase);
            reading.setType("wb");
            reading.setCheckTime(daysAgo(1, 8).getTimeInMillis());
            BloodGlucose_Data.getInstance().addBloodglucose(new Gson().toJson(reading));
        }
        BloodGlucose_View view = new BloodGlucose_View(Robolectric.buildActivity(Activity.class).setup().get());
        Locale locale = Locale.getDefault();
        // Under the German locale numbers format with a comma, so each trend is drawn with that
        // separator in effect; the test passes if no draw throws.
        Locale.setDefault(Locale.GERMANY);
        try {
            for (int id : TRENDS) {
                View trend = view.findViewById(id);
                // measure(0, 0) passes UNSPECIFIED specs, letting each view pick its own size.
                // Each view is then laid out at that size and drawn on a real 1x1 bitmap canvas
                // under native graphics.
                trend.measure(0, 0);
                trend.layout(0, 0, trend.getMeasuredWidth(), trend.getMeasuredHeight());
                trend.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            }
        } finally {
            // The default locale is JVM-wide, so it is restored even when a draw throws; otherwise
            // later tests would format with commas.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theRulerSetsTheValueStopsAtItsEndsAndARefusedSaveKeepsTheScreen() throws Exception {
        // Not signed in, as this test never calls signIn.
        Add_Glucose add = Robolectric.buildActivity(Add_Glucose.class).setup().get();
        View ruler = add.findViewById(R.id.add_glucose_ruler);
        // A 100-pixel rightward drag from x = 200 moves the value to 7.0.
        drag(ruler, 100);
        assertEquals("7.0", text(add, R.id.presuger));
        drag(ruler, 100000);  // dragged past the low end
        assertEquals("4.0", text(add, R.id.presuger));
        drag(ruler, -100000); // and past the high end
        assertEquals("20.0", text(add, R.id.presuger));

        // Not signed in: the server refuses, the screen stays with the reading and nothing is stored.
        tap(add, R.id.add_bloodglucose_save);
        // The refusal shows up as a toast once the main looper has run the save's work.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(add.isFinishing());
        assertEquals(0, BloodGlucose_Data.getInstance().getBloodGlucoseAllData().size());

        // The edit screen of a reading not stored here closes.
        Bundle none = new Bundle();
        // The Bundle holding the id is itself put under the "glucoseId" extra. The value -1
        // matches no stored reading, so the screen finishes during setup.
        none.putLong("glucoseId", -1);
        assertTrue(Robolectric.buildActivity(Edit_Glucose.class, new Intent(add, Edit_Glucose.class)
                .putExtra("glucoseId", none)).setup().get().isFinishing());
    }

    /**
     * Presses at x = 200, moves by the given pixels and releases there, at event times 0, 10 and
     * 20 ms on a fixed y, so the ruler sees one whole gesture.
     */
    private static void drag(View ruler, float by) {
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + by, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + by, 10, 0));
    }
}
