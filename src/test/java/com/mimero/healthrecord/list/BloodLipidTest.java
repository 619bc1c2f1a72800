/*
 * Drives the blood lipid screens as a user would. Records are seeded through the HTTP send call
 * and stored from its reply, then added and edited through the value wheels, the date picker and
 * the photo flow. A photo goes from camera or album to crop, is uploaded on save and is fetched
 * back to the card, so each photo test ends with two identical PNG files in NetUtils.FILE_PATH.
 * The @Before step empties that folder so counts start at zero. Checks read the local database by
 * bfid, the server's item list and the rows of the history list.
 */
package com.mimero.healthrecord.list;

import static com.mimero.healthrecord.list.Screens.addPhoto;
import static com.mimero.healthrecord.list.Screens.confirm;
import static com.mimero.healthrecord.list.Screens.dialog;
import static com.mimero.healthrecord.list.Screens.next;
import static com.mimero.healthrecord.list.Screens.pickTime;
import static com.mimero.healthrecord.list.Screens.serverItems;
import static com.mimero.healthrecord.list.Screens.tap;
import static com.mimero.healthrecord.list.Screens.text;
import static com.mimero.healthrecord.list.Screens.turn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mimero.healthrecord.AppTestSupport;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.controler.Add_Bloodlipid;
import com.mimero.healthrecord.controler.Edit_Bloodlipid;
import com.mimero.healthrecord.framework.MainActivity;
import com.mimero.healthrecord.model.BloodLipid;
import com.mimero.healthrecord.servicelayer.database.BloodLipid_Data;
import com.mimero.healthrecord.tools.NetUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BloodLipidTest extends AppTestSupport {

    /** The seven value fields of the add and edit screens, in screen order. */
    private static final int[] VALUES = {R.id.bloodlipidlist_cholesterol_value, R.id.bloodlipidlist_triglyceride_value,
            R.id.bloodlipidlist_high_density_lipoprotein_cholesterol_value,
            R.id.bloodlipidlist_low_density_lipoprotein_cholesterol_value, R.id.bloodlipidlist_lipoprotein_value,
            R.id.add_bloodlipid_lipid_containing_proteinAI_value, R.id.bloodlipidlist_lipid_containing_proteinB_value};
    /** Units, tenths and hundredths wheels of the value dialog. */
    private static final int[] DIGITS = {R.id.country, R.id.point, R.id.dom};

    /**
     * Photos from earlier tests would break the count of two in assertPhotoCameBack and the check
     * that an untouched save adds none. listFiles returns null when the folder does not exist,
     * hence the null guard.
     */
    @Before
    public void noPhotosYet() {
        File[] photos = photos();
        for (int i = 0; photos != null && i < photos.length; i++) {
            photos[i].delete();
        }
    }

    /** The photos kept on the card (name + ".png"), as the screens save them and PictureDownload fetches them. */
    private static File[] photos() {
        // Only names ending in .png count, matching how photos are saved.
        return new File(NetUtils.FILE_PATH).listFiles((dir, name) -> name.endsWith(".png"));
    }

    /** The two photos on the card, the one sent and the one fetched back, are the same image. */
    private static void assertPhotoCameBack() throws Exception {
        // Waits for the fetched copy to appear beside the sent one; the byte comparison holds
        // whichever order listFiles returns them in.
        idleUntil(() -> photos().length == 2);
        assertArrayEquals(Files.readAllBytes(photos()[0].toPath()), Files.readAllBytes(photos()[1].toPath()));
    }

    /** A record without photo sent earlier: on the server and, as its reply, in the local db. Returns its bfid. */
    private static long keep(String cholesterol, int daysAgo) throws Exception {
        BloodLipid record = new BloodLipid();
        record.setCholesterol(cholesterol);
        // The L makes the product a long: as an int, 25 days would be 2,160,000,000 ms, past the
        // int maximum of 2,147,483,647.
        record.setCheckTime(System.currentTimeMillis() - daysAgo * 86400000L);
        Answer sent = await(a -> {
            com.mimero.healthrecord.servicelayer.http.BloodLipid.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.BloodLipid.getInstance().sendBloodLipidData(new Gson().toJson(record));
        });
        BloodLipid_Data.getInstance().addBloodLipid(sent.result);
        // The bfid is read from the server's reply, the same one the local row was stored from.
        return new Gson().fromJson(sent.result, BloodLipid.class).getBfid();
    }

    /** Enters a value through the field's wheels: units, tenths, hundredths. */
    private static void enter(Activity screen, int field, int units, int tenths, int hundredths) {
        tap(screen, field);
        turn(dialog(), DIGITS, units, tenths, hundredths);
        confirm(dialog());
    }

    /**
     * Returns only once the screen finishes, which happens after the save has gone through.
     */
    private static void save(Activity screen) throws Exception {
        tap(screen, R.id.add_bloodlipid_save);
        idleUntil(screen::isFinishing);
    }

    /** On a screen tall enough to show an unfolded row whole (Robolectric's default is 470dp high). */
    @Test
    @Config(qualifiers = "h800dp")
    public void addARecordWithAPhotoThenEditItFromTheBloodLipidRow() throws Exception {
        signIn();
        // An older record ten days back, so the new one lands above it.
        keep("4.60", 10);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main, R.id.BloodLipid);
        ListView list = (ListView) main.findViewById(R.id.bloodlipidlist_historylist);
        assertEquals(1, list.getAdapter().getCount());

        tap(main, R.id.bloodlipidlist_add);
        Add_Bloodlipid add = next(main, Add_Bloodlipid.class);
        for (int i = 0; i < VALUES.length; i++) {
            // Field i gets wheels (i + 1, i, 5). Cholesterol (1, 0, 5) reads 1.05, triglyceride
            // (2, 1, 5) reads 2.15 and protein B (7, 6, 5) reads 7.65, as asserted below.
            enter(add, VALUES[i], i + 1, i, 5);
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // The time picker is set to three days back; only the day is compared later, through
        // Screens.day.
        tap(add, R.id.add_weight_testime_tv);
        pickTime(day);
        // Camera source: both the shot and the crop are written as PNGs by Screens.addPhoto.
        addPhoto(add, 0);
        refusedSave(add, R.id.add_bloodlipid_save, false);
        save(add);
        assertReleased(add);

        BloodLipid record = BloodLipid_Data.getInstance().getBloodLipidLastData();
        record = BloodLipid_Data.getInstance().getBloodLipidbyId(record.getBfid());
        assertEquals("1.05", record.getCholesterol());
        assertEquals("7.65", record.getProteinB());
        assertEquals(Screens.day(day), Screens.day(record.getCheckTime()));
        // The record keeps the id of the uploaded photo, and the server's copy lists exactly that
        // one id.
        String picId = record.getBloodfatPics()[0];
        assertTrue(serverItems("measure/bloodfat").contains("\"bloodfatPics\":[\"" + picId + "\"]"));
        assertPhotoCameBack();

        // Back on the main screen the open view reloads; the newest record comes first.
        controller.pause().resume();
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("4.60", text(list.getAdapter().getView(1, null, list), R.id.bloodlipidlist_cholesterol_value));
        // getChildAt gives the row the ListView actually laid out, so clicks on it change the
        // shown row. The tall screen set by @Config lets that row show whole once unfolded.
        View row = list.getChildAt(0);
        assertEquals("1.05", text(row, R.id.bloodlipidlist_cholesterol_value));
        assertEquals(View.VISIBLE, row.findViewById(R.id.bloodlipidlist_havephoto).getVisibility());
        // The row starts folded with its detail values hidden; the more_pic click unfolds it.
        assertEquals(View.GONE, row.findViewById(R.id.bloodlipidlist_triglyceride_rel).getVisibility());
        row.findViewById(R.id.bloodlipidlist_more_pic).performClick();
        assertEquals("2.15", text(row, R.id.bloodlipidlist_triglyceride_vaule));
        ImageView thumbnail = row.findViewById(R.id.add_bloodlipid_pic);
        assertUnfolded(list, row.findViewById(R.id.bloodlipidlist_lipid_containing_proteinB_vaule), thumbnail);
        thumbnail.performClick();
        assertNotNull(dialog().findViewById(R.id.photoDetile)); // the photo opens large
        dialog().dismiss();

        // Clicking the value area opens the editor for this record.
        row.findViewById(R.id.bloodlipidlist_vaule).performClick();
        Edit_Bloodlipid edit = next(main, Edit_Bloodlipid.class);
        assertEquals("2.15", text(edit, R.id.bloodlipidlist_triglyceride_value));
        // Wheels (3, 3, 0) make 3.30, which is checked on the stored record below.
        enter(edit, R.id.bloodlipidlist_triglyceride_value, 3, 3, 0);
        tap(edit, R.id.add_weight_testime_tv);
        confirm(dialog()); // the date picker opens on the record's day
        // A long press on the photo slot offers to delete the photo, and the next confirm accepts.
        edit.findViewById(R.id.add_bloodlipid_addpic).performLongClick();
        confirm(dialog()); // delete the photo
        refusedSave(edit, R.id.add_bloodlipid_save, false);
        save(edit);

        record = BloodLipid_Data.getInstance().getBloodLipidbyId(record.getBfid());
        assertEquals("3.30", record.getGlycerinThreeGreases());
        assertEquals(Screens.day(day), Screens.day(record.getCheckTime()));
        // Once the photo is deleted, the photo list is null rather than empty, and the server's
        // record no longer names the photo.
        assertNull(record.getBloodfatPics());
        assertFalse(serverItems("measure/bloodfat").contains(picId));
        controller.pause().resume();
        idleUntil(() -> "3.30".equals(text(list.getAdapter().getView(0, null, list),
                R.id.bloodlipidlist_triglyceride_vaule)));
    }

    @Test
    public void editAddsAPhotoFromTheAlbumThroughUploadSaveAndDownloadAndKeepsItWhenUntouched() throws Exception {
        signIn();
        // Kept today with no photo, so the edit screen starts without one.
        long bfid = keep("4.20", 0);

        Edit_Bloodlipid edit = editScreen(bfid);
        // Album source: the picked file is cropped to a separate output before upload.
        addPhoto(edit, 1);
        tap(edit, R.id.add_bloodlipid_addpic); // a photo is there: it opens large instead of the picker
        assertNotNull(dialog().findViewById(R.id.photoDetile));
        dialog().dismiss();
        save(edit);

        String[] pics = BloodLipid_Data.getInstance().getBloodLipidbyId(bfid).getBloodfatPics();
        assertTrue(serverItems("measure/bloodfat").contains("\"bloodfatPics\":[\"" + pics[0] + "\"]"));
        assertPhotoCameBack();

        // Saved again without touching the photo: no upload, the record keeps it.
        edit = editScreen(bfid);
        enter(edit, R.id.bloodlipidlist_cholesterol_value, 4, 4, 0);
        save(edit);
        BloodLipid kept = BloodLipid_Data.getInstance().getBloodLipidbyId(bfid);
        assertEquals("4.40", kept.getCholesterol());
        // The untouched photo keeps its id, and the card still holds just the two files from the
        // first save, so nothing was uploaded or fetched again.
        assertArrayEquals(pics, kept.getBloodfatPics());
        assertEquals(2, photos().length);
    }

    /**
     * The id is put as a long in a Bundle that is itself passed under the "lipidId" extra; -1 is
     * used for a record that is not stored.
     */
    private static Edit_Bloodlipid editScreen(long bfid) {
        Bundle bundle = new Bundle();
        bundle.putLong("lipidId", bfid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Edit_Bloodlipid.class).putExtra("lipidId", bundle);
        return Robolectric.buildActivity(Edit_Bloodlipid.class, intent).setup().get();
    }

    @Test
    public void harmlessMistakesLeaveTheEntryAsItWasAndARecordWithoutPhotoIsSaved() throws Exception {
        signIn();
        Add_Bloodlipid add = Robolectric.buildActivity(Add_Bloodlipid.class).setup().get();
        enter(add, R.id.bloodlipidlist_cholesterol_value, 5, 2, 0);
        // An all-zero value is refused with a toast, and the previous 5.20 stays.
        enter(add, R.id.bloodlipidlist_cholesterol_value, 0, 0, 0); // 0.00 is refused
        assertEquals("选择的数据无效，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals("5.20", text(add, R.id.bloodlipidlist_cholesterol_value));

        Intent camera = Screens.choosePhotoSource(add, 0).intent;
        // Leaving the camera cancels the result, so no crop is started after it.
        shadowOf(add).receiveResult(camera, Activity.RESULT_CANCELED, null); // the camera was left
        assertNull(shadowOf(add).getNextStartedActivityForResult());
        // With no photo there is nothing to delete, so the long press is not handled.
        assertFalse(add.findViewById(R.id.add_bloodlipid_addpic).performLongClick()); // nothing to delete

        save(add);
        BloodLipid record = BloodLipid_Data.getInstance().getBloodLipidAllData().get(0);
        assertEquals("5.20", record.getCholesterol());
        // A record saved with no photo has an empty photo array, unlike the null left after
        // deleting one in an edit, and the server's record has no bloodfatPics field at all.
        assertEquals(0, record.getBloodfatPics().length);
        assertFalse(serverItems("measure/bloodfat").contains("bloodfatPics"));

        // The edit screen of a record no longer stored closes; destroyed, the photo picker lets it go.
        Edit_Bloodlipid gone = editScreen(-1);
        // -1 matches no stored record, so the screen finishes during setup.
        assertTrue(gone.isFinishing());
        assertReleased(gone);
    }
}
