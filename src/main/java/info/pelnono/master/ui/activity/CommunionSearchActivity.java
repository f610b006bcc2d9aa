/*
 * Drives a search screen where each non-empty edit of the box sends a keyword request and shows
 * the returned strings, while an empty box shows up to five recent searches in a list header area
 * and a row of hot tags in the footer. Every chosen term, whether from the search key, the search
 * button, a list row or a tag, goes through search(). search() moves the term to the front of the
 * history, saves it through CacheHelper, and then either opens the detail screen or hands the term
 * back to the caller. The handlers share searchContent, searchCache, searchList and tagList, and
 * server responses come back to doSuccess keyed by the request id passed to getRequest.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class CommunionSearchActivity extends NetWorkBaseActivity {


    TextView tv_search;
    EditText et_search;
    ImageView img_delete;
    ListView lv_content;
    ImageView img_clear;
    LinearLayout ll_header_all;
    ImageView image_back;
    View headerView;
    View footerView;
    TagFlowLayout tagflowlayout;
    LinearLayout ll_tag;
    TagAdapter tagAdapter;
    /**
     * Search history, newest first. It is filled from the stored cache in onRead, capped at five
     * entries by search(), and written back on every search.
     */
    List<String> searchCache = new ArrayList<>();
    /**
     * Latest keyword results; doSuccess swaps in a freshly parsed list rather than filling this
     * one.
     */
    List<String> searchList = new ArrayList<>();
    CacheHelper<List<String>> cacheHelper = new CacheHelper<>();
    LiveSearchAdapter liveSearchAdapter;
    MaterialDialog mMaterialDialog;

    private String searchContent = null;
    public static final String SEARCH_CACHENAME = "SEARCH_COMMUNION_CACHENAME";
    /**
     * True when the screen is opened without a term, so search() opens the detail screen. False
     * when the caller passed a term, so search() returns the term as an activity result instead.
     */
    private boolean isNeedOpenSearchDetail = true;

    @Override
    public void initObject(Bundle savedInstanceState) {
        searchContent = getIntent().getStringExtra("searchContent");

        // A missing or empty extra becomes "" so that the length() call in onRead cannot hit null;
        // only a real prefilled term switches to result mode.
        if (TextUtils.isEmpty(searchContent))
            searchContent = "";
        else
            isNeedOpenSearchDetail = false;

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
        headerView = getLayoutInflater().inflate(R.layout.layout_live_search_header, null);
        img_clear = (ImageView) headerView.findViewById(R.id.img_clear);
        ll_header_all = (LinearLayout) headerView.findViewById(R.id.ll_header_all);
        footerView = getLayoutInflater().inflate(R.layout.layout_communion_search_footer, null);
        tagflowlayout = (TagFlowLayout) footerView.findViewById(R.id.tagflowlayout);
        ll_tag = (LinearLayout) footerView.findViewById(R.id.ll_tag);
        // The header holds the clear-history button and the footer holds the hot tags, so both
        // scroll with the list rows.
        lv_content.addHeaderView(headerView);
        lv_content.addFooterView(footerView);
        // The history header stays hidden until onRead finds stored entries, or until the box is
        // emptied with history present.
        ll_header_all.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        liveSearchAdapter = new LiveSearchAdapter(app, searchList);
        lv_content.setAdapter(liveSearchAdapter);
        // Each tag becomes an inflated row whose click sets the term and calls search() directly,
        // without going through the text box or the empty-input check.
        tagAdapter = new TagAdapter<String>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                View view = LayoutInflater.from(app).inflate(R.layout.imagetype_item_house, null);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_type.setText(tag);
                tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchContent = tag;
                        search();
                    }
                });
                return view;
            }
        };
        tagflowlayout.setAdapter(tagAdapter);
        // Stored history is added to searchCache and shown only when no term was prefilled. In
        // every case the box then receives searchContent with the cursor placed at its end.
        cacheHelper.openObject(SEARCH_CACHENAME, new CacheHelper.CacheListener<List<String>>() {
            @Override
            public void onRead(List<String> object) {
                if (CollectionUtils.isNonempty(object)) {
                    searchCache.addAll(object);
                    if (TextUtils.isEmpty(searchContent)) {
                        liveSearchAdapter.resetData(searchCache);
                        ll_header_all.setVisibility(View.VISIBLE);
                    }
                }
                et_search.setText(searchContent);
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
        //监听输入框
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every keystroke sends a request, and asynLoadData closes the one in flight
                // first, so results follow the newest text.
                if (s.length() > 0) {
                    // The tag area is hidden in both branches. Clearing the box shows it again once
                    // at least one hot tag is loaded.
                    ll_tag.setVisibility(View.GONE);
                    searchContent = s.toString();
                    asynLoadData(searchContent);
                    img_delete.setVisibility(View.VISIBLE);
                } else {
                    // Emptying the box closes any pending keyword request. Hot tags are requested
                    // only while tagList is empty; otherwise the already loaded tags are shown
                    // again.
                    if (netHelper != null)
                        netHelper.closeRequest();
                    ll_tag.setVisibility(View.GONE);
                    if (!CollectionUtils.isNonempty(tagList))
                        getTagList();
                    else
                        ll_tag.setVisibility(View.VISIBLE);
                    img_delete.setVisibility(View.GONE);
                    // The highlight term is cleared before the list switches back to history, and
                    // the header shows only if history exists.
                    liveSearchAdapter.clearSearchText();
                    liveSearchAdapter.resetData(searchCache);
                    if (CollectionUtils.isNonempty(searchCache))
                        ll_header_all.setVisibility(View.VISIBLE);
                    else
                        ll_header_all.setVisibility(View.GONE);
                }
            }
        });

        //监听回车
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action is consumed; returning false for other actions leaves
                // them to default handling. Whitespace-only input is trimmed to empty and gets a
                // toast instead of a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchContent = et_search.getText().toString().trim();
                    if (TextUtils.isEmpty(searchContent))
                        UIHelper.showToastShort(app, "请输入搜索内容!");
                    else
                        search();
                    return true;
                }
                return false;
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same trim-and-check as the keyboard search action, so both entry
                // points reject blank input alike.
                searchContent = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(searchContent))
                    UIHelper.showToastShort(app, "请输入搜索内容!");
                else
                    search();
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" runs the empty branch of afterTextChanged, which restores the history
                // and the tags.
                et_search.setText("");
            }
        });

        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built on first use and reused afterwards. Confirming clears the
                // in-memory history, the list, the header and the stored cache entry together.
                if (mMaterialDialog == null) {
                    mMaterialDialog = new MaterialDialog(CommunionSearchActivity.this)
                            .setTitle("提示")
                            .setMessage("确认删除全部历史记录?")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            })
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    searchCache.clear();
                                    liveSearchAdapter.resetData(searchCache);
                                    ll_header_all.setVisibility(View.GONE);
                                    cacheHelper.removeObject(SEARCH_CACHENAME);
                                }
                            });
                }
                // The keyboard is closed first so it does not cover the dialog.
                InputMethodUtil.closeInputMethod(app, CommunionSearchActivity.this);
                mMaterialDialog.show();
            }
        });

        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header, and the adapter returned here is the list's
                // wrapping adapter, whose header and footer rows give null data. The empty check
                // therefore stops taps on them from searching.
                searchContent = (String) parent.getAdapter().getItem(position);
                if (!TextUtils.isEmpty(searchContent))
                    search();
            }
        });
    }

    List<String> tagList = new ArrayList<>();

    /**
     * The response arrives in doSuccess under id 1041.
     */
    public void getTagList() {
        super.asynLoadData();
        netHelper.getRequest("/tag/hot", 1041);
    }

    /**
     * The keyword is URL-encoded as UTF-8, so "a b" is sent as "a+b". If encoding or the request
     * throws, the stack trace is printed and nothing else happens.
     */
    public void asynLoadData(String keyword) {
        super.asynLoadData();
        try {
            netHelper.closeRequest();
            netHelper.getRequest("/discuss/search/history?kw=" + URLEncoder.encode(keyword, "UTF-8"), 1106);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        switch (what) {
            // Keyword results hide the history header and pass the current term to the adapter
            // before the new rows are shown.
            case 1106:
                searchList.clear();
                try {
                    ll_header_all.setVisibility(View.GONE);
                    searchList = JSON.parseArray(response, String.class);
                    liveSearchAdapter.setSearchText(searchContent);
                    liveSearchAdapter.resetData(searchList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1041:
                try {
                    // If parsing fails, tagList stays empty, and the check below then hides the
                    // tag area.
                    tagList.clear();
                    try {
                        tagList.addAll(JSON.parseArray(response, String.class));
                        tagAdapter.notifyDataChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The tag layout and its container are both shown or both hidden, depending on
                    // whether any tag was parsed.
                    if (!CollectionUtils.isNonempty(tagList)) {
                        tagflowlayout.setVisibility(View.GONE);
                        ll_tag.setVisibility(View.GONE);
                    } else {
                        tagflowlayout.setVisibility(View.VISIBLE);
                        ll_tag.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
    }


    @Override
    public void onBackPressed() {
        // Used by the back arrow and by result mode in search(), so both leave with the same
        // fade-out animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_keep, R.anim.pop_fade_out);
    }

    private void search() {
        // The term is removed first so it appears once, then inserted at the front, and any sixth
        // entry is dropped. For example, [a,b,c,d,e] with "f" becomes [f,a,b,c,d,e] and then
        // [f,a,b,c,d]. Searching "c" on [a,b,c,d,e] gives [c,a,b,d,e] with nothing dropped.
        if (searchCache.contains(searchContent))
            searchCache.remove(searchContent);

        searchCache.add(0, searchContent);
        if (searchCache.size() > 5)
            searchCache.remove(5);

        // The whole list is saved after each search, so the stored history matches the in-memory
        // order.
        cacheHelper.saveObject(SEARCH_CACHENAME, searchCache);
        // Detail mode opens the detail screen and finishes this one. Result mode returns RESULT_OK
        // with the term under the "searchContent" extra and leaves through onBackPressed.
        if (isNeedOpenSearchDetail) {
            UIHelper.toCommunionSearchDetail(CommunionSearchActivity.this, searchContent);
            finish();
        } else {
            setResult(RESULT_OK, new Intent().putExtra("searchContent", searchContent));
            onBackPressed();
        }
    }
}
