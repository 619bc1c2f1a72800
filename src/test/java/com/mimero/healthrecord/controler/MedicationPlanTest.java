package com.mimero.healthrecord.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mimero.healthrecord.R;
import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.framework.MainActivity;
import com.mimero.healthrecord.model.MedicalRecord;
import com.mimero.healthrecord.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The medication plan: the main screen's MedicalRecord row lists, adds and edits plans. */
@RunWith(RobolectricTestRunner.class)
public class MedicationPlanTest extends MedicalScreens {

    private ActivityController<MainActivity> main;
    private ListView rows;

    /**
     * The list shows the plan another device stored; the user adds one with both photos (backing
     * out of the camera once), usage, an end date a year on, two reminders and the alert on, then
     * edits the stored one: medicine photo deleted, dosage photo taken, note changed. The added plan's row
     * unfolds whole with both photos, on a screen tall enough for it (Robolectric's default is 470dp high).
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void plan() throws Exception {
        String pill = seedPlan();
        openPlans();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Aspirin", text(row(0), R.id.methordanduse_name_value));

        Activity add = start(main.get().findViewById(R.id.medicalrecordlist_add));
        ((EditText) add.findViewById(R.id.add_medicalrecord_name_tv)).setText("Metformin");
        add.findViewById(R.id.methordanduse_name_pic).performClick();
        cancelCamera(add);
        add.findViewById(R.id.methordanduse_name_pic).performClick();
        pickPhoto(add, true, 62);
        add.findViewById(R.id.methordanduse_use_pic).performClick();
        pickPhoto(add, false, 63);
        add.findViewById(R.id.add_medicalrecord_use_tv).performClick();
        AlertDialog usage = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) usage.findViewById(R.id.shi)).setCurrentItem(1);
        ((WheelView) usage.findViewById(R.id.ge)).setCurrentItem(0);
        ((WheelView) usage.findViewById(R.id.unit)).setCurrentItem(1);
        ((WheelView) usage.findViewById(R.id.ci)).setCurrentItem(1);
        confirm(usage);
        add.findViewById(R.id.bloodpressurelist_endtime).performClick();
        AlertDialog dates = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        WheelView year = dates.findViewById(R.id.year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        confirm(dates);
        String end = ((TextView) add.findViewById(R.id.bloodpressurelist_endtime)).getText().toString();
        remind(add, 8, 30);
        remind(add, 20, 15);
        add.findViewById(R.id.add_medicalrecord_setalert).performClick();
        ((EditText) add.findViewById(R.id.methordanduse_description)).setText("with meals");
        refusedSave(add, R.id.add_methordanduse_save, true);
        save(add);
        assertReleased(add);
        assertEquals(2, rows.getAdapter().getCount());
        View added = row(position("Metformin"));
        assertEquals("10片/2次/1天", text(added, R.id.methordanduse_use_vaule));
        assertEquals(end, text(added, R.id.methordanduse_date_vaule_endtime));
        assertEquals(Integer.parseInt(text(added, R.id.methordanduse_date_vaule_startime).substring(0, 4)) + 1,
                Integer.parseInt(end.substring(0, 4)));
        assertEquals("08:30", text(added, R.id.methordanduse_time_vaule1));
        assertEquals("20:15", text(added, R.id.methordanduse_time_vaule2));
        assertEquals("with meals", text(added, R.id.methordanduse_note_vaule));
        assertEquals(true, plan("Metformin").getFlag());
        assertPhotos(plan("Metformin"), 62, 63);
        finishRequests(); // the plans' sync answers first: its reload builds the rows anew, folded
        View shown = rows.getChildAt(position("Metformin") - rows.getFirstVisiblePosition());
        shown.findViewById(R.id.methordanduse_more_pic).performClick();
        assertUnfolded(rows, shown.findViewById(R.id.methordanduse_note_vaule),
                shown.findViewById(R.id.methordanduse_pic_name), shown.findViewById(R.id.methordanduse_pic_use));

        Activity edit = edit("Aspirin");
        edit.findViewById(R.id.methordanduse_name_img).performLongClick();
        confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        edit.findViewById(R.id.methordanduse_use_img).performClick();
        pickPhoto(edit, true, 64);
        ((EditText) edit.findViewById(R.id.methordanduse_description)).setText("after dinner");
        save(edit);
        assertEquals("after dinner", plan("Aspirin").getDescription());
        assertEquals(1, plan("Aspirin").getPlanTimes().size());
        assertPhotos(plan("Aspirin"), 0, 64);
    }

    /**
     * Photo slots: a plan added with only a dosage photo gets it as its dosage photo; an edit that
     * leaves the photos alone keeps their ids without uploading them again. The edit's dosage is ten.
     */
    @Test
    public void photoSlots() throws Exception {
        String pill = seedPlan();
        openPlans();
        Activity add = start(main.get().findViewById(R.id.medicalrecordlist_add));
        ((EditText) add.findViewById(R.id.add_medicalrecord_name_tv)).setText("Vitamin D");
        add.findViewById(R.id.methordanduse_use_pic).performClick();
        pickPhoto(add, true, 65);
        save(add);
        assertPhotos(plan("Vitamin D"), 0, 65);

        Activity edit = edit("Aspirin");
        ((EditText) edit.findViewById(R.id.add_medicalrecord_name_tv)).setText("Aspirin 100");
        edit.findViewById(R.id.add_medicalrecord_use_tv).performClick();
        AlertDialog usage = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) usage.findViewById(R.id.shi)).setCurrentItem(1);
        ((WheelView) usage.findViewById(R.id.ge)).setCurrentItem(0);
        confirm(usage);
        save(edit);
        assertEquals("10", plan("Aspirin 100").getDosage());
        assertEquals(pill, plan("Aspirin 100").getMedicinePictrueID());
        assertEquals("", plan("Aspirin 100").getDosagePictureID());
    }

    /**
     * Saves that fail end the wait and keep the screen: a dosage photo the server does not take, and a plan
     * the server does not take; the edit screen of a plan no longer stored closes, and once destroyed no
     * longer hears from the photo picker.
     */
    @Test
    public void failedSaves() throws Exception {
        seedPlan();
        openPlans();
        Activity edit = edit("Aspirin");
        edit.findViewById(R.id.methordanduse_use_img).performClick();
        pickPhoto(edit, true, 66);
        refusedSave(edit, R.id.add_methordanduse_save, false);
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        refusedSave(edit, R.id.add_methordanduse_save, true);

        Bundle none = new Bundle();
        none.putLong("medicalRecordId", -1);
        Activity gone = Robolectric.buildActivity(Edit_MedicalRecord.class,
                new Intent(main.get(), Edit_MedicalRecord.class).putExtra("medicalRecordId", none)).setup().get();
        assertTrue(gone.isFinishing());
        assertReleased(gone);
    }

    /** Signs in; another device stores a plan with a medicine photo; the main screen is up. */
    private String seedPlan() throws Exception {
        signIn();
        String pill = upload(61);
        assertEquals(null, await(a -> {
            com.mimero.healthrecord.servicelayer.http.MedicalRecord.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.MedicalRecord.getInstance().sendMedicalRecordData(
                    "{\"name\":\"Aspirin\",\"dosage\":\"1\",\"dosageUnit\":\"片\",\"times\":\"1\",\"day\":\"1\","
                            + "\"medicinePictrueID\":\"" + pill + "\",\"dosagePictureID\":\"\",\"planStartDate\":1700000000000,"
                            + "\"planEndDate\":1800000000000,\"planTimes\":[1700028000000],\"flag\":false,\"description\":\"after lunch\"}");
        }).error);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return pill;
    }

    /** Taps the main screen's MedicalRecord row; the plans unfold with an animation, then load. */
    private void openPlans() throws Exception {
        Activity screen = main.get();
        screen.findViewById(R.id.MedicalRecord).performClick();
        waitFor(() -> screen.findViewById(R.id.medicalrecordlist_historylist) != null);
        rows = screen.findViewById(R.id.medicalrecordlist_historylist);
        waitFor(() -> rows.getAdapter().getCount() > 0);
    }

    /** Taps a view of the main screen; returns the screen it opens. */
    private Activity start(View view) throws Exception {
        view.performClick();
        main.pause();
        return next(main.get()).get();
    }

    /** Taps a plan once its photos are on the device; returns the edit screen. */
    private Activity edit(String name) throws Exception {
        for (String id : new String[] {plan(name).getMedicinePictrueID(), plan(name).getDosagePictureID()}) {
            assertTrue(id.isEmpty() || copySize(id) > 0);
        }
        return start(row(position(name)).findViewById(R.id.methordanduse_vaule));
    }

    /**
     * Saves and waits until the screen closes; back on the main screen the user folds the plans
     * up by their title and opens them again, which shows them as stored.
     */
    private void save(Activity screen) throws Exception {
        screen.findViewById(R.id.add_methordanduse_save).performClick();
        idleUntil(screen::isFinishing);
        main.resume();
        main.get().findViewById(R.id.medicalrecordlist_first).performClick();
        waitFor(() -> main.get().findViewById(R.id.medicalrecordlist_historylist) == null);
        openPlans();
    }

    /** Taps "add a reminder" and sets the time in the time picker. */
    private static void remind(Activity screen, int hour, int minute) {
        screen.findViewById(R.id.methordanduse_time_add).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Medicine and dosage photo sizes as the app keeps them; 0: no photo. */
    private static void assertPhotos(MedicalRecord plan, int medicine, int dosage) throws Exception {
        assertEquals(medicine, plan.getMedicinePictrueID().isEmpty() ? 0 : copySize(plan.getMedicinePictrueID()));
        assertEquals(dosage, plan.getDosagePictureID().isEmpty() ? 0 : copySize(plan.getDosagePictureID()));
    }

    /** Waits with the clock moving on, for animations. */
    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        idleUntil(condition);
    }

    private MedicalRecord plan(String name) {
        return (MedicalRecord) rows.getAdapter().getItem(position(name));
    }

    private int position(String name) {
        for (int i = 0; ; i++) {
            if (name.equals(((MedicalRecord) rows.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
    }

    private View row(int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
