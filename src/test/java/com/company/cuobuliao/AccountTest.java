/*
 * Drives the account screens end to end under Robolectric, against the AppServer that AppTestBase
 * starts fresh for each test. Tests type into views and click, poll the main looper until a toast
 * or a started intent appears, then build the activity the intent names. The seed phone numbers
 * lead to different places: the teacher home, the parent home, or binding for a parent who has not
 * yet bound a student. A refusal is checked by its toast plus no started activity, and logout by
 * the userInfo preferences losing their id key.
 */
package com.company.cuobuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.connection.NetWork;
import com.company.cuobuliao.main.MainParentsActivity;
import com.company.cuobuliao.main.MainTeacherActivity;
import com.company.cuobuliao.ui.useroperation.forgetpwd.ForgetPwdActivity;
import com.company.cuobuliao.ui.useroperation.login.LoginActivity;
import com.company.cuobuliao.ui.useroperation.register.Banding2Activity;
import com.company.cuobuliao.ui.useroperation.register.BandingActivity;
import com.company.cuobuliao.ui.useroperation.register.RegisterActivity;
import com.company.cuobuliao.ui.useroperation.register.RegisterOkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** Account jobs: login, register, bind a student, reset the password, log out. */
public class AccountTest extends AppTestBase {

    /** Fills in and submits the login form; returns the login screen. */
    private static LoginActivity submitLogin(String phone, String pwd) {
        // setupActivity runs create, start and resume, so the form's views exist before typing.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edtvPhone, phone);
        type(login, R.id.edtvPwd, pwd);
        click(login, R.id.tvLogin);
        return login;
    }

