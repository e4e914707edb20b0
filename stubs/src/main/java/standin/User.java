// Stand-in for an account on the maker's reward server.
package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for an account on the maker's reward server: balances, token and the per-day task
 * state that StandInServer's reward rules read and change. Fields are public for tests to read.
 */
public final class User {
    public static final int COINS_PER_FEN = 100;

    public final String id;
    public final String secret;
    public String token;
    /** Null for a visitor; the WeChat account otherwise. */
    public String openId;
    public String nick;
    public int coins;
    public int totalCoins;
    public int vouch;
    /** Cash from the automatic cash reward, in fen. */
    public int autoMoney;
    public int signDays;
    public String lastSignDay;
    public String autoStartDay;
    public final Map<String, Day> days = new HashMap<>();

    User(String id, String secret) {
        this.id = id;
        this.secret = secret;
    }

    public boolean isVisitor() {
        return openId == null;
    }

    /** Money in fen: the coins' value plus the cash rewards. */
    public int money() {
        return coins / COINS_PER_FEN + autoMoney;
    }

    public Day day(String date) {
        Day day = days.get(date);
        if (day == null) {
            day = new Day();
            days.put(date, day);
        }
        return day;
    }

    void credit(Day day, int addCoins, int addVouch) {
        coins += addCoins;
        totalCoins += addCoins;
        vouch += addVouch;
        day.coins += addCoins;
        day.vouch += addVouch;
    }

    /** One day of one user; the six read/watch tasks are indexed by type - 6. */
    public static final class Day {
        public int coins;
        public int vouch;
        public boolean signed;
        public final boolean[] meals = new boolean[3];
        public int adCount;
        public long lastVideoAd;
        public int boxCount;
        public long lastBox;
        public int floatBalls;
        public final long[] taskStart = new long[6];
        public final long[] taskEnd = new long[6];
        public final boolean[] taskClaimed = new boolean[6];
        public long openVisit;
        public int reads;
        public int floatVouchCount;
        public int floatVouchRounds;
        public int autoReads;
        public int autoRewards;
    }
}
