/*
 * Records which kind of notification was tapped and, for a talk, the manager id of the other side.
 * The enum has the single value TALK, so any other kind needs a new constant.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 点击推送通知：由 MessageReceiver 生成，经 EventBus 或 WelcomeActivity 交给主页面
 */
public class NotificationClick implements Serializable {
    private static final long serialVersionUID = -6720925164520453513L;

    public enum NotificationType {
        TALK
    }

    /**
     * Null until set, so a reader must check it before switching on it.
     */
    private NotificationType notificationType;
    private String managerId;//聊天对方

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }
}
