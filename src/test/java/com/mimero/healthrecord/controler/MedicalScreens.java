package com.mimero.healthrecord.controler;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.mimero.healthrecord.AppTestSupport;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.framework.MainActivity;
import com.mimero.healthrecord.httpinterface.HttpInterface_Photo;
import com.mimero.healthrecord.servicelayer.http.Medicalhistory;
import com.mimero.healthrecord.servicelayer.http.PictureDownload;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.Tools;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Base of the medical screens' tests: what the user and the device do around them (the menu, the
 * picture picker, and the camera, gallery and crop apps answering with images made here).
 */
abstract class MedicalScreens extends AppTestSupport {

    /** The main screen's menu: opens the medical group and taps one of its entries. */
    static ActivityController<Activity> openFromMenu(int entry) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.usercenter_medicalhistory_group).performClick();
        main.findViewById(entry).performClick();
        return next(main);
    }

    /** Builds the activity the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        shadowOf(from).clearNextStartedActivities();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps the grid cell at position, as a finger would. */
    static void tapCell(AdapterView<?> grid, int position, boolean longPress) {
        View cell = grid.getAdapter().getView(position, null, grid);
        if (longPress) {
            grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
        } else {
            grid.performItemClick(cell, position, position);
        }
    }

    /**
     * Chooses camera or gallery in the open picker, then plays the chosen app and the crop app;
     * the cropped photo is a size x size image. Photos are named by the second they are cropped
     * in, so each is cropped in a second of its own, as a user's would be.
     */
    static void pickPhoto(Activity screen, boolean camera, int size) throws Exception {
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        choose(camera ? 0 : 1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent picked = null;
        if (camera) {
            write(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 500);
        } else {
            File image = new File(NetUtils.FILE_PATH, "gallery.png");
            write(image, 500);
            picked = new Intent().setData(Uri.fromFile(image));
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (picked != null) {
            assertNotEquals("the crop keeps the picked picture", picked.getData(), cropped);
        }
        write(new File(cropped.getPath()), size);
        // Robolectric's MediaStore reads no pixels: it is told the cropped image's size.
        ShadowBitmapFactory.provideWidthAndHeightHints(cropped, size, size);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** Chooses the camera in the open picker, then backs out of it. */
    static void cancelCamera(Activity screen) {
        choose(0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    /** Taps "拍照" (0) or "相册" (1) in the open picker; the device's media store is there. */
    private static void choose(int item) {
        installMediaStore();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Width of the app's copy of a server picture, once the app has downloaded it (0: it has not).
     * xUtils names its download locks by a hash of the file path that runs together for paths as
     * long as Robolectric's temporary folders (a device's /storage/emulated/0/... is short), so
     * one of two downloads running at once can fail with "download exists"; such a copy is asked
     * for again through the app's PictureDownload.
     */
    static int copySize(String id) throws Exception {
        File copy = new File(NetUtils.FILE_PATH + id + ".png");
        // Native graphics decodes no copy that is still being written.
        for (int i = 1; (!copy.exists() || BitmapFactory.decodeFile(copy.getPath()) == null) && i <= 100; i++) {
            if (i % 20 == 0) {
                PictureDownload.getInstance().downPic(id);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return copy.exists() ? BitmapFactory.decodeFile(copy.getPath()).getWidth() : 0;
    }

    static void write(File file, int size) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the dialog's OK; its listener runs from the main looper. */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Uploads a size x size photo through the screens' uploader; returns its server id. */
    static String upload(int size) throws Exception {
        File photo = new File(NetUtils.FILE_PATH, "seed" + size + ".png");
        write(photo, size);
        final String[] id = new String[1];
        Medicalhistory.getInstance().setHttpInterface_photo(new HttpInterface_Photo() {
            @Override
            public void onSuccessPhoto(String result, int type, int position) {
                id[0] = Tools.getInstance().getPhotoId(result);
            }

            @Override
            public void onErrorPhoto(Throwable ex) {
            }

            @Override
            public void onCancelledPhoto() {
            }
        });
        Medicalhistory.getInstance().sendMedicalHistoryPhoto(photo.getPath(), 0);
        idleUntil(() -> id[0] != null);
        return id[0];
    }
}
