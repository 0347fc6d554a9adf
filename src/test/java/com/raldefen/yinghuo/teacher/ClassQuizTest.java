/*
 * Runs the teacher's class test from the teacher tab to saved scores, against the test server and
 * two StandInRope objects that answer the app's rope commands. quizScreen builds the class over
 * the API, switches on both ropes and walks through the select screen to the test screen. It sets
 * the fields c, rope1 and rope2, which the helpers and tests read afterwards, so each screen test
 * must call it first. readyAndStart readies the ropes and runs the countdown; the tests then make
 * the ropes jump, pass main-looper time until the screen shows the counts, and check what the
 * server stored. The last two tests call SkipRopeQuizPresenter2.computeGradeScore directly, with
 * no screen.
 */
package com.raldefen.yinghuo.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.activity.skiprope.*;
import com.raldefen.yinghuo.helper.SkipRopeCmdHelper.RopeCommand;
import com.raldefen.yinghuo.helper.SoundPlayer;
import com.raldefen.yinghuo.presenter.student.SkipRopeQuizPresenter;
import com.raldefen.yinghuo.presenter.student.SkipRopeQuizPresenter2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import standin.rope.StandInRope;

/** Issue 8: a teacher tests a class with the students' ropes (count test of 100), then the results, records and rope commands. */
public class ClassQuizTest extends TeacherTestBase {
    /**
     * Rope ids for the boy and the girl. A later test reuses ROPE1 to show that a rope already
     * held by a student is refused.
     */
    static final String ROPE1 = "3B4C3BF9", ROPE2 = "3B4C3DF5";
    /**
     * The class that quizScreen creates; its id is used for the rope class code and for every API
     * query about the test.
     */
    JsonObject c;
    /**
     * The boy's rope and the girl's rope; tests make them jump and read their state, target and
     * heard commands.
     */
    StandInRope rope1, rope2;

    /** A grade-3 class of a boy and a girl with their ropes on; the landscape test screen of a count test, opened from the teacher tab. */
    TeacherQuizLandActivity quizScreen() throws Exception {
        // Ticking landscape with the count radio must open TeacherQuizLandActivity, otherwise this
        // cast fails the test.
        return (TeacherQuizLandActivity) quizScreen(true, R.id.radio_type_count);
    }

    /** The same, for the test type's radio button, on the landscape screen or, unticked, the portrait one. */
    Activity quizScreen(boolean land, int type) throws Exception {
        bluetoothOn();
        signedInTeacher();
        // The class is named "2" in grade 3, the class the other tests show as "3年级2班".
        c = newClass("2", 3);
        // Gender 0 is the boy and 1 the girl, each bound to one of the two ropes.
        addStudent(c, "小明", 0, ROPE1);
        addStudent(c, "小红", 1, ROPE2);
        rope1 = StandInRope.switchOn(ROPE1);
        rope2 = StandInRope.switchOn(ROPE2);
        // the phone takes one advert per 2 ms: the second rope answers half a second after the first
        rope2.setAnswerDelayMs(500);
        // On the teacher tab, btn_top3 opens TeacherQuizSelectActivity.
        Activity tab = teachTab();
        click(tab, R.id.btn_top3);
        TeacherQuizSelectActivity select = (TeacherQuizSelectActivity) opened(tab);
        ListView classes = select.findViewById(R.id.list_class);
        // The class list loads asynchronously, so the test waits for the single class before it
        // sets the type and orientation.
        assertTrue(waitFor(() -> classes.getAdapter().getCount() == 1));
        ((RadioButton) select.findViewById(type)).setChecked(true);
        ((CheckBox) select.findViewById(R.id.check_land)).setChecked(land);
        click(select, R.id.btn_start);
        Activity quiz = opened(select);
        // The screen is handed back only when both members are listed, so later row lookups can
        // find both names.
        assertTrue(waitFor(() -> ((AbsListView) quiz.findViewById(R.id.list_member)).getAdapter().getCount() == 2));
        return quiz;
    }

