package com.mimero.healthrecord.controler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.dto.Dto_MedicalHistory;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.servicelayer.database.Medicalhistory_Data;
import com.mimero.healthrecord.servicelayer.http.MedicalFamily;
import com.mimero.healthrecord.servicelayer.http.MedicalGenetic;
import com.mimero.healthrecord.servicelayer.http.MedicalSymptoms;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.ImageManager;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Medical history, symptoms, family history and genetic tests: each list, opened from the menu,
 * syncs from the server, adds records with photos and edits them.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicalListsTest extends MedicalScreens {

    private static final Seed HISTORY = (a, pictures) -> {
        Medicalhistory.getInstance().setHttpInterface(a);
        Medicalhistory.getInstance().sendMedicalHistoryData(
                "{\"name\":\"糖尿病\",\"description\":\"since 2010\",\"time\":1500000000000,\"pictures\":" + pictures + "}");
    };
    private static final Seed SYMPTOMS = (a, pictures) -> {
        MedicalSymptoms.getInstance().setHttpInterface(a);
        MedicalSymptoms.getInstance().sendMedicalSymptomsData(
                "{\"name\":\"头晕\",\"description\":\"mornings\",\"pictures\":" + pictures + "}");
    };
    private static final Seed FAMILY = (a, pictures) -> {
        MedicalFamily.getInstance().setHttpInterface(a);
        MedicalFamily.getInstance().sendMedicalFamilyData(
                "{\"diseaseName\":\"糖尿病\",\"description\":\"father\",\"pictures\":" + pictures + "}");
    };
    private static final Seed GENETIC = (a, pictures) -> {
        MedicalGenetic.getInstance().setHttpInterface(a);
        MedicalGenetic.getInstance().sendMedicalGeneticData(
                "{\"name\":\"BRCA1\",\"description\":\"negative\",\"pictures\":" + pictures + "}");
    };

    private ActivityController<Activity> list;
    private ListView rows;
    private String first, second;

    @Test
    public void history() throws Exception {
        job(R.id.child_medicalhistory_past, HISTORY);
    }

    @Test
    public void symptoms() throws Exception {
        job(R.id.child_medicalhistory_symptoms, SYMPTOMS);
    }

    @Test
    public void family() throws Exception {
        job(R.id.child_medicalhistory_family, FAMILY);
    }

    @Test
    public void genetic() throws Exception {
        job(R.id.child_medicalhistory_genetic, GENETIC);
    }

    /**
     * An edit that leaves the photos alone uploads nothing and keeps them, in their order. Run under
     * native graphics, as the app's host runs it, where the rows decode their photos' pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editKeepsPhotos() throws Exception {
        open(R.id.child_medicalhistory_past, HISTORY);
        Activity edit = editRow(0);
        ((EditText) edit.findViewById(R.id.medicalhistory_input_description)).setText("edited");
        save(edit);
        assertArrayEquals(new String[] {first, second}, pictures(rows.getAdapter().getItem(0)));
    }

    /**
     * The device lost its copy of a stored record's first photo: the list row and the edit screen
     * still give that photo a cell, so the second cell opens the second photo, and deleting the
     * first cell drops the first photo. Native graphics, where a lost file decodes to no bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lostPhotoCopy() throws Exception {
        int[] entries = {R.id.child_medicalhistory_past, R.id.child_medicalhistory_symptoms,
                R.id.child_medicalhistory_family, R.id.child_medicalhistory_genetic};
        Seed[] seeds = {HISTORY, SYMPTOMS, FAMILY, GENETIC};
        for (int i = 0; i < seeds.length; i++) {
            open(entries[i], seeds[i]);
            Activity edit = editRow(0, first);
            GridView rowPhotos = row(rows, 0).findViewById(R.id.medicalhistory_GridView);
            assertEquals(2, rowPhotos.getAdapter().getCount());
            assertEquals(second, shownOnTap(rowPhotos, 1));
            GridView editPhotos = edit.findViewById(R.id.medicalhistory_GridView);
            assertEquals(3, editPhotos.getAdapter().getCount());
            assertEquals(second, shownOnTap(editPhotos, 1));
            tapCell(editPhotos, 0, true);
            confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
            save(edit);
            assertArrayEquals(new String[] {second}, pictures(rows.getAdapter().getItem(0)));
        }
    }

    /** A photo upload that fails stops the chain: the record is not sent and the screen stays. */
    @Test
    public void uploadFailure() throws Exception {
        open(R.id.child_medicalhistory_past, HISTORY);
        Activity add = start(R.id.medicalhistory_add);
        chooseName(add);
        tapCell(add.findViewById(R.id.medicalhistory_GridView), 0, false);
        pickPhoto(add, true, 44);
        String token = SharedPreferences.getInstance().ReadData(SharedPreferences.TOKEN);
        SharedPreferences.getInstance().WriteData(SharedPreferences.TOKEN, "Bearer expired");
        add.findViewById(R.id.usercenter_save).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(add.isFinishing());
        SharedPreferences.getInstance().WriteData(SharedPreferences.TOKEN, token);
        Answer sync = await(a -> {
            Medicalhistory.getInstance().setHttpInterface(a);
            Medicalhistory.getInstance().getMedicalHistoryAllData();
        });
        assertEquals(0, new Gson().fromJson(sync.result, Dto_MedicalHistory.class).getItems().size());
    }

    /** The past-history and family-history wheels offer each disease on its own. */
    @Test
    public void diseaseWheels() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(Add_MedicalHistory.class, Add_MedicalFamily.class)) {
            Activity add = Robolectric.buildActivity(screen).setup().get();
            TextView name = add.findViewById(R.id.medicalhistory_input_name);
            name.performClick();
            AlertDialog wheel = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((WheelView) wheel.findViewById(R.id.gender)).setCurrentItem(4);
            confirm(wheel);
            assertEquals("恶性肿瘤", name.getText().toString());
        }
    }

    /**
     * An edit screen opened for a record that is no longer stored closes; once destroyed, it no
     * longer takes the picture picker's answers.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void editOfAMissingRecord() throws Exception {
        signIn();
        Object[][] screens = {{Edit_MecidalHistory.class, "medicalHistoryId"}, {Edit_MedicalSymptoms.class, "medicalSymptomsId"},
                {Edit_MedicalFamily.class, "medicalFamilyId"}, {Edit_MedicalGenetic.class, "medicalGeneticId"}};
        for (Object[] screen : screens) {
            Bundle id = new Bundle();
            id.putLong((String) screen[1], 404);
            Class<Activity> type = (Class<Activity>) screen[0];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra((String) screen[1], id);
            Activity edit = Robolectric.buildActivity(type, intent).setup().get();
            assertTrue(edit.isFinishing());
            assertReleased(edit);
        }
    }

    /** Records the server marks with status 1 are not listed. */
    @Test
    public void hidesStatusOne() throws Exception {
        signIn();
        Medicalhistory_Data.getInstance().saveMedicalHistoryAllData("{\"lastSentTime\":0,\"items\":["
                + "{\"medicalHistoryID\":900,\"name\":\"肝炎\",\"time\":1500000000000,\"pictures\":[],\"updateTime\":2,\"status\":1},"
                + "{\"medicalHistoryID\":901,\"name\":\"结核病\",\"time\":1500000000000,\"pictures\":[],\"updateTime\":1,\"status\":0}]}");
        ListView shown = openFromMenu(R.id.child_medicalhistory_past).get().findViewById(R.id.medicalhistory_historylist);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("结核病", text(row(shown, 0), R.id.medicalhistory_name_value));
    }

    interface Seed {
        void send(HttpInterface answer, String pictures);
    }

    /**
     * The list shows what another device stored (one record, two photos); the user adds a record
     * with two photos, backing out of the camera once, then edits the stored one: one photo
     * deleted, one taken, note changed, each save first refused by the server. Uploaded photos
     * come first, kept ones after them.
     */
    private void job(int menuEntry, Seed seed) throws Exception {
        open(menuEntry, seed);
        String stored = text(row(rows, 0), R.id.medicalhistory_name_value);

        Activity add = start(list.get().findViewById(R.id.medicalhistory_add) != null
                ? R.id.medicalhistory_add : R.id.medicalsymptoms_add);
        String name = chooseName(add);
        ((EditText) add.findViewById(R.id.medicalhistory_input_description)).setText("added");
        GridView photos = add.findViewById(R.id.medicalhistory_GridView);
        tapCell(photos, 0, false);
        cancelCamera(add);
        assertEquals(1, photos.getAdapter().getCount());
        tapCell(photos, 0, false);
        pickPhoto(add, true, 41);
        tapCell(photos, 1, false);
        pickPhoto(add, false, 42);
        refusedSave(add, R.id.usercenter_save, true);
        save(add);
        assertReleased(add);
        assertEquals(2, rows.getAdapter().getCount());
        int added = position(name);
        assertEquals("added", text(row(rows, added), R.id.medicalhistory_note_vaule));
        assertSizes(pictures(rows.getAdapter().getItem(added)), 41, 42);

        Activity edit = editRow(position(stored));
        GridView editPhotos = edit.findViewById(R.id.medicalhistory_GridView);
        assertEquals(3, editPhotos.getAdapter().getCount());
        tapCell(editPhotos, 0, true);
        confirm((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        refusedSave(edit, R.id.usercenter_save, false);
        tapCell(editPhotos, 1, false);
        pickPhoto(edit, true, 43);
        refusedSave(edit, R.id.usercenter_save, false);
        ((EditText) edit.findViewById(R.id.medicalhistory_input_description)).setText("edited");
        save(edit);
        assertEquals(2, rows.getAdapter().getCount());
        int edited = position(stored);
        assertEquals("edited", text(row(rows, edited), R.id.medicalhistory_note_vaule));
        String[] kept = pictures(rows.getAdapter().getItem(edited));
        assertEquals(second, kept[1]);
        assertSizes(kept, 43, 32);
    }

    /** Signs in; another device stores a record with two photos; the menu opens its list. */
    private void open(int menuEntry, Seed seed) throws Exception {
        signIn();
        first = upload(31);
        second = upload(32);
        assertEquals(null, await(a -> seed.send(a, "[\"" + first + "\",\"" + second + "\"]")).error);
        list = openFromMenu(menuEntry);
        rows = list.get().findViewById(R.id.medicalhistory_historylist);
        if (rows == null) {
            rows = list.get().findViewById(R.id.medicalsymptoms_historylist);
        }
        idleUntil(() -> rows.getAdapter().getCount() == 1);
    }

    /** Taps a button of the list screen; returns the screen it opens. */
    private Activity start(int button) throws Exception {
        list.get().findViewById(button).performClick();
        list.pause();
        return next(list.get()).get();
    }

    /** Taps a row once its photos are on the device and the copies of lost ones gone; returns the edit screen. */
    private Activity editRow(int position, String... lost) throws Exception {
        for (String id : pictures(rows.getAdapter().getItem(position))) {
            assertTrue(copySize(id) > 0);
        }
        for (String id : lost) {
            assertTrue(new File(NetUtils.FILE_PATH + id + ".png").delete());
        }
        row(rows, position).findViewById(R.id.medicalhistory_vaule).performClick();
        list.pause();
        return next(list.get()).get();
    }

    /** Saves and waits until the screen closes and the list is back. */
    private void save(Activity screen) throws Exception {
        screen.findViewById(R.id.usercenter_save).performClick();
        idleUntil(screen::isFinishing);
        list.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a grid cell; returns the id of the photo the viewer opened by it loads. */
    private static String shownOnTap(GridView grid, int position) {
        ImageManager images = x.image();
        String[] bound = new String[1];
        x.Ext.setImageManager((ImageManager) Proxy.newProxyInstance(ImageManager.class.getClassLoader(),
                new Class<?>[] {ImageManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("bind")) {
                        bound[0] = (String) args[1];
                    }
                    return method.invoke(images, args);
                }));
        try {
            tapCell(grid, position, false);
        } finally {
            x.Ext.setImageManager(images);
        }
        return Uri.parse(bound[0]).getLastPathSegment();
    }

    /** Picks the third entry of the name wheel, or types a name where the name is typed. */
    private static String chooseName(Activity add) {
        TextView name = add.findViewById(R.id.medicalhistory_input_name);
        if (name instanceof EditText) {
            name.setText("typed name");
        } else {
            name.performClick();
            AlertDialog wheel = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((WheelView) wheel.findViewById(R.id.gender)).setCurrentItem(2);
            confirm(wheel);
        }
        assertFalse(name.getText().toString().isEmpty());
        return name.getText().toString();
    }

    /** The photos, by the sizes of the copies the app downloaded. */
    private static void assertSizes(String[] pictures, int... sizes) throws Exception {
        int[] actual = new int[pictures.length];
        for (int i = 0; i < pictures.length; i++) {
            actual[i] = copySize(pictures[i]);
        }
        assertArrayEquals(sizes, actual);
    }

    private int position(String name) {
        for (int i = 0; ; i++) {
            if (name.equals(text(row(rows, i), R.id.medicalhistory_name_value))) {
                return i;
            }
        }
    }

    private static View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The record's picture ids (the four record models each have getPictures()). */
    private static String[] pictures(Object record) throws Exception {
        return (String[]) record.getClass().getMethod("getPictures").invoke(record);
    }
}
