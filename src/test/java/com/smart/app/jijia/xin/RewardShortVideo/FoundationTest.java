package com.smart.app.jijia.xin.RewardShortVideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.smart.app.jijia.xin.RewardShortVideo.utils.TaskCountdownTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Rules the jobs rest on: FnRunnable reaches whichever hook a caller overrides; the countdown ends on 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationTest {

    @Test
    public void fnRunnableRunReachesEachHookWithItsArgument() {
        final List<String> seen = new ArrayList<>();
        new FnRunnable<String>() {
            @Override
            public void onResult(String s) {
                seen.add("onResult " + s);
            }
        }.setArg("a").run();
        new FnRunnable<String>() {
            @Override
            protected void call(String s) {
                seen.add("call " + s);
            }
        }.setResult("b").run();
        FnRunnable.run(new FnRunnable<String>() {
            @Override
            public void run(String s) {
                seen.add("run " + s);
            }
        }, "c");
        new FnRunnable<String>() {
            @Override
            public void onRun(String s) {
                seen.add("onRun " + s);
            }
        }.setParam("d").run();
        FnRunnable.run(null, "ignored");
        assertEquals("[onResult a, call b, run c, onRun d]", seen.toString());
    }

    @Test
    public void countdownTicksDownToAFinalZeroAndKeepsItsPlaceWhenPaused() {
        final List<Long> ticks = new ArrayList<>();
        TaskCountdownTimer timer = new TaskCountdownTimer() {
            @Override
            public void onTick(long left) {
                ticks.add(left);
            }
        };
        timer.start(1000, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        timer.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("[600]", ticks.toString());
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[600, 200, 0]", ticks.toString());
    }
}
