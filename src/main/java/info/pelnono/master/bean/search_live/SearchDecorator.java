/*
 * Search hit for a foreman or designer that inherits the manager info fields and adds the account
 * kind in realm.
 */
package info.pelnono.master.bean.search_live;

import info.pelnono.master.bean.ManagerInfoBean;

/**
 * 搜到的工长/设计师：工长信息再加上用户类型
 */
public class SearchDecorator extends ManagerInfoBean {
    private static final long serialVersionUID = -2246992962515291713L;

    private String realm;//DESIGNER/DECORATOR

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }
}
