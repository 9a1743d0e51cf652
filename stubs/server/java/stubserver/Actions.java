// Replacement of the app's backend: every action of /api/app.ashx, each answer computed from the state in Db.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import stubserver.Db.*;

class Actions {
    /** Request parameters: names lower-cased, "" for absent, empty or "null". */
    static class P {
        private final Map<String, String> m;
        P(Map<String, String> m) { this.m = m; }
        String get(String name) {
            String v = m.get(name.toLowerCase());
            return v == null || v.trim().equals("null") ? "" : v.trim();
        }
        int i(String name) { return Db.num(get(name)); }
    }

    private static final String NONE = "未计";
    private final Db db;
    private final Random random = new Random();

    Actions(Db db) { this.db = db; }

    Map<String, Object> handle(P p) {
        switch (p.get("action").toLowerCase()) {
            case "getsmscode": return getsmscode(p);
            case "register": return register(p);
            case "userlogin": return userlogin(p);
            case "forgetpwd": return forgetpwd(p);
            case "getuserinfo": return getuserinfo(p);
            case "getstudentinfo": return getstudentinfo(p);
            case "updatestudentinfo": return updatestudentinfo(p);
            case "getcode": return getcode(p);
            case "setstudentinmanager": return setstudentinmanager(p);
            case "getclasslist": return classes(p, "ID");
            case "getscinfoclass": return classes(p, "ID");
            case "getgradeclass": return classes(p, "id");
            case "getstudentlist": return getstudentlist(p);
            case "getsubjectlist": return getsubjectlist(p);
            case "gettearchsubject": return gettearchsubject(p);
            case "getexercise": return getexercise(p);
            case "addknowledgepoints": return addknowledgePoints(p);
            case "getknowledgepointslist": return getknowledgepointslist(p);
            case "assumerole": return assumerole(p);
            case "addwrongquestionbank": return addwrongquestionbank(p);
            case "addsendwrongquestion": return addsendwrongquestion(p);
            case "getsendwrongquestion": return getsendwrongquestion(p);
            case "searchwrongquestionbank": return searchwrongquestionbank(p);
            case "getwrongquestion": return getwrongquestion(p);
            case "sendwrongquestion": return sendwrongquestion(p);
            case "getscansettings": return getscansettings(p);
            case "setscansettings": return setscansettings(p);
            case "updatescansettings": return updatescansettings(p);
            case "delscansettings": return delscansettings(p);
            case "addscaninfo": return addscaninfo(p);
            case "getindexscaninfolist": return getindexscaninfolist(p);
            case "getscaninfolist": return getscaninfolist(p);
            case "getintegralcount": return getintegralcount(p);
            case "gethistoricalintegral": return gethistoricalintegral(p);
            case "getjzindexrscaninfo": return getjzindexrscaninfo(p);
            case "getjzindexlscaninfo": return getjzindexlscaninfo(p);
            case "getjzindexscaninfolist": return getjzindexscaninfolist(p);
            case "getgrclasslist": return getgrclasslist(p);
            case "addlearninggoals": return addlearninggoals(p);
            case "getlearninggoals": return getlearninggoals(p);
            case "updatelearninggoals": return updatelearninggoals(p);
            case "dellearninggoals": return dellearninggoals(p);
            default: return fail("未知的action：" + p.get("action"), list());
        }
    }

    // ---- answers

    static Map<String, Object> ok(String msg, Object data) { return answer(1, msg, data); }
    static Map<String, Object> fail(String msg, Object data) { return answer(0, msg, data); }

