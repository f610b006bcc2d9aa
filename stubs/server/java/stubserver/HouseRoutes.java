/*
 * Stand-in backend routes for house cases: a case with its images, the case of an image,
 * comments on a case, an image or a subject (listed oldest first, paged after lastId), comment
 * counts, subjects, collecting cases and the user's collection (newest first, paged before
 * lastTime), and what to share (/home/share).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class HouseRoutes {

    static final int PAGE = 10;

    static void register(final Backend b) {
        final State s = b.state;

        b.on("GET", "/houseCase/{id}", call -> allCase(s, s.byId("houseCases", call.id("id"))));

        b.on("GET", "/houseCaseImage/{id}/houseCase", call ->
                allCase(s, s.byId("houseCases", s.byId("houseCaseImages", call.id("id")).get("houseCaseId"))));

        b.on("GET", "/subject/{id}", call -> s.byId("subjects", call.id("id")));

        for (final String[] target : new String[][]{{"houseCase", "HOUSE_CASE", "houseCases"},
                {"houseCaseImage", "HOUSE_CASE_IMAGE", "houseCaseImages"}, {"subject", "SUBJECT", "subjects"}}) {
            b.on("GET", "/" + target[0] + "/{id}/comment", call -> {
                s.byId(target[2], call.id("id"));
                List<JSONObject> all = comments(s, target[1], call.id("id"));
                long lastId = call.qLong("lastId", 0);
                JSONArray results = new JSONArray();
                int left = 0;
                for (JSONObject comment : all) {
                    if (comment.getLongValue("id") > lastId) {
                        if (results.size() < PAGE) {
                            results.add(comment(s, comment));
                        } else {
                            left++;
                        }
                    }
                }
                JSONObject answer = new JSONObject();
                answer.put("results", results);
                answer.put("hasMore", left > 0);
                return answer;
            });

            // A comment, or a reply when targetId names a comment on the same thing.
            b.on("POST", "/" + target[0] + "/{id}/comment", call -> {
                JSONObject user = call.needUser();
                s.byId(target[2], call.id("id"));
                JSONObject body = call.body();
                String content = body.getString("content");
                if (content == null || content.trim().isEmpty()) {
                    throw new Backend.Fail(406, "评论内容不能为空");
                }
                JSONObject comment = new JSONObject();
                if (body.get("targetId") != null) {
                    JSONObject replied = s.byId("caseComments", body.get("targetId"));
                    if (!target[1].equals(replied.getString("targetType")) || replied.getIntValue("oid") != call.id("id")) {
                        throw new Backend.Fail(406, "回复的评论不存在");
                    }
                    comment.put("targetId", replied.get("id"));
                }
                comment.put("targetType", target[1]);
                comment.put("oid", call.id("id"));
                comment.put("userId", user.get("id"));
                comment.put("content", content.trim());
                comment.put("createTime", s.now());
                return comment(s, s.add("caseComments", comment));
            });

            b.on("GET", "/" + target[0] + "/{id}/commentCount", call -> {
                s.byId(target[2], call.id("id"));
                JSONObject answer = new JSONObject();
                answer.put("count", comments(s, target[1], call.id("id")).size());
                return answer;
            });
        }

        b.on("GET", "/houseCase/{id}/isCollected", call -> {
            JSONObject user = call.needUser();
            JSONObject answer = new JSONObject();
            answer.put("isCollected", collection(s, user, s.byId("houseCases", call.id("id"))) != null);
            return answer;
        });

        // The app would read a CODE 200002 here as "already collected"; Backend.Fail carries only MESSAGE.
        b.on("POST", "/houseCase/{id}/collection", call -> {
            JSONObject user = call.needUser();
            JSONObject houseCase = s.byId("houseCases", call.id("id"));
            if (collection(s, user, houseCase) != null) {
                throw new Backend.Fail(406, "已收藏", "200002");
            }
            JSONObject collection = new JSONObject();
            collection.put("userId", user.get("id"));
            collection.put("houseCaseId", houseCase.get("id"));
            collection.put("collectTime", s.now());
            s.list("caseCollections").add(collection);
            return "";
        });

        b.on("DELETE", "/houseCase/{id}/collection", call -> {
            JSONObject collection = collection(s, call.needUser(), s.byId("houseCases", call.id("id")));
            if (collection == null) {
                throw new Backend.Fail(406, "未收藏该案例");
            }
            s.list("caseCollections").remove(collection);
            return "";
        });

        // The user's collected cases, newest first; lastTime pages on to those collected before it.
        b.on("GET", "/collection/houseCase", call -> {
            JSONObject user = call.needUser();
            long lastTime = call.qLong("lastTime", Long.MAX_VALUE);
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject collection : s.all("caseCollections", "userId", user.get("id"))) {
                if (collection.getLongValue("collectTime") < lastTime) {
                    mine.add(collection);
                }
            }
            mine.sort((x, y) -> Long.compare(y.getLongValue("collectTime"), x.getLongValue("collectTime")));
            JSONArray results = new JSONArray();
            for (Object o : Backend.page(mine, 0, PAGE)) {
                JSONObject collection = (JSONObject) o;
                JSONObject result = new JSONObject();
                result.put("collectTime", collection.get("collectTime"));
                result.put("houseCase", houseCase(s, s.byId("houseCases", collection.get("houseCaseId"))));
                results.add(result);
            }
            JSONObject answer = new JSONObject();
            answer.put("results", results);
            answer.put("hasMore", mine.size() > PAGE);
            return answer;
        });

        // What a page shares to WeChat: its title, a line of text, an image and the link.
        b.on("GET", "/home/share", call -> {
            String type = call.q("type");
            int oid = call.qInt("oid", 0);
            if (type == null || oid == 0) {
                throw new Backend.Fail(406, "缺少分享内容");
            }
            JSONObject share = new JSONObject();
            if ("HOUSE_CASE".equals(type) || "HOUSE_CASE_IMAGE".equals(type)) {
                JSONObject image = "HOUSE_CASE_IMAGE".equals(type) ? s.byId("houseCaseImages", oid) : null;
                JSONObject houseCase = s.byId("houseCases", image == null ? oid : image.get("houseCaseId"));
                share.put("title", houseCase.get("title"));
                share.put("content", image == null ? houseCase.getString("roomType") + " " + houseCase.get("grossArea") + "m²"
                        : image.get("instruction"));
                share.put("image", call.q("image") != null ? call.q("image") : houseCase.get("coverImage"));
            } else if ("SUBJECT".equals(type)) {
                JSONObject subject = s.byId("subjects", oid);
                share.put("title", subject.get("title"));
                share.put("content", subject.get("contentText"));
                share.put("image", subject.get("coverImage"));
            } else if ("DISCUSS".equals(type)) {
                share.put("title", "装修交流");
                share.put("content", s.byId("discussions", oid).get("content"));
            } else if ("DECO_PRODUCT".equals(type)) {
                JSONObject template = s.byId("templateProjects", oid);
                share.put("title", template.get("name"));
                share.put("image", template.get("bannerKey1"));
            } else if ("DECO_PROJECT".equals(type) || "DECO_PROCESS".equals(type)) {
                JSONObject project = s.byId("projects", oid);
                share.put("title", project.get("community") + ("DECO_PROJECT".equals(type) ? " 工地直播" : " 装修进度"));
                share.put("content", project.get("address"));
            } else {
                throw new Backend.Fail(406, "不支持的分享类型");
            }
            share.put("url", b.url() + "/h5/share/" + type.toLowerCase() + "/" + oid);
            return share;
        });
    }

    /** A case as HouseDetailsActivity reads it (HouseAllCaseBean): the case, its images, its comment count. */
    static JSONObject allCase(State s, JSONObject houseCase) {
        JSONObject answer = new JSONObject();
        answer.put("houseCase", houseCase(s, houseCase));
        answer.put("imageList", s.all("houseCaseImages", "houseCaseId", houseCase.get("id")));
        answer.put("commentCount", comments(s, "HOUSE_CASE", houseCase.get("id")).size());
        return answer;
    }

    static List<JSONObject> comments(State s, String targetType, Object oid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : s.all("caseComments", "targetType", targetType)) {
            if (String.valueOf(oid).equals(comment.getString("oid"))) {
                found.add(comment);
            }
        }
        found.sort((x, y) -> Long.compare(x.getLongValue("id"), y.getLongValue("id")));
        return found;
    }

    /** A comment as the app reads it (CommentInfoBean), with the comment it answers. */
    static JSONObject comment(State s, JSONObject comment) {
        JSONObject user = s.first("users", "id", comment.get("userId"));
        JSONObject answer = new JSONObject();
        answer.put("id", comment.get("id"));
        answer.put("userId", comment.get("userId"));
        answer.put("uuid", comment.get("userId"));
        answer.put("userName", user == null ? null : user.get("nickname"));
        answer.put("userAvatar", user == null ? null : user.get("avatar"));
        answer.put("userType", user == null ? null : user.get("realm"));
        answer.put("content", comment.get("content"));
        answer.put("createTime", comment.get("createTime"));
        JSONObject replied = s.first("caseComments", "id", comment.get("targetId"));
        if (replied != null) {
            answer.put("targetCommentResp", comment(s, replied));
        }
        return answer;
    }

    static JSONObject collection(State s, JSONObject user, JSONObject houseCase) {
        for (JSONObject collection : s.all("caseCollections", "userId", user.get("id"))) {
            if (houseCase.getIntValue("id") == collection.getIntValue("houseCaseId")) {
                return collection;
            }
        }
        return null;
    }

    /** A case as the app reads it (HouseCaseEntity), with its designer and project info. */
    static JSONObject houseCase(State s, JSONObject houseCase) {
        JSONObject answer = (JSONObject) houseCase.clone();
        JSONObject designer = s.first("users", "id", houseCase.get("designerUuid"));
        if (designer != null) {
            JSONObject d = new JSONObject();
            d.put("name", designer.get("nickname"));
            d.put("avatar", designer.get("avatar"));
            answer.put("designer", d);
        }
        JSONObject info = new JSONObject();
        JSONObject project = s.first("projects", "id", houseCase.get("projectId"));
        if (project != null) {
            JSONObject customer = s.first("users", "id", project.get("customerId"));
            JSONObject manager = s.first("users", "id", project.get("decoManagerUuid"));
            info.put("id", project.get("id"));
            info.put("customerId", project.get("customerId"));
            info.put("customerType", "CUSTOMER");
            info.put("customerName", customer == null ? null : customer.get("nickname"));
            info.put("customerAvatar", customer == null ? null : customer.get("avatar"));
            info.put("decoManagerUuid", project.get("decoManagerUuid"));
            info.put("decoManagerName", manager == null ? null : manager.get("nickname"));
            info.put("decoManagerAvatar", manager == null ? null : manager.get("avatar"));
        }
        JSONObject template = s.first("templateProjects", "id", houseCase.get("templateProjectId"));
        if (template != null) {
            info.put("templateProjectId", template.get("id"));
            info.put("templateProjectName", template.get("name"));
        }
        info.put("hitCount", houseCase.getIntValue("hitCount"));
        info.put("shareCount", houseCase.getIntValue("shareCount"));
        info.put("appointmentCount", houseCase.getIntValue("appointmentCount"));
        answer.put("info", info);
        return answer;
    }
}
