/*
 * Maps each check point status code to its Chinese display label. Callers use the public constants
 * as keys, and getStuta returns the label. Each instance builds its own map in the constructor,
 * where the field is still null, so the null check always passes.
 */
package info.pelnono.master.utils;

import java.util.HashMap;

public class CheckPointStatus {
    private HashMap<String, String> status = null;


    public static final String WAITING = "WAITING";

    /**
     * 正在施工
     */
    public static final String DOING = "DOING";

    /**
     * 待验收
     */
    public static final String CHECKING = "CHECKING";

    /**
     * 待确认
     */
    public static final String CHECKED = "CHECKED";

    /**
     * 整改中
     */
    public static final String REJECT = "REJECT";

    /**
     * 确认验收完毕
     */
    public static final String CONFIRM = "CONFIRM";

    public static final String DISCARDED = "DISCARDED";

    public static final String PAID = "PAID";

    public CheckPointStatus() {
        if (status == null) {
            status = new HashMap<>();
            status.put(WAITING, "未开工");
            status.put(DOING, "施工中");
            status.put(CHECKING, "待验收");
            status.put(CHECKED, "待确认");
            status.put(REJECT, "整改中");
            status.put(CONFIRM, "已验收");
            status.put(DISCARDED, "已废弃");
            status.put(PAID, "已结算");
        }
    }

    /**
     * Returns null for any key other than the eight constants, including a null key.
     */
    public String getStuta(String key) {
        return status.get(key);
    }
}
