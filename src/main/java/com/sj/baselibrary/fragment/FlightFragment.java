/*
 * Lists the stored flight summaries and, on a tap, reads that flight's samples and draws them as a
 * line on the map. The list and the flights field are rebuilt in onViewCreated and each time the
 * fragment is shown again. The map view gets the fragment's lifecycle calls.
 */
package com.sj.baselibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.dao.FlightDao;
import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.utils.SharedPreferencesUtils;
import com.sj.baselibrary.view.Custom2MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The flight-record tab: the flights FlightDao stored, newest list each time the tab is shown; a
 * tap draws that flight's route on the map, which also marks the drone's last known position.
 */
public class FlightFragment extends Fragment {

    private ListView flightLv;
    private Custom2MapView mapView;
    private FlightDao flightDao;
    /**
     * Kept in the order of the adapter's rows, so a clicked position indexes the same flight.
     */
    private List<FlyInfoBean> flights;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_flight, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flightLv = view.findViewById(R.id.flight_lv);
        flightLv.setEmptyView(view.findViewById(R.id.empty_tv));
        mapView = view.findViewById(R.id.flight_map);
        mapView.init(getContext());
        // Runs once the map can draw, and marks the drone's last saved position and heading.
        mapView.setOnMapReadyListener(() -> {
            // 0 in either coordinate means no position was ever saved.
            double[] last = SharedPreferencesUtils.getInstance().getPlaneLastLocation();
            if (last[0] != 0 && last[1] != 0) {
                mapView.setSeekDroneLocation(last[0], last[1], SharedPreferencesUtils.getInstance().getLastAngle());
            }
        });
        flightDao = new FlightDao(getContext());
        flightLv.setOnItemClickListener((parent, itemView, position, id) -> {
            List<LngLat> route = new ArrayList<>();
            // queryDetail returns samples oldest first, so the line follows the flight's path.
            for (FlyDetailInfoBean detail : flightDao.queryDetail(flights.get(position).getDetail_id())) {
                // Samples with a 0 longitude or latitude are left out, the same test used for the
                // saved last position.
                if (detail.getLon() != 0 && detail.getLat() != 0) {
                    route.add(new LngLat(detail.getLon(), detail.getLat()));
                }
            }
            mapView.showLine(route);
        });
        showFlights();
    }

    private void showFlights() {
        flights = flightDao.queryAll();
        List<String> items = new ArrayList<>();
        for (FlyInfoBean flight : flights) {
            // A null address shows as an empty string rather than "null".
            items.add(getString(R.string.flight_record_item, flight.getLogDate(), flight.getFlightDuration(), flight.getMaxAltitude(),
                    flight.getMaxDistance(), flight.getMaxSpeed(), flight.getAddress() == null ? "" : flight.getAddress()));
        }
        flightLv.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires for show and hide transactions, not when the fragment first
        // appears; onViewCreated loads the list then.
        if (!hidden) {
            showFlights();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map's resources belong to the view, so they are released with it.
        mapView.onDestroy();
    }
}
