// Stand-in for the maker's reward API (.../api/nav/zkzzd/*.do), served by StandInServer.
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stands in for the maker's reward API (…/api/nav/zkzzd/*.do): visitor and WeChat logins, user
 * info, the task list, income by type with its rules, task reports, the automatic cash reward,
 * logout and logoff. Each answer is {"code":..,"data":..} computed from the users it keeps.
 */
final class RewardApi {
    static final int OK = 0, NO_TOKEN = 1001, BAD_SIGNATURE = 1002, BAD_CLOCK = 1003, BAD_AUTH_CODE = 2001,
            BAD_PARAM = 3001, DONE_TODAY = 3002, NOT_MEAL_TIME = 3003, NOT_REACHED = 3004, TOO_EARLY = 3005,
            CAMPAIGN_OVER = 9002, OVER_TODAY = 9003;

    static final List<Integer> EXTRA = Arrays.asList(50, 200);
    static final List<Integer> VIDEO_ICONS = Arrays.asList(50, 150);
    static final List<Integer> MEAL_ICONS = Arrays.asList(100, 300);
    static final List<Integer> BOX_ICONS = Arrays.asList(50, 200);
    static final List<Integer> FLOAT_BALL_COINS = Arrays.asList(10, 30);
    static final int VIDEO_INTERVAL = 60_000, BOX_INTERVAL = 600_000, REWARD_AD_MAX = 10, BOX_MAX = 8;
    static final int FLOAT_TOTAL = 600_000, FLOAT_STEP = 5_000, FLOAT_CIRCLE = 60_000;
    static final int[][] MEAL_SLOTS = {{6, 10}, {11, 14}, {17, 22}};
    static final String[] TASK_KEYS = {"info_text_count", "info_text_time", "info_horizontal_video_count",
            "info_horizontal_video_time", "info_vertical_video_count", "info_vertical_video_time"};
    static final String[] TASK_POS_IDS = {"task_news", "task_news", "task_video", "task_video", "task_smallvideo", "task_smallvideo"};
    static final int[] TASK_COUNT = {5, 1, 3, 1, 5, 1};
    static final int[] TASK_TIME = {150_000, 120_000, 90_000, 180_000, 150_000, 120_000};
    static final int[] TASK_COINS = {200, 300, 200, 300, 200, 300};
    static final boolean[] TASK_BY_TIME = {false, true, false, true, false, true};
    static final int TASK_VOUCH = 1, FLOAT_VOUCH_VIDEOS = 3, FLOAT_VOUCH_ROUNDS = 3, FLOAT_VOUCH_AMOUNT = 1;
    static final int READ_DECAY = 80, READ_MAX = 20, CASH_COUPON_MIN = 10;
    static final int[][] READ_LEVELS = {{10, 60, 10, 30}, {60, 180, 30, 60}};
    static final int AUTO_DAYS = 7, AUTO_READS = 3, AUTO_MAX = 3, AUTO_FEN = 30;

    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byId = new LinkedHashMap<>();
    private final Map<String, String> wxCodes = new HashMap<>();
    private final List<Map<String, Object>> taskReports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;
    volatile long clockOffset;

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private ZonedDateTime time() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault());
    }

    private String today() {
        return time().toLocalDate().toString();
    }

    synchronized Map<String, Object> answer(String name, StandInServer.Request r) {
        if ("user/login.do".equals(name)) {
            return login(r);
        }
        User user = byToken.get(r.header("Authorization"));
        if (user == null) {
            return result(NO_TOKEN, null);
        }
        User.Day day = user.day(today());
        switch (name) {
            case "v1/user/info.do":
                return result(OK, userInfo(user, day));
            case "tasklist.do":
                return result(OK, taskList(user, day));
            case "income.do":
                return income(user, day, r);
            case "task.do":
                return report(user, day, r.intParam("type"));
            case "video/check.do":
                return videoCheck(user, day, r);
            case "user/logout.do":
                byToken.remove(user.token);
                user.token = null;
                return result(OK, null);
            case "user/logoff.do":
                byToken.remove(user.token);
                byId.remove(user.id);
                return result(OK, null);
            default:
                return null;
        }
    }

    private Map<String, Object> login(StandInServer.Request r) {
        Integer mode = r.intParam("loginMode");
        User old = byToken.get(r.header("Authorization"));
        User user;
        if (mode != null && mode == 1) {
            user = newUser(null);
        } else if (mode != null && mode == 0) {
            String code = r.query.get("code");
            if (code == null || code.isEmpty() || "used".equals(wxCodes.get(code))) {
                return result(BAD_AUTH_CODE, null);
            }
            String openId = wxCodes.containsKey(code) ? wxCodes.get(code) : "o" + md5(code).substring(0, 20);
            wxCodes.put(code, "used");
            user = null;
            for (User u : byId.values()) {
                if (openId.equals(u.openId)) {
                    user = u;
                }
            }
            if (user == null && old != null && old.isVisitor()) {
                user = old;
                user.openId = openId;
                user.nick = "微信用户" + user.id;
            } else if (user == null) {
                user = newUser(openId);
            } else if (old != null && old.isVisitor()) {
                user.coins += old.coins;
                user.totalCoins += old.totalCoins;
                user.vouch += old.vouch;
                user.autoMoney += old.autoMoney;
                byId.remove(old.id);
                byToken.remove(old.token);
            }
        } else {
            return result(BAD_PARAM, null);
        }
        byToken.remove(user.token);
        user.token = new BigInteger(128, random).toString(16);
        byToken.put(user.token, user);
        return result(OK, map("token", user.token, "loginMode", mode));
    }

    private User newUser(String openId) {
        User user = new User(String.valueOf(nextId++), new BigInteger(128, random).toString(16));
        user.openId = openId;
        user.nick = (openId == null ? "游客" : "微信用户") + user.id;
        byId.put(user.id, user);
        return user;
    }

    private Map<String, Object> userInfo(User u, User.Day day) {
        User.Day last = u.days.get(time().toLocalDate().minusDays(1).toString());
        return map("nick", u.nick, "head", null,
                "note", map("t", "金币自动兑换为零钱，" + (100 * User.COINS_PER_FEN) + "金币≈1元"),
                "vmc", CASH_COUPON_MIN, "coin", u.coins, "vouch", u.vouch, "money", u.money(), "tm", u.autoMoney,
                "secret", u.secret, "visitor", u.isVisitor() ? 1 : 0,
                "tac", map("coin", day.coins, "extra", EXTRA, "text", "今日已赚金币"),
                "ltcn", last == null || last.coins == 0 ? null
                        : map("coin", last.coins, "extra", EXTRA, "text", "昨日已赚金币", "reqDate", today()));
    }

    private Map<String, Object> taskList(User u, User.Day day) {
        Map<String, Object> tasks = map(
                "float", map("tt", FLOAT_TOTAL, "step", FLOAT_STEP, "ct", FLOAT_CIRCLE, "extra", EXTRA),
                "sign", map("status", day.signed ? 1 : 0, "index", signIndex(u, day), "vbt", 0, "sia", signCoins(), "extra", EXTRA),
                "video", map("icons", VIDEO_ICONS, "interval", VIDEO_INTERVAL, "extra", EXTRA),
                "meal", map("icons", MEAL_ICONS, "status", Arrays.asList(day.meals[0] ? 1 : 0, day.meals[1] ? 1 : 0, day.meals[2] ? 1 : 0), "extra", EXTRA),
                "box", map("icons", BOX_ICONS, "interval", BOX_INTERVAL, "vbt", 0, "extra", EXTRA),
                "float_vouch", map("status", day.floatVouchRounds >= FLOAT_VOUCH_ROUNDS ? 1 : 0,
                        "count", day.floatVouchCount, "vvc", FLOAT_VOUCH_VIDEOS, "extra", EXTRA),
                "config", map("cia", "standin_interstitial", "cfa", "standin_feed", "aa", "standin_interstitial",
                        "afa", "standin_feed", "ndia", "standin_interstitial", "rvam", REWARD_AD_MAX, "bcm", BOX_MAX,
                        "dv", map("r", READ_DECAY, "m", READ_MAX, "tc", readLevels())));
        for (int i = 0; i < TASK_KEYS.length; i++) {
            tasks.put(TASK_KEYS[i], map("status", day.taskClaimed[i] ? 1 : 0, "count", TASK_COUNT[i], "time", TASK_TIME[i],
                    "coin", TASK_COINS[i], "vouch", TASK_VOUCH, "posId", TASK_POS_IDS[i], "extra", EXTRA));
        }
        return tasks;
    }

    /** Day n of a run of daily sign-ins (1..30, then again from 1). */
    private int signIndex(User u, User.Day day) {
        if (day.signed) {
            return u.signDays;
        }
        String yesterday = time().toLocalDate().minusDays(1).toString();
        return yesterday.equals(u.lastSignDay) ? u.signDays % 30 + 1 : 1;
    }

    private static List<Object> signCoins() {
        List<Object> coins = new ArrayList<>(Arrays.asList(100, 150, 200, 250, 300, 350, 500));
        while (coins.size() < 30) {
            coins.add(Arrays.asList(200, 400));
        }
        return coins;
    }

    private static List<Object> readLevels() {
        List<Object> levels = new ArrayList<>();
        for (int i = 0; i < READ_LEVELS.length; i++) {
            int[] l = READ_LEVELS[i];
            levels.add(map("t", Arrays.asList(l[0], l[1]), "c", Arrays.asList(l[2], l[3]), "i", i + 1));
        }
        return levels;
    }

    private Map<String, Object> income(User u, User.Day day, StandInServer.Request r) {
        Integer type = r.intParam("type");
        Integer coins = r.intParam("coins");
        int code = type == null ? BAD_PARAM : claim(u, day, type, coins, r.intParam("scene"), r.intParam("seconds"));
        if (code != OK) {
            return result(code, null);
        }
        Map<String, Object> data = map("current", u.coins, "total", u.totalCoins, "today", day.coins, "vouch", u.vouch,
                "cv", day.vouch, "fvs", day.floatVouchRounds >= FLOAT_VOUCH_ROUNDS ? 1 : 0);
        if (type == 13) {
            data.put("coins", FLOAT_VOUCH_AMOUNT);
            data.put("recExtraIncome", day.floatVouchRounds >= FLOAT_VOUCH_ROUNDS ? 1 : 0);
        }
        return result(OK, data);
    }

    /** Applies one claim when the rules allow it and answers its code. */
    private int claim(User u, User.Day day, int type, Integer coins, Integer scene, Integer seconds) {
        long now = now();
        switch (type) {
            case 1:
                if (day.floatBalls >= FLOAT_TOTAL / FLOAT_CIRCLE) {
                    return DONE_TODAY;
                }
                day.floatBalls++;
                u.credit(day, ThreadLocalRandom.current().nextInt(FLOAT_BALL_COINS.get(0), FLOAT_BALL_COINS.get(1) + 1), 0);
                return OK;
            case 2:
                if (day.signed) {
                    return DONE_TODAY;
                }
                int index = signIndex(u, day);
                if (!inRange(coins, signCoins().get(index - 1))) {
                    return BAD_PARAM;
                }
                day.signed = true;
                u.signDays = index;
                u.lastSignDay = today();
                u.credit(day, coins, 0);
                return OK;
            case 3:
                if (scene == null || !inRange(coins, scene == 0 ? VIDEO_ICONS : EXTRA)) {
                    return BAD_PARAM;
                }
                if (day.adCount >= REWARD_AD_MAX) {
                    return DONE_TODAY;
                }
                if (scene == 0 && now - day.lastVideoAd < VIDEO_INTERVAL) {
                    return TOO_EARLY;
                }
                if (scene == 0) {
                    day.lastVideoAd = now;
                }
                day.adCount++;
                u.credit(day, coins, 0);
                return OK;
            case 4:
                int slot = mealSlot(time().getHour());
                if (slot < 0) {
                    return NOT_MEAL_TIME;
                }
                if (day.meals[slot]) {
                    return DONE_TODAY;
                }
                if (!inRange(coins, MEAL_ICONS)) {
                    return BAD_PARAM;
                }
                day.meals[slot] = true;
                u.credit(day, coins, 0);
                return OK;
            case 5:
                if (!inRange(coins, BOX_ICONS)) {
                    return BAD_PARAM;
                }
                if (day.boxCount >= BOX_MAX) {
                    return DONE_TODAY;
                }
                if (now - day.lastBox < BOX_INTERVAL) {
                    return TOO_EARLY;
                }
                day.boxCount++;
                day.lastBox = now;
                u.credit(day, coins, 0);
                return OK;
            case 6: case 7: case 8: case 9: case 10: case 11:
                int i = type - 6;
                if (day.taskClaimed[i]) {
                    return DONE_TODAY;
                }
                long start = day.taskStart[i], end = day.taskEnd[i];
                if (start == 0 || end < start || (TASK_BY_TIME[i] && end - start < TASK_TIME[i])) {
                    return NOT_REACHED;
                }
                day.taskClaimed[i] = true;
                u.credit(day, TASK_COINS[i], TASK_VOUCH);
                return OK;
            case 12:
                if (seconds == null || coins == null || coins <= 0 || coins > readCoins(seconds)) {
                    return BAD_PARAM;
                }
                if (day.reads >= READ_MAX) {
                    return DONE_TODAY;
                }
                if (day.openVisit == 0 || seconds * 1000L > now - day.openVisit + 2_000) {
                    return NOT_REACHED;
                }
                day.openVisit = 0;
                day.reads++;
                u.credit(day, coins, 0);
                return OK;
            case 13:
                if (day.floatVouchRounds >= FLOAT_VOUCH_ROUNDS) {
                    return DONE_TODAY;
                }
                if (day.floatVouchCount < FLOAT_VOUCH_VIDEOS) {
                    return NOT_REACHED;
                }
                day.floatVouchRounds++;
                day.floatVouchCount = 0;
                u.credit(day, 0, FLOAT_VOUCH_AMOUNT);
                return OK;
            default:
                return BAD_PARAM;
        }
    }

    static int mealSlot(int hour) {
        for (int i = 0; i < MEAL_SLOTS.length; i++) {
            if (hour >= MEAL_SLOTS[i][0] && hour < MEAL_SLOTS[i][1]) {
                return i;
            }
        }
        return -1;
    }

    /** Most coins a read of this many seconds may claim (the top of its level). */
    private static int readCoins(int seconds) {
        for (int[] l : READ_LEVELS) {
            if (seconds >= l[0] && seconds <= l[1]) {
                return l[3];
            }
        }
        return 0;
    }

    /** A coin amount is allowed up to the top of its range: a number, or [min, max]. */
    private static boolean inRange(Integer coins, Object range) {
        int max = range instanceof List ? (Integer) ((List<?>) range).get(((List<?>) range).size() - 1) : (Integer) range;
        return coins != null && coins > 0 && coins <= max;
    }

    /** task.do: types 6..11 start then end, 12 opens a news-detail visit, 13 counts a video. */
    private Map<String, Object> report(User u, User.Day day, Integer type) {
        long now = now();
        int code = OK;
        if (type != null && type >= 6 && type <= 11) {
            int i = type - 6;
            if (day.taskStart[i] == 0) {
                day.taskStart[i] = now;
            } else if (day.taskEnd[i] == 0 && !day.taskClaimed[i]) {
                day.taskEnd[i] = now;
            }
        } else if (type != null && type == 12) {
            day.openVisit = now;
        } else if (type != null && type == 13) {
            if (day.floatVouchRounds >= FLOAT_VOUCH_ROUNDS) {
                code = DONE_TODAY;
            } else {
                day.floatVouchCount++;
            }
        } else {
            code = BAD_PARAM;
        }
        taskReports.add(map("user", u.id, "type", type, "time", now, "code", code));
        return result(code, null);
    }

    /** Automatic cash reward: every AUTO_READS reads pay AUTO_FEN, AUTO_MAX times a day, for AUTO_DAYS days. */
    private Map<String, Object> videoCheck(User u, User.Day day, StandInServer.Request r) {
        String signature = md5(r.rawQuery + r.header("timestamp") + u.secret);
        if (!signature.equalsIgnoreCase(r.header("signature"))) {
            return result(BAD_SIGNATURE, null);
        }
        if (u.autoStartDay == null) {
            u.autoStartDay = today();
        }
        long campaignDay = ChronoUnit.DAYS.between(LocalDate.parse(u.autoStartDay), time().toLocalDate());
        if (campaignDay >= AUTO_DAYS) {
            return result(CAMPAIGN_OVER, null);
        }
        if (day.autoRewards >= AUTO_MAX) {
            return result(OVER_TODAY, null);
        }
        day.autoReads++;
        int reward = 0;
        if (day.autoReads % AUTO_READS == 0) {
            reward = AUTO_FEN;
            day.autoRewards++;
            u.autoMoney += reward;
        }
        return result(OK, map("day", campaignDay, "num", day.autoReads, "aim", AUTO_READS - day.autoReads % AUTO_READS,
                "rwd", reward, "respCode", OK, "tm", u.autoMoney, "my", u.money()));
    }

    synchronized String wxCode(String openId) {
        String code = new BigInteger(64, random).toString(36);
        wxCodes.put(code, openId);
        return code;
    }

    synchronized User user(String tokenOrId) {
        User user = byToken.get(tokenOrId);
        return user != null ? user : byId.get(tokenOrId);
    }

    synchronized List<Map<String, Object>> taskReports() {
        return new ArrayList<>(taskReports);
    }

    static Map<String, Object> result(int code, Object data) {
        return map("code", code, "data", data);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
