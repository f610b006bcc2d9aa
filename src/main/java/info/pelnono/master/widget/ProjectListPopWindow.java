/*
 * Builds a full-width, non-focusable popup from the project_list_popwindow layout, with its list
 * sized to 40% of the screen height and a string list filled with ten "1" entries. The constructor
 * inflates the layout, sizes the list, sets the adapter field on it, then configures the window. A
 * nested runnable, once run on a thread, sends a message with what set to 1 every 500 ms to the
 * handler field, which dismisses the activity's loading dialog on each one.
 */
package info.pelnono.master.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.adapter.ProjecMapAdapter;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ProjectListPopWindow extends PopupWindow {
	View mMenuView;
	public Bitmap bitmap;
	AppContext app = AppContext.getInstance();
	String url = "";
	String content = "";
	String title = "";
	ListView lv_project_list;
	RelativeLayout ll_project_list;

	public ProjectListPopWindow(final BaseActivity context) {
		super(context);
		// Field initializers such as listStr and handler have already run before this body, so
		// listStr is non-null when the loop below adds to it.
		this.mActivity = context;
		LayoutInflater inflater = (LayoutInflater) app
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.project_list_popwindow, null);
		lv_project_list = (ListView) mMenuView.findViewById(R.id.lv_project_list);
		ll_project_list = (RelativeLayout) mMenuView.findViewById(R.id.ll_project_list);


		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lv_project_list.getLayoutParams();
		// For a 1920-pixel screen this gives (int)(1920*.4) = 768 pixels.
		layoutParams.height = (int) (DensityUtil.getScreenHeight(context)*.4);
		lv_project_list.setLayoutParams(layoutParams);
		for (int i = 0; i < 10; i++) {
			listStr.add("1");
		}
		lv_project_list.setAdapter(adapter);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// Together with the background drawable set above, this lets touches outside the window
		// dismiss it.
		this.setOutsideTouchable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(false);
		this.setAnimationStyle(R.style.anim_null);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// The touch's y is compared against the top of ll_popup, and the listener returns
				// true so every touch on the content view is consumed.
				int height = mMenuView.findViewById(R.id.ll_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
				}
				return true;
			}
		});

	}

	/**
	 * Created during construction, so it handles messages on the looper of the thread that built
	 * the popup.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mActivity.dismissLoadDialog();
			}
		}
	};

	public class MyThread implements Runnable {
		public void run() {
			// Loops until the thread ends; an interrupt is only logged, and the loop keeps sending
			// a message every 500 ms.
			while (true) {
				try {
					Thread.sleep(500); // 线程暂停500毫秒
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message); // 发送消息
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	List<String> listStr = new ArrayList<String>();
	ProjecMapAdapter adapter;

	BaseActivity mActivity;

	/**
	 * Only delegates to PopupWindow.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}
}
