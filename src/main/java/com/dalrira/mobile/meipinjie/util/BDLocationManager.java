/*
 * Starts a location client in battery-saving mode and forwards each fix to the Handler given at
 * construction. initLocation must be called to create and start the client. After that, each
 * non-null location updates the stored coordinates and address. It is then posted as a
 * MSG_CODE_RECEIVE_LOCATION message, with the address text in obj and latitude and longitude in
 * its Bundle.
 */
package com.dalrira.mobile.meipinjie.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalrira.mobile.meipinjie.MeiPinJieApplication;

/**
 * GPS位置信息管理类
 */
public class BDLocationManager {
	
	public final static int MSG_CODE_RECEIVE_LOCATION = 301;
	
	private LocationClient mLocationClient = null;
	/** 纬度 */
	private double latitude = 0.0; 
	/** 经度 */
	private double longitude = 0.0;
	/** 地址 */
	private String address;
	/**
	 * Must be non-null; the listener calls obtainMessage on it for every fix.
	 */
	private Handler handler;
	
	public BDLocationManager(Handler handler){
		this.handler = handler;
	}

	/**
	 * 实现实位回调监听
	 */
	private BDLocationListener mMyLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location){
			if(location!=null){
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				//Receive Location 
				StringBuilder sb = new StringBuilder();
				// Parts are joined with trailing commas and empty parts are skipped, so province A
				// and city B with no other fields give "A,B,".
				if (StringUtils.isNotEmpty(location.getProvince())) {
					sb.append(location.getProvince() + ",");
				}
				if (StringUtils.isNotEmpty(location.getCity())) {
					sb.append(location.getCity() + ",");
				}
				if (StringUtils.isNotEmpty(location.getDistrict())) {
					sb.append(location.getDistrict() + ",");
				}
				if (StringUtils.isNotEmpty(location.getStreet())) {
					sb.append(location.getStreet() + ",");
				}
				if (StringUtils.isNotEmpty(location.getAddrStr())) {
					sb.append(location.getAddrStr());
				}
				address = sb.toString();
				
				// The message comes from the handler's pool and is delivered on the handler's
				// thread, not on the location callback's thread.
				Message msg=handler.obtainMessage();
				msg.what=MSG_CODE_RECEIVE_LOCATION;//百度地图定位成功
				msg.obj=address;
				Bundle bundle = new Bundle();
				bundle.putDouble("latitude", latitude);
				bundle.putDouble("longitude", longitude);
				msg.setData(bundle);
				handler.sendMessage(msg);//发送消息给主Handler
			}
		}
	};
	
	/**
	 * 设置相关参数
	 */
	public void initLocation() {
		mLocationClient = new LocationClient(MeiPinJieApplication.getInstance()
				.getContext());
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setProdName("MeiPinJie");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
}
