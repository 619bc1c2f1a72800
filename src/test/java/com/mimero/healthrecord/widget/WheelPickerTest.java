/*
 * Tests the date and time wheels that WheelMain builds from the timepicker layout, the bounds kept
 * by a single WheelView, and JudgeDate's date check. WheelMain formats the selected wheels as a
 * zero-padded string, takes a zero-based month and changes the day count when month or year
 * changes; WheelView clamps its index to the adapter and reports every change to its listeners.
 */
package com.mimero.healthrecord.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.mimero.healthrecord.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

    private View timepicker() {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.timepicker, null);
    }

    private WheelMain picker(View view, boolean hasTime) {
        WheelMain wheelMain = new WheelMain(view, hasTime);
        // Every picker gets the same screenheight value of 800 before any init call.
        wheelMain.screenheight = 800;
        return wheelMain;
    }

    @Test
    public void getTimeIsZeroPaddedWithCalendarMonthPlusOne() {
        WheelMain dateTime = picker(timepicker(), true);
        // The month is zero-based, so 0 prints as 01; hour 7 and minute 3 are padded to 07:03.
        dateTime.initDateTimePicker(2016, 0, 5, 7, 3);
        assertEquals("2016-01-05 07:03", dateTime.getTime());

        View view = timepicker();
        WheelMain dateOnly = picker(view, false);
        // Month 11 prints as 12; a date-only picker hides the hour and minute wheels.
        dateOnly.initDateTimePicker(2016, 11, 31);
        assertEquals("2016-12-31", dateOnly.getTime());
        assertEquals(View.GONE, view.findViewById(R.id.hour).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.min).getVisibility());
    }

    @Test
    public void dayWheelFollowsMonthAndLeapYear() {
        View view = timepicker();
        WheelMain wheelMain = picker(view, false);
        wheelMain.initDateTimePicker(2016, 0, 31);
        WheelView year = (WheelView) view.findViewById(R.id.year);
        WheelView month = (WheelView) view.findViewById(R.id.month);
        WheelView day = (WheelView) view.findViewById(R.id.day);

        // Moving from January 31 to February 2016 gives 29 days, and day 31 is lowered to 29.
        month.setCurrentItem(1);
        assertEquals(29, day.getAdapter().getItemsCount());
        assertEquals("2016-02-29", wheelMain.getTime());

        // 2015 is not a leap year, so February shrinks to 28 days and the day drops to 28.
        year.setCurrentItem(year.getCurrentItem() - 1);
        assertEquals(28, day.getAdapter().getItemsCount());
        assertEquals("2015-02-28", wheelMain.getTime());

        // March has 31 days again, but the day stays at 28; it is never raised back.
        month.setCurrentItem(2);
        assertEquals(31, day.getAdapter().getItemsCount());
        assertEquals("2015-03-28", wheelMain.getTime());
    }

    @Test
    public void outOfRangeItemIsKeptInRangeAndReported() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        // Values 4 to 9 give six items, so valid indexes are 0 to 5.
        wheel.setAdapter(new NumericWheelAdapter(4, 9, "%01d"));
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });

        // Trace: 3 is valid (0>3), 20 is clamped to 5 (3>5), -2 is clamped to 0 (5>0), then 4 is
        // valid (0>4).
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(20);
        assertEquals(5, wheel.getCurrentItem());
        assertEquals("9", wheel.getAdapter().getItem(wheel.getCurrentItem()));
        wheel.setCurrentItem(-2);
        assertEquals(0, wheel.getCurrentItem());

        // a smaller adapter keeps the index only as far as it fits
        wheel.setCurrentItem(4);
        // A one-item adapter forces the index to 0, but this change is not reported; the list
        // still ends at 0>4.
        wheel.setAdapter(new ArrayWheelAdapter<>(new String[]{"0"}));
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[0>3, 3>5, 5>0, 0>4]", changes.toString());
    }

    @Test
    public void judgeDateAcceptsOnlyRealDatesInThePattern() {
        // February 29 passes only in a leap year and only when the text matches the whole pattern;
        // empty text and "72" fail.
        assertTrue(JudgeDate.isDate("2016-02-29 08:30", "yyyy-MM-dd HH:mm"));
        assertTrue(JudgeDate.isDate("2016-02-29", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("2015-02-29", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("2016-02-29", "yyyy-MM-dd HH:mm"));
        assertFalse(JudgeDate.isDate("", "yyyy-MM-dd"));
        assertFalse(JudgeDate.isDate("72", "yyyy-MM-dd"));
    }
}
