package info.pelnono.master.ui.activity.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of live activities, kept by BaseActivity: pushed in onCreate, removed in onDestroy.
 */
public class ActivitysManagement {

    private static ActivitysManagement management;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized ActivitysManagement getManagement() {
        if (management == null) {
            management = new ActivitysManagement();
        }
        return management;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The activity created last, or null.
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * The latest live activity of this class, or null.
     */
    public Activity getActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).getClass() == cls) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    /**
     * Finishes every live activity of this class.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new java.util.ArrayList<>(activityStack)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
