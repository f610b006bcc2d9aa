/*
 * Reuses RegionsBean unchanged, adding only its own serialVersionUID.
 */
package info.pelnono.master.bean;

/**
 * 已开通的城市（/configuration 的 city.opened）
 */
public class OpendBean extends RegionsBean {
    private static final long serialVersionUID = -1007255642528887069L;
}
