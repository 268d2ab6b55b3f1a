// Stand-in API server of this project (stubs/): the message center (info.messageCenter) from the seed's "messageCenter" section.
package stub;

import static stub.StubServer.num;
import static stub.StubServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.StubServer.Form;
import stub.StubServer.State;

final class InfoApi {
    private static final int PAGE = 10;

    private InfoApi() {}

    static void register(StubServer s) {
        s.register("info.messageCenter", InfoApi::messageCenter);
    }

    /**
     * The signed-in account's messages (seed entries with "to" 0 are for everyone), newest first,
     * optionally of one type or the one message with the given id, PAGE per page from page 1.
     */
    @SuppressWarnings("unchecked")
    static Object messageCenter(Form f, State st) {
        String type = f.get("type");
        long id = f.num("id", 0);
        int page = (int) Math.max(1, f.num("page", 1));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Object o : (List<Object>) st.section("messageCenter").getOrDefault("messages", new ArrayList<>())) {
            Map<String, Object> m = (Map<String, Object>) o;
            long to = num(m.get("to"));
            if (to != 0 && to != f.account.id) continue;
            if (type != null && !type.equals(m.get("type"))) continue;
            if (id != 0 && num(m.get("id")) != id) continue;
            mine.add(m);
        }
        mine.sort((a, b) -> Long.compare(num(b.get("createAt")), num(a.get("createAt"))));
        int from = Math.min((page - 1) * PAGE, mine.size());
        int to = Math.min(from + PAGE, mine.size());
        return ok("page", page, "total", mine.size(), "hasMore", to < mine.size(),
                "messages", new ArrayList<>(mine.subList(from, to)));
    }
}
