// Replacement of the app's backend: the in-memory state, loaded from seed.json and changed by the actions.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class Db {
    static class Row { int id; }
    static class User extends Row { String phone, pwd, name = "", sex = "", age = "", isAlias = "0"; int role; }
    static class Clazz extends Row { String name, code; int grade; }
    static class Student extends Row { int classId; String number, name, sex = "", birthday = "", picUrl = ""; }
    static class Subject extends Row { String name; }
    static class Exercise extends Row { int classId, subjectId; String name; }
    static class TeacherClass { int teacherId, classId, subjectId; }
    static class Binding { int parentId, studentId; }
    static class Status extends Row { int teacherId, score, isDefault, sort; String name, tags; }
    static class Point extends Row { int teacherId, subjectId; String grade = "", name, addTime; }
    static class Question extends Row {
        int type, operatorId, subjectId, classId, kpId, studentId, sentTeacherId;
        String title, description = "", pfile = "", vfile = "", grade = "", addTime;
    }
    static class Send extends Row { int wqid, studentId, senderId; boolean isView; String addTime; }
    static class Scan extends Row { int exerciseId, studentId, statusId, teacherId, score; String date, time, tags; }
    static class Goal extends Row { int studentId, targetId, status; String addTime; }
    static class Sms { String phone, code; int type; }

    String school = "";
    List<User> users = new ArrayList<>();
    List<Clazz> classes = new ArrayList<>();
    List<Student> students = new ArrayList<>();
    List<Subject> subjects = new ArrayList<>();
    List<Exercise> exercises = new ArrayList<>();
    List<TeacherClass> teacherClasses = new ArrayList<>();
    List<Binding> bindings = new ArrayList<>();
    List<Status> scanSettings = new ArrayList<>();
    List<Point> points = new ArrayList<>();
    List<Question> questions = new ArrayList<>();
    List<Send> sends = new ArrayList<>();
    List<Scan> scans = new ArrayList<>();
    List<Goal> goals = new ArrayList<>();
    List<Sms> sms = new ArrayList<>();

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static Db load(String path) throws IOException {
        Db db = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), Db.class);
        for (Point p : db.points) if (p.addTime == null) p.addTime = now();
        return db;
    }

    static String now() { return LocalDateTime.now().format(STAMP); }

    /** Parses yyyy-MM-dd or yyyy-M-d (anything after a space ignored); empty gives null. */
    static LocalDate date(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String[] p = s.trim().split(" ")[0].split("[-/]");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static <T extends Row> int nextId(List<T> list) {
        int max = 0;
        for (T r : list) max = Math.max(max, r.id);
        return max + 1;
    }

    static <T extends Row> T byId(List<T> list, int id) {
        for (T r : list) if (r.id == id) return r;
        return null;
    }

    static <T> List<T> where(List<T> list, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : list) if (p.test(t)) out.add(t);
        return out;
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    User user(String token) { return byId(users, num(token)); }

    Student child(User parent) {
        if (parent == null) return null;
        for (Binding b : bindings) if (b.parentId == parent.id) return byId(students, b.studentId);
        return null;
    }

    List<Clazz> classesOf(int teacherId) {
        List<Clazz> out = new ArrayList<>();
        for (TeacherClass tc : teacherClasses) {
            Clazz c = byId(classes, tc.classId);
            if (tc.teacherId == teacherId && c != null && !out.contains(c)) out.add(c);
        }
        return out;
    }

    List<Subject> subjectsOf(int teacherId) {
        List<Subject> out = new ArrayList<>();
        for (TeacherClass tc : teacherClasses) {
            Subject s = byId(subjects, tc.subjectId);
            if (tc.teacherId == teacherId && s != null && !out.contains(s)) out.add(s);
        }
        return out;
    }

    /** The teacher of a class, preferring the one who teaches the given subject; 0 if none. */
    int teacherOf(int classId, int subjectId) {
        int first = 0;
        for (TeacherClass tc : teacherClasses) {
            if (tc.classId != classId) continue;
            if (tc.subjectId == subjectId) return tc.teacherId;
            if (first == 0) first = tc.teacherId;
        }
        return first;
    }

    List<Student> studentsOf(int classId) {
        List<Student> out = where(students, s -> s.classId == classId);
        out.sort((a, b) -> Integer.compare(num(a.number), num(b.number)));
        return out;
    }

    String phoneOf(Student s) {
        for (Binding b : bindings) {
            User u = b.studentId == s.id ? byId(users, b.parentId) : null;
            if (u != null) return u.phone;
        }
        return "";
    }

    String name(List<? extends Row> list, int id) {
        Row r = byId(list, id);
        if (r instanceof Subject) return ((Subject) r).name;
        if (r instanceof Point) return ((Point) r).name;
        if (r instanceof Clazz) return ((Clazz) r).name;
        if (r instanceof Student) return ((Student) r).name;
        if (r instanceof User) return ((User) r).name;
        if (r instanceof Exercise) return ((Exercise) r).name;
        return "";
    }

    String label(Scan s) {
        Status st = byId(scanSettings, s.statusId);
        return st != null ? st.tags : s.tags;
    }

    int score(Scan s) {
        Status st = byId(scanSettings, s.statusId);
        return st != null ? st.score : s.score;
    }

    Scan scanOf(int exerciseId, int studentId, String day) {
        for (Scan s : scans) if (s.exerciseId == exerciseId && s.studentId == studentId && s.date.equals(day)) return s;
        return null;
    }
}
