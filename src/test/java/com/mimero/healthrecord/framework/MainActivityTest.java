/*
 * Checks that readings a user already stored on the server show on the main screen after signing
 * in on a fresh device. The test signs in through the shared support class and uploads one blood
 * pressure, glucose, lipid and weight reading through the HTTP service singletons. It then wipes
 * local preferences and drives the login screen by typing and clicking. The intent the login
 * screen starts is handed to a newly built main screen, whose index fields are polled until the
 * uploaded values show.
 */
package com.mimero.healthrecord.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mimero.healthrecord.AppTestSupport;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.login.Login;
import com.mimero.healthrecord.model.BloodGlucose;
import com.mimero.healthrecord.model.BloodLipid;
import com.mimero.healthrecord.model.BloodPressure;
import com.mimero.healthrecord.model.Weight;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Test
    public void signingInReachesTheMainScreenShowingTheLatestReadings() throws Exception {
        final Gson gson = new Gson();
        // signIn returns the phone number of its account; the same number is typed on the login
        // screen below, so the readings uploaded in between belong to that account.
        String phone = signIn();
        final BloodPressure pressure = new BloodPressure();
        pressure.setSystolicPressure(128.0);
        pressure.setDiastolicPressure(84.0);
        pressure.setHeartRate(70);
        pressure.setCheckTime(System.currentTimeMillis());
        // Each upload registers the callback that await supplies as the service's HTTP interface
        // before sending, so the answer to this request reaches it; the four uploads run one after
        // another.
        await(a -> {
            com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().sendBloodPressureData(gson.toJson(pressure));
        });
        final BloodGlucose glucose = new BloodGlucose();
        glucose.setValue("6.1");
        glucose.setCheckPhase(0);
        glucose.setType("wb");
        glucose.setCheckTime(System.currentTimeMillis());
        await(a -> {
            com.mimero.healthrecord.servicelayer.http.BloodGlucose.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.BloodGlucose.getInstance().sendBloodGlucoseData(gson.toJson(glucose));
        });
        final BloodLipid lipid = new BloodLipid();
        lipid.setCholesterol("4.8");
        lipid.setCheckTime(System.currentTimeMillis());
        await(a -> {
            com.mimero.healthrecord.servicelayer.http.BloodLipid.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.BloodLipid.getInstance().sendBloodLipidData(gson.toJson(lipid));
        });
        final Weight weight = new Weight();
        weight.setWeight(70.5);
        weight.setCheckTime(System.currentTimeMillis());
        await(a -> {
            com.mimero.healthrecord.servicelayer.http.Weight.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.Weight.getInstance().upLoadWeightData(gson.toJson(weight));
        });
        // A new device: nothing saved.
        SharedPreferences.getInstance().ClearData(RuntimeEnvironment.getApplication());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edt_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_edt_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn_login).performClick();
        // The started intent is polled for with idleUntil instead of read at once; peek leaves it
        // queued, so getNextStartedActivity below still returns it.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building the main screen from the login screen's own intent carries over any extras the
        // login screen put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView sys = (TextView) main.findViewById(R.id.index_bloodpressure_sys);
        TextView weightText = (TextView) main.findViewById(R.id.index_weight);
        // Only systolic and weight are waited for; the diastolic, glucose and lipid fields are
        // then read once, without waiting.
        idleUntil(() -> "128".equals(sys.getText().toString()) && "70.5".equals(weightText.getText().toString()));
        assertEquals("84", ((TextView) main.findViewById(R.id.index_bloodpressure_dia)).getText().toString());
        assertEquals("6.1", ((TextView) main.findViewById(R.id.index_bloodglucose)).getText().toString());
        assertEquals("4.8", ((TextView) main.findViewById(R.id.index_bloodlipid)).getText().toString());
    }
}
