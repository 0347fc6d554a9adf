/*
 * Drives the teacher's side from a signed-in teacher. Each test sets up classes, tasks and student
 * work over the server API (newClass, newTask, studentDidTask), opens screens from the teacher tab
 * with click and opened, and then checks both what the screens show and what the server holds.
 * Wheel-picker dialogs are driven by pickNextYear and pick. tapDay taps the calendar at
 * coordinates it computes from the calendar's private fields, and caches today's cell in the
 * static todayCell on its first call. The last test signs in as an administrator (account type 3)
 * to manage schools, and then as a teacher who joins one.
 */
package com.raldefen.yinghuo.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.SchoolDetailActivity;
import com.raldefen.yinghuo.activity.skiprope.*;
import com.raldefen.yinghuo.dialog.CWheelPickerDialog;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.widget.WheelPickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Issue 7: the teacher tab, classes, tasks, checking work and schools, from a signed-in teacher. */
public class TeachJobsTest extends TeacherTestBase {

    /** A student of the class who did the task today (over the API, as the student's app does). */
    void studentDidTask(JsonObject c, JsonObject task, String name, int num) throws Exception {
        // A new student account (type 1) joins the class and then posts one rope action that
        // counts toward the task.
        String phone = newPhone();
        String token = server.issueToken(server.createAccount(phone, PASSWORD, 1, name));
        http("POST", "/clazz/student/join", token, "{\"classId\":" + c.get("id") + ",\"name\":\"" + name + "\",\"gender\":1}");
        // The start time is the current local time, so the action counts as today's work on the
        // teacher's screens.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // taskId and classId tie the action to the task; a num of 520 is above the task value of
        // 500 that the tests set.
        http("POST", "/action/info/byUser", token, "{\"actionType\":100,\"bizType\":2,\"num\":" + num + ",\"duration\":6000,\"taskId\":"
                + task.get("id") + ",\"classId\":" + c.get("id") + ",\"startTime\":\"" + now + "\",\"params\":{}}");
    }

    @Test
    public void teachTabShowsTodaysWorkPerClassOrWhatToDoFirst() throws Exception {
        signedInTeacher();
        Activity tab = teachTab();
        // With no class yet, the tab asks the teacher to create one first.
        assertTrue(screen(tab), screen(tab).contains("您还没有班级，先创建一个班级吧"));
        assertTrue(screen(tab).contains("创建班级"));

        JsonObject c = newClass("2", 3);
        tab = teachTab();
        // Once a class exists but has no task, the tab offers to set work.
        assertTrue(screen(tab), screen(tab).contains("去布置作业"));

        studentDidTask(c, newTask(c, 4, 500), "小红", 520);
        tab = teachTab();
        ListView works = tab.findViewById(R.id.list_work);
        // The tab shows one row per class with work today; the single student who did the task
        // makes it 1 of 1 done.
        assertEquals(1, works.getAdapter().getCount());
        View row = works.getAdapter().getView(0, null, works);
        assertTrue(texts(row).toString(), texts(row).contains("已完成 1/1"));
        // The row names the class by grade and then class name: grade 3 with name "2" gives
        // "3年级2班".
        assertTrue(texts(row).contains("3年级2班"));

        // entry points
        click(tab, R.id.btn_top4);
        assertTrue(opened(tab) instanceof ClassListActivity);
        click(tab, R.id.btn_top2);
        assertTrue(opened(tab) instanceof TeacherCheckWorksActivity);
        click(tab, R.id.btn_top1);
        assertTrue(opened(tab) instanceof TeacherArrangeViewActivity);
        click(tab, R.id.btn_top3);
        assertTrue(opened(tab) instanceof TeacherQuizSelectActivity);
    }

