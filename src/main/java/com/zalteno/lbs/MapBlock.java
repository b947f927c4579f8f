/*
 * Models a rectangular map tile by its pixel size, center coordinate, zoom and language, and
 * derives its geographic corners with a spherical Mercator projection at zoom-21 pixel scale. The
 * constructor turns the center into world pixels, shifts it by half the tile size scaled by
 * 2^(21-zoom), and converts back to get the top-left and bottom-right corners. It then builds the
 * four-corner region from those two corners. The corners drive the containment checks, the linear
 * pixel placement of a coordinate inside the tile, and the factory methods that build the eight
 * neighbours for stitching a 3x3 grid around a tile.
 */
package com.zalteno.lbs;

import com.norretix.lbs.GpsLocation;

import net.solsalio.microfloat.MicroDouble;

public class MapBlock {
	
	// 拼接3*3个地图块时候的方向
	public final static int TOP    = 0;
	public final static int BOTTOM = 1;
	public final static int LEFT   = 2;
	public final static int RIGHT  = 3;
	public final static int CENTER = 4;
	
	// 21级缩放下世界像素宽度的一半 (256 * 2^21 / 2)
	private final static int offset = 1<<28; // 268435456
	/**
	 * With this radius, longitude 180 maps to offset + radius*π = 2*offset, so world x runs from 0
	 * to 2^29, which is 256 * 2^21.
	 */
	private final static double radius = 85445659.44705395; // offset / Math.PI
	
	private int _width = 0;   // 地图块的宽度
	private int _height = 0;  // 地图块的高度
	private GpsLocation _location = null; // 地图块的中心点
	private int _zoom = 0;       // 地图块的缩放级别
	private String _language = "";  // 地图块的本地化语言
	
	private GpsLocation _topLeft = null;    // 地图块的左上角
	private GpsLocation _bottomRight = null;// 地图块的右下角
	private GpsLocation[] _covered_region = null; // 覆盖地理范围的4个区域角点
	
	/**
	 * 扁平数据结构的构造函数
	 * 
	 *  @param width    int         地图块的宽度
	 *  @param height   int         地图块的高度
	 *  @param location GpsLocation 地图块的中心坐标点
	 *  @param zoom     int         地图块的缩放级别
	 *  @param language String      地图块的本地化语言
	 */
	public MapBlock(final int width, final int height, final GpsLocation location, final int zoom, final String language) {
		_width    = width;
		_height   = height;
		_location = (GpsLocation)location.clone();
		_zoom     = zoom;
		_language = language;
		
		// 使用静态方法初始化左上角和右下角地理坐标
		double[] tl_center = MapBlock.calNewCenter(_location._latitude, _location._longitude, -(_height / 2), -(_width / 2), _zoom);
		double[] br_center = MapBlock.calNewCenter(_location._latitude, _location._longitude,  (_height / 2),  (_width / 2), _zoom);
		// adjust has already truncated these corners to six decimals, so they can sit slightly
		// inside or outside the exact projected edges.
		_topLeft     = new GpsLocation(tl_center[0], tl_center[1]);
		_bottomRight = new GpsLocation(br_center[0], br_center[1]);
		
		// 初始化覆盖地理范围的4个区域角点
		_covered_region = new GpsLocation[4];
		_covered_region[0] = new GpsLocation(_topLeft._latitude, _topLeft._longitude);
		_covered_region[1] = new GpsLocation(_topLeft._latitude, _bottomRight._longitude);
		_covered_region[2] = new GpsLocation(_bottomRight._latitude, _bottomRight._longitude);
		_covered_region[3] = new GpsLocation(_bottomRight._latitude, _topLeft._longitude);
	}
	
