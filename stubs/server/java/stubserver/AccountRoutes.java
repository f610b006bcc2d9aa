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

        // Log-in with mobile and password (loginType=MOBILE); other log-ins add their own types.
        b.on("POST", "/account/login", call -> {
            JSONObject body = call.body();
            JSONObject user = s.first("users", "mobile", body.getString("mobile"));
            if ("MOBILE".equals(call.q("loginType"))) {
                if (user == null || !String.valueOf(user.get("password")).equals(body.getString("password"))) {
                    throw new Backend.Fail(406, "手机号或密码错误");
                }
            } else {
                throw new Backend.Fail(406, "不支持的登录方式");
            }
            return account(s, user);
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

    /** A new session for the user, answered as the app reads it (AccountBean). */
    static JSONObject account(State s, JSONObject user) {
        user.put("sessionHash", Long.toHexString(s.random.nextLong()) + Long.toHexString(s.random.nextLong()));
        JSONObject answer = new JSONObject();
        answer.put("user", user(user));
        answer.put("sessionHash", user.get("sessionHash"));
        return answer;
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
