/*
 * Adds nothing to UserBean but a serialVersionUID of its own.
 */
package info.pelnono.master.bean;

/**
 * 业主主页的业主 /customer/{uuid}，与登录用户同形
 */
public class OwnerBean extends UserBean {
    private static final long serialVersionUID = 2036153353397823795L;
}
