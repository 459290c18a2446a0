/*
 * Hosts one map inside a FrameLayout, choosing in init between the AMap SDK's TextureMapView and
 * Google's MapView, and repeats each overlay operation for whichever of the two was created. A
 * caller constructs the view, calls init, and forwards the host's onResume, onPause and onDestroy;
 * drone and target updates are ignored until a delayed ready step fires. Map taps in waypoint-edit
 * mode go through addPointMarker, which keeps lngLatList, the per-map marker list and one route
 * polyline in step, and the delete helpers undo those steps. setDroneLocation moves a rotated
 * drone marker, stretches a line to the pending target, and starts a throttled no-fly-zone hit
 * test whose result is posted on the EventBus. No-fly-zone features are filtered by category
 * switches and drawn as polygons, circles or lines, with AMap coordinates passed through
 * wgs84togcj02 first.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.maps.android.PolyUtil;
import com.sj.baselibrary.R;
import com.sj.baselibrary.model.EventMessage;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.model.ZoneSetting;
import com.sj.baselibrary.remote.model.AAMapDataBean;
import com.sj.baselibrary.remote.model.FeaturesBean;
import com.sj.baselibrary.remote.model.GeometryBean;
import com.sj.baselibrary.remote.model.PropertiesBean;
import com.sj.baselibrary.utils.CoordinateTransformUtil;
import com.sj.baselibrary.utils.RegionUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements LocationListener so the LocationUtils created in init can call onLocationChanged,
 * which redraws the user's marker and range circle.
 */
public class CustomMapView extends FrameLayout implements LocationListener {

    /**
     * Static, so every instance shares it, and each init call resets it to 300. It sets the radius
     * of the range circle drawn around the user's location. addPointMarker also compares a tapped
     * point's distance from that location against it. Change it after init, because init
     * overwrites it.
     */
    public static int CIRCLE_RADIUS = 300;

    /**
     * Caps the waypoint count and matches the 16 icons in POINT_RES. The index
     * POINT_RES[lngLatList.size()] is only taken while the size is below 16, so it always falls
     * between 0 and 15.
     */
    private static final int POINT_MAX = 16;
    /**
     * Numbered waypoint icons in tap order: the first waypoint gets index 0, the third gets index
     * 2, and so on.
     */
    private static final int[] POINT_RES = {
            R.drawable.img_point_marker1,
            R.drawable.img_point_marker2,
            R.drawable.img_point_marker3,
            R.drawable.img_point_marker4,
            R.drawable.img_point_marker5,
            R.drawable.img_point_marker6,
            R.drawable.img_point_marker7,
            R.drawable.img_point_marker8,
            R.drawable.img_point_marker9,
            R.drawable.img_point_marker10,
            R.drawable.img_point_marker11,
            R.drawable.img_point_marker12,
            R.drawable.img_point_marker13,
            R.drawable.img_point_marker14,
            R.drawable.img_point_marker15,
            R.drawable.img_point_marker16
    };


    /**
     * Set to true only at the end of init, after the layout is inflated and the listeners are
     * attached. isInit exposes it so callers can tell whether the controls exist yet.
     */
    private boolean init = false;

    /**
     * Only one of the two field groups is populated: this AMap group when isAMap is true at init,
     * and the Google group otherwise. Most methods branch on isAMap and touch one group, while the
     * delete and clean methods null-check both.
     */
    private AMap aMap;//高德地图
    private TextureMapView aMapView;
    private Marker aMyMarker;//我的位置
    private Marker aDroneMarker;//飞机位置
    private Circle aCircle;//定位圈
    private Polyline aPolyline;
    private Polyline aToFlyLine;//飞机位置到待飞行位置的线
    private Marker aToFlyMarker;//待飞行位置


    /**
     * Assigned only inside the getMapAsync callback, so on the Google path it stays null for a
     * while after init returns.
     */
    private GoogleMap gMap;
    private MapView gMapView;
    private com.google.android.gms.maps.model.Marker gMyMarker;//我的位置
    private com.google.android.gms.maps.model.Marker gDroneMarker;//飞机位置
    private com.google.android.gms.maps.model.Circle gCircle;//定位圈
    private com.google.android.gms.maps.model.Polyline gPolyline;
    private com.google.android.gms.maps.model.Polyline gToFlyLine;//飞机位置到待飞行位置的线
    private com.google.android.gms.maps.model.Marker gToFlyMarker;//待飞行位置



    /**
     * Written only in init, from the region of the last known location or, when there is no fix,
     * from AppUtils.isChinese. Every later branch reads it.
     */
    private boolean isAMap = true;
    private boolean fullScreen = false;//全屏模式

    private LocationUtils locationUtils;
    /**
     * The last location received, as the provider gave it. setMyLocation converts it for AMap on
     * each redraw, and addPointMarker measures tap distances from it.
     */
    private Location myLocation;
    /**
     * Waypoints in tap order. AMap taps are stored after gcj02towgs84, and Google taps are stored
     * as received. Its size is the index into POINT_RES and must equal the length of the active
     * map's marker list, which the add and delete methods keep true.
     */
    private List<LngLat> lngLatList = new ArrayList<>();

    /**
     * Becomes true 1500 ms after map setup; on Google that delay only starts inside the async
     * callback. setDroneLocation, showPlaneToFlyMarker and setOrientation do nothing until then.
     */
    private boolean isMapReady;


    /**
     * Overlay controls looked up in init from layout_custom_map; all of them are null before init.
     */
    private CustomButton showLocationBtn;//显示定位界面
    private CustomButton showTypeBtn;//显示切换地图界面
    private CustomButton pointDeleteBtn;//清除航点
    private CustomButton singlePointDeleteBtn;//删除一个航点
    private LinearLayout locationLayout;//定位方式界面
    private LinearLayout typeLayout;//地图类型界面
    private ImageView standardBtn;//标准地图
    private ImageView satelliteBtn;//卫星地图
    private ImageView standardNightBtn;//夜间模式地图
    private CustomButton locationMyBtn;//移动到我的位置
    private CustomButton locationDroneBtn;//移动到飞机位置
    private CustomButton sendPointBtn;//发送航点
    private CompassView compassBtn;//指北针

    /**
     * Read by dispatchDraw; setRound invalidates the view so a change shows at once.
     */
    private boolean isRound = false;//圆角布局

