package com.mimero.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mimero.healthrecord.camera.Photo;
import com.mimero.healthrecord.httpinterface.HttpInterface;
import com.mimero.healthrecord.servicelayer.Login;
import com.mimero.healthrecord.servicelayer.Login_Data;
import com.mimero.healthrecord.servicelayer.http.Register;
import com.mimero.healthrecord.tools.SharedPreferences;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

/**
 * Base of the tests that run the app against the stand-in API server: one server per test JVM on a
 * free port of 127.0.0.1, reached through the healthrecord.api.host setting, and a fresh local
 * database and xUtils state before each test.
 */
public abstract class AppTestSupport {

    protected static final String PASSWORD = "secret1";
    private static final String HOST = "healthrecord.api.host";
    private static final AtomicInteger PHONES = new AtomicInteger();
    private static final String[] DATA_CLASSES = {"BloodGlucose_Data", "BloodLipid_Data", "BloodPressure_Data",
            "ClearData", "Depureuse_Data", "HealthClub_Data", "MedicalFamily_Data", "MedicalGenetic_Data",
            "MedicalRecord_Data", "Medicalhistory_Data", "MedicalSymptoms_Data", "Picture_Data", "UserInfo_Data",
            "Weight_Data"};

    static {
        if (System.getProperty(HOST) == null) {
            try {
                System.setProperty(HOST, "http://127.0.0.1:" + ApiServer.start(0).port());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void resetAppState() throws Exception {
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        Field daoMap = Class.forName("org.xutils.db.DbManagerImpl").getDeclaredField("DAO_MAP");
        daoMap.setAccessible(true);
        ((Map<?, ?>) daoMap.get(null)).clear();
        for (String name : DATA_CLASSES) {
            for (Field field : Class.forName("com.mimero.healthrecord.servicelayer.database." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        new File(CustomApplication.daoConfig.getDbDir(), CustomApplication.daoConfig.getDbName()).delete();
    }

    /** Lets the requests a test leaves running answer in that test, not in the next one. */
    @After
    public void finishRequests() throws Exception {
        Field executor = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = ((PriorityExecutor) executor.get(null)).getThreadPoolExecutor();
        idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone number no other test of this JVM uses, so each test has its own account on the server. */
    protected static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000);
    }

    /** Hands an answer to the request, then waits for what comes back. */
    protected static Answer await(Request request) throws Exception {
        Answer answer = new Answer();
        request.send(answer);
        idleUntil(answer::arrived);
        return answer;
    }

    /** Registers a new account and signs in with it through the app's classes; returns the phone. */
    protected static String signIn() throws Exception {
        final String phone = newPhone();
        assertNull(await(a -> {
            Register.getInstance().setHttpInterface(a);
            Register.getInstance().register(phone, PASSWORD);
        }).error);
        Answer login = await(a -> {
            Login.getInstance().setHttpInterface(a);
            Login.getInstance().login(phone, PASSWORD);
        });
        assertEquals(0, login.type);
        Login_Data.getInstance().saveLoginInfo(login.result);
        return phone;
    }

    /** Runs the main looper until the condition holds; xUtils delivers its answers there. */
    protected static void idleUntil(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.holds());
    }

    /**
     * Checks a row of the list that its arrow has just unfolded: the row's last value shows whole inside the
     * list, and each thumbnail comes to hold its photo (a bitmap), not xUtils' loading placeholder.
     */
    protected static void assertUnfolded(ListView list, View lastValue, ImageView... thumbnails) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        Rect area = new Rect();
        assertTrue("the unfolded row is cut off", lastValue.getGlobalVisibleRect(shown)
                && list.getGlobalVisibleRect(area) && area.contains(shown) && shown.height() == lastValue.getHeight());
        idleUntil(() -> Arrays.stream(thumbnails).allMatch(t -> t.getDrawable() instanceof BitmapDrawable));
    }

    /**
     * Taps save while the server refuses the app's token, from the tap on or, with afterPhotos, from the second
     * request on (the first photo goes up): the refusal shows, the screen stays open and its progress dialog
     * closes. A save after it sends only what is on the screen then.
     */
    protected static void refusedSave(Activity screen, int save, boolean afterPhotos) throws Exception {
        String token = SharedPreferences.getInstance().ReadData(SharedPreferences.TOKEN);
        ShadowToast.reset();
        if (!afterPhotos) {
            SharedPreferences.getInstance().WriteData(SharedPreferences.TOKEN, "Bearer expired");
        }
        screen.findViewById(save).performClick();
        SharedPreferences.getInstance().WriteData(SharedPreferences.TOKEN, "Bearer expired");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        SharedPreferences.getInstance().WriteData(SharedPreferences.TOKEN, token);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertFalse("the progress dialog stays", ShadowDialog.getLatestDialog().isShowing());
    }

    /** Destroys a screen that picks photos, as Android does once it has finished: the photo picker lets it go. */
    protected static void assertReleased(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        assertFalse(Collections.list(Photo.getInstance().getTakeSubject().observers()).contains(screen));
    }

    public interface Request {
        void send(HttpInterface answer);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Records what a request hands back, as the app's screens receive it. */
    public static class Answer implements HttpInterface {
        public String result;
        public int type = -1;
        public Throwable error;

        public boolean arrived() {
            return result != null || error != null;
        }

        @Override
        public void onSuccess(String result, int type) {
            this.result = result;
            this.type = type;
        }

        @Override
        public void onError(Throwable ex) {
            error = ex;
        }

        @Override
        public void onCancelled() {
            error = new Exception("cancelled");
        }
    }

    /** Registers the device's media store that the camera intents of the photo screens need. */
    public static void installMediaStore() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * Android's media provider as far as a camera intent needs it: for an app that targets an SDK below 29,
     * starting ACTION_IMAGE_CAPTURE with a file output has the media scanner register that file
     * (MediaStore.scanFile); here the file keeps its own address.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
