/*
 * One site-search recommendation that reuses Subject's fields and adds a type tag, text, an
 * address, a media type, a home media object and images, so a single list can mix subjects and
 * discussion topics.
 */
package info.pelnono.master.bean.search_live;

import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.bean.ResultDiscussBean;
import info.pelnono.master.bean.Subject;

import java.util.List;

/**
 * 工地搜索推荐的一项：专题（Subject 的字段）或话题
 */
public class SearchRecommend extends Subject {
    private String type;//SUBJECT 专题 / DISCUSS 话题
    private String content;
    private String url;
    /**
     * The media type says whether the entry shows pictures or a video. The imageList and homeMedia
     * fields are separate from it, and each may be present or null.
     */
    private String mediaType;//DEFAULT 图片 / VIDEO
    /**
     * This is typed as a nested class of ResultDiscussBean, so this record's shape depends on that
     * class.
     */
    private ResultDiscussBean.HomeMedia homeMedia;
    private List<CommunionImage> imageList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public ResultDiscussBean.HomeMedia getHomeMedia() {
        return homeMedia;
    }

    public void setHomeMedia(ResultDiscussBean.HomeMedia homeMedia) {
        this.homeMedia = homeMedia;
    }

    public List<CommunionImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<CommunionImage> imageList) {
        this.imageList = imageList;
    }
}
