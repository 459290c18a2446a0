/*
 * Hosts one of two map engines, AMap or Google Maps, inside a FrameLayout; which one is decided
 * once in init, from the last known position's region or, with no fix, from AppUtils.isChinese.
 * The host must call init and forward onResume, onPause and onDestroy; after init the view
 * receives location fixes itself and draws the user marker. Drone and seek-drone positions arrive
 * as WGS-84 longitude and latitude: the AMap branches convert them to GCJ-02 before drawing, and
 * the Google branches use them as given. isMapReady turns true 1.5 s after the engine reports
 * ready, and until then drone updates and orientation changes are dropped.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.sj.baselibrary.R;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.utils.CoordinateTransformUtil;
import com.sj.baselibrary.utils.RegionUtils;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图辅助
 */


public class Custom2MapView extends FrameLayout implements LocationListener {


    /**
     * AMap widget, created only when init picks AMap; otherwise it stays null, which is why the
     * lifecycle methods check it.
     */
    private TextureMapView aMapView;

    private AMap aMap;
    /**
     * User, live-drone and seek-drone markers on AMap; each is added on its first position and
     * moved on later ones.
     */
    private Marker aMyMarker, aDroneMarker, aSeekDroneMarker;
    private Circle gCircle;
    /**
     * Two-point line from the user marker to the seek-drone marker on AMap, added on the first
     * updateSeekDroneLine call with both markers present and then reused.
     */
    protected Polyline aHomePolyline;


    /**
     * Google widget and its map; gMap is assigned only inside the getMapAsync callback, so it is
     * null until that callback runs.
     */
    private MapView gMapView;
    private GoogleMap gMap;
    private com.google.android.gms.maps.model.Marker gMyMarker, gDroneMarker, gSeekDroneMarker;
    private com.google.android.gms.maps.model.Polyline gToFlyLine;
    protected com.google.android.gms.maps.model.Polyline gHomePolyline;

    /**
     * Turns true at the end of init and is only read back through isInit.
     */
    private boolean init = false;
    /**
     * Picks the engine branch in each drawing method; set once in init.
     */
    private boolean isAMap = true;

    private com.google.android.gms.maps.model.Marker gToFlyMarker;

    /**
     * Latest device position, raw WGS-84 from Location; drawn as the user marker and used for the
     * seek-drone distance.
     */
    private Location myLocation;
    private LocationUtils locationUtils;

    /**
     * Orientation most recently passed to rotate by setOrientation; starts at 0.
     */
    private int lastOrientation;
    /**
     * Set by the delayed runnable in init; gates setDroneLocation, setSeekDroneLocation and
     * setOrientation.
     */
    private boolean isMapReady;

    private OnMapReadyListener onMapReadyListener;

    /**
     * The constructors build no map; init must run before any drawing method.
     */
    public Custom2MapView(Context context) {
        super(context);
    }

    public Custom2MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom2MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    /**
     * Only one of the two map views exists after init, so each forward is null-checked.
     */
    public void onResume() {
        if (aMapView != null) {
            aMapView.onResume();
        }
        if (gMapView != null) {
            gMapView.onResume();
        }
    }

    public void onPause() {
        if (aMapView != null) {
            aMapView.onPause();
        }
        if (gMapView != null) {
            gMapView.onPause();
        }

    }


    /**
     * Also unregisters this view from LocationUtils so later fixes no longer reach
     * onLocationChanged.
     */
    public void onDestroy() {
        if (aMapView != null) {
            aMapView.onDestroy();
        }
        if (gMapView != null) {
            gMapView.onDestroy();
        }
        if (locationUtils != null) {
            locationUtils.removeLocationListener(this);
        }
    }

