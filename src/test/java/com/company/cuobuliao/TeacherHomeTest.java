/*
 * Robolectric tests of the teacher's side of the app. They cover the home list of status counts
 * per class and exercise, the exercise detail page with its rings and sortable table, the score
 * ranking, and the 我的 tab with its class rosters. Each test logs in the seeded teacher against the
 * stub server held in `server` and stores scans over `post`. It then drives the screens by
 * clicking, catches each started Intent and feeds results back with `receiveResult`. Some tests
 * stop or replace `server` to make requests fail. The static helpers turn shown views into compact
 * strings so a whole screen can be checked with one equality.
 */
package com.company.cuobuliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.cuobuliao.fragment.TeacherFrag_1;
import com.company.cuobuliao.fragment.TeacherFrag_2;
import com.company.cuobuliao.fragment.TeacherMeFrag;
import com.company.cuobuliao.main.MainTeacherActivity;
import com.company.cuobuliao.ui.teacher.home.HomeListDetailActivity;
import com.company.cuobuliao.ui.teacher.home.ScoreQueryTActivity;
import com.company.cuobuliao.ui.teacher.home.calendar.ChooseTimeActivity;
import com.company.cuobuliao.ui.teacher.me.ClassInfoActivity;
import com.company.cuobuliao.ui.useroperation.login.LoginActivity;
import com.company.cuobuliao.view.MyAbSlidingTabView;
import com.company.cuobuliao.view.PickerScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubserver.AppServer;

public class TeacherHomeTest extends AppTestBase {
    /**
     * Zero-padded yyyy-MM-dd. PICKED is built without padding, so the two formats differ whenever
     * the month or day has one digit.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /** What ChooseTimeActivity returns for the 15th after one tap on ivLeft (yyyy-M-d). */
    static final String PICKED;

    static {
        // Calendar.add also rolls the year back when run in January. The 15th exists in every
        // month, so no day clamping can occur.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // Calendar.MONTH is zero-based, hence the +1. The month is not zero-padded, which matches
        // the yyyy-M-d form that the picker returns.
        PICKED = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-15";
    }

