/*
 * Stand-in backend routes for the account: devices for push, log-in (mobile and password, SMS
 * code, WeChat code), registration, password and mobile changes, the user's own data, log-out,
 * upload tokens and feedback.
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

        // Log-in with mobile and password (loginType=MOBILE) or with an SMS code (loginType=SMS); an
        // SMS log-in of a mobile not yet known creates its user.
        b.on("POST", "/account/login", call -> {
            JSONObject body = call.body();
            String mobile = body.getString("mobile");
            JSONObject user = s.first("users", "mobile", mobile);
            if ("MOBILE".equals(call.q("loginType"))) {
                if (user == null || !String.valueOf(body.getString("password")).equals(user.getString("password"))) {
                    throw new Backend.Fail(406, "手机号或密码错误");
                }
            } else if ("SMS".equals(call.q("loginType"))) {
                useSms(b, mobile, body.getString("code"));
                if (user == null) {
                    user = newUser(s, mobile, null);
                }
            } else {
                throw new Backend.Fail(406, "不支持的登录方式");
            }
            return account(s, body, user);
        });

        // SMS codes: for log-in, for a new account (mobile not yet known), for a password reset
        // (mobile known) and for binding a mobile to the logged-in user (mobile not someone else's).
        b.on("POST", "/sms/login", call -> sms(b, call.body().getString("mobile")));
        b.on("POST", "/sms/signUp", call -> {
            String mobile = call.body().getString("mobile");
            if (s.first("users", "mobile", mobile) != null) {
                throw new Backend.Fail(406, "该手机号已注册");
            }
            return sms(b, mobile);
        });
        b.on("POST", "/sms/password", call -> {
            String mobile = call.body().getString("mobile");
            if (s.first("users", "mobile", mobile) == null) {
                throw new Backend.Fail(406, "该手机号未注册");
            }
            return sms(b, mobile);
        });
        b.on("POST", "/sms/bindMobile", call -> {
            JSONObject user = call.needUser();
            String mobile = call.body().getString("mobile");
            JSONObject owner = s.first("users", "mobile", mobile);
            if (owner != null && owner != user) {
                throw new Backend.Fail(406, "该手机号已被绑定");
            }
            return sms(b, mobile);
        });

        // Registration: mobile, SMS code and password make a new customer, logged in at once.
        b.on("POST", "/account", call -> {
            JSONObject body = call.body();
            String mobile = body.getString("mobile");
            if (s.first("users", "mobile", mobile) != null) {
                throw new Backend.Fail(406, "该手机号已注册");
            }
            password(body.getString("password"));
            useSms(b, mobile, body.getString("code"));
            return account(s, body, newUser(s, mobile, body.getString("password")));
        });

        // A new password for the mobile, proved by an SMS code; answers a new session.
        b.on("POST", "/account/password", call -> {
            JSONObject body = call.body();
            JSONObject user = s.first("users", "mobile", body.getString("mobile"));
            if (user == null) {
                throw new Backend.Fail(406, "该手机号未注册");
            }
            password(body.getString("newPassword"));
            useSms(b, user.getString("mobile"), body.getString("code"));
            user.put("password", body.getString("newPassword"));
            return account(s, user);
        });

        // Binds or changes the logged-in user's mobile (with a password when it had none).
        b.on("PUT", "/account/mobile", call -> {
            JSONObject user = call.needUser();
            JSONObject body = call.body();
            String mobile = body.getString("mobile");
            JSONObject owner = s.first("users", "mobile", mobile);
            if (owner != null && owner != user) {
                throw new Backend.Fail(406, "该手机号已被绑定");
            }
            if (user.getString("mobile") == null) {
                password(body.getString("password"));
            }
            useSms(b, mobile, body.getString("code"));
            user.put("mobile", mobile);
            if (body.getString("password") != null) {
                user.put("password", body.getString("password"));
            }
            return user(user);
        });

        // WeChat log-in: any code of the sign-in stand-in stands for the one WeChat account of this
        // device, whose user is made on its first log-in.
        b.on("POST", "/account/wechatLogin", call -> {
            JSONObject body = call.body();
            String code = body.getString("code");
            if (code == null || code.isEmpty()) {
                throw new Backend.Fail(406, "微信授权失败");
            }
            JSONObject user = s.first("users", "wechat", true);
            if (user == null) {
                user = newUser(s, null, null);
                user.put("wechat", true);
                user.put("nickname", "微信用户");
            }
            return account(s, body, user);
        });

        // Ends the session; the device stays, no longer tied to the user.
        b.on("POST", "/account/logout", call -> {
            JSONObject user = call.needUser();
            user.remove("sessionHash");
            for (JSONObject device : s.all("devices", "userId", user.get("id"))) {
                device.put("userId", null);
            }
            return "";
        });

        // A token for the image-upload stand-in (/qiniu/upload).
        b.on("GET", "/qiniu/upToken", call -> {
            JSONObject token = new JSONObject();
            token.put("token", "up-" + Long.toHexString(s.random.nextLong()));
            return token;
        });

        b.on("POST", "/feedback", call -> {
            JSONObject feedback = call.body();
            if (feedback.getString("content") == null || feedback.getString("content").trim().isEmpty()) {
                throw new Backend.Fail(406, "请填写反馈内容");
            }
            JSONObject user = call.user();
            feedback.put("userId", user == null ? null : user.get("id"));
            feedback.put("time", s.now());
            s.add("feedbacks", feedback);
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

    private static String sms(Backend b, String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Backend.Fail(406, "手机号有误");
        }
        b.sendSms(mobile);
        return "";
    }

    /** Checks the SMS code of the mobile; a code serves once. */
    private static void useSms(Backend b, String mobile, String code) {
        b.checkSms(mobile, code);
        b.smsCodes.remove(mobile);
    }

    private static void password(String password) {
        if (password == null || password.trim().length() < 6) {
            throw new Backend.Fail(406, "密码至少6位");
        }
    }

    /** A new customer with no nickname or avatar yet. */
    private static JSONObject newUser(State s, String mobile, String password) {
        JSONObject user = new JSONObject();
        user.put("id", "a" + (s.list("users").size() + 1));
        user.put("realm", "CUSTOMER");
        user.put("mobile", mobile);
        user.put("password", password);
        return s.add("users", user);
    }

    /** A log-in's session; the push device of its deviceToken now belongs to the user. */
    static JSONObject account(State s, JSONObject body, JSONObject user) {
        JSONObject device = s.first("devices", "deviceToken", body.get("deviceToken"));
        if (device != null) {
            device.put("userId", user.get("id"));
        }
        return account(s, user);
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
