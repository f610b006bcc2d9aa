/*
 * Stand-in backend routes for house cases.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

class HouseRoutes {

    static void register(final Backend b) {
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
