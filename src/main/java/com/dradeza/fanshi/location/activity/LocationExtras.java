/*
 * Bundle keys and constants for the location screens: keys for coordinates, address, callback,
 * zoom level and image URL, a default zoom of 15, and a two-part static map URL.
 */
package com.dradeza.fanshi.location.activity;

/**
 *
 * 设置bundle key和一些常量
 */
public interface LocationExtras {

	final static String LATITUDE = "latitude";//纬度
	final static String LONGITUDE = "longitude";//经度
	final static String ADDRESS = "address";//地址
	final static String CALLBACK = "callback";//回调

	// 缩放级别
	final static String ZOOM_LEVEL = "zoom_level";

	// 默认缩放级别
	final static int DEFAULT_ZOOM_LEVEL = 15;

	// google静态地图url模版
	final static String STATIC_MAP_URL_1 = "http://maps.google.cn/maps/api/staticmap?size=200x100&zoom=13&markers=color:red|label:YourPosition|";
	/**
	 * STATIC_MAP_URL_1 ends inside the markers parameter, so the marker position goes between it
	 * and this suffix.
	 */
	final static String STATIC_MAP_URL_2 = "&maptype=roadmap&sensor=false&format=jpg";

	final static String IMG_URL = "img_url";
}
