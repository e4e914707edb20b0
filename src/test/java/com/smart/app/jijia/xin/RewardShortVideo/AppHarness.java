package com.smart.app.jijia.xin.RewardShortVideo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.smart.app.jijia.xin.RewardShortVideo.activity.MainActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ad.SplashAdMonitor;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DetailActivityHelper;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.UploadActiveUtils;
import com.smart.app.jijia.xin.RewardShortVideo.minors.MinorsModeManager;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.ui.NotificationSettings;
import com.smart.app.jijia.xin.RewardShortVideo.ui.actmsg.MainUiTaskHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.floatingball.FloatingBallController;
import com.smart.app.jijia.xin.RewardShortVideo.utils.OAIdUtils;
import com.smart.system.infostream.InfoStreamPreferences;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.common.event.DisplayChangeManager;
import com.smart.system.infostream.common.event.NetworkChangeManager;
import com.smart.system.infostream.stats.server.HKAgent;
import com.smart.system.infostream.stats.server.UploadStatisticsManager;
import com.smart.system.infostream.stats.server.db.CommonStatisticDB;
import com.smart.system.infostream.stats.server.db.StatisticsSQLiteOpenHelper;
import com.smart.system.infostream.stats.server.network.InternetManager;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** Test support: the stand-in server for a test class, waiting on the app's threads, what the screen shows. */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the stand-in server (one per test class) and points the app at it. */
    public static StandInServer startServer() {
        return StandInServer.start();
    }

    /**
     * Stores the first-run consent the way agreeing does (UserAuthManager: the consent and the version
     * it was given in), so the app starts straight to the main screen.
     */
    public static void consentGiven() {
        PreferenceUtils.putLong2("new_user_version_code", 10607001L);
        PreferenceUtils.putBoolean2("user_auth", true);
    }

    /**
     * Logs the app's account out the way a kicked session does (DataManager.resetAll), so the test
     * starts as a new visitor: the app's models are process-wide and Robolectric keeps them between tests.
     */
    public static void newVisitor() {
        DataManager.getInstance().resetAll();
    }

    /** Runs the main looper until the condition holds; the app's requests finish on worker threads. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + "; screen: " + visibleTexts());
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets posted work settle for a moment, then waits until every reward-API request the app has sent
     * has been answered and the answer handled on the main thread, including the requests those answers
     * send in turn.
     */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        RequestPool requests = RequestPool.installed();
        waitUntil("the answers to the app's requests", () -> {
            if (!requests.done()) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle(); // what the last answers posted
            return requests.done();
        });
    }

    /**
     * ApiRequests sends each reward-API request from its worker pool, and the worker posts the answer to
     * the main thread before its task ends. This pool works as that one does (a cached pool) and takes its
     * place once, counting each task from the moment the app hands it over, so a wait can't miss a request
     * that no thread has picked up yet; the tasks of the pool it replaced are waited for too.
     */
    private static final class RequestPool extends ThreadPoolExecutor {
        private final AtomicInteger inFlight = new AtomicInteger();
        private final ThreadPoolExecutor replaced;

        private RequestPool(ThreadPoolExecutor replaced) {
            super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
            this.replaced = replaced;
        }

        static RequestPool installed() {
            ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ApiRequests.class, "executor");
            if (pool instanceof RequestPool) {
                return (RequestPool) pool;
            }
            RequestPool counting = new RequestPool(pool);
            ReflectionHelpers.setStaticField(ApiRequests.class, "executor", counting);
            return counting;
        }

        @Override
        public void execute(Runnable command) {
            inFlight.incrementAndGet();
            super.execute(command);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            inFlight.decrementAndGet();
        }

        boolean done() {
            return inFlight.get() == 0 && replaced.getActiveCount() == 0;
        }
    }

    /**
     * Makes the next start a new process. Robolectric keeps static state between tests and gives each
     * test a new application in the same class loader, so this is the one list of what a new process
     * resets: the config, minors, main-screen and reward-ball singletons are made anew and the app is
     * in the foreground; the once-per-process starts run again (the SDK start MyApplication.initSdks,
     * analytics, TimeChangedManager's minute-tick receiver); the OAID, the activation records, the
     * info-stream statistics (thread, database, preferences, screen and network watchers) and the push
     * token are dropped; a login kept from an earlier test is reset (DataManager.resetAll) so the app
     * signs in afresh, and the reward support it computed is read again.
     */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(SerCfgManager.class, "INSTANCE", ReflectionHelpers.callConstructor(SerCfgManager.class));
        ReflectionHelpers.setStaticField(MinorsModeManager.class, "instance", ReflectionHelpers.callConstructor(MinorsModeManager.class));
        ReflectionHelpers.setStaticField(MainUiTaskHelper.class, "instance", ReflectionHelpers.callConstructor(MainUiTaskHelper.class));
        ReflectionHelpers.setStaticField(NotificationSettings.class, "dialogTimes", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "sInstance", null);
        SplashAdMonitor.setBackground(false);
        ReflectionHelpers.setStaticField(AnalyticsHelper.class, "initialized", false);
        ReflectionHelpers.setStaticField(AppLog.class, "sResumedPage", null);
        ReflectionHelpers.setStaticField(AppLog.class, "sConfig", null);
        ReflectionHelpers.setField(TimeChangedManager.getInstance(), "mRegistered", false);
        ReflectionHelpers.setStaticField(OAIdUtils.class, "sCertInit", false);
        ReflectionHelpers.setStaticField(OAIdUtils.class, "sOaid", null);
        ReflectionHelpers.setStaticField(OAIdUtils.class, "sLoadingSdk", false);
        ReflectionHelpers.setStaticField(OAIdUtils.class, "sPendingCallbacks", new ArrayList<>());
        UploadActiveUtils active = UploadActiveUtils.getInstance();
        ReflectionHelpers.setField(active, "newUserVersionCode", null);
        ReflectionHelpers.setField(active, "nextDayRecordCache", null);
        ((Map<?, ?>) ReflectionHelpers.getField(active, "recordCache")).clear();
        ReflectionHelpers.setStaticField(DetailActivityHelper.class, "activeCount", 0);
        HKAgent.stopStatisticThread();
        ReflectionHelpers.setStaticField(UploadStatisticsManager.class, "sUploadStatisticsManager", null);
        ReflectionHelpers.setStaticField(CommonStatisticDB.class, "sInstance", null);
        ReflectionHelpers.setStaticField(StatisticsSQLiteOpenHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(InternetManager.class, "sInternetManager", null);
        ReflectionHelpers.setStaticField(InfoStreamPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DisplayChangeManager.class, "sInstance", null);
        NetworkChangeManager network = NetworkChangeManager.getInstance();
        ((List<?>) ReflectionHelpers.getField(network, "mListeners")).clear();
        ReflectionHelpers.setField(network, "mRegisteredContext", null);
        ReflectionHelpers.setField(SmartInfoStream.getInstance(), "mUmengDeviceToken", null);
        if (DataManager.getRewardModel().isLoggedIn()) {
            DataManager.getInstance().resetAll();
        }
        ReflectionHelpers.setStaticField(FloatingBallController.class, "instance", ReflectionHelpers.callConstructor(FloatingBallController.class));
        ReflectionHelpers.setField(MyApplication.getInstance(), "initialized", false);
        ReflectionHelpers.setField(MyApplication.getInstance(), "supportReward", null);
        ShadowLog.clear();
    }

    /** The visible texts of every window on screen (activities and dialogs), top window last. */
    public static List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Finds the visible view that shows exactly this text, in the top-most window that has one. */
    public static View viewWithText(String text) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\"; screen: " + visibleTexts());
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows this text, as a user would, and lets the app react. */
    public static void tap(String text) {
        View view = viewWithText(text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Draws every window into one PNG as the screen shows them: the activity, then its dialogs where their gravity puts them. */
    public static void screenshot(File file) throws IOException {
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        Collections.sort(roots, (a, b) -> Integer.compare(params(a).type, params(b).type));
        View first = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, first.getWidth()), Math.max(1, first.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            WindowManager.LayoutParams lp = params(root);
            if (root != first && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int y = vertical == Gravity.BOTTOM ? bitmap.getHeight() - root.getHeight()
                    : vertical == Gravity.TOP ? 0 : (bitmap.getHeight() - root.getHeight()) / 2;
            canvas.save();
            canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, root == first ? 0 : y);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static WindowManager.LayoutParams params(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }
}
