/*
 * Shows a fullscreen menu of tutorial entries. Clicking one of six text items starts
 * WebVideoActivity with the matching address from VideoUrls, and the back button closes the
 * screen. Click wiring comes from the binding class that ButterKnife.bind attaches, which routes
 * every listed view to onClick.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.model.VideoUrls;

public class TeachVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_teach_video);
        // Must follow setContentView, because the binding looks up the seven clickable views in
        // the inflated layout and fails if any is absent.
        ButterKnife.bind(this);
    }

    /**
     * Only views in this id list reach the method; each listed id has its own case below.
     */
    @OnClick({R.id.back_btn, R.id.text1_tv, R.id.text2_tv, R.id.text3_tv, R.id.text4_tv, R.id.text5_tv, R.id.text6_tv})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.text1_tv:
                startActivity(WebVideoActivity.intent(this, VideoUrls.getUnboxing()));
                break;
            case R.id.text2_tv:
                startActivity(WebVideoActivity.intent(this, VideoUrls.getRemoteControl()));
                break;
            case R.id.text3_tv:
                startActivity(WebVideoActivity.intent(this, VideoUrls.getFirstFlight()));
                break;
            case R.id.text4_tv:
                startActivity(WebVideoActivity.intent(this, VideoUrls.getAerialPhotography()));
                break;
            case R.id.text5_tv:
                startActivity(WebVideoActivity.intent(this, VideoUrls.getMultimediaEditing()));
                break;
            case R.id.text6_tv:
                startActivity(WebVideoActivity.intent(this, VideoUrls.getFindingAircraft()));
                break;
        }
    }
}