    public void init(Context context) {
        locationUtils = new LocationUtils(context);
        // May return null when no fix is cached; the language check below then decides the engine.
        myLocation = locationUtils.getLastKnownLocation();
        if (myLocation != null) {
            isAMap = RegionUtils.isCh(context, myLocation.getLatitude(), myLocation.getLongitude());
        } else {
            isAMap = AppUtils.isChinese();
        }
        if (isAMap) {
            aMapView = new TextureMapView(context);
            addView(aMapView);
            // A null bundle means no saved map state is restored.
            aMapView.onCreate(null);
            aMap = aMapView.getMap();
            UiSettings aMapUiSettings = aMap.getUiSettings();
            aMapUiSettings.setTiltGesturesEnabled(false);
            aMapUiSettings.setRotateGesturesEnabled(false);
            aMapUiSettings.setZoomControlsEnabled(false);
            aMapUiSettings.setScaleControlsEnabled(true);
            aMapUiSettings.setLogoPosition(2);
            aMapUiSettings.setCompassEnabled(false);
            // The ready chain is: map loaded, then a 1.5 s delay, then isMapReady, the user marker
            // and camera, then the listener.
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // A Handler built with no Looper posts to the calling thread's looper, and the
                    // runnable reads myLocation and onMapReadyListener when it fires, not when it
                    // is posted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isMapReady = true;
                            if (myLocation != null) {
                                setMyLocation(myLocation);
                                moveMyLocation();
                            }
                            if (onMapReadyListener != null) {
                                onMapReadyListener.onMapReady();
                            }
                        }
                    }, 1500);
                }
            });
        } else {
            gMapView = new MapView(context);
            addView(gMapView);
            gMapView.onCreate(null);
            // The map arrives asynchronously; until onMapReady runs, gMap is null and the Google
            // drawing paths that read it without a check must not run.
            gMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    gMap = googleMap;
                    com.google.android.gms.maps.UiSettings uiSettings = gMap.getUiSettings();
                    uiSettings.setZoomControlsEnabled(false);
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setAllGesturesEnabled(true);
                    uiSettings.setMyLocationButtonEnabled(true);
                    uiSettings.setScrollGesturesEnabled(true);  //滑动
                    uiSettings.setZoomGesturesEnabled(true);    //缩放
                    uiSettings.setTiltGesturesEnabled(true);    //倾斜
                    uiSettings.setRotateGesturesEnabled(true);  //旋转
                    uiSettings.setMapToolbarEnabled(false);
                    // The built-in location layer is off; the user position is drawn as an own
                    // marker by setMyLocation.
                    gMap.setMyLocationEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isMapReady = true;
                            if (myLocation != null) {
                                setMyLocation(myLocation);
                                moveMyLocation();
                            }
                            if (onMapReadyListener != null) {
                                onMapReadyListener.onMapReady();
                            }
                        }
                    }, 1500);
                }
            });

        }
        // Registered after the map view exists, so on AMap the first fix can draw at once; on
        // Google setMyLocation only stores it until gMap arrives.
        locationUtils.setLocationListener(this);
        init = true;
    }


    /**
     * Stores the fix, adds or moves the user marker, then refreshes the seek-drone title so its
     * distance follows the user; the camera and the seek-drone line are not updated here.
     */
    public void setMyLocation(Location location) {
        this.myLocation = location;
        if (isAMap) {
            // wgs84togcj02 takes (longitude, latitude) and returns them in that order, hence
            // LatLng(doubles[1], doubles[0]).
            double[] doubles = CoordinateTransformUtil.wgs84togcj02(
                    myLocation.getLongitude(), myLocation.getLatitude());
            LatLng latLng = new LatLng(doubles[1], doubles[0]);
            if (aMyMarker == null) {
                aMyMarker = aMap.addMarker(
                        new MarkerOptions()
                                .position(latLng)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_my_loaction))
                );
            } else {
                aMyMarker.setPosition(latLng);
            }
        } else if (gMap != null) {
            // Before getMapAsync answers there is no map yet; the map-ready callback draws the
            // position kept above.
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            if (gMyMarker == null) {
                gMyMarker = gMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.img_my_loaction))
                );
            } else {
                gMyMarker.setPosition(latLng);
            }


        }

        updateSeekDroneTitle();
    }


    //0普通，1卫星
    public void setMapType(int type) {
        switch (type) {
            case 0:
                if (aMap != null)
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                if (gMap != null)
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                if (aMap != null)
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                if (gMap != null)
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                if (aMap != null)
                    aMap.setMapType(3);
                if (gMap != null)
                    gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
        }
    }

    /**
     * Centers on the user marker, keeping tilt and bearing, with a zoom of at least 19: a current
     * zoom of 15 becomes 19, while 20 stays 20. Without a marker the camera does not move, but the
     * line is still refreshed.
     */
    public void moveMyLocation() {
        float zoom = 19;
        if (isAMap) {
            if (aMyMarker != null) {
                CameraPosition cameraPosition = aMap.getCameraPosition();
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newCameraPosition(new CameraPosition(aMyMarker.getPosition()
                                , cameraPosition.zoom > 19 ? cameraPosition.zoom : zoom
                                , cameraPosition.tilt
                                , cameraPosition.bearing));
                aMap.moveCamera(cameraUpdate);
            }
        } else {
            if (gMyMarker != null) {
                com.google.android.gms.maps.model.CameraPosition cameraPosition = gMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate cameraUpdate =
                        com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(gMyMarker.getPosition()
                                , cameraPosition.zoom > 19 ? cameraPosition.zoom : zoom
                                , cameraPosition.tilt
                                , cameraPosition.bearing));
                gMap.moveCamera(cameraUpdate);
            }
        }
        updateSeekDroneLine();
    }

    /**
     * Same zoom rule as moveMyLocation, centered on the seek-drone marker; unlike that method it
     * does not redraw the line.
     */
    public void moveSeekDroneLocation() {
        float zoom = 19;
        if (isAMap) {
            if (aSeekDroneMarker != null) {
                CameraPosition cameraPosition = aMap.getCameraPosition();
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newCameraPosition(new CameraPosition(aSeekDroneMarker.getPosition()
                                , cameraPosition.zoom > 19 ? cameraPosition.zoom : zoom
                                , cameraPosition.tilt
                                , cameraPosition.bearing));
                aMap.moveCamera(cameraUpdate);
            }
        } else {
            if (gSeekDroneMarker != null) {
                com.google.android.gms.maps.model.CameraPosition cameraPosition = gMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate cameraUpdate =
                        com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(gSeekDroneMarker.getPosition()
                                , cameraPosition.zoom > 19 ? cameraPosition.zoom : zoom
                                , cameraPosition.tilt
                                , cameraPosition.bearing));
                gMap.moveCamera(cameraUpdate);
            }
        }
    }



    /**
     * Heading is camera bearing plus angle, modulo 360, so the icon is turned against the map
     * rotation: bearing 30 and angle 350 give 380 % 360 = 20. Float % keeps the sign, so bearing 0
     * and angle -10 give -10.
     */
    public void setDroneLocation(double lon, double lat, float angle) {

        // Updates before the delayed ready step are dropped, not queued.
        if (!isMapReady) return;

        //当前角度
        if (isAMap) {
            double[] doubles = CoordinateTransformUtil.wgs84togcj02(lon, lat);

            LatLng latLng = new LatLng(doubles[1], doubles[0]);
            if (aDroneMarker == null) {
                aDroneMarker = aMap.addMarker(
                        new MarkerOptions()
                                .position(latLng)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_drone_location))
                );
            } else {
                aDroneMarker.setPosition(latLng);
            }

            aDroneMarker.setRotateAngle((aMap.getCameraPosition().bearing + angle) % 360);

        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lat, lon);
            if (gDroneMarker == null) {
                gDroneMarker = gMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.img_drone_location)));
            } else {
                gDroneMarker.setPosition(latLng);
            }
            gDroneMarker.setRotation((gMap.getCameraPosition().bearing + angle) % 360);

        }

    }



    /**
     * Last heading given to setSeekDroneLocation; rotate reuses it to turn the marker again after
     * the camera bearing changes.
     */
    private int seekDroneAngle;

    /**
     * Same marker and heading rule as setDroneLocation, for the separate seek-drone marker; it
     * then refreshes the title and the line to the user.
     */
    public void setSeekDroneLocation(double lon, double lat, int angle) {

        if (!isMapReady) return;

        seekDroneAngle = angle;
        if (isAMap) {
            double[] doubles = CoordinateTransformUtil.wgs84togcj02(lon, lat);
            LatLng latLng = new LatLng(doubles[1], doubles[0]);
            if (aSeekDroneMarker == null) {
                aSeekDroneMarker = aMap.addMarker(
                        new MarkerOptions()
                                .position(latLng)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_drone_location))
                );
            } else {
                aSeekDroneMarker.setPosition(latLng);
            }

            aSeekDroneMarker.setRotateAngle((aMap.getCameraPosition().bearing + angle) % 360);

        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lat, lon);
            if (gSeekDroneMarker == null) {
                gSeekDroneMarker = gMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.img_drone_location)));
            } else {
                gSeekDroneMarker.setPosition(latLng);
            }
            gSeekDroneMarker.setRotation((gMap.getCameraPosition().bearing + angle) % 360);

        }
        updateSeekDroneTitle();
        updateSeekDroneLine();
    }



    /**
     * Writes the seek drone's coordinates and its distance from the user into the marker title.
     * When no user fix exists the distance reads 0.
     */
    private void updateSeekDroneTitle() {
        if (isAMap) {
            if (aSeekDroneMarker != null) {
                LatLng position = aSeekDroneMarker.getPosition();
                // AMap marker positions are GCJ-02, so they are converted back to WGS-84 before
                // display and before measuring against myLocation, which is WGS-84.
                double[] doubles = CoordinateTransformUtil.gcj02towgs84(position.longitude
                        , position.latitude);
                String title = String.format("无人机最后的飞行位置：\n经度:%s，纬度:%s\n距你当前位置%sm"
                        , doubles[0]
                        , doubles[1]
                        , myLocation != null ? LocationUtils.getDistance(doubles[0]
                                , doubles[1]
                                , myLocation.getLongitude()
                                , myLocation.getLatitude()) : "0");
                aSeekDroneMarker.setTitle(title);
            }
        } else {
            if (gSeekDroneMarker != null) {
                // Google marker positions are already WGS-84 and are used as given; this title has
                // no line breaks, unlike the AMap one.
                String title = String.format("无人机最后的飞行位置：经度:%s，纬度:%s 距你当前位置%sm"
                        , gSeekDroneMarker.getPosition().longitude
                        , gSeekDroneMarker.getPosition().latitude
                        , myLocation != null ? LocationUtils.getDistance(gSeekDroneMarker.getPosition().longitude
                                , gSeekDroneMarker.getPosition().latitude
                                , myLocation.getLongitude()
                                , myLocation.getLatitude()) : "0");
                gSeekDroneMarker.setTitle(title);
            }
        }
    }

    public static boolean showCircle;
    public static int CIRCLE_RADIUS = 100;

    /**
     * Nothing is drawn until both the user and seek-drone markers exist; then one two-point line
     * joins them and is rebuilt from both current positions on every call.
     */
    public void updateSeekDroneLine() {

        if(isAMap){
            if (aMyMarker == null || aSeekDroneMarker == null) return;
            PolylineOptions toFlyLine = new PolylineOptions().color(Color.parseColor("#9197a3")).width(8);
            toFlyLine.add(aMyMarker.getPosition());
            toFlyLine.add(aSeekDroneMarker.getPosition());
            if (aHomePolyline == null){
                aHomePolyline = aMap.addPolyline(toFlyLine);
            } else {
                // AMap replaces the whole options, while the Google branch below only swaps the
                // points, so its color and width stay those set at creation.
                aHomePolyline.setOptions(toFlyLine);
            }
        }else {
            if (gMyMarker != null && gSeekDroneMarker != null) {
                com.google.android.gms.maps.model.PolylineOptions toFlyLine = new com.google.android.gms.maps.model.PolylineOptions().color(Color.parseColor("#9197a3")).width(8);
                toFlyLine.add(gMyMarker.getPosition());
                toFlyLine.add(gSeekDroneMarker.getPosition());
                if (gHomePolyline == null){
                    gHomePolyline = gMap.addPolyline(toFlyLine);
                } else {
                    gHomePolyline.setPoints(toFlyLine.getPoints());
                }

            }
        }
    }

    /**
     * Sets the camera bearing while keeping target, zoom and tilt, then re-aims the seek-drone
     * marker from the bearing the map now reports plus seekDroneAngle; the live-drone marker is
     * left as it is.
     */
    public void rotate(float angle) {
        if (isAMap) {
            CameraPosition cameraPosition = aMap.getCameraPosition();
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, angle));
            aMap.moveCamera(cameraUpdate);

            if (aSeekDroneMarker != null) {
                aSeekDroneMarker.setRotateAngle((aMap.getCameraPosition().bearing + seekDroneAngle) % 360);
            }

        } else {
            com.google.android.gms.maps.model.CameraPosition cameraPosition = gMap.getCameraPosition();
            com.google.android.gms.maps.CameraUpdate cameraUpdate =
                    com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(
                            cameraPosition.target
                            , cameraPosition.zoom
                            , cameraPosition.tilt
                            , angle - 90));
            gMap.moveCamera(cameraUpdate);
            if (gSeekDroneMarker != null) {
                gSeekDroneMarker.setRotation((gMap.getCameraPosition().bearing + seekDroneAngle) % 360);
            }
        }
    }


    /**
     * Each fix from LocationUtils moves the user marker; the camera does not follow it.
     */
    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    /**
     * Status and provider changes are ignored; only positions matter here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public boolean isInit() {
        return init;
    }

    private boolean fullScreen = false;






    private List<LngLat> lngLatList = new ArrayList<>();

    /**
     * Returns the field's own list, so a caller's changes alter it; showLine draws its argument
     * and does not read this list.
     */
    public List<LngLat> getLngLatList() {
        return lngLatList;
    }


    private List<com.google.android.gms.maps.model.Marker> gMarkerList = new ArrayList<>();

    /**
     * Rotates only when the new value differs from the last applied one by more than 2. With a
     * last value of 10, an input of 12 is skipped and 13 rotates and becomes the new last. Because
     * lastOrientation changes only on a rotation, small steps add up until they pass that margin.
     */
    public void setOrientation(int orientation) {
        if (!isMapReady) return;
        if (Math.abs(orientation - lastOrientation) > 2) {
            rotate(orientation);
            lastOrientation = orientation;
        }
    }


    /**
     * Called once per map, from the delayed ready runnable in init.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }

    /**
     * The runnable reads this field when it fires, so a listener set after init but within the 1.5
     * s delay is still called; one set later is not.
     */
    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }


    private com.google.android.gms.maps.model.Polyline gPolyline;

    /**
     * An empty list, or a Google map that getMapAsync has not handed over yet, returns at once.
     * Every call adds a new polyline, plus markers when there are more than 3 points; earlier ones
     * are never removed.
     */
    public void showLine(List<LngLat> lngLatList) {
        if (lngLatList.isEmpty() || (!isAMap && gMap == null)) return;
        if (isAMap) {
            PolylineOptions polylineOptions = new PolylineOptions().width(20);
            List<LatLng> lineList = new ArrayList<>();
            for (LngLat lngLat : lngLatList) {
                // Each WGS-84 point is converted to GCJ-02, with the same index swap as in
                // setMyLocation.
                double[] doubles = CoordinateTransformUtil.wgs84togcj02(lngLat.getLongitude(),
                        lngLat.getLatitude());
                lineList.add(new LatLng(doubles[1], doubles[0]));
            }
            polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_alr2));
            polylineOptions.addAll(lineList);
            Polyline polyline = aMap.addPolyline(polylineOptions);

            // The camera jumps to the first point with bearing reset to 0, keeping zoom and tilt;
            // the next setOrientation or rotate call changes the bearing again.
            CameraPosition cameraPosition = aMap.getCameraPosition();
            CameraUpdate cameraUpdate =
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(polyline.getPoints().get(0), cameraPosition.zoom, cameraPosition.tilt, 0));
            aMap.moveCamera(cameraUpdate);

            // With 4 points start and end markers are added at the first and last point; with 3 or
            // fewer only the line is drawn.
            if (lngLatList.size() > 3) {
                //显示起点终点
                MarkerOptions start = new MarkerOptions();
                start.position(polyline.getPoints().get(0));
                start.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_start));
                aMap.addMarker(start);

                MarkerOptions end = new MarkerOptions();
                end.position(polyline.getPoints().get(polyline.getPoints().size() - 1));
                end.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
                aMap.addMarker(end);
            }

        } else {
            com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions().width(10);
            List<com.google.android.gms.maps.model.LatLng> lineList = new ArrayList<>();
            for (LngLat lngLat : lngLatList) {
                lineList.add(new com.google.android.gms.maps.model.LatLng(lngLat.getLatitude(), lngLat.getLongitude()));
            }
            polylineOptions.color(Color.parseColor("#3875FA"));
            polylineOptions.addAll(lineList);
            com.google.android.gms.maps.model.Polyline polyline = gMap.addPolyline(polylineOptions);

            com.google.android.gms.maps.model.CameraPosition cameraPosition = gMap.getCameraPosition();
            com.google.android.gms.maps.CameraUpdate cameraUpdate =
                    com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(
                            polyline.getPoints().get(0)
                            , cameraPosition.zoom
                            , cameraPosition.tilt
                            , 0));
            gMap.moveCamera(cameraUpdate);

            if (lngLatList.size() > 3) {
                //显示起点终点
                com.google.android.gms.maps.model.MarkerOptions start = new com.google.android.gms.maps.model.MarkerOptions();
                start.position(polyline.getPoints().get(0));
                start.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_start));
                gMap.addMarker(start);

                com.google.android.gms.maps.model.MarkerOptions end = new com.google.android.gms.maps.model.MarkerOptions();
                end.position(polyline.getPoints().get(polyline.getPoints().size() - 1));
                end.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
                gMap.addMarker(end);
            }
        }
    }


}
