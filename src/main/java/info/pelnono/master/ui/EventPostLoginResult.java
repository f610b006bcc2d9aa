package info.pelnono.master.ui;

/**
 * Posted on EventBus after a log-in started from a screen; className is that screen's simple name.
 */
public class EventPostLoginResult {

    private String className;

    public EventPostLoginResult(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
