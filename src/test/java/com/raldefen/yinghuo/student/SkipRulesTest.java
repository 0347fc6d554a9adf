/*
 * Unit checks on the rules the skipping screens rest on. These are calculateRating for stars and
 * score, SportCalculator for calories, App's user weight in kilograms from grams, and
 * SkipRopeInTaskActivity's completion checks and the intent it builds for each task subtype. The
 * Robolectric application context is needed only by calculateRating and buildTaskIntent.
 */
package com.raldefen.yinghuo.student;

import static com.raldefen.yinghuo.presenter.student.SkipRopeQuizPresenter.calculateRating;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.raldefen.yinghuo.AppTestBase;
import com.raldefen.yinghuo.activity.skiprope.SkipRopeInTaskActivity;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.bean.student.StudentClassTaskRopeRecord;
import com.raldefen.yinghuo.helper.SportCalculator;
import com.raldefen.yinghuo.info.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the skipping jobs rest on: scores and stars, calories, when a task is done. */
public class SkipRulesTest extends AppTestBase {

    /**
     * Only the subtype and the target are set, and every other field keeps its default. With no
     * myRecord set, the task counts as not finished.
     */
    static StudentClassTask task(int subType, int value) {
        StudentClassTask task = new StudentClassTask();
        task.taskSubType = subType;
        task.taskValue = value;
        return task;
    }

    @Test
    public void scoresAndStarsFollowGradeGenderAndMinutes() {
        Context c = RuntimeEnvironment.getApplication();
        // {stars, score}; durations in 1/100 s; gender 1 = girl
        assertArrayEquals(new int[]{3, 85}, calculateRating(6000, 120, 3, 1, c));
        assertArrayEquals(new int[]{4, 90}, calculateRating(6000, 120, 3, 0, c));
        // 240 jumps in 120 s rate like 120 in 60 s, so the count is taken per minute. 233 in 120 s
        // drops to 80.
        assertArrayEquals(new int[]{3, 85}, calculateRating(12000, 240, 3, 1, c));
        assertArrayEquals(new int[]{3, 80}, calculateRating(12000, 233, 3, 1, c));
        // a short run is rated as one minute, not zero: few jumps stay few
        assertArrayEquals(new int[]{1, 0}, calculateRating(2000, 5, 3, 1, c));
        // A zero duration is rated as one minute, giving a score rather than a division by zero.
        assertArrayEquals(new int[]{1, 10}, calculateRating(0, 24, 3, 1, c));
        // pass mark: 80 in primary school, 75 in junior school
        assertArrayEquals(new int[]{2, 78}, calculateRating(6000, 102, 3, 1, c));
        // Grade 7, boy: 120 jumps reach only the pass mark of 75, and 170 reach full marks.
        assertArrayEquals(new int[]{3, 75}, calculateRating(6000, 120, 7, 0, c));
        assertArrayEquals(new int[]{2, 72}, calculateRating(6000, 115, 7, 0, c));
        assertArrayEquals(new int[]{4, 100}, calculateRating(6000, 170, 7, 0, c));
    }

    @Test
    public void caloriesFollowTheCountAndTheUsersWeight() {
        // Calories grow in line with weight: 100 jumps give 8.19 at 50 kg and 6.56 at 40 kg, a
        // ratio of 0.8. Zero jumps give exactly zero.
        assertEquals(8.19f, SportCalculator.jumpCaloriesByCount(100, 50f), 0.01f);
        assertEquals(6.56f, SportCalculator.jumpCaloriesByCount(100, 40f), 0.01f);
        assertEquals(0f, SportCalculator.jumpCaloriesByCount(0, 40f), 0f);
        UserInfo user = new UserInfo();
        user.weight = 40000;// grams
        App.getInstance().setUserInfo(user);
        // 40000 g is read back as 40 kg.
        assertEquals(40f, App.getUserWeight(), 0f);
    }

    @Test
    public void aTaskIsDoneByItsOwnMeasure() {
        // count and free skip: the count; timed (target in seconds): the time; one-minute test: a full minute
        assertTrue(SkipRopeInTaskActivity.isTaskComplete(2, 50, 50, 30));
        assertFalse(SkipRopeInTaskActivity.isTaskComplete(2, 50, 49, 300));
        assertTrue(SkipRopeInTaskActivity.isTaskComplete(4, 500, 500, 0));
        // A timed task needs seconds ≥ target and at least one jump. 119 s fails, and so do 120 s
        // with 0 jumps.
        assertTrue(SkipRopeInTaskActivity.isTaskComplete(1, 120, 150, 120));
        assertFalse(SkipRopeInTaskActivity.isTaskComplete(1, 120, 300, 119));
        // The one-minute test ignores its target of 0 and needs 60 s.
        assertFalse(SkipRopeInTaskActivity.isTaskComplete(3, 0, 150, 59));
        assertTrue(SkipRopeInTaskActivity.isTaskComplete(3, 0, 150, 60));
        assertFalse(SkipRopeInTaskActivity.isTaskComplete(1, 120, 0, 120));

        Context c = RuntimeEnvironment.getApplication();
        // Subtype 1 becomes mode 2 with the target as modeValue. Subtype 3 sets oneMinuteTest with
        // modeValue 60, and subtype 2 becomes mode 1.
        Intent timed = SkipRopeInTaskActivity.buildTaskIntent(c, task(1, 120));
        assertEquals(2, timed.getIntExtra("mode", 0));
        assertEquals(120, timed.getIntExtra("modeValue", 0));
        Intent test = SkipRopeInTaskActivity.buildTaskIntent(c, task(3, 0));
        assertTrue(test.getBooleanExtra("oneMinuteTest", false));
        assertEquals(60, test.getIntExtra("modeValue", 0));
        assertEquals(1, SkipRopeInTaskActivity.buildTaskIntent(c, task(2, 80)).getIntExtra("mode", 0));

        StudentClassTask done = task(2, 80);
        assertFalse(SkipRopeInTaskActivity.isTaskFinished(done));
        done.myRecord = new StudentClassTaskRopeRecord();
        done.myRecord.num = 80;
        // A record whose num equals the target of 80 is enough for the task to count as finished.
        assertTrue(SkipRopeInTaskActivity.isTaskFinished(done));
    }
}
