/*
 * Shows the comment list for one house case, house-case image or subject as a panel that slides up
 * over a fading background, and lets the user post a comment or a reply. The intent's type and id
 * pick the endpoint. After the slide-in ends, asynLoadData fetches the first page (request 1005),
 * the scroll listener fetches later pages from lastId (1011), and sendComment posts (1006). Every
 * response comes back to doSuccess or doError by request code. Tapping a comment sets targetId so
 * the next post becomes a reply, and closing runs the slide in reverse and returns the updated
 * count to the caller.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.CommentAdapter;
import info.pelnono.master.bean.CommentInfoBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.EventPostLoginResult;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.InputMethodUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONStringer;

/**
 * @desc 评论页面
 */
public class CommentActivity extends NetWorkBaseActivity {

    ListView listView;
    CommentAdapter adapter;
    /**
     * Backing list for the adapter; the first-page response replaces it with a new list, and later
     * pages and posted comments are appended to that list and pushed back through resetData.
     */
    List<CommentInfoBean> listData = new ArrayList<>();
    LoadMoreListencer listencer;
    JSONObject jsonObject;
    /**
     * Expected to be "house", "houseImage" or "subject"; it chooses the URL prefix of every
     * request, and any other value makes the load, paging and post methods send nothing.
     */
    private String type;
    /**
     * Id of the commented item, placed in each request path; it is 0 when the intent carries no
     * "id" extra.
     */
    private long id = 0;

    UserBean userBean;
    ObjectAnimator animAlpha;
    ObjectAnimator animToTop;
    /**
     * Comment total shown in tv_count: it starts from the intent, is overwritten by a 1009
     * response, rises by one per successful post, and is handed back to the caller on close.
     */
    int count = 0;

    RelativeLayout root_view;
    RelativeLayout rl_content;
    TextView tv_close;
    View view_bg;

    TextView tv_count;

    EditText et_comment;
    TextView tv_send;

    /**
     * Set once a closing animation has begun, so finishAnimation acts only once and the slide-in's
     * end listener does not start loading while the panel is leaving.
     */
    private boolean isFinishAnimStart = false;

    /**
     * Duration in milliseconds shared by the fade and slide animations in both directions.
     */
    private final long ANIM_RUNTIME = 400;

