/*
 * Picks a set of manual page drawables by language and DRONE_TYPE, shows them in a vertical pager,
 * and drives a button that steps one page down or jumps back to the top. The button's tag is the
 * shared state: onPageSelected writes 0 or 1 and the click listener reads it. onCreate must assign
 * imageIds before initView, because initView builds the adapter from that array. setListener must
 * run after initView, because it uses the views that initView looks up.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.sj.baselibrary.adapter.ImageAdapter;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.view.VerticalViewPager;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;

/**
 * description 快速入门
 */
public class QuickStartActivity extends BaseActivity{
    /**
     * These views are assigned with findViewById in initView, not by annotations.
     */
    ImageButton backBtn;
    CustomButton scrollBtn;
    VerticalViewPager imageVp;

    /**
     * Drawable ids in page order; its length also tells onPageSelected which page is the last.
     */
    private int [] imageIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_quick_start);
        ButterKnife.bind(this);

        // Chinese sets have 22 pages each. English sets have 25 for type 2 and 24 otherwise.
        if (AppUtils.isChinese()){
            // Type 2 gets its own 22-page Chinese set.
            if (SJBaseApplication.DRONE_TYPE == 2){
                imageIds = new int[]{R.drawable.img_support_f11s_zh_01,R.drawable.img_support_f11s_zh_02,R.drawable.img_support_f11s_zh_03,
                        R.drawable.img_support_f11s_zh_04,R.drawable.img_support_f11s_zh_05,R.drawable.img_support_f11s_zh_06,
                        R.drawable.img_support_f11s_zh_07,R.drawable.img_support_f11s_zh_08,R.drawable.img_support_f11s_zh_09,
                        R.drawable.img_support_f11s_zh_10,R.drawable.img_support_f11s_zh_11,R.drawable.img_support_f11s_zh_12,
                        R.drawable.img_support_f11s_zh_13,R.drawable.img_support_f11s_zh_14,R.drawable.img_support_f11s_zh_15,
                        R.drawable.img_support_f11s_zh_16,R.drawable.img_support_f11s_zh_17,R.drawable.img_support_f11s_zh_18,
                        R.drawable.img_support_f11s_zh_19,R.drawable.img_support_f11s_zh_20,R.drawable.img_support_f11s_zh_21,
                        R.drawable.img_support_f11s_zh_22};
            } else if (SJBaseApplication.DRONE_TYPE == 3) {
                // Type 3 gets its own 22-page Chinese set.
                imageIds = new int[]{
                        R.drawable.img_support_f7_zh_01,
                        R.drawable.img_support_f7_zh_02,
                        R.drawable.img_support_f7_zh_03,
                        R.drawable.img_support_f7_zh_04,
                        R.drawable.img_support_f7_zh_05,
                        R.drawable.img_support_f7_zh_06,
                        R.drawable.img_support_f7_zh_07,
                        R.drawable.img_support_f7_zh_08,
                        R.drawable.img_support_f7_zh_09,
                        R.drawable.img_support_f7_zh_10,
                        R.drawable.img_support_f7_zh_11,
                        R.drawable.img_support_f7_zh_12,
                        R.drawable.img_support_f7_zh_13,
                        R.drawable.img_support_f7_zh_14,
                        R.drawable.img_support_f7_zh_15,
                        R.drawable.img_support_f7_zh_16,
                        R.drawable.img_support_f7_zh_17,
                        R.drawable.img_support_f7_zh_18,
                        R.drawable.img_support_f7_zh_19,
                        R.drawable.img_support_f7_zh_20,
                        R.drawable.img_support_f7_zh_21,
                        R.drawable.img_support_f7_zh_22
                };
            } else if (SJBaseApplication.DRONE_TYPE == 5) {
                // Type 5 has a dedicated set only in Chinese. In English it falls through to the
                // default set.
                imageIds = new int[]{
                        R.drawable.img_support_f7s_zh_01,
                        R.drawable.img_support_f7s_zh_02,
                        R.drawable.img_support_f7s_zh_03,
                        R.drawable.img_support_f7s_zh_04,
                        R.drawable.img_support_f7s_zh_05,
                        R.drawable.img_support_f7s_zh_06,
                        R.drawable.img_support_f7s_zh_07,
                        R.drawable.img_support_f7s_zh_08,
                        R.drawable.img_support_f7s_zh_09,
                        R.drawable.img_support_f7s_zh_10,
                        R.drawable.img_support_f7s_zh_11,
                        R.drawable.img_support_f7s_zh_12,
                        R.drawable.img_support_f7s_zh_13,
                        R.drawable.img_support_f7s_zh_14,
                        R.drawable.img_support_f7s_zh_15,
                        R.drawable.img_support_f7s_zh_16,
                        R.drawable.img_support_f7s_zh_17,
                        R.drawable.img_support_f7s_zh_18,
                        R.drawable.img_support_f7s_zh_19,
                        R.drawable.img_support_f7s_zh_20,
                        R.drawable.img_support_f7s_zh_21,
                        R.drawable.img_support_f7s_zh_22
                };
            } else {
                // The default Chinese set of 22 pages, used for any type other than 2, 3 and 5.
                imageIds = new int[]{R.drawable.img_support_zh_01,R.drawable.img_support_zh_02,R.drawable.img_support_zh_03,
                        R.drawable.img_support_zh_04,R.drawable.img_support_zh_05,R.drawable.img_support_zh_06,
                        R.drawable.img_support_zh_07,R.drawable.img_support_zh_08,R.drawable.img_support_zh_09,
                        R.drawable.img_support_zh_10,R.drawable.img_support_zh_11,R.drawable.img_support_zh_12,
                        R.drawable.img_support_zh_13,R.drawable.img_support_zh_14,R.drawable.img_support_zh_15,
                        R.drawable.img_support_zh_16,R.drawable.img_support_zh_17,R.drawable.img_support_zh_18,
                        R.drawable.img_support_zh_19,R.drawable.img_support_zh_20,R.drawable.img_support_zh_21,
                        R.drawable.img_support_zh_22};
            }
        }else{
            if (SJBaseApplication.DRONE_TYPE == 2){
                // The English type 2 set has 25 pages, three more than its Chinese one.
                imageIds = new int[]{R.drawable.img_support_f11s_en_01,R.drawable.img_support_f11s_en_02,R.drawable.img_support_f11s_en_03,
                        R.drawable.img_support_f11s_en_04,R.drawable.img_support_f11s_en_05,R.drawable.img_support_f11s_en_06,
                        R.drawable.img_support_f11s_en_07,R.drawable.img_support_f11s_en_08,R.drawable.img_support_f11s_en_09,
                        R.drawable.img_support_f11s_en_10,R.drawable.img_support_f11s_en_11,R.drawable.img_support_f11s_en_12,
                        R.drawable.img_support_f11s_en_13,R.drawable.img_support_f11s_en_14,R.drawable.img_support_f11s_en_15,
                        R.drawable.img_support_f11s_en_16,R.drawable.img_support_f11s_en_17,R.drawable.img_support_f11s_en_18,
                        R.drawable.img_support_f11s_en_19,R.drawable.img_support_f11s_en_20,R.drawable.img_support_f11s_en_21,
                        R.drawable.img_support_f11s_en_22,R.drawable.img_support_f11s_en_23,R.drawable.img_support_f11s_en_24,
                        R.drawable.img_support_f11s_en_25};
            } else if (SJBaseApplication.DRONE_TYPE == 3) {
                // 24 pages; the trailing comma after the last id is allowed in a Java array
                // initializer and adds no element.
                imageIds = new int[]{
                        R.drawable.img_support_f7_en_01,
                        R.drawable.img_support_f7_en_02,
                        R.drawable.img_support_f7_en_03,
                        R.drawable.img_support_f7_en_04,
                        R.drawable.img_support_f7_en_05,
                        R.drawable.img_support_f7_en_06,
                        R.drawable.img_support_f7_en_07,
                        R.drawable.img_support_f7_en_08,
                        R.drawable.img_support_f7_en_09,
                        R.drawable.img_support_f7_en_10,
                        R.drawable.img_support_f7_en_11,
                        R.drawable.img_support_f7_en_12,
                        R.drawable.img_support_f7_en_13,
                        R.drawable.img_support_f7_en_14,
                        R.drawable.img_support_f7_en_15,
                        R.drawable.img_support_f7_en_16,
                        R.drawable.img_support_f7_en_17,
                        R.drawable.img_support_f7_en_18,
                        R.drawable.img_support_f7_en_19,
                        R.drawable.img_support_f7_en_20,
                        R.drawable.img_support_f7_en_21,
                        R.drawable.img_support_f7_en_22,
                        R.drawable.img_support_f7_en_23,
                        R.drawable.img_support_f7_en_24,
                };
            } else {
                // The default English set of 24 pages, used for type 5 and for every type other
                // than 2 and 3.
                imageIds = new int[]{R.drawable.img_support_en_01,R.drawable.img_support_en_02,R.drawable.img_support_en_03,
                        R.drawable.img_support_en_04,R.drawable.img_support_en_05,R.drawable.img_support_en_06,
                        R.drawable.img_support_en_07,R.drawable.img_support_en_08,R.drawable.img_support_en_09,
                        R.drawable.img_support_en_10,R.drawable.img_support_en_11,R.drawable.img_support_en_12,
                        R.drawable.img_support_en_13,R.drawable.img_support_en_14,R.drawable.img_support_en_15,
                        R.drawable.img_support_en_16,R.drawable.img_support_en_17,R.drawable.img_support_en_18,
                        R.drawable.img_support_en_19,R.drawable.img_support_en_20,R.drawable.img_support_en_21,
                        R.drawable.img_support_en_22,R.drawable.img_support_en_23,R.drawable.img_support_en_24};
            }
        }
        initView();
        setListener();
    }

    private void initView() {
        backBtn = findViewById(R.id.back_btn);
        scrollBtn = findViewById(R.id.scroll_btn);
        imageVp = findViewById(R.id.image_vp);
        // Tag 0 means "step forward". It is set here because the click listener unboxes the tag,
        // which would fail on null, and the first page does not trigger onPageSelected.
        scrollBtn.setTag(0);
        imageVp.setAdapter(new ImageAdapter(getContext(),imageIds));
    }

    private void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        scrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tag 0 advances one page and tag 1 returns to page 0. With 22 images, a tap on
                // page 20 moves to page 21. onPageSelected(21) then sets tag 1 and the up icon, so
                // the next tap jumps back to the top.
                if ((Integer) scrollBtn.getTag() == 0){
                    imageVp.setCurrentItem(imageVp.getCurrentItem()+1);
                }else{
                    imageVp.setCurrentItem(0);
                }
            }
        });
        // setOnPageChangeListener keeps a single listener, so setting another one here would
        // replace this one.
        imageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page before the last shows the down arrow with tag 0. The last page, index
                // length - 1, shows the up arrow with tag 1.
                if (position < imageIds.length - 1){
                    scrollBtn.setImageResource(R.drawable.ic_scroll_dawn);
                    scrollBtn.setTag(0);
                }else{
                    scrollBtn.setImageResource(R.drawable.ic_scroll_up);
                    scrollBtn.setTag(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
