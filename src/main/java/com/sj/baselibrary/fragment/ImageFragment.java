/*
 * Binds the photo-quality radio group to the saved setting. The adjust button closes the parent
 * settings dialog before passing the click to the activity.
 */
package com.sj.baselibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.utils.SettingSPUtils;

/**
 * The photo tab: the photo quality kept by SettingSPUtils, and the image adjust button, which
 * closes the settings and goes to BaseControlActivity.callBackClick as the gimbal tab's buttons
 * do.
 */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup qualityRg = view.findViewById(R.id.photo_quality_rg);
        // Any saved value other than 6K shows the 4K button.
        qualityRg.check(SettingSPUtils.getInstance().getPhotoQuality() == SettingSPUtils.PHOTO_QUALITY_6K ? R.id.photo_6k_rb : R.id.photo_4k_rb);
        // The listener is added after check, so the initial selection is not saved back.
        qualityRg.setOnCheckedChangeListener((group, checkedId) -> SettingSPUtils.getInstance().setPhotoQuality(
                checkedId == R.id.photo_6k_rb ? SettingSPUtils.PHOTO_QUALITY_6K : SettingSPUtils.PHOTO_QUALITY_4K));
        // The parent fragment must be a DialogFragment and the activity a BaseControlActivity, or
        // the casts throw ClassCastException. The dialog is dismissed before the click is handed
        // on.
        view.findViewById(R.id.adjust_btn).setOnClickListener(v -> {
            ((DialogFragment) getParentFragment()).dismiss();
            ((BaseControlActivity) getActivity()).callBackClick(v);
        });
    }
}