    /**
     * Returns the joined texts of the first member row that contains the name. Each row is built
     * fresh by getView, so it shows the adapter's current data. An empty string when no row
     * matches makes a following contains check fail rather than throw.
     */
    static String row(Activity quiz, String name) {
        AbsListView list = quiz.findViewById(R.id.list_member);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String t = texts(list.getAdapter().getView(i, null, list)).toString();
            if (t.contains(name))
                return t;
        }
        return "";
    }

    /** Gets the ropes ready (state 10 with the class code) and starts: countdown from 3 with the go321 sound. */
    void readyAndStart(Activity quiz, int state, int target) throws Exception {
        // Every data source gets a 3000 ms MediaInfo, so the shadow MediaPlayer can play the
        // countdown sound instead of failing for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The first tap on the join button sends the ready command; time is advanced until both
        // ropes report READY.
        click(quiz, R.id.btn_join);
        assertTrue(passTimeUntil(() -> rope1.getState() == StandInRope.READY && rope2.getState() == StandInRope.READY));
        // The rope's class code is the last four digits of the class id, zero-padded: id 123 gives
        // "0123" and id 45678 gives "5678".
        assertEquals(String.format("%04d", c.get("id").getAsLong() % 10000), rope1.getClassCode());
        // The second tap on the same button starts the test, and only once the status line says
        // every rope is connected.
        assertTrue(passTimeUntil(() -> text(quiz, R.id.tv_time_remain).equals("所有跳绳已连接")));
        click(quiz, R.id.btn_join);
        inDialog(R.id.button3);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.start_count_down).getVisibility());
        assertEquals("3", text(quiz, R.id.text_value));
        // soundPlayer is private, so reflection reads it to check that its voice player is playing
        // while the countdown shows.
        Field player = quiz.getClass().getDeclaredField("soundPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(((SoundPlayer) player.get(quiz)).getVoicePlayer()).getState());
        // When the countdown ends, both ropes must be in the requested state. The target is 100
        // for a count test and 60 for a one-minute test, and only rope1's target is checked.
        assertTrue(waitFor(() -> rope1.getState() == state && rope2.getState() == state));
        assertEquals(View.GONE, quiz.findViewById(R.id.start_count_down).getVisibility());
        assertEquals(target, rope1.getTarget());
    }

    @Test
    public void readyStartWithCountdownSeeLiveCountsRollCallAndGetEveryResult() throws Exception {
        TeacherQuizLandActivity quiz = quizScreen();
        readyAndStart(quiz, StandInRope.COUNTING, 100);
        rope1.jump(40);
        rope2.jump(25);
        // Live counts reach the rows as time passes: 40 for the boy and 25 for the girl.
        assertTrue(passTimeUntil(() -> row(quiz, "小明").contains("40") && row(quiz, "小红").contains("25")));
        // roll call: the girl's rope is asked for its count
        AbsListView list = quiz.findViewById(R.id.list_member);
        // Rows are not in a fixed order, so the girl's index is 0 when the first row's text equals
        // her row, and 1 otherwise.
        int girl = row(quiz, "小红").equals(texts(list.getAdapter().getView(0, null, list)).toString()) ? 0 : 1;
        shadowOf(list).performItemClick(girl);
        List<RopeCommand> heard = rope2.getHeardCommands();
        // Tapping her row sends her rope a command whose state is 7, so it is the last command
        // that rope heard.
        assertEquals(7, heard.get(heard.size() - 1).state);
        // both ropes reach 100 and stop: every result is in and the test can be saved
        rope1.jump(60);
        rope2.jump(75);
        // The join button turns into the submit label only when every result is in.
        assertTrue(passTimeUntil(() -> text(quiz, R.id.btn_join).equals("提交成绩")));
        assertTrue(row(quiz, "小明").contains("100"));
        assertTrue(row(quiz, "小红").contains("100"));
        // After it reaches its target, a rope in a count test moves to COUNTING + 10.
        assertEquals(StandInRope.COUNTING + 10, rope1.getState());
    }

    @Test
    public void addAStudentWithARopeToTheTestAndRemoveOne() throws Exception {
        TeacherQuizLandActivity quiz = quizScreen();
        click(quiz, R.id.btn_add);
        // A null activity makes type write into the open dialog's field, here the add-student
        // dialog.
        type(null, R.id.et_name, "小刚");
        type(null, R.id.et_rope, ROPE1);
        inDialog(R.id.dialog_btn_join);
        // ROPE1 is already bound to the boy, so the first try is refused with a toast and the
        // dialog stays open for a second id.
        assertEquals("该跳绳已被其他学生使用", ShadowToast.getTextOfLatestToast());
        type(null, R.id.et_rope, "3B4C410B");
        inDialog(R.id.dialog_btn_join);
        AbsListView list = quiz.findViewById(R.id.list_member);
        assertEquals(3, list.getAdapter().getCount());
        // The added student is also saved on the server, so the class membership there grows to 3
        // as well.
        assertTrue(waitFor(() -> members(c) == 3));

        // Long-clicking the first row asks for confirmation; button1 removes that student both
        // from the list and from the server.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        inDialog(R.id.button1);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(waitFor(() -> members(c) == 2));
    }

    @Test
    public void unTickedLandscapeThePortraitScreenRunsAOneMinuteTestToItsScores() throws Exception {
        Activity quiz = quizScreen(false, R.id.radio_type_minute);
        assertTrue(quiz instanceof TeacherQuizActivity);
        // A one-minute test puts the ropes into TIMING with a target of 60.
        readyAndStart(quiz, StandInRope.TIMING, 60);
        rope1.jump(40);
        rope2.jump(25);
        assertTrue(passTimeUntil(() -> row(quiz, "小明").contains("40") && row(quiz, "小红").contains("25")));
        rope1.jump(60);
        rope2.jump(75);
        // the minute is up: the presenter counts its seconds on a timer thread
        Field presenter = TeacherQuizActivity.class.getDeclaredField("presenter"), elapsed = SkipRopeQuizPresenter.class.getDeclaredField("elapsedSeconds");
        presenter.setAccessible(true);
        elapsed.setAccessible(true);
        elapsed.setInt(presenter.get(quiz), 60);
        assertTrue(passTimeUntil(() -> text(quiz, R.id.btn_join).equals("提交成绩")));
        // By now both ropes stand at 100 (40 + 60 and 25 + 75), as submitAndSeeScores expects.
        submitAndSeeScores(quiz);
    }

    @Test
    public void submitSendsResultsScoresAndStarsAndTheScoreScreenShowsThem() throws Exception {
        TeacherQuizLandActivity quiz = quizScreen();
        readyAndStart(quiz, StandInRope.COUNTING, 100);
        rope1.jump(100);
        rope2.jump(100);
        assertTrue(passTimeUntil(() -> text(quiz, R.id.btn_join).equals("提交成绩")));
        submitAndSeeScores(quiz);
    }

    /** Submits the finished test of two results of 100: the score screen lists them, the server holds their scores and stars. */
    void submitAndSeeScores(Activity quiz) throws Exception {
        click(quiz, R.id.btn_join);
        // Submitting sends the results over the network, so looper time passes until the score
        // screen has been started.
        assertTrue(passTimeUntil(() -> shadowOf(quiz).peekNextStartedActivity() != null));
        TeacherQuizScoreActivity score = (TeacherQuizScoreActivity) opened(quiz);
        assertTrue(waitFor(() -> screen(score).contains("共2人")));
        assertTrue(screen(score), screen(score).contains("小明") && screen(score).contains("100个"));
        // The class's first test on the server has testStatus 2 once it has been submitted.
        JsonObject test = array(http("GET", "/clazz/test/byTeacher?classId=" + c.get("id"), teacherToken, null), "rows").get(0).getAsJsonObject();
        assertEquals(2, test.get("testStatus").getAsInt());
        JsonArray records = array(http("GET", "/clazz/test/byTeacher/result?testId=" + test.get("id"), teacherToken, null), "records");
        assertEquals(2, records.size());
        // 100 skips in grade 3: 78 points (2 stars) by the boys' table, 76 (2 stars) by the girls'
        for (int i = 0; i < 2; i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            assertEquals(100, r.get("num").getAsInt());
            // Records come in no fixed order, so the expected score is chosen by each record's
            // name.
            assertEquals(r.get("name").getAsString().equals("小明") ? 78 : 76, r.get("score").getAsInt());
            assertEquals(2, r.get("rateStar").getAsInt());
        }
    }

    @Test
    public void pastTestsOfAClassAndExportByMail() throws Exception {
        TeacherQuizLandActivity quiz = quizScreen();
        // A finished test is stored over the API before the records screen opens; testSubType 1
        // with a testValue of 20 is shown as a 20-second timed test.
        JsonObject test = data(http("POST", "/clazz/test/byTeacher", teacherToken, "{\"classId\":" + c.get("id")
                + ",\"testType\":100,\"testSubType\":1,\"testValue\":20,\"testStatus\":2}"));
        // One stored result, for the boy, is all the score screen needs to list.
        http("POST", "/clazz/testRope/byTeacher", teacherToken, "{\"testId\":" + test.get("id") + ",\"records\":[{\"name\":\"小明\",\"num\":100,"
                + "\"duration\":5000,\"rateStar\":4,\"score\":95}]}");
        click(quiz, R.id.btn_test_records);
        TeacherQuizRecordsActivity records = (TeacherQuizRecordsActivity) opened(quiz);
        ListView list = records.findViewById(R.id.list_records);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        // The list row uses an ASCII colon, while the score screen's info line below uses a
        // full-width one.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("计时跳:20秒"));
        shadowOf(list).performItemClick(0);
        TeacherQuizScoreActivity score = (TeacherQuizScoreActivity) opened(records);
        assertTrue(waitFor(() -> screen(score).contains("小明")));
        // a timed test of 20 seconds
        assertTrue(text(score, R.id.tv_test_info).startsWith("计时跳：20秒"));

        // The header's right button opens the mail export dialog; confirming it with no address
        // only shows a toast.
        click(score, R.id.btn_header_right);
        inDialog(R.id.dialog_btn_join);
        assertEquals("请输入接收数据的邮箱", ShadowToast.getTextOfLatestToast());
        type(null, R.id.et_input, "wang@example.com");
        inDialog(R.id.dialog_btn_join);
        // server.sentMails records each mail sent; the single mail must carry both the entered
        // address and the student's name.
        assertTrue(waitFor(() -> server.sentMails().size() == 1));
        assertTrue(server.sentMails().get(0).contains("wang@example.com") && server.sentMails().get(0).contains("小明"));
    }

    @Test
    public void theRopeCommandPanelGetsRopesReadyStopsThemAndSyncsWithItsTimes() throws Exception {
        TeacherQuizLandActivity quiz = quizScreen();
        // The sync button opens the rope command panel, with fields for the sleep time and the
        // break time.
        click(quiz, R.id.btn_sync);
        type(null, R.id.tv_sleep_time, "12");
        type(null, R.id.tv_break_time, "3");
        // inDialog returns the panel, which is kept so that its stop and sync buttons can be
        // tapped later.
        Dialog panel = inDialog(R.id.btn_ready);
        assertTrue(passTimeUntil(() -> rope1.getState() == StandInRope.READY && rope2.getState() == StandInRope.READY));
        RopeCommand ready = rope1.getHeardCommands().get(0);
        // The ready command carries the sleep time as p1 and the break time as p3.
        assertEquals(12, ready.p1);
        assertEquals(3, ready.p3);

        // Stopping needs a confirmation through button1; both ropes then go back to IDLE.
        click(panel, R.id.btn_stop);
        inDialog(R.id.button1);
        assertTrue(passTimeUntil(() -> rope1.getState() == StandInRope.IDLE && rope2.getState() == StandInRope.IDLE));

        click(panel, R.id.btn_sync);
        idle();
        List<RopeCommand> heard = rope2.getHeardCommands();
        // Sync sends a command whose state is 6, and it is the last command rope2 heard.
        assertEquals(6, heard.get(heard.size() - 1).state);
    }

    /** Scores and stars by grade and gender (gender 1 = girl), per minute of test. */
    @Test
    public void scoringFollowsTheTablesOfGradeAndGenderPerMinute() {
        // computeGradeScore takes the duration, the number of skips, the grade, the gender and a
        // context, and returns {stars, score}. A duration of 6000 is one minute, as the class
        // comment states.
        Context ctx = RuntimeEnvironment.getApplication();
        // grade 3, one minute, 116 skips: a boy's table gives 90 (4 stars), a girl's 80 (3 stars)
        assertArrayEquals(new int[]{4, 90}, SkipRopeQuizPresenter2.computeGradeScore(6000, 116, 3, 0, ctx));
        assertArrayEquals(new int[]{3, 80}, SkipRopeQuizPresenter2.computeGradeScore(6000, 116, 3, 1, ctx));
        // grade 1 has tables of its own for each gender too
        assertArrayEquals(new int[]{4, 100}, SkipRopeQuizPresenter2.computeGradeScore(6000, 109, 1, 0, ctx));
        assertArrayEquals(new int[]{4, 90}, SkipRopeQuizPresenter2.computeGradeScore(6000, 109, 1, 1, ctx));
        // a two-minute test needs twice the skips
        assertArrayEquals(new int[]{4, 90}, SkipRopeQuizPresenter2.computeGradeScore(12000, 232, 3, 0, ctx));
        // junior grades use their own scores; nothing done gives one star
        assertArrayEquals(new int[]{1, 0}, SkipRopeQuizPresenter2.computeGradeScore(6000, 0, 8, 0, ctx));
    }

    /** A test shorter than 30 seconds, or of no duration, is graded as one minute, not with the top score. */
    @Test
    public void shortOrZeroDurationsAreGradedAsOneMinute() {
        Context ctx = RuntimeEnvironment.getApplication();
        // 2000 is under the 30-second mark (3000 at 6000 per minute), so it is graded as 6000 and
        // 116 skips give the same {4, 90} as a full minute.
        assertArrayEquals(new int[]{4, 90}, SkipRopeQuizPresenter2.computeGradeScore(2000, 116, 3, 0, ctx));
        assertArrayEquals(new int[]{4, 90}, SkipRopeQuizPresenter2.computeGradeScore(0, 116, 3, 0, ctx));
        // With no duration, 5 skips are graded per minute as well and get the floor, not the top
        // score.
        assertArrayEquals(new int[]{1, 0}, SkipRopeQuizPresenter2.computeGradeScore(0, 5, 3, 0, ctx));
    }
}
