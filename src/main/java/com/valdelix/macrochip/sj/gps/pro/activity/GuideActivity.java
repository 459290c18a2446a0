/*
 * Shows a one-page guide pager, plays a voice prompt chosen by whether a firmware version is
 * known, and leaves for a control screen when the next button is pressed. init fills the drawable
 * id list, makes one ImageView per id and hands both lists to MyPageAdapter, which looks them up
 * by the same position. It builds dots only when there is more than one page. onPageSelected
 * passes the page index to setImageBackground, which moves the focused dot.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-page guide screen. It plays a voice prompt that depends on the link state, then continues
 * to the control screen of the drone's protocol.
 */
public class GuideActivity extends BaseActivity  implements ViewPager.OnPageChangeListener,AnalysisListener {
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.indicator_layout)
    LinearLayout indicatorGroup;//导航底部的小圆点
    @BindView(R.id.btn_next)
    CustomButton btnNext;
    /**
     * One ImageView per entry of imgIdArray, in the same order, because the adapter indexes both
     * lists with the same position.
     */
    private List<ImageView> pageView;
    private List<Integer> imgIdArray;
    /**
     * One dot per page, built in init only when there is more than one page.
     */
    private View[] indicators;



    /**
     * Static launcher: starts this screen from the given activity with a plain explicit intent.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, GuideActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        init();
    }


    private void init() {
        viewPager.addOnPageChangeListener(this);
        imgIdArray = new ArrayList<>();

        imgIdArray.add(R.drawable.icon_guide_1);


        // The prompt plays only when audio is switched on in the settings.
        if (SettingSPUtils.getInstance().isOpenAudio()) {
            // TextUtils.isEmpty is true for both null and "", so an unset firmware version plays
            // the not-connected prompt and any other value plays the connected one.
            if (TextUtils.isEmpty(PlayInfo.firmwareVer)) {
                SoundPoolUtils.play(R.raw.voice_aircraft_not_connected);
            } else {
                SoundPoolUtils.play(R.raw.voice_device_connected);
            }
        }

        pageView = new ArrayList<>();
        for (Integer imgId : imgIdArray) {
            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            pageView.add(view);
        }
        MyPageAdapter adapter = new MyPageAdapter();
        viewPager.setAdapter(adapter);

        // Only one drawable is added above, so this block is skipped and no dots are shown.
        if (imgIdArray.size() > 1) {
            //初始化底部圆点
            indicators = new View[imgIdArray.size()];
            for (int i = 0; i < indicators.length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                indicators[i] = imageView;
                // The first dot starts focused because the pager opens on page 0.
                if (i == 0) {
                    indicators[i].setBackgroundResource(R.drawable.indicator_focused);
                } else {
                    indicators[i].setBackgroundResource(R.drawable.indicator_unfocused);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Plain ints in LayoutParams are pixels, so each dot gets 5 px on each side.
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                indicatorGroup.addView(imageView, layoutParams);
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The modulo keeps the index within the page count. getCount returns the same size, so
        // position is normally already in range.
        int index = position % pageView.size();
        setImageBackground(index);
    }




    /**
     * Marks the dot at the selected index as focused and every other dot as unfocused. For
     * example, with 3 dots and selected = 1, dots 0 and 2 get indicator_unfocused and dot 1 gets
     * indicator_focused. One dot or fewer leaves the row unchanged.
     */
    private void setImageBackground(int selected) {
        if (indicators.length <= 1) {
            return;
        }
        for (int i = 0; i < indicators.length; i++) {
            if (i == selected) {
                indicators[i].setBackgroundResource(R.drawable.indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.drawable.indicator_unfocused);
            }
        }
    }


    /**
     * Data callback from AnalysisListener; received commands have no effect on this screen.
     */
    @Override
    public void data(int commandCode, byte[] bytes) {

    }

    /**
     * Reuses the prebuilt ImageViews instead of inflating new ones. instantiateItem adds the view
     * and returns that same view as the page key, which is why isViewFromObject can compare by
     * identity.
     */
    private class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageView.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = pageView.get(position);
            // The image is set each time the page is attached, so a page that was removed and
            // re-added still shows its drawable.
            imageView.setImageResource(imgIdArray.get(position));

            container.addView(imageView);
            return imageView;
        }
    }


    @OnClick(R.id.btn_next)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Writes the drone type to the log record before leaving.
                LogRecordUtils.addLog("客户码:" + SJBaseApplication.lgDroneType);
                // HACK_FLY goes to ControlHyActivity and every other protocol goes to
                // ControlLgActivity.
                startActivity(SJBaseApplication.protocol == ProtocolEnum.HACK_FLY ? ControlHyActivity.class : ControlLgActivity.class);
                // Finishing takes the guide out of the back stack, so pressing back on the control
                // screen does not return here.
                finish();
                break;
        }
    }
}
