/*
 * Summarises one chat session by id: both users, the latest talk and an unread count. The class
 * does no bookkeeping, so latest and unread change only when a caller sets them.
 */
package info.pelnono.master.bean.chat;

import java.io.Serializable;

public class Session implements Serializable {
    private static final long serialVersionUID = -3041137435785051996L;
    private long id;
    private SessionUser self;
    private SessionUser participant;
    private Talk latest;
    /**
     * An int defaulting to 0 with no lower bound; the setter stores negative values as given.
     */
    private int unread;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SessionUser getSelf() {
        return self;
    }

    public void setSelf(SessionUser self) {
        this.self = self;
    }

    public SessionUser getParticipant() {
        return participant;
    }

    public void setParticipant(SessionUser participant) {
        this.participant = participant;
    }

    public Talk getLatest() {
        return latest;
    }

    public void setLatest(Talk latest) {
        this.latest = latest;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
