// Stand-in API server of this project (stubs/): the account load and the swipe deck's methods.
package stub;

import static stub.StubServer.err;
import static stub.StubServer.num;
import static stub.StubServer.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import stub.StubServer.Account;
import stub.StubServer.Form;
import stub.StubServer.State;

final class SwipeApi {
    private static final int PAGE = 5;
    private static final long DAY = 24 * 60 * 60;
    private static final Set<Long> WHEEL_PRIZES = Set.of(10L, 15L, 20L);

    private SwipeApi() {}

    static void register(StubServer s) {
        s.register("account.get", SwipeApi::accountGet);
        s.register("account.setDevice", (f, st) -> {
            f.account.device.putAll(fields(f));
            return ok();
        });
        s.register("swipe.search", SwipeApi::search);
        s.register("profile.like", SwipeApi::like);
        s.register("swipe.dismiss", onProfile((f, id) -> f.account.dismisses.add(id)));
        s.register("swipe.newMessage", SwipeApi::newMessage);
        s.register("blacklist.add", onProfile((f, id) -> f.account.blocks.add(id)));
        s.register("blacklist.remove", onProfile((f, id) -> f.account.blocks.remove(id)));
        s.register("profile.report", onProfile((f, id) -> f.account.reports.add(fields(f))));
        s.register("account.buyLikes", SwipeApi::buyLikes);
        s.register("account.addFunds", SwipeApi::addFunds);
    }

    /** The launch load: account, app settings and the swipe config, in the shapes App reads. */
    static Object accountGet(Form f, State st) {
        Account a = f.account;
        Map<String, Object> i = a.info;
        Map<String, Object> account = Json.obj(
                "id", a.id,
                "fullname", i.getOrDefault("fullname", ""),
                "username", i.getOrDefault("username", ""),
                "photoUrl", st.url(i.get("photoUrl")),
                "balance", a.balance,
                "pro", num(i.get("pro")),
                "proExpiredAt", num(i.get("proExpiredAt")),
                "countryCode", i.getOrDefault("countryCode", ""),
                "registerTime", num(i.get("registerTime")),
                "moderator", a.isModerator());
        return ok("account", account, "settings", st.section("settings"), "swipeConfig", swipeConfig(a, st));
    }

    /** The account's SwipeConfig (field names as in constants.SwipeConfig); starts a new day's likes when resetAt has passed. */
    static Map<String, Object> swipeConfig(Account a, State st) {
        Map<String, Object> c = st.section("swipe");
        if (st.now() >= a.resetAt) {
            a.likesLeft = (int) num(c.get("dailyLikeLimit"));
            a.superLikesLeft = (int) num(c.get("dailySuperLikeLimit"));
            while (a.resetAt <= st.now()) a.resetAt += DAY;
        }
        return Json.obj(
                "enabled", Boolean.TRUE.equals(c.get("enabled")),
                "showWhenDisabled", Boolean.TRUE.equals(c.get("showWhenDisabled")),
                "mode", c.get("mode"),
                "likesLeft", a.likesLeft,
                "superLikesLeft", a.superLikesLeft,
                "dailyLikeLimit", num(c.get("dailyLikeLimit")),
                "dailySuperLikeLimit", num(c.get("dailySuperLikeLimit")),
                "points_per_extra", num(c.get("points_per_extra")),
                "extra_likes_amount", num(c.get("extra_likes_amount")),
                "resetAt", a.resetAt,
                "serverTime", st.now());
    }

