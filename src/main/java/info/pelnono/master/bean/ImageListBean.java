/*
 * Describes one picture of a house case by id and image key, with an instruction text and the
 * products and tag strings tied to that picture. The product list uses the same ProductBeandeImage
 * type as HouseCaseEntity, so a single picture can carry its own products apart from those of the
 * whole case.
 */
package info.pelnono.master.bean;

import info.pelnono.master.bean.goods.ProductBeandeImage;
import java.io.Serializable;
import java.util.List;

/**
 * 样板房图片
 */
public class ImageListBean implements Serializable {
    private static final long serialVersionUID = 6306234739081883280L;
    private long id;
    private String imageKey;
    private String instruction;
    private List<ProductBeandeImage> productList;
    /**
     * Plain strings in list order; duplicates are kept as received.
     */
    private List<String> tagList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public List<ProductBeandeImage> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductBeandeImage> productList) {
        this.productList = productList;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }
}
