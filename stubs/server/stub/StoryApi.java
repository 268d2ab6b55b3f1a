// Stand-in API server of this project (stubs/): the stories' methods (grid pages, one story, rating, reading progress).
package stub;

import static stub.StubServer.asList;
import static stub.StubServer.err;
import static stub.StubServer.num;
import static stub.StubServer.ok;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer.Account;
import stub.StubServer.Form;
import stub.StubServer.State;

/**
 * Seed: the "stories" section of data.json, else stories.json next to it. Each account's reading of
 * a story (started, step, path, seconds, finished, plot, pace, dialect) is kept in its vars under
 * "stories", keyed by story id.
 */
final class StoryApi {

    private StoryApi() {}

    static void register(StubServer s) {
        if (!s.state().data.containsKey("stories")) s.state().data.put("stories", load());
        s.register("story.getStories", StoryApi::list);
        s.register("story.get", StoryApi::get);
        s.register("story.rating", StoryApi::rate);
        s.register("story.readStart", onStory((f, r) -> {
            r.put("started", num(r.get("started")) + 1);
            r.put("finished", false);
        }));
        s.register("story.readProgress", onStory(StoryApi::progress));
        s.register("story.readEnd", onStory((f, r) -> {
            progress(f, r);
            r.put("finished", true);
        }));
    }

    /** One page of the grid: pageSize items from page 1 on; a page past the end is empty. */
    private static Object list(Form f, State st) {
        Map<String, Object> sec = st.section("stories");
        long category = f.num("category", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> item : items(st)) {
            if (category == 0 || num(item.get("categoryId")) == category) all.add(item);
        }
        int size = (int) Math.max(1, num(sec.get("pageSize")));
        int from = (int) Math.max(0, (f.num("page", 1) - 1) * size);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> item : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            page.add(card(item, st));
        }
        return ok("title", sec.get("title"), "description", sec.get("description"), "id", category,
                "itemsCount", all.size(), "stories", page);
    }

    /** A grid card (StoryItem): the story's own fields, its cover, rating and views with every account's. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> card(Map<String, Object> item, State st) {
        Map<String, Object> story = (Map<String, Object>) item.get("story");
        long id = num(story.get("id"));
        double sum = ((Number) item.getOrDefault("rate", 0L)).doubleValue() * num(item.get("reviewers"));
        long reviewers = num(item.get("reviewers")), views = num(item.get("views"));
        for (Account a : st.accounts.values()) {
            Map<String, Object> r = readings(a).get(id);
            if (r == null) continue;
            if (num(r.get("started")) > 0) views++;
            if (r.containsKey("plot")) {
                sum += (num(r.get("plot")) + num(r.get("pace")) + num(r.get("dialect"))) / 3.0;
                reviewers++;
            }
        }
        return Json.obj("id", id, "title", story.get("title"), "description", story.get("description"),
                "author", story.get("author"), "language", story.get("language"),
                "category", item.get("category"), "create_at", item.get("create_at"),
                "storyImage", st.url(story.get("coverUrl")), "storyteller", num(item.get("storyteller")),
                "rate", reviewers == 0 ? 0.0 : Math.round(sum / reviewers * 10) / 10.0,
                "reviewers", reviewers, "views", views);
    }

    private static Object get(Form f, State st) {
        Map<String, Object> story = story(st, f.num("id", 0));
        if (story == null) return err(404, "القصة غير موجودة");
        return ok("story", withUrls(story, st));
    }

    /** plot, pace and dialect from 1 to 5; a new rating replaces the account's earlier one. */
    private static Object rate(Form f, State st) {
        long id = f.num("storyId", 0);
        if (story(st, id) == null) return err(404, "القصة غير موجودة");
        Map<String, Object> r = new LinkedHashMap<>();
        for (String key : new String[]{"plot", "pace", "dialect"}) {
            long v = f.num(key, 0);
            if (v < 1 || v > 5) return err(400, "تقييم غير صالح");
            r.put(key, v);
        }
        reading(f.account, id).putAll(r);
        return ok();
    }

    private static void progress(Form f, Map<String, Object> r) {
        r.put("step", f.num("step", 0));
        r.put("path", f.get("path"));
        r.put("seconds", f.num("seconds", 0));
    }

    /** A reading method on a known storyId: updates the account's reading of it. */
    private static StubServer.Handler onStory(java.util.function.BiConsumer<Form, Map<String, Object>> update) {
        return (f, st) -> {
            long id = f.num("storyId", 0);
            if (story(st, id) == null) return err(404, "القصة غير موجودة");
            update.accept(f, reading(f.account, id));
            return ok();
        };
    }

    private static List<Map<String, Object>> items(State st) {
        return asList(st.section("stories").get("items"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> story(State st, long id) {
        for (Map<String, Object> item : items(st)) {
            Map<String, Object> story = (Map<String, Object>) item.get("story");
            if (num(story.get("id")) == id) return story;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<Long, Map<String, Object>> readings(Account a) {
        return (Map<Long, Map<String, Object>>) a.vars.computeIfAbsent("stories", k -> new LinkedHashMap<Long, Map<String, Object>>());
    }

    static Map<String, Object> reading(Account a, long storyId) {
        return readings(a).computeIfAbsent(storyId, k -> new LinkedHashMap<>());
    }

    /** A copy of the story with every ...Url path as this server's URL. */
    @SuppressWarnings("unchecked")
    private static Object withUrls(Object v, State st) {
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(withUrls(o, st));
            return l;
        }
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
            m.put(e.getKey(), e.getKey().endsWith("Url") ? st.url(e.getValue()) : withUrls(e.getValue(), st));
        }
        return m;
    }

    private static Object load() {
        try {
            String text = StubServer.seedText(StubServer.seedFile().resolveSibling("stories.json"), "/stories.json");
            return text == null ? new LinkedHashMap<>() : Json.parse(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
