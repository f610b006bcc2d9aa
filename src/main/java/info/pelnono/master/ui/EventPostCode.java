/*
 * Holds the string codes that name events sent and received between screens, such as login,
 * publish success and image switching. The fields are public static but not final, so reassigning
 * one changes the code that every sender and receiver sees.
 */
package info.pelnono.master.ui;

/**
 * 该类主要用于存放事件收发数据所用 code
 */
public class EventPostCode {
    /**
     * 发布经验成功标识符
     */
    public static String SEND_COMMUNION_SUCCESS = "SEND_COMMUNION_SUCCESS";

    /**
     * 切换图片标识符
     */
    public static String SWITCH_HOUSEIMAGE = "SWITCH_HOUSEIMAGE";

    /**
     * 发布直播成功标识符
     */
    public static String SEND_LIVE_COMMUNION_SUCCESS = "SEND_LIVE_COMMUNION_SUCCESS";

    /**
     * 登录成功.
     */
    public static String LOGIN_SUCCESS = "LOGIN_SUCCESS";

    /**
     * 微信登录.
     */
    public static String WX_LOGIN = "WX_LOGIN";

    /**
     * 短信登录成功.
     */
    public static String SMS_LOGIN_SUCCESS = "SMS_LOGIN_SUCCESS";
    /**
     * 预约成功
     */
    public static String APPOINTMENT_PROJECT_SUCCESS = "APPOINTMENT_PROJECT_SUCCESS";

    /**
     * Like the other codes, its value is the same text as its name.
     */
    public static String REFSH_MESSAGE = "REFSH_MESSAGE";
}
