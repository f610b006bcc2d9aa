package info.pelnono.master;

import info.pelnono.master.bean.MineMenu;
import info.pelnono.master.utils.UrlConstants;

import java.util.List;

/**
 * Process-wide settings. URL_Base, URL_H5 and Img_URL_BASE stay assignable so a start command or a
 * test can point them at another host.
 */
public class AppConfig {

    public enum RunType {
        TEST, QA, ONLINE
    }

    /**
     * Selects the hosts in UrlConstants.
     */
    public static RunType URL_TYPE = RunType.ONLINE;

    public static String URL_Base = UrlConstants.getApi();

    public static String URL_H5 = UrlConstants.getApi_H5();

    /**
     * Image host with a trailing slash; replaced by the "qiniuUrl" of /configuration.
     */
    public static String Img_URL_BASE = UrlConstants.Api_QN;

    /**
     * Upload token of the image cloud, set by UploadImgUtil.
     */
    public static String token = "";

    /**
     * Image size suffix chosen from the screen density in WelcomeActivity.
     */
    public static String styleName = ".mid";

    /**
     * Filled by AppContext at start.
     */
    public static String osVersion = "";

    public static String deviceModel = "";

    /**
     * "Me" tab menu from /configuration.
     */
    public static List<MineMenu> menuList;

    /**
     * CacheHelper key of the shopping cart.
     */
    public static final String CartCacheName = "GOODS_CART";
}
