/*
 * Stand-in backend routes for messages and chat: unread counts per inbox (the inboxes of
 * /configuration), a user's new messages of an inbox and marking one read; chat lines between two
 * users, paged by cursor, sent, fetched as they come in, and the sessions of a user (listed,
 * marked read, deleted).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MessageRoutes {

    static final int TALK_PAGE = 10;

    static void register(final Backend b) {
        final State s = b.state;

        // Unread messages of the user in each inbox of the configuration.
        b.on("GET", "/message/count", call -> {
            JSONObject user = call.needUser();
            JSONObject inboxes = s.data.getJSONObject("configuration").getJSONObject("inbox");
            JSONArray msg = new JSONArray();
            for (String inbox : inboxes.keySet()) {
                int unread = 0;
                for (JSONObject message : messages(s, user, inboxes.getJSONObject(inbox))) {
                    if (message.getBooleanValue("isNew")) {
                        unread++;
                    }
                }
                JSONObject entry = new JSONObject();
                entry.put("inbox", inbox);
                entry.put("title", inboxes.getJSONObject(inbox).get("title"));
                entry.put("icon", s.data.getJSONObject("inboxIcons").get(inbox));
                entry.put("unread", unread);
                msg.add(entry);
            }
            JSONObject answer = new JSONObject();
            answer.put("msg", msg);
            return answer;
        });

        // The messages of the inbox that this user has not fetched yet, newest first; the app
        // keeps what it fetched.
        b.on("GET", "/account/newMessage", call -> {
            JSONObject user = call.needUser();
            JSONObject inbox = s.data.getJSONObject("configuration").getJSONObject("inbox").getJSONObject(String.valueOf(call.q("inbox")));
            if (inbox == null) {
                throw new Backend.Fail(406, "没有这个信箱");
            }
            JSONArray answer = new JSONArray();
            for (JSONObject message : messages(s, user, inbox)) {
                if (!message.getBooleanValue("fetched")) {
                    message.put("fetched", true);
                    JSONObject out = (JSONObject) message.clone();
                    out.remove("userId");
                    out.remove("fetched");
                    answer.add(out);
                }
            }
            return answer;
        });

        b.on("POST", "/account/message/{id}/read", call -> {
            JSONObject message = s.byId("messages", call.id("id"));
            if (!message.get("userId").equals(call.needUser().get("id"))) {
                throw new Backend.Fail(406, "内容不存在");
            }
            message.put("isNew", false);
            return "";
        });

        // The chat with a participant, newest first: the first page, or the page older than the
        // cursor (the id of the oldest line the app holds).
        b.on("GET", "/talk", call -> {
            JSONObject user = call.needUser();
            JSONObject other = participant(s, call.q("participant"));
            JSONObject session = session(s, user, other);
            List<JSONObject> talks = talks(s, session);
            long cursor = call.qLong("cursor", 0);
            JSONArray page = new JSONArray();
            for (JSONObject talk : talks) {
                if ((cursor == 0 || talk.getLongValue("id") < cursor) && page.size() < TALK_PAGE) {
                    page.add(talk(s, talk));
                }
            }
            if (cursor == 0 && !talks.isEmpty()) {
                session.put("delivered", talks.get(0).get("id"));
            }
            return chat(s, user, other, page);
        });

        // Lines of the participant that came after those the app was given.
        b.on("GET", "/talk/incoming", call -> {
            JSONObject user = call.needUser();
            JSONObject other = participant(s, call.q("participant"));
            JSONObject session = session(s, user, other);
            JSONArray page = new JSONArray();
            for (JSONObject talk : talks(s, session)) {
                if (talk.getLongValue("id") > session.getLongValue("delivered") && other.get("id").equals(talk.get("from"))) {
                    page.add(talk(s, talk));
                }
            }
            if (!page.isEmpty()) {
                session.put("delivered", page.getJSONObject(0).get("id"));
                session.put("read", page.getJSONObject(0).get("id"));
            }
            return chat(s, user, other, page);
        });

        // Sends a line (TEXT, or IMAGE with the uploaded key as content) to the user "to".
        b.on("POST", "/talk", call -> {
            JSONObject user = call.needUser();
            JSONObject body = call.body();
            JSONObject other = participant(s, body.getString("to"));
            String type = body.getString("type");
            if (!"TEXT".equals(type) && !"IMAGE".equals(type)) {
                throw new Backend.Fail(406, "消息类型错误");
            }
            String content = body.getString("content");
            if (content == null || content.trim().isEmpty()) {
                throw new Backend.Fail(406, "请输入咨询内容");
            }
            JSONObject talk = new JSONObject(true);
            talk.put("id", s.nextId("talks"));
            talk.put("from", user.get("id"));
            talk.put("to", other.get("id"));
            talk.put("type", type);
            talk.put("content", content.trim());
            if ("IMAGE".equals(type)) {
                talk.put("width", body.get("width"));
                talk.put("height", body.get("height"));
            }
            talk.put("datetime", s.now());
            s.add("talks", talk);
            JSONObject mine = session(s, user, other);
            mine.put("read", talk.get("id"));
            mine.put("delivered", Math.max(mine.getLongValue("delivered"), talk.getLongValue("id")));
            session(s, other, user);
            return talk(s, talk);
        });

        // The user's sessions that hold lines, the latest first, and the unread lines of all.
        b.on("GET", "/talk/session", call -> {
            JSONObject user = call.needUser();
            List<JSONObject> others = new ArrayList<>();
            for (Object o : s.list("talks")) {
                JSONObject talk = (JSONObject) o;
                for (String[] side : new String[][]{{"from", "to"}, {"to", "from"}}) {
                    JSONObject other = s.first("users", "id", talk.get(side[1]));
                    if (user.get("id").equals(talk.get(side[0])) && other != null && !others.contains(other)) {
                        others.add(other);
                    }
                }
            }
            List<JSONObject> sessions = new ArrayList<>();
            int unread = 0;
            for (JSONObject other : others) {
                JSONObject session = session(s, user, other);
                List<JSONObject> talks = talks(s, session);
                if (talks.isEmpty()) {
                    continue;
                }
                int count = 0;
                for (JSONObject talk : talks) {
                    if (talk.getLongValue("id") > session.getLongValue("read") && other.get("id").equals(talk.get("from"))) {
                        count++;
                    }
                }
                JSONObject out = new JSONObject();
                out.put("id", session.get("id"));
                out.put("self", sessionUser(user));
                out.put("participant", sessionUser(other));
                out.put("latest", talk(s, talks.get(0)));
                out.put("unread", count);
                sessions.add(out);
                unread += count;
            }
            sessions.sort((x, y) -> Long.compare(y.getJSONObject("latest").getLongValue("datetime"),
                    x.getJSONObject("latest").getLongValue("datetime")));
            JSONObject answer = new JSONObject();
            answer.put("session", sessions);
            answer.put("unread", unread);
            return answer;
        });

        // Marks the lines of the participant read.
        b.on("PUT", "/talk/session", call -> {
            JSONObject user = call.needUser();
            JSONObject session = session(s, user, participant(s, call.q("participant")));
            List<JSONObject> talks = talks(s, session);
            if (!talks.isEmpty()) {
                session.put("read", talks.get(0).get("id"));
            }
            return "";
        });

        // Deletes a session for its owner: the lines so far are gone from it, later ones show.
        b.on("DELETE", "/talk/session/{id}", call -> {
            JSONObject user = call.needUser();
            JSONObject session = s.byId("sessions", call.id("id"));
            if (!user.get("id").equals(session.get("owner"))) {
                throw new Backend.Fail(406, "内容不存在");
            }
            List<JSONObject> talks = talks(s, session);
            if (!talks.isEmpty()) {
                session.put("since", talks.get(0).get("id"));
                session.put("read", talks.get(0).get("id"));
            }
            return "";
        });
    }

    /** The user's messages of the types of the inbox, newest first. */
    private static List<JSONObject> messages(State s, JSONObject user, JSONObject inbox) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : s.all("messages", "userId", user.get("id"))) {
            if (inbox.getJSONArray("type").contains(message.getString("type"))) {
                found.add(message);
            }
        }
        found.sort((x, y) -> Long.compare(y.getLongValue("pushTime"), x.getLongValue("pushTime")));
        return found;
    }

    private static JSONObject participant(State s, String id) {
        JSONObject other = s.first("users", "id", id);
        if (other == null) {
            throw new Backend.Fail(406, "咨询对象不存在");
        }
        return other;
    }

    /** The owner's session with the other user, made when it is the first time. */
    private static JSONObject session(State s, JSONObject owner, JSONObject other) {
        for (JSONObject session : s.all("sessions", "owner", owner.get("id"))) {
            if (other.get("id").equals(session.get("participant"))) {
                return session;
            }
        }
        JSONObject session = new JSONObject();
        session.put("owner", owner.get("id"));
        session.put("participant", other.get("id"));
        return s.add("sessions", session);
    }

    /** The lines between the two users of the session after it was last deleted, newest first. */
    private static List<JSONObject> talks(State s, JSONObject session) {
        List<JSONObject> found = new ArrayList<>();
        Object owner = session.get("owner");
        Object other = session.get("participant");
        for (Object o : s.list("talks")) {
            JSONObject talk = (JSONObject) o;
            boolean between = owner.equals(talk.get("from")) && other.equals(talk.get("to"))
                    || other.equals(talk.get("from")) && owner.equals(talk.get("to"));
            if (between && talk.getLongValue("id") > session.getLongValue("since")) {
                found.add(talk);
            }
        }
        Collections.reverse(found);
        return found;
    }

    /** A line as the app reads it (Talk): the sides' realms as fromType and toType. */
    private static JSONObject talk(State s, JSONObject talk) {
        JSONObject out = (JSONObject) talk.clone();
        out.put("fromType", s.first("users", "id", talk.get("from")).get("realm"));
        out.put("toType", s.first("users", "id", talk.get("to")).get("realm"));
        return out;
    }

    private static JSONObject chat(State s, JSONObject user, JSONObject other, JSONArray talks) {
        JSONObject chat = new JSONObject();
        chat.put("self", sessionUser(user));
        chat.put("participant", sessionUser(other));
        chat.put("talks", talks);
        return chat;
    }

    private static JSONObject sessionUser(JSONObject user) {
        JSONObject out = new JSONObject();
        out.put("uuid", user.get("id"));
        out.put("nickname", user.get("nickname"));
        out.put("avatar", user.get("avatar"));
        return out;
    }
}
