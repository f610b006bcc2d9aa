/*
 * Shows one system message, with a fixed title and body text taken from the "content" intent
 * extra; initData sets the text into the TextView that initView found.
 */
package info.pelnono.master.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.ui.activity.base.BaseActivity;

//消息详细页
public class MessageInfoActivity extends BaseActivity {
    TextView tv_content;
    @Override
    public void initView() {
        setBack();
        setTitle("系统消息");
        tv_content= (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void initData() {
        tv_content.setText(getIntent().getStringExtra("content"));
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_messageinfo;
    }
}
