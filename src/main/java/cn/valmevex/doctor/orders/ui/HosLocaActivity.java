/*
 * Shows one hospital's location on a Baidu map. initView initializes the map SDK before inflating
 * the layout, finds the title inside the included header and gets the map. initData then reads the
 * hospital extra and centres the map on its coordinates at zoom 14 with a marker, or shows a toast
 * when either coordinate is empty. The lifecycle overrides pass pause, resume and destroy on to
 * the MapView.
 */
package cn.valmevex.doctor.orders.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.doctor.R;
import cn.valmevex.doctor.base.BaseActivity;
import cn.valmevex.doctor.base.utils.ToastUtils;
import cn.valmevex.doctor.orders.entity.Hospital;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * <p>
 * 描述：医院地址
 * </p>
 */
public class HosLocaActivity extends BaseActivity {

    private TextView title_top;
    private MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    private Hospital hospital;

    @Override
    protected void initView() {
        // Has to run before setContentView inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_hospital_loca);

        // The title view is looked up inside the included header rather than across the whole
        // activity.
        View view = findViewById(R.id.id_include);
        title_top = (TextView) view.findViewById(R.id.tvTop);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void initData() {
        title_top.setText("医院地址");
        title_top.getPaint().setFakeBoldText(true);

        Intent intent = getIntent();
        // A missing extra leaves hospital null, and the next line then throws.
        hospital = intent.getParcelableExtra("hospital");

        String lat = hospital.getLatitude();
        String lng = hospital.getLongitude();
        // Both coordinates must be non-empty. Text that is not numeric makes Double.valueOf throw.
        if(!TextUtils.isEmpty(lat) & !TextUtils.isEmpty(lng)){
            LatLng ll = new LatLng(Double.valueOf(lat),Double.valueOf(lng));
            MapStatus.Builder builder = new MapStatus.Builder();
            MapStatus mapStatus = builder.target(ll).zoom(14.0f).build();
            MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(msu);

            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_marka);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(ll)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
        } else {
            // The map stays at its default view.
            ToastUtils.show(context,"没有获取到医院经纬度~");
        }
    }

    /**
     * The screen has no clickable views of its own, so clicks are ignored.
     */
    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onPause() {
        // Passes each lifecycle step on to the MapView so the map pauses, resumes and releases its
        // resources with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
