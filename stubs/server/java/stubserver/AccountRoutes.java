/*
 * Stand-in backend routes for the account: devices for push, the user's own data.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

class AccountRoutes {

    static void register(final Backend b) {
        final State s = b.state;

        // A push device: kept by its token, with the user when one is logged in.
        b.on("POST", "/account/device", call -> {
            JSONObject device = call.body();
            if (device.getString("pushToken") == null) {
                throw new Backend.Fail(406, "缺少推送标识");
            }
            JSONObject user = call.user();
            device.put("userId", user == null ? null : user.get("id"));
            JSONObject old = s.first("devices", "deviceToken", device.get("deviceToken"));
            if (old != null) {
                s.list("devices").remove(old);
            }
            s.list("devices").add(device);
            return "";
        });

        b.on("GET", "/account", call -> user(call.needUser()));

        // Changes the user's own data: any of nickname, avatar, regionId.
        b.on("PUT", "/account", call -> {
            JSONObject user = call.needUser();
            JSONObject body = call.body();
            for (String key : new String[]{"nickname", "avatar", "regionId"}) {
                if (body.containsKey(key)) {
                    user.put(key, body.get(key));
                }
            }
            return user(user);
        });
    }

    /** A user as the app reads it (UserBean): no password, no session. */
    static JSONObject user(JSONObject user) {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "nickname", "avatar", "mobile", "realm", "regionId"}) {
            answer.put(key, user.get(key));
        }
        answer.put("hasMobile", user.getString("mobile") != null);
        return answer;
    }
}
