/*
 * Extends TemplateProject with three separate banner key strings, each with its own getter and
 * setter; nothing here checks or orders them, so any of the three may be null.
 */
package info.pelnono.master.bean;

/**
 * 首页的装修套餐
 */
public class DecoProject extends TemplateProject {
    private String bannerKey1;
    private String bannerKey2;
    private String bannerKey3;

    public String getBannerKey1() {
        return bannerKey1;
    }

    public void setBannerKey1(String bannerKey1) {
        this.bannerKey1 = bannerKey1;
    }

    public String getBannerKey2() {
        return bannerKey2;
    }

    public void setBannerKey2(String bannerKey2) {
        this.bannerKey2 = bannerKey2;
    }

    public String getBannerKey3() {
        return bannerKey3;
    }

    public void setBannerKey3(String bannerKey3) {
        this.bannerKey3 = bannerKey3;
    }
}
