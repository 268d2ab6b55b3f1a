// Stand-in API server of this project (stubs/): the points store's methods (daily reward, wheel, ads, levels, purchases).
package stub;

import static stub.StubServer.asList;
import static stub.StubServer.asMap;
import static stub.StubServer.err;
import static stub.StubServer.num;
import static stub.StubServer.ok;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stub.StubServer.Account;
import stub.StubServer.Form;
import stub.StubServer.State;

/**
 * Seed section "store": daily (enabled, rewards per streak day), spin (enabled, max_per_day, rewards),
 * ads (enabled, max_per_day), levels (cumulative points needed for level 2, 3, ...), packs (product id to
 * points). Per-account state lives in Account.vars under "store.*"; a day is a UTC calendar day.
 */
final class StoreApi {
    private static final long DAY = 24 * 60 * 60;
    private static final Random RANDOM = new Random();

    private StoreApi() {}

    static void register(StubServer s) {
        s.register("account.reward", (f, st) -> reward(f.account, st));
        s.register("reward.claimDaily", StoreApi::claimDaily);
        s.register("reward.spin", StoreApi::spin);
        s.register("reward.watchAd", StoreApi::watchAd);
        s.register("account.levelUpgrade", StoreApi::levelUpgrade);
        s.register("account.add_funds", StoreApi::addFunds);
    }

    /** The whole store state in the shape of the app's StoreState. */
    static Map<String, Object> reward(Account a, State st) {
        long today = st.now() / DAY, untilTomorrow = DAY - st.now() % DAY;

        List<Object> dailyRewards = list(st, "daily", "rewards");
        int claimedToday = num(a.vars.get("store.lastClaim")) == today ? 1 : 0;
        int claimed = streak(a, today, dailyRewards.size());
        List<Object> calendar = new ArrayList<>();
        for (int i = 0; i < dailyRewards.size(); i++) {
            String status = i < claimed ? "claimed" : i == claimed && claimedToday == 0 ? "available" : "locked";
            calendar.add(Json.obj("day", i + 1, "points", num(dailyRewards.get(i)), "status", status));
        }
        Map<String, Object> daily = Json.obj(
                "enabled", on(st, "daily"),
                "day", String.valueOf(claimedToday == 1 ? claimed : claimed + 1),
                "claimed_today", claimedToday == 1,
                "countdown", untilTomorrow);

        Map<String, Object> spin = Json.obj(
                "enabled", on(st, "spin"),
                "chances", spinsLeft(a, st),
                "max_per_day", num(sec(st, "spin").get("max_per_day")),
                "reset_countdown", untilTomorrow,
                "rewards", list(st, "spin", "rewards"));

        Map<String, Object> ads = Json.obj(
                "enabled", on(st, "ads") && num(st.section("settings").get("allowRewardedAds")) == 1,
                "watched", adsWatched(a, st),
                "max", num(sec(st, "ads").get("max_per_day")),
                "reset_countdown", untilTomorrow);

        return ok("points", a.balance,
                "cumulative_points", num(a.vars.get("store.cumulative")),
                "ad_video_value", adValue(st),
                "level", level(a, st),
                "daily", daily,
                "daily_calendar", calendar,
                "spin", spin,
                "ads", ads);
    }

    /** Days claimed in the current run: it goes on from yesterday or today, and starts again after the last day. */
    private static int streak(Account a, long today, int days) {
        long last = num(a.vars.get("store.lastClaim"));
        int streak = (int) num(a.vars.get("store.streak"));
        if (last == today) return streak;
        return last == today - 1 && streak < days ? streak : 0;
    }

    private static Object claimDaily(Form f, State st) {
        Account a = f.account;
        long today = st.now() / DAY;
        if (!on(st, "daily")) return err(400, "المكافأة اليومية متوقفة");
        if (num(a.vars.get("store.lastClaim")) == today) return err(400, "تم استلام مكافأة اليوم");
        List<Object> rewards = list(st, "daily", "rewards");
        int claimed = streak(a, today, rewards.size());
        int points = (int) num(rewards.get(claimed));
        a.vars.put("store.streak", claimed + 1);
        a.vars.put("store.lastClaim", today);
        credit(a, points);
        return ok("points", points, "balance", a.balance);
    }

