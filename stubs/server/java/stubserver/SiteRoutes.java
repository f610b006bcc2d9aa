/*
 * Stand-in backend routes for construction sites, live reports and checks: the live list of a
 * city, hot keywords and stages, projects near a position, site search, a project's page, live
 * reports and their comments, the user's projects and binding one, check points and their
 * confirmation with an SMS code.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SiteRoutes {

    /** Page sizes of the lists that page by lastTime or lastId. */
    static final int PAGE = 5;
    /** Projects farther than this (metres) are not nearby. */
    static final double NEARBY = 10000;

    static void register(final Backend b) {
        final State s = b.state;

        // The live reports of a city, newest first; more with lastTime (postTime of the last one).
        b.on("GET", "/decoLive", call -> {
            int cityId = call.qInt("cityId", 0);
            long lastTime = call.qLong("lastTime", Long.MAX_VALUE);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject r : reports(s)) {
                JSONObject project = s.first("projects", "id", r.get("projectId"));
                if ((cityId == 0 || project != null && project.getIntValue("cityId") == cityId)
                        && r.getLongValue("postTime") < lastTime) {
                    found.add(report(s, r));
                }
            }
            JSONObject page = new JSONObject();
            page.put("results", Backend.page(found, 0, PAGE));
            page.put("hasMore", found.size() > PAGE);
            return page;
        });

        b.on("GET", "/hotKeyword", call -> {
            JSONArray words = new JSONArray();
            for (JSONObject word : s.all("hotKeywords", "cityId", call.qInt("cityId", 0))) {
                words.add(word);
            }
            return words;
        });

        // The stages the projects are at, each once.
        b.on("GET", "/projectStage", call -> {
            JSONArray stages = new JSONArray();
            for (Object o : s.list("projects")) {
                String stage = ((JSONObject) o).getString("stage");
                if (stage != null && !stages.contains(stage)) {
                    stages.add(stage);
                }
            }
            return stages;
        });

        // Projects within NEARBY metres of the position, nearest first.
        b.on("GET", "/project/nearby", call -> {
            final double lat = Double.parseDouble(call.q("latitude"));
            final double lng = Double.parseDouble(call.q("longitude"));
            List<JSONObject> near = new ArrayList<>();
            for (Object o : s.list("projects")) {
                JSONObject p = (JSONObject) o;
                if (p.containsKey("latitude") && distance(lat, lng, p) <= NEARBY) {
                    near.add(p);
                }
            }
            near.sort(Comparator.comparingDouble(p -> distance(lat, lng, p)));
            JSONArray answer = new JSONArray();
            for (JSONObject p : near) {
                answer.add(projectCard(p));
            }
            return answer;
        });

        // Suggestions while typing: hot keywords, searches made, communities and names that hold kw.
        b.on("GET", "/search/history", call -> {
            String kw = call.q("kw") == null ? "" : call.q("kw").trim();
            List<String> words = new ArrayList<>();
            for (Object o : s.list("hotKeywords")) {
                words.add(((JSONObject) o).getString("keyword"));
            }
            for (Object o : s.list("searchLog")) {
                words.add(((JSONObject) o).getString("kw"));
            }
            for (Object o : s.list("projects")) {
                words.add(((JSONObject) o).getString("community"));
            }
            JSONArray answer = new JSONArray();
            for (String word : words) {
                if (word != null && word.contains(kw) && !answer.contains(word) && answer.size() < 10) {
                    answer.add(word);
                }
            }
            return answer;
        });

        // A search of every kind: the first page of each, as the app's default offsets say.
        b.on("GET", "/search", call -> {
            String kw = keyword(call);
            JSONObject log = new JSONObject();
            log.put("kw", kw);
            s.add("searchLog", log);
            int cityId = call.qInt("cityId", 0);
            JSONObject answer = new JSONObject();
            answer.put("decorator", searchPage(searchDecorators(s, kw, cityId), 0, 10));
            answer.put("project", searchPage(searchProjects(s, kw, cityId), 0, 3));
            answer.put("dailyReport", searchPage(searchReports(s, kw, cityId), 0, 10));
            answer.put("topic", searchTopics(s, kw));
            return answer;
        });

        b.on("GET", "/search/{type}", call -> {
            String kw = keyword(call);
            int cityId = call.qInt("cityId", 0);
            String type = call.params.get("type");
            List<JSONObject> found = "decorator".equals(type) ? searchDecorators(s, kw, cityId)
                    : "project".equals(type) ? searchProjects(s, kw, cityId)
                    : "dailyReport".equals(type) ? searchReports(s, kw, cityId) : null;
            if (found == null) {
                throw new Backend.Fail(404, "no search " + type);
            }
            return searchPage(found, call.qInt("offset", 0), call.qInt("pageSize", 10));
        });

        b.on("GET", "/project/{id}/info", call -> info(s, s.byId("projects", call.id("id"))));

        // A project's feed: its live reports and confirmed checks, newest first, more with lastTime.
        b.on("GET", "/project/{id}/decoLive", call -> {
            JSONObject project = s.byId("projects", call.id("id"));
            long lastTime = call.qLong("lastTime", Long.MAX_VALUE);
            List<JSONObject> feed = new ArrayList<>();
            for (JSONObject r : s.all("liveReports", "projectId", project.get("id"))) {
                feed.add(entry("LiveReport", r.getLongValue("postTime"), report(s, r)));
            }
            for (JSONObject cp : s.all("checkPoints", "projectId", project.get("id"))) {
                if (cp.containsKey("evaluation")) {
                    feed.add(entry("CheckPointReport", cp.getLongValue("confirmTime"), checkReport(s, project, cp)));
                }
            }
            feed.removeIf(e -> e.getLongValue("time") >= lastTime);
            feed.sort((x, y) -> Long.compare(y.getLongValue("time"), x.getLongValue("time")));
            JSONObject page = new JSONObject();
            page.put("results", Backend.page(feed, 0, PAGE));
            page.put("hasMore", feed.size() > PAGE);
            return page;
        });

        // Whether the user has booked this project (an appointment from it).
        b.on("GET", "/project/{id}/appointed", call -> {
            JSONObject user = call.needUser();
            boolean appointed = false;
            for (JSONObject a : s.all("appointments", "fromRefer", String.valueOf(call.id("id")))) {
                appointed |= "PROJECT".equals(a.getString("fromType")) && user.get("id").equals(a.get("userId"));
            }
            JSONObject answer = new JSONObject();
            answer.put("appointed", appointed);
            return answer;
        });

        // The user's projects (as Project: id and info).
        b.on("GET", "/project", call -> {
            JSONArray mine = new JSONArray();
            for (JSONObject p : s.all("projects", "customerId", call.needUser().get("id"))) {
                mine.add(project(p));
            }
            return mine;
        });

        // The live reports of a project, newest first, more with lastId.
        b.on("GET", "/project/{id}/liveReport", call -> {
            JSONObject project = s.byId("projects", call.id("id"));
            long lastId = call.qLong("lastId", 0);
            long lastTime = Long.MAX_VALUE;
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject r : reports(s)) {
                if (r.getLongValue("id") == lastId) {
                    lastTime = r.getLongValue("postTime");
                }
            }
            for (JSONObject r : reports(s)) {
                if (project.get("id").equals(r.get("projectId")) && r.getLongValue("postTime") < lastTime) {
                    JSONObject report = report(s, r);
                    report.put("communications", Backend.page(comments(s, r.get("id")), 0, 2));
                    found.add(report);
                }
            }
            JSONObject page = new JSONObject();
            page.put("itemList", Backend.page(found, 0, PAGE));
            page.put("hasMore", found.size() > PAGE);
            return page;
        });

        b.on("GET", "/liveReport/{id}", call -> report(s, s.byId("liveReports", call.id("id"))));

        // Comments of a report, newest first, more with lastId.
        b.on("GET", "/liveReport/{id}/communication", call -> {
            s.byId("liveReports", call.id("id"));
            long lastId = call.qLong("lastId", Long.MAX_VALUE);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : comments(s, call.id("id"))) {
                if (c.getLongValue("id") < lastId) {
                    found.add(c);
                }
            }
            JSONObject page = new JSONObject();
            page.put("itemList", Backend.page(found, 0, PAGE));
            page.put("hasMore", found.size() > PAGE);
            return page;
        });

        b.on("POST", "/liveReport/{id}/communication", call -> {
            JSONObject user = call.needUser();
            JSONObject report = s.byId("liveReports", call.id("id"));
            JSONObject body = call.body();
            if (body.getString("content") == null || body.getString("content").trim().isEmpty()) {
                throw new Backend.Fail(406, "评论内容不能为空");
            }
            JSONObject c = new JSONObject();
            c.put("id", s.nextId("communications"));
            c.put("liveReportId", report.get("id"));
            c.put("userId", user.get("id"));
            c.put("content", body.getString("content"));
            c.put("postTime", s.now());
            if (body.containsKey("targetCommunicationId")) {
                c.put("targetId", s.byId("communications", body.getLongValue("targetCommunicationId")).get("id"));
            }
            s.add("communications", c);
            return communication(s, c);
        });

        // Binding a site: a code to the mobile the project was signed with, then the binding.
        b.on("POST", "/account/project/mobile", call -> {
            call.needUser();
            JSONObject body = call.body();
            signedProject(s, body);
            b.sendSms(body.getString("mobile"));
            return "";
        });

        b.on("POST", "/account/project", call -> {
            JSONObject user = call.needUser();
            JSONObject body = call.body();
            b.checkSms(body.getString("mobile"), body.getString("code"));
            JSONObject project = signedProject(s, body);
            if (project.get("customerId") != null && !project.get("customerId").equals(user.get("id"))) {
                throw new Backend.Fail(406, "该工地已被绑定");
            }
            project.put("customerId", user.get("id"));
            return project(project);
        });

        b.on("GET", "/project/{id}/checkPoint", call -> {
            JSONArray points = new JSONArray();
            for (JSONObject cp : s.all("checkPoints", "projectId", s.byId("projects", call.id("id")).get("id"))) {
                JSONObject point = new JSONObject();
                for (String key : new String[]{"id", "name", "status", "totalAmount"}) {
                    point.put(key, cp.get(key));
                }
                points.add(point);
            }
            return points;
        });

        b.on("POST", "/checkPoint/{id}/sms", call -> {
            s.byId("checkPoints", call.id("id"));
            String mobile = call.body().getString("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw new Backend.Fail(406, "请输入正确的手机号");
            }
            b.sendSms(mobile);
            return "";
        });

        // The owner confirms a checked point with a score, a comment and the code sent to the mobile.
        b.on("POST", "/checkPoint/{id}/confirm", call -> {
            JSONObject user = call.needUser();
            JSONObject cp = s.byId("checkPoints", call.id("id"));
            JSONObject body = call.body();
            b.checkSms(body.getString("mobile"), body.getString("code"));
            if (!"CHECKED".equals(cp.getString("status"))) {
                throw new Backend.Fail(406, "该节点当前不能验收");
            }
            if (body.getString("evaluation") == null || body.getString("evaluation").isEmpty()
                    || body.getIntValue("score") < 1 || body.getIntValue("score") > 5) {
                throw new Backend.Fail(406, "请填写评价和评分");
            }
            JSONObject evaluation = new JSONObject();
            evaluation.put("content", body.getString("evaluation"));
            evaluation.put("score", body.getIntValue("score"));
            cp.put("evaluation", evaluation);
            cp.put("status", "CONFIRM");
            cp.put("confirmUserId", user.get("id"));
            cp.put("confirmTime", s.now());
            return "";
        });
    }

    private static String keyword(Backend.Call call) {
        String kw = call.q("kw") == null ? "" : call.q("kw").trim();
        if (kw.isEmpty()) {
            throw new Backend.Fail(406, "请输入搜索内容");
        }
        return kw;
    }

    /** The project of projectNo, signed with the mobile given. */
    private static JSONObject signedProject(State s, JSONObject body) {
        JSONObject project = s.first("projects", "projectNo", body.getString("projectNo"));
        if (project == null) {
            throw new Backend.Fail(406, "工地编号不存在");
        }
        if (!String.valueOf(project.get("mobile")).equals(body.getString("mobile"))) {
            throw new Backend.Fail(406, "手机号与工地登记的不一致");
        }
        return project;
    }

    /** Live reports, newest first. */
    static List<JSONObject> reports(State s) {
        List<JSONObject> all = s.all("liveReports", "id", null);
        all.sort((x, y) -> Long.compare(y.getLongValue("postTime"), x.getLongValue("postTime")));
        return all;
    }

    /** A live report as the app reads it (ContentBean, DailyReport, DailyReportDetails, SearchLive). */
    static JSONObject report(State s, JSONObject r) {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "projectId", "content", "posterId", "postTime", "fromType", "checkPointName"}) {
            answer.put(key, r.get(key));
        }
        JSONObject project = s.first("projects", "id", r.get("projectId"));
        answer.put("projectCommunity", project == null ? null : project.get("community"));
        JSONObject poster = s.first("users", "id", r.get("posterId"));
        answer.put("posterName", poster == null ? null : poster.get("nickname"));
        answer.put("posterAvatar", poster == null ? null : poster.get("avatar"));
        answer.put("fromManager", "MANAGER".equals(r.getString("fromType")));
        answer.put("communicationCount", s.all("communications", "liveReportId", r.get("id")).size());
        JSONArray images = new JSONArray();
        for (Object image : r.getJSONArray("images")) {
            JSONObject url = new JSONObject();
            url.put("url", image);
            images.add(url);
        }
        answer.put("imageList", images);
        return answer;
    }

    /** Comments of a report as the app reads them (Communication), newest first. */
    static List<JSONObject> comments(State s, Object reportId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : s.all("communications", "liveReportId", reportId)) {
            found.add(communication(s, c));
        }
        found.sort((x, y) -> Long.compare(y.getLongValue("id"), x.getLongValue("id")));
        return found;
    }

    static JSONObject communication(State s, JSONObject c) {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "userId", "content", "postTime"}) {
            answer.put(key, c.get(key));
        }
        JSONObject user = s.first("users", "id", c.get("userId"));
        if (user != null) {
            answer.put("name", user.get("nickname"));
            answer.put("avatar", user.get("avatar"));
            answer.put("accountType", "DECORATOR".equals(user.get("realm")) ? "MANAGER" : user.get("realm"));
        }
        JSONObject target = s.first("communications", "id", c.get("targetId"));
        if (target != null) {
            answer.put("targetCommunicationTO", communication(s, target));
        }
        return answer;
    }

    /** A project as a search result or a nearby project (SearchProject, NearByBean). */
    static JSONObject projectCard(JSONObject p) {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "community", "roomType", "grossArea", "totalAmount", "stage", "latitude", "longitude"}) {
            answer.put(key, p.get(key));
        }
        return answer;
    }

    /** A project as the user's own (Project). */
    static JSONObject project(JSONObject p) {
        JSONObject info = new JSONObject();
        info.put("community", p.get("community"));
        info.put("address", p.get("address"));
        JSONObject answer = new JSONObject();
        answer.put("id", p.get("id"));
        answer.put("info", info);
        return answer;
    }

    /** A project's page head (DecoLiveInfoBean). */
    static JSONObject info(State s, JSONObject p) {
        JSONObject answer = projectCard(p);
        answer.remove("id");
        answer.put("projectAddress", p.get("address"));
        answer.put("customerId", p.get("customerId"));
        answer.put("customerType", "CUSTOMER");
        String[][] people = {{"customer", "customerId"}, {"manager", "decoManagerUuid"}, {"inspector", "inspectorId"}, {"designer", "designerId"}};
        for (String[] person : people) {
            JSONObject user = s.first("users", "id", p.get(person[1]));
            if (user != null) {
                answer.put(person[0] + "Name", user.get("nickname"));
                answer.put(person[0] + "Avatar", user.get("avatar"));
                answer.put(person[0] + "Uid", user.get("id"));
            }
        }
        JSONObject template = s.first("templateProjects", "id", p.get("templateProjectId"));
        if (template != null) {
            JSONObject t = new JSONObject();
            t.put("id", template.get("id"));
            t.put("name", template.get("name"));
            answer.put("templateProject", t);
        }
        JSONArray points = new JSONArray();
        for (JSONObject cp : s.all("checkPoints", "projectId", p.get("id"))) {
            JSONObject point = new JSONObject();
            point.put("image", cp.get("tagImage"));
            point.put("statusStr", cp.get("name") + ("WAITING".equals(cp.get("status")) ? "未开始"
                    : "CONFIRM".equals(cp.get("status")) || "PAID".equals(cp.get("status")) ? "已验收" : "进行中"));
            points.add(point);
        }
        answer.put("checkPointList", points);
        return answer;
    }

    /** A confirmed check in a project's feed (ContentBean of a CheckPointReport). */
    static JSONObject checkReport(State s, JSONObject project, JSONObject cp) {
        JSONObject answer = new JSONObject();
        answer.put("id", cp.get("id"));
        answer.put("projectId", project.get("id"));
        answer.put("title", cp.get("name"));
        answer.put("checkItemCount", cp.get("checkItemCount"));
        answer.put("evaluation", cp.get("evaluation"));
        answer.put("confirmTime", cp.get("confirmTime"));
        JSONObject inspector = s.first("users", "id", project.get("inspectorId"));
        if (inspector != null) {
            answer.put("inspectorName", inspector.get("nickname"));
            answer.put("inspectorAvatar", inspector.get("avatar"));
            answer.put("inspectorUuid", inspector.get("id"));
        }
        JSONObject customer = s.first("users", "id", cp.get("confirmUserId"));
        if (customer != null) {
            answer.put("customerName", customer.get("nickname"));
            answer.put("customerAvatar", customer.get("avatar"));
            answer.put("confirmUserId", customer.get("id"));
            answer.put("confirmUserType", customer.get("realm"));
        }
        return answer;
    }

    private static JSONObject entry(String type, long time, JSONObject content) {
        JSONObject entry = new JSONObject();
        entry.put("type", type);
        entry.put("time", time);
        entry.put("content", content);
        return entry;
    }

    private static JSONObject searchPage(List<JSONObject> found, int offset, int size) {
        JSONObject page = new JSONObject();
        page.put("result", Backend.page(found, offset, size));
        page.put("total", found.size());
        page.put("hasMore", found.size() > offset + size);
        return page;
    }

    /** Managers and designers whose name holds kw (SearchDecorator). */
    static List<JSONObject> searchDecorators(State s, String kw, int cityId) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : s.list("users")) {
            JSONObject u = (JSONObject) o;
            String realm = u.getString("realm");
            if (("DECORATOR".equals(realm) || "DESIGNER".equals(realm)) && String.valueOf(u.get("nickname")).contains(kw)
                    && (cityId == 0 || u.getIntValue("regionId") == cityId)) {
                JSONObject d = new JSONObject();
                d.put("uuid", u.get("id"));
                d.put("name", u.get("nickname"));
                d.put("avatar", u.get("avatar"));
                d.put("realm", realm);
                found.add(d);
            }
        }
        return found;
    }

    /** Projects whose community or stage holds kw. */
    static List<JSONObject> searchProjects(State s, String kw, int cityId) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : s.list("projects")) {
            JSONObject p = (JSONObject) o;
            if ((String.valueOf(p.get("community")).contains(kw) || String.valueOf(p.get("stage")).contains(kw))
                    && (cityId == 0 || p.getIntValue("cityId") == cityId)) {
                found.add(projectCard(p));
            }
        }
        return found;
    }

    /** Live reports whose text, stage or community holds kw, newest first. */
    static List<JSONObject> searchReports(State s, String kw, int cityId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : reports(s)) {
            JSONObject report = report(s, r);
            JSONObject project = s.first("projects", "id", r.get("projectId"));
            if ((String.valueOf(r.get("content")).contains(kw) || String.valueOf(r.get("checkPointName")).contains(kw)
                    || String.valueOf(report.get("projectCommunity")).contains(kw))
                    && (cityId == 0 || project != null && project.getIntValue("cityId") == cityId)) {
                found.add(report);
            }
        }
        return found;
    }

    /** Subjects and discussions that mention kw (SearchRecommend). */
    static JSONArray searchTopics(State s, String kw) {
        JSONArray topics = new JSONArray();
        for (Object o : s.list("subjects")) {
            JSONObject subject = (JSONObject) o;
            if ((subject.getString("title") + subject.getString("contentText")).contains(kw)) {
                JSONObject topic = (JSONObject) subject.clone();
                topic.put("type", "SUBJECT");
                topic.put("url", "/#/index/subject/" + subject.get("id"));
                topics.add(topic);
            }
        }
        for (Object o : s.list("discussions")) {
            JSONObject d = (JSONObject) o;
            if (String.valueOf(d.get("content")).contains(kw)) {
                JSONObject topic = new JSONObject();
                topic.put("id", d.get("id"));
                topic.put("type", "DISCUSS");
                topic.put("content", d.get("content"));
                topic.put("mediaType", "DEFAULT");
                topic.put("imageList", d.get("imageList"));
                topics.add(topic);
            }
        }
        return topics;
    }

    /** Metres between the position and the project, on a sphere. */
    static double distance(double lat, double lng, JSONObject p) {
        double a1 = Math.toRadians(lat), a2 = Math.toRadians(p.getDoubleValue("latitude"));
        double d = Math.toRadians(p.getDoubleValue("longitude") - lng);
        return Math.acos(Math.min(1, Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(d))) * 6371004;
    }
}
