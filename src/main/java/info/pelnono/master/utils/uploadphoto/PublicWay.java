/*
 * Process-wide static state: a shared list of Activity objects and an int num that starts at 9.
 */
package info.pelnono.master.utils.uploadphoto;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int num = 9;
}
