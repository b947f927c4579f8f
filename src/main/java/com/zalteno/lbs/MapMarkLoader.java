package com.zalteno.lbs;

/**
 * 根据当前地图的中心位置、缩放级别及尺寸，
 * 加载周边的点标注信息
 */
public interface MapMarkLoader {
	/**
	 * 创建及移动当前地图所处的位置中心地理坐标
	 * @param latitude 纬度坐标
	 * @param longitude 经度坐标
	 * @param aCurrentZoom 当前地图的缩放级别
	 * @param aMapWidth 当前地图的宽度
	 * @param aMapHeight 当前地图的高度
	 * @param aRadius 搜索半径
	 */
	public void moveCurrentLocation(double latitude, double longitude,
		int aCurrentZoom, int aMapWidth, int aMapHeight, double aRadius);

	/**
	 * 添加Mark监听器
	 */
	public void addListener(MapMarkLoaderListener aListener);
}
