/*
 * Serializable home-screen data holding ad entries, house cases, a sort entity, a DecoLive summary
 * and a decoProject list. Each accessor stores or returns its reference directly, so every field
 * is null until it is set.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 获取推荐案例 实体类
 */

public class HomeBean implements Serializable{
    private static final long serialVersionUID = 3161938971960671387L;

    private List<AdsEntity> ads;

    private List<HouseCaseEntity> houseCases;

    /**
     * sort is a single SortEntity object, not a list, unlike ads and houseCases.
     */
    private SortEntity sort;

    public DecoLive getDecoLive() {
        return decoLive;
    }

    public void setDecoLive(DecoLive decoLive) {
        this.decoLive = decoLive;
    }

    public List<DecoProject> getDecoProject() {
        return decoProject;
    }

    public void setDecoProject(List<DecoProject> decoProject) {
        this.decoProject = decoProject;
    }

    private DecoLive decoLive;
    /**
     * decoProject holds a List<DecoProject>, and getDecoProject returns that same list reference.
     */
    private List<DecoProject> decoProject;
    public void setSort(SortEntity sort) {
        this.sort = sort;
    }

    public List<AdsEntity> getAds() {
        return ads;
    }

    public List<HouseCaseEntity> getHouseCases() {
        return houseCases;
    }

    public void setAds(List<AdsEntity> ads) {
        this.ads = ads;
    }

    public void setHouseCases(List<HouseCaseEntity> houseCases) {
        this.houseCases = houseCases;
    }

    public SortEntity getSort() {
        return sort;
    }
}