    /** Opens a screen through a link on the login screen. */
    private static <T extends Activity> T fromLogin(int linkId) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, linkId);
        // The click only records the intent on the activity's shadow; start then builds and shows
        // the screen it names.
        return start(waitForStarted(login));
    }

    /** Types the phone, asks the server for an SMS code and returns the code it "sent". */
    private static String smsCode(Activity a, String phone) throws Exception {
        // Clearing the latest toast keeps waitForToast from matching an identical toast left by an
        // earlier step.
        ShadowToast.reset();
        type(a, R.id.edtvPhone, phone);
        click(a, R.id.tvGetCode);
        waitForToast("验证码已发送");
        // The server keeps the last code it generated for each phone, so the test can type the
        // code without any SMS.
        return AppServer.lastSmsCode(phone);
    }

    private static void refused(Activity a, int buttonId, String msg) throws Exception {
        ShadowToast.reset();
        click(a, buttonId);
        waitForToast(msg);
        // getNextStartedActivity also removes the intent it returns; null here proves the button
        // started no screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * The private "userInfo" preferences file, whose id keys teacherAndParentLogOut checks before
     * and after logout.
     */
    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void teacherLogsIn() throws Exception {
        Activity main = login("13800000001", "123456");
        assertTrue(main instanceof MainTeacherActivity);
        MyApplication app = (MyApplication) main.getApplication();
        assertEquals("王老师", app.getUserInfo().getName());
        // Calling onCreate again makes the application load its user info anew; the subject check
        // after it shows that the login saved the data.
        app.onCreate(); // the app started again reads back what the login saved
        assertEquals("数学", app.getUserInfo().getSubject());
        ListView classes = main.findViewById(R.id.listView);
        // The class list fills asynchronously, so the test polls until the adapter holds the
        // seeded two classes.
        waitFor(() -> classes.getAdapter().getCount() == 2);
    }

    @Test
    public void parentLogsIn() throws Exception {
        Activity main = login("13800000002", "123456");
        assertTrue(main instanceof MainParentsActivity);
        assertEquals("张小明", ((TextView) main.findViewById(R.id.tvStudentName)).getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = submitLogin("", "123456");
        // Empty fields are refused with an immediate toast, so the toast is read directly without
        // waiting.
        assertEquals("用户名不能为空，请输入用户名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        login = submitLogin("13800000001", "");
        assertEquals("密码不能为空，请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        login = submitLogin("13800000001", "654321");
        // A wrong password needs the server's reply, so this toast is polled for.
        waitForToast("账号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void teacherRegistersAndLogsIn() throws Exception {
        RegisterActivity reg = fromLogin(R.id.tvRegister);
        String code = smsCode(reg, "13900000009");
        type(reg, R.id.edtvPwd, "abc123");
        type(reg, R.id.edtvCode, code);
        click(reg, R.id.tvRegister);
        // A registration left with the default role leads to RegisterOkActivity, and the new
        // number can log in at once.
        assertTrue(start(waitForStarted(reg)) instanceof RegisterOkActivity);
        assertTrue(login("13900000009", "abc123") instanceof MainTeacherActivity);
    }

    @Test
    public void registeredParentBindsStudentThenLogsIn() throws Exception {
        RegisterActivity reg = fromLogin(R.id.tvRegister);
        // Checking the parents box makes the registration lead to BandingActivity instead of
        // RegisterOkActivity.
        click(reg, R.id.chbParents);
        String code = smsCode(reg, "13900000008");
        type(reg, R.id.edtvPwd, "abc123");
        type(reg, R.id.edtvCode, code);
        click(reg, R.id.tvRegister);
        BandingActivity banding = start(waitForStarted(reg));
        type(banding, R.id.edtvCode, "A3001");
        click(banding, R.id.tvSubmit);
        Banding2Activity banding2 = start(waitForStarted(banding));
        type(banding2, R.id.edtvNumber, "102");
        type(banding2, R.id.edtvName, "李小红");
        click(banding2, R.id.tvSubmit);
        // After binding that started from registration, the screen only finishes and starts
        // nothing; the next login shows the bound student.
        waitFor(banding2::isFinishing);
        assertNull(shadowOf(banding2).getNextStartedActivity());
        Activity main = login("13900000008", "abc123");
        assertEquals("李小红", ((TextView) main.findViewById(R.id.tvStudentName)).getText().toString());
    }

    @Test
    public void smsCodeRefusals() throws Exception {
        RegisterActivity reg = fromLogin(R.id.tvRegister);
        type(reg, R.id.edtvPhone, "13800000001");
        // A number that is already registered is refused both when asking for a code and when
        // registering with a made-up code.
        refused(reg, R.id.tvGetCode, "该手机号已注册");
        type(reg, R.id.edtvPwd, "abc123");
        type(reg, R.id.edtvCode, "1");
        refused(reg, R.id.tvRegister, "该手机号已注册");
        smsCode(reg, "13900000007");
        // The "1" typed earlier is still in the code field after a real code was requested, so
        // registering is refused for the wrong code.
        refused(reg, R.id.tvRegister, "验证码错误");

        ForgetPwdActivity forget = fromLogin(R.id.tvForgetPwd);
        type(forget, R.id.edtvPhone, "13900000006");
        // The reset screen mirrors this: an unknown number gets no code, and a wrong code leaves
        // the screen open and the old password still working.
        refused(forget, R.id.tvGetCode, "该手机号未注册");
        smsCode(forget, "13800000001");
        type(forget, R.id.edtvCode, "1");
        type(forget, R.id.edtvPwd, "newpw1");
        refused(forget, R.id.tvSubmit, "验证码错误");
        assertFalse(forget.isFinishing());
        assertTrue(login("13800000001", "123456") instanceof MainTeacherActivity);
    }

    @Test
    public void unboundParentBindsFromLogin() throws Exception {
        LoginActivity login = submitLogin("13800000003", "123456");
        Intent next = waitForStarted(login);
        // This login starts binding and also shows a toast containing the expected phrase;
        // String.valueOf keeps a missing toast from throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("请先绑定"));
        BandingActivity banding = start(next);
        type(banding, R.id.edtvCode, "A3001");
        click(banding, R.id.tvSubmit);
        Banding2Activity banding2 = start(waitForStarted(banding));
        type(banding2, R.id.edtvNumber, "103");
        type(banding2, R.id.edtvName, "王浩");
        click(banding2, R.id.tvSubmit);
        // Binding reached from login continues to the parent home, unlike binding reached from
        // registration.
        Activity main = start(waitForStarted(banding2));
        assertTrue(main instanceof MainParentsActivity);
        assertEquals("王浩", ((TextView) main.findViewById(R.id.tvStudentName)).getText().toString());
        ListView exercises = main.findViewById(R.id.listView);
        // The adapter count includes header views, so they are subtracted to count only the
        // exercise rows.
        waitFor(() -> exercises.getAdapter().getCount() - exercises.getHeaderViewsCount() == 3);
    }

    @Test
    public void bindRefusesUnknownCodeAndStudent() throws Exception {
        BandingActivity banding = start(waitForStarted(submitLogin("13800000003", "123456")));
        type(banding, R.id.edtvCode, "Z9999");
        // An unknown class code is refused, and another seeded code is then accepted.
        refused(banding, R.id.tvSubmit, "班级码不存在");
        type(banding, R.id.edtvCode, "B5002");
        click(banding, R.id.tvSubmit);
        Banding2Activity banding2 = start(waitForStarted(banding));
        type(banding2, R.id.edtvNumber, "101");
        type(banding2, R.id.edtvName, "张小明");
        // This number and name pair is refused for the code just accepted; the back button then
        // finishes the screen.
        refused(banding2, R.id.tvSubmit, "未找到该学生，请核对学号和姓名");
        click(banding2, R.id.rllyBack);
        assertTrue(banding2.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        ForgetPwdActivity forget = fromLogin(R.id.tvForgetPwd);
        type(forget, R.id.edtvCode, smsCode(forget, "13800000001"));
        type(forget, R.id.edtvPwd, "newpw1");
        click(forget, R.id.tvSubmit);
        waitFor(forget::isFinishing);
        // The old password is now refused, and the new one logs in.
        submitLogin("13800000001", "123456");
        waitForToast("账号或密码错误");
        assertTrue(login("13800000001", "newpw1") instanceof MainTeacherActivity);
    }

    /** Taps the main screen's "me" tab, then exit, and confirms; returns what was started. */
    private static Intent logOut(Activity main) throws Exception {
        main.findViewById(R.id.rllyMe).performClick();
        // Idling lets the tab switch finish before its exit button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rllyRight).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void teacherAndParentLogOut() throws Exception {
        Activity teacher = login("13800000001", "123456");
        // Teacher and parent logins save different id keys, and logout removes each one.
        assertTrue(saved().contains(NetWork.CONFIG_USER_ID));
        assertEquals(LoginActivity.class.getName(), logOut(teacher).getComponent().getClassName());
        assertFalse(saved().contains(NetWork.CONFIG_USER_ID));

        Activity parent = login("13800000002", "123456");
        assertTrue(saved().contains(NetWork.CONFIG_ID_P));
        assertEquals(LoginActivity.class.getName(), logOut(parent).getComponent().getClassName());
        assertFalse(saved().contains(NetWork.CONFIG_ID_P));
    }
}
