/*
 * Drives the account screens end to end against the server that AppTestBase starts: registration,
 * login, password reset, sign-in through the weibo, weixin and qq buttons, and profile edits. Each
 * step opens or follows a screen, types into its fields, clicks and settles. It then checks the
 * latest toast or dialog, the stored preferences and LoginUtils.hasLogin. Codes sent by SMS or
 * e-mail are read back from server.outbox by mobile number or address. Several tests rely on the
 * seeded user whose mobile logIn uses.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belriro.util.Code;
import com.belriro.util.LoginUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {

    /** Registration through its three screens; returns the SMS screen before the code is typed. */
    private RegisterThreeActivity registerUpToCode(String mobile) {
        // Each step follows the screen the previous click started; follow fails if another screen
        // started instead.
        RegisterActivity first = open(RegisterActivity.class);
        type(first, R.id.textView2, mobile);
        click(first, R.id.button1);
        RegisterSecondActivity second = follow(RegisterSecondActivity.class);
        type(second, R.id.editText1, "secret1");
        type(second, R.id.editText2, "secret1");
        click(second, R.id.button1);
        return follow(RegisterThreeActivity.class);
    }

    private void enterCode(BaseCodeActivity act, String code) {
        type(act, R.id.editText1, code);
        click(act, R.id.button1);
    }

    @Test
    public void registerLogsInAndOpensMe() {
        RegisterThreeActivity three = registerUpToCode("13911112222");
        // A resend button counting down shows the first code went out before any code is typed.
        assertTrue(((Button) three.findViewById(R.id.button2)).getText().toString().startsWith("重新发送("));
        // A made-up code is refused first; then the code the server recorded for this mobile is
        // accepted.
        enterCode(three, "12345");
        assertEquals("验证码不正确", toast());

        enterCode(three, server.outbox.get("13911112222"));
        assertEquals("注册成功", toast());
        assertTrue(LoginUtils.hasLogin());
        assertEquals("13911112222", ExamApplication.getString("mobile", ""));
        // Registration ends by starting MainActivity on the user tab.
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("user", main.getStringExtra("init_tab"));
    }

    @Test
    public void registerChecksItsFields() {
        RegisterActivity first = open(RegisterActivity.class);
        // Seven digits fail the mobile format check.
        type(first, R.id.textView2, "1391111");
        click(first, R.id.button1);
        assertEquals("手机号码格式不正确", toast());

        // The seeded mobile is already registered, so the refusal comes as a dialog, not a toast.
        type(first, R.id.textView2, "13800000000");
        click(first, R.id.button1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的手机号已经注册过学宝会员。请使用手机号直接登录", dialog.getContentView().getText().toString());

        type(first, R.id.textView2, "13911113333");
        click(first, R.id.button1);
        RegisterSecondActivity second = follow(RegisterSecondActivity.class);
        // Five characters are under the minimum; the next try passes the length check but not the
        // confirmation.
        type(second, R.id.editText1, "12345");
        click(second, R.id.button1);
        assertEquals("密码至少6位", toast());
        type(second, R.id.editText1, "123456");
        type(second, R.id.editText2, "654321");
        click(second, R.id.button1);
        assertEquals("密码与确认密码不一致", toast());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswords() {
        // Removes the email key from the first seeded user in the server's data before logging in.
        server.db.getJSONArray("users").getJSONObject(0).remove("email");
        LoginActivity login = open(LoginActivity.class);
        // An empty account, then an empty password, then a wrong password are each refused in
        // turn, and no login is stored.
        click(login, R.id.button1);
        assertEquals("请填写账号", toast());
        type(login, R.id.editText1, "13800000000");
        click(login, R.id.button1);
        assertEquals("请填写密码", toast());
        type(login, R.id.editText2, "wrong1");
        click(login, R.id.button1);
        assertEquals("账号或密码不正确", toast());
        assertFalse(LoginUtils.hasLogin());

        type(login, R.id.editText2, "123456");
        click(login, R.id.button1);
        assertTrue(LoginUtils.hasLogin());
        assertEquals("学宝同学", ExamApplication.getString("nickname", ""));
        assertEquals("union1", ExamApplication.getString("union_id", ""));
        // A successful login closes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void needsLoginScreensOpenTheLoginFirst() {
        // Opened with no login, the email screen closes itself and starts LoginActivity.
        ProfileEmailActivity email = open(ProfileEmailActivity.class);
        assertTrue(email.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordSetsANewOneAndLogsIn() {
        ForgetPasswordActivity first = open(ForgetPasswordActivity.class);
        type(first, R.id.textView5, "13800000000");
        type(first, R.id.editText1, "0000");
        click(first, R.id.button1);
        assertEquals("验证码不正确", toast());
        // The captcha check takes the Code singleton's current code typed in lower case.
        type(first, R.id.editText1, Code.getInstance().getCode().toLowerCase());
        click(first, R.id.button1);

        ForgetPasswordSecondActivity second = follow(ForgetPasswordSecondActivity.class);
        // The SMS code for the seeded mobile moves the reset on to its last screen.
        enterCode(second, server.outbox.get("13800000000"));
        ForgetPasswordThreeActivity three = follow(ForgetPasswordThreeActivity.class);
        type(three, R.id.textView6, "newpass");
        // A confirmation one character short is refused before the matching one logs in.
        type(three, R.id.textView9, "newpas");
        click(three, R.id.button1);
        assertEquals("确认密码应与新密码一致", toast());
        type(three, R.id.textView9, "newpass");
        click(three, R.id.button1);
        assertEquals("登录成功", toast());
        assertTrue(LoginUtils.hasLogin());

        LoginUtils.logout(three, 0);
        LoginActivity login = open(LoginActivity.class);
        // Only the password is typed: the account field must already hold the mobile, since an
        // empty account is refused, as the login test shows.
        type(login, R.id.editText2, "newpass");
        click(login, R.id.button1);
        assertTrue(LoginUtils.hasLogin());
    }

    @Test
    public void weiboWithoutALinkedAccountIsAMemberUntilRegistrationLinksIt() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_weibo);
        authorize("微博用户");
        // An unlinked weibo sign-in closes the login screen and leaves SysUtils.hasSso true
        // without logging in.
        until(() -> login.isFinishing());
        assertTrue(com.belriro.util.SysUtils.hasSso());
        assertEquals("新浪", LoginUtils.ssoTypeStr());
        assertFalse(LoginUtils.hasLogin());

        // Registering while that identity is held links it, and bind is stored as 1.
        enterCode(registerUpToCode("13922223333"), server.outbox.get("13922223333"));
        assertTrue(LoginUtils.hasLogin());
        assertEquals("1", ExamApplication.getString("bind", ""));

        LoginUtils.logout(login, 0);
        LoginActivity again = open(LoginActivity.class);
        click(again, R.id.btn_weibo);
        authorize("微博用户");
        // After logout, the same weibo account logs straight into the mobile that registration
        // linked.
        until(() -> LoginUtils.hasLogin());
        assertEquals("13922223333", ExamApplication.getString("mobile", ""));
    }

    @Test
    public void weixinMemberLeavesThroughBindActivity() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_weixin);
        authorize("微信用户");
        // The weixin sign-in passes through WXEntryActivity before the login screen closes.
        follow(com.belriro.exam.wxapi.WXEntryActivity.class);
        until(() -> login.isFinishing());
        // On this route the stored sso_type is 3 and sso_uid starts with wx.
        assertEquals(3, ExamApplication.getInt("sso_type", 0));
        assertTrue(ExamApplication.getString("sso_uid", "").startsWith("wx"));

        LoginActivity again = open(LoginActivity.class);
        // The login screen shows textView3 to this member; it leads to BindActivity, whose button2
        // drops the sso identity.
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.textView3).getVisibility());
        click(again, R.id.textView3);
        BindActivity bind = follow(BindActivity.class);
        click(bind, R.id.button2);
        assertFalse(com.belriro.util.SysUtils.hasSso());
    }

    @Test
    public void profileLinksQqWhichThenLogsIn() {
        logIn();
        ProfileActivity profile = open(ProfileActivity.class);
        TextView qq = (TextView) profile.findViewById(R.id.set_qq_item).findViewById(R.id.ll_set_hint_text);
        // Row hints are read from each row's ll_set_hint_text; this one turns to linked after qq
        // is authorized.
        assertEquals("未绑定", qq.getText().toString());
        click(profile, R.id.set_qq_item);
        authorize("qq用户");
        assertEquals("绑定成功", toast());
        assertEquals("已绑定", qq.getText().toString());

        LoginUtils.logout(profile, 0);
        LoginActivity login = open(LoginActivity.class);
        // Once linked, a qq sign-in logs into the seeded mobile.
        click(login, R.id.btn_qq);
        authorize("qq用户");
        until(() -> LoginUtils.hasLogin());
        assertEquals("13800000000", ExamApplication.getString("mobile", ""));

        ProfileActivity linked = open(ProfileActivity.class);
        click(linked, R.id.set_qq_item);
        // Clicking a linked row asks for confirmation before unlinking; afterwards a qq sign-in
        // again yields only an sso identity.
        confirm();
        assertEquals("解除绑定成功", toast());
        assertEquals("未绑定", hint(linked, R.id.set_qq_item));
        LoginUtils.logout(linked, 0);
        LoginActivity unlinked = open(LoginActivity.class);
        click(unlinked, R.id.btn_qq);
        authorize("qq用户");
        until(() -> unlinked.isFinishing());
        assertTrue(com.belriro.util.SysUtils.hasSso());
        assertFalse(LoginUtils.hasLogin());
    }

    @Test
    public void profileEditsAreStoredAndShown() {
        logIn();
        ProfileActivity profile = open(ProfileActivity.class);

        // Each edit opens its own screen from the profile row, and the profile, still open, shows
        // the new value once the replies settle.
        click(profile, R.id.set_username_item);
        ProfileUsernameActivity username = follow(ProfileUsernameActivity.class);
        // An empty nickname is refused before the valid one is saved.
        type(username, R.id.textView3, "");
        click(username, R.id.button1);
        assertEquals("昵称不能为空", toast());
        type(username, R.id.textView3, "新昵称");
        click(username, R.id.button1);
        assertEquals("昵称已修改", toast());
        assertEquals("新昵称", hint(profile, R.id.set_username_item));

        click(profile, R.id.set_nickname_item);
        ProfileNicknameActivity nickname = follow(ProfileNicknameActivity.class);
        type(nickname, R.id.textView3, "张三");
        // The menu click bypasses click(), so settle is called by hand to deliver the save reply.
        org.robolectric.Shadows.shadowOf(nickname).clickMenuItem(R.id.menu_save);
        settle();
        assertEquals("张三", hint(profile, R.id.set_nickname_item));

        click(profile, R.id.set_email_item);
        ProfileEmailActivity email = follow(ProfileEmailActivity.class);
        type(email, R.id.textView3, "new@belriro.example");
        type(email, R.id.textView5, "wrong1");
        click(email, R.id.button1);
        // A wrong login password blocks the email change; the right one leads to a code screen,
        // fed from the outbox by the new address.
        assertEquals("登录密码不正确", toast());
        type(email, R.id.textView5, "123456");
        click(email, R.id.button1);
        ProfileEmailCodeActivity emailCode = follow(ProfileEmailCodeActivity.class);
        type(emailCode, R.id.editText1, server.outbox.get("new@belriro.example"));
        click(emailCode, R.id.button1);
        assertEquals("邮箱已修改", toast());
        assertEquals("new@belriro.example", hint(profile, R.id.set_email_item));

        click(profile, R.id.set_mobile_item);
        ProfileMobileActivity mobile = follow(ProfileMobileActivity.class);
        type(mobile, R.id.textView3, "13966667777");
        type(mobile, R.id.textView5, "123456");
        click(mobile, R.id.button1);
        ProfileMobileCodeActivity mobileCode = follow(ProfileMobileCodeActivity.class);
        enterCode(mobileCode, server.outbox.get("13966667777"));
        assertEquals("手机号已修改", toast());
        assertEquals("13966667777", hint(profile, R.id.set_mobile_item));
        // Changing the mobile also starts another screen; the test checks only that some screen
        // started.
        assertNotNull(nextStarted());
    }

    /**
     * Returns the text of the hint view inside a profile row, looked up by the row's id.
     */
    private static String hint(ProfileActivity profile, int row) {
        return ((TextView) profile.findViewById(row).findViewById(R.id.ll_set_hint_text)).getText().toString();
    }
}
