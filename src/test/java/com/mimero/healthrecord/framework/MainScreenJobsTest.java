/*
 * Drives the main screen and the screens it opens under Robolectric: signing in, opening home
 * rows, turning wheel dialogs and tapping dosage cups. Each test then checks what is drawn, what
 * is stored locally and what the server holds. Tests that reach the add and edit screens first
 * build the main screen with openFromLauncher or by hand. open, started and saveAndReturn all go
 * through the shared controller in main, pausing it when a child screen starts and resuming it
 * after the child finishes. Gestures are synthesized touch events plus looper idling. Charts are
 * checked through the calls their shadow canvas records, and server state is read back over plain
 * HTTP.
 */
package com.mimero.healthrecord.framework;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alexvasilkov.foldablelayout.UnfoldableView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mimero.healthrecord.AppTestSupport;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Add_Pressure;
import com.mimero.healthrecord.controler.Add_Weight;
import com.mimero.healthrecord.controler.Edit_Pressure;
import com.mimero.healthrecord.list.BloodPressure_View;
import com.mimero.healthrecord.list.Weight_View;
import com.mimero.healthrecord.login.Login;
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.model.Weight;
import com.mimero.healthrecord.servicelayer.database.BloodPressure_Data;
import com.mimero.healthrecord.servicelayer.database.Weight_Data;
import com.mimero.healthrecord.servicelayer.http.DepureUse;
import com.mimero.healthrecord.view.adapter.IndexAdapter;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 5, 6, 7 and 10: the main overview, the dosage cups, blood pressure and weight, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends AppTestSupport {

    /**
     * Image views whose background shows each cup's colour, read by cups(); index 0 is cup 1.
     */
    private static final int[] CUPS = {R.id.depure_cup1, R.id.depure_cup2, R.id.depure_cup3, R.id.depure_cup4,
            R.id.depure_cup5, R.id.depure_cup6};
    /**
     * The clickable rows around each cup, in the same order as CUPS; tap(n) clicks entry n - 1.
     */
    private static final int[] CUP_ROWS = {R.id.depure_cup1_rel, R.id.depure_cup2_rel, R.id.depure_cup3_rel,
            R.id.depure_cup4_rel, R.id.depure_cup5_rel, R.id.depure_cup6_rel};
    private final Gson gson = new Gson();
    /**
     * Controller of the main screen under test, set by openFromLauncher or directly by a test;
     * open, started and saveAndReturn use it to pause and resume the screen.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void overviewShowsTheLatestReadingsTogglesTheMenuAndUnfoldsEachRow() throws Exception {
        String phone = signIn();
        // The older readings are dated yesterday at 9:00 and the newer ones now, so the index must
        // show 122/81 and 79.4 rather than the values uploaded first.
        sendPressure(140, 95, daysAgo(1, 9));
        sendPressure(122, 81, System.currentTimeMillis());
        sendWeight(80.2, daysAgo(1, 9));
        sendWeight(79.4, System.currentTimeMillis());
        MainActivity screen = openFromLauncher(phone);
        idleUntil(() -> "122".equals(text(screen, R.id.index_bloodpressure_sys))
                && "79.4".equals(text(screen, R.id.index_weight)));
        assertEquals("81", text(screen, R.id.index_bloodpressure_dia));

        screen.findViewById(R.id.ib_menu_left).performClick();
        settle();
        // settle runs the slide animation to its end before the menu state is read.
        assertTrue(screen.getSlidingMenu().isMenuShowing());
        screen.findViewById(R.id.ib_menu_left).performClick();
        settle();
        assertFalse(screen.getSlidingMenu().isMenuShowing());

        // Back while a row is still unfolding folds it back instead of leaving.
        UnfoldableView unfoldable = (UnfoldableView) screen.findViewById(R.id.unfoldable_view);
        screen.findViewById(R.id.Weight).performClick();
        // Runs main-looper tasks one at a time, at most 20, so the back key below arrives while
        // the fold is still in progress rather than after settle would have finished it.
        for (int frame = 0; frame < 20 && !unfoldable.isUnfolding(); frame++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(unfoldable.isUnfolding());
        back(screen);
        assertFalse(screen.isFinishing());
        // The weight content view is removed, not just hidden.
        assertNull(screen.findViewById(R.id.weightlist_trends));
        assertTrue(screen.findViewById(R.id.scrollView).isShown());

        // Each row holds the home row to click, a view present only while that row is open, and
        // the title background drawable the row should set.
        int[][] rows = {
                {R.id.BloodPressure, R.id.bloodpressurelist_historylist, R.drawable.bloodpressure_title_background},
                {R.id.BloodGlucose, R.id.bloodglucoselist_historylist, R.drawable.bloodglucose_title_background},
                {R.id.BloodLipid, R.id.bloodlipidlist_historylist, R.drawable.bloodlipidlist_title_background},
                {R.id.Weight, R.id.weightlist_trends, R.drawable.weightlist_title_background},
                {R.id.MedicalRecord, R.id.medicalrecordlist_historylist, R.drawable.medicalrecordlist_title}};
        for (int[] row : rows) {
            screen.findViewById(row[0]).performClick();
            settle();
            assertTrue(screen.findViewById(row[1]).isShown());
            assertFalse(screen.findViewById(R.id.scrollView).isShown());
            assertEquals(row[2], title(screen));
            back(screen);
            assertNull(screen.findViewById(row[1]));
            assertTrue(screen.findViewById(R.id.scrollView).isShown());
            // Whichever row was open, back restores the blood pressure title background.
            assertEquals(R.drawable.bloodpressure_title_background, title(screen));
        }
        // Back with no row open is the step that finishes the activity.
        assertFalse(screen.isFinishing());
        back(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cupsSaveTodaysCountAsNewThenAsUpdate() throws Exception {
        MainActivity screen = openFromLauncher(signIn());
        Dialog cups = openCups(screen);
        // A new account starts with no green cups; tapping cup 3 and saving uploads a value of 3.
        assertEquals("000000", cups(cups));
        tap(cups, 3);
        save(cups);
        JsonObject created = todaysCups();
        assertEquals(3, created.get("value").getAsInt());

        cups = openCups(screen);
        assertEquals("111000", cups(cups));
        tap(cups, 5);
        save(cups);
        JsonObject updated = todaysCups();
        assertEquals(5, updated.get("value").getAsInt());
        // The same ddid after the second save shows that today's record was updated in place
        // rather than a second one created.
        assertEquals(created.get("ddid"), updated.get("ddid"));
    }

    @Test
    public void cupTapRuleAndTapsOfACancelledDialogAreNotSaved() throws Exception {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog cups = openCups(main.get());
        // The expected strings trace the tap rule. Tapping a cup beyond the green ones fills cups
        // 1..n: cup 4 gives 111100 and cup 6 gives 111111. Tapping a green cup n leaves n - 1
        // green: cup 2 from four green gives 100000, and cup 6 from six gives 111110.
        tap(cups, 4);
        assertEquals("111100", cups(cups));
        tap(cups, 2);
        assertEquals("100000", cups(cups));
        tap(cups, 1);
        assertEquals("000000", cups(cups));
        tap(cups, 6);
        assertEquals("111111", cups(cups));
        tap(cups, 6);
        assertEquals("111110", cups(cups));
        cups.findViewById(R.id.depure_cancel).performClick();
        assertFalse(cups.isShowing());

        // Reopening shows no green cups, so the cancelled taps were never stored; saving now
        // uploads 0.
        cups = openCups(main.get());
        assertEquals("000000", cups(cups));
        save(cups);
        assertEquals(0, todaysCups().get("value").getAsInt());
    }

    @Test
    public void bloodPressureAddedWithTheWheelsShowsInTheViewAndARowEditsIt() throws Exception {
        MainActivity screen = openFromLauncher(signIn());
        screen.findViewById(R.id.BloodPressure).performClick();
        settle();
        Add_Pressure add = open(R.id.bloodpressurelist_add, Add_Pressure.class);
        // Turns count items from the values the dialog opens with. The second reading's untouched
        // diastolic and pulse read 80 and 72, so one tens step and three ones steps lift the first
        // reading's to 90 and 75. One tens step plus five ones steps give the systolic of 135.
        wheels(add, R.id.add_bloodpressure_sys, R.id.wvBP_shi, 1, R.id.wvBP_ge, 5);
        wheels(add, R.id.add_bloodpressure_dia, R.id.wvBP_shi, 1);
        wheels(add, R.id.add_bloodpressure_pluse, R.id.wvHeartBeatRate_ge, 3);
        refusedSave(add, R.id.add_bloodpressure_save, false);
        saveAndReturn(add, R.id.add_bloodpressure_save);

        // Turned past the wheels' top (hundreds 2, tens 9), the systolic is held at 260.
        add = open(R.id.bloodpressurelist_add, Add_Pressure.class);
        wheels(add, R.id.add_bloodpressure_sys, R.id.wvBP_bai, 1, R.id.wvBP_shi, 7);
        assertEquals("260", text(add, R.id.add_bloodpressure_sys_tv));
        add.findViewById(R.id.add_bloodpressure_testime).performClick();
        pickDate(daysAgo(1, 0));
        saveAndReturn(add, R.id.add_bloodpressure_save);

        ListView list = (ListView) screen.findViewById(R.id.bloodpressurelist_historylist);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // The reading saved at the current time lists before the one dated yesterday, so the list
        // runs newest first.
        assertEquals(asList("135/90/75", "260/80/72"), rows(list));
        // Traced: 135/90 falls in the second group and 260/80 in the third, giving a total of 2,
        // counts 0/1/1 and shares 0%/50%/50%.
        assertEquals(asList("总计", "正常", "偏高", "过高", "2次", "0次", "1次", "1次", "0%", "50%", "50%"),
                texts(draw(screen.findViewById(R.id.bloodpressurelist_pie))));
        // The server lists records oldest change first, so the values come back in upload order.
        assertEquals(asList(135.0, 260.0), onServer("measure/bloodpressure", "bloodpressureList", "systolicPressure"));

        list.getAdapter().getView(0, null, list).performClick();
        Edit_Pressure edit = started(Edit_Pressure.class);
        assertEquals("135", text(edit, R.id.add_bloodpressure_sys_tv));
        // The edit starts from 135/90: tens down 2 and ones up 3 give 118, and tens down 2 and
        // ones up 6 turn 90 into 76.
        wheels(edit, R.id.add_bloodpressure_sys, R.id.wvBP_shi, -2, R.id.wvBP_ge, 3);
        wheels(edit, R.id.add_bloodpressure_dia, R.id.wvBP_shi, -2, R.id.wvBP_ge, 6);
        refusedSave(edit, R.id.add_bloodpressure_save, false);
        saveAndReturn(edit, R.id.add_bloodpressure_save);
        idleUntil(() -> "118/76/75".equals(rows(list).get(0)));
        // With 118/76 now in the first group, one count moves from the second group to the first.
        assertEquals(asList("总计", "正常", "偏高", "过高", "2次", "1次", "0次", "1次", "50%", "0%", "50%"),
                texts(draw(screen.findViewById(R.id.bloodpressurelist_pie))));
        // The edited record is now the latest change, so it moves after 260 in the server's order.
        assertEquals(asList(260.0, 118.0), onServer("measure/bloodpressure", "bloodpressureList", "systolicPressure"));

        screen.findViewById(R.id.bloodpressurelist_right_tv).performClick();
        View pressure = screen.findViewById(R.id.bloodpressurelist_trend_pressure);
        assertTrue(pressure.isShown());
        // two title dots, then a systolic and a diastolic dot per day
        assertEquals(6, draw(pressure).getCirclePaintHistoryCount());
        // The pulse chart draws three circles for the same two days.
        assertEquals(3, draw(screen.findViewById(R.id.bloodpressurelist_trend_pluse)).getCirclePaintHistoryCount());

        // The edit screen of a reading no longer stored closes.
        Bundle gone = new Bundle();
        // The extra is a Bundle stored under the key pressureId and holding the id, not the id
        // itself.
        gone.putLong("pressureId", -1);
        assertTrue(Robolectric.buildActivity(Edit_Pressure.class, new Intent(screen, Edit_Pressure.class)
                .putExtra("pressureId", gone)).setup().get().isFinishing());
    }

    @Test
    public void weightAddedWithTheWheelsShowsInTheSevenDayTrend() throws Exception {
        MainActivity screen = openFromLauncher(signIn());
        screen.findViewById(R.id.Weight).performClick();
        settle();
        Add_Weight add = open(R.id.weightlist_add, Add_Weight.class);
        // All wheels at zero is refused and the value kept.
        wheels(add, R.id.add_weight_test_tv, R.id.shi, -6);
        assertEquals("选择的数据无效，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals("60.0", text(add, R.id.add_weight_test_tv));
        // From 60.0, the tens, ones and tenths wheels turned up by 1, 2 and 5 give 72.5, which the
        // picker below dates to yesterday.
        wheels(add, R.id.add_weight_test_tv, R.id.shi, 1, R.id.ge, 2, R.id.dom, 5);
        add.findViewById(R.id.add_weight_testime).performClick();
        pickDate(daysAgo(1, 0));
        refusedSave(add, R.id.add_weight_save, false);
        saveAndReturn(add, R.id.add_weight_save);

        add = open(R.id.weightlist_add, Add_Weight.class);
        // Tens and ones up one from 60.0 give 71.0, dated now, so it becomes the index's latest
        // weight.
        wheels(add, R.id.add_weight_test_tv, R.id.shi, 1, R.id.ge, 1);
        saveAndReturn(add, R.id.add_weight_save);
        idleUntil(() -> "71.0".equals(text(screen, R.id.index_weight)));
        assertEquals(asList(72.5, 71.0), onServer("measure/bodyfigure", "bodyfigureList", "weight"));

        ShadowCanvas trend = draw(screen.findViewById(R.id.weightlist_trends));
        // the title dot and one per day
        assertEquals(3, trend.getCirclePaintHistoryCount());
        // the axis: 72 and 71, widened by a tenth each way
        assertEquals(asList("79", "73", "70", "67", "64"), texts(trend).subList(0, 5));
    }

    @Test
    public void historyListShowsTheDateRangeChosenWithThePickers() throws Exception {
        // The readings are stored at today 8:00, 3 days ago 12:00, 7 days ago 0:00 and 8 days ago
        // 23:00. The 7-day one sits exactly on the default start and is kept; the 8-day one falls
        // outside.
        storePressure(1, 121, daysAgo(0, 8), 0);
        storePressure(2, 122, daysAgo(3, 12), 0);
        storePressure(3, 123, daysAgo(7, 0), 0);
        storePressure(4, 124, daysAgo(8, 23), 0);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = main.get();
        screen.findViewById(R.id.BloodPressure).performClick();
        settle();
        ListView list = (ListView) screen.findViewById(R.id.bloodpressurelist_historylist);
        // by default the last seven days and today, both ends whole days
        assertEquals(asList("121", "122", "123"), systolic(list));

        screen.findViewById(R.id.bloodpressurelist_startime).performClick();
        pickDate(daysAgo(8, 0));
        // Moving the start back to eight days ago takes in 124 from that day's 23:00.
        assertEquals(asList("121", "122", "123", "124"), systolic(list));
        screen.findViewById(R.id.bloodpressurelist_endtime).performClick();
        pickDate(daysAgo(1, 0));
        // Ending at yesterday drops today's 121 and keeps the whole of the start day.
        assertEquals(asList("122", "123", "124"), systolic(list));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sevenDaySeriesTakesEachDaysLatestReadingOfTheSevenLatestDaysWithData() throws Exception {
        // With nothing stored, both seven-day queries return null rather than an empty list.
        assertNull(BloodPressure_Data.getInstance().getBloodPressureLast7Day());
        assertNull(Weight_Data.getInstance().getWeightLast7Day());
        // {days ago, hour, value}: two readings today, none yesterday, nine days with data
        int[][] readings = {{0, 8, 70}, {0, 20, 71}, {2, 9, 72}, {3, 9, 73}, {4, 9, 74}, {5, 9, 75}, {6, 9, 76},
                {7, 9, 77}, {8, 9, 78}};
        for (int i = 0; i < readings.length; i++) {
            long time = daysAgo(readings[i][0], readings[i][1]);
            storePressure(i + 1, readings[i][2], time, 0);
            storeWeight(i + 1, readings[i][2], time, 0);
        }
        // a deleted reading (status 1) is left out
        storePressure(99, 99, daysAgo(0, 23), 1);
        storeWeight(99, 99, daysAgo(0, 23), 1);

        List<Double> pressures = new ArrayList<>();
        for (BloodPressure reading : BloodPressure_Data.getInstance().getBloodPressureLast7Day()) {
            pressures.add(reading.getSystolicPressure());
        }
        List<Double> weights = new ArrayList<>();
        for (Weight reading : Weight_Data.getInstance().getWeightLast7Day()) {
            weights.add(reading.getWeight());
        }
        // Traced: today's later 71 wins over its 8:00 reading of 70 and over the deleted 99. Days
        // 2 to 7 give 72 to 77. Day 8's 78 is the eighth day with data and is dropped, and the
        // result runs oldest day first.
        List<Double> expected = asList(77.0, 76.0, 75.0, 74.0, 73.0, 72.0, 71.0);
        assertEquals(expected, pressures);
        assertEquals(expected, weights);

        // Each chart draws them on a canvas of its own.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View pressure = new BloodPressure_View(host);
        for (View chart : new View[] {pressure.findViewById(R.id.bloodpressurelist_pie),
                pressure.findViewById(R.id.bloodpressurelist_trend_pressure),
                pressure.findViewById(R.id.bloodpressurelist_trend_pluse),
                new Weight_View(host).findViewById(R.id.weightlist_trends)}) {
            // measure(0, 0) passes unspecified specs of size zero, so each chart takes the size it
            // asks for.
            chart.measure(0, 0);
            chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
            chart.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /** A home row drawn into a view that showed the medical record row (which has no unit) shows its unit. */
    @Test
    public void indexRowShowsItsUnitInAReusedView() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        IndexAdapter adapter = new IndexAdapter(screen);
        ListView list = new ListView(screen);
        // The row built for position 4 is passed back as convertView for position 0, as a ListView
        // does when it recycles a row.
        View row = adapter.getView(0, adapter.getView(4, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.index_unit).getVisibility());
    }

    // ---- the user's steps

    /** Signs in on the launcher screen and opens the main screen it starts. */
    private MainActivity openFromLauncher(String phone) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_edt_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn_login).performClick();
        // peek leaves the intent queued for the getNextStartedActivity call below.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Keeping the controller in main, not just the activity, lets the later helpers pause and
        // resume the screen.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return main.get();
    }

    /** Taps a button of the main screen and opens the screen it starts; the main screen pauses. */
    private <T extends Activity> T open(int button, Class<T> type) {
        main.get().findViewById(button).performClick();
        return started(type);
    }

    private <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call consumes one started
        // screen and the next call needs a new click.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The main screen is paused before the child is set up, as a real launch would do;
        // saveAndReturn resumes it.
        main.pause();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Saves, waits until the screen closes on the server's answer, and returns to the main screen. */
    private void saveAndReturn(Activity screen, int save) throws Exception {
        screen.findViewById(save).performClick();
        // Saving only requests the close, so this polls until the screen is finishing instead of
        // checking once.
        idleUntil(screen::isFinishing);
        main.resume();
    }

    private static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Runs the fold and menu animations to their end. */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens a wheel dialog, turns its wheels ({wheel id, steps}...) and confirms. */
    private static void wheels(Activity screen, int field, int... turns) {
        // The field's click opens the wheel dialog, and idling lets it show before its wheels are
        // looked up.
        screen.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // turns is read as {wheel id, steps} pairs, so it must have even length; with odd length,
        // turns[i + 1] would index past the end and throw.
        for (int i = 0; i < turns.length; i += 2) {
            turn(wheel(turns[i]), turns[i + 1]);
        }
        ok();
    }

    /** Sets the open date picker to the day of the given time and confirms. */
    private static void pickDate(long time) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        // The target items are the year minus 1900, the zero-based month and the day of month
        // minus one; for the 15th, the day wheel goes to item 14.
        int[][] wheels = {{R.id.year, date.get(Calendar.YEAR) - 1900}, {R.id.month, date.get(Calendar.MONTH)},
                {R.id.day, date.get(Calendar.DAY_OF_MONTH) - 1}};
        for (int[] w : wheels) {
            // Each wheel turns by its distance from the current item, so the dialog's starting
            // date does not matter.
            turn(wheel(w[0]), w[1] - wheel(w[0]).getCurrentItem());
        }
        ok();
    }

    private static WheelView wheel(int id) {
        // Wheels are looked up in the most recent alert dialog, so only the last-opened wheel or
        // date dialog can be turned.
        return (WheelView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    /** Drags the wheel up by whole items (down for negative steps) and lets go. */
    private static void turn(WheelView wheel, int steps) {
        if (steps == 0) {
            return;
        }
        // Each item is a drag of two text sizes. For example, 3 steps move the finger from y 200
        // up by 6 × TEXT_SIZE, and -2 steps move it down by 4 × TEXT_SIZE.
        float y = 200, to = y - steps * WheelView.TEXT_SIZE * 2;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are half a second apart in event time, and settle then lets the wheel
        // come to rest.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, to, 0));
        settle();
    }

    private static void ok() {
        // Idling after the click lets the positive button's effects land before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog openCups(Activity screen) throws Exception {
        // Remembering the previous dialog makes the wait below pass only for a newly opened dialog
        // that holds the cup views.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.ib_menu_right).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.depure_cup1) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog cups, int cup) {
        cups.findViewById(CUP_ROWS[cup - 1]).performClick();
    }

    private static void save(Dialog cups) throws Exception {
        cups.findViewById(R.id.depure_save).performClick();
        // The dialog closing is the signal that saving is done; todaysCups reads the server only
        // after it.
        idleUntil(() -> !cups.isShowing());
    }

    // ---- what the user sees

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int title(Activity screen) {
        // Drawables are compared by the resource id the shadow records as their source.
        return shadowOf(screen.findViewById(R.id.title).getBackground()).getCreatedFromResId();
    }

    /** The cups, 1 for green and 0 for gray. */
    private static String cups(Dialog dialog) {
        StringBuilder cups = new StringBuilder();
        for (int id : CUPS) {
            int drawable = shadowOf(((ImageView) dialog.findViewById(id)).getBackground()).getCreatedFromResId();
            // Any background other than the green cup drawable counts as 0.
            cups.append(drawable == R.drawable.depureuse_cup_green ? 1 : 0);
        }
        return cups.toString();
    }

    /** The history rows as systolic/diastolic/pulse. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView, so no recycled state carries over
            // between rows.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.item_bloodpressure_sys)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.item_bloodpressure_dia)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.item_bloodpressure_plusenum)).getText());
        }
        return rows;
    }

    private static List<String> systolic(ListView list) {
        List<String> systolic = new ArrayList<>();
        for (String row : rows(list)) {
            // The text before the first slash is the systolic field.
            systolic.add(row.split("/")[0]);
        }
        return systolic;
    }

    private static ShadowCanvas draw(View view) {
        // A 1×1 bitmap is enough because the assertions read the shadow's recorded calls, not the
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // as the parent view does before it draws its child
        canvas.save();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static List<String> texts(ShadowCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            // Texts are listed in drawing order, which the assertions rely on.
            texts.add(canvas.getDrawnTextEvent(i).text.toString());
        }
        return texts;
    }

    // ---- readings and the server

    private static long daysAgo(int days, int hour) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year as needed; for example, 3 days back from the 1st
        // lands in the previous month.
        day.add(Calendar.DAY_OF_MONTH, -days);
        // Setting the clock to hour:00:00.000 local time makes daysAgo(7, 0) the first instant of
        // that day.
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private void sendPressure(double systolic, double diastolic, long time) throws Exception {
        BloodPressure reading = new BloodPressure();
        reading.setSystolicPressure(systolic);
        reading.setDiastolicPressure(diastolic);
        // The heart rate is fixed at 70 for every sent reading.
        reading.setHeartRate(70);
        reading.setCheckTime(time);
        await(a -> {
            com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().sendBloodPressureData(gson.toJson(reading));
        });
    }

    private void sendWeight(double weight, long time) throws Exception {
        Weight reading = new Weight();
        reading.setWeight(weight);
        reading.setCheckTime(time);
        await(a -> {
            com.mimero.healthrecord.servicelayer.http.Weight.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.Weight.getInstance().upLoadWeightData(gson.toJson(reading));
        });
    }

    /** A reading as the server hands it back, stored locally. */
    private static void storePressure(long bpid, double systolic, long time, int status) {
        // Locale.US keeps the digits plain whatever the default locale is. Diastolic and heart
        // rate are fixed, and the double systolic formats through %s as, for example, 121.0.
        BloodPressure_Data.getInstance().addBloodPressure(String.format(java.util.Locale.US,
                "{\"bpid\":%d,\"systolicPressure\":%s,\"diastolicPressure\":80,\"heartRate\":70,\"checkTime\":%d,\"status\":%d}",
                bpid, systolic, time, status));
    }

    private static void storeWeight(long bdid, double weight, long time, int status) {
        Weight_Data.getInstance().addWeight(String.format(java.util.Locale.US,
                "{\"bdid\":%d,\"weight\":%s,\"checkTime\":%d,\"status\":%d}", bdid, weight, time, status));
    }

    private JsonObject todaysCups() throws Exception {
        Answer answer = await(a -> {
            DepureUse.getInstance().setHttpInterface(a);
            DepureUse.getInstance().getDepureUse();
        });
        // The callback's result text is parsed as one JSON object, whose value and ddid the
        // callers read.
        return gson.fromJson(answer.result, JsonObject.class);
    }

    /** One field of each of the user's records the server holds, oldest change first. */
    private List<Double> onServer(String type, String list, String field) throws Exception {
        // The host comes from the healthrecord.api.host system property, and lastSentTime=0 starts
        // the query from time zero.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("healthrecord.api.host")
                + "/api/v1/" + type + "/items?lastSentTime=0").openConnection();
        // The stored token is sent as the Authorization header, so the records returned are the
        // signed-in user's.
        http.setRequestProperty("Authorization", SharedPreferences.getInstance().ReadData(SharedPreferences.TOKEN));
        List<Double> values = new ArrayList<>();
        try (Reader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            // Each record's field is read as a double; a missing array or field would throw here.
            for (JsonElement record : gson.fromJson(in, JsonObject.class).getAsJsonArray(list)) {
                values.add(record.getAsJsonObject().get(field).getAsDouble());
            }
        }
        return values;
    }
}
