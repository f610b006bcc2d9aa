/*
 * One topic-search recommendation that reuses Subject's fields and adds a type tag, text, an
 * address and an image list, so a single list can mix subjects and reports.
 */
package info.pelnono.master.bean.search_communion;

import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.bean.Subject;

import java.util.List;

/**
 * 话题搜索推荐的一项：专题（Subject 的字段）或日志
 */
public class SearchRecommend extends Subject {
    /**
     * The type string tells which of the two kinds an entry is; the class itself holds fields for
     * both kinds.
     */
    private String type;//SUBJECT 专题 / REPORT 日志
    private String content;
    private String url;
    private List<DailyReportImage> imageList;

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

    public List<DailyReportImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<DailyReportImage> imageList) {
        this.imageList = imageList;
    }
}
