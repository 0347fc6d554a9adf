package com.raldefen.yinghuo.student;

import com.raldefen.yinghuo.info.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.common.CommonDeviceFinishActivity;
import com.raldefen.yinghuo.activity.common.MainActivity;
import com.raldefen.yinghuo.activity.skiprope.ClassDetailActivity;
import com.raldefen.yinghuo.activity.skiprope.ClassSearchActivity;
import com.raldefen.yinghuo.activity.skiprope.SkipClassTaskRankActivity;
import com.raldefen.yinghuo.activity.skiprope.StudentWorkListTodayActivity;
import com.raldefen.yinghuo.activity.skiprope.StudentsWorkCompleteStateActivity;
import com.raldefen.yinghuo.utils.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.rope.StandInRope;

/** The student's class: joining by code, this week's tasks and the calendar, a task's ranking and completion list. */
public class ClassTaskTest extends StudentTestBase {

    /** Today's row of this week's tasks. */
    static View todaysRow(Activity week) {
        // The week list loads in the background, so this waits for rows first. It then renders
        // each row through the adapter and returns the first whose texts include today's date as
        // DateUtils formats it.
        ListView days = week.findViewById(R.id.list_task);
        assertTrue(waitFor(() -> days.getAdapter().getCount() > 0));
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            View day = days.getAdapter().getView(i, null, days);
            if (texts(day).contains(DateUtils.getCurrentDate())) {
                return day;
            }
        }
        // The message lists every text in the list, so a failure shows which days were on screen.
        throw new AssertionError("no tasks today: " + texts(days));
    }

    /** The row of today's first task. */
    static View todaysTaskRow(Activity week) {
        // Precondition: today's row holds at least one task. Otherwise getView(0) has no item to
        // render.
        ListView tasks = todaysRow(week).findViewById(R.id.list_tasks);
        return tasks.getAdapter().getView(0, null, tasks);
    }

    /** A record of today's task uploaded over the API (as another phone would). */
    static void taskRecord(JsonObject c, String token, int num, int seconds) throws Exception {
        // Posts a record for the task id in c, as the given user. duration is sent in hundredths
        // of a second (20 s becomes 2000), mainValue repeats num, and startTime is now so the
        // record counts for today.
        http("POST", "/action/info/byUser", token, "{\"actionType\":100,\"bizType\":100,\"taskId\":" + c.get("taskId") + ",\"num\":" + num
                + ",\"mainValue\":" + num + ",\"duration\":" + seconds * 100 + ",\"otherValue3\":2,\"startTime\":\"" + DateUtils.getCurrentTime() + "\",\"params\":{}}");
    }

    @Test
    public void joiningAClassByItsCodeThenSeeingIt() throws Exception {
        // Task subtype 2 with a value of 50 is a count task, shown later as "计数跳：50个".
        JsonObject c = classWithTask(2, 50);
        MainActivity main = signedInStudent();
        main.onTabChange("my");
        idle();
        // The student has no class yet, so the week screen starts the class search itself. That
        // intent is launched by hand here so its result can be fed back to the week screen later.
        main.findViewById(R.id.list_class).performClick();
        Activity week = opened(main);
        assertTrue(week instanceof StudentWorkListTodayActivity);
        Intent searchIntent = shadowOf(week).getNextStartedActivity();
        Activity search = launch(searchIntent);
        assertTrue(search instanceof ClassSearchActivity);

        ((EditText) search.findViewById(R.id.et_search)).setText("999999");
        search.findViewById(R.id.btn_search).performClick();
        assertTrue(waitFor(() -> search.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE));
        assertEquals("没有找到班级号为“999999”的班级", text(search, R.id.tv_tip));

        ListView found = search.findViewById(R.id.list_class);
        ((EditText) search.findViewById(R.id.et_search)).setText(c.get("classCode").getAsString());
        search.findViewById(R.id.btn_search).performClick();
        // The class's real code finds exactly one class, and the tip is hidden.
        assertTrue(waitFor(() -> found.getAdapter().getCount() == 1));
        assertEquals(View.GONE, search.findViewById(R.id.tv_tip).getVisibility());
        // Clicking the class opens the join dialog. After the name and student number are filled
        // in, joining finishes the search screen with RESULT_OK.
        shadowOf(found).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("李小红");
        ((EditText) dialog.findViewById(R.id.et_student_no)).setText("07");
        dialog.findViewById(R.id.dialog_btn_join).performClick();
        assertTrue(waitFor(search::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The server confirms the join, including student number "07".
        String joined = http("GET", "/clazz/student/join", studentToken, null);
        assertTrue(joined, joined.contains("\"classCode\":\"" + c.get("classCode").getAsString() + "\"") && joined.contains("\"studentNumber\":\"07\""));

        // The search result is handed back to the week screen by hand. Only after that does the
        // header button open the class detail.
        shadowOf(week).receiveResult(searchIntent, Activity.RESULT_OK, null);
        week.findViewById(R.id.btn_header_right).performClick();
        Activity detail = opened(week);
        assertTrue(detail instanceof ClassDetailActivity);
        assertEquals("3年级二班", text(detail, R.id.tv_classname));
        assertEquals("班级号：" + c.get("classCode").getAsString(), text(detail, R.id.tv_class_code));
        // The member count loads in the background. It is "共1人" because only this student has
        // joined.
        assertTrue(waitFor(() -> "共1人".equals(text(detail, R.id.tv_member_count))));
    }

    @Test
    public void thisWeeksTasksAndTheCalendarWhereDoingATaskCountsTowardIt() throws Exception {
        JsonObject c = classWithTask(2, 50);
        newStudent();
        join(c, studentToken, "李小红");
        MainActivity main = (MainActivity) signIn(phone, PASSWORD);
        // the home screen loads the student's class in the background
        assertTrue(waitFor(() -> AppSession.getInstance().getClassInfo() != null));
        StandInRope rope = StandInRope.switchOn(ROPE);
        main.findViewById(R.id.btn_daka).performClick();
        Activity week = opened(main);
        View task = todaysTaskRow(week);
        assertTrue(texts(task).contains("计数跳：50个") && texts(task).contains("未完成"));

        // The calendar holds today's single task. Its button starts skipping with modeValue 50,
        // taken from the task's value.
        main.findViewById(R.id.tv_task_more).performClick();
        Intent calendarIntent = shadowOf(main).getNextStartedActivity();
        Activity calendar = launch(calendarIntent);
        ListView today = calendar.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> today.getAdapter().getCount() == 1));
        today.getAdapter().getView(0, null, today).findViewById(R.id.btn_do_task).performClick();
        Intent skipIntent = shadowOf(calendar).getNextStartedActivity();
        assertEquals(50, skipIntent.getIntExtra("modeValue", 0));
        Activity skip = launch(skipIntent);
        startSkipping(skip);
        // 50 jumps in 30 s meet the count target, so the skipping screen moves on to the finish
        // screen without a stop from the student.
        rope.elapse(30);
        rope.jump(50);
        assertTrue(passTimeUntil(() -> shadowOf(skip).peekNextStartedActivity() != null));
        assertTrue(opened(skip) instanceof CommonDeviceFinishActivity);

        // Results are returned in the app's order. The skip result makes the calendar finish, and
        // the calendar result makes the home screen reload and show that all of today's work is
        // done.
        shadowOf(calendar).receiveResult(skipIntent, Activity.RESULT_OK, null);
        assertTrue(calendar.isFinishing());
        shadowOf(main).receiveResult(calendarIntent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> "今日作业已全部完成".equals(text(main, R.id.tv_work_tip))));
        assertEquals("已完成", text(main, R.id.task_tag));
        main.findViewById(R.id.btn_daka).performClick();
        assertTrue(texts(todaysTaskRow(opened(main))).contains("已完成"));
    }

    @Test
    public void aDayWithTwoTasksShowsBothRowsAndEachOpensItsTask() throws Exception {
        // The two pairs give two tasks on the same day: subtype 2 with value 60 (a count task) and
        // subtype 1 with value 60 (a timed task).
        JsonObject c = classWithTask(2, 60, 1, 60);
        newStudent();
        join(c, studentToken, "李小红");
        MainActivity main = (MainActivity) signIn(phone, PASSWORD);
        assertTrue(waitFor(() -> AppSession.getInstance().getClassInfo() != null));
        main.findViewById(R.id.btn_daka).performClick();
        Activity week = opened(main);
        View day = todaysRow(week);
        ListView tasks = day.findViewById(R.id.list_tasks);
        // laid out as a row of the week list: each task row shows
        day.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        day.layout(0, 0, 1080, day.getMeasuredHeight());
        // "待完成0/2": none of the two tasks is done yet.
        assertTrue(texts(day).contains("待完成0/2"));
        // The inner list has child views only after the measure and layout above. Without them,
        // getChildCount is 0.
        assertEquals(2, tasks.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Each click queues one intent on the week screen, which the next line takes. So the
            // order of the rows gives modes 1 and 2.
            tasks.getChildAt(i).findViewById(R.id.btn_do_task).performClick();
            // a count task (mode 1) of 60, a timed task (mode 2) of 60 s
            assertEquals(i + 1, shadowOf(week).getNextStartedActivity().getIntExtra("mode", 0));
        }
    }

    @Test
    public void aTasksRankingAndTheClassCompletionList() throws Exception {
        JsonObject c = classWithTask(2, 50);
        // Two classmates reach 50: one in 20 s and one in 35 s. The signed-in student stops at 22
        // in 9 s, so she ranks below both of them.
        String classmate = server.issueToken(server.createAccount("13600000001", PASSWORD, 1, "小刚"));
        join(c, classmate, "张小刚");
        taskRecord(c, classmate, 50, 20);
        String slower = server.issueToken(server.createAccount("13600000002", PASSWORD, 1, "小许"));
        join(c, slower, "许小许");
        taskRecord(c, slower, 50, 35);
        newStudent();
        join(c, studentToken, "李小红");
        // she gave up early: behind both who reached the 50
        taskRecord(c, studentToken, 22, 9);
        MainActivity main = (MainActivity) signIn(phone, PASSWORD);
        // the home screen loads the student's class in the background
        assertTrue(waitFor(() -> AppSession.getInstance().getClassInfo() != null));
        main.findViewById(R.id.btn_daka).performClick();
        Activity week = opened(main);
        View task = todaysTaskRow(week);

        task.findViewById(R.id.btn_rank).performClick();
        Activity rank = opened(week);
        assertTrue(rank instanceof SkipClassTaskRankActivity);
        ListView ranks = rank.findViewById(R.id.list);
        assertTrue(waitFor(() -> ranks.getAdapter().getCount() == 3));
        // The ranking lists all three, with the 20 s run above the 35 s run.
        assertTrue(texts(ranks.getAdapter().getView(0, null, ranks)).contains("张小刚"));
        assertTrue(texts(ranks.getAdapter().getView(1, null, ranks)).contains("许小许"));
        // The student's own row is shown apart from the list: rank 3 with her 9 s time as "00:09".
        assertEquals("3", text(rank, R.id.tv_rank));
        assertEquals("李小红", text(rank, R.id.tv_name));
        assertEquals("00:09", text(rank, R.id.text_num));

        task.findViewById(R.id.btn_complete_state).performClick();
        Activity state = opened(week);
        assertTrue(state instanceof StudentsWorkCompleteStateActivity);
        ListView members = state.findViewById(R.id.list_classes);
        assertTrue(waitFor(() -> members.getAdapter().getCount() == 3));
        // Only the two records that reached the target of 50 count as done, so it shows 2 of the 3
        // members.
        assertEquals("已完成 2/3", text(state, R.id.tv_complete_state));
    }
}
