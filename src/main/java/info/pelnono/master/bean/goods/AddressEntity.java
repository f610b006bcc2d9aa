/*
 * Write-only request body for a delivery address; it has setters only, so its fields are read when
 * Gson serializes it.
 */
package info.pelnono.master.bean.goods;

/**
 * 收货地址请求体（Gson）
 */
public class AddressEntity {
    private String name;
    private String mobile;
    private String address;
    /**
     * The city is a numeric id here, unlike DelivertAddress, which holds full region objects.
     */
    private int cityId;
    private String zip;

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
