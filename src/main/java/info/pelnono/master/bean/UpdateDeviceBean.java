/*
 * Records a registration id and whether updating it succeeded.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

public class UpdateDeviceBean implements Serializable {
    private static final long serialVersionUID = -5052216654030195928L;
    private String regId;
    /**
     * Starts false, so success must be set explicitly. As a bean property it is named
     * updateSuccess, after the isUpdateSuccess and setUpdateSuccess pair.
     */
    private boolean isUpdateSuccess = false;

    public boolean isUpdateSuccess() {
        return isUpdateSuccess;
    }

    public void setUpdateSuccess(boolean isUpdateSuccess) {
        this.isUpdateSuccess = isUpdateSuccess;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

}
