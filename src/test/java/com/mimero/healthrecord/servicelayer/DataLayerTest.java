/*
 * Tests the service layer against the server with no screens: the http singletons send and fetch
 * records and photos, the database singletons store them, and SharedPreferences holds the token
 * and each record type's last send time. sendPressure posts a reading and stores the server's
 * reply locally; syncPressure installs an HttpInterface_Login whose pressure callback saves the
 * reply, then waits until that callback has run. Together they show that a sync returns only
 * records newer than the saved send time, and that a failed database save leaves that time
 * unchanged.
 */
package com.mimero.healthrecord.servicelayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.mimero.healthrecord.AppTestSupport;
import com.mimero.healthrecord.CustomApplication;
import com.mimero.healthrecord.camera.ImageTools;
import com.mimero.healthrecord.dto.Dto_BloodPressure;
import com.mimero.healthrecord.httpinterface.HttpInterface_Login;
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.servicelayer.database.BloodGlucose_Data;
import com.mimero.healthrecord.servicelayer.database.BloodPressure_Data;
import com.mimero.healthrecord.servicelayer.http.BloodLipid;
import com.mimero.healthrecord.servicelayer.http.PictureDownload;
import com.mimero.healthrecord.tools.NetUtils;
import com.mimero.healthrecord.tools.SharedPreferences;
import com.mimero.healthrecord.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends AppTestSupport {

    /**
     * One Gson instance serves every request body and every reply parsed in this class.
     */
    private final Gson gson = new Gson();

    private BloodPressure sendPressure(double systolic) throws Exception {
        BloodPressure reading = new BloodPressure();
        reading.setSystolicPressure(systolic);
        reading.setDiastolicPressure(80.0);
        reading.setHeartRate(70);
        reading.setCheckTime(System.currentTimeMillis());
        Answer sent = await(a -> {
            com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().sendBloodPressureData(gson.toJson(reading));
        });
        assertEquals(5, sent.type);
        // The server's reply is stored, not the local object, so the local row carries the bpid
        // the server assigned.
        BloodPressure_Data.getInstance().addBloodPressure(sent.result);
        return gson.fromJson(sent.result, BloodPressure.class);
    }

    /** Runs the blood-pressure sync the way login.Login does and returns the server's reply. */
    private String syncPressure() throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final String[] reply = new String[1];
        com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().setHttpInterface_login(new HttpInterface_Login() {
            @Override
            public void OnSuccess_Pressure(String result) {
                BloodPressure_Data.getInstance().saveBloodpressure(result);
                reply[0] = result;
            }

            @Override
            public void OnSuccess_Glucose(String result) {
            }

            @Override
            public void OnSuccess_Lipid(String result) {
            }

            @Override
            public void OnSuccess_Weight(String result) {
            }
        });
        com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().getBloodPressureData();
        // The fetch is asynchronous; the reply is available only after the callback has filled the
        // array.
        idleUntil(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void signInSavesTheBearerTokenAndAWrongPasswordIsRefused() throws Exception {
        String phone = signIn();
        // The saved token is "Bearer " followed by lowercase hex digits only.
        assertTrue(SharedPreferences.getInstance().ReadData(SharedPreferences.TOKEN).matches("Bearer [0-9a-f]+"));

        Answer refused = await(a -> {
            Login.getInstance().setHttpInterface(a);
            Login.getInstance().login(phone, "wrong");
        });
        assertNotNull(refused.error);
        assertNull(refused.result);
    }

    @Test
    public void syncStoresTheRecordsAndLastSentTimeThenFetchesOnlyNewerOnes() throws Exception {
        signIn();
        sendPressure(121);
        sendPressure(122);
        // Local data is cleared, so the first sync has to bring both readings back from the
        // server.
        com.mimero.healthrecord.servicelayer.database.ClearData.getInstance().clearData();

        Dto_BloodPressure first = gson.fromJson(syncPressure(), Dto_BloodPressure.class);
        assertEquals(2, first.getBloodpressureList().size());
        assertEquals(2, BloodPressure_Data.getInstance().getBloodPressureAllData().size());
        long lastSentTime = SharedPreferences.getInstance().readTime(SharedPreferences.BLOODPRESSURESENDTIME);
        // The saved send time equals the lastSentTime the server put in its reply.
        assertEquals(first.getLastSentTime().longValue(), lastSentTime);

        sendPressure(140);
        Dto_BloodPressure second = gson.fromJson(syncPressure(), Dto_BloodPressure.class);
        // Only the 140 reading is newer than the saved send time, so the second sync returns
        // exactly that one and moves the time forward.
        assertEquals(1, second.getBloodpressureList().size());
        assertEquals(140.0, second.getBloodpressureList().get(0).getSystolicPressure(), 0);
        assertTrue(second.getLastSentTime() > lastSentTime);

        // A database error keeps the send time, so the unsaved record comes again; the trends read nothing.
        sendPressure(150);
        DbManager db = x.getDb(CustomApplication.daoConfig);
        // The table is replaced by one with only an id column, so saving synced records fails.
        db.execNonQuery("DROP TABLE bloodPressure");
        db.execNonQuery("CREATE TABLE bloodPressure (id INTEGER PRIMARY KEY)");
        syncPressure();
        // The failed save leaves the send time at its earlier value, so the next sync asks for the
        // unsaved record again.
        assertEquals(second.getLastSentTime().longValue(), SharedPreferences.getInstance().readTime(SharedPreferences.BLOODPRESSURESENDTIME));
        BloodGlucose_Data.getInstance();
        db.close();
        // With the database closed, the 7-day queries return empty lists rather than throwing.
        assertTrue(BloodPressure_Data.getInstance().getBloodPressureLast7Day().isEmpty());
        assertTrue(BloodGlucose_Data.getInstance().getBloodGlucoseLast7Day(5).isEmpty());
    }

    @Test
    public void aRecordSentIsStoredByTheServerAndLocally() throws Exception {
        signIn();
        BloodPressure stored = sendPressure(133);
        assertNotNull(stored.getBpid());
        List<BloodPressure> local = BloodPressure_Data.getInstance().getBloodPressureAllData();
        assertEquals(1, local.size());
        assertEquals(stored.getBpid(), local.get(0).getBpid());

        // Resetting the send time to 0 makes the sync return every record, the first being the one
        // just sent.
        SharedPreferences.getInstance().writeTime(SharedPreferences.BLOODPRESSURESENDTIME, 0);
        Dto_BloodPressure all = gson.fromJson(syncPressure(), Dto_BloodPressure.class);
        assertEquals(stored.getBpid(), all.getBloodpressureList().get(0).getBpid());
    }

    @Test
    public void aPhotoUploadedIsDownloadedBackToFilePath() throws Exception {
        signIn();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // An 8x8 red PNG is written to FILE_PATH; savePhotoToSDCard adds the .png extension.
        ImageTools.savePhotoToSDCard(bitmap, NetUtils.FILE_PATH, "upload");
        File sent = new File(NetUtils.FILE_PATH + "upload.png");

        Answer uploaded = await(a -> {
            BloodLipid.getInstance().setHttpInterface(a);
            BloodLipid.getInstance().sendBloodLipidPhoto(sent.getPath());
        });
        assertEquals(8, uploaded.type);
        // The photo id is taken from the upload reply and used to name the downloaded file.
        String id = Tools.getInstance().getPhotoId(uploaded.result);

        PictureDownload.getInstance().downPic(id);
        File back = new File(NetUtils.FILE_PATH + id + ".png");
        // The download is asynchronous; the test waits until the file reaches the sent file's
        // length, then compares the bytes.
        idleUntil(() -> back.length() == sent.length());
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(back.toPath()));
    }
}