    @Override
    public void initObject(Bundle savedInstanceState) {
        isTranslucent = false;
        type = getIntent().getStringExtra("type");
        id = getIntent().getLongExtra("id", 0);
        count = getIntent().getIntExtra("count", 0);
        // Pages after the first use request code 1011 and the current lastId; for example, a
        // subject with id 8 and lastId 57 requests /subject/8/comment?lastId=57.
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                // The helper is created on demand when no earlier request has set it up.
                if (netHelper == null) {
                    netHelper = new NetHelper(app, CommentActivity.this);
                }
                if ("house".equals(type)) {
                    netHelper.getRequest("/houseCase/" + id + "/comment?lastId=" + lastId, 1011);
                } else if ("houseImage".equals(type)) {
                    netHelper.getRequest("/houseCaseImage/" + id + "/comment?lastId=" + lastId, 1011);
                } else if ("subject".equals(type)) {
                    netHelper.getRequest("/subject/" + id + "/comment?lastId=" + lastId, 1011);
                }
            }
        };
    }

    @Override
    public int getLayout() {
        // requestWindowFeature only takes effect before content is set, so it is called here while
        // the layout id is being handed back.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_comment;
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.mes_list_lv);
        root_view = (RelativeLayout) findViewById(R.id.root_view);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        tv_close = (TextView) findViewById(R.id.tv_close);
        view_bg = findViewById(R.id.view_bg);
        tv_count = (TextView) findViewById(R.id.tv_count);

        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_send = (TextView) findViewById(R.id.tv_send);

        // The footer is the load-more row; it occupies position listData.size(), which the item
        // click handler ignores.
        listView.addFooterView(listencer.getLoadView());
    }

    @Override
    public void initData() {
        adapter = new CommentAdapter(app, listData, this);
        listView.setAdapter(adapter);

        // The background fades from 0 to 1 while the panel slides from one screen height below its
        // place up to 0, both over ANIM_RUNTIME.
        animAlpha = ObjectAnimator.ofFloat(view_bg, "alpha", 0f, 1f);
        animAlpha.setDuration(ANIM_RUNTIME).start();
        animToTop = ObjectAnimator.ofFloat(rl_content, "translationY", DensityUtil.getScreenHeight(this), 0f);
        animToTop.addListener(new Animator.AnimatorListener() {
            // Tracks whether the current run of the slide-in was cancelled; it is reset at each
            // start.
            boolean isCancel = false;

            @Override
            public void onAnimationStart(Animator animator) {
                isCancel = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The first page loads only after the slide-in has fully ended, not when it is
                // cancelled or reversed.
                if (!isCancel && !isFinishAnimStart) {
                    // The dialog shown here is dismissed by a 1005 success and destroyed by a 1005
                    // error.
                    loadDialog.show();
                    asynLoadData();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animToTop.setInterpolator(new DecelerateInterpolator());
        animToTop.setDuration(ANIM_RUNTIME).start();
        tv_count.setText("评论 ( " + count + " )");
    }

    @Override
    public void initListener() {

        et_comment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled for any non-empty text, including whitespace only; sendComment
                // trims the text and rejects that case with a toast.
                if (s.length() > 0) {
                    tv_send.setTextColor(getResources().getColor(R.color.text_title));
                    tv_send.setEnabled(true);
                } else {
                    tv_send.setTextColor(getResources().getColor(R.color.text_dark));
                    tv_send.setEnabled(false);
                }
                // At 300 characters only a warning is shown; this watcher does not cut the text.
                if (s.length() >= 300) {
                    UIHelper.showToastShort(app, "评论最多可输入300字!");
                }
            }
        });

        listView.setOnScrollListener(listencer);

        // Closing hides the keyboard first, then hands off to finishAnimation, which ignores
        // repeat calls.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtil.HideSoftInput(et_comment.getWindowToken(), CommentActivity.this);
                finishAnimation();
            }
        });

        // Taps on the panel itself only dismiss the keyboard.
        rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtil.HideSoftInput(et_comment.getWindowToken(), CommentActivity.this);
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The simple class name passed here is what onUserEvent compares against, so a
                // login started from this screen leads back to sendComment once the login result
                // event arrives.
                UserUtil.isGoToLogin(app, CommentActivity.this, CommentActivity.this.getClass().getSimpleName(), new Runnable() {
                    @Override
                    public void run() {
                        InputMethodUtil.HideSoftInput(v.getWindowToken(), CommentActivity.this);
                        sendComment();
                    }
                });
            }
        });

        view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtil.HideSoftInput(et_comment.getWindowToken(), CommentActivity.this);
                finishAnimation();
            }
        });

        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action posts; returning true consumes it, while other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    UserUtil.isGoToLogin(app, CommentActivity.this, CommentActivity.this.getClass().getSimpleName(), new Runnable() {
                        @Override
                        public void run() {
                            InputMethodUtil.HideSoftInput(v.getWindowToken(), CommentActivity.this);
                            //发送消息
                            sendComment();
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position listData.size() is the footer row added in initView.
                if (position == listData.size()) {
                    return;
                }
                // Chooses the reply target. Tapping one's own comment keeps a plain comment
                // (targetId -1), while tapping another user's comment puts their name in the hint
                // and sets targetId to that comment's id.
                UserUtil.isGoToLogin(app, CommentActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        userBean = UserUtil.readUser(app);
                        if (!InputMethodUtil.isKeyboardShown(et_comment.getRootView())) {//判断键盘是否弹起
                            InputMethodUtil.openInputMethod(app, CommentActivity.this);
                        }
                        et_comment.requestFocus();
                        if (TextUtils.equals(userBean.getId(), listData.get(position).getUserId())) {
                            et_comment.setHint("说点什么吧...");
                            targetId = -1;
                        } else {
                            et_comment.setHint("回复:  " + listData.get(position).getUserName());
                            targetId = listData.get(position).getId();
                        }
                    }
                });
            }
        });

        // This runs on every layout pass of the panel, including when the keyboard closes, so a
        // reply target survives only while the keyboard is up or text has been typed.
        rl_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //判断键盘是否弹起  来重置et_comment的提示
                if (!InputMethodUtil.isKeyboardShown(et_comment.getRootView()) && TextUtils.isEmpty(et_comment.getText().toString().trim())) {
                    et_comment.setHint("说点什么吧...");
                    targetId = -1;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses run the closing animation instead of finishing at once; returning true
        // stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the panel with an animation and finishes without a system transition. If the slide-in
     * is still running, it is reversed in place (with the fade too, if still running) and the
     * activity finishes with no result set. Otherwise the background fades out and the panel
     * slides down one screen height, and at the end the activity returns RESULT_OK (-1) with the
     * current count.
     */
    public void finishAnimation() {

        if (isFinishAnimStart) {
            return;
        }
        if (animToTop != null && animToTop.isRunning()) {
            isFinishAnimStart = true;
            if (animAlpha != null && animAlpha.isRunning()) {
                animAlpha.reverse();
            }
            // This is added beside the slide-in's own listener. That listener also sees this end
            // but skips loading because isFinishAnimStart is already true.
            animToTop.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animToTop.reverse();

        } else {
            ObjectAnimator.ofFloat(view_bg, "alpha", 1f, 0f).setDuration(ANIM_RUNTIME).start();
            ObjectAnimator anim_y = ObjectAnimator.ofFloat(rl_content, "translationY", 0f, DensityUtil.getScreenHeight(this));
            anim_y.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isFinishAnimStart = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isFinishAnimStart = false;
                    Intent intent = null;
                    // The result intent's target class follows type, and "count" carries the total
                    // back, including any posts made here.
                    if ("house".equals(CommentActivity.this.type)) {
                        intent = new Intent(CommentActivity.this, HouseDetailsActivity.class);
                    } else if ("houseImage".equals(CommentActivity.this.type)) {
                        intent = new Intent(CommentActivity.this, HouseImageActivity.class);
                    } else if ("subject".equals(CommentActivity.this.type)) {
                        intent = new Intent(CommentActivity.this, DefaultWebActivity.class);
                    }
                    intent.putExtra("count", count);
                    setResult(-1, intent);
                    finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            anim_y.setInterpolator(new DecelerateInterpolator());
            anim_y.setDuration(ANIM_RUNTIME).start();
        }
    }

    /**
     * Fetches the first page, with no lastId, under request 1005. For houseImage it also asks for
     * the total under 1009; other types keep the count from the intent.
     */
    @Override
    public void asynLoadData() {
        super.asynLoadData();
        if ("house".equals(type)) {
            netHelper.getRequest("/houseCase/" + id + "/comment", 1005);
        } else if ("houseImage".equals(type)) {
            netHelper.getRequest("/houseCaseImage/" + id + "/comment", 1005);
            netHelper.getRequest("/houseCaseImage/" + id + "/commentCount", 1009);
        } else if ("subject".equals(type)) {
            netHelper.getRequest("/subject/" + id + "/comment", 1005);
        }
    }

    /**
     * Id of the last comment held when the server last reported more pages; it is the cursor for
     * the next 1011 request.
     */
    long lastId = 0;
    /**
     * -1 posts a new comment; any other value is the id of the comment being replied to, and it is
     * reset to -1 after a successful post.
     */
    long targetId = -1;

    /**
     * Posts the trimmed input as JSON under request 1006: with targetId 42 and text "hi" the body
     * is {"content":"hi","targetId":42}, and with -1 only content is sent. Blank input only shows
     * a toast.
     */
    public void sendComment() {
        String content = et_comment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            UIHelper.showToastShort(app, "请输入评论内容!");
        } else {
            loadDialog.show();
            if (netHelper == null) {
                netHelper = new NetHelper(app, this);
            }
            try {
                String body;
                if (targetId == -1) {//添加
                    body = new JSONStringer().object()
                            .key("content").value(content)
                            .endObject().toString();
                } else {//回复评论
                    body = new JSONStringer().object()
                            .key("content").value(content)
                            .key("targetId").value(targetId)
                            .endObject().toString();
                }
                if ("house".equals(type)) {
                    netHelper.postRequestPutHeader("/houseCase/" + id + "/comment", body, 1006);
                } else if ("houseImage".equals(type)) {
                    netHelper.postRequestPutHeader("/houseCaseImage/" + id + "/comment", body, 1006);
                } else if ("subject".equals(type)) {
                    netHelper.postRequestPutHeader("/subject/" + id + "/comment", body, 1006);
                }
            } catch (Exception e) {
                // JSONStringer declares JSONException; if one is thrown, it is printed and no post
                // is made.
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles each response by the request code it was sent with: 1009 replaces the count with the
     * server total, 1005 loads the first page, 1006 handles a posted comment and 1011 appends a
     * later page.
     */
    @Override
    public void doSuccess(int what, String response) {
        switch (what) {
            case 1009:
                count = JSON.parseObject(response).getIntValue("count");
                tv_count.setText("评论 ( " + count + " )");
                break;
            case 1005:
                dismissLoadDialog();
                jsonObject = JSON.parseObject(response);
                // The field now points at a new list, which later pages and posts append to.
                listData = JSON.parseArray(jsonObject.getString("results"), CommentInfoBean.class);
                if (CollectionUtils.isNonempty(listData)) {
                    listView.setVisibility(View.VISIBLE);
                    adapter.resetData(listData);
                    // lastId moves only while more pages remain; e.g. a last item with id 57 and
                    // hasMore true gives lastId 57.
                    if (jsonObject.getBoolean("hasMore")) {
                        lastId = listData.get(listData.size() - 1).getId();
                    }
                    listencer.onCompleteLoad(jsonObject.getBoolean("hasMore"));
                } else {

                    // An empty first page focuses the input and opens the keyboard for a first
                    // comment; the list's visibility is left as it is.
                    et_comment.requestFocus();
                    et_comment.findFocus();
                    InputMethodUtil.openInputMethod(app, this);
                }
                break;
            case 1006://评论
                dismissLoadDialog();
                UIHelper.showToastShort(app, "发送成功");
                listView.setVisibility(View.VISIBLE);
                CommentInfoBean commentInfoBean = JSON.parseObject(response, CommentInfoBean.class);
                // The new comment is appended locally only when every page has been loaded; while
                // pages remain, the list is left unchanged. The count still rises either way, e.g.
                // from 12 to 13.
                if (!listencer.isHasMore()) {//已经加载完成
                    listData.add(commentInfoBean);
                    adapter.resetData(listData);
                    listView.smoothScrollToPosition(listData.size() - 1);
                }
                et_comment.setHint("添加评论...");
                et_comment.setText("");
                count++;
                tv_count.setText("评论 ( " + count + " )");

                targetId = -1;
                break;
            case 1011:
                jsonObject = JSON.parseObject(response);
                // The next page is appended to the list already held rather than replacing it, and
                // lastId then advances to its last item if more remain.
                listData.addAll(JSON.parseArray(jsonObject.getString("results"), CommentInfoBean.class));
                adapter.resetData(listData);
                listencer.onCompleteLoad(jsonObject.getBoolean("hasMore"));
                if (jsonObject.getBoolean("hasMore")) {
                    lastId = listData.get(listData.size() - 1).getId();
                }
                break;
        }
    }

    /**
     * A failed page lets the listener show its error state, a failed first load destroys the
     * dialog, and a failed post hides the dialog and shows a toast; a failed 1009 leaves the count
     * unchanged.
     */
    @Override
    public void doError(int what, int code, String message) {
        switch (what) {
            case 1011:
                listencer.loadError();
                break;
            case 1005:
                destoryLoadDialog();
                break;
            case 1006:
                dismissLoadDialog();
                UIHelper.showToastShort(app, "发送失败");
                break;
        }
    }

    /**
     * Delivered on the main thread, it reacts only to login results whose class name equals this
     * activity's simple name, the name passed to isGoToLogin on the send paths, and then posts the
     * current input.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventPostLoginResult result) {
        if (getClass().getSimpleName().equals(result.getClassName())) {
            sendComment();
        }
    }
}
