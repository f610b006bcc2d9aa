/*
 * Full-screen comment input for the discussion given by the "id" extra, which reports keyboard
 * state to other screens as CommEventBean events. While the keyboard is shown, each layout pass
 * posts a bean with isSendSuccess false and the visible frame's bottom as its height. Once the
 * keyboard has appeared, hiding it closes the activity. Sending posts a JSON body to
 * "/discuss/<id>/comment". Success, failure, the back key and a touch outside the input all go
 * through close, which posts height -1 and finishes without animation.
 */
package info.pelnono.master.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.CommEventBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.InputMethodUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONStringer;

/**
 * 底部评论
 */

public class EditButtomActivity extends NetWorkBaseActivity
{


    LinearLayout ll_bottom;
    Button tv_add;
    EditText et_comment;
    /**
     * Keeps layout passes that happen before the keyboard first appears from reading "hidden" and
     * closing the screen at once.
     */
    boolean isFirstOpen = true;
    /**
     * Falls back to 0 when the "id" extra is absent.
     */
    int discussId;

    /**
     * Nothing here assigns targetId, so it stays -1 and sendComm sends a body with content only.
     */
    int targetId = -1;

    @Override
    public void initObject(Bundle savedInstanceState)
    {
        isFirstOpen = true;
        discussId = getIntent().getIntExtra("id",0);
    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_edit_button;
    }

    @Override
    public void initView()
    {
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_add = (Button) findViewById(R.id.tv_add);
        et_comment = (EditText) findViewById(R.id.et_comment);
    }

    @Override
    public void initData()
    {
        ll_bottom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (InputMethodUtil.isKeyboardShown(ll_bottom.getRootView()))
                {
                    Rect r = new Rect();
                    ll_bottom.getRootView().getWindowVisibleDisplayFrame(r);
                    CommEventBean bean = new CommEventBean();
                    bean.setIsSendSuccess(false);
                    // r.bottom is the lowest visible row of the window, which moves up while the
                    // keyboard is open, so listeners get the keyboard's top edge.
                    bean.setHeight(r.bottom);
                    EventBus.getDefault().post(bean);
                    isFirstOpen = false;
                }
                else
                {
                    if (!isFirstOpen)
                    {
                        close(false);
                    }
                }
            }
        });

        tv_add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendComm();
            }
        });
    }

    @Override
    public void initListener()
    {

    }

    private void sendComm()
    {
        super.asynLoadData();
        String content = et_comment.getText().toString().trim();

        if (TextUtils.isEmpty(content))
        {
            UIHelper.showToastShort(app, "请输入评论内容!");
        }
        else
        {
            try
            {
                String body;
                if (targetId == -1)
                {
                    // For example, content "hi" gives {"content":"hi"}; with targetId 5 the other
                    // branch gives {"content":"hi","targetId":5}.
                    body = new JSONStringer()
                            .object()
                            .key("content").value(content)
                            .endObject()
                            .toString();
                }
                else
                {
                    body = new JSONStringer()
                            .object()
                            .key("content").value(content)
                            .key("targetId").value(targetId)
                            .endObject()
                            .toString();
                }

                loadDialog.show();
                // For example, discussId 12 posts to "/discuss/12/comment"; the loading dialog is
                // shown only after the body was built.
                netHelper.postRequestPutHeader("/discuss/" + discussId + "/comment", body, 1034);
            }
            catch (Exception e)
            {
                // JSONStringer can throw JSONException; in that case nothing is sent and the
                // screen stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doSuccess(int what, String response)
    {
        super.doSuccess(what, response);
        // The request code is not checked; any success closes with true so listeners know a
        // comment was posted.
        close(true);
    }

    @Override
    public void doError(int what, int code, String message)
    {
        super.doError(what, code, message);
        UIHelper.showToastShort(app, "评论发送失败!");
        // A failure also closes the screen, with false, after the toast.
        close(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // 获得当前得到焦点的View
            View view = getCurrentFocus();
            // InputMethodUtil.isHideInput decides from the focused view and the touch whether the
            // tap landed outside the input; the event is still dispatched afterwards.
            if (InputMethodUtil.isHideInput(view, ev))
            {
                close(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called; close finishes the activity after posting the event.
        close(false);
    }

    // 关闭页面，是否发表评论
    private void close(boolean isSendSuccess)
    {
        CommEventBean bean = new CommEventBean();
        bean.setIsSendSuccess(isSendSuccess);
        // Height -1 marks the closing event, telling it apart from the keyboard-height events sent
        // by the layout listener.
        bean.setHeight(-1);
        EventBus.getDefault().post(bean);
        finish();
        // Called after finish to drop the exit animation.
        overridePendingTransition(0, 0);
    }
}
