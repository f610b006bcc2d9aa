/*
 * Holds one conversation view: the current user, the other participant and the list of talks, each
 * kept by reference as given.
 */
package info.pelnono.master.bean.chat;

import java.io.Serializable;
import java.util.List;

public class ChatBean implements Serializable {
    private static final long serialVersionUID = -3041137435785051996L;
    private SessionUser self;
    private SessionUser participant;
    /**
     * Null until setTalks runs, so callers must check for null as well as for an empty list.
     */
    private List<Talk> talks;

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

    public List<Talk> getTalks() {
        return talks;
    }

    public void setTalks(List<Talk> talks) {
        this.talks = talks;
    }
}
