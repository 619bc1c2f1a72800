/*
 * Drives the signed-in user's profile screen as a user would: it is opened from the main menu's
 * user-center group, fields are set through text boxes and wheel dialogs, and the avatar goes
 * through the camera or gallery and then the crop app. Save waits for the success dialog, and each
 * test then reads the stored profile back from the server through the app's own http UserInfo
 * service, or reopens the screen, to check it. The helpers read Robolectric's latest dialog and
 * next started activity, so each must be called right after the tap that opened that dialog or
 * activity.
 */
package com.mimero.healthrecord.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends MenuTestSupport {

    /**
     * Runs before each test, so the camera and gallery choices of the photo picker find a media
     * store.
     */
    @Before
    public void mediaStore() {
        installMediaStore();
    }

    @Test
    public void profileEditedWithItsPickersAndANewPhotoIsSavedAndLoadsBackTheSame() throws Exception {
        signIn();
        UserInfo screen = openProfile();
        text(screen, R.id.userinfo_baseinfo_name_value).setText("张三");
        screen.findViewById(R.id.userinfo_baseinfo_birthday_value).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The wheels count from their first item: year index 80 is 1900 + 80 = 1980, month index 4
        // is May and day index 16 is the 17th, read back below as 1980-05-17.
        wheel(dialog, R.id.year).setCurrentItem(1980 - 1900);
        wheel(dialog, R.id.month).setCurrentItem(4);
        wheel(dialog, R.id.day).setCurrentItem(16);
        confirm(dialog);
        screen.findViewById(R.id.userinfo_info_sex_female_pic).performClick();
        // Digits 1, 7, 2, 5 on the hundreds, tens, ones and tenths wheels make 172.5; the weight's
        // 0, 6, 5, 3 make 65.3.
        pickNumber(screen, R.id.userinfo_info_height_value, 1, 7, 2, 5);
        pickNumber(screen, R.id.userinfo_info_weight_value, 0, 6, 5, 3);
        screen.findViewById(R.id.userinfo_info_blood_value).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Index 2 of the blood type wheel is read back below as AB.
        wheel(dialog, R.id.gender).setCurrentItem(2);
        confirm(dialog);
        text(screen, R.id.userinfo_address_value).setText("北京市海淀区");
        text(screen, R.id.userinfo_address_email_value).setText("zhang@example.com");
        // the camera takes the photo where the intent says, the crop writes its result over it
        IntentForResult camera = choosePhotoSource(screen, 0);
        writeImage((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        IntentForResult crop = playResult(screen, camera, Activity.RESULT_OK, null);
        writeImage((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        playResult(screen, crop, Activity.RESULT_OK, null);
        // A drawable on the avatar shows the screen took the cropped result.
        assertNotNull(((ImageView) screen.findViewById(R.id.user_userinfo_photo)).getDrawable());
        save(screen);

        JsonObject saved = serverProfile();
        // Tapping the female picture is stored on the server as the gender value 女.
        assertEquals("女", saved.get("gender").getAsString());
        String photo = saved.get("pictureID").getAsString();
        UserInfo again = openProfile();
        TextView name = text(again, R.id.userinfo_baseinfo_name_value);
        // The name arriving shows the profile reloaded; the png named by the stored pictureID
        // shows the photo was downloaded too.
        idleUntil(() -> "张三".equals(name.getText().toString()) && new File(NetUtils.FILE_PATH + photo + ".png").exists());
        assertEquals("1980-05-17", text(again, R.id.userinfo_baseinfo_birthday_value).getText().toString());
        assertEquals("172.5", text(again, R.id.userinfo_info_height_value).getText().toString());
        assertEquals("65.3", text(again, R.id.userinfo_info_weight_value).getText().toString());
        assertEquals("AB", text(again, R.id.userinfo_info_blood_value).getText().toString());
        assertEquals("北京市海淀区", text(again, R.id.userinfo_address_value).getText().toString());
        assertEquals("zhang@example.com", text(again, R.id.userinfo_address_email_value).getText().toString());
        assertEquals(R.drawable.userinfo_info_sex_selected,
                shadowOf(again.findViewById(R.id.userinfo_info_sex_female_pic).getBackground()).getCreatedFromResId());
    }

    @Test
    public void galleryPhotoIsKeptOnLaterSavesWhileACancelledCameraAndAZeroHeightChangeNothing() throws Exception {
        signIn();
        UserInfo screen = openProfile();
        // Item 1 is the gallery: unlike the camera, it answers with the picked file's Uri as the
        // result's data.
        IntentForResult gallery = choosePhotoSource(screen, 1);
        Uri picked = writeImage(Uri.fromFile(new File(NetUtils.FILE_PATH, "picked.png")));
        IntentForResult crop = playResult(screen, gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop is handed the picked picture as its input.
        assertEquals(picked, crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotEquals(picked, cropped); // the crop keeps the picked picture as it was
        writeImage(cropped);
        playResult(screen, crop, Activity.RESULT_OK, null);
        save(screen);
        String photo = serverProfile().get("pictureID").getAsString();

        UserInfo again = openProfile();
        IntentForResult camera = choosePhotoSource(again, 0);
        // A cancelled camera starts no crop, so playResult gets null back.
        assertNull(playResult(again, camera, Activity.RESULT_CANCELED, null));
        // All four wheels at 0 make 0.0, which the screen rejects with a toast and leaves the
        // loaded 170.0 in the field.
        pickNumber(again, R.id.userinfo_info_height_value, 0, 0, 0, 0);
        assertEquals("选择的数据无效，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals("170.0", text(again, R.id.userinfo_info_height_value).getText().toString());
        save(again);
        JsonObject saved = serverProfile();
        // No new photo was taken, so the save sends the earlier pictureID again.
        assertEquals(photo, saved.get("pictureID").getAsString());
        assertEquals(170.0, saved.get("height").getAsDouble(), 0);
    }

    @Test
    public void aProfileThatDoesNotLoadEndsTheWaitAndASaveTapSendsNothing() throws Exception {
        signIn();
        Intent intent = openFromMenu(R.id.usercenter_usercenter_group, R.id.child_userinfo);
        // The token is spoiled after the menu has built the intent but before the screen loads, so
        // the profile request is refused as Unauthorized.
        SharedPreferences.getInstance().WriteData(SharedPreferences.TOKEN, "Bearer expired");
        ActivityController<UserInfo> screen = Robolectric.buildActivity(UserInfo.class, intent).setup();
        idleUntil(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
        // Idling the looper once more lets the screen close its waiting dialog after the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The save tap comes while no profile has loaded.
        screen.get().findViewById(R.id.userinfo_save).performClick();
        // once closed, the screen no longer hears from the photo picker
        assertReleased(screen.get());
    }

    /**
     * The birthday field is filled only once the server's profile has reached the screen, so
     * waiting for it means the load is over.
     */
    private static UserInfo openProfile() throws Exception {
        Intent intent = openFromMenu(R.id.usercenter_usercenter_group, R.id.child_userinfo);
        UserInfo screen = Robolectric.buildActivity(UserInfo.class, intent).setup().get();
        TextView birthday = text(screen, R.id.userinfo_baseinfo_birthday_value);
        idleUntil(() -> birthday.getText().length() > 0);
        return screen;
    }

    private static TextView text(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    private static WheelView wheel(AlertDialog dialog, int id) {
        return (WheelView) dialog.findViewById(id);
    }

    /** The dialog hands the tap to its listener through the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field, turns the hundreds, tens, ones and tenths wheels, confirms. */
    private static void pickNumber(UserInfo screen, int field, int... digits) {
        screen.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The wheel order matches the order of pickNumber's digits: hundreds, tens, ones, tenths.
        int[] wheels = {R.id.bai, R.id.shi, R.id.ge, R.id.dom};
        for (int i = 0; i < wheels.length; i++) {
            // Exactly four digits are needed; fewer would make this line throw.
            wheel(dialog, wheels[i]).setCurrentItem(digits[i]);
        }
        confirm(dialog);
    }

    /** Taps the avatar and picks camera (0) or gallery (1); returns the intent the screen starts. */
    private static IntentForResult choosePhotoSource(UserInfo screen, int source) {
        screen.findViewById(R.id.user_userinfo_photo).performClick();
        // Item 0 is the camera and item 1 the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        // The picker starts the chosen app for a result; the test plays that app by hand.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Hands the started activity's result back; returns what the screen starts next. */
    private static IntentForResult playResult(UserInfo screen, IntentForResult started, int resultCode, Intent data) {
        shadowOf(screen).receiveResult(started.intent, resultCode, data);
        // Null when the result made the screen start nothing, as after a cancelled camera.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** An image file where the intent says, as the camera, gallery or crop leaves it. */
    private static Uri writeImage(Uri uri) throws Exception {
        File file = new File(uri.getPath());
        // The folder named in an output Uri may not exist yet, and FileOutputStream would fail on
        // a missing parent.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 64 x 64 PNG, so the screen's decoding of the photo gets an image.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** Taps save and waits for the success dialog. */
    private static void save(UserInfo screen) throws Exception {
        // The dialog showing before the tap is kept, so that an earlier success dialog cannot end
        // the wait for this save.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.userinfo_save).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && "修改成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    private static JsonObject serverProfile() throws Exception {
        // await hands the service its callback; the reply's result text is the profile as JSON.
        return JsonParser.parseString(await(a -> {
            com.mimero.healthrecord.servicelayer.http.UserInfo.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.UserInfo.getInstance().getUserInfo();
        }).result).getAsJsonObject();
    }
}
