package com.branoro.ai.b2b.activitys;

import static com.branoro.ai.b2b.activitys.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utilitys.MainApplication;

import org.junit.Test;

import stubs.cloud.CloudStub;

/** Account jobs through the real screens, from the "me" tab of the main screen, against the cloud stand-in. */
public class AccountJobsTest extends ScreenJobs {

    /**
     * The same area opens ActivityAccountInfo when an account is signed in, as the personal info
     * test shows, so callers must be signed out.
     */
    private static ActivityLogin loginScreen() throws Exception {
        ActivityMain main = main();
        click(main, R.id.personal_info_area);
        return next(main);
    }

    @Test
    public void logIn() throws Exception {
        account("login1@example.cn");
        // The account is cleared from the app, so the "me" area leads to the login screen and not
        // to the account page.
        MainApplication.clearUserInfo();

        ActivityLogin login = loginScreen();
        type(login, R.id.edit_account, "login1@example.cn");
        // An empty password is refused with the app's own message before any cloud call.
        type(login, R.id.edit_psw, "");
        click(login, R.id.btn_login);
        toast(s(R.string.pls_input_psw_msg));

        type(login, R.id.edit_psw, "wrong999");
        click(login, R.id.btn_login);
        toast("密码错误"); // the cloud's message: the app maps no text to 3007 on login
        assertTrue(!MainApplication.isAccountLogined());

        type(login, R.id.edit_psw, PASSWORD);
        click(login, R.id.btn_login);
        // A correct password finishes the login screen with RESULT_OK and stores the account name.
        finished(login);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(login).getResultCode());
        assertTrue(MainApplication.isAccountLogined());
        assertEquals("login1@example.cn", MainApplication.getAccountName());
    }

    @Test
    public void registerByPhoneThenByEmail() throws Exception {
        ActivityLogin login = loginScreen();
        click(login, R.id.regist);
        ActivityRegist regist = next(login);
        type(regist, R.id.edit_account, "1381234");
        click(regist, R.id.btn_regist);
        toast(s(R.string.phone_number_error2));
        type(regist, R.id.edit_account, "13812345678");
        click(regist, R.id.btn_regist);
        confirm();
        until(() -> code("13812345678") != null);
        ActivityRegistNext step2 = next(regist);
        // The wrong code is chosen so it can never match the real one: if the cloud issued 000000
        // the test types 111111, and otherwise it types 000000.
        type(step2, R.id.edit_code, "000000".equals(code("13812345678")) ? "111111" : "000000");
        type(step2, R.id.edit_psw, PASSWORD);
        click(step2, R.id.btn_regist);
        toast("验证码错误");
        type(step2, R.id.edit_code, code("13812345678"));
        click(step2, R.id.btn_regist);
        until(() -> MainApplication.isAccountLogined());
        // Registration that succeeds signs the user in and starts ActivityMain from the second
        // step.
        assertEquals(ActivityMain.class.getName(), started(step2).getComponent().getClassName());
        assertEquals("13812345678", MainApplication.getAccountName());

        click(regist, R.id.register_email);
        ActivityRegistEmail email = next(regist);
        type(email, R.id.edit_account, "new1@example.cn");
        // Five characters are refused as too short, and PASSWORD, at eight, is accepted.
        type(email, R.id.edit_psw, "12345");
        click(email, R.id.btn_regist);
        toast(s(R.string.password_too_short));
        type(email, R.id.edit_psw, PASSWORD);
        click(email, R.id.btn_regist);
        until(() -> "new1@example.cn".equals(MainApplication.getAccountName()));
        assertEquals(ActivityMain.class.getName(), started(email).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordByEmailAndBySms() throws Exception {
        account("forget1@example.cn");
        MainApplication.clearUserInfo();
        ActivityLogin login = loginScreen();
        click(login, R.id.forgetpsw);
        ActivityForgetPsw forget = next(login);
        // An address with nothing after the @ fails the format check before any request.
        type(forget, R.id.edit_account, "forget1@");
        click(forget, R.id.btn_next_step);
        toast(s(R.string.account_format_incorrect));
        type(forget, R.id.edit_account, "forget1@例example.cn"); // a Chinese character typed into the account is dropped
        assertEquals("forget1@example.cn", text(forget, R.id.edit_account));
        type(forget, R.id.edit_account, "forget1@example.cn");
        click(forget, R.id.btn_next_step);
        // For an email account the reset is sent by mail and shown as a toast, with no further
        // screen.
        toast(s(R.string.reset_email_toast_success));

        registerPhone("13900000001");
        type(forget, R.id.edit_account, "13900000001");
        click(forget, R.id.btn_next_step);
        ActivityModifyMobilePsw sms = next(forget);
        assertEquals("13900000001", text(sms, R.id.edit_account));
        click(sms, R.id.getPsw);
        toast(s(R.string.get_verify_success));
        type(sms, R.id.edit_psw, code("13900000001"));
        type(sms, R.id.edit_newPsw, "newpass88");
        click(sms, R.id.verify_button);
        finished(sms);
        // The SMS screen's result is fed back by hand with request code 101, and on RESULT_OK the
        // forgot screen finishes.
        forget.onActivityResult(101, Activity.RESULT_OK, null);
        assertTrue(forget.isFinishing());
        // Logging in with the new password proves that the reset reached the cloud.
        login("13900000001", "newpass88");
    }

    /** A phone account made through the SDK the way the registration screens make one. */
    private static void registerPhone(String mobile) throws Exception {
        // 0 means still waiting, 1 means success, and any other value is the error code from
        // onError.
        final int[] state = {0};
        com.branoro.ai.b2b.models.ModelAccountManager m = com.branoro.ai.b2b.models.ModelAccountManager.getInstance();
        m.getVerifyCodeWithPhoneNumber(mobile, "1", null);
        until(() -> code(mobile) != null);
        m.regist(mobile, PASSWORD, true, code(mobile), new com.branoro.ai.b2b.models.ModelCallback() {
            public void onStart() {
            }

            public void onFinish(com.branoro.ai.b2b.models.ModelData data) {
                state[0] = 1;
            }

            public void onError(int code, String msg) {
                state[0] = code;
            }
        });
        until(() -> state[0] != 0);
        assertEquals(1, state[0]);
    }

    @Test
    public void personalInfoNicknameSignatureAndPassword() throws Exception {
        account("info1@example.cn");
        ActivityMain main = main();
        click(main, R.id.personal_info_area);
        ActivityAccountInfo info = next(main);

        click(info, R.id.account_nickname);
        ActivityModifyNickname nickname = next(info);
        // A nickname this long is refused with the too-long toast, and the screen stays open.
        type(nickname, R.id.edit_nickname, "小明的名字实在是太长太长太长了啊啊啊");
        right(nickname);
        toast(s(R.string.nickname_too_long));
        type(nickname, R.id.edit_nickname, "小明");
        right(nickname);
        finished(nickname);

        click(info, R.id.account_signature);
        ActivityModifySignature signature = next(info);
        type(signature, R.id.edit_signature, "今天天气很好");
        // The tip text follows what is typed: the six-character signature gives 24.
        assertEquals("24", text(signature, R.id.edit_tip));
        right(signature);
        finished(signature);
        // A new info screen is built from the same intent, so the checked texts come from stored
        // data and not from the old instance.
        info = org.robolectric.Robolectric.buildActivity(ActivityAccountInfo.class, info.getIntent()).setup().get();
        assertEquals("小明", text(info, R.id.account_nickname_text));
        assertEquals("今天天气很好", text(info, R.id.account_signature_text));
        assertEquals("小明", search("info1@example.cn").nickname); // the cloud has them
        assertEquals("今天天气很好", search("info1@example.cn").signature);

        click(info, R.id.account_password);
        ActivityModifyPassword password = next(info);
        type(password, R.id.edit_oldPsw, "wrong999");
        type(password, R.id.edit_newPsw, "newpass99");
        right(password);
        toast(s(R.string.old_password_error));
        type(password, R.id.edit_oldPsw, PASSWORD);
        right(password);
        finished(password);
        // Signing in with the new password shows that the change reached the cloud.
        login("info1@example.cn", "newpass99");
    }

    @Test
    public void bindMobile() throws Exception {
        account("bind1@example.cn");
        ActivityMain main = main();
        click(main, R.id.setting);
        ActivitySetting setting = next(main);
        // The setting row is handed to itemClick directly, as its click handler would.
        setting.itemClick(setting.findViewById(R.id.setting_account));
        ActivityAccountSecurity security = next(setting);
        click(security, R.id.account_bind_mobile);
        ActivityBindMobile bind = next(security);
        type(bind, R.id.edit_account, "13700000001");
        click(bind, R.id.getPsw);
        toast(s(R.string.get_verify_success));
        type(bind, R.id.edit_psw, code("13700000001"));
        right(bind);
        finished(bind);
        // The bind screen returns the new number in its result under "mobile".
        assertEquals("13700000001", org.robolectric.Shadows.shadowOf(bind).getResultIntent().getStringExtra("mobile"));
        // The bound number now signs in with the account's existing password.
        login("13700000001", PASSWORD);
    }
}
