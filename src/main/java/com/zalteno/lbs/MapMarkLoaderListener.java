package com.zalteno.lbs;

/**
 * 接收周边点标注加载结果的监听器
 */
public interface MapMarkLoaderListener {
	/**
	 * 周边点标注加载完成时回调
	 */
	public void onNearbyMapMarksLoaded(String aCategory, MapMark[] aMapMarks, int aPageIndex, int aPageCount);
}
