/*
 * Checks, for each exercise type in sports(), that PoseDetectorProcessor counts repetitions of
 * that type's scripted movement and ignores both standing still and a different movement.
 * Robolectric builds one test instance per parameter row. makeProcessor wires a processor to a
 * listener that records start notifications and the last shown count, and stop tears it down after
 * each test. perform feeds frames one by one, waits until each is detected, then advances the main
 * looper's clock by one frame period, so time-based rules see a steady rate. The expected count
 * comes from the movement's cycle length and the repetitions per cycle.
 */
package com.raldefen.yinghuo.aisports;

import static com.google.mlkit.vision.pose.ScriptedMovement.BUTT_KICK;
import static com.google.mlkit.vision.pose.ScriptedMovement.HIGH_KNEES;
import static com.google.mlkit.vision.pose.ScriptedMovement.JUMPING_JACK;
import static com.google.mlkit.vision.pose.ScriptedMovement.PUSH_UP;
import static com.google.mlkit.vision.pose.ScriptedMovement.RUNNING_IN_PLACE;
import static com.google.mlkit.vision.pose.ScriptedMovement.SIT_UP;
import static com.google.mlkit.vision.pose.ScriptedMovement.SQUAT;
import static com.google.mlkit.vision.pose.ScriptedMovement.STANDING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.mlkit.vision.pose.ScriptedMovement;
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;
import com.raldefen.yinghuo.activity.aisports.GraphicOverlay;
import com.raldefen.yinghuo.activity.aisports.posedetector.PoseDetectorProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The counting rule of each sport type, fed the poses of the stand-in's scripted movements at the camera's 15 frames a second. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PoseCountingRulesTest {
    /**
     * This is 1000 / 15 truncated, so a 20-second run feeds frames at t = 0, 66, …, 19998, which
     * is 304 frames.
     */
    private static final long FRAME_MILLIS = 66;

    @Parameters(name = "{0}")
    public static List<Object[]> sports() {
        // type, its movement, repetitions in one cycle of it, a movement it must not count
        return Arrays.asList(new Object[][]{
                {1000, PUSH_UP, 1, SQUAT},
                {1001, SIT_UP, 1, PUSH_UP},
                {1002, SQUAT, 2, JUMPING_JACK},
                {1003, JUMPING_JACK, 1, SQUAT},
                {1004, BUTT_KICK, 2, SQUAT},
                {1005, HIGH_KNEES, 2, BUTT_KICK},
                {1006, RUNNING_IN_PLACE, 2, SIT_UP},
                {1007, BUTT_KICK, 2, PUSH_UP}});
    }

    private final int type;
    private final ScriptedMovement movement;
    private final int perCycle;
    private final ScriptedMovement other;

    private PoseDetectorProcessor processor;
    private GraphicOverlay overlay;
    /**
     * 480 × 640 pixels at 1.5 bytes each is 460800 bytes, and this one buffer is reused for every
     * frame.
     */
    private final ByteBuffer frame = ByteBuffer.allocateDirect(480 * 640 * 3 / 2);
    /**
     * Times notifyStart fired; it must be above zero after the warm-up run.
     */
    private int starts;
    /**
     * Last value passed to notifyCountChange, compared with getRepCount at the end.
     */
    private int shownCount;

    public PoseCountingRulesTest(int type, ScriptedMovement movement, int perCycle, ScriptedMovement other) {
        this.type = type;
        this.movement = movement;
        this.perCycle = perCycle;
        this.other = other;
    }

    @Before
    public void makeProcessor() {
        overlay = new GraphicOverlay(RuntimeEnvironment.getApplication());
        processor = new PoseDetectorProcessor(RuntimeEnvironment.getApplication(),
                new PoseDetectorOptions.Builder().setDetectorMode(PoseDetectorOptions.STREAM_MODE).build(),
                false, true, true, false, true);
        // Set before any frame is fed, so every frame is judged by this type's rule.
        processor.setExerciseType(type);
        processor.setProcessListener(new PoseDetectorProcessor.ProcessListener() {
            @Override
            public void notifyCountChange(int count) {
                shownCount = count;
            }

            @Override
            public void notifyStart() {
                starts++;
            }

            @Override
            public void notifyState(boolean isInFrame) {
            }
        });
    }

    @After
    public void stop() {
        processor.stop();
        // Clears the active movement so the next parameter row does not inherit it.
        ScriptedMovement.setActive(null);
    }

    /** Shows the processor the given movement for some seconds, one frame at a time, each detected before the next. */
    private void perform(ScriptedMovement m, int seconds) throws Exception {
        ScriptedMovement.setActive(m);
        // The loop counts simulated frame periods, not wall time; 3 seconds gives 46 frames.
        for (long t = 0; t < seconds * 1000L; t += FRAME_MILLIS) {
            int before = processor.getFrameCount();
            // Resets the position to 0 so each call reads the buffer from its start.
            frame.rewind();
            processor.processByteBuffer(frame, 480, 640, 0, overlay);
            // Gives each frame at most 2 seconds of wall time to be detected; past that the loop
            // moves on without failing.
            long end = System.currentTimeMillis() + 2000;
            while (processor.getFrameCount() == before && System.currentTimeMillis() < end) {
                // Runs whatever is queued on the paused main looper, so work posted there can
                // finish and advance the frame count.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(1);
            }
            // Advances the looper clock by one frame period, so timed logic sees 15 frames a
            // second however long detection took.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
        }
    }

    @Test
    public void countsEachRepetitionOnlyAfterTheStart() throws Exception {
        // Three seconds before setStarted: the processor must signal it is ready but count
        // nothing.
        perform(movement, 3);
        assertTrue(starts > 0);
        assertEquals(0, processor.getRepCount());

        processor.setStarted(true);
        perform(movement, 20);
        // Integer division: with perCycle 2 and a 1500 ms cycle, 40000 / 1500 gives 26.
        long expected = 20000 * perCycle / movement.getCycleMillis();
        // Allows one repetition either way, for a cycle cut off at the start or end of the run.
        assertTrue(type + " counted " + processor.getRepCount() + " of " + expected,
                Math.abs(processor.getRepCount() - expected) <= 1);
        // the squat rule (1002) shows half the dips it detects
        assertEquals(type == 1002 ? processor.getRepCount() / 2 : processor.getRepCount(), shownCount);
    }

    @Test
    public void countsNothingWhenStandingStillOrDoingAnotherSport() throws Exception {
        processor.setStarted(true);
        // Standing first, then the other sport for 20 seconds; the count after both must still be
        // 0.
        perform(STANDING, 10);
        perform(other, 20);
        assertEquals(0, processor.getRepCount());
    }
}
