/*
 * Runs a search screen that shows saved search history and live suggestions from the server, and
 * can return the chosen term to the screen that opened it. initObject reads an optional preset
 * term, and initData loads the stored history asynchronously before putting that term in the box.
 * While the box has text, each edit requests suggestions, and doSuccess swaps them into the list.
 * When the box is empty, the history list comes back with its clear-all header. Every submission
 * path (keyboard action, search button, list tap) ends in search(), which updates and saves the
 * history and then leaves the screen.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.LiveSearchAdapter;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.InputMethodUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class LiveSearchActivity extends NetWorkBaseActivity {

    /**
     * Key under which cacheHelper stores, reads and deletes the history list.
     */
    public static final String SEARCH_CACHENAME = "SEARCH_CACHENAME";
    LinearLayout ll_header_all;
    //搜索
    TextView tv_search;
    //搜索框
    EditText et_search;
    //删除搜索框内容
    ImageView img_delete;
    //数据
    ListView lv_content;
    LiveSearchAdapter liveSearchAdapter;
    //  返回
    ImageView image_back;
    View headerView;
    MaterialDialog mMaterialDialog;
    ImageView img_clear;
    /**
     * History terms, newest first; search() trims it to ten entries, and the adapter is reset to
     * it whenever the box is empty.
     */
    List<String> searchCache = new ArrayList<String>();
    /**
     * Suggestions from the server; doSuccess replaces this reference with each freshly parsed
     * list.
     */
    List<String> searchList = new ArrayList<String>();
    CacheHelper<List<String>> cacheHelper = new CacheHelper<List<String>>();

    private String searchContent = null;
    /**
     * True when no preset term was passed in. search() then opens the detail screen; otherwise it
     * hands the term back to the caller as a result.
     */
    private boolean isNeedOpenSearchDetail = true;


    @Override
    public void initObject(Bundle savedInstanceState) {
        // A missing or empty extra becomes "", so the later setText and length() calls in initData
        // never see null, and a real preset term switches search() to result mode.
        searchContent = getIntent().getStringExtra("searchContent");
        if (TextUtils.isEmpty(searchContent)) {
            searchContent = "";
        } else {
            isNeedOpenSearchDetail = false;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_live_search;
    }

    @Override
    public void initView() {
        tv_search = (TextView) findViewById(R.id.tv_search);
        et_search = (EditText) findViewById(R.id.et_search);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        lv_content = (ListView) findViewById(R.id.lv_content);
        image_back = (ImageView) findViewById(R.id.image_back);

        // The header holds the clear-all button and stays hidden until there is history to show.
        headerView = getLayoutInflater().inflate(R.layout.layout_live_search_header, null);
        img_clear = (ImageView) headerView.findViewById(R.id.img_clear);
        ll_header_all = (LinearLayout) headerView.findViewById(R.id.ll_header_all);
        // Because of this header, list positions are shifted by one, and the header row itself has
        // no data item.
        lv_content.addHeaderView(headerView);
        ll_header_all.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        liveSearchAdapter = new LiveSearchAdapter(app, searchList);
        lv_content.setAdapter(liveSearchAdapter);

        cacheHelper.openObject(SEARCH_CACHENAME, new CacheHelper.CacheListener<List<String>>() {
            @Override
            public void onRead(List<String> object) {
                // History is shown only when there is no preset term; with a preset term, the
                // setText below fills the box, which leads to a suggestion request instead.
                if (CollectionUtils.isNonempty(object)) {
                    searchCache.addAll(object);
                    if (TextUtils.isEmpty(searchContent)) {
                        liveSearchAdapter.resetData(searchCache);
                        ll_header_all.setVisibility(View.VISIBLE);
                    }
                }
                et_search.setText(searchContent);
                // Puts the cursor after the preset text.
                et_search.setSelection(searchContent.length());
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even a single character, triggers a request with the
                // untrimmed text. An empty box restores the history, and shows the header only if
                // the history has entries.
                if (s.length() > 0) {
                    searchContent = s.toString();
                    asynLoadData(searchContent);
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    img_delete.setVisibility(View.GONE);
                    liveSearchAdapter.clearSearchText();
                    liveSearchAdapter.resetData(searchCache);
                    if (CollectionUtils.isNonempty(searchCache)) {
                        ll_header_all.setVisibility(View.VISIBLE);
                    } else {
                        ll_header_all.setVisibility(View.GONE);
                    }
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimming means text made only of spaces counts as empty and gets the toast
                    // instead of a search. Returning true consumes the search key in both cases.
                    searchContent = et_search.getText().toString().trim();
                    if (TextUtils.isEmpty(searchContent)) {
                        UIHelper.showToastShort(app, "请输入搜索内容!");
                    } else {
                        search();
                    }
                    return true;
                }
                return false;
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the keyboard search action, so a button tap and the search key
                // behave the same.
                searchContent = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(searchContent)) {
                    UIHelper.showToastShort(app, "请输入搜索内容!");
                } else {
                    search();
                }
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which restores the history view.
                et_search.setText("");
            }
        });

        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is built on first use and reused on later taps.
                if (mMaterialDialog == null) {
                    mMaterialDialog = new MaterialDialog(LiveSearchActivity.this)
                            .setTitle("提示")
                            .setMessage("确认删除全部历史记录?")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            }
                            )
                            .setPositiveButton("确认",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog.dismiss();
                                            // History is cleared in memory, in the list and in
                                            // storage together, so it stays empty on the next
                                            // launch.
                                            searchCache.clear();
                                            liveSearchAdapter.resetData(searchCache);
                                            ll_header_all.setVisibility(View.GONE);
                                            cacheHelper.removeObject(SEARCH_CACHENAME);
                                        }
                                    }
                            );
                }
                // The keyboard is closed first so it doesn't cover the dialog.
                InputMethodUtil.closeInputMethod(app, LiveSearchActivity.this);
                mMaterialDialog.show();
            }
        });

        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() wraps the header, so for a tap on row 1 with history [a, b]
                // the item is "a". Tapping the header gives no item, which the empty check below
                // filters out.
                searchContent = (String) parent.getAdapter().getItem(position);
                if (!TextUtils.isEmpty(searchContent)) {
                    search();
                }
            }
        });
    }

    public void asynLoadData(String keyword) {
        super.asynLoadData();
        try {
            // Any earlier request is closed before the new one, so one request per keystroke is
            // sent. The keyword is URL-encoded as UTF-8, for example a space becomes "+".
            netHelper.closeRequest();
            netHelper.getRequest("/search/history?kw=" + URLEncoder.encode(keyword, "UTF-8"), 1106);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        // A response that arrives after the box was cleared is dropped, so it cannot replace the
        // history view.
        if (et_search.getText().length() == 0) {
            return;
        }
        searchList.clear();

        try {
            // Suggestions and the history header are never shown together.
            ll_header_all.setVisibility(View.GONE);
            searchList = JSON.parseArray(response, String.class);
            // The adapter is given the current term along with the new list.
            liveSearchAdapter.setSearchText(searchContent);
            liveSearchAdapter.resetData(searchList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed(), this sets the exit animation for every back path,
        // including the one in search().
        overridePendingTransition(R.anim.anim_keep, R.anim.pop_fade_out);
    }

    /**
     * 处理搜索事件，保存历史记录并跳转到搜索结果或返回搜索内容
     */
    private void search() {
        //保存10个历史记录
        if (searchCache.contains(searchContent)) {
            // Removing an existing copy and then inserting it at index 0 moves a repeated term to
            // the front. For example, [a, b, c] with "b" becomes [b, a, c].
            searchCache.remove(searchContent);
        }

        searchCache.add(0, searchContent);
        // At most one entry is added per call, so removing index 10 keeps the list at ten. An
        // eleventh term drops the oldest.
        if (searchCache.size() > 10) {
            searchCache.remove(10);
        }
        // The whole list is saved after every search, so the history survives even when the screen
        // finishes right away.
        cacheHelper.saveObject(SEARCH_CACHENAME, searchCache);

        if (isNeedOpenSearchDetail) {
            UIHelper.toLiveSearchDetail(this, searchContent);
            finish();
        } else {
            // The result uses the same "searchContent" key that initObject reads, so a caller can
            // pass a term in and read the chosen one back.
            setResult(RESULT_OK, new Intent().putExtra("searchContent", searchContent));
            onBackPressed();
        }
    }

}
