/*
 * Stand-in backend routes for discussions, tags: the community list (hot ones first, then by the
 * time of the last comment, paged with lastCommentTime), the community ads, hot and guide tags, a
 * discussion and its comments (paged with lastId, posting and replying), posting a discussion, a
 * tag's discussions (lastTime), search with its suggestions, and the user's own discussions.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handlers read the State lists, turn each stored discussion or comment into the answer shape with
 * discuss or comment, and order them (byLastComment, or by id). They then drop everything up to
 * the client's cursor and cut the first page with list. Every cursor (lastCommentTime, lastTime,
 * lastId) is exclusive, and an absent cursor means the first page. discuss derives commentCount
 * and lastCommentTime from the stored comments on each request, so these are never stored.
 */
class CommunityRoutes {

    /**
     * Default page size, and also the cap on search-history suggestions.
     */
    static final int PAGE = 10;

    static void register(final Backend b) {
        final State s = b.state;

        b.on("GET", "/ad/discuss", call -> {
            JSONArray ads = new JSONArray();
            for (Object o : s.list("discussAds")) {
                JSONObject ad = new JSONObject();
                ad.put("type", ((JSONObject) o).get("type"));
                // The content array goes out as a JSON text string, not as a nested array.
                ad.put("content", ((JSONObject) o).getJSONArray("content").toJSONString());
                ads.add(ad);
            }
            return ads;
        });

        // The tags of the most discussions first.
        b.on("GET", "/tag/hot", call -> {
            // LinkedHashMap keeps tags in first-seen order, and the stable sort keeps that order
            // among equal counts. E.g. counts a=3, b=1, c=3, seen in that order, give [a, c, b].
            final Map<String, Integer> counts = new LinkedHashMap<>();
            for (Object o : s.list("discussions")) {
                for (String tag : tags((JSONObject) o)) {
                    counts.merge(tag, 1, Integer::sum);
                }
            }
            List<String> hot = new ArrayList<>(counts.keySet());
            hot.sort((x, y) -> counts.get(y) - counts.get(x));
            // At most 12 tags.
            return hot.subList(0, Math.min(hot.size(), 12));
        });

        b.on("GET", "/tag/guide", call -> s.list("guideTags"));

        // First page: the hot ones, then the newest; later pages go on before lastCommentTime.
        b.on("GET", "/discuss", call -> {
            // Long.MAX_VALUE stands for "no cursor", and the first-page checks below test for it.
            long before = call.qLong("lastCommentTime", Long.MAX_VALUE);
            List<JSONObject> hot = new ArrayList<>();
            List<JSONObject> rest = new ArrayList<>();
            for (JSONObject d : byLastComment(s, s.all("discussions", null, null))) {
                // Hot discussions skip the cursor test and are added only to the first page, ahead
                // of up to PAGE others. E.g. 3 hot and 15 others give 13 results with hasMore
                // true, since hasMore counts only the others.
                if (d.getBooleanValue("hot")) {
                    hot.add(d);
                } else if (d.getLongValue("lastCommentTime") < before) {
                    rest.add(d);
                }
            }
            JSONObject answer = list(rest);
            if (before == Long.MAX_VALUE) {
                answer.getJSONArray("results").addAll(0, hot);
            }
            return answer;
        });

        b.on("POST", "/discuss", call -> {
            JSONObject user = call.needUser();
            JSONObject body = call.body();
            if (body.getString("content") == null || body.getString("content").trim().isEmpty()) {
                throw new Backend.Fail(406, "内容不能为空");
            }
            JSONObject d = new JSONObject();
            d.put("ownerId", user.get("id"));
            d.put("content", body.getString("content").trim());
            d.put("createTime", s.now());
            // imageList and tagList may be null; tags and discuss treat null as empty.
            d.put("imageList", body.getJSONArray("imageList"));
            d.put("tagList", body.getJSONArray("tagList"));
            return discuss(s, s.add("discussions", d));
        });

        b.on("GET", "/discuss/search/history", call -> {
            String kw = call.q("kw") == null ? "" : call.q("kw");
            List<String> found = new ArrayList<>();
            JSONArray searches = s.list("discussSearches");
            // Walks from the newest search back, keeping distinct earlier keywords that contain
            // kw, up to PAGE. An empty kw matches all of them. E.g. searches [a, ab, a] with kw
            // "a" give [a, ab].
            for (int i = searches.size() - 1; i >= 0 && found.size() < PAGE; i--) {
                String past = searches.getJSONObject(i).getString("kw");
                if (past.contains(kw) && !found.contains(past)) {
                    found.add(past);
                }
            }
            return found;
        });

        // Discussions whose text or tags hold kw, newest comment first, and on the first page
        // subjects and live reports (of the city, when given) that mention it.
        b.on("GET", "/discuss/search", call -> {
            String kw = call.q("kw") == null ? "" : call.q("kw").trim();
            if (kw.isEmpty()) {
                throw new Backend.Fail(406, "请输入搜索内容");
            }
            long before = call.qLong("lastTime", Long.MAX_VALUE);
            List<JSONObject> all = new ArrayList<>();
            for (Object o : s.list("discussions")) {
                JSONObject d = (JSONObject) o;
                boolean tagged = false;
                for (String tag : tags(d)) {
                    // Substring match on each tag, unlike /discuss/tag/{tag}, which needs the
                    // exact tag.
                    tagged |= tag.contains(kw);
                }
                if (tagged || d.getString("content").contains(kw)) {
                    all.add(d);
                }
            }
            // count below is every match, whatever the cursor; only the page honours lastTime and
            // pageSize.
            all = byLastComment(s, all);
            List<JSONObject> after = new ArrayList<>();
            for (JSONObject d : all) {
                if (d.getLongValue("lastCommentTime") < before) {
                    after.add(d);
                }
            }
            JSONObject page = list(after, call.qInt("pageSize", PAGE));
            JSONObject discuss = new JSONObject();
            // The key is "result" here, while list() answers "results".
            discuss.put("result", page.get("results"));
            discuss.put("hasMore", page.get("hasMore"));
            discuss.put("count", all.size());
            JSONArray relevant = new JSONArray();
            if (before == Long.MAX_VALUE) {
                JSONObject search = new JSONObject();
                search.put("kw", kw);
                // Only first-page searches enter the history, so every new search is appended even
                // if it repeats an earlier one.
                s.list("discussSearches").add(search);
                for (Object o : s.list("subjects")) {
                    JSONObject subject = (JSONObject) o;
                    if ((subject.getString("title") + subject.getString("contentText")).contains(kw)) {
                        // A shallow copy, so adding type and url leaves the stored subject
                        // unchanged.
                        JSONObject r = (JSONObject) subject.clone();
                        r.put("type", "SUBJECT");
                        r.put("url", "/#/index/subject/" + subject.get("id"));
                        relevant.add(r);
                    }
                }
                int cityId = call.qInt("cityId", 0);
                for (Object o : s.list("liveReports")) {
                    JSONObject report = (JSONObject) o;
                    JSONObject project = s.first("projects", "id", report.get("projectId"));
                    // A cityId of 0 or none takes every report; otherwise the report's project
                    // must exist and carry that cityId.
                    if (report.getString("content").contains(kw)
                            && (cityId == 0 || project != null && project.getIntValue("cityId") == cityId)) {
                        JSONObject r = new JSONObject();
                        r.put("type", "REPORT");
                        r.put("id", report.get("id"));
                        r.put("content", report.get("content"));
                        JSONArray images = new JSONArray();
                        // Each stored image key becomes an object {"url": key}.
                        for (Object key : report.getJSONArray("images")) {
                            JSONObject image = new JSONObject();
                            image.put("url", key);
                            images.add(image);
                        }
                        r.put("imageList", images);
                        relevant.add(r);
                    }
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("discuss", discuss);
            answer.put("relevant", relevant);
            return answer;
        });

        b.on("GET", "/discuss/tag/{tag}", call -> {
            // Already URL-decoded by dispatch; matching is exact and case-sensitive.
            String tag = call.params.get("tag");
            long before = call.qLong("lastTime", Long.MAX_VALUE);
            List<JSONObject> found = new ArrayList<>();
            for (Object o : s.list("discussions")) {
                if (tags((JSONObject) o).contains(tag)) {
                    found.add((JSONObject) o);
                }
            }
            List<JSONObject> after = new ArrayList<>();
            for (JSONObject d : byLastComment(s, found)) {
                if (d.getLongValue("lastCommentTime") < before) {
                    after.add(d);
                }
            }
            return list(after);
        });

        b.on("GET", "/discuss/{id}", call -> discuss(s, s.byId("discussions", call.id("id"))));

        // Oldest first; later pages go on after lastId.
        b.on("GET", "/discuss/{id}/comment", call -> {
            s.byId("discussions", call.id("id"));
            // Comments come sorted by ascending id. E.g. ids 1..15 give 1..10 with hasMore true,
            // and lastId=10 then gives 11..15.
            long lastId = call.qLong("lastId", 0);
            List<JSONObject> after = new ArrayList<>();
            for (JSONObject c : comments(s, call.id("id"))) {
                if (c.getLongValue("id") > lastId) {
                    after.add(comment(s, c));
                }
            }
            return list(after);
        });

        // A comment on the discussion, or with targetId a reply to one of its comments.
        b.on("POST", "/discuss/{id}/comment", call -> {
            JSONObject user = call.needUser();
            JSONObject d = s.byId("discussions", call.id("id"));
            JSONObject body = call.body();
            if (body.getString("content") == null || body.getString("content").trim().isEmpty()) {
                throw new Backend.Fail(406, "评论内容不能为空");
            }
            JSONObject c = new JSONObject();
            // targetId must name a comment of this same discussion; otherwise the reply is
            // refused.
            if (body.get("targetId") != null) {
                JSONObject target = s.first("discussComments", "id", body.get("targetId"));
                if (target == null || !d.get("id").equals(target.get("discussId"))) {
                    throw new Backend.Fail(406, "回复的评论不存在");
                }
                c.put("targetId", target.get("id"));
            }
            c.put("discussId", d.get("id"));
            c.put("userId", user.get("id"));
            c.put("content", body.getString("content").trim());
            c.put("imageList", body.getJSONArray("imageList"));
            c.put("createTime", s.now());
            // The answer nests the target comment as targetCommentResp.
            return comment(s, s.add("discussComments", c));
        });

        // The user's own, newest first; later pages go on before lastId.
        b.on("GET", "/account/discuss", call -> {
            JSONObject user = call.needUser();
            long lastId = call.qLong("lastId", Long.MAX_VALUE);
            List<JSONObject> mine = s.all("discussions", "ownerId", user.get("id"));
            // Newest by id first, and the cursor keeps ids strictly below lastId.
            mine.sort((x, y) -> Long.compare(y.getLongValue("id"), x.getLongValue("id")));
            List<JSONObject> after = new ArrayList<>();
            for (JSONObject d : mine) {
                if (d.getLongValue("id") < lastId) {
                    after.add(discuss(s, d));
                }
            }
            return list(after);
        });
    }

    static List<String> tags(JSONObject d) {
        // A missing tagList gives a new empty list, so callers can iterate without a null check.
        return d.getJSONArray("tagList") == null ? new ArrayList<>() : d.getJSONArray("tagList").toJavaList(String.class);
    }

    static List<JSONObject> comments(State s, Object discussId) {
        List<JSONObject> found = s.all("discussComments", "discussId", discussId);
        // Ascending id, so discuss treats the last element as the latest comment.
        found.sort((x, y) -> Long.compare(x.getLongValue("id"), y.getLongValue("id")));
        return found;
    }

    /** The discussions as the app reads them, the one with the latest comment (or post) first. */
    static List<JSONObject> byLastComment(State s, List<JSONObject> discussions) {
        // Returns new shaped objects, not the stored ones; their lastCommentTime is what the sort
        // and the callers' cursor tests use.
        List<JSONObject> shaped = new ArrayList<>();
        for (JSONObject d : discussions) {
            shaped.add(discuss(s, d));
        }
        shaped.sort((x, y) -> Long.compare(y.getLongValue("lastCommentTime"), x.getLongValue("lastCommentTime")));
        return shaped;
    }

    static JSONObject list(List<JSONObject> items) {
        return list(items, PAGE);
    }

    /** The first size items as a page (DiscussListBean): results, hasMore. */
    static JSONObject list(List<JSONObject> items, int size) {
        JSONObject answer = new JSONObject();
        answer.put("results", Backend.page(items, 0, size));
        // True only when items holds more than size, e.g. 11 items at size 10 give 10 results with
        // hasMore true. Callers cut at the cursor first, so the page always starts at 0.
        answer.put("hasMore", items.size() > size);
        return answer;
    }

    /** A discussion as the app reads it (ResultDiscussBean, DiscussDetails). */
    static JSONObject discuss(State s, JSONObject d) {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "content", "createTime", "hot", "homeMedia", "tagList"}) {
            // A key the stored discussion lacks still gets put, with a null value.
            answer.put(key, d.get(key));
        }
        answer.put("mediaType", d.getString("mediaType") == null ? "DEFAULT" : d.getString("mediaType"));
        answer.put("imageList", d.get("imageList") == null ? new JSONArray() : d.get("imageList"));
        List<JSONObject> comments = comments(s, d.get("id"));
        answer.put("commentCount", comments.size());
        // The later of the post's createTime and the createTime of its highest-id comment. E.g.
        // posted at 1000 with its last comment at 1500 gives 1500; with no comments it gives 1000.
        answer.put("lastCommentTime", comments.isEmpty() ? d.getLongValue("createTime")
                : Math.max(d.getLongValue("createTime"), comments.get(comments.size() - 1).getLongValue("createTime")));
        JSONObject owner = s.first("users", "id", d.get("ownerId"));
        // An unknown owner leaves every owner field out of the answer.
        if (owner != null) {
            answer.put("ownerUuid", owner.get("id"));
            answer.put("ownerName", owner.get("nickname"));
            answer.put("ownerAvatar", owner.get("avatar"));
            answer.put("ownerType", owner.get("realm"));
            answer.put("passportIcon", owner.get("passportIcon"));
        }
        return answer;
    }

    /** A comment as the app reads it (CommentInfoBean2), with the comment it answers. */
    static JSONObject comment(State s, JSONObject c) {
        JSONObject answer = new JSONObject();
        answer.put("id", c.get("id"));
        answer.put("content", c.get("content"));
        answer.put("createTime", c.get("createTime"));
        answer.put("imageList", c.get("imageList"));
        JSONObject user = s.first("users", "id", c.get("userId"));
        if (user != null) {
            answer.put("userId", user.get("id"));
            // userId and uuid both carry the user's id.
            answer.put("uuid", user.get("id"));
            answer.put("userName", user.get("nickname"));
            answer.put("userAvatar", user.get("avatar"));
            answer.put("userType", user.get("realm"));
            answer.put("passportIcon", user.get("passportIcon"));
        }
        // Recurses, so a reply chain nests each comment it answers inside the previous one.
        JSONObject target = c.get("targetId") == null ? null : s.first("discussComments", "id", c.get("targetId"));
        if (target != null) {
            answer.put("targetCommentResp", comment(s, target));
        }
        return answer;
    }
}
