/*
 * Serializable event value carrying a view height and a send-success flag, which read 0 and false
 * until their setters are called.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 沟通 事件出现改变时，发出的一个切换界面，具体view的高度
 */
public class CommEventBean implements Serializable {
    private static final long serialVersionUID = -4128211037855151850L;
    private int height;
    private boolean isSendSuccess;

    public int getHeight() {
        return height;
    }

    public boolean isSendSuccess() {
        return isSendSuccess;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public void setIsSendSuccess(boolean flag) {
        this.isSendSuccess = flag;
    }
}
