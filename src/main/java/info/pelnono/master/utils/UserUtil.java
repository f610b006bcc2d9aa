package info.pelnono.master.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.bean.AccountBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.activity.LoginActivity;

/**
 * The logged-in user and its session hash (sent by NetHelper as H-SESSION-HASH), kept in the
 * app's preferences. Logged in means both are stored.
 */
public class UserUtil {

    private static final String PREFS = "user";
    private static final String KEY_USER = "user";
    private static final String KEY_SESSION = "sessionHash";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the user and session of a log-in, registration or password reset.
     */
    public static void saveAccount(Context context, AccountBean accountBean) {
        prefs(context).edit()
                .putString(KEY_USER, JSON.toJSONString(accountBean.getUser()))
                .putString(KEY_SESSION, accountBean.getSessionHash())
                .commit();
    }

    /**
     * Replaces the stored user; the session stays.
     */
    public static void updateUser(Context context, UserBean userBean) {
        prefs(context).edit().putString(KEY_USER, JSON.toJSONString(userBean)).commit();
    }

    /**
     * The stored user, or null.
     */
    public static UserBean readUser(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored session hash, "" when logged out.
     */
    public static String getSessionHash(Context context) {
        return prefs(context).getString(KEY_SESSION, "");
    }

    /**
     * Forgets user and session (log-out).
     */
    public static void removeUser(Context context) {
        prefs(context).edit().remove(KEY_USER).remove(KEY_SESSION).commit();
    }

    public static boolean isLogin(Context context) {
        return readUser(context) != null && !TextUtils.isEmpty(getSessionHash(context));
    }

    /**
     * Runs action when logged in; otherwise opens the log-in screen.
     */
    public static void isGoToLogin(Context context, Activity activity, Runnable action) {
        isGoToLogin(context, activity, null, action);
    }

    /**
     * As above; intoClassName goes to the log-in screen, which posts it back in an
     * EventPostLoginResult so the calling screen can resume its action.
     */
    public static void isGoToLogin(Context context, Activity activity, String intoClassName, Runnable action) {
        if (isLogin(context)) {
            action.run();
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (!TextUtils.isEmpty(intoClassName)) {
                intent.putExtra("intoClassName", intoClassName);
            }
            activity.startActivity(intent);
        }
    }
}
