// Stand-in API server of this project (stubs/): the profile screen's methods (profile by id with its
// comments, moderator name edit, photo and cover upload, comment removal, the own profile's fields).
package stub;

import static stub.StubServer.err;
import static stub.StubServer.num;
import static stub.StubServer.ok;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer.Account;
import stub.StubServer.Form;
import stub.StubServer.State;

final class ProfileApi {

    private ProfileApi() {}

    static void register(StubServer s) {
        s.register("profile.get", ProfileApi::get);
        s.register("moderator.editName", ProfileApi::editName);
        s.register("profile.uploadImage", ProfileApi::upload);
        s.register("comments.remove", ProfileApi::removeComment);
        s.register("account.saveField", ProfileApi::saveField);
    }

    /** The own profile's picker fields and how many choices each has. */
    private static final Map<String, Integer> FIELDS = Map.of("sex", 3, "worldView", 10, "importantInOthers", 7, "alcoholViews", 6);

    /** Seed section "profilePage": details (level, cover, profile fields) by id, and comments. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> details(State st, long id) {
        Object d = ((Map<String, Object>) st.section("profilePage").getOrDefault("details", new LinkedHashMap<>()))
                .get(String.valueOf(id));
        return d instanceof Map ? (Map<String, Object>) d : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> comments(State st) {
        Map<String, Object> page = st.section("profilePage");
        Object c = page.get("comments");
        if (!(c instanceof List)) {
            c = new ArrayList<>();
            page.put("comments", c);
            st.data.put("profilePage", page);
        }
        return (List<Map<String, Object>>) c;
    }

    /** The seed fields of a deck profile or of a signed-in account; null when the id is unknown. */
    private static Map<String, Object> source(State st, long id) {
        Map<String, Object> p = st.profile(id);
        if (p != null) return p;
        Account a = st.account(id);
        return a == null ? null : a.info;
    }

    private static Object get(Form f, State st) {
        long id = f.num("profileId", -1);
        Map<String, Object> p = source(st, id);
        if (p == null) return SwipeApi.noProfile();

        Map<String, Object> m = new LinkedHashMap<>(details(st, id));
        m.putAll(p);
        m.remove("token");
        m.put("id", id);
        // Accounts keep their photo as photoUrl; the screen reads bigPhotoUrl.
        if (!m.containsKey("bigPhotoUrl")) m.put("bigPhotoUrl", m.getOrDefault("photoUrl", ""));
        m.put("bigPhotoUrl", st.url(m.get("bigPhotoUrl")));
        m.put("coverUrl", st.url(m.get("coverUrl")));

        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : comments(st)) {
            if (num(c.get("profileId")) == id) list.add(c);
        }
        return ok("profile", m, "comments", list);
    }

    /** Only a moderator account may rename a profile. */
    private static Object editName(Form f, State st) {
        if (!f.account.isModerator()) return err(403, "هذه العملية للمشرفين فقط");
        Map<String, Object> p = source(st, f.num("profileId", -1));
        if (p == null) return SwipeApi.noProfile();
        String name = f.str("fullname", "").trim();
        if (name.isEmpty()) return err(400, "الاسم فارغ");
        p.put("fullname", name);
        return ok();
    }

    /**
     * type 0 = profile photo, 1 = cover; imgFile is the JPEG as base64. The new image waits for
     * review, so the answer says moderated false.
     */
    private static Object upload(Form f, State st) {
        byte[] image;
        try {
            image = Base64.getDecoder().decode(f.str("imgFile", ""));
        } catch (IllegalArgumentException e) {
            return err(400, "ملف غير صالح");
        }
        // A JPEG starts with FF D8.
        if (image.length < 2 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) return err(400, "ملف غير صالح");

        long type = f.num("type", -1);
        if (type != 0 && type != 1) return err(400, "نوع غير معروف");
        String key = type == 0 ? "photoUrl" : "coverUrl";
        String path = "photos/" + f.account.id + (type == 0 ? "-photo-" : "-cover-") + st.now() + ".jpg";
        f.account.info.put(key, path);
        f.account.vars.put(key + ".bytes", image);
        return ok("imgUrl", st.url(path), "moderated", false);
    }

    /** One picker field of the signed-in account; profile.get answers it from then on. */
    private static Object saveField(Form f, State st) {
        Integer choices = FIELDS.get(f.str("field", ""));
        if (choices == null) return err(400, "حقل غير معروف");
        long value = f.num("value", -1);
        if (value < 0 || value >= choices) return err(400, "قيمة غير صالحة");
        f.account.info.put(f.get("field"), value);
        return ok();
    }

    /** The owner of the profile the comment is on, or its author, may remove it. */
    private static Object removeComment(Form f, State st) {
        long id = f.num("commentId", -1);
        for (Iterator<Map<String, Object>> it = comments(st).iterator(); it.hasNext(); ) {
            Map<String, Object> c = it.next();
            if (num(c.get("id")) != id) continue;
            if (num(c.get("profileId")) != f.account.id && num(c.get("fromUserId")) != f.account.id) {
                return err(403, "لا يمكنك حذف هذا التعليق");
            }
            it.remove();
            return ok();
        }
        return err(400, "التعليق غير موجود");
    }
}