    @Test
    public void createAClassSeeItsMembersRemoveOneAndJoinAnotherTeachersClassByCode() throws Exception {
        signedInTeacher();
        Activity tab = teachTab();
        click(tab, R.id.btn_top4);
        ClassListActivity list = (ClassListActivity) opened(tab);
        click(list, R.id.btn_header_right);
        CreateClassActivity create = (CreateClassActivity) opened(list);
        // The class is named "5".
        type(create, R.id.et_class_name, "5");
        click(create, R.id.tv_grade);
        // The grade wheel is confirmed without moving it, so the first grade is kept, and the
        // class later shows as "1年级5班".
        inDialog(R.id.tv_finish);
        click(create, R.id.btn_save);
        assertTrue(waitFor(create::isFinishing));
        // The class list started the create screen for a result; handing back RESULT_OK makes the
        // list load the new class.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ListView classes = list.findViewById(R.id.list_class);
        assertTrue(waitFor(() -> classes.getAdapter().getCount() == 1));
        assertTrue(texts(classes.getAdapter().getView(0, null, classes)).contains("1年级5班"));

        // The new class is read back from the server to get the id that addStudent and members
        // need.
        JsonObject c = array(http("GET", "/clazz/teacher/join", teacherToken, null), "data").get(0).getAsJsonObject().getAsJsonObject("schoolClass");
        addStudent(c, "小明", 0, "3B4C3BF9");
        addStudent(c, "小红", 1, "3B4C3DF5");
        shadowOf(classes).performItemClick(0);
        ClassDetailActivity detail = (ClassDetailActivity) opened(list);
        ListView members = detail.findViewById(R.id.list_member);
        assertTrue(waitFor(() -> members.getAdapter().getCount() == 2));
        assertTrue(screen(detail), screen(detail).contains("共2人"));
        // The delete button of the first member row asks for confirmation; button1 removes that
        // member on the server as well.
        members.getAdapter().getView(0, null, members).findViewById(R.id.btn_delete).performClick();
        inDialog(R.id.button1);
        assertTrue(waitFor(() -> members.getAdapter().getCount() == 1));
        assertTrue(screen(detail).contains("共1人"));
        assertEquals(1, members(c));

        // another teacher's class, joined by its code
        String other = teacherToken;
        teacherToken = server.issueToken(server.createAccount(newPhone(), PASSWORD, 2, "李老师"));
        joinSchool();
        JsonObject theirs = newClass("6", 2);
        teacherToken = other;
        click(list, R.id.btn_join_class);
        ClassSearchActivity search = (ClassSearchActivity) opened(list);
        // The search uses the other class's classCode; the single match is tapped and a name is
        // asked for in a dialog before joining.
        type(search, R.id.et_search, theirs.get("classCode").getAsString());
        click(search, R.id.btn_search);
        ListView found = search.findViewById(R.id.list_class);
        assertTrue(waitFor(() -> found.getAdapter().getCount() == 1));
        shadowOf(found).performItemClick(0);
        type(null, R.id.et_name, "王老师");
        inDialog(R.id.dialog_btn_join);
        assertTrue(waitFor(search::isFinishing));
        // The server now lists two classes for the first teacher: the one created and the one
        // joined.
        assertEquals(2, array(http("GET", "/clazz/teacher/join", teacherToken, null), "data").size());
    }

    /** Moves the year wheel of the open date picker one year on and confirms. */
    static void pickNextYear() {
        // The date picker is the latest dialog. setValue alone does not report the change, so
        // onValueChange is called by hand before confirming.
        CWheelPickerDialog picker = (CWheelPickerDialog) ShadowDialog.getLatestDialog();
        WheelPickerView year = picker.findViewById(R.id.picker1);
        int old = year.getValue();
        year.setValue(old + 1);
        picker.onValueChange(year, old, old + 1);
        inDialog(R.id.tv_finish);
    }

