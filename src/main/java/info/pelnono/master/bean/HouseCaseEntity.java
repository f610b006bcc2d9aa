/*
 * Describes one house case as a flat Serializable record: ids and strings for identity and
 * location, a numeric area and total, a status string, and nested parts for the designer, style,
 * info, tags and products. The designer is kept as a fastjson JSONObject instead of a typed bean,
 * so its avatar and name are read by key wherever it is used. DecoStyle is a static nested class
 * that carries only the style name. No field is checked or derived here; each getter returns
 * exactly what its setter stored.
 */
package info.pelnono.master.bean;

import com.alibaba.fastjson.JSONObject;
import info.pelnono.master.bean.goods.ProductBeandeImage;
import java.io.Serializable;
import java.util.List;

/**
 * 样板房案例
 */
public class HouseCaseEntity implements Serializable {
    private static final long serialVersionUID = -5379924594679186839L;
    /**
     * Primitive long, so a case whose id was never set reads as 0 rather than null.
     */
    private long id;
    private String title;
    private String address;
    private String coverImage;
    private String roomType;
    private int grossArea; //面积
    /**
     * Held as a long, so the total is a whole number and any fractional part is not kept.
     */
    private long totalAmount; //总价
    /**
     * A plain string rather than an enum, so a value other than ON or OFF is stored as received
     * instead of failing.
     */
    private String status; //ON, OFF
    /**
     * Links the case to a site by numeric id; an unset link reads as 0.
     */
    private long projectId;
    private String designerUuid;
    /**
     * A JSONObject is a map, so a missing avatar or name key gives null from its getters rather
     * than an error.
     */
    private JSONObject designer; //设计师 avatar, name
    private DecoStyle decoStyle; //装修风格
    private InfoEntity info;
    /**
     * Plain strings in list order; duplicates are kept as received.
     */
    private List<String> tagList;
    /**
     * Uses the same ProductBeandeImage type as ImageListBean, so product entries look the same at
     * case level and at picture level.
     */
    private List<ProductBeandeImage> productList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public int getGrossArea() {
        return grossArea;
    }

    public void setGrossArea(int grossArea) {
        this.grossArea = grossArea;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getDesignerUuid() {
        return designerUuid;
    }

    public void setDesignerUuid(String designerUuid) {
        this.designerUuid = designerUuid;
    }

    public JSONObject getDesigner() {
        return designer;
    }

    public void setDesigner(JSONObject designer) {
        this.designer = designer;
    }

    public DecoStyle getDecoStyle() {
        return decoStyle;
    }

    public void setDecoStyle(DecoStyle decoStyle) {
        this.decoStyle = decoStyle;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public void setInfo(InfoEntity info) {
        this.info = info;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public List<ProductBeandeImage> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductBeandeImage> productList) {
        this.productList = productList;
    }

    /**
     * Static nested class, so it can be built without an outer HouseCaseEntity; it has no
     * serialVersionUID of its own.
     */
    public static class DecoStyle implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
