/*
 * Serializable list row that carries either an ad or a house case, with dataType as a string tag
 * naming which one applies.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

public class HomeListBean implements Serializable{
    private static final long serialVersionUID = 3368849873503366193L;
    private String dataType;//数据源类型（ads0/case1）

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public AdsEntity getAdsEntity() {
        return adsEntity;
    }

    public void setAdsEntity(AdsEntity adsEntity) {
        this.adsEntity = adsEntity;
    }

    public HouseCaseEntity getHouseCaseEntity() {
        return houseCaseEntity;
    }

    public void setHouseCaseEntity(HouseCaseEntity houseCaseEntity) {
        this.houseCaseEntity = houseCaseEntity;
    }

    /**
     * Both entity fields can be set at once, and nothing here ties them to dataType, so readers
     * have to check dataType themselves.
     */
    private AdsEntity adsEntity;
    private HouseCaseEntity houseCaseEntity;
}
