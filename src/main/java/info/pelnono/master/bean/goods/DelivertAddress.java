/*
 * Serializable saved delivery address, with recipient, phone, street text, postal code, and
 * province and city as region objects.
 */
package info.pelnono.master.bean.goods;

import info.pelnono.master.bean.RegionsBean;

import java.io.Serializable;

/**
 * 收货地址 /address
 */
public class DelivertAddress implements Serializable {
    private static final long serialVersionUID = -3643610019617017126L;

    /**
     * The id is a long and defaults to 0 when the response omits it.
     */
    private long id;
    private String name;
    private String mobile;
    private String address;
    private String zip;
    /**
     * Province and city are whole region objects here, whereas the order request body sends only a
     * city id and the order detail stores the names as strings.
     */
    private RegionsBean province;
    private RegionsBean city;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public RegionsBean getProvince() {
        return province;
    }

    public void setProvince(RegionsBean province) {
        this.province = province;
    }

    public RegionsBean getCity() {
        return city;
    }

    public void setCity(RegionsBean city) {
        this.city = city;
    }
}
