/*
 * Serializable configuration pairing a qiniuUrl string with the CitysBean list of opened cities;
 * both fields start null and change only through their setters.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

public class ConfigCityBean implements Serializable {

    private String qiniuUrl;
    private CitysBean city;

    public String getQiniuUrl() {
        return qiniuUrl;
    }

    public void setQiniuUrl(String qiniuUrl) {
        this.qiniuUrl = qiniuUrl;
    }

    public CitysBean getCity() {
        return city;
    }

    public void setCity(CitysBean city) {
        this.city = city;
    }

}
