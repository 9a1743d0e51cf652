/*
 * Robolectric tests of the teacher's wrong-question library: adding knowledge points, entering a
 * question with an OCR photo and a video, sending it to students, searching and paging both lists,
 * and the check screen. Before each test, `setUp` points `oss.dir` at a fresh temporary folder,
 * where the uploaded objects land and are checked. It also turns on headless AWT for drawing OCR
 * images and grants the storage and camera permissions. Data is seeded and outcomes are checked by
 * calling the stub server directly through `api`. Screens are driven by clicks, catching started
 * Intents and replaying results. Pickers are driven by synthetic touches on PickerScrollView.
 */
package com.company.cuobuliao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.company.cuobuliao.ui.teacher.errorlibrary.input.SendSuccessActivity;
import com.company.cuobuliao.view.ImageActivity;
import com.company.cuobuliao.view.PickerScrollView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** The wrong-question library as the teacher: knowledge points, entering, finding and checking wrong questions. */
public class WrongQuestionTest extends AppTestBase {
    /**
     * A new folder for each test, removed afterwards, so uploads from one test never show in
     * another.
     */
    @Rule
    public TemporaryFolder oss = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty("oss.dir", oss.getRoot().getPath());
        // Headless mode lets BufferedImage and Graphics2D draw without a display.
        System.setProperty("java.awt.headless", "true");
        // Granted up front so the photo, video and storage permission checks pass without dialogs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Cleared so the folder path does not carry into other test classes.
        System.clearProperty("oss.dir");
    }

    @Test
    public void addedKnowledgePointsShowInThePickerOfAClassOfThatGrade() throws Exception {
        Activity main = teacherTab();
        click(main, R.id.ivEditKnowledge);
        Activity edit = start(waitForStarted(main));
        // Subject row 1 is 数学 and grade row 4 is 五年级, the grade of the second class.
        pick(edit, R.id.lilyChooseLesson, 1);
        pick(edit, R.id.lilyChooseJie, 4);
        assertEquals("数学", text(edit, R.id.tvLessonName));
        assertEquals("五年级", text(edit, R.id.tvJieName));
        // The first child of the grade control is its fixed label "年级", left as it was by the
        // pick.
        assertEquals("年级", ((TextView) ((ViewGroup) edit.findViewById(R.id.lilyChooseJie)).getChildAt(0)).getText().toString());
        typePoints(edit, "约分", "通分");
        click(edit, R.id.rllySave);
        waitForToast("添加成功");
        assertTrue(edit.isFinishing());

        // The new points must be offered for a class of the chosen grade.
        click(main, R.id.lilyInput);
        Activity input = start(waitForStarted(main));
        pick(input, R.id.lilyChooseClass, 1);
        pick(input, R.id.lilyChooseLesson, 1);
        pick(input, R.id.lilyChoosePoint, 2);
        assertEquals("五年级二班", text(input, R.id.tvClassName));
        assertEquals("通分", text(input, R.id.tvPointName));
        // The search screen must offer the same new points.
        search(findError(main), 0, way -> {
            pick(way, R.id.lilyClass, 1);
            pick(way, R.id.lilyChooseLesson, 1);
            pick(way, R.id.lilyChoosePoint, 1);
            assertEquals("约分", text(way, R.id.tvPointName));
        });
    }

    @Test
    public void enteredQuestionKeepsItsPhotoVideoAndOcrTitleAndIsSentToPickedStudents() throws Exception {
        Activity main = teacherTab();
        click(main, R.id.lilyInput);
        Activity input = start(waitForStarted(main));
        pick(input, R.id.lilyChooseClass, 0);
        pick(input, R.id.lilyChooseLesson, 1);
        // Class 0 with subject 数学: point row 1 is 长方形面积.
        pick(input, R.id.lilyChoosePoint, 1);
        assertEquals("长方形面积", text(input, R.id.tvPointName));
        // Ticking cbSelect lets the OCR result fill the title.
        click(input, R.id.cbSelect);
        takePhoto(input, "Area of a rectangle");
        waitFor(() -> text(input, R.id.edtvTitle).equals("Area of a rectangle"));
        pickVideo(input);
        // Both uploads must land under this month's Video and Images folders.
        waitFor(() -> stored("Video").length > 0 && stored("Images").length > 0);
        type(input, R.id.edtvDescribe, "长乘宽");
        click(input, R.id.rllySend);
        waitForToast("添加成功");
        Intent toSend = waitForStarted(input);
        String wqid = toSend.getStringExtra("wqid");

        Activity send = start(toSend);
        ListView students = send.findViewById(R.id.listView);
        waitFor(() -> text(send, R.id.tvStudentCount).equals("6(人)"));
        // The search box filters by student number and by name.
        type(send, R.id.edtvFind, "104");
        assertEquals(asList("赵雨涵"), shown(students, R.id.tvName));
        type(send, R.id.edtvFind, "李");
        assertEquals(asList("李小红"), shown(students, R.id.tvName));
        rowOf(students, "李小红").findViewById(R.id.cbSend).performClick();
        type(send, R.id.edtvFind, "");
        // 李小红 was ticked under a filter. After clearing it, 王浩 is also ticked, so the sent count
        // below is 2.
        rowOf(students, "王浩").findViewById(R.id.cbSend).performClick();
        click(send, R.id.rllySend);
        waitForToast("发送成功");
        assertEquals(SendSuccessActivity.class.getName(), waitForStarted(send).getComponent().getClassName());

        JSONObject q = api("getwrongquestion", "token", "1", "wqid", wqid).getJSONObject("data");
        assertEquals("Area of a rectangle", q.getString("Title"));
        assertEquals("长方形面积", q.getString("KnowledgePointName"));
        assertEquals(2, q.getInt("Count"));
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // Upload names are the month, then the month followed by digits, such as
        // Images/<yyyy-MM>/<yyyy-MM>123.jpg.
        assertTrue(q.getString("Pfile").matches("Images/" + month + "/" + month + "\\d+\\.jpg"));
        assertTrue(q.getString("VideoURL").matches("Video/" + month + "/" + month + "\\d+\\.mp4"));
        // The objects must exist under bucket folder cuobl of the temporary folder.
        assertTrue(new File(oss.getRoot(), "cuobl/" + q.getString("Pfile")).isFile());
        assertTrue(new File(oss.getRoot(), "cuobl/" + q.getString("VideoURL")).isFile());
    }

    @Test
    public void findErrorListsBothKindsOfQuestionsAndAppliesTheChosenFilters() throws Exception {
        // `question(token, title, classId, subjectId, pointId)`. Two teacher questions are stored,
        // then a student question sent under token 2.
        question("1", "长方形的面积", "1", "2", "2");
        question("1", "分数相加", "2", "2", "3");
        api("sendwrongquestion", "token", "2", "id", question("2", "古诗默写", "", "1", ""));
        FragmentActivity find = findError(teacherTab());
        ListView teacher = list(find, 0), student = list(find, 1);
        // The teacher list shows the newest question first.
        waitFor(() -> shown(teacher, R.id.tvTitle).equals(asList("分数相加", "长方形的面积")));
        assertEquals(asList("分数加减法", "长方形面积"), shown(teacher, R.id.tvUnite));
        click(find, R.id.tvStudent);
        waitFor(() -> shown(student, R.id.tvTitle).equals(asList("古诗默写")));
        assertEquals(asList("张小明"), shown(student, R.id.tvName));
        assertEquals(asList("语文"), shown(student, R.id.tvUnite));

        click(find, R.id.tvTeacher);
        search(find, 0, way -> {
            pick(way, R.id.lilyChooseLesson, 1);
            pick(way, R.id.lilyClass, 0);
            pick(way, R.id.lilyChoosePoint, 1);
            pick(way, R.id.lilyClass, 1);
            // Changing class clears the chosen point, since points belong to a grade.
            assertEquals("", text(way, R.id.tvPointName));
            pick(way, R.id.lilyChoosePoint, 0);
            assertEquals("分数加减法", text(way, R.id.tvPointName));
        });
        // The filter leaves only the question with point 分数加减法.
        waitFor(() -> shown(teacher, R.id.tvTitle).equals(asList("分数相加")));
    }

    @Test
    public void searchFiltersByGradeWordsSubjectAndDates() throws Exception {
        question("1", "长方形的面积", "1", "2", "2");
        question("1", "分数相加", "2", "2", "3");
        FragmentActivity find = findError(teacherTab());
        ListView teacher = list(find, 0);
        View noInfo = find.findViewById(R.id.ivNoinfo);
        waitFor(() -> shown(teacher, R.id.tvTitle).size() == 2);
        // Each search opens a fresh filter screen, so only the newest filter applies. Grade row 2
        // leaves 长方形的面积.
        search(find, 0, way -> pick(way, R.id.lilyFitGrade, 2));
        waitFor(() -> shown(teacher, R.id.tvTitle).equals(asList("长方形的面积")));
        search(find, 0, way -> type(way, R.id.edtvContent, "分数"));
        waitFor(() -> shown(teacher, R.id.tvTitle).equals(asList("分数相加")));
        // Subject row 0 has neither question, and the no-info image shows.
        search(find, 0, way -> pick(way, R.id.lilyChooseLesson, 0));
        waitFor(() -> shown(teacher, R.id.tvTitle).isEmpty() && noInfo.getVisibility() == View.VISIBLE);
        // From last month onward both of today's questions match again. The subject filter from
        // the previous search is gone.
        search(find, 0, way -> pickDayOfLastMonth(way, R.id.lilyStartTime));
        waitFor(() -> shown(teacher, R.id.tvTitle).size() == 2 && noInfo.getVisibility() == View.GONE);
        // Up to a day last month excludes questions stored today.
        search(find, 0, way -> pickDayOfLastMonth(way, R.id.lilyEndTime));
        waitFor(() -> shown(teacher, R.id.tvTitle).isEmpty());
        question("1", "3+5=8", "1", "2", "2");
        // The "+" must survive the request, so the search still finds "3+5=8".
        search(find, 0, way -> type(way, R.id.edtvContent, "3+5"));
        waitFor(() -> shown(teacher, R.id.tvTitle).equals(asList("3+5=8")));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageBelowTheFirstAndARefreshKeepsTheFilter() throws Exception {
        // 51 questions on each side, more than the first page of 50.
        for (int i = 1; i <= 51; i++) {
            question("1", "第" + i + "题", "1", "2", "1");
            api("sendwrongquestion", "token", "2", "id", question("2", "第" + i + "题", "", "1", ""));
        }
        FragmentActivity find = findError(teacherTab());
        for (int page : new int[]{0, 1}) {
            if (page == 1) click(find, R.id.tvStudent);
            ListView l = list(find, page);
            waitFor(() -> shown(l, R.id.tvTitle).size() == 50);
            assertEquals("第51题", shown(l, R.id.tvTitle).get(0));
            // Selecting the last loaded row triggers the next page.
            l.setSelection(50);
            waitFor(() -> shown(l, R.id.tvTitle).size() == 51);
            // The next page is appended below: the oldest question, 第1题, becomes row 51.
            assertEquals("第1题", shown(l, R.id.tvTitle).get(50));
            // A refresh reloads from the first page, so the newest question is back on top.
            assertEquals("第51题", refreshed(find, page).get(0));
            search(find, page, way -> type(way, R.id.edtvContent, "第51题"));
            waitFor(() -> shown(l, R.id.tvTitle).equals(asList("第51题")));
            // The text filter survives the refresh.
            assertEquals(asList("第51题"), refreshed(find, page));
        }
    }

    @Test
    public void checkScreenShowsWhoViewedTheQuestionAndRemindsTheOthers() throws Exception {
        String wqid = question("1", "长方形的面积", "1", "2", "2");
        // Sends the question to students 1 and 2.
        api("addsendwrongquestion", "token", "1", "WQID", wqid, "SID", "[{\"ID\":\"1\"},{\"ID\":\"2\"}]");
        // A listing under token 2. Afterwards only studentID 1 counts as viewed, as the checks
        // below show.
        api("searchwrongquestionbank", "token", "2", "typeID", "0");
        FragmentActivity find = findError(teacherTab());
        ListView teacher = list(find, 0);
        // "(2)" is the number of students the question was sent to.
        waitFor(() -> shown(teacher, R.id.tvNum).equals(asList("(2)")));
        // Position 1 because the header occupies position 0.
        teacher.performItemClick(rowAt(teacher, 1), 1, 0);
        Intent intent = waitForStarted(find);
        assertEquals(wqid, intent.getStringExtra("wqid"));
        Activity check = start(intent);
        ListView students = check.findViewById(R.id.listView);
        waitFor(() -> text(check, R.id.tvTotalNum).equals("6(人)"));
        assertEquals(View.VISIBLE, rowOf(students, "张小明").findViewById(R.id.checked).getVisibility());
        assertEquals(View.INVISIBLE, rowOf(students, "李小红").findViewById(R.id.checked).getVisibility());

        click(check, R.id.tvSubmit);
        waitForToast("提醒成功");
        JSONArray sent = api("getsendwrongquestion", "token", "1", "wqid", wqid).getJSONArray("data");
        // After the reminder the question has a record for all 6 students of the class, and only
        // studentID 1 is marked as viewed.
        assertEquals(6, sent.length());
        for (int i = 0; i < sent.length(); i++) {
            JSONObject s = sent.getJSONObject(i);
            assertEquals(s.getString("studentID").equals("1"), s.getBoolean("isView"));
        }
        // Reopening the screen with the server down must show the failure toast and close the
        // loading dialog.
        server.stop();
        start(intent);
        waitForToast("请求失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void studentQuestionDetailShowsItsContentAndOpensItsPhoto() throws Exception {
        // The photo is placed where the detail screen looks for the pfile path, so it can load it
        // as a file URI.
        File photo = new File(oss.getRoot(), "cuobl/Images/2024-05/2024-05123.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        api("sendwrongquestion", "token", "2", "id", question("2", "古诗默写", "", "1", "",
                "description", "床前明月光", "pfile", "Images/2024-05/2024-05123.jpg"));
        FragmentActivity find = findError(teacherTab());
        click(find, R.id.tvStudent);
        ListView student = list(find, 1);
        waitFor(() -> shown(student, R.id.tvTitle).size() == 1);
        student.performItemClick(rowAt(student, 1), 1, 0);
        Activity detail = start(waitForStarted(find));
        waitFor(() -> text(detail, R.id.tvTitle).equals("古诗默写"));
        assertEquals("科目：语文", text(detail, R.id.tvSubject));
        assertEquals("时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                text(detail, R.id.tvTime).substring(0, 13));
        assertEquals("床前明月光", text(detail, R.id.tvDescribe));
        // The photo loads asynchronously. The click is repeated until it starts an activity.
        waitFor(() -> {
            click(detail, R.id.ivPhoto);
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Intent image = waitForStarted(detail);
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("file://" + photo.getAbsolutePath(), image.getStringExtra("pic"));
        start(image);
    }

    @Test
    public void knowledgePointsIgnoreEmptyNamesAndRefuseDuplicates() throws Exception {
        Activity main = teacherTab();
        click(main, R.id.ivEditKnowledge);
        Activity edit = start(waitForStarted(main));
        click(edit, R.id.rllySave);
        assertEquals("科目不能为空，请选择所属科目", ShadowToast.getTextOfLatestToast());
        // Two equal names in one save are refused.
        typePoints(edit, "约分", "约分");
        click(edit, R.id.rllySave);
        assertEquals("cunzia知识点", ShadowToast.getTextOfLatestToast());
        // A blank row is ignored, so the save goes on to the subject check.
        typePoints(edit, "约分", "");
        click(edit, R.id.rllySave);
        waitForToast("请选择科目");
        pick(edit, R.id.lilyChooseLesson, 1);
        pick(edit, R.id.lilyChooseJie, 2);
        // 两位数乘法 already exists for this grade, so nothing new is added and the screen stays open.
        typePoints(edit, "两位数乘法", "");
        click(edit, R.id.rllySave);
        waitForToast("没有新的知识点可添加");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void entryRefusesMissingTitleSubjectOrStudentsAndOcrFillsTheTitleOnlyWhenTicked() throws Exception {
        Activity main = teacherTab();
        click(main, R.id.lilyInput);
        Activity input = start(waitForStarted(main));
        click(input, R.id.rllySend);
        // The title is checked first, then the knowledge point.
        assertEquals("错题题目不能为空", ShadowToast.getTextOfLatestToast());
        type(input, R.id.edtvTitle, "两位数乘法练习");
        click(input, R.id.rllySend);
        assertEquals("请选择知识点", ShadowToast.getTextOfLatestToast());
        // The point picker needs a subject first, then a grade, which comes from the class.
        click(input, R.id.lilyChoosePoint);
        assertEquals("请先选择科目", ShadowToast.getTextOfLatestToast());
        pick(input, R.id.lilyChooseLesson, 1);
        click(input, R.id.lilyChoosePoint);
        assertEquals("请先选择年级", ShadowToast.getTextOfLatestToast());
        pick(input, R.id.lilyChooseClass, 0);
        pick(input, R.id.lilyChoosePoint, 1);
        assertEquals("长方形面积", text(input, R.id.tvPointName));
        // Switching class clears the chosen point.
        pick(input, R.id.lilyChooseClass, 1);
        assertEquals("", text(input, R.id.tvPointName));
        takePhoto(input, "Area of a square");
        waitFor(() -> stored("Images").length > 0);
        // cbSelect is not ticked here, so the OCR text leaves the typed title alone.
        assertEquals("两位数乘法练习", text(input, R.id.edtvTitle));
        click(input, R.id.rllySend);
        waitForToast("添加成功");
        Activity send = start(waitForStarted(input));
        waitFor(() -> text(send, R.id.tvStudentCount).equals("6(人)"));
        click(send, R.id.rllySend);
        assertEquals("请勾选要发送的学生", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableVideoOrUploadWithoutCredentialsClosesTheLoadingDialog() throws Exception {
        Activity main = teacherTab();
        click(main, R.id.lilyInput);
        Intent intent = waitForStarted(main);
        // The server stops before the input screen starts, so its loading request fails and the
        // dialog must close.
        server.stop();
        Activity input = start(intent);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A file that does not exist and an empty file are both fed in. Only the empty one is
        // expected to raise the read-failure toast.
        pickVideo(input, new File(oss.getRoot(), "missing.mp4"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        pickVideo(input, oss.newFile("broken.mp4"));
        waitForToast("视频读取失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the server down no upload credentials can be fetched, and the dialog must still
        // close.
        takePhoto(input, "Area of a square");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers

    /** Answers the OCR camera with a photo of the given printed text. */
    private static void takePhoto(Activity input, String printed) throws Exception {
        click(input, R.id.rllyTakePhoto);
        Intent camera = waitForStarted(input);
        // Black text at size 40 on a white 640×120 image, written to the path the camera Intent
        // names.
        BufferedImage img = new BufferedImage(640, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 120);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        g.drawString(printed, 20, 75);
        g.dispose();
        ImageIO.write(img, "jpg", new File(camera.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH)));
        // CameraActivity runs with the same Intent, and its result code and data go back to the
        // input screen.
        Activity cam = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        shadowOf(input).receiveResult(camera, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
    }

    /** Picks a local video (its first frame known to the media retriever) through the video dialog. */
    private void pickVideo(Activity input) throws Exception {
        File video = new File(oss.getRoot(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Registers a frame at time 1 for this path, so the app can take a thumbnail from the
        // file.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        pickVideo(input, video);
    }

    /** Picks the given file through the video dialog. */
    private static void pickVideo(Activity input, File video) throws Exception {
        click(input, R.id.ivVedio);
        // Item 0 of the video dialog leads to the chooser Intent, which is answered with RESULT_OK
        // and the file's URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = waitForStarted(input);
        shadowOf(input).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    /** Objects the OSS stand-in stored under a top folder of bucket cuobl. */
    private String[] stored(String top) {
        // Looks under cuobl/<top>/<current yyyy-MM>. A missing folder gives an empty array instead
        // of null.
        File month = new File(oss.getRoot(), "cuobl/" + top + "/" + new SimpleDateFormat("yyyy-MM").format(new Date()));
        String[] names = month.list();
        return names == null ? new String[0] : names;
    }

    /** An answer of the replacement server, asked directly (name, value, ...). */
    private JSONObject api(String action, String... params) throws Exception {
        StringBuilder q = new StringBuilder("action=" + action);
        // Params come in name/value pairs. Only values are URL-encoded, so "+" in "3+5" reaches
        // the server intact.
        for (int i = 0; i < params.length; i += 2) {
            q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // Goes straight to the stub server on localhost, not through the app.
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/api/app.ashx?" + q);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Stores a question the way the input screens do; its id. */
    private String question(String token, String title, String classId, String subjectId, String pointId,
                            String... more) throws Exception {
        String[] p = {"token", token, "title", title, "classid", classId, "subjectid", subjectId,
                "knowledgePointsID", pointId};
        // Appends the extra name/value pairs after the fixed ones. The server's "id" is returned.
        String[] all = Arrays.copyOf(p, p.length + more.length);
        System.arraycopy(more, 0, all, p.length, more.length);
        return api("addwrongquestionbank", all).getString("id");
    }

    /** The text of view `id` in each row the list shows below its header. */
    private static List<String> shown(ListView list, int id) {
        // Idles the main looper so pending UI updates are applied before reading rows.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        // Header rows are skipped, so index 0 is the first question.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) rowAt(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The row view the list shows at a position (its header counted). */
    private static View rowAt(ListView list, int position) {
        // getView without a convertView builds a fresh view from the adapter each time.
        return list.getAdapter().getView(position, null, list);
    }

    private static View rowOf(ListView list, String name) {
        // When the name is not shown, indexOf gives −1 and the row before the first data row is
        // returned.
        return rowAt(list, list.getHeaderViewsCount() + shown(list, R.id.tvName).indexOf(name));
    }

    /** Opens 查找错题 from the teacher tab. */
    private static FragmentActivity findError(Activity main) throws Exception {
        click(main, R.id.lilyFind);
        return start(waitForStarted(main));
    }

    /** The list of page 0 (teacher questions) or 1 (student questions). */
    private static ListView list(FragmentActivity find, int page) {
        // Pages are taken in the support fragment manager's order: 0 is the teacher page and 1 the
        // student page.
        return find.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listView);
    }

    /**
     * Lets the filter lambdas throw checked exceptions.
     */
    interface Filters {
        void fill(Activity way) throws Exception;
    }

    /** Opens FindWayActivity from a page's 查找, fills it and hands its result back to the page. */
    private static void search(FragmentActivity find, int page, Filters filters) throws Exception {
        find.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.tvFind).performClick();
        Intent intent = waitForStarted(find);
        Activity way = start(intent);
        filters.fill(way);
        click(way, R.id.tvSearch);
        // The filter screen's result goes back to the find activity under the same Intent.
        shadowOf(find).receiveResult(intent, shadowOf(way).getResultCode(), shadowOf(way).getResultIntent());
    }

    /** Pulls a page's list down to refresh and waits for its rows; their titles. */
    private static List<String> refreshed(FragmentActivity find, int page) throws Exception {
        Fragment f = find.getSupportFragmentManager().getFragments().get(page);
        SwipeRefreshLayout swipe = f.getView().findViewById(R.id.swipeRefreshLayout);
        // setRefreshing does not call the listener, so onRefresh is called directly.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
        // Waits until the spinner stops and rows are back, so the old rows cannot be read.
        waitFor(() -> !swipe.isRefreshing() && !shown(list(find, page), R.id.tvTitle).isEmpty());
        return shown(list(find, page), R.id.tvTitle);
    }

    /** Picks through ChooseTimeActivity a day in the middle of the previous month. */
    private static void pickDayOfLastMonth(Activity way, int id) throws Exception {
        click(way, id);
        Intent intent = waitForStarted(way);
        Activity calendar = start(intent);
        // After ivLeft, cell 17 lies in the third week. The first day sits in row 0, so the cell
        // is always between the 11th and 18th of the previous month.
        click(calendar, R.id.ivLeft);
        ((GridView) calendar.findViewById(R.id.record_gridView)).performItemClick(null, 17, 0);
        shadowOf(way).receiveResult(intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
    }

    /** Logs the teacher in and shows the 错不了 tab. */
    private static Activity teacherTab() throws Exception {
        Activity main = login("13800000001", "123456");
        // rllyShare switches the main screen to the tab that holds lilyInput.
        click(main, R.id.rllyShare);
        waitFor(() -> main.findViewById(R.id.lilyInput) != null);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void typePoints(Activity edit, String... names) {
        // Fills the first names.length rows of lilyAdd, so that many rows must already exist.
        LinearLayout rows = edit.findViewById(R.id.lilyAdd);
        for (int i = 0; i < names.length; i++) {
            ((TextView) rows.getChildAt(i).findViewById(R.id.edtvPoint)).setText(names[i]);
        }
    }

    /** Clicks a view until its picker opens (its rows may come from the server), taps row `index` and confirms. */
    private static void pick(Activity a, int id, int index) throws Exception {
        // The picker rows may come from the server, so the click is repeated until a dialog with a
        // picker shows.
        waitFor(() -> {
            click(a, id);
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.pickerscrlllview) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        PickerScrollView picker = d.findViewById(R.id.pickerscrlllview);
        // A picker not yet laid out gets a 720×1000 size, so the touch positions make sense.
        if (picker.getHeight() == 0) {
            picker.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            picker.layout(0, 0, 720, 1000);
        }
        // One fifth below the centre, which is the next row. With height 1000 that is 500 + 200 =
        // 700.
        float next = picker.getHeight() / 2f + picker.getHeight() / 5f;
        // Each tap moves the selection down one row, so index 0 confirms the row already selected.
        for (int i = 0; i < index; i++) {
            long t = SystemClock.uptimeMillis();
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, next, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 360, next, 0));
        }
        d.findViewById(R.id.tvSet).performClick();
    }
}
