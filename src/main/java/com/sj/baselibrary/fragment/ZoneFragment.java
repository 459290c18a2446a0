package com.sj.baselibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.utils.SettingSPUtils;

/**
 * The no-fly zone tab: one switch per kind of zone. A change is saved at once and the map redraws
 * its zones with it. The update button closes the settings and goes to
 * BaseControlActivity.callBackClick as the gimbal tab's buttons do.
 */
public class ZoneFragment extends Fragment {

    private final Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_zone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each switch's tag is the name of its ZoneSetting field, read and written through Gson.
        ViewGroup zoneLayout = view.findViewById(R.id.zone_layout);
        JsonObject saved = gson.toJsonTree(SettingSPUtils.getInstance().getZoneSetting()).getAsJsonObject();
        for (int i = 0; i < zoneLayout.getChildCount(); i++) {
            if (!(zoneLayout.getChildAt(i) instanceof Switch)) continue;
            Switch zoneSwitch = (Switch) zoneLayout.getChildAt(i);
            String field = (String) zoneSwitch.getTag();
            zoneSwitch.setChecked(saved.get(field).getAsBoolean());
            zoneSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                JsonObject setting = gson.toJsonTree(SettingSPUtils.getInstance().getZoneSetting()).getAsJsonObject();
                setting.addProperty(field, isChecked);
                SettingSPUtils.getInstance().saveZoneSettingBean(gson.fromJson(setting, ZoneSetting.class));
                ((BaseControlActivity) getActivity()).myMapView.updateShowNoFlyZone();
            });
        }
        view.findViewById(R.id.update_btn).setOnClickListener(v -> {
            ((DialogFragment) getParentFragment()).dismiss();
            ((BaseControlActivity) getActivity()).callBackClick(v);
        });
    }
}
