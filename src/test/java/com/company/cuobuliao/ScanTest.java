/*
 * Robolectric tests of the teacher's QR scanning. A capture screen decodes a JSON code carrying a
 * student number and an exerciseID and uploads the chosen status, which the test reads back from
 * the test server with post. Scan settings, each a name plus tags with one marked default, supply
 * the capture screen's status buttons. They are added, changed, made default and deleted through
 * the list, add and change screens, whose ActivityControllers are paused and resumed so that a
 * resumed screen shows the changes the asserts expect. Results pages, refused codes, a retried
 * upload and failed reloads are checked against the same server, which several tests stop.
 */
package com.company.cuobuliao;

import static com.company.cuobuliao.TeacherHomeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.company.cuobuliao.fragment.TeacherFrag_1;
import com.company.cuobuliao.main.MainTeacherActivity;
import com.company.cuobuliao.ui.teacher.home.HomeListDetailActivity;
import com.company.cuobuliao.ui.teacher.scan.MyCapture2Activity;
import com.company.cuobuliao.ui.teacher.scan.MyCaptureActivity;
import com.company.cuobuliao.ui.teacher.scan.ScanAddSettingActivity;
import com.company.cuobuliao.ui.teacher.scan.ScanChangeSettingActivity;
import com.company.cuobuliao.ui.teacher.scan.ScanResultActivity;
import com.company.cuobuliao.ui.teacher.scan.ScanSettingListActivity;
import com.company.cuobuliao.view.MyAbSlidingTabView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BaseCaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanTest extends AppTestBase {

    @Test
    public void scansFromMainAndDetailScreensAreStoredAndCounted() throws Exception {
        ActivityController<MainTeacherActivity> main = teacherHome();
        ListView home = main.get().findViewById(R.id.listView);
        waitFor(() -> home.getAdapter().getCount() == 2);
        click(main.get(), R.id.rllyScan);
        MyCaptureActivity cap = start(waitForStarted(main.get()));
        // Status buttons appear only once the default setting has loaded, and tvSet shows that
        // setting's name.
        waitFor(() -> "优,良,差".equals(buttons(cap)));
        assertEquals("作业评价", text(cap, R.id.tvSet));
        // Picking the second button makes 良 the status for the next scan, and the stored record
        // then shows it.
        click(cap, R.id.tvstatus2);
        waitForToast("良");
        decode(cap, "{\"number\":\"101\",\"exerciseID\":\"2\"}");
        // The success toast is already the latest right after decode, before the upload reaches
        // the server, so the stored record is polled instead.
        assertEquals("扫描成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> stored("2").contains("\"张小明\",\"status\":\"良\""));

        lesson(home, 0, 1).performClick();
        HomeListDetailActivity detail = start(waitForStarted(main.get()));
        click(detail, R.id.rllyScan);
        MyCapture2Activity cap2 = start(waitForStarted(detail));
        waitFor(() -> "优,良,差".equals(buttons(cap2)));
        // A fresh capture screen from the detail page starts on the first status, so student 102
        // is stored as 优 even though 良 was picked on the main screen's scanner.
        decode(cap2, "{\"number\":\"102\",\"exerciseID\":\"2\"}");
        waitFor(() -> stored("2").contains("\"李小红\",\"status\":\"优\""));

        ((TeacherFrag_1) fragment(main.get(), TeacherFrag_1.class)).onRefresh();
        // After the refresh the lesson counts six students: 101 as 良, 102 as 优 and four unrated.
        waitFor(() -> home.getAdapter().getCount() == 2 && "4 未计,1 优,1 良,0 差".equals(counts(home, 0, 1)));
        lesson(home, 0, 1).performClick();
        HomeListDetailActivity again = start(waitForStarted(main.get()));
        // Percentages are truncated shares of six: 4/6 gives 66 and 1/6 gives 16, so the labels
        // add up to 98, not 100.
        waitFor(() -> "未计 4 66%,优 1 16%,良 1 16%,差 0 0%".equals(rings(page(again, "2"))));
    }

    @Test
    public void scanResultsShowTheLatestDayOfEachExercise() throws Exception {
        // Seeds scans on an earlier day: student 103 on exercise 3 and student 104 on exercise 2.
        post("action", "addscaninfo", "token", "1", "data",
                "[{\"number\":\"103\",\"status\":\"3\",\"exerciseID\":\"3\",\"time\":\"2020-5-6\"},"
                        + "{\"number\":\"104\",\"status\":\"1\",\"exerciseID\":\"2\",\"time\":\"2020-5-6\"}]");
        Activity main = login("13800000001", "123456");
        click(main, R.id.rllyScan);
        MyCaptureActivity cap = start(waitForStarted(main));
        waitFor(() -> "优,良,差".equals(buttons(cap)));
        decode(cap, "{\"number\":\"101\",\"exerciseID\":\"2\"}");
        waitFor(() -> stored("2").contains("\"张小明\",\"status\":\"优\""));
        decode(cap, "{\"number\":\"999\",\"exerciseID\":\"2\"}");
        waitForToast("该班级没有学号为999的学生");
        click(cap, R.id.tvScanResult);
        ScanResultActivity result = start(waitForStarted(cap));
        // Exercise 2 now has a scan from today, so only 101's 优 counts and 104's earlier scan is
        // left out: five of six are unrated, and 5/6 truncates to 83%.
        waitFor(() -> "未计 5 83%,优 1 16%,良 0 0%,差 0 0%".equals(rings(page(result, "2"))));
        assertEquals("三年级一班", text(result, R.id.tvClassName));
        // Student 101, scanned today, is listed after the five others.
        assertEquals("102,103,104,105,106,101", table(page(result, "2")));
        ((MyAbSlidingTabView) result.findViewById(R.id.mAbSlidingTabView)).getViewPager().setCurrentItem(2);
        // Exercise 3's latest day is the seeded one, where 103's posted status 3 shows as 差.
        waitFor(() -> "未计 5 83%,优 0 0%,良 0 0%,差 1 16%".equals(rings(page(result, "3"))));

        // Choosing the second class switches the pages to that class's students, 201 to 206.
        choose(result, R.id.lilyChooseClass, 1);
        waitFor(() -> page(result, "5") != null && "201,202,203,204,205,206".equals(table(page(result, "5"))));
        assertEquals("五年级二班", text(result, R.id.tvClassName));
    }

    @Test
    public void settingsAreAddedChangedMadeDefaultAndDeleted() throws Exception {
        Activity main = login("13800000001", "123456");
        click(main, R.id.rllyScan);
        // Built through a controller rather than start, so the capture screen can be paused and
        // resumed around the settings screens.
        ActivityController<MyCaptureActivity> cap = Robolectric.buildActivity(MyCaptureActivity.class, waitForStarted(main)).setup();
        waitFor(() -> "优,良,差".equals(buttons(cap.get())));
        // Paused as if covered by the settings list; the later resume is what lets it pick up a
        // changed default.
        cap.pause();
        ActivityController<ScanSettingListActivity> list = settingsOf(cap.get());
        ListView lv = list.get().findViewById(R.id.listScan);
        // [x] marks the default, and 作业评价 is the default at the start.
        waitFor(() -> "[x]作业评价:优,良,差|[ ]交作业:已交,未交".equals(settings(lv)));

        click(list.get(), R.id.rllyAddBtn);
        list.pause();
        ScanAddSettingActivity add = start(waitForStarted(list.get()));
        type(add, R.id.title, "背诵");
        fill(add, 0, "熟练", "5");
        // Row 1 stays blank, and the saved tags come out as 熟练,一般, so blank rows are dropped.
        fill(add, 2, "一般", "");
        click(add, R.id.rllySave);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        // The list shows the new setting only after it resumes.
        list.resume();
        waitFor(() -> "[x]作业评价:优,良,差|[ ]交作业:已交,未交|[ ]背诵:熟练,一般".equals(settings(lv)));

        lv.getAdapter().getView(2, null, lv).findViewById(R.id.add_setting_more).performClick();
        list.pause();
        ScanChangeSettingActivity change = start(waitForStarted(list.get()));
        assertEquals("背诵", text(change, R.id.title));
        // The change screen shows the saved tags as rows 0 and 1, so this overwrites 一般; the row
        // added next becomes row 2 and takes 未背.
        fill(change, 1, "生疏", "1");
        click(change, R.id.rllyAddBtn);
        fill(change, 2, "未背", "0");
        click(change, R.id.rllySave);
        waitForToast("修改成功");
        list.resume();
        waitFor(() -> "[x]作业评价:优,良,差|[ ]交作业:已交,未交|[ ]背诵:熟练,生疏,未背".equals(settings(lv)));

        // Tapping a row makes that setting the default and closes the list.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.rllyAll).performClick();
        waitFor(() -> list.get().isFinishing());
        cap.resume();
        // On resume the capture screen swaps its buttons for the new default's tags.
        waitFor(() -> "熟练,生疏,未背".equals(buttons(cap.get())));
        assertEquals("背诵", text(cap.get(), R.id.tvSet));
        decode(cap.get(), "{\"number\":\"101\",\"exerciseID\":\"2\"}");
        // With no button picked, a scan takes the default's first tag.
        waitFor(() -> stored("2").contains("\"张小明\",\"status\":\"熟练\""));

        cap.pause();
        ActivityController<ScanSettingListActivity> list2 = settingsOf(cap.get());
        ListView lv2 = list2.get().findViewById(R.id.listScan);
        waitFor(() -> settings(lv2).startsWith("[ ]作业评价"));
        // A row laid out in the ListView, not a fresh getView copy, receives the touches.
        View row = lv2.getChildAt(0).findViewById(R.id.rllyAll);
        // A down event, two seconds of looper time and then an up event make a long press, which
        // asks whether to delete the row; confirming deletes 作业评价.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        waitFor(() -> "[ ]交作业:已交,未交|[x]背诵:熟练,生疏,未背".equals(settings(lv2)));
        // Unlike choosing a default, deleting a setting keeps the list open.
        assertFalse(list2.get().isFinishing());
    }

    /** The detail screen's scanner, resumed after another setting was made default, scans with its first status. */
    @Test
    public void detailScannerTakesANewDefaultOnResume() throws Exception {
        // A second controller on the detail capture's intent gives a screen that can be paused and
        // resumed.
        ActivityController<MyCapture2Activity> cap = Robolectric.buildActivity(MyCapture2Activity.class,
                detailCapture().getIntent()).setup();
        waitFor(() -> "优,良,差".equals(buttons(cap.get())));
        cap.pause();
        ActivityController<ScanSettingListActivity> list = settingsOf(cap.get());
        ListView lv = list.get().findViewById(R.id.listScan);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Row 1 is 交作业, and tapping it makes it the default.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.rllyAll).performClick();
        waitFor(() -> list.get().isFinishing());
        cap.resume();
        waitFor(() -> "已交,未交".equals(buttons(cap.get())));
        decode(cap.get(), "{\"number\":\"101\",\"exerciseID\":\"2\"}");
        waitFor(() -> stored("2").contains("\"张小明\",\"status\":\"已交\""));
    }

    @Test
    public void codesWithoutTheKeysOrOfUnknownBooksAndStudentsAreRefused() throws Exception {
        MyCapture2Activity cap = detailCapture();
        // A code that is not JSON with both keys is refused at once, so this toast is checked
        // without waiting; the unknown student and the unknown book both wait for the server's
        // reply.
        decode(cap, "http://example.org/book/2");
        assertEquals("请扫描作业本后二维码", ShadowToast.getTextOfLatestToast());
        decode(cap, "{\"number\":\"999\",\"exerciseID\":\"2\"}");
        waitForToast("该班级没有学号为999的学生");
        decode(cap, "{\"number\":\"101\",\"exerciseID\":\"99\"}");
        waitForToast("作业本不存在");
        // Splitting on the 未计 status yields seven pieces, so six records are still unrated: none
        // of the refused codes stored anything.
        assertEquals(7, stored("2").split("\"status\":\"未计\"").length);
    }

    /** Without a default setting no buttons show and a scan is refused; an added setting becomes the default. */
    @Test
    public void withoutADefaultScansAreRefusedAndTheNextAddedSettingBecomesDefault() throws Exception {
        // Deletes settings on the server so that no default is left; 交作业 survives, as the later
        // list shows.
        post("action", "delscansettings", "token", "1", "id", "1,2,3");
        MyCapture2Activity cap = detailCapture();
        decode(cap, "{\"number\":\"101\",\"exerciseID\":\"2\"}");
        waitForToast("请先设置默认扫描状态");
        // With no default, every status view is hidden.
        assertEquals("", buttons(cap));

        ActivityController<ScanSettingListActivity> list = settingsOf(cap);
        click(list.get(), R.id.rllyAddBtn);
        list.pause();
        ScanAddSettingActivity add = start(waitForStarted(list.get()));
        click(add, R.id.rllySave);
        assertEquals("请设置名称", ShadowToast.getTextOfLatestToast());
        // The title is still empty, yet the seven-character tag is refused first, so tag length is
        // checked before the name.
        fill(add, 0, "一二三四五六七", "");
        click(add, R.id.rllySave);
        assertEquals("状态长度过长", ShadowToast.getTextOfLatestToast());
        fill(add, 0, "", "");
        type(add, R.id.title, "交作业");
        click(add, R.id.rllySave);
        assertEquals("请输入状态", ShadowToast.getTextOfLatestToast());
        // The screen opens with at least three rows, so 13 clicks reach the 15-row cap and the
        // last click is refused.
        for (int i = 0; i < 13; i++) click(add, R.id.rllyAddBtn);
        assertEquals("最多可添加15个状态", ShadowToast.getTextOfLatestToast());
        // Row 14 is the fifteenth row; saving under 交作业, a name already taken, adds nothing, as
        // the final list with a single unchanged 交作业 shows.
        fill(add, 14, "熟练", "5");
        click(add, R.id.rllySave);
        type(add, R.id.title, "背诵");
        click(add, R.id.rllySave);
        waitForToast("添加成功");
        list.resume();
        ListView lv = list.get().findViewById(R.id.listScan);
        // A setting added while no default exists is made the default.
        waitFor(() -> "[ ]交作业:已交,未交|[x]背诵:熟练".equals(settings(lv)));
        // A new capture screen on the same intent loads the new default's tags.
        MyCapture2Activity again = start(cap.getIntent());
        waitFor(() -> "熟练".equals(buttons(again)));
    }

    /** A scan whose upload fails is sent again 10 s later, not at once over and over. */
    @Test
    public void aFailedUploadIsSentAgainLater() throws Exception {
        MyCapture2Activity cap = detailCapture();
        waitFor(() -> "优,良,差".equals(buttons(cap)));
        // The app server is stopped and its port taken by a bare socket, so uploads reach this
        // test but get no reply.
        server.stop();
        AtomicInteger tries = new AtomicInteger();
        try (ServerSocket down = new ServerSocket(server.getPort(), 50, InetAddress.getLoopbackAddress())) {
            // Counts uploads until the try block closes the socket, which makes accept throw and
            // ends the thread.
            new Thread(() -> {
                try {
                    while (true) { if (isUpload(down.accept())) tries.incrementAndGet(); }
                } catch (IOException closed) { }
            }).start();
            decode(cap, "{\"number\":\"101\",\"exerciseID\":\"2\"}");
            waitFor(() -> tries.get() > 0);
            // About half a second of real time passes while the looper runs due tasks without
            // advancing its clock, so an immediate retry would show up here.
            for (int i = 0; i < 25; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
            assertEquals(1, tries.get());
            // Advancing the looper clock by ten seconds lets the delayed retry run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> tries.get() == 2);
        }
    }

    /** The results screen opens on the class it is given; a page that cannot load says so and drops its dialog. */
    @Test
    public void scanResultsOpenOnTheGivenClassAndReportAPageThatCannotLoad() throws Exception {
        Activity main = login("13800000001", "123456");
        // The classId extra opens the screen on 五年级二班 rather than on the first class.
        ScanResultActivity result = start(new Intent(main, ScanResultActivity.class).putExtra("classId", "2"));
        waitFor(() -> page(result, "4") != null && "201,202,203,204,205,206".equals(table(page(result, "4"))));
        assertEquals("五年级二班", text(result, R.id.tvClassName));
        // With the server stopped, the page switched to next cannot load: its toast appears and
        // its loading dialog is dismissed.
        server.stop();
        ((MyAbSlidingTabView) result.findViewById(R.id.mAbSlidingTabView)).getViewPager().setCurrentItem(2);
        waitForToast("获取数据失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A reload of the settings list that fails leaves no rows of the emptied list on screen. */
    @Test
    public void settingsListShowsNoStaleRowsWhenAReloadFails() throws Exception {
        Activity main = login("13800000001", "123456");
        click(main, R.id.rllyScan);
        ActivityController<ScanSettingListActivity> list = settingsOf(start(waitForStarted(main)));
        ListView lv = list.get().findViewById(R.id.listScan);
        waitFor(() -> "[x]作业评价:优,良,差|[ ]交作业:已交,未交".equals(settings(lv)));
        server.stop();
        // Pausing and resuming reloads the list; with the server gone the load fails, its dialog
        // closes and the emptied list lays out no rows.
        list.pause().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> lv.getChildCount() == 0);
    }

    // ---- helpers

    /** Reads a request that reached the stopped server and drops it; other screens' requests don't count. */
    private static boolean isUpload(Socket request) throws IOException {
        // Reads until the marker appears or the stream ends, then closes the socket without any
        // reply.
        StringBuilder seen = new StringBuilder();
        try (Socket s = request) {
            // If the marker never arrives, a read blocks for at most 500 ms, and the timeout ends
            // the loop with whatever was read.
            s.setSoTimeout(500);
            byte[] buffer = new byte[8192];
            // Chunks are appended before the search, so a marker split across two reads is still
            // found.
            for (int n; seen.indexOf("action=addscaninfo") < 0 && (n = s.getInputStream().read(buffer)) > 0; ) {
                seen.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            }
        } catch (SocketTimeoutException headersOnly) { }
        return seen.indexOf("action=addscaninfo") >= 0;
    }

    /**
     * Logs in, waits for both home entries, opens lesson (0, 1)'s detail screen and returns the
     * capture screen started by its scan button.
     */
    private MyCapture2Activity detailCapture() throws Exception {
        Activity main = login("13800000001", "123456");
        ListView home = main.findViewById(R.id.listView);
        waitFor(() -> home.getAdapter().getCount() == 2);
        lesson(home, 0, 1).performClick();
        HomeListDetailActivity detail = start(waitForStarted(main));
        click(detail, R.id.rllyScan);
        return start(waitForStarted(detail));
    }

    /**
     * Opens the settings list from a capture screen and runs it through setup, so callers can
     * pause and resume it.
     */
    private static ActivityController<ScanSettingListActivity> settingsOf(Activity cap) throws Exception {
        click(cap, R.id.lilySet);
        return Robolectric.buildActivity(ScanSettingListActivity.class, waitForStarted(cap)).setup();
    }

    /** The camera's part: a decoded QR code handed to the capture screen. */
    private static void decode(BaseCaptureActivity c, String text) {
        c.dealDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null, 1f);
    }

    /**
     * Joins the texts of the visible tvstatus1 to tvstatus15 views in id order, comma separated;
     * hidden views are skipped, so no default gives an empty string.
     */
    private static String buttons(Activity cap) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            TextView t = cap.findViewById(cap.getResources().getIdentifier("tvstatus" + i, "id", cap.getPackageName()));
            if (t.getVisibility() == View.VISIBLE) sb.append(sb.length() > 0 ? "," : "").append(t.getText());
        }
        return sb.toString();
    }

    /** Today's scans of an exercise of class 1, as the server has them. */
    private String stored(String exercise) throws Exception {
        return post("action", "getscaninfolist", "token", "1", "classID", "1", "exerciseID", exercise, "isNew", "0");
    }

    /** The settings list as "[x]name:tags|..." ([x] = default). */
    private static String settings(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // getView without a recycled view builds each row fresh, so every item is read,
            // including rows that are not laid out.
            View row = lv.getAdapter().getView(i, null, lv);
            sb.append(i > 0 ? "|" : "").append(((CheckBox) row.findViewById(R.id.checkBox)).isChecked() ? "[x]" : "[ ]")
                    .append(text(row, R.id.setting_name)).append(':').append(text(row, R.id.setting_content));
        }
        return sb.toString();
    }

    private static void fill(Activity a, int row, String tag, String score) {
        // row is the child index inside lilySettingAdd; edtvPoint takes the tag and edtvScore the
        // score.
        View v = ((ViewGroup) a.findViewById(R.id.lilySettingAdd)).getChildAt(row);
        ((TextView) v.findViewById(R.id.edtvPoint)).setText(tag);
        ((TextView) v.findViewById(R.id.edtvScore)).setText(score);
    }
}