    private boolean showToFlyLine = true;//显示待飞位置和飞机的连线

    /**
     * addPointMarker ignores taps unless this is true. setFlyLineMode sets it, and
     * setFullScreen(false) forces it off.
     */
    private boolean flyLineMode = false;//航线编辑模式
    /**
     * While true, taps, single delete and delete-all all return early, so the waypoint list cannot
     * change mid-flight. finishFlying also goes through deleteAllPointMarker and is blocked the
     * same way.
     */
    private boolean pointFlying = false;

    /************************** 禁飞区 ******************************/

    private AAMapDataBean aaMapDataBean;

    /**
     * Gate for checkInNoFlyZone. A check clears it, and a Timer thread sets it back ten seconds
     * later, which is why it is volatile. Drone updates that arrive in between skip the test and
     * post nothing.
     */
    private volatile boolean isCheckInNoFlyZone = true;//检查是否在禁飞区内

    /**
     * AMap waypoint markers, kept parallel to lngLatList.
     */
    private List<Marker> aMarkerList = new ArrayList<>();
    /**
     * Zone overlays added by addDangerPolygon and addDangerPoint. cleanNoFlyZone removes them, and
     * checkInNoFlyZone tests the drone against them, so only zones held in these lists count for
     * the hit test.
     */
    private List<Polygon> aNoflyzonePolygons = new ArrayList<>();
    private List<Circle> aNoflyzonePoints = new ArrayList<>();

    /**
     * Google counterparts of the AMap waypoint and zone lists above, used the same way.
     */
    private List<com.google.android.gms.maps.model.Marker> gMarkerList = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Polygon> gNoflyzonePolygons = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Circle> gNoflyzonePoints = new ArrayList<>();


