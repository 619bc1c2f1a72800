/*
 * Drives the sign-in, registration, forgotten-password, password-change and sign-out screens under
 * Robolectric by clicking their views, then checks what each leaves behind: the saved preferences,
 * the local blood-pressure table and the activity it starts. Most tests first create an account
 * with signIn, may send one reading to the server, then call newDevice so the screen starts with
 * no saved preferences. The helpers type into EditTexts, press buttons, read the SMS code from the
 * screen's verfidCode field by reflection, and wait on the main looper with idleUntil until the
 * expected activity is queued. Server-side effects are checked again through the service-layer
 * singletons with await, so a change is seen on the server as well as on the device.
 */
package com.mimero.healthrecord.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.mimero.healthrecord.AppTestSupport;
import com.mimero.healthrecord.R;
import com.mimero.healthrecord.framework.MainActivity;
import com.mimero.healthrecord.servicelayer.database.BloodPressure_Data;
import com.mimero.healthrecord.servicelayer.http.UserInfo;
import com.mimero.healthrecord.tools.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

    /**
     * Preference keys for the last sync time of each of the four record types; a positive value
     * under every key shows that all four syncs ran and were saved.
     */
    private static final String[] SEND_TIMES = {SharedPreferences.BLOODPRESSURESENDTIME,
            SharedPreferences.BLOODGLUCOSESENDTIME, SharedPreferences.BLOODLIPIDSENDTIME, SharedPreferences.WEIGHTSENDTIME};

    // ---- the jobs

    @Test
    public void signingInSavesTheTokenSyncsTheFourRecordsAndOpensTheMainScreen() throws Exception {
        // The account gets one server-side reading, then newDevice wipes the preferences, so the
        // local copy checked below can only come from the sync that sign-in runs.
        String phone = signIn();
        sendPressure();
        newDevice();
        Login login = signInOnScreen(phone, PASSWORD, true);
        // opened waits until Login queues an activity start and checks that it targets
        // MainActivity.
        opened(MainActivity.class, login);
        assertTrue(login.isFinishing());
        // The token is stored with its "Bearer " prefix already in place.
        assertTrue(pref(SharedPreferences.TOKEN).startsWith("Bearer "));
        assertEquals(phone, pref(SharedPreferences.USERID));
        assertEquals(PASSWORD, pref(SharedPreferences.PASSWORD));
        for (String key : SEND_TIMES) {
            assertTrue(key, SharedPreferences.getInstance().readTime(key) > 0);
        }
        // The reading sent before newDevice came back through the sync; sendPressure never writes
        // it locally.
        assertEquals(1, BloodPressure_Data.getInstance().getBloodPressureAllData().size());
        assertTokenWorks();
    }

    @Test
    public void registeringCreatesTheAccountSignsInAndLeavesAWorkingToken() throws Exception {
        String phone = newPhone();
        // Opens Register through Login's register link and returns once the screen holds a nonzero
        // code.
        Register register = askCode(Register.class, phone);
        Button codeButton = (Button) register.findViewById(R.id.register_verfid_btn);
        // While a code request is pending, the button shows a countdown text ending in 秒 and is
        // not clickable; the 61-second test below shows when it is restored.
        assertTrue(codeButton.getText().toString().endsWith("秒"));
        assertFalse(codeButton.isClickable());
        // Password and confirmation are both PASSWORD, so only the code decides whether
        // registration goes through.
        fillRegister(register, PASSWORD, String.valueOf(code(register)));
        register.findViewById(R.id.login_btn_login).performClick();
        opened(MainActivity.class, register);
        assertEquals(phone, pref(SharedPreferences.USERID));
        assertTokenWorks();
    }

    @Test
    public void aForgottenPasswordIsReplacedWithTheSmsCodeAndSignsIn() throws Exception {
        String phone = signIn();
        sendPressure();
        newDevice();
        ForgetPassword forget = askCode(ForgetPassword.class, phone);
        type(forget, R.id.register_edt_password, "newpass2");
        // code + 1 can never match the code the screen holds, so submitting must show this toast
        // and start no activity.
        type(forget, R.id.register_icon_verfidtitle, String.valueOf(code(forget) + 1));
        forget.findViewById(R.id.login_btn_login).performClick();
        assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivity());

        // The real code, typed into the same screen, is accepted without asking for a new one.
        type(forget, R.id.register_icon_verfidtitle, String.valueOf(code(forget)));
        forget.findViewById(R.id.login_btn_login).performClick();
        opened(MainActivity.class, forget);
        assertTokenWorks();
        // Signing in after the reset runs the sync too, so the earlier reading is local again.
        assertEquals(1, BloodPressure_Data.getInstance().getBloodPressureAllData().size());
        // Checked against the server directly: the old password now fails and the new one
        // succeeds.
        assertNotNull(login(phone, PASSWORD).error);
        assertNull(login(phone, "newpass2").error);
    }

    @Test
    public void theMenuChangesThePasswordAndRefusesAWrongOldOne() throws Exception {
        String phone = signIn();
        // child_setting is the menu entry that must lead to ResetPassword.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.child_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ResetPassword.class.getName(), next.getComponent().getClassName());
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, next).setup().get();

        fillReset(reset, "wrong1", "newpass3");
        // The change request is asynchronous, so the test waits for the server's Forbidden text to
        // appear in the toast.
        idleUntil(() -> "Forbidden".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(reset).getNextStartedActivity());
        // A refused change keeps the screen open so the user can try again.
        assertFalse(reset.isFinishing());

        fillReset(reset, PASSWORD, "newpass3");
        // A successful change finishes the screen and sends the user back to Login to sign in with
        // the new password.
        opened(Login.class, reset);
        assertTrue(reset.isFinishing());
        assertNotNull(login(phone, PASSWORD).error);
        assertNull(login(phone, "newpass3").error);
    }

    @Test
    public void signingOutClearsEverythingAndShowsLogin() throws Exception {
        String phone = signIn();
        sendPressure();
        newDevice();
        // MainActivity is built from the very intent Login started after a remembered sign-in, so
        // all signed-in state exists before sign-out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                opened(MainActivity.class, signInOnScreen(phone, PASSWORD, true))).setup().get();
        main.findViewById(R.id.child_exit).performClick();
        opened(Login.class, main);
        assertTrue(main.isFinishing());
        // Token, user id and password each read back as an empty string.
        for (String key : new String[] {SharedPreferences.TOKEN, SharedPreferences.USERID, SharedPreferences.PASSWORD}) {
            assertEquals(key, "", pref(key));
        }
        // A send time of 0 makes the next sync fetch records from the start, as DataLayerTest
        // shows with writeTime(..., 0).
        assertEquals(0, SharedPreferences.getInstance().readTime(SharedPreferences.BLOODPRESSURESENDTIME));
        assertEquals(0, BloodPressure_Data.getInstance().getBloodPressureAllData().size());
    }

    // ---- the rules they rest on

    @Test
    public void aWrongPasswordShowsAnErrorAndStays() throws Exception {
        String phone = signIn();
        newDevice();
        Login login = signInOnScreen(phone, "wrong1", true);
        // The Unauthorized text comes from the server's reply, so the test waits for it rather
        // than reading the toast at once.
        idleUntil(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // Even with remember on, the password is saved only after a successful sign-in.
        assertEquals("", pref(SharedPreferences.PASSWORD));
    }

    @Test
    public void rememberedCredentialsSignInByThemselvesAndUnrememberedOnesDoNot() throws Exception {
        String phone = signIn();
        newDevice();
        // With remember off, sign-in still opens the main screen but no password is saved.
        opened(MainActivity.class, signInOnScreen(phone, PASSWORD, false));
        assertEquals("", pref(SharedPreferences.PASSWORD));
        // A fresh Login fills in the saved account but leaves the password field empty.
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(phone, text(again, R.id.login_edt_account));
        assertEquals("", text(again, R.id.login_edt_password));

        opened(MainActivity.class, signInOnScreen(phone, PASSWORD, true));
        assertEquals(PASSWORD, pref(SharedPreferences.PASSWORD));
        // With a saved password, a fresh Login signs in on its own and opens the main screen
        // without any click.
        Login auto = Robolectric.buildActivity(Login.class).setup().get();
        opened(MainActivity.class, auto);
    }

    @Test
    public void theMainScreenOpensOnlyAfterAllFourSyncs() throws Exception {
        // The four sync callbacks are called directly with no server involved; each receives the
        // same minimal reply with a send time and an empty list.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        String reply = "{\"lastSentTime\":1,\"bodyfigureList\":[]}";
        login.OnSuccess_Pressure(reply);
        login.OnSuccess_Glucose(reply);
        login.OnSuccess_Lipid(reply);
        // After three of the four callbacks no activity has been started; the fourth one opens the
        // main screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.OnSuccess_Weight(reply);
        opened(MainActivity.class, login);
    }

    @Test
    public void anotherAccountClearsTheEarlierOnesLocalDataTheSameOneKeepsIt() throws Exception {
        String first = signIn();
        sendPressure();
        newDevice();
        opened(MainActivity.class, signInOnScreen(first, PASSWORD, false));
        // A second sign-in as the same account keeps the one synced reading rather than
        // duplicating or dropping it.
        opened(MainActivity.class, signInOnScreen(first, PASSWORD, false));
        assertEquals(1, BloodPressure_Data.getInstance().getBloodPressureAllData().size());

        String second = signIn();
        opened(MainActivity.class, signInOnScreen(second, PASSWORD, false));
        // Signing in as a different account empties the local table the first account filled.
        assertEquals(0, BloodPressure_Data.getInstance().getBloodPressureAllData().size());
        assertEquals(second, pref(SharedPreferences.USERID));
    }

    @Test
    public void registerRefusesEmptyFieldsAWrongCodeAndEndsTheCountdown() throws Exception {
        // Register is built directly, not from Login, so the empty-field checks run on a bare
        // screen.
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // With no phone number typed, the code button only shows a toast and sends no request.
        register.findViewById(R.id.register_verfid_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_edt_account, newPhone());
        fillRegister(register, PASSWORD, "123456");
        // Submitting before any code has been asked for is refused first, whatever the typed code
        // is.
        register.findViewById(R.id.login_btn_login).performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        askCode(register);
        // "12a" is not numeric and is refused with the same toast as a wrong code.
        fillRegister(register, PASSWORD, "12a");
        register.findViewById(R.id.login_btn_login).performClick();
        assertEquals("验证码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        // An empty confirmation against PASSWORD fails the match check even when the code is
        // right.
        fillRegister(register, "", String.valueOf(code(register)));
        register.findViewById(R.id.login_btn_login).performClick();
        assertEquals("两次输入密码不一致，请重新确认", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        // Advancing the main looper clock 61 seconds ends the countdown, which restores the
        // button's text and makes it clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Button codeButton = (Button) register.findViewById(R.id.register_verfid_btn);
        assertEquals("发送验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());
    }

    // ---- helpers

    /** Signs in on a new Login screen; callers have no remembered password, so no auto sign-in runs alongside. */
    private static Login signInOnScreen(String phone, String password, boolean remember) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The remember box starts checked, so one click turns it off; it is clicked only when
        // remember is false.
        if (!remember) {
            login.findViewById(R.id.login_remeber).performClick();
        }
        type(login, R.id.login_edt_account, phone);
        type(login, R.id.login_edt_password, password);
        login.findViewById(R.id.login_btn_login).performClick();
        return login;
    }

    /** Opens the code screen from Login as the user does and asks for a code for the phone. */
    private static <T extends Activity> T askCode(Class<T> screen, String phone) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The Register class picks the register link; any other class picks the forgotten-password
        // link.
        login.findViewById(screen == Register.class ? R.id.login_register : R.id.login_forgetpassword).performClick();
        // The target screen is built from the intent Login actually started, so anything Login
        // puts in it reaches the screen.
        T activity = Robolectric.buildActivity(screen, opened(screen, login)).setup().get();
        type(activity, R.id.register_edt_account, phone);
        askCode(activity);
        return activity;
    }

    private static void askCode(Activity screen) throws Exception {
        screen.findViewById(R.id.register_verfid_btn).performClick();
        // Waits until the screen's code field is nonzero, which marks the reply to the code
        // request as received.
        idleUntil(() -> code(screen) != 0);
    }

    /** The SMS code as the user reads it: the stand-in hands it back in its reply, the screen keeps it. */
    private static int code(Activity screen) throws Exception {
        // getDeclaredField looks only at the runtime class, so verfidCode has to be declared on
        // the screen class itself, not on a superclass.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField("verfidCode");
        field.setAccessible(true);
        return field.getInt(screen);
    }

    private static void fillRegister(Activity register, String confirm, String code) {
        // The password field always gets PASSWORD; only the confirmation and the code vary between
        // calls.
        type(register, R.id.register_edt_password, PASSWORD);
        type(register, R.id.register_edt_confirmpassword, confirm);
        type(register, R.id.register_icon_verfidtitle, code);
    }

    private static void fillReset(Activity reset, String old, String changed) {
        // The new password is typed twice, into the new and the confirmation fields, then the form
        // is submitted.
        type(reset, R.id.register_edt_password, old);
        type(reset, R.id.register_edt_newpassword, changed);
        type(reset, R.id.register_edt_confirmpassword, changed);
        reset.findViewById(R.id.login_btn_login).performClick();
    }

    private static void sendPressure() throws Exception {
        // Builds a 120/80 reading with heart rate 70 at the current time and sends only its JSON;
        // nothing is stored locally here.
        com.mimero.healthrecord.model.BloodPressure reading = new com.mimero.healthrecord.model.BloodPressure();
        reading.setSystolicPressure(120.0);
        reading.setDiastolicPressure(80.0);
        reading.setHeartRate(70);
        reading.setCheckTime(System.currentTimeMillis());
        assertNull(await(a -> {
            com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.http.BloodPressure.getInstance().sendBloodPressureData(new Gson().toJson(reading));
        }).error);
    }

    /** Nothing saved on this device yet. */
    private static void newDevice() {
        SharedPreferences.getInstance().ClearData(RuntimeEnvironment.getApplication());
    }

    private static Intent opened(Class<?> expected, Activity from) throws Exception {
        // peekNextStartedActivity leaves the queued intent in place, so getNextStartedActivity can
        // take it once waiting ends.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The intent is returned so callers can build the next screen from it.
        return next;
    }

    /** The saved token opens the account's own data on the next request. */
    private static void assertTokenWorks() throws Exception {
        // A user-info request made with the saved token must come back without an error.
        assertNull(await(a -> {
            UserInfo.getInstance().setHttpInterface(a);
            UserInfo.getInstance().getUserInfo();
        }).error);
    }

    /**
     * Signs in through the service layer, not the screen, and returns the raw answer; a null error
     * means the server accepted the pair.
     */
    private static Answer login(String phone, String password) throws Exception {
        return await(a -> {
            com.mimero.healthrecord.servicelayer.Login.getInstance().setHttpInterface(a);
            com.mimero.healthrecord.servicelayer.Login.getInstance().login(phone, password);
        });
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static String pref(String key) {
        // Keys with nothing saved read back as an empty string, as the sign-out and wrong-password
        // tests expect.
        return SharedPreferences.getInstance().ReadData(key);
    }
}
