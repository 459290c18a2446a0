/*
 * Runs the start screen. It shows the selected product name and a connection label, opens the
 * product picker, help, tutorial and video-editor screens, and gates the main control entry behind
 * runtime permissions. A Handler message loop, first fired 500 ms after onCreate and then every
 * second, reads shared connection state from PlayInfo, MyApplication and SJBaseApplication. It
 * uses that state to refresh the labels and requests relay support a limited number of times.
 * onCreate also starts a version check whose listener shows an optional or forced update dialog,
 * and onDestroy stops the loop and detaches that listener.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.bravetra.activity.MediaActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.utils.DroneCodeUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.valdelix.macrochip.sj.gps.pro.version.VersionBean;
import com.valdelix.macrochip.sj.gps.pro.version.VersionManager;
import com.valdelix.videoeditor.SelectActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The picker builds its items in this array's order, and the polling loop shows index 0 or 1
     * as the product name.
     */
    private static final String[] products = {"JY018", "JY05"};

    private static final int GET_PLAY_INFO = 2017;
    private int showFirmwareVersion;
    private PopupWindow productSelectPw;
    private int getPtzVersionCount = 0;
    /**
     * Counts relay-support requests made by the polling loop; it is never reset, so at most three
     * requests go out per activity instance.
     */
    private int getSupportRelayCount = 0;

    @BindView(R.id.product_name_tv)
    TextView productNameTv;
    @BindView(R.id.version_tv)
    TextView versionTv;
    @BindView(R.id.control_btn)
    TextView controlBtn;
    @BindView(R.id.learn_btn)
    Button learnBtn;
    @BindView(R.id.support_btn)
    Button supportBtn;
    @BindView(R.id.video_editor_btn)
    Button videoEditorBtn;
    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;


    /**
     * Each GET_PLAY_INFO message refreshes the views and posts the next one 1000 ms later, so the
     * loop runs until onDestroy removes pending messages.
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_PLAY_INFO:
                    // The label only shows whether a firmware version string has arrived; its text
                    // is the fixed connect string, not the version itself.
                    if (!TextUtils.isEmpty(PlayInfo.firmwareVer)) {
                        versionTv.setVisibility(View.VISIBLE);
                        versionTv.setText(R.string.text_connect);
                    } else {
                        versionTv.setVisibility(View.GONE);
                    }

                    if (MyApplication.isDeviceConnected()) {
                        // Four drone codes map to products[0] and one maps to products[1]; any
                        // other code leaves the label as it was. lgDroneType must be non-null here
                        // because equals is called on it.
                        if (SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMK01) || SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMK02) || SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMK04)) {
                            productNameTv.setText(products[0]);
                        } else if (SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMG01)) {
                            productNameTv.setText(products[0]);
                        } else if (SJBaseApplication.lgDroneType.equals(DroneCodeUtils.JYLGMJ01)) {
                            productNameTv.setText(products[1]);
                        }


                        // With the device connected from the first tick, requests go out on ticks
                        // one, two and three (count 1, 2, 3), and every later tick skips this
                        // call.
                        if (getSupportRelayCount < 3) {
                            getSupportRelayCount++;
                            SJBaseApplication.getSupportRelay();
                        }
                    }
                    myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        productNameTv.setOnClickListener(this);
        learnBtn.setOnClickListener(this);
        supportBtn.setOnClickListener(this);
        videoEditorBtn.setOnClickListener(this);
        // Restores the persisted drone type into shared state and resets relay support, so the
        // loop's requests start from false.
        SJBaseApplication.DRONE_TYPE = SettingSPUtils.getInstance().getDroneType();
        SJBaseApplication.supportRelay = false;
        initListener();
        // The first refresh runs after 500 ms instead of immediately; later ones follow at
        // one-second spacing.
        myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 500);

        // Both dialogs are non-cancelable. The optional one adds a cancel button, while in the
        // forced one confirm is the only way out, and confirm opens the update page through
        // VersionManager.
        VersionManager.getInstance().updateVersionData().setOnUpdateListener(new VersionManager.OnUpdateListener() {
            @Override
            public void onNotForce(VersionBean bean) {
                new AlertDialog.Builder(getContext()).setMessage("APP有新版本，建议更新").setPositiveButton("确定", (di, i) -> {
                    di.dismiss();
                    VersionManager.getInstance().startWeb(WelcomeActivity.this);
                }).setNegativeButton("取消", (di, i) -> {
                    di.dismiss();
                }).setCancelable(false).show();
            }

            @Override
            public void onForce(VersionBean bean) {
                new AlertDialog.Builder(getContext()).setMessage("APP有新版本，请更新").setPositiveButton("确定", (di, i) -> {
                    di.dismiss();
                    VersionManager.getInstance().startWeb(WelcomeActivity.this);
                }).setCancelable(false).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, which ends the self-reposting loop that
        // would otherwise keep touching views of the destroyed activity.
        myHandler.removeCallbacksAndMessages(null);
        // Clears the singleton's reference to the anonymous listener, which holds this activity.
        VersionManager.getInstance().setOnUpdateListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_name_tv:
                // The picker is built on the first tap and reused. Its sizes come from the anchor
                // label at that moment, so later size changes of the label are not reflected.
                if (productSelectPw == null) {
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER_HORIZONTAL);
                    layout.setBackgroundResource(R.drawable.product_name_select_bg);

                    final TypedValue value = new TypedValue();
                    // Resolves the theme's selectable background so each item gets the standard
                    // touch feedback; the styled array is recycled after the loop, as TypedArray
                    // requires.
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
                    int[] attribute = new int[]{android.R.attr.selectableItemBackground};
                    TypedArray array = getContext().getTheme().obtainStyledAttributes(value.resourceId, attribute);
                    for (int i = 0; i < products.length; i++) {
                        String product = products[i];
                        TextView textView = new TextView(getContext());
                        // Every item shares this id, so the same onClick switch handles all of
                        // them and tells them apart by the tag holding the product name.
                        textView.setId(R.id.product_item);
                        textView.setTag(product);
                        textView.setTextSize(16);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(product);
                        textView.setTextColor(Color.WHITE);
                        textView.setBackground(array.getDrawable(0));
                        // Each item is as tall as the tapped label, and the popup below is as wide
                        // as it.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, v.getHeight());
                        layout.addView(textView, params);
                        // Separators go only between items, so two products give item, 2-pixel
                        // white line, item.
                        if (i != products.length - 1) {
                            View lineView = new View(getContext());
                            lineView.setBackgroundColor(Color.WHITE);
                            layout.addView(lineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                        }
                        textView.setOnClickListener(this);
                    }
                    array.recycle();

                    productSelectPw = new PopupWindow(layout, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    productSelectPw.setFocusable(true);
                    // A background together with outside-touchable lets taps outside the popup
                    // close it; focusable lets the back key close it too.
                    productSelectPw.setBackgroundDrawable(new ColorDrawable(0));
                    productSelectPw.setOutsideTouchable(true);
                }
                // Shown 10 pixels below the label's lower edge.
                productSelectPw.showAsDropDown(v, 0, 10);
                break;
            case R.id.product_item:
                String item = (String) v.getTag();
                productNameTv.setText(item);
                if (productSelectPw != null) {
                    productSelectPw.dismiss();
                }
                // Resets relay support and writes the current shared drone type back to settings.
                SJBaseApplication.supportRelay = false;
                SettingSPUtils.getInstance().setDroneType(SJBaseApplication.DRONE_TYPE);
                break;
            case R.id.album_btn:
                new RxPermissions(this)
                        .request(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                LogUtils.i(granted);
                                if (granted) {
                                    SJBaseApplication.getInstance().initMainSaveFilePath();
                                    startActivity(MediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                                Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case R.id.video_editor_btn:
                // RxPermissions emits true only when both storage permissions are granted. The
                // save path is then initialised before SelectActivity receives it, and a refusal
                // or a request error shows the permission toast.
                new RxPermissions(this)
                        .request(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                LogUtils.i(granted);
                                if (granted) {
                                    SJBaseApplication.getInstance().initMainSaveFilePath();
                                    startActivity(SelectActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                                Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                            }
                        });
                break;
            case R.id.support_btn:
                startActivity(SupportItemActivity.class);
                break;
            case R.id.learn_btn:
                startActivity(TeachVideoActivity.class);
                break;
        }
    }

    private void initListener() {
        // A long press anywhere on the content layout opens the log list; returning false leaves
        // the event unconsumed.
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(LogListActivity.class);
                return false;
            }
        });
        // throttleFirst passes the first tap and drops any others within the next second, so a
        // double tap does not start two permission requests.
        RxView
                .clicks(controlBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // All five permissions must be granted before the save path is set up, the
                        // drone type is saved and GuideActivity starts; otherwise a toast reports
                        // the refusal.
                        new RxPermissions(WelcomeActivity.this)
                                .request(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                )
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) {
                                        LogUtils.i(granted);
                                        if (granted) {
                                            SJBaseApplication.getInstance().initMainSaveFilePath();
                                            SettingSPUtils.getInstance().setDroneType(SJBaseApplication.DRONE_TYPE);
                                            startActivity(GuideActivity.class);
                                        } else {
                                            showToast(R.string.error_permissions);
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        LogUtils.e(throwable);
                                        showToast(R.string.error_permissions);
                                    }
                                });
                    }
                });

    }
}
