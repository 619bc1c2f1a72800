package com.mimero.healthrecord.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.mimero.healthrecord.AppTestSupport;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.tools.DateFormate;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/** What the blood glucose and blood lipid tests do as a user: tap, turn wheels, confirm dialogs, follow intents. */
final class Screens {

    private Screens() {
    }

    /** Lets posted work, animations and delayed messages of the main looper run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Builds the activity the given one started, with the intent it started it with. */
    static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Turns the wheels of the dialog to the given items, in order. */
    static void turn(AlertDialog dialog, int[] wheelIds, int... items) {
        for (int i = 0; i < items.length; i++) {
            ((WheelView) dialog.findViewById(wheelIds[i])).setCurrentItem(items[i]);
        }
    }

    /** Sets the time picker of the latest dialog (R.layout.timepicker) to the calendar's date and time and confirms. */
    static void pickTime(Calendar at) {
        AlertDialog dialog = dialog();
        turn(dialog, new int[] {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min}, at.get(Calendar.YEAR) - 1900,
                at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH) - 1, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        confirm(dialog);
    }

    /**
     * Adds a photo on a lipid screen from the camera (item 0) or the album (item 1) and plays what Android
     * answers: the camera writes a PNG where its intent points, the album hands back a file the user picked, and
     * the crop writes its square result where its intent points, which is never the picked file.
     */
    static void addPhoto(Activity activity, int item) throws Exception {
        ShadowActivity.IntentForResult source = choosePhotoSource(activity, item);
        Intent picked = null;
        if (item == 0) {
            writePng((Uri) source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800);
        } else {
            assertEquals(Intent.ACTION_PICK, source.intent.getAction());
            File file = File.createTempFile("picked", ".png");
            writePng(Uri.fromFile(file), 800);
            picked = new Intent().setData(Uri.fromFile(file));
        }
        shadowOf(activity).receiveResult(source.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        if (picked != null) {
            assertNotEquals(picked.getData(), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        }
        writePng((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 500);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        settle();
    }

    /** Taps the photo of a lipid screen and picks the camera (0) or the album (1); returns what that started. */
    static ShadowActivity.IntentForResult choosePhotoSource(Activity activity, int item) {
        AppTestSupport.installMediaStore();
        tap(activity, R.id.add_bloodlipid_addpic);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void writePng(Uri uri, int size) throws Exception {
        File file = new File(uri.getPath());
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** All records of a type the signed-in user has on the stand-in server, as its sync answers. */
    static String serverItems(String type) throws Exception {
        URL url = new URL(System.getProperty("healthrecord.api.host") + "/api/v1/" + type + "/items?lastSentTime=0");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Authorization",
                SharedPreferences.getInstance().ReadData(SharedPreferences.TOKEN));
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** A canvas that notes the texts, circles and arc sweeps drawn on it. */
    static class RecordingCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Float> sweeps = new ArrayList<>();
        int circles;

        RecordingCanvas() {
            super(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        }

        static RecordingCanvas of(View view) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            RecordingCanvas canvas = new RecordingCanvas();
            canvas.save(); // as a parent saves before drawing a child
            view.draw(canvas);
            return canvas;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles++;
        }
    }

    static String day(Calendar at) {
        return day(at.getTimeInMillis());
    }

    static String day(long time) {
        return DateFormate.getInstance().TS2String_day(time);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