    private static Object spin(Form f, State st) {
        Account a = f.account;
        if (!on(st, "spin") || spinsLeft(a, st) <= 0) return err(400, "لا توجد دورات متبقية");
        List<Object> rewards = list(st, "spin", "rewards");
        int index = RANDOM.nextInt(rewards.size());
        int points = (int) num(rewards.get(index));
        a.vars.put("store.spinDay", st.now() / DAY);
        a.vars.put("store.spins", num(a.vars.get("store.spins")) + 1);
        credit(a, points);
        return ok("reward_index", index, "reward_points", points, "remaining_spins", spinsLeft(a, st), "balance", a.balance);
    }

    private static Object watchAd(Form f, State st) {
        Account a = f.account;
        long watched = adsWatched(a, st);
        if (watched >= num(sec(st, "ads").get("max_per_day"))) return err(400, "وصلت الحد اليومي");
        a.vars.put("store.adDay", st.now() / DAY);
        a.vars.put("store.ads", watched + 1);
        credit(a, adValue(st));
        return ok("balance", a.balance);
    }

    /** Answers the whole new state, as the app applies it directly. */
    private static Object levelUpgrade(Form f, State st) {
        Account a = f.account;
        if (!Boolean.TRUE.equals(level(a, st).get("can_upgrade"))) return err(400, "لا يمكن الترقية بعد");
        a.vars.put("store.level", levelOf(a) + 1);
        return reward(a, st);
    }

    /** Credits a pack once per purchase token; the points come from the server's own pack table. */
    @SuppressWarnings("unchecked")
    private static Object addFunds(Form f, State st) {
        Account a = f.account;
        Object pack = sec(st, "packs").get(f.str("productId", ""));
        String token = f.str("purchaseToken", "");
        if (pack == null || token.isEmpty()) return err(400, "عملية شراء غير صالحة");
        Set<String> tokens = (Set<String>) a.vars.computeIfAbsent("store.tokens", k -> new HashSet<String>());
        if (!tokens.add(token)) return ok("duplicate", true, "balance", a.balance);
        credit(a, (int) num(pack));
        return ok("duplicate", false, "balance", a.balance);
    }

    private static Map<String, Object> level(Account a, State st) {
        List<Object> levels = list(st, "levels");
        int level = levelOf(a);
        long cumulative = num(a.vars.get("store.cumulative"));
        boolean max = level > levels.size();
        long from = level >= 2 && level - 2 < levels.size() ? num(levels.get(level - 2)) : 0;
        long to = max ? from : num(levels.get(level - 1));
        return Json.obj("level", level,
                "points", Math.max(0, cumulative - from),
                "required", to - from,
                "can_upgrade", !max && cumulative >= to,
                "is_max_level", max);
    }

    private static int levelOf(Account a) {
        return (int) Math.max(1, num(a.vars.get("store.level")));
    }

    private static void credit(Account a, int points) {
        a.balance += points;
        a.vars.put("store.cumulative", num(a.vars.get("store.cumulative")) + points);
    }

    private static long spinsLeft(Account a, State st) {
        long used = num(a.vars.get("store.spinDay")) == st.now() / DAY ? num(a.vars.get("store.spins")) : 0;
        return Math.max(0, num(sec(st, "spin").get("max_per_day")) - used);
    }

    private static long adsWatched(Account a, State st) {
        return num(a.vars.get("store.adDay")) == st.now() / DAY ? num(a.vars.get("store.ads")) : 0;
    }

    static int adValue(State st) {
        return (int) num(st.section("settings").get("amountOfPointsForRewardedAd"));
    }

    private static Map<String, Object> sec(State st, String name) {
        return asMap(st.section("store").get(name));
    }

    private static boolean on(State st, String name) {
        return Boolean.TRUE.equals(sec(st, name).get("enabled"));
    }

    private static List<Object> list(State st, String... path) {
        return asList(path.length == 1 ? st.section("store").get(path[0]) : sec(st, path[0]).get(path[1]));
    }
}
