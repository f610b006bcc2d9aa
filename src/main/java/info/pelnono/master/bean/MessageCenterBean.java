/*
 * Wraps the list of message categories; each MsgBean carries its own unread count, and no overall
 * total is kept here.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消息中心 /message/count
 */
public class MessageCenterBean implements Serializable {
    private static final long serialVersionUID = 2247136938399398418L;

    private List<MsgBean> msg;

    public List<MsgBean> getMsg() {
        return msg;
    }

    public void setMsg(List<MsgBean> msg) {
        this.msg = msg;
    }
}