	/**
	 * 是否坐标定位在本地图块的范围内
	 * 
	 * @param location  GpsLocation  GPS坐标
	 * @param direction int          需要检查的相对本块的方向
	 * 
	 * @return boolean 坐标是否落在指定方向的范围内
	 */
	public boolean isLocatedInMap(final GpsLocation location, final int direction) {
		boolean located = false;
		// All bounds are inclusive, so a point exactly on an edge counts both as CENTER and as the
		// neighbouring direction strip.
		if (direction == MapBlock.CENTER) {
			// 坐标位于本块之内
			if (location._latitude > _topLeft._latitude || location._latitude < _bottomRight._latitude) {
				located = false;
			} else if (location._longitude < _topLeft._longitude || location._longitude > _bottomRight._longitude) {
				located = false;
			} else {
				located = true;
			}
		} else if (direction == MapBlock.TOP) { // 本块靠“北”的方向
			// 纬度不小于左上角的纬度，且经度在本块的经度范围内
			if (location._latitude < _topLeft._latitude) {
				located = false;
			} else if (location._longitude < _topLeft._longitude || location._longitude > _bottomRight._longitude) {
				located = false;
			} else {
				located = true;
			}
		} else if (direction == MapBlock.BOTTOM) { // 本块靠“南”的方向
			// 纬度不大于右下角的纬度，且经度在本块的经度范围内
			if (location._latitude > _bottomRight._latitude) {
				located = false;
			} else if (location._longitude < _topLeft._longitude || location._longitude > _bottomRight._longitude) {
				located = false;
			} else {
				located = true;
			}
		} else if (direction == MapBlock.LEFT) {  // 本块靠“西”的方向
			// 纬度在本块的纬度范围内，且经度不大于左上角的经度
			if (location._latitude > _topLeft._latitude || location._latitude < _bottomRight._latitude) {
				located = false;
			} else if (location._longitude > _topLeft._longitude) {
				located = false;
			} else {
				located = true;
			}
		} else if (direction == MapBlock.RIGHT) { // 本块靠“东”的方向
			// 纬度在本块的纬度范围内，且经度不小于右下角的经度
			if (location._latitude > _topLeft._latitude || location._latitude < _bottomRight._latitude) {
				located = false;
			} else if (location._longitude < _bottomRight._longitude) {
				located = false;
			} else {
				located = true;
			}
		} else {
			// An unknown direction code yields false.
			located = false;
		}
		return located;
	}
	
	/**
	 * 获取本块的宽度
	 */
	public int getWidth() {
		return _width;
	}
	
	/**
	 * 获取本块的高度
	 */
	public int getHeight() {
		return _height;
	}
	
	/**
	 * 获取本块的中心点坐标
	 */
	public GpsLocation getLocation() {
		return (GpsLocation)_location.clone();
	}
	
	/**
	 * 获取本块的缩放级别
	 */
	public int getZoom() {
		return _zoom;
	}
	
	/**
	 * 获取本块的本地化语言
	 */
	public String getLanguage() {
		return _language;
	}
	
	/**
	 * 获取本块的左上角坐标
	 */
	public GpsLocation getTopLeft() {
		return (GpsLocation)_topLeft.clone();
	}
	
	/**
	 * 获取本块的右上角坐标
	 */
	public GpsLocation getTopRight() {
		// Only top-left and bottom-right are stored, so the other two corners are assembled from
		// their latitude and longitude.
		return new GpsLocation(_topLeft._latitude, _bottomRight._longitude);
	}
	
	/**
	 * 获取本块的左下角坐标
	 */
	public GpsLocation getBottomLeft() {
		return new GpsLocation(_bottomRight._latitude, _topLeft._longitude);
	}
	
	/**
	 * 获取本块的右下角坐标
	 */
	public GpsLocation getBottomRight() {
		return (GpsLocation)_bottomRight.clone();
	}
	
	/**
	 * 获取本块定位范围的4个角点坐标0,1,2,3分别对应于顺时针方向的
	 * 左上角 -> 右上角 -> 右下角 -> 左下角
	 */
	public GpsLocation[] getCoveredRegion() {
		GpsLocation[] gps = {
			(GpsLocation)_covered_region[0].clone(),
			(GpsLocation)_covered_region[1].clone(),
			(GpsLocation)_covered_region[2].clone(),
			(GpsLocation)_covered_region[3].clone(),
		};
		return gps;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("w:").append(getWidth());
		sb.append(", h:").append(getHeight());
		sb.append(", lat:").append(getLocation()._latitude);
		sb.append(", lon:").append(getLocation()._longitude);
		sb.append(", zoom:").append(getZoom());
		return sb.toString();
	}
	
