/*
 * Exercises the parent side of the app. Most tests first shape the server's state by posting
 * actions straight to it (scans, bindings, learning goals, wrong questions), then log in as a seed
 * parent and drive the screens. List rows are read by asking each adapter for a fresh view, not
 * from what is laid out. Several tests then post again to check what the app changed on the
 * server. Picture tests point the oss.dir property at a new temp directory and wait for one file
 * in its cuobl/Images folder. NATIVE graphics mode lets bitmaps be drawn and compressed.
 */
package com.company.cuobuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.cuobuliao.fragment.ParentsMeFrag;
import com.company.cuobuliao.main.MainParentsActivity;
import com.company.cuobuliao.ui.useroperation.login.LoginActivity;
import com.company.cuobuliao.view.FileUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParentTest extends AppTestBase {

    /** The teacher scans a student's exercise with a status id (1 优, 2 良, 3 差) on a day ("" today). */
    private void scan(String number, String exercise, String status, String day) throws Exception {
        // The data field is a JSON array holding one scan; an empty day is sent as an empty time
        // string.
        post("action", "addscaninfo", "data", "[{\"number\":\"" + number + "\",\"exerciseID\":\"" + exercise
                + "\",\"status\":\"" + status + "\",\"time\":\"" + day + "\"}]");
    }

    /** Binds the seed's unbound parent (13800000003) to 李小红 (id 2, number 102). */
    private void bindSecondParent() throws Exception {
        post("action", "setstudentinmanager", "token", "3", "code", "A3001", "number", "102", "name", "李小红");
    }

    private static View fragView(Activity main, Class<?> c) {
        // Returns the root view of the first attached fragment of type c, or null while none is
        // attached, which callers poll on.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return f.getView();
        }
        return null;
    }

    private static View row(ListView lv, int position) {
        // Passing no convertView makes the adapter build a new row from its current data,
        // including rows that are not on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int images(View row, int strip, int segment) {
        // Finds the segment'th child of the given strip and counts the views in its lilyImage
        // container.
        ViewGroup seg = (ViewGroup) ((ViewGroup) row.findViewById(strip)).getChildAt(segment);
        return ((ViewGroup) seg.findViewById(R.id.lilyImage)).getChildCount();
    }

    @Test
    public void homeShowsScanStatisticsPieAndTargets() throws Exception {
        bindSecondParent();
        // One goal request, the other parent's status update and three of today's scans, all in
        // place before the parent logs in.
        post("action", "addlearninggoals", "token", "2", "id", "1", "data", "[{\"ID\":\"2\"}]");
        post("action", "updatelearninggoals", "token", "3", "id", "1", "status", "1");
        scan("101", "2", "1", "");
        scan("102", "2", "2", "");
        scan("102", "1", "1", "");
        Activity main = login("13800000002", "123456");
        View home = main.getWindow().getDecorView();
        ListView list = main.findViewById(R.id.listView);
        // Polls on both the row count and a score text, so the assertions below do not run before
        // either has loaded.
        waitFor(() -> list.getAdapter().getCount() == 4 && text(home, R.id.tvMostScore).equals("5"));
        assertEquals("3", text(home, R.id.tvAllScore));
        View aim = ((ViewGroup) main.findViewById(R.id.lilyAim)).getChildAt(0);
        assertEquals("李小红", text(aim, R.id.tvName));
        assertEquals("5", text(aim, R.id.tvScore));
        // Rows are taken by adapter position: position 2 is expected to be the maths book and
        // position 1 the Chinese book.
        View math = row(list, 2);
        assertEquals("数学练习册", text(math, R.id.tvLessonName));
        assertEquals("4\n未计", text(math, R.id.tvNumA));
        assertEquals("1\n优", text(math, R.id.tvNumB));
        assertEquals("1\n良", text(math, R.id.tvNumC));
        assertEquals(1, images(math, R.id.lilyMe, 1));
        assertEquals(1, images(math, R.id.lilyHead, 2));
        // The pattern accepts any HH:mm, because scans posted with an empty day carry the current
        // time.
        assertTrue(text(math, R.id.tvTime1).matches("完成时间：\\d\\d:\\d\\d"));
        View chinese = row(list, 1);
        assertEquals(1, images(chinese, R.id.lilyMe, 0));
        assertEquals(1, images(chinese, R.id.lilyHead, 1));
        // The Chinese row shows "--" instead of a time.
        assertEquals("完成时间：--", text(chinese, R.id.tvTime1));
    }

    /** Opens the me tab's learning goals and waits for that many rows. */
    private static ListView goals(Activity main, int count) throws Exception {
        click(main, R.id.rllyMe);
        waitFor(() -> fragView(main, ParentsMeFrag.class) != null);
        View me = fragView(main, ParentsMeFrag.class);
        // Tapping the class name text opens the goals list, which fills asynchronously.
        me.findViewById(R.id.tvClassName).performClick();
        ListView list = me.findViewById(R.id.lvClasslist);
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void addAimPicksClassmatesAndShowsPendingGoals() throws Exception {
        bindSecondParent();
        Activity main = login("13800000002", "123456");
        click(main, R.id.tvAddAim);
        Activity add = start(waitForStarted(main));
        ListView list = add.findViewById(R.id.lvSendStudent);
        // Five classmates are listed, and the loop shows the parent's own child is never among
        // them.
        waitFor(() -> list.getAdapter().getCount() == 5);
        for (int i = 0; i < 5; i++) assertNotEquals("张小明", text(row(list, i), R.id.tvName));
        // Typing filters the list at once, so the count is checked without polling.
        type(add, R.id.edtvFind, "李");
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.cbSend).performClick();
        // A pick made under one filter is kept when the filter changes: both students are sent, as
        // the goals list shows later.
        type(add, R.id.edtvFind, "王");
        assertEquals("王浩", text(row(list, 0), R.id.tvName));
        row(list, 0).findViewById(R.id.cbSend).performClick();
        click(add, R.id.rllySend);
        waitForToast("已发送请求，等待对方家长同意");
        assertTrue(add.isFinishing());

        ListView mine = goals(main, 2);
        assertEquals("王浩", text(row(mine, 0), R.id.tvName));
        assertEquals("李小红", text(row(mine, 1), R.id.tvName));
        assertEquals("等待对方确认", text(row(mine, 1), R.id.tvStatus));
        // The other parent sees the same request as waiting for their answer.
        ListView theirs = goals(login("13800000003", "123456"), 1);
        assertEquals("张小明", text(row(theirs, 0), R.id.tvName));
        assertEquals("待确认", text(row(theirs, 0), R.id.tvStatus));
    }

    @Test
    public void scoreQueryShowsTheChildsScansBySubjectAndDates() throws Exception {
        scan("101", "1", "2", "");
        scan("101", "2", "1", "");
        // This scan carries a past date, so only the later date-range search finds it.
        scan("101", "2", "3", "2024-01-05");
        scan("102", "2", "1", "");
        Activity main = login("13800000002", "123456");
        click(main, R.id.rllyBack);
        Activity query = start(waitForStarted(main));
        ListView list = query.findViewById(R.id.listView);
        // At first only one row shows; the other child's scan never appears here.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("语文作业本", text(row(list, 0), R.id.tvName));
        assertEquals("良", text(row(list, 0), R.id.tvStatus));
        assertEquals("2", text(row(list, 0), R.id.tvCode));

        click(query, R.id.rllySubject);
        View picker = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.pickerscrlllview);
        waitFor(() -> picker.getHeight() > 0);
        // Taps a fifth of the height below the centre of the picker; the subject assertion after
        // it shows this selects the next subject.
        float y = picker.getHeight() / 2f + picker.getHeight() / 5f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tvSet).performClick();
        assertEquals("数学", text(query.getWindow().getDecorView(), R.id.tvSubject));
        click(query, R.id.rllyStartTime);
        // The start-date screen is never opened: its request is answered with code 111 and a time
        // extra directly.
        shadowOf(query).receiveResult(shadowOf(query).getNextStartedActivity(), 111, new Intent().putExtra("time", "2024-1-1"));
        click(query, R.id.lilySearch);
        // With the earlier start date, the search returns both maths scans, with the dated scan
        // second.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("数学练习册", text(row(list, 0), R.id.tvName));
        assertEquals("3", text(row(list, 0), R.id.tvCode));
        assertEquals("2024-01-05", text(row(list, 1), R.id.tvTime));
        assertEquals("差", text(row(list, 1), R.id.tvStatus));
    }

    /** A small picture file, as a gallery or the camera would leave it. */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small solid blue PNG, so the app gets a decodable image.
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLUE);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File ossDir() {
        // The nanoTime suffix gives each call its own directory, so a file count there sees only
        // this test's upload.
        File dir = new File(System.getProperty("java.io.tmpdir"), "oss-parent-" + System.nanoTime());
        System.setProperty("oss.dir", dir.getAbsolutePath());
        return new File(dir, "cuobl/Images");
    }

    @Test
    public void meTabShowsProfileAgreesGoalAndEditsChild() throws Exception {
        File stored = ossDir();
        bindSecondParent();
        // The other parent asks for this parent's child as a target, so the goal shows here as
        // awaiting an answer.
        post("action", "addlearninggoals", "token", "3", "id", "2", "data", "[{\"ID\":\"1\"}]");
        Activity main = login("13800000002", "123456");
        ListView goals = goals(main, 1);
        View me = fragView(main, ParentsMeFrag.class);
        waitFor(() -> text(me, R.id.tvName).equals("姓名：张小明"));
        assertEquals("出生年月：2015-03-12", text(me, R.id.tvAge));
        assertEquals("班级：三年级一班", text(me, R.id.tvClass));
        assertEquals("李小红", text(row(goals, 0), R.id.tvName));
        assertEquals("待确认", text(row(goals, 0), R.id.tvStatus));
        goals.performItemClick(row(goals, 0), 0, 0);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tvAgree).performClick();
        waitForToast("已同意");
        waitFor(() -> goals.getAdapter().getCount() == 1 && text(row(goals, 0), R.id.tvStatus).equals("已同意"));
        // After agreeing, the server lists this child on the other parent's home.
        assertTrue(post("action", "getjzindexlscaninfo", "token", "3").contains("\"name\":\"张小明\""));

        me.findViewById(R.id.rllyReSet).performClick();
        Activity edit = start(waitForStarted(main));
        assertEquals("张小明", text(edit.getWindow().getDecorView(), R.id.edtvName));
        // Typing starts only after the edit screen's latest dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(edit, R.id.edtvName, "张晓明");
        click(edit, R.id.chbGirl);
        click(edit, R.id.ivHead);
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = picture(new File(edit.getCacheDir(), "head.png"));
        // The gallery request is answered with a file Uri for the picture just written.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // One file in the storage directory shows the head picture was stored before saving.
        waitFor(() -> stored.list() != null && stored.list().length == 1);
        click(edit, R.id.rllySave);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());

        // Pausing and resuming the home screen makes the me tab show the edited profile.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> text(me, R.id.tvName).equals("姓名：张晓明"));
        assertEquals("性别：女", text(me, R.id.tvSex));
        ImageView head = me.findViewById(R.id.ivHead);
        // The head picture loads asynchronously, so the test polls until a drawable is set.
        waitFor(() -> head.getDrawable() != null);
    }

    /** From the home screen: the 错不了 tab, then one of its entries; returns the started screen. */
    private static Activity errorScreen(Activity main, int entry) throws Exception {
        click(main, R.id.rllyShare);
        waitFor(() -> main.findViewById(entry) != null);
        click(main, entry);
        return start(waitForStarted(main));
    }

    @Test
    public void findErrorListsTeachersAndOwnQuestionsAndSendsOne() throws Exception {
        // A teacher question sent to the child, and a question of the parent's own, created before
        // the screen opens.
        post("action", "addwrongquestionbank", "token", "1", "title", "乘法竖式", "classid", "1", "subjectid", "2");
        post("action", "addsendwrongquestion", "token", "1", "WQID", "1", "SID", "[{\"ID\":\"1\"}]");
        post("action", "addwrongquestionbank", "token", "2", "title", "古诗默写", "subjectid", "1");
        // Before the parent opens the list the send is marked unseen; after the list loads it is
        // marked seen.
        assertTrue(post("action", "getsendwrongquestion", "token", "1", "wqid", "1").contains("\"isView\":false"));
        Activity find = errorScreen(login("13800000002", "123456"), R.id.lilyFind);
        ListView fromTeacher = find.findViewById(R.id.listView);
        waitFor(() -> fromTeacher.getAdapter().getCount() == 1);
        assertEquals("乘法竖式", text(row(fromTeacher, 0), R.id.tvTitle));
        assertEquals("王老师(数学)", text(row(fromTeacher, 0), R.id.tvText1));
        assertEquals(View.GONE, row(fromTeacher, 0).findViewById(R.id.tvText2).getVisibility());
        assertTrue(post("action", "getsendwrongquestion", "token", "1", "wqid", "1").contains("\"isView\":true"));

        click(find, R.id.tvStudent);
        // The parent's own questions are the second child of flyContent, which is found by
        // position.
        ListView own = ((ViewGroup) find.findViewById(R.id.flyContent)).getChildAt(1).findViewById(R.id.listView);
        waitFor(() -> own.getAdapter().getCount() == 1);
        View q = row(own, 0);
        assertEquals("古诗默写", text(q, R.id.tvTitle));
        assertEquals(View.GONE, q.findViewById(R.id.tvText1).getVisibility());
        // tvText2 sends the question; after the reply it hides and tvText1 shows the sent label.
        q.findViewById(R.id.tvText2).performClick();
        waitForToast("已发送给王老师");
        waitFor(() -> row(own, 0).findViewById(R.id.tvText1).getVisibility() == View.VISIBLE);
        assertEquals("已发送", text(row(own, 0), R.id.tvText1));
        assertEquals(View.GONE, row(own, 0).findViewById(R.id.tvText2).getVisibility());
        // The teacher's search now includes the question the parent sent.
        assertTrue(post("action", "searchwrongquestionbank", "token", "1", "typeID", "1").contains("古诗默写"));
    }

    @Test
    public void errorInputSavesTheChildsQuestionWithPhoto() throws Exception {
        File stored = ossDir();
        Activity main = login("13800000002", "123456");
        Activity input = errorScreen(main, R.id.lilyInput);
        type(input, R.id.edtvTitle, "分数比较");
        type(input, R.id.edtvDescribe, "通分后再比较");
        // The click is repeated on each poll until a dialog exists.
        waitFor(() -> {
            click(input, R.id.lilyChooseLesson);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        // Item 1 picks maths, as the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("数学", text(input.getWindow().getDecorView(), R.id.tvLessonName));
        // Writes a picture at the path FileUtil gives, so the camera step finds a file there.
        picture(FileUtil.getSaveFile(input));
        click(input, R.id.rllyTakePhoto);
        Intent camera = shadowOf(input).getNextStartedActivity();
        // The camera intent is started only to obtain its result code, which is handed back with
        // no data.
        shadowOf(input).receiveResult(camera, shadowOf((Activity) start(camera)).getResultCode(), null);
        waitFor(() -> stored.list() != null && stored.list().length == 1);
        click(input, R.id.rllySend);
        waitForToast("添加成功");
        assertTrue(input.isFinishing());
        // The server's record of the new question holds a picture path under Images/.
        assertTrue(post("action", "getwrongquestion", "token", "2", "wqid", "1").contains("\"Pfile\":\"Images/"));

        Activity find = errorScreen(main, R.id.lilyFind);
        click(find, R.id.tvStudent);
        ListView own = ((ViewGroup) find.findViewById(R.id.flyContent)).getChildAt(1).findViewById(R.id.listView);
        waitFor(() -> own.getAdapter().getCount() == 1);
        assertEquals("分数比较", text(row(own, 0), R.id.tvTitle));
        assertEquals("数学", text(row(own, 0), R.id.tvUnite));
    }

    /** Taps a goal row and returns the window of the dialog it opens. */
    private static View tapGoal(ListView goals, int position) {
        // The row is built fresh and passed to performItemClick with its position as both position
        // and id.
        goals.performItemClick(row(goals, position), position, position);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void goalStatusChangesFollowWhoAskedAndTheStatus() throws Exception {
        bindSecondParent();
        post("action", "addlearninggoals", "token", "3", "id", "2", "data", "[{\"ID\":\"1\"}]");
        // The first update is accepted with status 0; the next, for an id the server does not
        // find, is refused with its message.
        assertTrue(post("action", "updatelearninggoals", "token", "3", "id", "1", "status", "1").contains("\"status\":0"));
        assertTrue(post("action", "updatelearninggoals", "token", "1", "id", "1", "status", "2").contains("学习目标不存在"));
        ListView asked = goals(login("13800000002", "123456"), 1);
        tapGoal(asked, 0).findViewById(R.id.tvDisagree).performClick();
        waitForToast("已拒绝");
        waitFor(() -> asked.getAdapter().getCount() == 1 && text(row(asked, 0), R.id.tvStatus).equals("已拒绝"));
        View dialog = tapGoal(asked, 0);
        // After a refusal the asked parent's dialog offers delete but not beg.
        assertTrue(dialog.findViewById(R.id.tvBeg) == null && dialog.findViewById(R.id.tvDelete) != null);
        assertTrue(post("action", "updatelearninggoals", "token", "2", "id", "1", "status", "0").contains("\"status\":0"));

        ListView asking = goals(login("13800000003", "123456"), 1);
        // The asking parent sees the refusal message, begs again (back to waiting), then deletes
        // the goal.
        assertEquals("张小明的家长拒绝了学习目标请求", text(row(asking, 0), R.id.tvMsg));
        tapGoal(asking, 0).findViewById(R.id.tvBeg).performClick();
        waitFor(() -> asking.getAdapter().getCount() == 1 && text(row(asking, 0), R.id.tvStatus).equals("等待对方确认"));
        tapGoal(asking, 0).findViewById(R.id.tvDelete).performClick();
        waitForToast("删除成功");
        waitFor(() -> asking.getAdapter().getCount() == 0);
        // The server then has no goals left for this request.
        assertTrue(post("action", "getlearninggoals", "token", "2", "id", "1").contains("\"data\":[]"));
    }

    @Test
    public void addAimRefusesNoPickAFourthPickAndARepeatedTarget() throws Exception {
        Activity main = login("13800000002", "123456");
        click(main, R.id.tvAddAim);
        Activity add = start(waitForStarted(main));
        ListView list = add.findViewById(R.id.lvSendStudent);
        waitFor(() -> list.getAdapter().getCount() == 5);
        click(add, R.id.rllySend);
        waitForToast("请先选择学习目标");
        // Three classmates are picked; a fourth pick under a new filter is refused and its
        // checkbox cleared.
        for (int i = 0; i < 3; i++) row(list, i).findViewById(R.id.cbSend).performClick();
        type(add, R.id.edtvFind, "陈");
        row(list, 0).findViewById(R.id.cbSend).performClick();
        waitForToast("最多添加三个学习目标");
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.cbSend)).isChecked());
        click(add, R.id.rllySend);
        waitForToast("已发送请求，等待对方家长同意");

        click(main, R.id.tvAddAim);
        Activity again = start(waitForStarted(main));
        ListView list2 = again.findViewById(R.id.lvSendStudent);
        waitFor(() -> list2.getAdapter().getCount() == 5);
        row(list2, 0).findViewById(R.id.cbSend).performClick();
        click(again, R.id.rllySend);
        // Picking a target that was already requested is refused, and the screen stays open.
        waitForToast("请选择新的学习目标");
        assertFalse(again.isFinishing());
        // The three goals from the first send exist.
        assertEquals(3, goals(main, 3).getAdapter().getCount());
    }

    @Test
    public void homeCountsOnlyAgreedTargetsAndTodaysScans() throws Exception {
        bindSecondParent();
        post("action", "addlearninggoals", "token", "2", "id", "1", "data", "[{\"ID\":\"2\"},{\"ID\":\"3\"}]");
        // The other parent answers with status 2, and of the two scans only one is dated today.
        post("action", "updatelearninggoals", "token", "3", "id", "1", "status", "2");
        scan("101", "2", "1", "2024-01-05");
        scan("101", "3", "2", "");
        Activity main = login("13800000002", "123456");
        View home = main.getWindow().getDecorView();
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 4 && text(home, R.id.tvAllScore).equals("5"));
        // The aim strip stays empty, since these targets were not counted as agreed.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.lilyAim)).getChildCount());
        // The dated scan is not counted as done today, so no completion time shows.
        assertEquals("6\n未计", text(row(list, 2), R.id.tvNumA));
        assertEquals("完成时间：--", text(row(list, 2), R.id.tvTime1));
        assertEquals("1\n良", text(row(list, 3), R.id.tvNumC));
    }

    @Test
    public void findErrorListsOnlyTheChildsSendsAndMarksOnlyThoseViewed() throws Exception {
        post("action", "addwrongquestionbank", "token", "1", "title", "乘法竖式", "classid", "1", "subjectid", "2");
        // The first question goes to student 2 only; the second goes to students 1 and 2.
        post("action", "addsendwrongquestion", "token", "1", "WQID", "1", "SID", "[{\"ID\":\"2\"}]");
        post("action", "addwrongquestionbank", "token", "1", "title", "面积单位", "classid", "1", "subjectid", "2");
        post("action", "addsendwrongquestion", "token", "1", "WQID", "2", "SID", "[{\"ID\":\"1\"},{\"ID\":\"2\"}]");
        Activity find = errorScreen(login("13800000002", "123456"), R.id.lilyFind);
        ListView fromTeacher = find.findViewById(R.id.listView);
        waitFor(() -> fromTeacher.getAdapter().getCount() == 1);
        assertEquals("面积单位", text(row(fromTeacher, 0), R.id.tvTitle));
        String sends = post("action", "getsendwrongquestion", "token", "1");
        // Only the child's own send is marked viewed; the other student's sends stay unseen.
        assertTrue(sends.contains("\"WQID\":\"1\",\"isView\":false,\"studentID\":\"2\""));
        assertTrue(sends.contains("\"WQID\":\"2\",\"isView\":true,\"studentID\":\"1\""));
        assertTrue(sends.contains("\"WQID\":\"2\",\"isView\":false,\"studentID\":\"2\""));
        // The parent cannot send on a question id the server does not find for them.
        assertTrue(post("action", "sendwrongquestion", "token", "2", "id", "2").contains("错题不存在"));
    }

    @Test
    public void parentFormsRefuseMissingFields() throws Exception {
        Activity main = login("13800000002", "123456");
        Activity input = errorScreen(main, R.id.lilyInput);
        click(input, R.id.rllySend);
        // The title is checked before the subject, so each missing field gets its own toast.
        waitForToast("错题题目不能为空");
        type(input, R.id.edtvTitle, "分数比较");
        click(input, R.id.rllySend);
        waitForToast("请先选择科目");
        assertFalse(input.isFinishing());

        click(main, R.id.rllyMe);
        waitFor(() -> fragView(main, ParentsMeFrag.class) != null);
        fragView(main, ParentsMeFrag.class).findViewById(R.id.rllyReSet).performClick();
        Activity edit = start(waitForStarted(main));
        type(edit, R.id.edtvName, "");
        click(edit, R.id.rllySave);
        waitForToast("请输入姓名");
        // The refused save leaves the child's name unchanged on the server.
        assertTrue(post("action", "getstudentinfo", "token", "2").contains("\"name\":\"张小明\""));
    }

    /** A goal change that the server refuses (answered meanwhile elsewhere) shows the goals again, as they now stand. */
    @Test
    public void refusedGoalChangeShowsTheGoalsAgain() throws Exception {
        bindSecondParent();
        post("action", "addlearninggoals", "token", "3", "id", "2", "data", "[{\"ID\":\"1\"}]");
        ListView goals = goals(login("13800000002", "123456"), 1);
        // The goal is answered on the server while the list is open, so the later agree tap is
        // refused.
        post("action", "updatelearninggoals", "token", "2", "id", "1", "status", "1");
        tapGoal(goals, 0).findViewById(R.id.tvAgree).performClick();
        waitForToast("只能由对方家长同意或拒绝");
        // A child count of 1 shows the list laid out the reloaded row, not only updated its
        // adapter.
        waitFor(() -> goals.getAdapter().getCount() == 1 && goals.getChildCount() == 1);
    }

    /** Leaving the home screen before its replies arrive: the replies find no screen and are dropped. */
    @Test
    public void homeRepliesAfterLeavingAreDropped() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edtvPhone, "13800000002");
        type(login, R.id.edtvPwd, "123456");
        click(login, R.id.tvLogin);
        // The home screen is created and destroyed at once, before its replies can arrive.
        Robolectric.buildActivity(MainParentsActivity.class, waitForStarted(login)).create().start().stop().destroy();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The sleep lets the replies come back and the final idle delivers them; the test passes
        // if nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
