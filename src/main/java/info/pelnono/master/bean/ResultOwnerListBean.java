/*
 * Holds one timed entry: a type string and a content payload left as a raw fastjson JSONObject
 * rather than a typed bean.
 */
package info.pelnono.master.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ResultOwnerListBean implements Serializable {

    private long operateTime;
    private JSONObject content;
    /**
     * Separate from operateTime: the two longs have their own accessors and neither setter touches
     * the other, so a reader must use whichever one was filled.
     */
    private long oprateTime;
    private String type;

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public long getOprateTime() {
        return oprateTime;
    }

    public void setOprateTime(long oprateTime) {
        this.oprateTime = oprateTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
