/*
 * Menu screen whose four buttons either close it or open the quick-start pages, the support image
 * screen or the teaching video screen. ButterKnife.bind must follow setContentView, because the
 * binding finds the buttons in the window's view tree.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;

public class SupportItemActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_support_item);
        ButterKnife.bind(this);
    }

    /**
     * One handler serves all four ids and picks the action by the clicked view's id. Any other id
     * is ignored.
     */
    @OnClick({R.id.back_btn, R.id.manual_btn, R.id.problems_btn, R.id.teach_btn})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.manual_btn:
                startActivity(QuickStartActivity.class);
                break;
            case R.id.problems_btn:
                startActivity(SupportActivity.class);
                break;
            case R.id.teach_btn:
                startActivity(TeachVideoActivity.class);
                break;
        }
    }
}