    /** One profile as the app's Profile(JSONObject) reads it: the seed fields, photo paths as URLs, blocked. */
    static Map<String, Object> item(Map<String, Object> p, Account a, State st) {
        Map<String, Object> m = new LinkedHashMap<>(p);
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (e.getKey().endsWith("PhotoUrl")) e.setValue(st.url(e.getValue()));
        }
        m.put("blocked", a.blocks.contains(num(p.get("id"))));
        return m;
    }

    /**
     * Pages by id: userId = the last id the app has (its itemId), answers the next page and its last id;
     * country = a country_code, or ALL for every country.
     */
    private static Object search(Form f, State st) {
        Account a = f.account;
        long after = f.num("userId", 0);
        long gender = f.num("gender", -2);
        boolean withPhoto = "1".equals(f.get("photo"));
        String country = f.str("country", "ALL");
        List<Map<String, Object>> all = new ArrayList<>(st.list("profiles"));
        all.sort(Comparator.comparingLong(p -> num(p.get("id"))));
        List<Object> items = new ArrayList<>();
        long last = after;
        for (Map<String, Object> p : all) {
            long id = num(p.get("id"));
            if (id <= after || id == a.id || a.blocks.contains(id) || a.likes.contains(id) || a.dismisses.contains(id)) continue;
            if (gender >= 0 && num(p.get("sex")) != gender) continue;
            if (withPhoto && String.valueOf(p.getOrDefault("bigPhotoUrl", "")).isEmpty()) continue;
            if (!country.equals("ALL") && !country.equals(p.get("country_code"))) continue;
            items.add(item(p, a, st));
            last = id;
            if (items.size() == PAGE) break;
        }
        return ok("itemId", last, "items", items);
    }

    private static Object like(Form f, State st) {
        Account a = f.account;
        Long id = target(f, st);
        if (id == null) return noProfile();
        Map<String, Object> config = swipeConfig(a, st);
        if ("VIEW_ONLY".equals(config.get("mode"))) return err(403, "الإعجاب غير متاح حالياً");
        if ("LIMITED".equals(config.get("mode"))) {
            if (a.likesLeft <= 0) {
                Map<String, Object> e = err(429, "لقد استنفدت إعجاباتك لهذا اليوم");
                e.put("likesLeft", 0);
                e.put("resetAt", a.resetAt);
                return e;
            }
            a.likesLeft--;
        }
        a.likes.add(id);
        return ok("likesLeft", a.likesLeft, "resetAt", a.resetAt);
    }

    /**
     * The super like's message. The app takes the chat price off its own balance on any answer and gives it
     * back on an error or newChat "0", so newChat says whether this message was charged: a gold account or a
     * second message to the same person (unless basedOnMessages is "1") is not.
     */
    private static Object newMessage(Form f, State st) {
        Account a = f.account;
        Long id = target(f, st);
        if (id == null) return noProfile();
        if (f.str("messageText", "").trim().isEmpty()) return err(400, "لا يمكن إرسال رسالة فارغة");
        if (a.blocks.contains(id)) return err(403, "لا يمكنك مراسلة مستخدم قمت بحظره");
        boolean newChat = a.messages.stream().noneMatch(m -> String.valueOf(id).equals(m.get("profileId")));
        boolean charge = !a.isPro(st.now()) && (newChat || "1".equals(f.get("basedOnMessages")));
        int cost = (int) num(st.section("settings").get("amountOfPointsForOneChat"));
        if (charge && a.balance < cost) return err(402, "رصيدك من النقاط غير كافٍ لإرسال الرسالة");
        if (charge) a.balance -= cost;
        Map<String, String> message = fields(f);
        message.put("profileId", String.valueOf(id));
        message.put("time", String.valueOf(st.now()));
        a.messages.add(message);
        return ok("newChat", charge ? "1" : "0", "balance", a.balance);
    }

    /** mode "ad": extra_likes_amount likes for a watched ad; mode "points": the same for points_per_extra points. */
    private static Object buyLikes(Form f, State st) {
        Account a = f.account;
        Map<String, Object> config = swipeConfig(a, st);
        int extra = (int) num(config.get("extra_likes_amount"));
        String mode = f.str("mode", "");
        if (mode.equals("points")) {
            int cost = (int) num(config.get("points_per_extra"));
            if (a.balance < cost) return err(402, "رصيدك من النقاط غير كافٍ");
            a.balance -= cost;
        } else if (!mode.equals("ad")) {
            return err(400, "unknown mode");
        }
        a.likesLeft += extra;
        return ok("likesLeft", a.likesLeft, "balance", a.balance);
    }

    /**
     * mode "ad": the rewarded ad's points (the server's amountOfPointsForRewardedAd, whatever funds says);
     * mode "wheel": funds = a prize of the main screen's wheel of fortune.
     */
    private static Object addFunds(Form f, State st) {
        String mode = f.str("mode", "");
        if (mode.equals("wheel")) {
            long prize = f.num("funds", 0);
            if (!WHEEL_PRIZES.contains(prize)) return err(400, "جائزة غير معروفة");
            f.account.balance += (int) prize;
        } else if (mode.equals("ad")) {
            f.account.balance += StoreApi.adValue(st);
        } else {
            return err(400, "unknown mode");
        }
        return ok("balance", f.account.balance);
    }

    /** profileId when it names a known profile, else null. */
    private static Long target(Form f, State st) {
        long id = f.num("profileId", -1);
        return st.profile(id) == null ? null : id;
    }

    static Object noProfile() {
        return err(400, "الملف الشخصي غير موجود");
    }

    /** A method that records something about a known profile (profileId) and answers {"error": false}. */
    private static StubServer.Handler onProfile(BiConsumer<Form, Long> action) {
        return (f, st) -> {
            Long id = target(f, st);
            if (id == null) return noProfile();
            action.accept(f, id);
            return ok();
        };
    }

    /** The request's fields without the sign-in ones, for recording. */
    private static Map<String, String> fields(Form f) {
        Map<String, String> m = new LinkedHashMap<>(f);
        m.remove("accessToken");
        m.remove("accountId");
        m.remove("clientId");
        return m;
    }
}
