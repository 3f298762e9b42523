/*
 * Walks the account screens as a user would: phone login, registration with an SMS code, password
 * reset and change, logout, Taobao sign-in and Taobao authorization. Each screen is built with
 * Robolectric, filled through type and tapped through click. The screen it opens is taken from
 * next, which runs the app's clock until an activity is started. Accounts are created on the
 * sign-in server by register, and SMS codes are read back from it by code and smsCode. tearDown
 * clears the Taobao SDK session that taobaoLogin sets, so later login screens do not sign in with
 * it.
 */
package com.quavidex.alicsmart.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.TestUtil;
import com.quavidex.alicsmart.aliyun.CustomLoginBusiness;
import com.quavidex.alicsmart.utils.MD5Utils;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens against the sign-in stand-in; each test uses its own mobile number. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() {
        LoginService.setSession(null);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        register("13800070001", "pw1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user, "13800070001");
        type(login, R.id.edt_pwd, "pw1");
        click(login, R.id.tv_done);
        Intent main = next(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A successful login saves the number and password joined by a colon, together with the
        // bluedio login type; nextStartLogsInFromSavedAccount shows a later start signing in from
        // these.
        assertEquals("13800070001:pw1", SharePreferecnceUtils.getLoginInfo());
        assertEquals("bluedio", SharePreferecnceUtils.getLoginType());
        assertTrue(CustomLoginBusiness.getInstance().isLogin());
        // Main fetches the Alink user id of the signed-in user
        CustomLoginBusiness.getInstance().setAuid(null);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        TestUtil.waitFor("auid", () -> CustomLoginBusiness.getInstance().getAuid() != null);
    }

    @Test
    public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
        register("13800070002", "pw2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user, "13800070002");
        click(login, R.id.tv_done);
        // With the password empty, the screen shows the login_empty message in its dialog.
        assertEquals(login.getString(R.string.login_empty), dialogText(login));
        type(login, R.id.edt_pwd, "wrong");
        click(login, R.id.tv_done);
        // A wrong password brings the server's message up as a toast.
        TestUtil.waitFor("server message", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Two seconds of app clock must pass with no screen started, so the refusal never leads on
        // to MainActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passwordSwitchAndUnavailableLogins() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwd = login.findViewById(R.id.edt_pwd);
        type(login, R.id.edt_pwd, "secret");
        click(login, R.id.iv_pwd_switch);
        // Showing the password drops the masking and keeps the cursor at the end; 6 is the length
        // of "secret".
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(6, pwd.getSelectionEnd());
        click(login, R.id.iv_pwd_switch);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, R.id.iv_wechat);
        // Both third-party buttons without a function show toast_no_function in the app's dialog.
        assertEquals(login.getString(R.string.toast_no_function), dialogText(login));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        click(login, R.id.iv_weibo);
        assertEquals(login.getString(R.string.toast_no_function), dialogText(login));
    }

    @Test
    public void nextStartLogsInFromSavedAccount() throws Exception {
        register("13800070003", "pw3");
        SharePreferecnceUtils.setLoginType("bluedio");
        SharePreferecnceUtils.setLoginInfo("13800070003:pw3");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a login type and a saved number:password present, the login screen signs in on its
        // own and opens MainActivity without any tap.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void registerWithCodeThenLogIn() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.edt_phone, "13800070004");
        click(reg, R.id.tv_get_code);
        // After a code is requested, the button shows register_resent with a countdown starting at
        // 100.
        assertEquals(String.format(reg.getString(R.string.register_resent), 100), text(reg, R.id.tv_get_code));
        // Registration reads codes of type 1, matching register's checkCode request; the reset
        // test reads type 2.
        String code = smsCode("13800070004", "1");
        type(reg, R.id.edt_pwd, "pw4");
        type(reg, R.id.edt_pwd_check, "pw4");
        type(reg, R.id.edt_check_code, code);
        click(reg, R.id.tv_submit);
        Intent intent = next(reg);
        // The register extra tells RegisterSuccActivity how it was reached: "registersucc" here,
        // or "registed" for a number that already has an account.
        assertEquals("registersucc", intent.getStringExtra("register"));
        RegisterSuccActivity succ = Robolectric.buildActivity(RegisterSuccActivity.class, intent).setup().get();
        type(succ, R.id.edt_pwd, "pw4");
        click(succ, R.id.tv_submit);
        assertEquals(MainActivity.class.getName(), next(succ).getComponent().getClassName());
    }

    @Test
    public void registerRefusals() throws Exception {
        register("13800070005", "pw5");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.edt_phone, "13800070006");
        type(reg, R.id.edt_pwd, "a");
        type(reg, R.id.edt_pwd_check, "b");
        type(reg, R.id.edt_check_code, "000000");
        click(reg, R.id.tv_submit);
        // Mismatched passwords must show tv_tip. Once they match, the wrong code 000000 is
        // submitted and refused with a toast.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.tv_tip).getVisibility());
        type(reg, R.id.edt_pwd_check, "a");
        click(reg, R.id.tv_submit);
        TestUtil.waitFor("code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.edt_phone, "13800070005");
        click(reg, R.id.tv_get_code);
        // Asking for a code for a number that already has an account skips registration and opens
        // the next screen with "registed" and the number.
        Intent intent = next(reg);
        assertEquals("registed", intent.getStringExtra("register"));
        assertEquals("13800070005", intent.getStringExtra("mobile"));
    }

    @Test
    public void resetForgottenPasswordThenLogIn() throws Exception {
        register("13800070007", "old7");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.edt_phone, "13800070017");
        click(reset, R.id.tv_get_code);
        TestUtil.waitFor("number refused", () -> "该号码未注册".equals(ShadowToast.getTextOfLatestToast()));
        // The number was never registered, so the code request is refused and the button keeps its
        // get-code text instead of starting a countdown.
        assertEquals(reset.getString(R.string.register_get_check_code), text(reset, R.id.tv_get_code));
        type(reset, R.id.edt_phone, "13800070007");
        click(reset, R.id.tv_get_code);
        String code = smsCode("13800070007", "2");
        // A code with an extra leading character must be refused before the real code moves the
        // screen to its second step.
        type(reset, R.id.edt_check_code, "x" + code);
        click(reset, R.id.tv_next);
        TestUtil.waitFor("code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.edt_check_code, code);
        click(reset, R.id.tv_next);
        TestUtil.waitFor("step 2", () -> reset.findViewById(R.id.lay_second).getVisibility() == View.VISIBLE);
        type(reset, R.id.edt_pwd, "new7");
        type(reset, R.id.edt_pwd_check, "new7");
        click(reset, R.id.tv_next);
        TestUtil.waitFor("step 3", () -> reset.findViewById(R.id.lay_third).getVisibility() == View.VISIBLE);
        click(reset, R.id.tv_next);
        // The last step's button finishes the screen; the login screen underneath then signs in
        // with the new password.
        assertTrue(reset.isFinishing());
        type(login, R.id.edt_user, "13800070007");
        type(login, R.id.edt_pwd, "new7");
        click(login, R.id.tv_done);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());

        // a refusal that comes after the screen is gone is dropped
        ActivityController<ResetPasswordActivity> gone = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        type(gone.get(), R.id.edt_phone, "13800070027");
        // The screen is destroyed right after requesting a code for an unregistered number. The
        // server's later refusal must raise no toast during 2 s of polling.
        gone.get().findViewById(R.id.tv_get_code).performClick();
        gone.pause().stop().destroy();
        // Earlier toasts are cleared so that only one raised after the destroy would be seen.
        ShadowToast.reset();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        register("13800070008", "old8");
        logIn("13800070008", "old8");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.lay_reset_pwd);
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        type(modify, R.id.edt_old_pwd, "bad");
        type(modify, R.id.edt_pwd, "new8");
        type(modify, R.id.edt_pwd_check, "new8");
        // A wrong old password is refused by the server. The right one finishes the screen, shows
        // modify_password_succ and saves the new password.
        click(modify, R.id.tv_next);
        TestUtil.waitFor("old password refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.edt_old_pwd, "old8");
        click(modify, R.id.tv_next);
        TestUtil.waitFor("changed", modify::isFinishing);
        assertEquals(modify.getString(R.string.modify_password_succ), ShadowToast.getTextOfLatestToast());
        assertEquals("13800070008:new8", SharePreferecnceUtils.getLoginInfo());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen must sign in from the newly saved password.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        register("13800070009", "pw9");
        logIn("13800070009", "pw9");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.tv_login_out);
        // Uptime is taken before confirming, so the check below measures how long the logout took.
        long start = SystemClock.uptimeMillis();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
        // the server's answer closes it, not the 8 s fallback
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        // Logging out overwrites the saved login with "0:0" and finishes the settings screen.
        assertEquals("0:0", SharePreferecnceUtils.getLoginInfo());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void taobaoLogin() throws Exception {
        Session session = new Session();
        session.openId = "tb-open-1";
        session.nick = "淘宝用户";
        session.topAccessToken = "tb-token";
        // The app copies the SDK session's openId and topAccessToken into CustomLoginBusiness as
        // the user id and session id.
        LoginService.setSession(session);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.iv_taobao);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("taobao", SharePreferecnceUtils.getLoginType());
        assertEquals("tb-open-1", CustomLoginBusiness.getInstance().getUserID());
        assertEquals("tb-token", CustomLoginBusiness.getInstance().getSessionID());
        // the next start signs in with Taobao again
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());

        // logging out through the SDK opens the login screen once; the 10 s timeout is dropped
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.tv_login_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
        // Eleven seconds of clock run past the 10 s timeout, and no second login screen may
        // follow.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void consentThenTaobaoAuthorizationOpensBinding() throws Exception {
        AuthorizationLoginActivity consent = Robolectric.buildActivity(AuthorizationLoginActivity.class).setup().get();
        // The checkbox is ticked before sure; sure then saves the consent and opens
        // TaobaoAuthActivity.
        click(consent, R.id.cb_authorization);
        click(consent, R.id.tv_authorization_sure);
        assertTrue(SharePreferecnceUtils.getAuthorizationLogin());
        TaobaoAuthActivity auth = Robolectric.buildActivity(TaobaoAuthActivity.class,
                shadowOf(consent).getNextStartedActivity()).setup().get();
        WebView web = auth.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://oauth.taobao.com/authorize"));
        // The WebView client takes over the app's redirect, returns true and opens
        // BindTaobaoActivity with the code. The expected state extra is "100", not the redirect's
        // 1.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "tboauthopenYOUR_APP_KEY://openalink?code=c123&state=1"));
        Intent bind = shadowOf(auth).getNextStartedActivity();
        assertEquals(BindTaobaoActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("c123", bind.getStringExtra("code"));
        assertEquals("100", bind.getStringExtra("state"));
        // a redirect with the code alone
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tboauthopenYOUR_APP_KEY://openalink?code=c456"));
        assertEquals("c456", shadowOf(auth).getNextStartedActivity().getStringExtra("code"));
        BindTaobaoActivity bound = Robolectric.buildActivity(BindTaobaoActivity.class, bind).setup().get();
        // Idling lets the bind finish and show bind_taobao_succ.
        ShadowLooper.idleMainLooper();
        assertEquals(bound.getString(R.string.bind_taobao_succ), ShadowToast.getTextOfLatestToast());
    }

    // --- helpers

    public static void logIn(String mobile, String pwd) throws Exception {
        // Logs in through the screen and waits for MainActivity, so CustomLoginBusiness is signed
        // in for the settings screens that follow.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user, mobile);
        type(login, R.id.edt_pwd, pwd);
        click(login, R.id.tv_done);
        next(login);
    }

    /** Runs the app's clock 100 ms a poll until the screen starts the next one. */
    static Intent next(Activity a) throws Exception {
        // Each poll runs the main clock 100 ms so delayed starts fire. peek leaves the intent in
        // place, and the get below consumes it, so the next call waits for a new one.
        TestUtil.waitFor("next screen from " + a.getClass().getSimpleName(), () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        return shadowOf(a).getNextStartedActivity();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test reads the
        // result.
        ShadowLooper.idleMainLooper();
    }

    static String dialogText(AppCompatActivity a) {
        // Reads the tv_toast text of the dialog fragment the screen uses for its local messages.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
        return ((TextView) f.getDialog().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** The SMS code the stand-in sent to this number, as the user reads the message. */
    static String code(String mobile, String type) throws Exception {
        // Returns the code the server holds for this number and type, or null for any non-200
        // reply; smsCode polls on this.
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:6699/stub/code?mobile="
                + mobile + "&type=" + type).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in).next();
        }
    }

    static String smsCode(String mobile, String type) throws Exception {
        String[] code = new String[1];
        // Assigning inside the condition keeps the first non-null code for the return.
        TestUtil.waitFor("sms code", () -> (code[0] = code(mobile, type)) != null);
        return code[0];
    }

    /** An account on the stand-in, made as the app makes one. */
    public static void register(String mobile, String pwd) throws Exception {
        // Requests a registration code, then registers with that code and the MD5 of the password.
        post("/user/checkCode", "mobile=" + mobile + "&type=1&companyType=11");
        post("/user/register", "mobile=" + mobile + "&password=" + MD5Utils.encode(pwd) + "&checkCode="
                + code(mobile, "1") + "&companyType=11");
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:6699" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Every setup request must answer 200, so a failed setup stops the test here.
        assertEquals(200, c.getResponseCode());
    }
}
