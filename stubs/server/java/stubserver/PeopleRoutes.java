/*
 * Stand-in backend routes for managers, designers, owners, staff, appointments.
 * A person's feed is made of what he did in the state (live reports, replies, discussions,
 * comments, collections, accepted checks) and of the "actions" log (userId, type, operateTime,
 * content) for the rest. Appointments are kept in "appointments"; a user books a package once.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class PeopleRoutes {

    static final int ACTION_PAGE = 5;
    static final int EVALUATION_PAGE = 2;

    static void register(final Backend b) {
        final State s = b.state;

        b.on("GET", "/decorator/{id}", call -> {
            JSONObject manager = person(s, call.params.get("id"), "DECORATOR");
            JSONObject answer = new JSONObject();
            answer.put("manager", info(manager));
            answer.put("evaluation", evaluations(s, manager, Long.MAX_VALUE));
            answer.put("houseCase", houseCases(s, manager));
            answer.put("project", projects(s, manager, null));
            return answer;
        });
        b.on("GET", "/decorator/{id}/evaluation", call ->
                evaluations(s, person(s, call.params.get("id"), "DECORATOR"), call.qLong("lastConfirmTime", Long.MAX_VALUE)));
        b.on("GET", "/decorator/{id}/action", call ->
                actions(s, person(s, call.params.get("id"), "DECORATOR"), call.qLong("lastOperateTime", Long.MAX_VALUE)));

        b.on("GET", "/designer/{id}", call -> {
            JSONObject designer = person(s, call.params.get("id"), "DESIGNER");
            JSONObject answer = new JSONObject();
            JSONObject info = info(designer);
            JSONObject more = new JSONObject();
            more.put("serviceYear", designer.get("serviceYear"));
            more.put("description", designer.get("description"));
            more.put("status", designer.get("status"));
            info.put("info", more);
            answer.put("designer", info);
            answer.put("houseCase", houseCases(s, designer));
            answer.put("project", projects(s, designer, null));
            return answer;
        });
        b.on("GET", "/designer/{id}/houseCase", call -> houseCases(s, person(s, call.params.get("id"), "DESIGNER")));

        for (final String realm : new String[]{"DECORATOR", "DESIGNER"}) {
            String base = "DESIGNER".equals(realm) ? "/designer/{id}" : "/decorator/{id}";
            b.on("GET", base + "/project/doing", call ->
                    projects(s, person(s, call.params.get("id"), realm), "DOING").getJSONArray("results"));
            b.on("GET", base + "/project/history", call ->
                    projects(s, person(s, call.params.get("id"), realm), "DONE").getJSONArray("results"));
            // The packages a person offers: those of his cases, marked when the user booked them.
            b.on("GET", base + "/templateProject", call -> {
                JSONObject user = call.user();
                JSONArray answer = new JSONArray();
                List<Object> ids = new ArrayList<>();
                for (Object o : houseCases(s, person(s, call.params.get("id"), realm)).getJSONArray("results")) {
                    Object id = ((JSONObject) o).get("templateProjectId");
                    JSONObject template = s.first("templateProjects", "id", id);
                    if (template != null && !ids.contains(id)) {
                        ids.add(id);
                        answer.add(template(s, template, user));
                    }
                }
                return answer;
            });
        }

        // An owner as others see him: no mobile.
        b.on("GET", "/customer/{id}", call -> {
            JSONObject owner = AccountRoutes.user(person(s, call.params.get("id"), "CUSTOMER", "HOME_USER"));
            owner.remove("mobile");
            owner.remove("hasMobile");
            return owner;
        });
        b.on("GET", "/customer/{id}/action", call -> {
            JSONObject page = actions(s, person(s, call.params.get("id"), "CUSTOMER", "HOME_USER"), call.qLong("lastOperateTime", Long.MAX_VALUE));
            // An owner's feed carries its time also as oprateTime, the name the owner page reads.
            for (Object o : page.getJSONArray("results")) {
                ((JSONObject) o).put("oprateTime", ((JSONObject) o).get("operateTime"));
            }
            return page;
        });

        b.on("GET", "/operator/{id}", call -> {
            JSONObject staff = person(s, call.params.get("id"), "INSPECTOR", "ASSISTANT", "OPERATOR");
            JSONObject answer = new JSONObject();
            answer.put("name", staff.get("nickname"));
            answer.put("avatar", staff.get("avatar"));
            return answer;
        });
        b.on("GET", "/operator/{id}/action", call ->
                actions(s, person(s, call.params.get("id"), "INSPECTOR", "ASSISTANT", "OPERATOR"), call.qLong("lastOperateTime", Long.MAX_VALUE)));

        b.on("GET", "/passport/{id}/action", call -> actions(s, person(s, call.params.get("id")), call.qLong("lastOperateTime", Long.MAX_VALUE)));

        b.on("GET", "/templateProject", call -> {
            JSONArray answer = new JSONArray();
            for (Object o : s.list("regions")) {
                JSONArray templates = new JSONArray();
                for (JSONObject template : s.all("templateProjects", "cityId", ((JSONObject) o).get("id"))) {
                    templates.add(template(s, template, call.user()));
                }
                if (!templates.isEmpty()) {
                    JSONObject city = new JSONObject();
                    city.put("cityId", ((JSONObject) o).get("id"));
                    city.put("templateProjects", templates);
                    answer.add(city);
                }
            }
            return answer;
        });
        b.on("GET", "/templateProject/{id}", call -> template(s, s.byId("templateProjects", call.id("id")), call.user()));
        b.on("GET", "/templateProject/{id}/appointed", call -> {
            JSONObject answer = new JSONObject();
            answer.put("appointed", appointed(s, call.needUser(), call.id("id")));
            return answer;
        });

        b.on("GET", "/appointment", call -> {
            List<JSONObject> mine = s.all("appointments", "userId", call.needUser().get("id"));
            mine.sort((x, y) -> Long.compare(y.getLongValue("appointTime"), x.getLongValue("appointTime")));
            JSONArray answer = new JSONArray();
            for (JSONObject appointment : mine) {
                JSONObject item = (JSONObject) appointment.clone();
                item.put("templateProject", template(s, s.first("templateProjects", "id", appointment.get("templateProjectId")), null));
                JSONObject designer = s.first("users", "id", appointment.get("designerUid"));
                JSONObject decorator = s.first("users", "id", appointment.get("decoratorUid"));
                item.put("designer", designer == null ? null : info(designer));
                item.put("decorator", decorator == null ? null : info(decorator));
                answer.add(item);
            }
            return answer;
        });

        // A booking: a name, a mobile and a package not booked before by this user.
        b.on("POST", "/appointment", call -> {
            JSONObject user = call.needUser();
            JSONObject body = call.body();
            if (body.getString("name") == null || body.getString("name").trim().isEmpty()) {
                throw new Backend.Fail(406, "请输入您的姓名!");
            }
            if (body.getString("mobile") == null || !body.getString("mobile").matches("1\\d{10}")) {
                throw new Backend.Fail(406, "请输入正确的手机号!");
            }
            JSONObject template = s.byId("templateProjects", body.get("templateProjectId"));
            if (appointed(s, user, template.get("id"))) {
                throw new Backend.Fail(406, "同一个套餐不需要重复预约哦");
            }
            JSONObject appointment = new JSONObject();
            for (String key : new String[]{"name", "mobile", "templateProjectId", "fromType", "fromRefer", "fromTitle", "decoratorUid", "designerUid"}) {
                appointment.put(key, body.get(key));
            }
            appointment.put("userId", user.get("id"));
            appointment.put("status", "CONTACTING");
            appointment.put("appointTime", s.now());
            return s.add("appointments", appointment);
        });
    }

    /** The user with this id and one of the realms (any realm when none is named); else 406. */
    static JSONObject person(State s, String id, String... realms) {
        JSONObject user = s.first("users", "id", id);
        if (user != null && realms.length == 0) {
            return user;
        }
        for (String realm : realms) {
            if (user != null && realm.equals(user.getString("realm"))) {
                return user;
            }
        }
        throw new Backend.Fail(406, "用户不存在");
    }

    /** A manager or designer as the app reads it (ManagerInfoBean). */
    static JSONObject info(JSONObject user) {
        JSONObject info = new JSONObject();
        info.put("uuid", user.get("id"));
        info.put("name", user.get("nickname"));
        info.put("avatar", user.get("avatar"));
        info.put("status", user.get("status"));
        info.put("star", user.getIntValue("star"));
        info.put("descript", user.get("descript"));
        return info;
    }

    static boolean appointed(State s, JSONObject user, Object templateProjectId) {
        for (JSONObject appointment : s.all("appointments", "userId", user.get("id"))) {
            if (String.valueOf(templateProjectId).equals(appointment.getString("templateProjectId"))) {
                return true;
            }
        }
        return false;
    }

    /** A package with its city, and whether the user (if any) booked it. */
    static JSONObject template(State s, JSONObject template, JSONObject user) {
        JSONObject answer = (JSONObject) template.clone();
        JSONObject city = s.first("regions", "id", template.get("cityId"));
        answer.put("city", city == null ? null : HomeRoutes.region(city));
        answer.put("appointed", user != null && appointed(s, user, template.get("id")));
        return answer;
    }

    /** The projects a manager runs or a designer designed, of one status or all. */
    static JSONObject projects(State s, JSONObject person, String status) {
        String key = "DESIGNER".equals(person.getString("realm")) ? "designerId" : "decoManagerUuid";
        JSONArray results = new JSONArray();
        for (JSONObject project : s.all("projects", key, person.get("id"))) {
            if (status == null || status.equals(project.getString("status"))) {
                JSONObject item = new JSONObject();
                item.put("id", project.get("id"));
                item.put("address", project.getString("community") + " " + project.getString("address"));
                long latest = -1;
                for (JSONObject report : s.all("liveReports", "projectId", project.get("id"))) {
                    JSONArray images = report.getJSONArray("images");
                    if (images != null && !images.isEmpty() && report.getLongValue("postTime") > latest) {
                        latest = report.getLongValue("postTime");
                        item.put("reportImage", images.get(0));
                    }
                }
                results.add(item);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("results", results);
        answer.put("count", results.size());
        return answer;
    }

    /** The cases of a designer, or of a manager's projects. */
    static JSONObject houseCases(State s, JSONObject person) {
        JSONArray results = new JSONArray();
        for (Object o : s.list("houseCases")) {
            JSONObject houseCase = (JSONObject) o;
            JSONObject project = s.first("projects", "id", houseCase.get("projectId"));
            boolean his = "DESIGNER".equals(person.getString("realm"))
                    ? person.get("id").equals(houseCase.get("designerUuid"))
                    : project != null && person.get("id").equals(project.get("decoManagerUuid"));
            if (his && "ON".equals(houseCase.getString("status"))) {
                results.add(HouseRoutes.houseCase(s, houseCase));
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("results", results);
        answer.put("count", results.size());
        return answer;
    }

    /** The owners' evaluations of a manager's accepted checks, newest first, a page before lastConfirmTime. */
    static JSONObject evaluations(State s, JSONObject manager, long lastConfirmTime) {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : s.list("checkPoints")) {
            JSONObject cp = (JSONObject) o;
            JSONObject project = s.first("projects", "id", cp.get("projectId"));
            if (cp.get("evaluation") != null && project != null && manager.get("id").equals(project.get("decoManagerUuid"))) {
                all.add(evaluation(s, cp, project));
            }
        }
        return page(all, "confirmTime", lastConfirmTime, EVALUATION_PAGE);
    }

    /** An accepted check with its evaluation as the app reads it (ResetEvaluationBean). */
    static JSONObject evaluation(State s, JSONObject cp, JSONObject project) {
        JSONObject answer = new JSONObject();
        JSONObject customer = s.first("users", "id", cp.get("confirmUserId"));
        answer.put("checkPointId", cp.get("id"));
        answer.put("title", cp.get("name"));
        answer.put("checkItemCount", cp.get("checkItemCount"));
        answer.put("confirmTime", cp.get("confirmTime"));
        answer.put("evaluation", cp.get("evaluation"));
        answer.put("projectId", project.get("id"));
        answer.put("projectCommunity", project.get("community"));
        answer.put("customerId", cp.get("confirmUserId"));
        answer.put("customerName", customer == null ? null : customer.get("nickname"));
        answer.put("customerAvatar", customer == null ? null : customer.get("avatar"));
        answer.put("customerType", customer == null ? null : customer.get("realm"));
        return answer;
    }

    /**
     * A person's feed, newest first, a page before lastOperateTime: his live reports, replies on
     * them, discussions, comments, collected cases, accepted checks (a manager's with their
     * evaluation), and the entries of the "actions" log.
     */
    static JSONObject actions(State s, JSONObject person, long lastOperateTime) {
        Object id = person.get("id");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject action : s.all("actions", "userId", id)) {
            all.add((JSONObject) action.clone());
        }
        for (JSONObject report : s.all("liveReports", "posterId", id)) {
            all.add(action("DAILY_REPORT", report.get("postTime"), dailyReport(s, report)));
        }
        for (JSONObject communication : s.all("communications", "userId", id)) {
            JSONObject target = s.first("communications", "id", communication.get("targetId"));
            JSONObject said = new JSONObject();
            said.put("content", communication.get("content"));
            said.put("postTime", communication.get("postTime"));
            said.put("targetCommunicationTO", target == null ? null : named(s, "name", target.get("userId")));
            JSONObject report = s.first("liveReports", "id", communication.get("liveReportId"));
            JSONObject content = new JSONObject();
            content.put("communication", said);
            content.put("dailyReport", report == null ? null : dailyReport(s, report));
            all.add(action("COMMUNICATION", communication.get("postTime"), content));
        }
        for (JSONObject discussion : s.all("discussions", "ownerId", id)) {
            JSONObject count = new JSONObject();
            count.put("count", s.all("discussComments", "discussId", discussion.get("id")).size());
            JSONObject content = new JSONObject();
            content.put("id", discussion.get("id"));
            content.put("content", discussion.get("content"));
            content.put("commentCount", count);
            content.put("imageList", discussion.get("imageList"));
            all.add(action("DISCUSS", discussion.get("createTime"), content));
        }
        for (String source : new String[]{"caseComments", "discussComments"}) {
            for (JSONObject comment : s.all(source, "userId", id)) {
                boolean discuss = "discussComments".equals(source);
                String type = discuss ? "DISCUSS" : comment.getString("targetType");
                JSONObject topic = new JSONObject();
                topic.put("oid", comment.get(discuss ? "discussId" : "oid"));
                topic.put("type", type);
                JSONObject about = s.first(discuss ? "discussions" : "HOUSE_CASE".equals(type) ? "houseCases"
                        : "HOUSE_CASE_IMAGE".equals(type) ? "houseCaseImages" : "subjects", "id", topic.get("oid"));
                topic.put("content", about == null ? "" : about.containsKey("title") ? about.get("title")
                        : about.containsKey("instruction") ? about.get("instruction") : about.get("content"));
                JSONObject target = s.first(source, "id", comment.get("targetId"));
                JSONObject said = new JSONObject();
                said.put("content", comment.get("content"));
                said.put("targetCommentResp", target == null ? null : named(s, "userName", target.get("userId")));
                JSONObject content = new JSONObject();
                content.put("topic", topic);
                content.put("comment", said);
                all.add(action("COMMENT", comment.get("createTime"), content));
            }
        }
        for (JSONObject collection : s.all("caseCollections", "userId", id)) {
            JSONObject houseCase = s.first("houseCases", "id", collection.get("houseCaseId"));
            if (houseCase != null) {
                JSONObject content = new JSONObject();
                content.put("id", houseCase.get("id"));
                content.put("title", houseCase.get("title"));
                all.add(action("HOUSE_CASE", collection.get("collectTime"), content));
            }
        }
        for (Object o : s.list("checkPoints")) {
            JSONObject cp = (JSONObject) o;
            JSONObject project = s.first("projects", "id", cp.get("projectId"));
            if (cp.get("evaluation") == null || project == null) {
                continue;
            }
            if (id.equals(project.get("decoManagerUuid"))) {
                JSONObject content = evaluation(s, cp, project);
                content.put("id", cp.get("id"));
                all.add(action("CheckPointReport", cp.get("confirmTime"), content));
            } else if (id.equals(cp.get("confirmUserId"))) {
                JSONObject content = new JSONObject();
                content.put("isPass", true);
                content.put("title", cp.get("name"));
                content.put("checkItemCount", cp.get("checkItemCount"));
                content.put("projectAddress", project.get("community") + " " + project.get("address"));
                content.put("snapshotId", cp.get("id"));
                content.put("projectId", project.get("id"));
                all.add(action("CHECK_POINT", cp.get("confirmTime"), content));
            }
        }
        return page(all, "operateTime", lastOperateTime, ACTION_PAGE);
    }

    static JSONObject action(String type, Object operateTime, JSONObject content) {
        JSONObject action = new JSONObject();
        action.put("type", type);
        action.put("operateTime", operateTime);
        action.put("content", content);
        return action;
    }

    /** A live report as a feed shows it. */
    static JSONObject dailyReport(State s, JSONObject report) {
        JSONObject project = s.first("projects", "id", report.get("projectId"));
        JSONArray images = new JSONArray();
        for (Object image : report.containsKey("images") ? report.getJSONArray("images") : new JSONArray()) {
            JSONObject url = new JSONObject();
            url.put("url", image);
            images.add(url);
        }
        JSONObject content = new JSONObject();
        content.put("id", report.get("id"));
        content.put("projectId", report.get("projectId"));
        content.put("content", report.get("content"));
        content.put("projectCommunity", project == null ? null : project.get("community"));
        content.put("communicationCount", s.all("communications", "liveReportId", report.get("id")).size());
        content.put("imageList", images);
        return content;
    }

    /** {key: the user's nickname}. */
    static JSONObject named(State s, String key, Object userId) {
        JSONObject user = s.first("users", "id", userId);
        JSONObject answer = new JSONObject();
        answer.put(key, user == null ? null : user.get("nickname"));
        return answer;
    }

    /** Items sorted by the time key, newest first: those before the given time, one page. */
    static JSONObject page(List<JSONObject> all, final String timeKey, long before, int size) {
        all.sort((x, y) -> Long.compare(y.getLongValue(timeKey), x.getLongValue(timeKey)));
        JSONArray results = new JSONArray();
        int after = 0;
        for (JSONObject item : all) {
            if (item.getLongValue(timeKey) < before) {
                if (results.size() < size) {
                    results.add(item);
                } else {
                    after++;
                }
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("results", results);
        answer.put("count", all.size());
        answer.put("hasMore", after > 0);
        return answer;
    }
}