    /**
     * Created on the thread that constructs the view, so the delayed messages from
     * updateShowNewNoFlyZone are handled on that thread. The what code picks the drawing step: 100
     * draws a circle and 101 draws a polygon, each from the FeaturesBean carried in obj. Returning
     * false lets Handler go on to its own handleMessage, which does nothing here.
     */
    Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    FeaturesBean featuresBean = (FeaturesBean) msg.obj;
                    addDangerPoint(featuresBean);
                    break;
                case 101:
                    FeaturesBean polygonFeature = (FeaturesBean) msg.obj;
                    addDangerPolygon(polygonFeature);
                    break;
            }
            return false;
        }
    });




    /**
     * No constructor builds a map. init(Context) must run before any other public method, because
     * it creates the buttons, the layouts and the map objects.
     */
    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Forwards host lifecycle calls to whichever map view init created. Before init both views are
     * null, so nothing happens.
     */
    public void onResume() {
        if (aMapView != null)
            aMapView.onResume();
        if (gMapView != null)
        gMapView.onResume();
    }

    public void onPause() {
        if (aMapView != null)
            aMapView.onPause();
        if (gMapView != null)
            gMapView.onPause();
    }

    /**
     * Also detaches this view from LocationUtils, so no further location callback reaches the
     * destroyed map.
     */
    public void onDestroy() {
        if (aMapView != null)
            aMapView.onDestroy();
        if (gMapView != null)
            gMapView.onDestroy();
        if (locationUtils != null)
            locationUtils.removeLocationListener(this);
    }

    private int width;
    private int height;

    /**
     * Keeps the latest size for the clip path built in dispatchDraw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // The clip path is rebuilt for the new size at the next rounded draw.
        mPath = null;
    }

    private Path mPath;

    /**
     * When rounded, clips every child, the map included, to a rectangle with 5 dp corners before
     * they draw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isRound) {
            // The clip path is built from the size known at the first rounded draw, and is kept
            // until the size changes.
            if (mPath == null) {
                mPath = new Path();
                //方向
                mPath.setFillType(Path.FillType.EVEN_ODD);
                mPath.addRoundRect(new RectF(0, 0, width, height), dp2px(5), dp2px(5), Path.Direction.CW);
            }
            canvas.clipPath(mPath);
        }
        super.dispatchDraw(canvas);
    }


    /**
     * Converts dp to pixels using the display density and truncates to int; at density 2.0,
     * dp2px(5) gives 10.
     */
    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
    }


    public void setRound(boolean isRound) {
        this.isRound = isRound;
        invalidate();
    }


    /**
     * Builds the map and the controls. Each call adds another map view and inflates the layout
     * again, so it is meant to run once per view.
     */
    public void init(Context context) {

        // Resets the shared static radius, which affects every instance.
        CIRCLE_RADIUS = 300;

        // The last known fix decides the provider. When RegionUtils.isCh reports the fix as inside
        // its region, AMap is used; with no fix, AppUtils.isChinese decides.
        locationUtils = new LocationUtils(context);
        myLocation = locationUtils.getLastKnownLocation();
        if (myLocation != null) {
            isAMap = RegionUtils.isCh(context, myLocation.getLatitude(), myLocation.getLongitude());
        } else {
            isAMap = AppUtils.isChinese();
        }

        if (isAMap) {
            // The map view is added before the layout is inflated below, so the inflated buttons
            // become later children and draw on top of it.
            aMapView = new TextureMapView(context);
            addView(aMapView);
            // onCreate is given null, so no saved map state is restored.
            aMapView.onCreate(null);
            aMap = aMapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setLogoPosition(2);
            uiSettings.setCompassEnabled(false);
            // A minimum zoom of 12, also set on the Google path, limits how far out the user can
            // zoom.
            aMap.setMinZoomLevel(12);

            // Taps arrive in the map's own coordinates and go through gcj02towgs84 before
            // addPointMarker, which converts them again with wgs84togcj02 to draw.
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    double[] gcj02towgs84 = CoordinateTransformUtil.gcj02towgs84(latLng.longitude, latLng.latitude);
                    LngLat lngLat = new LngLat(gcj02towgs84[0], gcj02towgs84[1]);
                    addPointMarker(lngLat);
                }
            });
            // Centres on the user once the tiles have loaded; moveMyLocation does nothing if the
            // marker is not placed yet.
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    moveMyLocation();
                }
            });

            // The ready flag is raised on a fixed 1500 ms timer, not on a map callback. When it
            // fires, the stored location gets its marker and circle, the camera centres on it, and
            // the listener from setOnMapReadyListener is told. A listener registered after the
            // timer fires is never called.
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

        } else {
            // Google path: gMap is null until getMapAsync calls back, and the 1500 ms ready timer
            // only starts inside that callback.
            gMapView = new MapView(context);
            addView(gMapView);
            gMapView.onCreate(null);
            gMapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    gMap = googleMap;

                    com.google.android.gms.maps.UiSettings uiSettings = googleMap.getUiSettings();
                    uiSettings.setZoomControlsEnabled(false);
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setAllGesturesEnabled(true);
                    uiSettings.setMyLocationButtonEnabled(true);
                    uiSettings.setScrollGesturesEnabled(true);
                    uiSettings.setZoomGesturesEnabled(true);
                    uiSettings.setTiltGesturesEnabled(true);
                    uiSettings.setRotateGesturesEnabled(true);
                    uiSettings.setMapToolbarEnabled(false);

                    // Matches the AMap minimum zoom. The built-in location layer is turned off
                    // because this view draws its own location marker and circle.
                    gMap.setMinZoomPreference(12);
                    gMap.setMyLocationEnabled(false);

                    // Google taps are passed on as given, with no coordinate conversion.
                    gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                            LngLat lngLat = new LngLat(latLng.longitude, latLng.latitude);
                            addPointMarker(lngLat);
                        }
                    });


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

        // Inflates the controls into this FrameLayout; every findViewById below depends on this
        // layout.
        View.inflate(context, R.layout.layout_custom_map, this);

        showLocationBtn = findViewById(R.id.show_location_btn);
        showTypeBtn = findViewById(R.id.show_type_btn);
        pointDeleteBtn = findViewById(R.id.point_delete_btn);
        singlePointDeleteBtn = findViewById(R.id.single_point_delete_btn);
        locationLayout = findViewById(R.id.location_layout);
        typeLayout = findViewById(R.id.type_layout);
        standardBtn = findViewById(R.id.standard_btn);
        satelliteBtn = findViewById(R.id.satellite_btn);
        standardNightBtn = findViewById(R.id.standard_night_btn);
        locationMyBtn = findViewById(R.id.location_my_btn);
        locationDroneBtn = findViewById(R.id.location_drone_btn);
        sendPointBtn = findViewById(R.id.send_point_btn);
        compassBtn = findViewById(R.id.compass_btn);

        initListener();

        // Location fixes start arriving only now, after both the map and the controls exist.
        locationUtils.setLocationListener(this);

        // Starts in compact mode, with the controls hidden and waypoint editing off.
        setFullScreen(false);

        init = true;
    }

    /**
     * Wires the overlay controls. The location and type panels are mutually exclusive: opening one
     * hides the other, and tapping the same button again closes it.
     */
    private void initListener() {
        showLocationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                typeLayout.setVisibility(GONE);
                if (ViewUtils.isVisible(locationLayout)) {
                    locationLayout.setVisibility(GONE);
                } else {
                    locationLayout.setVisibility(VISIBLE);
                }
            }
        });
        showTypeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locationLayout.setVisibility(GONE);
                if (ViewUtils.isVisible(typeLayout)) {
                    typeLayout.setVisibility(GONE);
                } else {
                    typeLayout.setVisibility(VISIBLE);
                }
            }
        });

        // Map type codes: 0 is standard, 1 is satellite, and 2 is night on AMap but terrain on
        // Google, as setMapType maps it.
        standardBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapType(0);
            }
        });
        satelliteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapType(1);
            }
        });
        standardNightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapType(2);
            }
        });

        locationMyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMyLocation();
                locationLayout.setVisibility(GONE);
            }
        });
        locationDroneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveDroneLocation();
                locationLayout.setVisibility(GONE);
            }
        });

        singlePointDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLastPointMarker();
            }
        });
        pointDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllPointMarker();
            }
        });

        // Toggles whether setOrientation follows the device heading; with auto-rotate off,
        // setOrientation resets the bearing to 0.
        compassBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                compassBtn.setAutoRotate(!compassBtn.isAutoRotate());
                compassBtn.invalidate();
            }
        });

    }


    /**
     * Creates the user's marker and the range circle of radius CIRCLE_RADIUS on the first call,
     * then moves them in place, so each map holds one of each. The radius is reapplied on every
     * call, so a changed CIRCLE_RADIUS shows at the next fix.
     */
    public void setMyLocation(Location location) {
        myLocation = location;
        if (isAMap) {
            // The transform returns {lng, lat}, while LatLng takes (lat, lng). That is why the
            // indices are swapped: point[1] is the latitude and point[0] is the longitude.
            double[] point = CoordinateTransformUtil.wgs84togcj02(myLocation.getLongitude(), myLocation.getLatitude());
            LatLng latLng = new LatLng(point[1], point[0]);
            if (aMyMarker == null) {
                aMyMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_my_loaction)));
            } else {
                aMyMarker.setPosition(latLng);
            }
            if (aCircle == null) {
                aCircle = aMap.addCircle(new CircleOptions().center(latLng).radius(CIRCLE_RADIUS).fillColor(Color.TRANSPARENT).strokeColor(Color.parseColor("#ceff0000")).strokeWidth(6));
            } else {
                aCircle.setCenter(latLng);
                aCircle.setRadius(CIRCLE_RADIUS);
            }
        } else {
            // The Google path uses the location unconverted.
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            if (gMyMarker == null) {
                gMyMarker = gMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.img_my_loaction)));
            } else {
                gMyMarker.setPosition(latLng);
            }
            if (gCircle == null) {
                gCircle = gMap.addCircle(new com.google.android.gms.maps.model.CircleOptions().center(latLng).radius(CIRCLE_RADIUS).fillColor(Color.TRANSPARENT).strokeColor(Color.parseColor("#ceff0000")).strokeWidth(6));
            } else {
                gCircle.setCenter(latLng);
                gCircle.setRadius(CIRCLE_RADIUS);
            }
        }
    }

    /**
     * Every fix from LocationUtils redraws the user's marker and circle.
     */
    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Clears all three highlights, then highlights the chosen button and applies the type to the
     * map that exists. Any value other than 0, 1 or 2 leaves nothing highlighted and the map type
     * unchanged. The panel is hidden in every case.
     */
    public void setMapType(int type) {
        standardBtn.setBackgroundResource(0);
        satelliteBtn.setBackgroundResource(0);
        standardNightBtn.setBackgroundResource(0);
        switch (type) {
            case 0:
                standardBtn.setBackgroundResource(R.drawable.map_type_selected);
                if (aMap != null)
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                if (gMap != null)
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                satelliteBtn.setBackgroundResource(R.drawable.map_type_selected);
                if (aMap != null)
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                if (gMap != null)
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                standardNightBtn.setBackgroundResource(R.drawable.map_type_selected);
                if (aMap != null)
                    aMap.setMapType(AMap.MAP_TYPE_NIGHT);
                if (gMap != null)
                    gMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
        }
        typeLayout.setVisibility(GONE);
    }


    /**
     * Centres on the user's marker, keeping tilt and bearing but zooming to at least 19: a current
     * zoom of 15 becomes 19, while 20 stays 20. Does nothing until setMyLocation has created the
     * marker.
     */
    public void moveMyLocation() {
        if (isAMap) {
            if (aMyMarker != null) {
                CameraPosition cameraPosition = aMap.getCameraPosition();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(aMyMarker.getPosition(), cameraPosition.zoom > 19 ? cameraPosition.zoom : 19, cameraPosition.tilt, cameraPosition.bearing));
                aMap.moveCamera(cameraUpdate);
            }
        } else {
            if (gMyMarker != null) {
                com.google.android.gms.maps.model.CameraPosition cameraPosition = gMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(gMyMarker.getPosition(), cameraPosition.zoom > 19 ? cameraPosition.zoom : 19, cameraPosition.tilt, cameraPosition.bearing));
                gMap.moveCamera(cameraUpdate);
            }
        }
    }


    /**
     * Uses the same camera rule as moveMyLocation, centred on the drone marker, so nothing happens
     * before the first drone update.
     */
    private void moveDroneLocation() {
        if (isAMap) {
            if (aDroneMarker != null) {
                CameraPosition cameraPosition = aMap.getCameraPosition();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(aDroneMarker.getPosition(), cameraPosition.zoom > 19 ? cameraPosition.zoom : 19, cameraPosition.tilt, cameraPosition.bearing));
                aMap.moveCamera(cameraUpdate);
            }
        } else {
            if (gDroneMarker != null) {
                com.google.android.gms.maps.model.CameraPosition cameraPosition = gMap.getCameraPosition();
                com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(gDroneMarker.getPosition(), cameraPosition.zoom > 19 ? cameraPosition.zoom : 19, cameraPosition.tilt, cameraPosition.bearing));
                gMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Adds one waypoint from a map tap. The tap is refused while flying, outside edit mode, when
     * LocationUtils.getDistance puts it farther than CIRCLE_RADIUS from the user's last location
     * (a toast shows the limit), or when 16 waypoints already exist.
     */
    private void addPointMarker(LngLat lngLat) {
        if (pointFlying) return;
        if (!flyLineMode) return;

        // With no known location this check is skipped. With CIRCLE_RADIUS at 300, a point whose
        // distance comes out as 301 is rejected, and one at exactly 300 is accepted.
        if (myLocation != null && LocationUtils.getDistance(myLocation.getLongitude(), myLocation.getLatitude(), lngLat.getLongitude(), lngLat.getLatitude()) > CIRCLE_RADIUS) {
            String toastContent = String.format(getResources().getString(R.string.坐标无效_超过距离), CIRCLE_RADIUS);
            Toast.makeText(getContext(), toastContent, Toast.LENGTH_SHORT).show();
            return;
        }

        // The icon index is the current count, read before the list grows; the new LngLat is
        // appended only after the marker is drawn.
        if (lngLatList.size() < POINT_MAX) {
            if (isAMap) {
                double[] point = CoordinateTransformUtil.wgs84togcj02(lngLat.getLongitude(), lngLat.getLatitude());
                LatLng latLng = new LatLng(point[1], point[0]);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(POINT_RES[lngLatList.size()]));

                Marker marker = aMap.addMarker(markerOptions);
                aMarkerList.add(marker);

                // The whole route is rebuilt from every marker's position, so the line always
                // joins the waypoints in tap order.
                PolylineOptions polylineOptions = new PolylineOptions().color(Color.parseColor("#FF959595")).width(8);
                for (Marker m : aMarkerList) {
                    polylineOptions.add(m.getPosition());
                }
                if (aPolyline == null) {
                    aPolyline = aMap.addPolyline(polylineOptions);
                } else {
                    aPolyline.setOptions(polylineOptions);
                }
            } else {

                com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lngLat.getLatitude(), lngLat.getLongitude());
                com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(POINT_RES[lngLatList.size()]));

                com.google.android.gms.maps.model.Marker marker = gMap.addMarker(markerOptions);
                gMarkerList.add(marker);

                com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions().color(Color.parseColor("#FF959595")).width(8);

                for (com.google.android.gms.maps.model.Marker m : gMarkerList) {
                    polylineOptions.add(m.getPosition());
                }
                if (gPolyline == null) {
                    gPolyline = gMap.addPolyline(polylineOptions);
                } else {
                    // On Google the old polyline is removed and a new one added, rather than
                    // updating the existing one's options.
                    gPolyline.remove();
                    gPolyline = gMap.addPolyline(polylineOptions);
                }
            }
            // Appended on both map paths, which keeps this list the same length as the active
            // marker list.
            lngLatList.add(lngLat);
        } else {
            Toast.makeText(getContext(), R.string.已为最大航点个数, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Undoes the last waypoint: drops the last LngLat, removes the last marker from whichever map
     * list has one, then redraws the route from the markers left. When none remain, the polyline
     * is removed and set to null, so the next tap creates a fresh one.
     */
    private void deleteLastPointMarker() {
        if (pointFlying) return;
        if (lngLatList.size() > 0) {
            lngLatList.remove(lngLatList.size() - 1);
        }
        if (aMarkerList != null && aMarkerList.size() > 0) {
            Marker marker = aMarkerList.get(aMarkerList.size() - 1);
            marker.remove();
            aMarkerList.remove(marker);
        }
        if (gMarkerList != null && gMarkerList.size() > 0) {
            com.google.android.gms.maps.model.Marker marker = gMarkerList.get(gMarkerList.size() - 1);
            marker.remove();
            gMarkerList.remove(marker);
        }
        if (aPolyline != null && aMarkerList != null && aMarkerList.size() > 0) {
            PolylineOptions polylineOptions = new PolylineOptions().color(Color.parseColor("#FF959595")).width(8);

            for (Marker m : aMarkerList) {
                polylineOptions.add(m.getPosition());
            }
            aPolyline.setOptions(polylineOptions);

        } else if (aPolyline != null) {
            aPolyline.remove();
            aPolyline = null;
        }
        if (gPolyline != null && gMarkerList != null && gMarkerList.size() > 0) {
            List<com.google.android.gms.maps.model.LatLng> latLngList = new ArrayList<>();
            for (com.google.android.gms.maps.model.Marker m : gMarkerList) {
                latLngList.add(m.getPosition());
            }
            gPolyline.setPoints(latLngList);
        } else if (gPolyline != null) {
            gPolyline.remove();
            gPolyline = null;
        }
    }

    /**
     * Removes every waypoint, marker and route line on both maps and empties the lists; it returns
     * early while pointFlying is true.
     */
    private void deleteAllPointMarker() {
        if (pointFlying) return;
        lngLatList.clear();
        if (aMarkerList != null) {
            for (Marker marker : aMarkerList) {
                marker.remove();
            }
            aMarkerList.clear();
        }
        if (gMarkerList != null) {
            for (com.google.android.gms.maps.model.Marker marker : gMarkerList) {
                marker.remove();
            }
            gMarkerList.clear();
        }

        if (aPolyline != null) {
            aPolyline.remove();
            aPolyline = null;
        }
        if (gPolyline != null) {
            gPolyline.remove();
            gPolyline = null;
        }
    }


    /**
     * Places the drone marker from a raw lng/lat and a yaw in degrees, once the map is ready. The
     * icon turns by bearing minus yaw, and Java's % keeps the sign: bearing 30 with yaw 90 gives
     * -60, and bearing 10 with yaw 400 gives -30. If a pending target exists and the line is
     * enabled, a two-point line joins the target and the drone.
     */
    public void setDroneLocation(double lng, double lat, float yaw) {
        if (!isMapReady) return;

        if (isAMap) {
            double[] point = CoordinateTransformUtil.wgs84togcj02(lng, lat);
            LatLng latLng = new LatLng(point[1], point[0]);
            if (aDroneMarker == null) {
                aDroneMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_drone_location)));
            } else {
                aDroneMarker.setPosition(latLng);
            }
            float rotate = (aMap.getCameraPosition().bearing - yaw) % 360;
            aDroneMarker.setRotateAngle(rotate);

            if (showToFlyLine && aToFlyMarker != null) {
                List<LatLng> latLngList = new ArrayList<>();
                latLngList.add(aToFlyMarker.getPosition());
                latLngList.add(latLng);
                if (aToFlyLine == null) {
                    aToFlyLine = aMap.addPolyline(new PolylineOptions().addAll(latLngList).width(10).color(Color.parseColor("#ceff0000")));
                } else {
                    aToFlyLine.setPoints(latLngList);
                }
            }
        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
            if (gDroneMarker == null) {
                gDroneMarker = gMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.img_drone_location)));
            } else {
                gDroneMarker.setPosition(latLng);
            }
            float rotate = (gMap.getCameraPosition().bearing - yaw) % 360;
            // Google uses setRotation where AMap uses setRotateAngle, with the same computed
            // angle.
            gDroneMarker.setRotation(rotate);

            if (showToFlyLine && gToFlyMarker != null) {
                List<com.google.android.gms.maps.model.LatLng> latLngList = new ArrayList<>();
                latLngList.add(gToFlyMarker.getPosition());
                latLngList.add(latLng);
                if (gToFlyLine == null) {
                    gToFlyLine = gMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions().addAll(latLngList).width(10).color(Color.parseColor("#ceff0000")));
                } else {
                    gToFlyLine.setPoints(latLngList);
                }
            }
        }

        // The hit test gets the raw coordinates; its AMap branch applies the same conversion used
        // for the zone overlays, and it does its own throttling.
        checkInNoFlyZone(lng,lat);
    }


    /**
     * Sets the camera bearing and keeps target, zoom and tilt. Google gets the value minus 90, so
     * rotate(90) gives bearing 90 on AMap and 0 on Google.
     */
    public void rotate(float rotate) {
        if (isAMap) {
            CameraPosition cameraPosition = aMap.getCameraPosition();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, rotate));
            aMap.moveCamera(cameraUpdate);
        } else {
            com.google.android.gms.maps.model.CameraPosition cameraPosition = gMap.getCameraPosition();
            com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, rotate - 90));
            gMap.moveCamera(cameraUpdate);
        }
    }


    /**
     * Clears the route. deleteAllPointMarker returns early while pointFlying is true, so
     * setPointFlying(false) must come first for this to have any effect.
     */
    public void finishFlying() {
        deleteAllPointMarker();
    }

    /**
     * 显示待飞位置标记
     */
    public void showPlaneToFlyMarker(LngLat lngLat) {
        // Before the map is ready the call is dropped, not queued.
        if (!isMapReady) return;

        // Clearing first keeps at most one target marker and also drops the old connecting line;
        // the next setDroneLocation draws a new line to this target.
        cleanPlaneToFlyMarker();

        if (isAMap) {
            double[] point = CoordinateTransformUtil.wgs84togcj02(lngLat.getLongitude(), lngLat.getLatitude());
            LatLng latLng = new LatLng(point[1], point[0]);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_home));
            aToFlyMarker = aMap.addMarker(markerOptions);
        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lngLat.getLatitude(), lngLat.getLongitude());
            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.img_map_home));
            gToFlyMarker = gMap.addMarker(markerOptions);
        }
    }

    /**
     * 清楚地图标记
     */
    public void cleanPlaneToFlyMarker() {
        // Nulling each field after removal is what stops setDroneLocation from drawing the line
        // again, since it needs a target marker to draw one.
        if (aToFlyMarker != null) aToFlyMarker.remove();
        aToFlyMarker = null;
        if (aToFlyLine != null) aToFlyLine.remove();
        aToFlyLine = null;
        if (gToFlyMarker != null) gToFlyMarker.remove();
        gToFlyMarker = null;
        if (gToFlyLine != null) gToFlyLine.remove();
        gToFlyLine = null;
    }

    /**
     * 标记是否已经显示
     */
    public boolean toFlyMarkerShowed() {
        // True if any target marker or target line exists on either map.
        return aToFlyMarker != null || aToFlyLine != null || gToFlyMarker != null || gToFlyLine != null;
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Full-screen shows the location, type and compass buttons. Compact mode hides those plus the
     * three waypoint buttons and leaves edit mode. The waypoint buttons are shown only by
     * setFlyLineMode(true). On AMap the scale bar follows the mode, and because init ends with
     * setFullScreen(false), it starts hidden.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;

        if (fullScreen) {
            if (isAMap) aMap.getUiSettings().setScaleControlsEnabled(true);
            ViewUtils.visible(showLocationBtn, showTypeBtn, compassBtn);
        } else {
            flyLineMode = false;//非全屏模式退出航线编辑模式
            if (isAMap) aMap.getUiSettings().setScaleControlsEnabled(false);
            ViewUtils.gone(showLocationBtn, showTypeBtn, pointDeleteBtn, singlePointDeleteBtn, sendPointBtn, compassBtn);
        }
    }

    /**
     * Returns the live list, not a copy. A caller that edits it puts the list out of step with the
     * markers and the route.
     */
    public List<LngLat> getLngLatList() {
        return lngLatList;
    }


    /**
     * The orientation at the last camera rotation; it starts at 0.
     */
    private int lastOrientation;

    /**
     * Passes each value to the compass. In auto-rotate mode the map turns only when the new value
     * differs from the last applied one by more than 2: with the last at 10, an input of 12 is
     * ignored and 13 rotates. With auto-rotate off, each call sets bearing 0. Calls before init or
     * before the map is ready have no effect.
     */
    public void setOrientation(int orientation) {
        if (compassBtn == null) return;
        if (!isMapReady) return;
        compassBtn.setOrientation(orientation);
        if (compassBtn.isAutoRotate()) {
            if (Math.abs(orientation - lastOrientation) > 2) {
                rotate(orientation);
                lastOrientation = orientation;
            }
        } else {
            rotate(0);
        }
    }

    /**
     * Must be called after init, because sendPointBtn is only looked up there.
     */
    public void setOnSendPointClickListener(OnClickListener listener) {
        sendPointBtn.setOnClickListener(listener);
    }

    public interface OnMapReadyListener {
        void onMapReady();
    }

    /**
     * Only read when the 1500 ms ready timer fires, so register it right after init.
     */
    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    /**
     * Turning the line off removes it at once; turning it on draws it at the next drone update,
     * provided a target exists.
     */
    public void setShowToFlyLine(boolean showToFlyLine) {
        this.showToFlyLine = showToFlyLine;
        if (!showToFlyLine) {
            if (aToFlyLine != null) aToFlyLine.remove();
            aToFlyLine = null;
            if (gToFlyLine != null) gToFlyLine.remove();
            gToFlyLine = null;
        }
    }

    /**
     * Shows the delete, delete-last and send buttons only in edit mode; taps add waypoints only
     * while this is true.
     */
    public void setFlyLineMode(boolean flyLineMode) {
        this.flyLineMode = flyLineMode;
        if (this.flyLineMode) {
            ViewUtils.visible(pointDeleteBtn, singlePointDeleteBtn, sendPointBtn);
        } else {
            ViewUtils.gone(pointDeleteBtn, singlePointDeleteBtn, sendPointBtn);
        }
    }

    public void setPointFlying(boolean flying) {
        this.pointFlying = flying;
    }


    private OnMapReadyListener onMapReadyListener;

    /**
     * 禁飞区
     */
    public void setNoFlyZoneData(AAMapDataBean aaMapDataBean) {
        // Keeps the data, so updateShowNoFlyZone can redraw it later, for example after the zone
        // settings change.
        this.aaMapDataBean = aaMapDataBean;
        updateShowNoFlyZone();
    }

    /**
     * Redraws the zones from scratch: it clears the current overlays, reads the saved ZoneSetting,
     * and draws each feature that passes the filter. Features outside the groundHazard, airport
     * and airspace categories are never drawn.
     */
    public void updateShowNoFlyZone() {
        if (aaMapDataBean == null) return;
        cleanNoFlyZone();
        ZoneSetting zoneSetting = SettingSPUtils.getInstance().getZoneSetting();
        List<FeaturesBean> features = aaMapDataBean.getFeatures();
        // Within each category chain, only the first enabled rule that matches counts. Matching is
        // by substring, except for prohibited and restricted areas, which need exact equality. For
        // example, a groundHazard feature whose detailedCategory contains military is drawn only
        // if the military switch is on.
        for (FeaturesBean feature : features) {
            boolean isContentIn = false;
            PropertiesBean properties = feature.getProperties();
            String category = properties.getCategory();
            String detailedCategory = properties.getDetailedCategory();

            if ("groundHazard".equals(category)) {//地面威胁
                if (zoneSetting.isShowMilitary() && detailedCategory.contains("military")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowPowerPlant() && detailedCategory.contains("plant")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowGenerator() && detailedCategory.contains("generator")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowPowerLine() && detailedCategory.contains("line")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowHospital() && detailedCategory.contains("hospital")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowPrison() && detailedCategory.contains("prison")) {
                    isContentIn = true;
                }
            } else if ("airport".equals(category) || "airspace".equals(category)) {//机场/国家空域
                if (zoneSetting.isShowAerodrome() && (detailedCategory.contains("aerodrome") || detailedCategory.contains("risk:increasedAerialActivity:airport"))) {
                    isContentIn = true;
                } else if (zoneSetting.isShowGliderport() && detailedCategory.contains("gliderport")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowHeliport() && detailedCategory.contains("heliport")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowSeaplane() && detailedCategory.contains("seaplane")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowAirportTrafficZone() && detailedCategory.contains("atz")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowControlArea() && detailedCategory.contains("cta")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowControlZone() && detailedCategory.contains("ctr")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowDangerous() && detailedCategory.contains("type:d")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowNavigationWarning() && detailedCategory.contains("nav_warning")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowNoDroneAllowed() && detailedCategory.contains("no_drone")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowProhibitedArea() && detailedCategory.equals("type:p")) {
                    // A restricted-area match sets nothing, so such features stay hidden even with
                    // their switch on.
                    isContentIn = true;
                } else if (zoneSetting.isShowRestrictedArea() && detailedCategory.equals("type:r")) {
                    //限制区不显示
                }

            }
            // Points are drawn only with a nonzero radius, because the circle's size comes from
            // that property; other geometry types are skipped.
            if (isContentIn) {
                LogUtils.i(feature.getGeometry().getType());
                switch (feature.getGeometry().getType()) {
                    //Polygon	多边形
                    //LineString	线串
                    //Point	点geometry的type=Point对应一个自定义的radius
                    case "Polygon":
                        addDangerPolygon(feature);
                        break;
                    case "Point":
                        if (properties.getRadius() != 0) {
                            addDangerPoint(feature);
                        }
                        break;
                    case "LineString":
                        addDangerLine(feature);
                        break;
                }
            }
        }
    }


    /**
     * Uses the same filter as updateShowNoFlyZone, but with a freshly created ZoneSetting, so its
     * default switches apply instead of the saved ones.
     */
    public void setNoFlyZoneNewData(AAMapDataBean aaMapDataBean) {
        this.aaMapDataBean = aaMapDataBean;
        updateShowNewNoFlyZone();
    }

    /**
     * Does not call cleanNoFlyZone first, so zones are added alongside any already drawn. Drawing
     * is posted through myHandler instead of done inline: polygons after 101 ms and circles after
     * 100 ms, with the what code equal to the delay. LineString features are not handled on this
     * path.
     */
    public void updateShowNewNoFlyZone() {
        if (aaMapDataBean == null) return;

        ZoneSetting zoneSetting = new ZoneSetting();

        List<FeaturesBean> features = aaMapDataBean.getFeatures();
        for (FeaturesBean feature : features) {
            boolean isContentIn = false;
            PropertiesBean properties = feature.getProperties();
            String category = properties.getCategory();
            String detailedCategory = properties.getDetailedCategory();

            if ("groundHazard".equals(category)) {//地面威胁
                if (zoneSetting.isShowMilitary() && detailedCategory.contains("military")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowPowerPlant() && detailedCategory.contains("plant")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowGenerator() && detailedCategory.contains("generator")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowPowerLine() && detailedCategory.contains("line")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowHospital() && detailedCategory.contains("hospital")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowPrison() && detailedCategory.contains("prison")) {
                    isContentIn = true;
                }
            } else if ("airport".equals(category) || "airspace".equals(category)) {//机场/国家空域
                if (zoneSetting.isShowAerodrome() && (detailedCategory.contains("aerodrome") || detailedCategory.contains("risk:increasedAerialActivity:airport"))) {
                    isContentIn = true;
                } else if (zoneSetting.isShowGliderport() && detailedCategory.contains("gliderport")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowHeliport() && detailedCategory.contains("heliport")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowSeaplane() && detailedCategory.contains("seaplane")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowAirportTrafficZone() && detailedCategory.contains("atz")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowControlArea() && detailedCategory.contains("cta")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowControlZone() && detailedCategory.contains("ctr")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowDangerous() && detailedCategory.contains("type:d")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowNavigationWarning() && detailedCategory.contains("nav_warning")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowNoDroneAllowed() && detailedCategory.contains("no_drone")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowProhibitedArea() && detailedCategory.equals("type:p")) {
                    isContentIn = true;
                } else if (zoneSetting.isShowRestrictedArea() && detailedCategory.equals("type:r")) {
                    //限制区不显示
                }

            }
            if (isContentIn) {

                switch (feature.getGeometry().getType()) {
                    case "Polygon":
                        Message polygonMessage = new Message();
                        polygonMessage.what = 101;
                        polygonMessage.obj = feature;
                        myHandler.sendMessageDelayed(polygonMessage, 101);
                        break;
                    case "Point":
                        if (properties.getRadius() != 0) {
                            Message message = new Message();
                            message.what = 100;
                            message.obj = feature;
                            myHandler.sendMessageDelayed(message, 100);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Draws each ring of the feature's getMMultiple list as its own filled polygon with no visible
     * stroke, and stores it for cleanup and hit tests. A feature with no ring list is logged by id
     * and skipped.
     */
    private void addDangerPolygon(FeaturesBean feature) {
        GeometryBean geometry = feature.getGeometry();
        if (geometry.getMMultiple() == null) {
            LogUtils.i("getMultiple() == null", feature.getId());
            return;
        }
        List<List<LngLat>> multiples = geometry.getMMultiple();
        for (List<LngLat> list : multiples) {
            if (isAMap) {
                // AMap vertices are converted with wgs84togcj02, the same conversion
                // checkInNoFlyZone applies to the drone, so both sides of the contains test use
                // one coordinate frame.
                PolygonOptions polygonOptions = new PolygonOptions().strokeColor(Color.TRANSPARENT).strokeWidth(8).fillColor(Color.parseColor("#60ff0000"));
                for (LngLat lngLat : list) {
                    double[] point = CoordinateTransformUtil.wgs84togcj02(lngLat.getLongitude(), lngLat.getLatitude());
                    polygonOptions.add(new LatLng(point[1], point[0]));
                }
                Polygon polygon = aMap.addPolygon(polygonOptions);
                aNoflyzonePolygons.add(polygon);
            } else {
                com.google.android.gms.maps.model.PolygonOptions polygonOptions = new com.google.android.gms.maps.model.PolygonOptions().strokeColor(Color.TRANSPARENT).strokeWidth(8).fillColor(Color.parseColor("#60ff0000"));
                for (LngLat lngLat : list) {
                    polygonOptions.add(new com.google.android.gms.maps.model.LatLng(lngLat.getLatitude(), lngLat.getLongitude()));
                }
                com.google.android.gms.maps.model.Polygon polygon = gMap.addPolygon(polygonOptions);
                gNoflyzonePolygons.add(polygon);
            }
        }
    }

    /**
     * Draws a circle around the feature's single point, with the radius taken from its properties,
     * and stores it for cleanNoFlyZone and checkInNoFlyZone.
     */
    private void addDangerPoint(FeaturesBean feature) {
        GeometryBean geometry = feature.getGeometry();
        LngLat single = geometry.getSingle();
        if (isAMap) {
            double[] point = CoordinateTransformUtil.wgs84togcj02(single.getLongitude(), single.getLatitude());
            LatLng latLng = new LatLng(point[1], point[0]);
            Circle circle = aMap.addCircle(new CircleOptions().center(latLng).radius(feature.getProperties().getRadius()).fillColor(Color.parseColor("#60ff0000")).strokeColor(Color.parseColor("#ff0000")).strokeWidth(6));
            aNoflyzonePoints.add(circle);
        } else {
            com.google.android.gms.maps.model.Circle circle = gMap.addCircle(new com.google.android.gms.maps.model.CircleOptions().center(new com.google.android.gms.maps.model.LatLng(single.getLatitude(), single.getLongitude())).radius(feature.getProperties().getRadius()).fillColor(Color.parseColor("#60ff0000")).strokeColor(Color.parseColor("#ff0000")).strokeWidth(6));
            gNoflyzonePoints.add(circle);
        }
    }

    /**
     * Draws the feature's line in the stroke colour from its properties, at eight times its stroke
     * width, so width 2 becomes 16. Color.parseColor throws IllegalArgumentException for a colour
     * string it cannot parse.
     */
    private void addDangerLine(FeaturesBean feature) {
        PropertiesBean properties = feature.getProperties();
        if (isAMap) {
            PolylineOptions polylineOptions = new PolylineOptions().width(properties.getStrokeWidth() * 8).color(Color.parseColor(properties.getStrokeColor()));
            List<LngLat> multiple = feature.getGeometry().getMultiple();
            for (LngLat lngLat : multiple) {
                double[] point = CoordinateTransformUtil.wgs84togcj02(lngLat.getLongitude(), lngLat.getLatitude());
                polylineOptions.add(new LatLng(point[1], point[0]));
            }
            aMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Removes every stored zone polygon and circle from both maps and empties the lists, so hit
     * tests find nothing until zones are drawn again.
     */
    public void cleanNoFlyZone() {
        for (Polygon aPolygon : aNoflyzonePolygons) {
            aPolygon.remove();
        }
        aNoflyzonePolygons.clear();
        for (Circle aCircle : aNoflyzonePoints) {
            aCircle.remove();
        }
        aNoflyzonePoints.clear();

        for (com.google.android.gms.maps.model.Polygon gPolygon : gNoflyzonePolygons) {
            gPolygon.remove();
        }
        gNoflyzonePolygons.clear();
        for (com.google.android.gms.maps.model.Circle gCircle : gNoflyzonePoints) {
            gCircle.remove();
        }
        gNoflyzonePoints.clear();
    }

    /**
     * 判断飞机是否正在禁飞区
     */
    private void checkInNoFlyZone(double lng, double lat) {
        // Runs at most one test per ten seconds: the first call clears the flag, a one-shot Timer
        // sets it back after 10,000 ms, and calls in between return at once without posting.
        if (!isCheckInNoFlyZone) return;
        isCheckInNoFlyZone = false;
        // The timer's thread ends with its one task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isCheckInNoFlyZone = true;
                timer.cancel();
            }
        }, 10 * 1000);

        // On AMap the drone point is converted the same way as the zone overlays and tested with
        // the SDK's contains, polygons first and then circles.
        if (isAMap) {
            double[] point = CoordinateTransformUtil.wgs84togcj02(lng, lat);
            LatLng latLng = new LatLng(point[1], point[0]);
            for (Polygon polygon : aNoflyzonePolygons) {
                boolean isContain = polygon.contains(latLng);
                if (isContain) {
                    LogUtils.i("飞机正在禁飞区的多边形里面");
                    LogRecordUtils.addLog("飞机正在禁飞区的多边形里面");
                    EventMessage eventMessage = new EventMessage(501);
                    eventMessage.data = true;
                    EventBus.getDefault().post(eventMessage);
                    // The first hit posts event 501 with data true and ends the test, so the
                    // remaining zones are not checked.
                    return;
                }
            }
            for (Circle circle : aNoflyzonePoints) {
                boolean isContain = circle.contains(latLng);
                if (isContain) {
                    LogUtils.i("飞机正在禁飞区的圆形里面");
                    LogRecordUtils.addLog("飞机正在禁飞区的圆形里面");
                    EventMessage eventMessage = new EventMessage(501);
                    eventMessage.data = true;
                    EventBus.getDefault().post(eventMessage);
                    return;
                }
            }
        } else {
            // On Google, polygons use PolyUtil.containsLocation on the outline points with
            // geodesic set to false. Circles compare LocationUtils.getDistance from the centre
            // with the radius, and a point exactly on the edge counts as inside.
            for (com.google.android.gms.maps.model.Polygon polygon : gNoflyzonePolygons) {
                boolean isContain = PolyUtil.containsLocation(new com.google.android.gms.maps.model.LatLng(lat, lng), polygon.getPoints(), false);
                if (isContain) {
                    LogUtils.i("飞机正在禁飞区的多边形里面");
                    LogRecordUtils.addLog("飞机正在禁飞区的多边形里面");
                    EventMessage eventMessage = new EventMessage(501);
                    eventMessage.data = true;
                    EventBus.getDefault().post(eventMessage);
                    return;
                }
            }
            for (com.google.android.gms.maps.model.Circle circle : gNoflyzonePoints) {
                com.google.android.gms.maps.model.LatLng centerLatLng = circle.getCenter();
                double distance = LocationUtils.getDistance(lng, lat, centerLatLng.longitude, centerLatLng.latitude);
                if (distance <= circle.getRadius()) {
                    LogUtils.i("飞机正在禁飞区的圆形里面");
                    LogRecordUtils.addLog("飞机正在禁飞区的圆形里面");
                    EventMessage eventMessage = new EventMessage(501);
                    eventMessage.data = true;
                    EventBus.getDefault().post(eventMessage);
                    return;
                }
            }
        }

        // Reached only when no zone contains the drone. It posts 501 with data false, so
        // subscribers get a result from every test that runs.
        EventMessage eventMessage = new EventMessage(501);
        eventMessage.data = false;
        EventBus.getDefault().post(eventMessage);

    }


}
