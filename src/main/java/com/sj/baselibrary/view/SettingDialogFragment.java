/*
 * Full-screen settings dialog with a column of tab buttons that switch child fragments in one
 * content area. onViewCreated looks up the buttons, wires the clicks and opens the params tab.
 * Each later click hides every existing tab fragment and clears all button highlights, then lazily
 * creates and shows the chosen tab. onResume refreshes the pan-tilt button state and sizes the
 * window. When the view is destroyed, an optional listener is told.
 */
package com.sj.baselibrary.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.fragment.FlightFragment;
import com.sj.baselibrary.fragment.ImageFragment;
import com.sj.baselibrary.fragment.MoreFragment;
import com.sj.baselibrary.fragment.PTZFragment;
import com.sj.baselibrary.fragment.ParamsFragment;
import com.sj.baselibrary.fragment.ZoneFragment;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

public class SettingDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * These views are assigned in onViewCreated. onResume, switchFragment and hideFragment all use
     * them, so they must not run before the view exists.
     */
    TextView paramsBtn, recordBtn, photoBtn, ptzBtn, zoneBtn;
    CustomButton moreBtn;

    /**
     * This is the child fragment manager, so the tab fragments live and die with this dialog
     * rather than with the host activity.
     */
    private FragmentManager manager;
    /**
     * Kept in a field, but a new transaction is started on every switchFragment call and committed
     * before it returns.
     */
    private FragmentTransaction transaction;

    private OnDismissListener onDismissListener;

    /**
     * Each tab fragment stays null until its tab is first opened. Once created it is reused, and
     * only hidden or shown after that.
     */
    private ParamsFragment paramsFragment;
    private FlightFragment flightFragment;
    private ImageFragment imageFragment;
    private MoreFragment moreFragment;
    private PTZFragment ptzFragment;
    private ZoneFragment zoneFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Dialog_FullScreen style has to be set in onCreate, before the dialog is created for
        // this fragment.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the pan-tilt button follows the current
        // BaseControlActivity.isFlying value each time the dialog comes back to the front.
        if (BaseControlActivity.isFlying) {
            ptzBtn.setEnabled(false);
        } else {
            ptzBtn.setEnabled(true);
        }

        // getDialog() is non-null here because the fragment is shown as a dialog. The window is
        // made to match its parent in both directions and anchored to the bottom.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paramsBtn = view.findViewById(R.id.params_btn);
        recordBtn = view.findViewById(R.id.record_btn);
        photoBtn = view.findViewById(R.id.photo_btn);
        moreBtn = view.findViewById(R.id.more_btn);
        ptzBtn = view.findViewById(R.id.ptz_btn);
        zoneBtn = view.findViewById(R.id.zone_btn);

        view.findViewById(R.id.back_btn).setOnClickListener(this);

        paramsBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        ptzBtn.setOnClickListener(this);
        zoneBtn.setOnClickListener(this);

        // The manager must be assigned before switchFragment, which uses it to begin the
        // transaction.
        manager = getChildFragmentManager();
        // The params tab opens first. This runs after all button lookups because hideFragment
        // clears the background of every button.
        switchFragment(R.id.params_btn);

        // The photo and pan-tilt tabs are hidden after the first switch. The zone tab is visible
        // only when AppUtils.isChinese() returns true.
        photoBtn.setVisibility(View.GONE);
        ptzBtn.setVisibility(View.GONE);
        if (AppUtils.isChinese()) {
            zoneBtn.setVisibility(View.VISIBLE);
        } else {
            zoneBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener runs each time this fragment's view is destroyed, after the superclass has
        // torn the view down.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SettingDialogFragment() {

    }

    @Override
    public void onClick(View view) {
        // The back button closes the dialog. Any other click passes the view id to switchFragment,
        // which highlights and shows the matching tab.
        int id = view.getId();
        if (id == R.id.back_btn) {
            this.dismiss();
        } else {
            switchFragment(id);
        }
    }

    /**
     * buttonId is a view id, not a position. All fragments are hidden, then one is shown, in the
     * same transaction. An unknown id leaves every tab hidden.
     */
    private void switchFragment(int buttonId) {
        // Each call starts a fresh transaction and overwrites the field.
        transaction = manager.beginTransaction();
        hideFragment(transaction);
        if (buttonId == R.id.params_btn) {
            paramsBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            // The fragment is added to content_layout only the first time. Adding it again would
            // create a duplicate, so later switches only show it.
            if (paramsFragment == null) {
                paramsFragment = new ParamsFragment();
                transaction.add(R.id.content_layout, paramsFragment);
            }
            transaction.show(paramsFragment);
        } else if (buttonId == R.id.record_btn) {
            recordBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (flightFragment == null) {
                flightFragment = new FlightFragment();
                transaction.add(R.id.content_layout, flightFragment);
            }
            transaction.show(flightFragment);
        } else if (buttonId == R.id.photo_btn) {
            photoBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (imageFragment == null) {
                imageFragment = new ImageFragment();
                transaction.add(R.id.content_layout, imageFragment);
            }
            transaction.show(imageFragment);
        } else if (buttonId == R.id.more_btn) {
            moreBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (moreFragment == null) {
                moreFragment = new MoreFragment();
                transaction.add(R.id.content_layout, moreFragment);
            }
            transaction.show(moreFragment);
        } else if (buttonId == R.id.ptz_btn) {
            ptzBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (ptzFragment == null) {
                ptzFragment = new PTZFragment();
                transaction.add(R.id.content_layout, ptzFragment);
            }
            transaction.show(ptzFragment);
        } else if (buttonId == R.id.zone_btn) {
            zoneBtn.setBackgroundResource(R.drawable.img_setting_item_bg);
            if (zoneFragment == null) {
                zoneFragment = new ZoneFragment();
                transaction.add(R.id.content_layout, zoneFragment);
            }
            transaction.show(zoneFragment);
        }

        // The commit is asynchronous, so the hide and show changes take effect when the fragment
        // manager next runs its pending transactions.
        transaction.commit();
    }

    /**
     * Only fragments created so far can be hidden; null ones are skipped. Every button then loses
     * its highlight, and switchFragment restores the highlight on the chosen one.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (paramsFragment != null) {
            transaction.hide(paramsFragment);
        }

        if (flightFragment != null) {
            transaction.hide(flightFragment);
        }

        if (imageFragment != null) {
            transaction.hide(imageFragment);
        }

        if (moreFragment != null) {
            transaction.hide(moreFragment);
        }

        if (ptzFragment != null) {
            transaction.hide(ptzFragment);
        }

        if (zoneFragment != null) {
            transaction.hide(zoneFragment);
        }

        // A resource id of 0 removes the background entirely.
        paramsBtn.setBackgroundResource(0);
        recordBtn.setBackgroundResource(0);
        photoBtn.setBackgroundResource(0);
        moreBtn.setBackgroundResource(0);
        ptzBtn.setBackgroundResource(0);
        zoneBtn.setBackgroundResource(0);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