    private static Map<String, Object> answer(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static List<Object> list() { return new ArrayList<>(); }

    static JsonArray array(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    /** A value of a JSON object element, key matched case-insensitively; "" if absent. */
    static String str(JsonElement el, String key) {
        if (!el.isJsonObject()) return "";
        for (Map.Entry<String, JsonElement> en : el.getAsJsonObject().entrySet()) {
            if (en.getKey().equalsIgnoreCase(key) && !en.getValue().isJsonNull()) return en.getValue().getAsString().trim();
        }
        return "";
    }

    private User user(P p) {
        return db.user(p.get("token").isEmpty() ? p.get("userid") : p.get("token"));
    }

    private User byPhone(String phone) {
        for (User u : db.users) if (u.phone.equals(phone)) return u;
        return null;
    }

    private Clazz byCode(String code) {
        for (Clazz c : db.classes) if (c.code.equalsIgnoreCase(code)) return c;
        return null;
    }

    /** The student named by "id", else the token parent's bound child. */
    private Student student(P p) {
        return p.get("id").isEmpty() ? db.child(user(p)) : Db.byId(db.students, p.i("id"));
    }

    private static String day(String s) {
        LocalDate d = Db.date(s);
        return (d == null ? LocalDate.now() : d).toString();
    }

    private static boolean inRange(String day, LocalDate from, LocalDate to) {
        LocalDate d = Db.date(day);
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    // ---- accounts

    private Map<String, Object> getsmscode(P p) {
        String phone = p.get("telephone");
        int type = p.i("type") == 2 ? 2 : 1;
        if (phone.isEmpty()) return fail("请输入手机号", "");
        User u = byPhone(phone);
        if (type == 1 && u != null) return fail("该手机号已注册", "");
        if (type == 2 && u == null) return fail("该手机号未注册", "");
        Sms s = new Sms();
        s.phone = phone;
        s.type = type;
        s.code = String.format("%06d", random.nextInt(1000000));
        db.sms.removeIf(x -> x.phone.equals(phone) && x.type == type);
        db.sms.add(s);
        AppServer.sendSms(phone, s.code);
        return ok("验证码已发送", "");
    }

    private boolean useCode(String phone, int type, String code) {
        return db.sms.removeIf(x -> x.phone.equals(phone) && x.type == type && x.code.equals(code));
    }

    private Map<String, Object> register(P p) {
        String phone = p.get("telephone"), pwd = p.get("pwd"), role = p.get("roleid");
        Map<String, Object> r;
        if (phone.isEmpty() || pwd.isEmpty()) r = fail("请输入手机号和密码", "");
        else if (!role.equals("2") && !role.equals("3")) r = fail("请选择身份", "");
        else if (byPhone(phone) != null) r = fail("该手机号已注册", "");
        else if (!useCode(phone, 1, p.get("code"))) r = fail("验证码错误", "");
        else {
            User u = new User();
            u.id = Db.nextId(db.users);
            u.phone = phone;
            u.pwd = pwd;
            u.role = Integer.parseInt(role);
            db.users.add(u);
            r = ok("注册成功", "");
            r.put("Token", "" + u.id);
            return r;
        }
        return r;
    }

    private Map<String, Object> userlogin(P p) {
        String name = p.get("username"), pwd = p.get("pwd");
        if (name.isEmpty() || pwd.isEmpty()) return fail("请输入账号和密码", "");
        User u = byPhone(name);
        if (u == null || !u.pwd.equals(pwd)) return fail("账号或密码错误", "");
        Map<String, Object> r = ok("登录成功", userInfo(u));
        r.put("Token", "" + u.id);
        r.put("type", "" + u.role);
        return r;
    }

    private Map<String, Object> forgetpwd(P p) {
        String phone = p.get("telephone"), pwd = p.get("pwd");
        if (phone.isEmpty() || pwd.isEmpty()) return fail("请输入手机号和新密码", "");
        User u = byPhone(phone);
        if (u == null) return fail("该手机号未注册", "");
        if (!useCode(phone, 2, p.get("code"))) return fail("验证码错误", "");
        u.pwd = pwd;
        return ok("密码已重置，请用新密码登录", "");
    }

    private Map<String, Object> userInfo(User u) {
        StringBuilder subjects = new StringBuilder();
        for (Subject s : db.subjectsOf(u.id)) subjects.append(subjects.length() > 0 ? "、" : "").append(s.name);
        boolean inSchool = !db.classesOf(u.id).isEmpty() || db.child(u) != null;
        return row("userid", "" + u.id, "type", "" + u.role, "roleid", "" + u.role, "name", u.name, "age", u.age,
                "sex", u.sex, "school", inSchool ? db.school : "", "subject", subjects.toString(), "isAlias", u.isAlias);
    }

    private Map<String, Object> getuserinfo(P p) {
        User u = user(p);
        return u == null ? fail("用户不存在", row()) : ok("获取成功", userInfo(u));
    }

    private Map<String, Object> studentInfo(User u, Student s) {
        return row("id", "" + u.id, "ID", "" + s.id, "type", "" + u.role, "name", s.name, "schoolName", db.school,
                "className", db.name(db.classes, s.classId), "sexName", s.sex, "birthday", s.birthday,
                "phone", u.phone, "picUrl", s.picUrl, "isAlias", u.isAlias);
    }

    private Map<String, Object> getstudentinfo(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", row());
        Student s = db.child(u);
        return s == null ? fail("请先绑定学生", row()) : ok("获取成功", studentInfo(u, s));
    }

    private Map<String, Object> updatestudentinfo(P p) {
        User u = user(p);
        Student s = db.child(u);
        if (s == null) return fail("请先绑定学生", row());
        if (!p.get("name").isEmpty()) s.name = p.get("name");
        if (!p.get("sexName").isEmpty()) s.sex = p.get("sexName");
        if (!p.get("birthday").isEmpty()) s.birthday = Db.date(p.get("birthday")).toString();
        if (!p.get("picUrl").isEmpty()) s.picUrl = p.get("picUrl");
        return ok("修改成功", studentInfo(u, s));
    }

    private Map<String, Object> getcode(P p) {
        if (p.get("code").isEmpty()) return fail("请输入班级码", "");
        Clazz c = byCode(p.get("code"));
        return c == null ? fail("班级码不存在", "") : ok("班级：" + c.name, row("ID", "" + c.id, "name", c.name));
    }

    private Map<String, Object> setstudentinmanager(P p) {
        User u = user(p);
        if (u == null || u.role != 3) return fail("请用家长账号绑定", "");
        Clazz c = byCode(p.get("code"));
        if (c == null) return fail("班级码不存在", "");
        Student found = null;
        for (Student s : db.studentsOf(c.id)) {
            if (s.number.equals(p.get("number")) && s.name.equals(p.get("name"))) found = s;
        }
        if (found == null) return fail("未找到该学生，请核对学号和姓名", "");
        db.bindings.removeIf(b -> b.parentId == u.id);
        Binding b = new Binding();
        b.parentId = u.id;
        b.studentId = found.id;
        db.bindings.add(b);
        return ok("绑定成功", "");
    }

    // ---- classes, students, subjects, exercises

    private Map<String, Object> classes(P p, String idKey) {
        User u = user(p);
        if (u == null) return fail("用户不存在", list());
        List<Object> out = list();
        for (Clazz c : db.classesOf(u.id)) out.add(row(idKey, "" + c.id, "name", c.name));
        return ok("获取成功", out);
    }

    private List<Student> studentsFor(User u, String classId) {
        if (!classId.isEmpty()) return db.studentsOf(Db.num(classId));
        List<Student> out = new ArrayList<>();
        for (Clazz c : db.classesOf(u.id)) out.addAll(db.studentsOf(c.id));
        return out;
    }

    private Map<String, Object> getstudentlist(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", list());
        List<Object> out = list();
        for (Student s : studentsFor(u, p.get("classid"))) {
            out.add(row("ID", "" + s.id, "name", s.name, "number", s.number, "phone", db.phoneOf(s)));
        }
        return ok("获取成功", out);
    }

    private Map<String, Object> getsubjectlist(P p) {
        if (user(p) == null) return fail("用户不存在", list());
        List<Object> out = list();
        for (Subject s : db.subjects) out.add(row("id", "" + s.id, "name", s.name));
        return ok("获取成功", out);
    }

    private Map<String, Object> gettearchsubject(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", list());
        List<Object> out = list();
        for (Subject s : db.subjectsOf(u.id)) out.add(row("id", "" + s.id, "name", s.name));
        return ok("获取成功", out);
    }

    private Map<String, Object> getexercise(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", list());
        Set<Integer> classIds = new HashSet<>();
        if (!p.get("classid").isEmpty()) classIds.add(p.i("classid"));
        else for (Clazz c : db.classesOf(u.id)) classIds.add(c.id);
        List<Object> out = list();
        for (Exercise e : db.exercises) if (classIds.contains(e.classId)) out.add(row("id", "" + e.id, "name", e.name));
        return ok("获取成功", out);
    }

    // ---- knowledge points and wrong questions

    private Map<String, Object> addknowledgePoints(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", "");
        int subject = p.i("subjectID");
        String grade = p.get("gradeid");
        if (Db.byId(db.subjects, subject) == null) return fail("请选择科目", "");
        if (grade.isEmpty()) return fail("请选择年级", "");
        int added = 0;
        for (JsonElement el : array(p.get("data"))) {
            String name = str(el, "name");
            if (name.isEmpty() || !Db.where(db.points, k -> k.teacherId == u.id && k.subjectId == subject
                    && k.grade.equals(grade) && k.name.equals(name)).isEmpty()) continue;
            Point k = new Point();
            k.id = Db.nextId(db.points);
            k.teacherId = u.id;
            k.subjectId = subject;
            k.grade = grade;
            k.name = name;
            k.addTime = Db.now();
            db.points.add(k);
            added++;
        }
        return added > 0 ? ok("添加成功", "") : fail("没有新的知识点可添加", "");
    }

    private Map<String, Object> getknowledgepointslist(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", list());
        Clazz c = Db.byId(db.classes, p.i("classID"));
        String subject = p.get("subjectID");
        List<Object> out = list();
        for (Point k : db.points) {
            if (k.teacherId != u.id || !subject.isEmpty() && k.subjectId != Db.num(subject)) continue;
            if (c != null && !k.grade.equals("" + c.grade)) continue;
            out.add(row("ID", "" + k.id, "SubjectID", k.subjectId, "TearchID", k.teacherId, "Name", k.name,
                    "gradeid", k.grade, "Add_Time", k.addTime));
        }
        return ok("获取成功", out);
    }

    private Map<String, Object> assumerole(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", row());
        // These keys are a fixed prefix and random UUIDs, so they give no access to Alibaba OSS,
        // unlike the temporary keys that a real STS AssumeRole call issues; only the Expiration is
        // shaped like one, an ISO-8601 UTC instant one hour ahead.
        return ok("获取成功", row("AccessKeyId", "STS.local" + u.id, "AccessKeySecret", UUID.randomUUID().toString(),
                "SecurityToken", UUID.randomUUID().toString(),
                "Expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString()));
    }

    private Map<String, Object> addwrongquestionbank(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", "");
        if (p.get("title").isEmpty()) return fail("请输入标题", "");
        Question q = new Question();
        if (u.role == 3) {
            Student s = db.child(u);
            if (s == null) return fail("请先绑定学生", "");
            q.type = 1;
            q.studentId = s.id;
            q.classId = s.classId;
        } else {
            q.classId = p.i("classid");
        }
        q.id = Db.nextId(db.questions);
        q.operatorId = u.id;
        q.title = p.get("title");
        q.description = p.get("description");
        q.subjectId = p.i("subjectid");
        q.kpId = p.i("knowledgePointsID");
        q.pfile = p.get("pfile");
        q.vfile = p.get("vfile");
        q.addTime = Db.now();
        Clazz c = Db.byId(db.classes, q.classId);
        Point k = Db.byId(db.points, q.kpId);
        q.grade = c != null ? "" + c.grade : k != null ? k.grade : "";
        db.questions.add(q);
        Map<String, Object> r = ok("添加成功", "" + q.id);
        r.put("id", "" + q.id);
        return r;
    }

    /** A question with the keys of FindErrorDate and FindErrorStudentDate. */
    private Map<String, Object> question(Question q, int rowNumber, int userId) {
        String userName = q.type == 1 ? db.name(db.students, q.studentId) : db.name(db.users, userId);
        int count = Db.where(db.sends, s -> s.wqid == q.id).size();
        return row("row_number", "" + rowNumber, "ID", q.id, "Title", q.title, "KnowledgePointsID", q.kpId,
                "KnowledgePointName", db.name(db.points, q.kpId), "Description", q.description, "VideoURL", q.vfile,
                "Type", q.type, "OperatorID", q.operatorId, "Count", count, "SubjectsID", "" + q.subjectId,
                "SubjectsName", db.name(db.subjects, q.subjectId), "UserName", userName, "Add_Time", q.addTime,
                "sentTeacherID", "" + q.sentTeacherId);
    }

    private Send send(int wqid, int studentId) {
        for (Send s : db.sends) if (s.wqid == wqid && s.studentId == studentId) return s;
        return null;
    }

    private Map<String, Object> searchwrongquestionbank(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", list());
        Student child = u.role == 3 ? db.child(u) : null;
        if (u.role == 3 && child == null) return fail("请先绑定学生", list());
        int type = p.i("typeID");
        String tags = p.get("tags"), grade = p.get("applyGradeID");
        int classId = p.i("classid"), kid = p.i("kid"), subject = p.i("subjectid");
        LocalDate from = Db.date(p.get("sat")), to = Db.date(p.get("eat"));
        List<Question> found = Db.where(db.questions, q -> q.type == type
                && (child != null ? (type == 0 ? send(q.id, child.id) != null : q.studentId == child.id)
                : (type == 0 ? q.operatorId == u.id : q.sentTeacherId == u.id))
                && (tags.isEmpty() || (q.title + " " + q.description + " " + db.name(db.points, q.kpId)).contains(tags))
                && (classId == 0 || q.classId == classId) && (kid == 0 || q.kpId == kid)
                && (subject == 0 || q.subjectId == subject) && (grade.isEmpty() || q.grade.equals(grade))
                && inRange(q.addTime, from, to));
        found.sort(Comparator.comparing((Question q) -> q.addTime).thenComparingInt(q -> q.id).reversed());
        int size = p.i("pageSize") > 0 ? p.i("pageSize") : 50, first = (Math.max(1, p.i("pageIndex")) - 1) * size;
        List<Object> out = list();
        for (int i = first; i < Math.min(found.size(), first + size); i++) {
            Question q = found.get(i);
            Send s = child != null && type == 0 ? send(q.id, child.id) : null;
            if (s != null) s.isView = true;
            out.add(question(q, i + 1, s != null ? s.senderId : q.operatorId));
        }
        return ok("获取成功", out);
    }

    private Map<String, Object> getwrongquestion(P p) {
        if (user(p) == null) return fail("用户不存在", row());
        Question q = Db.byId(db.questions, p.i("wqid"));
        if (q == null) return fail("错题不存在", row());
        Map<String, Object> m = question(q, 1, q.operatorId);
        m.put("Pfile", q.pfile);
        return ok("获取成功", m);
    }

    private Map<String, Object> sendwrongquestion(P p) {
        Student child = db.child(user(p));
        if (child == null) return fail("请先绑定学生", "");
        Question q = Db.byId(db.questions, p.i("id"));
        if (q == null || q.type != 1 || q.studentId != child.id) return fail("错题不存在", "");
        int teacher = db.teacherOf(child.classId, q.subjectId);
        if (teacher == 0) return fail("孩子的班级还没有老师", "");
        q.sentTeacherId = teacher;
        return ok("已发送给" + db.name(db.users, teacher), "");
    }

    private Map<String, Object> addsendwrongquestion(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", "");
        Question q = Db.byId(db.questions, p.i("WQID"));
        if (q == null) return fail("错题不存在", "");
        int sent = 0;
        for (JsonElement el : array(p.get("SID"))) {
            Student st = Db.byId(db.students, Db.num(str(el, "ID")));
            if (st == null) continue;
            Send s = send(q.id, st.id);
            if (s == null) {
                s = new Send();
                s.id = Db.nextId(db.sends);
                s.wqid = q.id;
                s.studentId = st.id;
                db.sends.add(s);
            }
            s.senderId = u.id;
            s.isView = false;
            s.addTime = Db.now();
            sent++;
        }
        return sent > 0 ? ok("发送成功", "") : fail("请选择学生", "");
    }

    private Map<String, Object> getsendwrongquestion(P p) {
        if (user(p) == null) return fail("用户不存在", list());
        String wqid = p.get("wqid");
        List<Object> out = list();
        for (Send s : db.sends) {
            if (!wqid.isEmpty() && s.wqid != Db.num(wqid)) continue;
            out.add(row("ID", "" + s.id, "Add_Time", s.addTime, "SendUserName", db.name(db.users, s.senderId),
                    "SenderID", "" + s.senderId, "SendUserID", "" + s.senderId, "WQID", "" + s.wqid,
                    "isView", s.isView, "studentID", "" + s.studentId));
        }
        return ok("获取成功", out);
    }

    // ---- scan settings and scans

    private List<Status> settingsOf(int teacherId) {
        List<Status> out = Db.where(db.scanSettings, s -> s.teacherId == teacherId);
        out.sort(Comparator.comparingInt((Status s) -> s.sort).thenComparingInt(s -> s.id));
        return out;
    }

    private Map<String, Object> getscansettings(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", list());
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        List<Status> byId = Db.where(db.scanSettings, s -> s.teacherId == u.id);
        byId.sort(Comparator.comparingInt(s -> s.id));
        for (Status s : byId) groups.put(s.name, list());
        for (Status s : settingsOf(u.id)) {
            groups.get(s.name).add(row("ID", "" + s.id, "tags", s.tags, "score", "" + s.score, "isDefault", s.isDefault));
        }
        List<Object> out = list();
        for (Map.Entry<String, List<Object>> g : groups.entrySet()) out.add(row("name", g.getKey(), "sdata", g.getValue()));
        return ok("获取成功", out);
    }

    private Map<String, Object> setscansettings(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", "");
        String name = p.get("name");
        if (name.isEmpty()) return fail("请输入设置名称", "");
        List<JsonElement> rows = new ArrayList<>();
        for (JsonElement el : array(p.get("data"))) if (!str(el, "tags").isEmpty()) rows.add(el);
        if (rows.isEmpty()) return fail("请至少添加一个状态", "");
        Status edited = null;
        for (JsonElement el : rows) {
            Status s = Db.byId(db.scanSettings, Db.num(str(el, "id")));
            if (edited == null && s != null && s.teacherId == u.id) edited = s;
        }
        String old = edited == null ? null : edited.name;
        if (!name.equals(old) && !Db.where(db.scanSettings, s -> s.teacherId == u.id && s.name.equals(name)).isEmpty()) {
            return fail("该设置名称已存在", "");
        }
        int isDefault = edited != null ? edited.isDefault
                : Db.where(db.scanSettings, s -> s.teacherId == u.id && s.isDefault == 1).isEmpty() ? 1 : 0;
        Set<Integer> keep = new HashSet<>();
        for (JsonElement el : rows) {
            Status s = Db.byId(db.scanSettings, Db.num(str(el, "id")));
            if (s == null || s.teacherId != u.id || !s.name.equals(old)) {
                s = new Status();
                s.id = Db.nextId(db.scanSettings);
                s.teacherId = u.id;
                db.scanSettings.add(s);
            }
            s.name = name;
            s.tags = str(el, "tags");
            s.score = Db.num(str(el, "score"));
            s.isDefault = isDefault;
            s.sort = keep.size() + 1;
            keep.add(s.id);
        }
        if (old != null) db.scanSettings.removeIf(s -> s.teacherId == u.id && s.name.equals(old) && !keep.contains(s.id));
        return ok(old == null ? "添加成功" : "修改成功", "");
    }

    private Map<String, Object> updatescansettings(P p) {
        User u = user(p);
        Status row = Db.byId(db.scanSettings, p.i("id"));
        if (u == null || row == null || row.teacherId != u.id) return fail("扫描设置不存在", "");
        for (Status s : settingsOf(u.id)) s.isDefault = s.name.equals(row.name) ? 1 : 0;
        return ok("已设为默认扫描设置", "");
    }

    private Map<String, Object> delscansettings(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", "");
        Set<Integer> ids = new HashSet<>();
        for (String id : p.get("id").split(",")) ids.add(Db.num(id));
        boolean removed = db.scanSettings.removeIf(s -> s.teacherId == u.id && ids.contains(s.id));
        return removed ? ok("删除成功", "") : fail("扫描设置不存在", "");
    }

    private Map<String, Object> addscaninfo(P p) {
        User u = user(p);
        JsonArray items = array(p.get("data"));
        if (items.size() == 0) return fail("没有扫描数据", "");
        String msg = "";
        for (JsonElement el : items) {
            Exercise e = Db.byId(db.exercises, Db.num(str(el, "exerciseID")));
            if (e == null) return fail("作业本不存在", "");
            Student st = null;
            for (Student s : db.studentsOf(e.classId)) if (s.number.equals(str(el, "number"))) st = s;
            if (st == null) return fail("该班级没有学号为" + str(el, "number") + "的学生", "");
            Status status = Db.byId(db.scanSettings, Db.num(str(el, "status")));
            if (status == null) return fail("请先设置默认扫描状态", "");
            String day = day(str(el, "time"));
            Scan sc = db.scanOf(e.id, st.id, day);
            if (sc == null) {
                sc = new Scan();
                sc.id = Db.nextId(db.scans);
                sc.exerciseId = e.id;
                sc.studentId = st.id;
                sc.date = day;
                db.scans.add(sc);
            }
            sc.statusId = status.id;
            sc.tags = status.tags;
            sc.score = status.score;
            sc.teacherId = u != null ? u.id : status.teacherId;
            sc.time = Db.now();
            msg = st.name + "：" + status.tags;
        }
        return ok(msg, "");
    }

    /** Status counts of an exercise on a day: {label, count, score}, 未计 first, then by score; at most 16. */
    private List<Object[]> tally(Exercise e, String day, int teacherId) {
        Map<String, int[]> m = new LinkedHashMap<>();
        for (Status s : settingsOf(teacherId)) if (s.isDefault == 1) m.putIfAbsent(s.tags, new int[]{0, s.score});
        int none = 0;
        for (Student st : db.studentsOf(e.classId)) {
            Scan sc = db.scanOf(e.id, st.id, day);
            if (sc == null) none++;
            else m.computeIfAbsent(db.label(sc), k -> new int[]{0, db.score(sc)})[0]++;
        }
        List<Object[]> out = new ArrayList<>();
        for (Map.Entry<String, int[]> en : m.entrySet()) out.add(new Object[]{en.getKey(), en.getValue()[0], en.getValue()[1]});
        out.sort((a, b) -> Integer.compare((int) b[2], (int) a[2]));
        out.add(0, new Object[]{NONE, none, 0});
        return new ArrayList<>(out.subList(0, Math.min(16, out.size())));
    }

    private List<Object> sdata(Exercise e, String day, int teacherId) {
        List<Object> out = list();
        for (Object[] t : tally(e, day, teacherId)) out.add(row("name", t[0], "count", t[1]));
        return out;
    }

    private Map<String, Object> getindexscaninfolist(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", list());
        String day = day(p.get("qtime"));
        List<Object> out = list();
        for (Clazz c : db.classesOf(u.id)) {
            List<Object> cdata = list();
            for (Exercise e : db.exercises) {
                if (e.classId == c.id) cdata.add(row("id", "" + e.id, "name", e.name, "sdata", sdata(e, day, u.id)));
            }
            out.add(row("id", "" + c.id, "name", c.name, "cdata", cdata));
        }
        return ok("获取成功", out);
    }

    private Map<String, Object> getscaninfolist(P p) {
        User u = user(p);
        Exercise e = Db.byId(db.exercises, p.i("exerciseID"));
        if (u == null || e == null) {
            Map<String, Object> r = fail(u == null ? "用户不存在" : "作业本不存在", list());
            r.put("count", list());
            return r;
        }
        String day = day(p.get("qtime"));
        if (p.i("isNew") == 1) {
            String latest = null;
            for (Scan s : db.scans) if (s.exerciseId == e.id && (latest == null || s.date.compareTo(latest) > 0)) latest = s.date;
            day = latest != null ? latest : LocalDate.now().toString();
        }
        List<Object> data = list(), count = list();
        for (Student st : db.studentsOf(e.classId)) {
            Scan sc = db.scanOf(e.id, st.id, day);
            data.add(row("number", Db.num(st.number), "name", st.name, "status", sc == null ? NONE : db.label(sc),
                    "score", sc == null ? "0" : "" + db.score(sc)));
        }
        if (!data.isEmpty()) for (Object[] t : tally(e, day, u.id)) count.add(row("name", t[0], "count", t[1], "score", t[2]));
        Map<String, Object> r = ok("获取成功", data);
        r.put("count", count);
        return r;
    }

    // ---- scores

    private int total(Student st, LocalDate from, LocalDate to, int subject) {
        int sum = 0;
        for (Scan sc : db.scans) {
            Exercise e = Db.byId(db.exercises, sc.exerciseId);
            if (sc.studentId == st.id && inRange(sc.date, from, to) && (subject == 0 || e != null && e.subjectId == subject)) {
                sum += db.score(sc);
            }
        }
        return sum;
    }

    private Map<String, Object> getintegralcount(P p) {
        User u = user(p);
        if (u == null) return fail("用户不存在", list());
        LocalDate from = Db.date(p.get("startdate")), to = Db.date(p.get("enddate"));
        List<Object[]> rows = new ArrayList<>();
        for (Student st : studentsFor(u, p.get("classid"))) {
            rows.add(new Object[]{st, total(st, from, to, p.i("subjectid"))});
        }
        rows.sort((a, b) -> (int) b[1] != (int) a[1] ? Integer.compare((int) b[1], (int) a[1])
                : Integer.compare(Db.num(((Student) a[0]).number), Db.num(((Student) b[0]).number)));
        List<Object> out = list();
        for (Object[] r : rows) out.add(row("name", ((Student) r[0]).name, "number", Db.num(((Student) r[0]).number), "score", r[1]));
        return ok("获取成功", out);
    }

    private Map<String, Object> gethistoricalintegral(P p) {
        Student child = db.child(user(p));
        if (child == null) return fail("请先绑定学生", list());
        LocalDate from = Db.date(p.get("startdate")), to = Db.date(p.get("enddate"));
        int subject = p.i("subjectid");
        List<Scan> found = Db.where(db.scans, sc -> sc.studentId == child.id && inRange(sc.date, from, to)
                && (subject == 0 || Db.byId(db.exercises, sc.exerciseId).subjectId == subject));
        found.sort(Comparator.comparing((Scan sc) -> sc.date).thenComparing(sc -> sc.time).reversed());
        List<Object> out = list();
        for (Scan sc : found) {
            out.add(row("time", sc.date, "name", db.name(db.exercises, sc.exerciseId), "status", db.label(sc), "score", db.score(sc)));
        }
        return ok("获取成功", out);
    }

    // ---- parent home and learning goals

    private Map<String, Object> getjzindexrscaninfo(P p) {
        Student child = db.child(user(p));
        if (child == null) return fail("请先绑定学生", list());
        List<Object> out = list();
        for (Subject s : db.subjects) out.add(row("subjectName", s.name, "score", total(child, null, null, s.id)));
        return ok("获取成功", out);
    }

    private List<Student> targets(Student child) {
        List<Student> out = new ArrayList<>();
        for (Goal g : db.goals) {
            Student t = Db.byId(db.students, g.targetId);
            if (g.studentId == child.id && g.status == 1 && t != null && out.size() < 8) out.add(t);
        }
        return out;
    }

    private Map<String, Object> getjzindexlscaninfo(P p) {
        Student child = db.child(user(p));
        if (child == null) {
            Map<String, Object> r = fail("请先绑定学生", list());
            r.put("max", "0");
            return r;
        }
        int max = 0;
        for (Student s : db.studentsOf(child.classId)) max = Math.max(max, total(s, null, null, 0));
        List<Object> out = list();
        for (Student t : targets(child)) out.add(row("name", t.name, "score", total(t, null, null, 0)));
        Map<String, Object> r = ok("获取成功", out);
        r.put("max", "" + max);
        return r;
    }

    private Map<String, Object> getjzindexscaninfolist(P p) {
        Student child = db.child(user(p));
        if (child == null) return fail("请先绑定学生", list());
        String day = LocalDate.now().toString();
        List<Student> watched = targets(child);
        watched.add(0, child);
        List<Object> out = list();
        for (Exercise e : db.exercises) {
            if (e.classId != child.classId) continue;
            String first = null;
            for (Scan sc : db.scans) {
                if (sc.exerciseId == e.id && sc.date.equals(day) && (first == null || sc.time.compareTo(first) < 0)) first = sc.time;
            }
            Scan own = db.scanOf(e.id, child.id, day);
            List<Object> xxmb = list();
            for (Student s : watched) {
                Scan sc = db.scanOf(e.id, s.id, day);
                xxmb.add(row("name", s.name, "status", sc == null ? NONE : db.label(sc)));
            }
            out.add(row("name", e.name, "startTime", first == null ? "--" : first.substring(11, 16),
                    "endTime", own == null ? "--" : own.time.substring(11, 16),
                    "sdata", sdata(e, day, db.teacherOf(e.classId, e.subjectId)), "xxmb", xxmb));
        }
        return ok("获取成功", out);
    }

    private Map<String, Object> getgrclasslist(P p) {
        Student me = student(p);
        if (me == null) {
            Map<String, Object> r = fail("学生不存在", list());
            r.put("pcount", "0");
            return r;
        }
        List<Student> found = Db.where(db.studentsOf(me.classId), s -> s.name.contains(p.get("name")));
        int size = p.i("pageSize") > 0 ? p.i("pageSize") : 100, first = (Math.max(1, p.i("pageIndex")) - 1) * size;
        List<Object> out = list();
        for (int i = first; i < Math.min(found.size(), first + size); i++) {
            Student s = found.get(i);
            out.add(row("ID", "" + s.id, "name", s.name, "row_number", s.number));
        }
        Map<String, Object> r = ok("获取成功", out);
        r.put("pcount", "" + found.size());
        return r;
    }

    private Map<String, Object> addlearninggoals(P p) {
        Student me = student(p);
        if (me == null) return fail("学生不存在", "");
        int added = 0;
        for (JsonElement el : array(p.get("data"))) {
            Student t = Db.byId(db.students, Db.num(str(el, "ID")));
            if (t == null || t.id == me.id || !Db.where(db.goals, g -> g.studentId == me.id && g.targetId == t.id).isEmpty()) continue;
            Goal g = new Goal();
            g.id = Db.nextId(db.goals);
            g.studentId = me.id;
            g.targetId = t.id;
            g.addTime = Db.now();
            db.goals.add(g);
            added++;
        }
        return added > 0 ? ok("已发送请求，等待对方家长同意", "") : fail("请选择新的学习目标", "");
    }

    private Map<String, Object> getlearninggoals(P p) {
        Student me = student(p);
        if (me == null) return fail("学生不存在", list());
        List<Object> out = list();
        for (int i = db.goals.size() - 1; i >= 0; i--) {
            Goal g = db.goals.get(i);
            if (g.studentId != me.id && g.targetId != me.id) continue;
            boolean mine = g.studentId == me.id;
            String other = db.name(db.students, mine ? g.targetId : g.studentId);
            String[] text = mine
                    ? new String[]{"已请求把" + other + "设为学习目标，等待对方家长同意", other + "是" + me.name + "的学习目标", other + "的家长拒绝了学习目标请求"}
                    : new String[]{other + "的家长请求把" + me.name + "设为学习目标", "已同意" + other + "把" + me.name + "设为学习目标", "已拒绝" + other + "的学习目标请求"};
            out.add(row("ID", "" + g.id, "name", other, "description", text[g.status], "status", "" + g.status, "isMy", mine ? "1" : "0"));
        }
        return ok("获取成功", out);
    }

    private Goal goal(P p) {
        Student me = db.child(user(p));
        Goal g = Db.byId(db.goals, p.i("id"));
        return me != null && g != null && (g.studentId == me.id || g.targetId == me.id) ? g : null;
    }

    private Map<String, Object> updatelearninggoals(P p) {
        Goal g = goal(p);
        if (g == null) return fail("学习目标不存在", "");
        String status = p.get("status");
        if (!status.matches("[012]")) return fail("状态错误", "");
        boolean mine = g.studentId == db.child(user(p)).id;
        if (status.equals("0") ? !mine || g.status != 2 : mine || g.status != 0) {
            return fail(status.equals("0") ? "只能再次请求被拒绝的学习目标" : "只能由对方家长同意或拒绝", "");
        }
        g.status = Integer.parseInt(status);
        return ok(status.equals("1") ? "已同意" : status.equals("2") ? "已拒绝" : "已重新请求", "");
    }

    private Map<String, Object> dellearninggoals(P p) {
        Goal g = goal(p);
        if (g == null) return fail("学习目标不存在", "");
        db.goals.remove(g);
        return ok("删除成功", "");
    }
}