    @Test
    public void homeCountsEachStatusForTodayAndForAPickedDay() throws Exception {
        // Exercise 2 on the picked day: 101 and 102 get 优 (1) and 103 gets 良 (2). Nothing is
        // stored for today.
        store(PICKED, "2", "101:1", "102:1", "103:2");
        ActivityController<MainTeacherActivity> main = teacherHome();
        ListView list = main.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("三年级一班", text(list.getAdapter().getView(0, null, list), R.id.tvClassName));
        assertEquals("数学练习册", text(lesson(list, 0, 1), R.id.tvLessonName));
        // Today has no scans, so all 6 students of the first class count as 未计.
        assertEquals("6 未计,0 优,0 良,0 差", counts(list, 0, 1));

        click(main.get(), R.id.lilyTime);
        Intent pick = waitForStarted(main.get());
        Intent day = pickDay(pick);
        // The activity is paused while the picker result arrives and resumed after it, as on a
        // device where the picker covered it.
        main.pause();
        shadowOf(main.get()).receiveResult(pick, 111, day);
        main.resume();
        // 6 students minus 3 scans leaves 3 未计, with 2 优 and 1 良.
        waitFor(() -> "3 未计,2 优,1 良,0 差".equals(counts(list, 0, 1)));
        assertEquals(PICKED, text(main.get(), R.id.tvTime));
        // The second class has no scans for that day, so it stays at 6 未计.
        assertEquals("6 未计,0 优,0 良,0 差", counts(list, 1, 1));
        lesson(list, 0, 1).performClick();
        // Opening an exercise hands the picked day to the detail screen in the "time" extra.
        assertEquals(PICKED, waitForStarted(main.get()).getStringExtra("time"));
        // A second pause/resume reloads the list and must keep the picked day rather than fall
        // back to today.
        main.pause();
        main.resume();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(PICKED, text(main.get(), R.id.tvTime));
        assertEquals("3 未计,2 优,1 良,0 差", counts(list, 0, 1));
        // With the server down, the reload on resume fails and the list must end up showing no row
        // views.
        server.stop();
        main.pause();
        main.resume();
        waitFor(() -> list.getChildCount() == 0);

        fragment(main.get(), TeacherFrag_1.class).getView().findViewById(R.id.rllyShare).performClick();
        // Fragment transactions run on the main looper, so it is idled before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main.get(), TeacherFrag_2.class).isVisible());
        assertFalse(fragment(main.get(), TeacherFrag_1.class).isVisible());
        click(main.get(), R.id.rllyHome);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main.get(), TeacherFrag_1.class).isVisible());
    }

    @Test
    public void exerciseDetailShowsRingsSortsClassesAndDates() throws Exception {
        // Today: 101 and 102 get 优 and 103 gets 良. The picked day: 104 gets 差. All scans are for
        // exercise 2.
        store(TODAY, "2", "101:1", "102:1", "103:2");
        store(PICKED, "2", "104:3");
        ActivityController<MainTeacherActivity> main = teacherHome();
        ListView list = main.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        lesson(list, 0, 1).performClick();
        HomeListDetailActivity detail = start(waitForStarted(main.get()));
        // Percentages are truncated: 3 of 6 is 50%, 2 of 6 is 33% and 1 of 6 gives 100/6 = 16.6,
        // shown as 16%.
        waitFor(() -> "未计 3 50%,优 2 33%,良 1 16%,差 0 0%".equals(rings(page(detail, "2"))));
        assertEquals("三年级一班", text(detail, R.id.tvClassName));
        assertEquals(1, ((MyAbSlidingTabView) detail.findViewById(R.id.mAbSlidingTabView)).getViewPager().getCurrentItem());
        View page = page(detail, "2");
        assertEquals("6（人）", text(page, R.id.tvStudentCount));
        assertEquals(TODAY, text(header(page), R.id.tvTime));
        // By default the unscanned numbers 104–106 come first, then the scanned 101–103.
        assertEquals("104,105,106,101,102,103", table(page));
        header(page).findViewById(R.id.lilyNumSort).performClick();
        // The first tap on the number header sorts ascending and the second (next assert) sorts
        // descending.
        assertEquals("101,102,103,104,105,106", table(page));
        header(page).findViewById(R.id.lilyNumSort).performClick();
        assertEquals("106,105,104,103,102,101", table(page));
        header(page).findViewById(R.id.lilyStatusSort).performClick();
        // The first status tap keeps 未计 first and then 优, 优, 良. The second keeps 未计 first but
        // reverses the scanned part.
        assertEquals("104,105,106,101,102,103", table(page));
        header(page).findViewById(R.id.lilyStatusSort).performClick();
        assertEquals("104,105,106,103,102,101", table(page));

        header(page).findViewById(R.id.lilyTime).performClick();
        Intent pick = waitForStarted(detail);
        shadowOf(detail).receiveResult(pick, 111, pickDay(pick));
        // On the picked day only 104 is scanned (差): 5 of 6 is 83% and 1 of 6 is 16%.
        waitFor(() -> "未计 5 83%,优 0 0%,良 0 0%,差 1 16%".equals(rings(page)));
        assertEquals(PICKED, text(header(page), R.id.tvTime));

        // Row 1 of the class picker is the second class, whose page has typeId "5" and no scans.
        choose(detail, R.id.lilyChooseClass, 1);
        waitFor(() -> "未计 6 100%,优 0 0%,良 0 0%,差 0 0%".equals(rings(page(detail, "5"))));
        assertEquals("五年级二班", text(detail, R.id.tvClassName));
        assertEquals("201,202,203,204,205,206", table(page(detail, "5")));
    }

    @Test
    public void scoreRankingFollowsClassSubjectAndDates() throws Exception {
        // Exercise 2 today: 102 优 and 103 良. Exercise 1 today: 104 优. Exercise 2 on the picked
        // day: 105 优.
        store(TODAY, "2", "102:1", "103:2");
        store(TODAY, "1", "104:1");
        store(PICKED, "2", "105:1");
        ScoreQueryTActivity score = scores();
        ListView list = score.findViewById(R.id.listView);
        // 优 ranks as 3 and 良 as 2. Only today's exercise-2 scans count here, so 104 and 105 show
        // 0. Ties are ordered by number.
        waitFor(() -> "102:3,103:2,101:0,104:0,105:0,106:0".equals(ranking(list)));
        assertEquals("三年级一班", text(score, R.id.tvClassName));
        assertEquals("数学", text(score, R.id.tvSubject));
        // Row 0 is the header, so row 3 is 101, the first row with a score of 0. Its ivPic must be
        // visible.
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.ivPic).getVisibility());

        choose(score, R.id.rllySubject, 1);
        assertEquals("全部科目", text(score, R.id.tvSubject));
        // Moving the start back to the picked day brings in 105's scan. 全部科目 brings in 104's
        // exercise-1 scan. Both score 3 and sit between 102 and 103 in number order.
        pickDayFor(score, R.id.tvStartTime);
        assertEquals(PICKED, text(score, R.id.tvStartTime));
        click(score, R.id.lilySearch);
        waitFor(() -> "102:3,104:3,105:3,103:2,101:0,106:0".equals(ranking(list)));

        // Switching class resets the subject to 数学. The second class has no scans, so every score
        // is 0.
        choose(score, R.id.rllyClassName, 1);
        waitFor(() -> "201:0,202:0,203:0,204:0,205:0,206:0".equals(ranking(list)));
        assertEquals("五年级二班", text(score, R.id.tvClassName));
        assertEquals("数学", text(score, R.id.tvSubject));
    }

    @Test
    public void meShowsProfileVersionAndClassRosters() throws Exception {
        ActivityController<MainTeacherActivity> main = teacherHome();
        click(main.get(), R.id.rllyMe);
        shadowOf(Looper.getMainLooper()).idle();
        View me = fragment(main.get(), TeacherMeFrag.class).getView();
        // The profile arrives from the server, hence the wait.
        waitFor(() -> "姓名：王老师".equals(text(me, R.id.tvName)));
        assertEquals("课程：数学", text(me, R.id.tvLesson));
        assertEquals("学校：阳光小学", text(me, R.id.tvSchool));
        assertEquals("错不了 V1.0", text(me, R.id.tvVersionName));
        me.findViewById(R.id.tvClassName).performClick();
        assertEquals(View.VISIBLE, me.findViewById(R.id.includeClass).getVisibility());
        ListView classes = me.findViewById(R.id.lvClasslist);
        waitFor(() -> "三年级一班,五年级二班".equals(rows(classes, 0, R.id.tvName)));
        // Position 1 is the second class. The click opens ClassInfoActivity for it.
        classes.performItemClick(null, 1, 1);
        ClassInfoActivity info = start(waitForStarted(main.get()));
        ListView roster = info.findViewById(R.id.listView);
        waitFor(() -> "201,202,203,204,205,206".equals(rows(roster, 0, R.id.tvNum)));
        assertEquals("五年级二班", text(info, R.id.tvClassName));
        assertEquals("6（人）", text(info, R.id.thinFontTextView));

        choose(info, R.id.lilyChooseClass, 0);
        // Only the first two rows are checked. The second student has an empty phone, which gives
        // the trailing ":".
        waitFor(() -> rows(roster, 0, R.id.tvName, R.id.tvTelNumber).startsWith("张小明:13800000002,李小红:,"));
        assertEquals("三年级一班", text(info, R.id.tvClassName));
    }

    /** Ranking: only scans inside the range count (both ends included), ties go by number; the header sorts both ways. */
    @Test
    public void rankingKeepsToTheDateRangeAndSortsBothWays() throws Exception {
        // The picked day: 102 gets 优 (3). Today: 101 and 103 get 良 (2).
        store(PICKED, "2", "102:1");
        store(TODAY, "2", "101:2", "103:2");
        ScoreQueryTActivity score = scores();
        ListView list = score.findViewById(R.id.listView);
        // The default range is today only, so 102's older scan does not count.
        waitFor(() -> "101:2,103:2,102:0,104:0,105:0,106:0".equals(ranking(list)));
        pickDayFor(score, R.id.tvStartTime);
        // Start and end are both the picked day. 102 still counts, which shows both ends of the
        // range are inclusive.
        pickDayFor(score, R.id.tvEddTime);
        assertEquals(PICKED, text(score, R.id.tvEddTime));
        click(score, R.id.lilySearch);
        waitFor(() -> "102:3,101:0,103:0,104:0,105:0,106:0".equals(ranking(list)));
        View head = list.getAdapter().getView(0, null, list);
        head.findViewById(R.id.ivSort).performClick();
        // ivSort reverses the score order: 102 with 3 goes last and the zeros keep number order.
        assertEquals("101:0,103:0,104:0,105:0,106:0,102:3", ranking(list));
        head.findViewById(R.id.ivSortNum).performClick();
        assertEquals("101:0,102:3,103:0,104:0,105:0,106:0", ranking(list));
        head.findViewById(R.id.ivSortNum).performClick();
        assertEquals("106:0,105:0,104:0,103:0,102:3,101:0", ranking(list));
    }

    /** A rescan on the same day replaces the status; a status outside the default setting counts under its label. */
    @Test
    public void rescanMovesTheCountAndOtherStatusesCountUnderTheirLabel() throws Exception {
        // 101 is scanned twice on the same day, 优 and then 差. 102 gets status 4 (已交).
        store(TODAY, "2", "101:1", "101:3", "102:4");
        ActivityController<MainTeacherActivity> main = teacherHome();
        ListView list = main.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The later scan replaces 101's 优, so it counts once under 差. 已交 gets its own label. 6 − 2
        // leaves 4 未计.
        assertEquals("4 未计,0 优,0 良,1 差,1 已交", counts(list, 0, 1));
        lesson(list, 0, 1).performClick();
        HomeListDetailActivity detail = start(waitForStarted(main.get()));
        // 4 of 6 truncates to 66% and 1 of 6 to 16%.
        waitFor(() -> "未计 4 66%,优 0 0%,良 0 0%,差 1 16%,已交 1 16%".equals(rings(page(detail, "2"))));
    }

    /** A teacher who has no class yet gets the empty panel and the score screen's refusal. */
    @Test
    public void teacherWithoutClassesGetsEmptyScreens() throws Exception {
        // Registration needs the SMS code the stub server issued. `roleid` 2 is used for a teacher
        // account.
        post("action", "getsmscode", "telephone", "13900000007", "type", "1");
        post("action", "register", "telephone", "13900000007", "pwd", "123456", "roleid", "2",
                "code", AppServer.lastSmsCode("13900000007"));
        Activity main = login("13900000007", "123456");
        waitFor(() -> main.findViewById(R.id.rllyNoInfo).getVisibility() == View.VISIBLE);
        // rllyBack on the teacher home opens the score screen, the same as in `scores`.
        click(main, R.id.rllyBack);
        ScoreQueryTActivity score = start(waitForStarted(main));
        click(score, R.id.rllySubject);
        waitForToast("选择班级后才可选择科目");
        click(score, R.id.rllyClassName);
        waitForToast("没有可选择的班级");
    }

    // ---- helpers (ScanTest uses the static ones too)

    static ActivityController<MainTeacherActivity> teacherHome() throws Exception {
        // Logs in the seeded teacher and builds the main screen from the Intent the login started,
        // so that Intent's extras reach it. `setup` runs create, start and resume.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edtvPhone, "13800000001");
        type(login, R.id.edtvPwd, "123456");
        click(login, R.id.tvLogin);
        // Static so that ScanTest can reach the teacher home through the same login.
        return Robolectric.buildActivity(MainTeacherActivity.class, waitForStarted(login)).setup();
    }

    private static ScoreQueryTActivity scores() throws Exception {
        ActivityController<MainTeacherActivity> main = teacherHome();
        // As in the other tests, rllyBack on the home screen starts ScoreQueryTActivity.
        click(main.get(), R.id.rllyBack);
        return start(waitForStarted(main.get()));
    }

    /** Scans stored by another device, "number:status" (1 优, 2 良, 3 差, 4 已交). */
    private void store(String day, String exercise, String... scans) throws Exception {
        // Builds the JSON array by hand. The first element opens it with "[" and later ones add
        // ",". For example, `store(PICKED, "2", "101:1")` posts
        // [{"number":"101","status":"1","exerciseID":"2","time":PICKED}]. With no scans the body
        // would be just "]".
        StringBuilder data = new StringBuilder();
        for (String s : scans) {
            String[] n = s.split(":");
            data.append(data.length() > 0 ? "," : "[").append("{\"number\":\"").append(n[0]).append("\",\"status\":\"")
                    .append(n[1]).append("\",\"exerciseID\":\"").append(exercise).append("\",\"time\":\"").append(day).append("\"}");
        }
        // The stub's reply must contain "status":1, or the scans were not taken.
        assertTrue(post("action", "addscaninfo", "token", "1", "data", data + "]").contains("\"status\":1"));
    }

    /** Runs the started ChooseTimeActivity: last month, the 15th; returns its result. */
    static Intent pickDay(Intent started) throws Exception {
        // ivLeft moves the calendar back one month. The grid always has 42 cells (6 weeks of 7).
        ChooseTimeActivity choose = start(started);
        click(choose, R.id.ivLeft);
        GridView grid = choose.findViewById(R.id.record_gridView);
        assertEquals(42, grid.getAdapter().getCount());
        // Only this month's 15th can match. Leading cells from the previous month hold days of 23
        // or more. Trailing cells of the next month number at most 14, since 42 − 28 = 14. The
        // search starts from the second row.
        int cell = 7;
        while ((int) grid.getAdapter().getItem(cell) != 15) cell++;
        grid.performItemClick(null, cell, cell);
        // The picker answers with result code 111 and the day as yyyy-M-d in "time". The callers
        // pass that same 111 to receiveResult.
        assertEquals(111, shadowOf(choose).getResultCode());
        assertEquals(PICKED, shadowOf(choose).getResultIntent().getStringExtra("time"));
        return shadowOf(choose).getResultIntent();
    }

    /**
     * Opens the day picker from the given view, runs it and hands its result back to the opener's
     * activity.
     */
    private static void pickDayFor(Activity a, int opener) throws Exception {
        click(a, opener);
        Intent pick = waitForStarted(a);
        shadowOf(a).receiveResult(pick, 111, pickDay(pick));
    }

    /** Taps the opener until the bottom picker shows, then a row of it and 确定. */
    static void choose(Activity a, int opener, int row) throws Exception {
        // A one-element array lets the lambda keep the dialog it found.
        Dialog[] d = new Dialog[1];
        waitFor(() -> {
            d[0] = ShadowDialog.getLatestDialog();
            if (d[0] != null && d[0].isShowing() && d[0].findViewById(R.id.pickerscrlllview) != null) return true;
            // The opener is clicked again on each poll, because its data may still be loading and
            // an early tap may not show the picker.
            click(a, opener);
            return false;
        });
        PickerScrollView p = d[0].findViewById(R.id.pickerscrlllview);
        assertTrue(p.getHeight() > 0);
        // Row 0 taps the centre and each further row adds a fifth of the height. For example,
        // height 500 and row 1 gives 250 + 100 = 350. This assumes five visible rows with the
        // selected one in the middle.
        float y = p.getHeight() / 2f + row * p.getHeight() / 5f;
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        // tvSet confirms the row just tapped.
        d[0].findViewById(R.id.tvSet).performClick();
    }

    static Fragment fragment(MainTeacherActivity main, Class<?> c) {
        // Returns the first support fragment of that class, or null when none has been added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f;
        return null;
    }

    static View lesson(ListView list, int row, int lesson) {
        // getView with no convertView builds a fresh row from the adapter's current data on each
        // call.
        View v = list.getAdapter().getView(row, null, list);
        return ((ViewGroup) v.findViewById(R.id.lilyCount)).getChildAt(lesson);
    }

    /** The status counts of one exercise on the home list, as "count label,...". */
    static String counts(ListView list, int row, int lesson) {
        // The count texts are the children of tvNumA's parent. Only the visible ones are joined,
        // and their line breaks become spaces, giving for example "6 未计".
        ViewGroup nums = (ViewGroup) lesson(list, row, lesson).findViewById(R.id.tvNumA).getParent();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nums.getChildCount(); i++) {
            TextView t = (TextView) nums.getChildAt(i);
            if (t.getVisibility() == View.VISIBLE) sb.append(sb.length() > 0 ? "," : "").append(t.getText().toString().replace('\n', ' '));
        }
        return sb.toString();
    }

    /** The view of an exercise's tab page, once created. */
    static View page(Activity a, String typeId) {
        // Detail pages are framework fragments (android.app), not support ones. A page is matched
        // by its "typeId" argument. The result is null until that page exists, and `rings` then
        // returns "".
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f.getArguments() != null && typeId.equals(f.getArguments().getString("typeId"))) return f.getView();
        }
        return null;
    }

    /** The shown rings of a page as "label count percent,...". */
    static String rings(View page) {
        StringBuilder sb = new StringBuilder();
        // Ring slots are named A to P, giving 16 at most. Hidden slots are skipped.
        for (char c = 'A'; page != null && c <= 'P'; c++) {
            if (id(page, "rlly" + c).getVisibility() != View.VISIBLE) continue;
            sb.append(sb.length() > 0 ? "," : "").append(((TextView) id(page, "tv" + c + "Level")).getText()).append(' ')
                    .append(((TextView) id(page, "tv" + c + "Num")).getText()).append(' ').append(((TextView) id(page, "tv" + c + "Pencent")).getText());
        }
        return sb.toString();
    }

    private static View id(View v, String name) {
        // Looks the id up by name at run time, because the names are built from letters.
        return v.findViewById(v.getResources().getIdentifier(name, "id", v.getContext().getPackageName()));
    }

    private static View header(View page) {
        // Row 0 of a detail page's list is the header, which holds the date and the sort controls.
        ListView lv = page.findViewById(R.id.listView);
        return lv.getAdapter().getView(0, null, lv);
    }

    static String table(View page) {
        // Student rows start at 1, after the header.
        return rows(page.findViewById(R.id.listView), 1, R.id.tvNum);
    }

    private static String ranking(ListView lv) {
        // Each ranking row yields "number:score", such as "102:3".
        return rows(lv, 1, R.id.tvNumber, R.id.tvCode);
    }

    /** The texts of these views in each row from `first` on, as "a:b,...". */
    static String rows(ListView lv, int first, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // ":" goes between views of one row and "," between rows. For example, ids tvName and
            // tvTelNumber give "name:tel,name:tel".
            for (int k = 0; k < ids.length; k++) sb.append(k > 0 ? ":" : i > first ? "," : "").append(text(row, ids[k]));
        }
        return sb.toString();
    }

    static String text(Activity a, int id) {
        // Searches from the content root, so any view of the layout can be reached.
        return text(a.findViewById(android.R.id.content), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A refresh of the class list that the server refuses (the account is gone) leaves no rows of the old list. */
    @Test
    public void meClassListShowsNoStaleRowsWhenARefreshIsRefused() throws Exception {
        ActivityController<MainTeacherActivity> main = teacherHome();
        click(main.get(), R.id.rllyMe);
        shadowOf(Looper.getMainLooper()).idle();
        TeacherMeFrag me = (TeacherMeFrag) fragment(main.get(), TeacherMeFrag.class);
        me.getView().findViewById(R.id.tvClassName).performClick();
        ListView classes = me.getView().findViewById(R.id.lvClasslist);
        // Two class rows must show before the failing refresh, so there are old rows to clear.
        waitFor(() -> classes.getChildCount() == 2);
        server.stop();
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        // Copies the seed data with the record of id 1 renumbered to 9, so the next request for
        // this account is refused.
        Files.write(seed.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8")
                .replace("\"id\": 1, \"phone\"", "\"id\": 9, \"phone\"").getBytes("UTF-8"));
        // Port 0 lets the server take a free port. The proxy port is then pointed at it so the
        // app's requests reach the new server.
        server = new AppServer(0, seed.getPath());
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Calls the refresh listener directly, just as a pull-down would.
        me.onRefresh();
        waitForToast("获取班级数据失败");
        waitFor(() -> classes.getChildCount() == 0);
    }

    /** The detail screen drops its loading dialog when the class list cannot be fetched. */
    @Test
    public void detailDropsItsLoadingDialogWhenTheClassListFails() throws Exception {
        ActivityController<MainTeacherActivity> main = teacherHome();
        ListView list = main.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        lesson(list, 0, 1).performClick();
        Intent detail = waitForStarted(main.get());
        // The server stops after the Intent is caught and before the detail starts, so its
        // class-list request fails from the beginning.
        server.stop();
        start(detail);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A picked day's figures that arrive after the detail screen was left are taken quietly. */
    @Test
    public void detailFiguresArrivingAfterLeavingAreTakenQuietly() throws Exception {
        store(PICKED, "2", "104:3");
        ActivityController<MainTeacherActivity> main = teacherHome();
        ListView list = main.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        lesson(list, 0, 1).performClick();
        ActivityController<HomeListDetailActivity> detail =
                Robolectric.buildActivity(HomeListDetailActivity.class, waitForStarted(main.get())).setup();
        waitFor(() -> "未计 6 100%,优 0 0%,良 0 0%,差 0 0%".equals(rings(page(detail.get(), "2"))));
        View page = page(detail.get(), "2");
        header(page).findViewById(R.id.lilyTime).performClick();
        Intent pick = waitForStarted(detail.get());
        shadowOf(detail.get()).receiveResult(pick, 111, pickDay(pick));
        // The detail is destroyed before the picked day's figures arrive. The test expects them to
        // still update the detached page without a crash.
        detail.pause().stop().destroy();
        waitFor(() -> "未计 5 83%,优 0 0%,良 0 0%,差 1 16%".equals(rings(page)));
    }
}