	@Override
	public int hashCode() {
	    // Hashes the toString text, which holds exactly the five fields equals compares and leaves
	    // out language, so equal blocks get equal hashes.
	    return toString().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj instanceof MapBlock) {
			MapBlock block = (MapBlock)obj;
			// Language is not compared, so two blocks that differ only in language are equal;
			// center coordinates are compared with exact double equality.
			equal = getWidth() == block.getWidth()
				&& getHeight() == block.getHeight()
				&& getLocation()._latitude == block.getLocation()._latitude
				&& getLocation()._longitude == block.getLocation()._longitude
				&& getZoom() == block.getZoom();
		}
		return equal;
	}
	
	/**
	 * 墨卡托投影：将纬度转换为21级缩放下的像素y坐标
	 * y = offset - radius * ln((1 + sin(lat)) / (1 - sin(lat))) / 2
	 */
	private static final double latToYAxis(final double latitude) {
		// Latitude 0 gives sin 0 and ln(1) = 0, so y = offset; northern latitudes give a smaller y
		// and southern ones a larger y.
		double sin_latitude = Math.sin(Math.PI * latitude / 180);
		// MicroDouble works on the raw bit patterns of doubles, which is why the ratio goes
		// through doubleToLongBits and the log result through longBitsToDouble.
		long input = Double.doubleToLongBits((1 + sin_latitude) / (1 - sin_latitude));
		long log_bits = MicroDouble.log(input);
		return MapBlock.round(MapBlock.offset - MapBlock.radius * Double.longBitsToDouble(log_bits) / 2);
	}
	
	/**
	 * 将经度转换为21级缩放下的像素x坐标
	 */
	private static final double lonToXAxis(final double longitude) {
		// Longitude 0 maps to offset and 180 maps to 2*offset; the result is rounded to a whole
		// pixel.
		return MapBlock.round(MapBlock.offset + radius * longitude * Math.PI / 180);
	}
	
	/**
	 * 逆向函数
	 */
	private static final double yAxisToLat(final double y) {
		// Inverts latToYAxis with q = (y - offset)/radius and lat = 90° - 2*atan(e^q); y = offset
		// gives q = 0, atan(1) = π/4 and latitude 0.
		long q  = Double.doubleToLongBits((MapBlock.round(y) - offset) / radius);
		long m  = MicroDouble.exp(q);
		long fi = MicroDouble.atan(m);
		return (Math.PI/2 - 2 * Double.longBitsToDouble(fi)) * 180 / Math.PI;
	}
	
	/**
	 * 逆向函数
	 */
	private static final double xAxisToLon(final double x) {
		return (MapBlock.round(x) - MapBlock.offset) / MapBlock.radius * 180 / Math.PI;
	}
	
	private static final double round(final double num) {
		// Rounds halves toward positive infinity: 2.5 becomes 3, and -2.5 becomes -2 because floor
		// gives -3 and the 0.5 remainder switches to ceil.
		double x = Math.floor(num);
		if (num - x >= 0.5) {
			x = Math.ceil(num);
		}
		return x;
	}
	
	/**
	 * 调用此方法来计算一个偏移中心、规定像素的地理点坐标位置
	 */
	public static final double[] calNewCenter(final double lat, final double lng,
		final int delta_lat, final int delta_lon, final int z)
	{
		// The constructor uses this for the corners and createMapBlock uses it for the neighbour
		// centers.
		return adjust(lat, lng, delta_lat, delta_lon, z);
	}
	
	/**
	 * 计算指定坐标在地图块中对应的x轴坐标
	 * @return int 指定地点在地图块中的x轴坐标
	 */
	public static final int calLocatedXAxis(final MapBlock map, final GpsLocation location) {
		// Interpolates linearly in longitude: width 256, left 116.0, right 117.0 and longitude
		// 116.5 give 128; the cast truncates toward zero, and points outside the tile give values
		// outside 0..width.
		return (int) ((map.getWidth())
			* ((location._longitude - map.getTopLeft()._longitude)
			/ (map.getBottomRight()._longitude - map.getTopLeft()._longitude)));
	}
	
	/**
	 * 计算指定坐标在地图块中对应的y轴坐标
	 * @return int 指定地点在地图块中的y轴坐标
	 */
	public static final int calLocatedYAxis(final MapBlock map, final GpsLocation location) {
		// Linear in latitude and flipped so y grows downward: a point on the top edge gives 0 and
		// one on the bottom edge gives the full height.
		return map.getHeight() - (int) ((map.getHeight())
			* ((location._latitude - map.getBottomRight()._latitude)
			/ (map.getTopLeft()._latitude - map.getBottomRight()._latitude)));
	}
	
	/**
	 * Each neighbour factory shifts the center by a whole tile; negative height means north and
	 * negative width means west, so this one yields the top-left tile of the 3x3 grid.
	 */
	public static final MapBlock createTlMapBlock(final MapBlock map) {
		return createMapBlock(map, -map.getHeight(), -map.getWidth());
	}
	
	public static final MapBlock createTrMapBlock(final MapBlock map) {
		return createMapBlock(map, -map.getHeight(), map.getWidth());
	}
	
	public static final MapBlock createBlMapBlock(final MapBlock map) {
		return createMapBlock(map, map.getHeight(), -map.getWidth());
	}
	
	public static final MapBlock createBrMapBlock(final MapBlock map) {
		return createMapBlock(map, map.getHeight(), map.getWidth());
	}
	
	public static final MapBlock createTopMapBlock(final MapBlock map) {
		return createMapBlock(map, -map.getHeight(), 0);
	}
	
	public static final MapBlock createBottomMapBlock(final MapBlock map) {
		return createMapBlock(map, map.getHeight(), 0);
	}
	
	public static final MapBlock createLeftMapBlock(final MapBlock map) {
		return createMapBlock(map, 0, -map.getWidth());
	}
	
	public static final MapBlock createRightMapBlock(final MapBlock map) {
		return createMapBlock(map, 0, map.getWidth());
	}
	
	/**
	 * 创建与当前地图块同尺寸、同缩放级别、同本地化语言，
	 * 但中心点偏移指定像素的地图块对象
	 * 
	 * @return MapBlock 偏移后的地图块
	 */
	private static final MapBlock createMapBlock(final MapBlock mapBlock, final int diff_lat, final int diff_lon) {
		double[] center = MapBlock.calNewCenter(
			mapBlock.getLocation()._latitude, mapBlock.getLocation()._longitude,
			diff_lat, diff_lon,
			mapBlock.getZoom());
		// The neighbour keeps this tile's size, zoom and language, and its constructor recomputes
		// the corners from the shifted center.
		return new MapBlock(
			mapBlock.getWidth(), mapBlock.getHeight(),
			new GpsLocation(center[0], center[1]), mapBlock.getZoom(),
			mapBlock.getLanguage());
	}
	
	/**
	 * 针对当前已知经纬坐标，调整到偏移n个像素位置处的经纬坐标
	 * 
	 * @param lat double 当前的中心点纬度
	 * @param lng double 当前的中心点经度
	 * @param delta_lat int 纵向偏移的像素数（向南为正）
	 * @param delta_lon int 横向偏移的像素数（向东为正）
	 * @param z    int 缩放级别
	 * 
	 * @return double[] 保留小数点后6位的目标经纬度
	 *  double[0]  目标纬度
	 *  double[1]  目标经度
	 */
	private static final double[] adjust(final double lat, final double lng, final int delta_lat, final int delta_lon, final int z) {
		// Pixel deltas are multiplied by 2^(21-z) to reach level-21 world pixels, so at z = 18 a
		// shift of 100 pixels becomes 800.
		double[] loc = new double[] {
			yAxisToLat(latToYAxis(lat) + (delta_lat << (21 - z))),
			xAxisToLon(lonToXAxis(lng) + (delta_lon << (21 - z)))
		};
		// Truncates toward zero to six decimals: 39.9087654 becomes 39.908765 and -116.1234567
		// becomes -116.123456.
		loc[0] = ((long)(loc[0] * 1000000)) / 1000000d;
		loc[1] = ((long)(loc[1] * 1000000)) / 1000000d;
		return loc;
	}
}
