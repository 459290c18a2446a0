/*
 * Shows one support image, chosen by language and by whether DRONE_TYPE is 4, with a back button.
 * It counts rapid taps on the image and opens LogListActivity.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class SupportActivity extends BaseActivity {

    private ImageView imageView;

    /**
     * Time of the previous tap in milliseconds; 0 makes the first tap count as slow.
     */
    private long clickTime = 0;
    /**
     * Number of consecutive taps, each within 700 ms of the one before.
     */
    private int clickCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_support);

        imageView = findViewById(R.id.image_iv);
        if (AppUtils.isChinese()) {
            // DRONE_TYPE 4 has its own image and every other type shares the generic one.
            imageView.setBackgroundResource(SJBaseApplication.DRONE_TYPE == 4 ? R.drawable.img_support_s20r_zh : R.drawable.img_support_zh);
        } else {
            imageView.setBackgroundResource(SJBaseApplication.DRONE_TYPE == 4 ? R.drawable.img_support_s20r_en : R.drawable.img_support_en);
        }


        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Eight quick taps in a row open the log list
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long time = System.currentTimeMillis();
                // The first tap sets the count to 0, and each quick tap after it adds 1. The list
                // therefore opens on the ninth tap: the first gives 0 and the next eight raise the
                // count to 8. A pause of 700 ms or more starts the count over.
                if ((time - clickTime) < 700){
                    clickCount ++;
                }else{
                    clickCount = 0;
                }
                clickTime = time;
                if (clickCount >= 8){
                    // Resetting lets a new run of taps open the list again.
                    clickCount = 0;
                    startActivity(LogListActivity.class);
                }
            }
        });
    }
}