    @Test
    public void setTasksForAClassWithDatesAndWeekdaysAndViewThem() throws Exception {
        signedInTeacher();
        newClass("2", 3);
        Activity tab = teachTab();
        click(tab, R.id.btn_top1);
        TeacherAddWorkActivity add = (TeacherAddWorkActivity) opened(tab);
        ((CheckBox) ((RadioGroup) add.findViewById(R.id.radioGroup_skip)).getChildAt(0)).setChecked(true);
        // wrong ranges are refused: an end more than 6 months on, an end before the start
        click(add, R.id.btn_start_time);
        inDialog(R.id.tv_finish);
        click(add, R.id.btn_end_time);
        pickNextYear();
        assertEquals("结束日期不能超过半年后", ShadowToast.getTextOfLatestToast());
        // Moving the start a year on and keeping the end gives an end before the start, which is
        // refused and clears the end date.
        click(add, R.id.btn_start_time);
        pickNextYear();
        click(add, R.id.btn_end_time);
        inDialog(R.id.tv_finish);
        assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.btn_end_time));
        // Confirming both pickers unchanged gives an accepted range.
        click(add, R.id.btn_start_time);
        inDialog(R.id.tv_finish);
        click(add, R.id.btn_end_time);
        inDialog(R.id.tv_finish);
        // one task (the other rows left out): a one-minute test on today's weekday and the next only
        ViewGroup rows = add.findViewById(R.id.view_tasks);
        // Only the first task row stays ticked, so exactly one task is saved.
        for (int i = 0; i < rows.getChildCount(); i++)
            ((CheckBox) rows.getChildAt(i).findViewById(R.id.tv_task_index)).setChecked(i == 0);
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        click(row, R.id.tv_item_type);
        CWheelPickerDialog types = (CWheelPickerDialog) ShadowDialog.getLatestDialog();
        WheelPickerView type = types.findViewById(R.id.picker1);
        // Moving the type wheel to index 1 picks the one-minute test, which is saved as
        // taskSubType 3.
        type.setValue(1);
        types.onValueChange(type, 0, 1);
        inDialog(R.id.tv_finish);
        click(row, R.id.tv_item_repeat);
        // Days are numbered from Sunday = 0: DayOfWeek runs from Monday = 1 to Sunday = 7, so % 7
        // maps Sunday to 0. On a Saturday (6) the next day is (6 + 1) % 7 = 0, Sunday.
        int today = LocalDate.now().getDayOfWeek().getValue() % 7, next = (today + 1) % 7;
        int[] labels = {R.id.label_time1, R.id.label_time2, R.id.label_time3, R.id.label_time4, R.id.label_time5, R.id.label_time6, R.id.label_time7};
        // The five labels other than today and the next day are tapped, which leaves only those
        // two days selected.
        for (int d = 0; d < 7; d++)
            if (d != today && d != next)
                add.findViewById(labels[d]).performClick();
        click(add, R.id.tv_finish);
        String names = "日一二三四五六";
        // The repeat label lists the two days in Sunday-first order. For Saturday and Sunday, min
        // is 0 and max is 6, so the label reads "每周日、六".
        assertEquals("每周" + names.charAt(Math.min(today, next)) + "、" + names.charAt(Math.max(today, next)),
                ((TextView) row.findViewById(R.id.tv_item_repeat)).getText().toString());
        click(add, R.id.btn_save);
        assertTrue(waitFor(add::isFinishing));
        assertEquals(1, tasks().size());
        JsonObject task = tasks().get(0).getAsJsonObject();
        assertEquals(3, task.get("taskSubType").getAsInt());
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        assertEquals(1, task.get(days[today]).getAsInt());
        assertEquals(1, task.get(days[next]).getAsInt());
        // A day three days on is a weekday that was not kept, so its flag is 0.
        assertEquals(0, task.get(days[(today + 3) % 7]).getAsInt());

        tab = teachTab();
        click(tab, R.id.btn_top1);
        Activity view = opened(tab);
        assertTrue(view instanceof TeacherArrangeViewActivity);
        assertTrue(screen(view), screen(view).contains("3年级2班"));
        assertTrue(screen(view).contains("一分钟测试"));
    }

    /** Taps the day offset days from today in the calendar stand-in (its month or week view). */
    static void tapDay(Activity check, int offset) throws Exception {
        ViewGroup calendar = check.findViewById(R.id.calendarView);
        // Child 1 is used when it is visible (one of the two calendar views), otherwise child 2.
        View days = calendar.getChildAt(calendar.getChildAt(1).getVisibility() == View.VISIBLE ? 1 : 2);
        if (todayCell < 0)
            todayCell = field(days, "mCurrentItem");
        // Cells sit seven to a row. The target cell is todayCell + offset, placed at column day %
        // 7 and row day / 7.
        int day = todayCell + offset, w = field(days, "mItemWidth"), h = field(days, "mItemHeight");
        // The tap lands in the centre of the cell. For example, cell 9 with width w and height h
        // gives x = paddingLeft + 2.5w and y = 1.5h.
        float x = days.getPaddingLeft() + (day % 7 + 0.5f) * w, y = (day / 7 + 0.5f) * h;
        // A down event and an up event 10 ms later at the same point make one tap; idle then lets
        // the list reload for that date.
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static int field(View v, String name) throws Exception {
        // The fields are declared on the superclass of the view's class, not on the class itself.
        Field f = v.getClass().getSuperclass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(v);
    }

    /**
     * -1 means today's cell has not been read yet.
     */
    static int todayCell = -1;

    @Test
    public void checkWorkByDateLikeAndCommentAStudentsTaskAndSeeTheChartAndRanking() throws Exception {
        signedInTeacher();
        JsonObject c = newClass("2", 3);
        studentDidTask(c, newTask(c, 4, 500), "小红", 520);
        Activity tab = teachTab();
        click(tab, R.id.btn_top2);
        TeacherCheckWorksActivity check = (TeacherCheckWorksActivity) opened(tab);
        ListView works = check.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> works.getAdapter().getCount() == 1));
        assertTrue(texts(works.getAdapter().getView(0, null, works)).contains("已完成 1/1"));
        // On a Monday the next day is tapped, on any other day the previous one; that day has no
        // work done, so the row shows 0 of 1.
        int offset = LocalDate.now().getDayOfWeek() == java.time.DayOfWeek.MONDAY ? 1 : -1;
        tapDay(check, offset);
        assertTrue(texts(works.getAdapter().getView(0, null, works)).contains("已完成 0/1"));
        tapDay(check, 0);

        View row = works.getAdapter().getView(0, null, works);
        click(row, R.id.btn_complete_state);
        StudentsWorkCompleteStateActivity state = (StudentsWorkCompleteStateActivity) opened(check);
        ListView students = state.findViewById(R.id.list_classes);
        assertTrue(waitFor(() -> students.getAdapter().getCount() == 1));
        View line = students.getAdapter().getView(0, null, students);
        assertTrue(texts(line).toString(), texts(line).contains("小红"));
        click(line, R.id.btn_zan);
        click(line, R.id.btn_comment);
        type(null, R.id.et_comment, "跳得好");
        inDialog(R.id.btn_submit);
        // A condition that is always true just lets pending work run once before the server is
        // queried.
        waitFor(() -> true);
        // The complete-state button's tag holds the schedule id after an underscore; the first
        // record of that schedule carries the like and the comment.
        JsonObject record = data(http("GET", "/task/rope/schedule/record?scheduleId=" + row.findViewById(R.id.btn_complete_state).getTag().toString().split("_")[1],
                teacherToken, null)).getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals(1, record.get("teacherLike").getAsInt());
        assertEquals("跳得好", record.get("teacherComm").getAsString());

        click(row, R.id.btn_data_detail);
        StudentsCompleteChartActivity chart = (StudentsCompleteChartActivity) opened(check);
        // The chart counts one finished student, and the finished rate starts with 100.
        assertTrue(waitFor(() -> "1".equals(text(chart, R.id.tv_finished))));
        assertTrue(text(chart, R.id.tv_finished_rate).startsWith("100"));
        click(row, R.id.btn_rank);
        SkipClassTaskRankActivity rank = (SkipClassTaskRankActivity) opened(check);
        ListView ranks = rank.findViewById(R.id.list);
        assertTrue(waitFor(() -> screen(rank).contains("小红")));
    }

    @Test
    public void administratorCreatesSearchesAndDeletesSchoolsAndATeacherJoinsOne() throws Exception {
        String admin = newPhone();
        // Account type 3 is the administrator, who can reach the school list.
        server.createAccount(admin, PASSWORD, 3, "管理员");
        signIn(admin, PASSWORD);
        SchoolListActivity schools = (SchoolListActivity) launch(new Intent(RuntimeEnvironment.getApplication(), SchoolListActivity.class));
        click(schools, R.id.btn_header_right);
        CreateSchoolActivity create = (CreateSchoolActivity) opened(schools);
        // The province is filled in from the server first; the city and area pickers only open
        // after that.
        assertTrue(waitFor(() -> text(create, R.id.tv_province).length() > 0));
        pick(create.findViewById(R.id.tv_city));
        pick(create.findViewById(R.id.tv_area));
        type(create, R.id.et_school_name, "实验小学");
        type(create, R.id.et_join_code, "1357");
        click(create, R.id.btn_save);
        assertTrue(waitFor(create::isFinishing));
        // As with classes, RESULT_OK is handed back to the school list so that it reloads.
        shadowOf(schools).receiveResult(shadowOf(schools).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ListView list = schools.findViewById(R.id.list_classes);
        assertTrue(waitFor(() -> screen(schools).contains("实验小学")));
        // A second school is created so that the searches below have more than one school to tell
        // apart.
        school("第二小学");
        search(schools, "实验");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertTrue(screen(schools).contains("实验小学"));
        search(schools, "第二");
        assertTrue(waitFor(() -> screen(schools).contains("第二小学")));
        shadowOf(list).performItemClick(0);
        SchoolDetailActivity shown = (SchoolDetailActivity) opened(schools);
        click(shown, R.id.btn_delete_school);
        inDialog(R.id.button1);
        assertTrue(waitFor(shown::isFinishing));
        // The deleted school is absent from the server's school search, queried with the signed-in
        // account's token.
        assertFalse(http("GET", "/school/info/search?pageNum=1&pageSize=20", App.accessToken, null).contains("第二小学"));

        // a teacher finds it and joins with its code (a wrong code is refused)
        String phone = newPhone();
        server.createAccount(phone, PASSWORD, 2, "王老师");
        signIn(phone, PASSWORD);
        JoinSchoolActivity join = (JoinSchoolActivity) launch(new Intent(RuntimeEnvironment.getApplication(), JoinSchoolActivity.class));
        ListView found = join.findViewById(R.id.list_school);
        // Before searching, more than one school is listed for the teacher.
        assertTrue(waitFor(() -> found.getAdapter().getCount() > 1));
        type(join, R.id.tv_search_name, "实验");
        click(join, R.id.btn_search);
        assertTrue(waitFor(() -> found.getAdapter().getCount() == 1));
        shadowOf(found).performItemClick(0);
        SchoolDetailActivity detail = (SchoolDetailActivity) opened(join);
        assertTrue(screen(detail), screen(detail).contains("实验小学"));
        type(detail, R.id.et_join_code, "0000");
        click(detail, R.id.btn_join_school);
        // A wrong join code only shows a toast and leaves the detail screen open.
        assertTrue(waitFor(() -> "加入码不正确".equals(ShadowToast.getTextOfLatestToast())));
        type(detail, R.id.et_join_code, "1357");
        click(detail, R.id.btn_join_school);
        assertTrue(waitFor(detail::isFinishing));
        // Joining with the right code records the school in the session.
        assertEquals("实验小学", AppSession.getInstance().getSchool().name);
    }

    static void search(Activity schools, String name) {
        // The search runs on the keyboard's search action, not on typing alone.
        type(schools, R.id.tv_search_name, name);
        ((EditText) schools.findViewById(R.id.tv_search_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps a region field until its picker opens (the regions load from the server), then takes the first. */
    static void pick(View field) {
        // The dialog shown before the first tap is kept, and the field is tapped again until a
        // different dialog is the latest one; its first entry is then confirmed.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> {
            field.performClick();
            return ShadowDialog.getLatestDialog() != before;
        }));
        inDialog(R.id.tv_finish);
    }
}
