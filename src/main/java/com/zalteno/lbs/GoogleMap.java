/*
 * Shows groups of map marks as ordered overlays on a map view, reports each new viewport to a mark
 * loader, and turns taps and long presses into listener callbacks. init must be called first: it
 * sets the zoom limits, centers the map, gives the loader its first viewport and creates the
 * Handler that later cross-thread calls are routed through. Loader results are posted to that
 * Handler, which replaces the one overlay per group, keeps it in a table by group name and inserts
 * it into the overlay list by group rank. The inner overlay keeps touch state in static fields
 * shared by every instance: a press held 1500 ms selects a location or opens the pressed mark, and
 * a release still on a mark selects it.
 */
package com.zalteno.lbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.norretix.lbs.GpsLocation;
import com.norretix.util.LbsUtil;
import com.norretix.util.basic.DateTime;
import com.zalteno.lang.Size;
import com.zalteno.util.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class GoogleMap extends MapView implements MapMarkLoaderListener
{
	/**
	 * Pixel tolerance checked on the X and Y differences from the down point; a move beyond it
	 * cancels a pending long press of a location.
	 */
	private final static int STYLUS_CLICKED_CHK_RADIUS = 10;
	/**
	 * Milliseconds a press must last to count as a long press; also the delay used when posting
	 * the long-press timer.
	 */
	private final static int STYLUS_CLICKED_TIME_DIFF = 1500;
	
	/**
	 * Group keys that outrank every other group in overlay ordering, with the logged-on user's
	 * group ranking highest.
	 */
	public final static String LOGON_USER_GROUP = "[LOGON_USER]";
	public final static String SOFTWARE_PROVIDER_GROUP = "[SOFTWARE_PROVIDER]";
	
	/**
	 * init overwrites all three from the map's own maximum, so these starting values hold only
	 * until then.
	 */
	private static int DFLT_ZOOM_LEVEL = 17;
	private static int MAX_ZOOM_LEVEL = 19;
	private static int MIN_ZOOM_LEVEL = 0;

	/**
	 * Touch selection state is static, so all overlays and all map instances share it; the four
	 * fields are set and cleared together.
	 */
	private static MapMark _selected_mark = null; 
	private static Drawable _selected_mark_drawable = null;
	private static Point _selected_mark_point = null;
	private static long _selected_mark_time = 0;
	/**
	 * Position and time of a press that may still become a long press of a location; null and 0
	 * when none is pending.
	 */
	private static Point _stylus_down_point = null;
	private static long _stylus_down_time = 0;
	
	/**
	 * Last center sent to the loader, so move events that leave the center unchanged do not query
	 * again.
	 */
	private GeoPoint _last_center_pos = null;
	/**
	 * Maps a group name to its overlay so a group's overlay can be found and replaced; kept in
	 * step with getOverlays().
	 */
	private Hashtable<String, Overlay> _overlay_map = new Hashtable<String, Overlay>();

	private Context _map_context = null;
	private MapController _map_controller = null;
	private GpsLocation _center_location = null;
	private MapMonitor _map_monitor = null;
	private MapMarkLoader _mark_loader = null;
	private LocSelectedListener _loc_listener = null;
	private Handler _ui_handler = null;
	/**
	 * Long-press Runnable posted on a press and removed on release.
	 */
	private Runnable _running_timer = null;
	
	public GoogleMap(Context aContext, String aApiKey)
	{
		super(aContext, aApiKey);
		_map_context = aContext;
	}
	
	public GoogleMap(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		_map_context = aContext;
	}

	public GoogleMap(Context aContext, AttributeSet aAttrs, int aDefStyle)
	{
		super(aContext, aAttrs, aDefStyle);
		_map_context = aContext;
	}
	
	/**
	 * aInitialLocation must be non-null and is stored as a clone. Until init runs, _ui_handler is
	 * null, so onNearbyMapMarksLoaded runs directly on whatever thread calls it.
	 */
	public void init(GpsLocation aInitialLocation, MapMonitor aMapMonitor, MapMarkLoader aMarkLoader, LocSelectedListener aLocSelectedListener)
	{
		this._center_location = (GpsLocation)aInitialLocation.clone();
		this._map_monitor = aMapMonitor;
		this._mark_loader = aMarkLoader;
		this._loc_listener = aLocSelectedListener;
		this._map_controller = this.getController();
		
		GoogleMap.MIN_ZOOM_LEVEL = 0;
		GoogleMap.MAX_ZOOM_LEVEL = this.getMaxZoomLevel();
		// Scales 17 of 19 to the real maximum with integer division; a maximum of 21 gives 357 /
		// 19 = 18.
		GoogleMap.DFLT_ZOOM_LEVEL = GoogleMap.MAX_ZOOM_LEVEL * 17 / 19;
		
		this.setTraffic(true);
		// Built-in zoom controls appear only when the view is clickable.
		this.setBuiltInZoomControls(this.isClickable());
		this._map_controller.setZoom(GoogleMap.DFLT_ZOOM_LEVEL);

		// Degrees become integer microdegrees by truncation; a latitude of 37.5 becomes 37500000.
		this._map_controller.animateTo(
				new GeoPoint((int)(this._center_location._latitude * 1E6), (int)(this._center_location._longitude * 1E6)));
		
		if(this._mark_loader != null)
		{
			// The block sized to the view at the default zoom supplies corner coordinates; the
			// distance between them is passed to the loader as the viewport's diagonal.
			MapBlock center_block = new MapBlock(this.getWidth(), this.getHeight(), this._center_location, GoogleMap.DFLT_ZOOM_LEVEL, "");
			GpsLocation tl = center_block.getTopLeft();
			GpsLocation br = center_block.getBottomRight();
			
			this._mark_loader.moveCurrentLocation(
					this._center_location._latitude,
					this._center_location._longitude,
					this.getZoomLevel(),
					GoogleMap.MAX_ZOOM_LEVEL,
					GoogleMap.MIN_ZOOM_LEVEL,
					LbsUtil.calDistance(tl._latitude, tl._longitude, br._latitude, br._longitude));
		}
		
		// The Handler binds to the looper of the thread calling init. It dispatches on
		// "[CALL_ID]": 0 rebuilds a group's overlay, 1 forwards a long-pressed location and 2
		// forwards an opened mark. Each sender builds the params array in the order read here.
		this._ui_handler = new Handler()
		{
			@Override
			public void handleMessage(Message aMessage)
			{
				int call = aMessage.getData().getInt("[CALL_ID]");
				if(call == 0) // onNearbyMapMarksLoaded()
				{
					Object params[] = (Object[])aMessage.obj;
					GoogleMap.this.onNearbyMapMarksLoaded(
							(String)params[0], (MapMark[])params[1], (Integer)params[2], (Integer)params[3]);
				}
				else if(call == 1) // LocSelectedListener.onLocationSelected()
				{
					Object params[] = (Object[])aMessage.obj;
					if(GoogleMap.this._loc_listener != null)
					{
						GoogleMap.this._loc_listener.onLocationSelected((GpsLocation)params[0]);
					}
				}
				else if(call == 2) // MapMonitor.onMapMarkOpened()
				{
					Object params[] = (Object[])aMessage.obj;
					if(GoogleMap.this._map_monitor != null)
					{
						GoogleMap.this._map_monitor.onMapMarkOpened((MapMark)params[0]);
					}
				}
			}			
		};
	}
	
	/**
	 * Returns the live table rather than a copy, so changes by the caller affect this map.
	 */
	public Hashtable<String, Overlay> getOverlaysMap()
	{
		return this._overlay_map;
	}
	
	/**
	 * Removes every overlay, then rebuilds one per entry from its group, marks, icon id and
	 * priority. Every value must be a GoogleMapMarkOverlay, or the cast fails.
	 */
	public void updateOverlaysMap(Hashtable<String, Overlay> aOverlaysMap)
	{
		this.getOverlays().clear();
		this._overlay_map.clear();
		
		GoogleMapMarkOverlay mark_overlay = null;
		for(String key : aOverlaysMap.keySet())
		{
			mark_overlay = (GoogleMapMarkOverlay)aOverlaysMap.get(key);
			this.onNearbyMapMarksLoaded(
					mark_overlay.getGroup(),
					mark_overlay.getMapMarks(),
					mark_overlay.getDefaultMarkerId(),
					mark_overlay.getPriority());
		}
	}
	
	/**
	 * Replaces the overlay of aGroup with a new one holding aMarks. Calls from a thread other than
	 * the Handler's are posted to it, and the work then runs on the Handler's thread.
	 */
	@Override
	public void onNearbyMapMarksLoaded(
			String aGroup, MapMark[] aMarks, int aDefaultMarkIconId, int aPriority)
	{
		// Calls from other threads are forwarded to the UI thread
		if(this._ui_handler != null && this._ui_handler.getLooper().getThread().getId() != Thread.currentThread().getId())
		{
			Message msg = Message.obtain();
			// The two ints are boxed to Integer here and unboxed by the handler's casts.
			msg.obj = new Object[] { aGroup, aMarks, aDefaultMarkIconId, aPriority };
			Bundle parameters = new Bundle();
			parameters.putInt("[CALL_ID]", 0); // onNearbyMapMarksLoaded()
			msg.setData(parameters);
			this._ui_handler.sendMessage(msg);
			return;
		}
		
		GoogleMapMarkOverlay mark_overlay = null;
		String group = aGroup;
		MapMark[] marks = aMarks;
		int dflt_icon = aDefaultMarkIconId;
		int priority = aPriority;
		
		List<Overlay> overlays = this.getOverlays();
		// The group's old overlay is removed from the list and the table and cleared, so each
		// group has at most one overlay.
		mark_overlay = (GoogleMapMarkOverlay)_overlay_map.get(group);
		if(mark_overlay != null)
		{
			overlays.remove(mark_overlay);
			_overlay_map.remove(group);
			mark_overlay.recycle();
		}
		
		// The icon's bounds start at the top-left corner and are sized to its minimum size.
		Drawable bmp = this.getResources().getDrawable(dflt_icon);
		bmp.setBounds(0, 0, bmp.getMinimumWidth(), bmp.getMinimumHeight());
		GoogleMapMarkOverlay new_overlay = 
				new GoogleMapMarkOverlay(_map_context, bmp, dflt_icon, group, priority);

		// Keeps the list ordered by placing the new overlay before the first existing one that
		// ranks at or above it, otherwise at the end. Example with plain groups of priority 1 and
		// 5 and a new priority 3: 1 - 3 = -2 moves on, and 5 - 3 = 2 inserts at index 1. Every
		// overlay in the list must be a GoogleMapMarkOverlay.
		boolean inserted = false;
		for(int idx = 0; idx < overlays.size(); idx++)
		{
			GoogleMapMarkOverlay exist = (GoogleMapMarkOverlay)overlays.get(idx);
			if(exist.comparePriorityWith(new_overlay) >= 0)
			{
				overlays.add(idx, new_overlay);
				inserted = true;
				break;
			}
		}
		if(inserted == false)
		{
			overlays.add(new_overlay);
		}
		
		_overlay_map.put(group, new_overlay);
		// Items are filled only after the overlay is listed and stored in the table.
		new_overlay.updateMarksOfOverlay(marks);
		
		this.invalidate();
	}
	
	/**
	 * After the map handles the event, each move that changes the center (compared in
	 * microdegrees) records the new center and reports the viewport to the loader.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent aEvent)
	{
		boolean result = super.onTouchEvent(aEvent);
		if((aEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
		{
			GeoPoint current_center_pos = this.getMapCenter();
			if(_last_center_pos == null ||
					_last_center_pos.getLatitudeE6() != current_center_pos.getLatitudeE6() ||
					_last_center_pos.getLongitudeE6() != current_center_pos.getLongitudeE6())
			{
				_last_center_pos = new GeoPoint(current_center_pos.getLatitudeE6(), current_center_pos.getLongitudeE6());
				this.notifyLocationChangedToMapMarkLoader(_last_center_pos.getLatitudeE6() / 1E6, _last_center_pos.getLongitudeE6() / 1E6);
			}
		}
		
		return result;
	}

	/**
	 * Derives the corners from the visible spans. Example: center (10.0, 20.0) with spans 0.02 and
	 * 0.04 gives top-left (10.01, 19.98) and bottom-right (9.99, 20.02), and the distance between
	 * them goes to the loader.
	 */
	private void notifyLocationChangedToMapMarkLoader(double aCenterLatitude, double aCenterLongitude)
	{
		if(this._mark_loader != null)
		{
			double lat_span = (double)this.getLatitudeSpan() / 1E6;
			double lon_span = (double)this.getLongitudeSpan() / 1E6;
			double tllat, tllon, brlat, brlon, clat, clon;
			clat = aCenterLatitude;
			clon = aCenterLongitude;
			tllat = clat + lat_span / 2;
			tllon = clon - lon_span / 2;
			brlat = clat - lat_span / 2;
			brlon = clon + lon_span / 2;
			this._mark_loader.moveCurrentLocation(
					clat,
					clon,
					this.getZoomLevel(),
					GoogleMap.MAX_ZOOM_LEVEL,
					GoogleMap.MIN_ZOOM_LEVEL,
					LbsUtil.calDistance(tllat, tllon, brlat, brlon));
		}
	}
	
	/**
	 * Holds one group's marks; _items and _marks are parallel, so item idx is built from mark idx.
	 */
	private class GoogleMapMarkOverlay extends ItemizedOverlay<OverlayItem>
	{
		private Drawable _dflt_drawable = null;
		/**
		 * Integer.MIN_VALUE means no icon; mark icon ids use the same value to fall back to the
		 * default icon.
		 */
		private int _dflt_drawable_id = Integer.MIN_VALUE;
		private String _group = "";
		private int _priority = -1;
		
		private Context _context = null;
		private List<OverlayItem> _items = new ArrayList<OverlayItem>();
		private MapMark[] _marks = null;
		
		public GoogleMapMarkOverlay(Context aContext, Drawable aDefaultMarker, int aDefaultMarkerId, String aGroup, int aPriority)
		{
			super(aDefaultMarker);
			this._context = aContext;
			this._dflt_drawable = aDefaultMarker;
			this._dflt_drawable_id = aDefaultMarkerId;
			this._group = aGroup;
			this._priority = aPriority;
		}
		
		/**
		 * Drops references once the overlay leaves the map; _items is left as it is.
		 */
		public void recycle()
		{
			this._context = null;
			this._dflt_drawable = null;
			this._dflt_drawable_id = Integer.MIN_VALUE;
			this._group = "";
			this._priority = -1;
			this._marks = null;
		}
		
		public String getGroup()
		{
			return this._group;
		}
		
		public Drawable getDefaultMarker()
		{
			return this._dflt_drawable;
		}
		
		public int getDefaultMarkerId()
		{
			return this._dflt_drawable_id;
		}
		
		public MapMark[] getMapMarks()
		{
			return this._marks;
		}
		
		public int getPriority()
		{
			return this._priority;
		}
		
		/**
		 * Ranks groups in ascending order: plain groups by priority, then SOFTWARE_PROVIDER, then
		 * LOGON_USER. Whenever the comparee is LOGON_USER the result is -1, so a new LOGON_USER
		 * overlay is always appended. Two plain groups with priorities 2 and 7 give 2 - 7 = -5.
		 */
		public int comparePriorityWith(GoogleMapMarkOverlay aComparee)
		{
			int result = -1;
			if(!aComparee.getGroup().equals(GoogleMap.LOGON_USER_GROUP))
			{
				if(aComparee.getGroup().equals(GoogleMap.SOFTWARE_PROVIDER_GROUP))
				{
					result = (this._group.equals(GoogleMap.LOGON_USER_GROUP) ? 1 : -1);
				}
				else
				{
					if(this._group.equals(GoogleMap.LOGON_USER_GROUP))
					{
						result = 1;
					}
					else
					{
						if(this._group.equals(GoogleMap.SOFTWARE_PROVIDER_GROUP))
						{
							// In this branch the comparee is never LOGON_USER, so the result is 1.
							result = (aComparee.getGroup().equals(GoogleMap.LOGON_USER_GROUP) ? -1 : 1);
						}
						else
						{
							result = this._priority - aComparee.getPriority();
						}
					}
				}
			}
			
			return result;
		}
		
		/**
		 * Builds one item per mark. The snippet is the trimmed address, or the name when the
		 * address is blank; names and addresses must be non-null. Null marks leave an empty
		 * overlay. populate() then reads the items back through size() and createItem().
		 */
		public void updateMarksOfOverlay(MapMark[] aMapMarks)
		{
			_items.clear();
			this._marks = aMapMarks;
			if(_marks != null)
			{
				OverlayItem item = null;
				for(int idx = 0; idx < _marks.length; idx++)
				{
					item = new OverlayItem(
							new GeoPoint((int)(_marks[idx].getLatitude() * 1E6), (int)(_marks[idx].getLongitude() * 1E6)),
							_marks[idx].getName().trim(),
							_marks[idx].getAddress().trim().equals("") ? _marks[idx].getName().trim() : _marks[idx].getAddress().trim());
					_items.add(item);
				}
			}
			
			this.populate();
		}

		@Override
		protected OverlayItem createItem(int aIndex)
		{
			return _items.get(aIndex);
		}

		@Override
		public int size()
		{
			return _items.size();
		}

		/**
		 * On a press: prepares the long-press timer, records the press, picks a touched mark and
		 * posts the timer. On a move: cancels what moved too far. On release: cancels the timer
		 * and reports a mark still under the pointer.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent aEvent, MapView aMapView)
		{
			int action = aEvent.getAction() & MotionEvent.ACTION_MASK;
			MapMark mark = null;
			if(action == MotionEvent.ACTION_DOWN)
			{
				synchronized(this)
				{
					// Long press: select a location or open the selected mark
					_running_timer = new Runnable() 
					{
						// Runs on the Handler's thread after the delay. Both checks can fire in
						// one run: one for a location press that is still pending, one for a
						// selected mark held long enough.
						public void run() 
						{
							_running_timer = null;
							
							if(_stylus_down_point != null &&
									DateTime.getGmtTimeValue(new Date()) - _stylus_down_time >= STYLUS_CLICKED_TIME_DIFF)
							{
								Projection projection = GoogleMap.this.getProjection();
								GeoPoint pressed_geo_point = projection.fromPixels(_stylus_down_point.x, _stylus_down_point.y);
								_stylus_down_point = null;
								_stylus_down_time = 0;
								
								Message msg = Message.obtain();
								msg.obj = new Object[] { new GpsLocation(pressed_geo_point.getLatitudeE6()/1E6, pressed_geo_point.getLongitudeE6()/1E6) };
								Bundle parameters = new Bundle();
								parameters.putInt("[CALL_ID]", 1); // LocSelectedListener.onLocationSelected
								msg.setData(parameters);
								
								_ui_handler.sendMessage(msg);
							}
							
							if(_selected_mark != null &&
									DateTime.getGmtTimeValue(new Date()) - _selected_mark_time >= STYLUS_CLICKED_TIME_DIFF)
							{
								Message msg = Message.obtain();
								// Sends a clone of the selected mark to be opened, then clears the
								// shared selection.
								msg.obj = new Object[] { (MapMark)_selected_mark.clone() };
								Bundle parameters = new Bundle();
								parameters.putInt("[CALL_ID]", 2); // MapMonitor.onMapMarkOpened
								msg.setData(parameters);
								
								_ui_handler.sendMessage(msg);
								
								_selected_mark = null;
								_selected_mark_drawable = null;
								_selected_mark_point = null;
								_selected_mark_time = 0;
							}
						}
					};
				}

				_stylus_down_point = new Point((int)aEvent.getX(), (int)aEvent.getY());
				_stylus_down_time = DateTime.getGmtTimeValue(new Date());
				
				// Among overlapping marks, the first one hit is kept; a later hit replaces the
				// selection only when the pointer is no longer over the mark already selected.
				for(int idx = 0; idx < _items.size(); idx++)
				{
					mark = _marks[idx];
					if(this.isMarkTouchedByStylus(aEvent, aMapView, mark, _dflt_drawable) == true)
					{
						MapMark found_mark = mark;
						
						Projection projection = aMapView.getProjection();
						Point mark_point =	projection.toPixels(
								new GeoPoint(
										(int)(found_mark.getLatitude() * 1E6),
										(int)(found_mark.getLongitude() * 1E6)),
								null);
						
						if(_selected_mark == null)
						{
							_selected_mark = found_mark;
							_selected_mark_drawable = _dflt_drawable;
							_selected_mark_point = mark_point;
							_selected_mark_time = DateTime.getGmtTimeValue(new Date());
						}
						else if(_selected_mark.getId().equals(found_mark.getId()))
						{
							_selected_mark_point = mark_point;
							_selected_mark_time = DateTime.getGmtTimeValue(new Date());
						}
						else if(!this.isMarkTouchedByStylus(aEvent, aMapView, _selected_mark, _dflt_drawable))
						{
							_selected_mark = found_mark;
							_selected_mark_drawable = _dflt_drawable;
							_selected_mark_point = mark_point;
							_selected_mark_time = DateTime.getGmtTimeValue(new Date());
						}
					}
				}

				synchronized(this)
				{
					// Posted after the selection is updated so the timer sees this press's mark.
					_ui_handler.postDelayed(_running_timer, STYLUS_CLICKED_TIME_DIFF);
				}
			}
			else if(action == MotionEvent.ACTION_MOVE)
			{
				// Example: a press at (100,100) that moves to (115,102) gives an X difference of
				// 15 > 10, which cancels the pending location press.
				if(_stylus_down_point != null &&
						( ((int)aEvent.getX() - _stylus_down_point.x > STYLUS_CLICKED_CHK_RADIUS) ||
						  ((int)aEvent.getY() - _stylus_down_point.y > STYLUS_CLICKED_CHK_RADIUS) ))
				{
					_stylus_down_point = null;
					_stylus_down_time = 0;
				}
				
				if(_selected_mark != null)
				{
					Size mark_icon_size = getMarkIconSize(_selected_mark, _selected_mark_drawable);
					// Drops the selection once the pointer passes two thirds of the icon size; a
					// 30 x 45 icon gives limits of 20 and 30 pixels.
					if( ((int)aEvent.getX() - _selected_mark_point.x > mark_icon_size.getWidth() * 2 / 3) ||
						 ((int)aEvent.getY() - _selected_mark_point.y > mark_icon_size.getHeight() * 2 / 3) )
					{
						_selected_mark = null;
						_selected_mark_drawable = null;
						_selected_mark_point = null;
						_selected_mark_time = 0;
					}
				}
			}
			else if(action == MotionEvent.ACTION_UP)
			{
				// Removing the timer on release means a short press never fires a long-press
				// callback.
				synchronized(this)
				{
					if(_running_timer != null)
					{
						_ui_handler.removeCallbacks(_running_timer);
						_running_timer = null;
					}
				}
				
				_stylus_down_point = null;
				_stylus_down_time = 0;
				
				if(_selected_mark != null)
				{
					Size mark_icon_size = getMarkIconSize(_selected_mark, _selected_mark_drawable);
					// The mark counts as selected only when the release is within the two-thirds
					// limit and still inside the mark's hit box. The selection is cleared either
					// way.
					if( ((int)aEvent.getX() - _selected_mark_point.x <= mark_icon_size.getWidth() * 2 / 3) &&
						 ((int)aEvent.getY() - _selected_mark_point.y <= mark_icon_size.getHeight() * 2 / 3) )
					{
						if(this.isMarkTouchedByStylus(aEvent, aMapView, _selected_mark, _selected_mark_drawable) == true)
						{
							if(_map_monitor != null)
							{
								_map_monitor.onMapMarkSelected((MapMark)_selected_mark.clone());
							}
						}
					}
					
					_selected_mark = null;
					_selected_mark_drawable = null;
					_selected_mark_point = null;
					_selected_mark_time = 0;					
				}
			}
			
			// The event then goes on to ItemizedOverlay's own handling.
			return super.onTouchEvent(aEvent, aMapView);
		}
		
		/**
		 * The default drawable's minimum size is used when the mark has no icon. Otherwise the
		 * size comes from the loaded bitmap: the focus icon if this mark is the selected one, or
		 * its normal icon if not.
		 */
		private Size getMarkIconSize(MapMark aMark, Drawable aDefaultMarker)
		{
			Size size = null;
			if(aMark.getMarkIconResourceId() == Integer.MIN_VALUE)
			{
				size = new Size(aDefaultMarker.getMinimumWidth(), aDefaultMarker.getMinimumHeight());
			}
			else
			{
				ImageLoader imgloader = ImageLoader.instance();
				Bitmap bmp = imgloader.loadImage(
						_selected_mark != null && _selected_mark.getId().equals(aMark.getId()) ?
								aMark.getFocusIconResourceId() : aMark.getMarkIconResourceId());
				size = new Size(bmp.getWidth(), bmp.getHeight());
			}
			
			return size;
		}
		
		/**
		 * The hit box is centered on the mark's screen point: a mark at (200,300) with a 40 x 40
		 * icon gives a box with its corner at (180,280) and a size of 40 x 40. Marks with an icon
		 * are always measured by their focus icon.
		 */
		private boolean isMarkTouchedByStylus(MotionEvent aEvent, MapView aMapView, MapMark aMark, Drawable aDefaultMarker)
		{
			boolean selected = false;
			
			Projection projection = aMapView.getProjection();

			MapMark mark = aMark;
			Point mark_point =	projection.toPixels(
					new GeoPoint(
							(int)(mark.getLatitude() * 1E6),
							(int)(mark.getLongitude() * 1E6)),
					null);
			Point down_point = new Point((int)aEvent.getX(), (int)aEvent.getY());
			com.zalteno.lang.Rect rect = null;
			
			if(mark.getMarkIconResourceId() == Integer.MIN_VALUE)
			{
				rect = new com.zalteno.lang.Rect(
						mark_point.x - (aDefaultMarker.getMinimumWidth() / 2),
						mark_point.y - (aDefaultMarker.getMinimumHeight() / 2),
						aDefaultMarker.getMinimumWidth(),
						aDefaultMarker.getMinimumHeight());
				
				if(rect.isLocatedInRect(down_point.x, down_point.y))
				{
					selected = true;
				}
			}
			else
			{
				ImageLoader imgloader = ImageLoader.instance();
				Bitmap bmp = imgloader.loadImage(mark.getFocusIconResourceId());
				rect = new com.zalteno.lang.Rect(
						mark_point.x - (bmp.getWidth() / 2),
						mark_point.y - (bmp.getHeight() / 2),
						bmp.getWidth(),
						bmp.getHeight());
									
				if(rect.isLocatedInRect(down_point.x, down_point.y))
				{
					selected = true;
				}
			}
			
			return selected;
		}
		
	    /**
	     * Draws every mark itself from the last item to the first, centering the bitmap on the
	     * mark's point. The selected mark uses its focus icon, and ids of Integer.MIN_VALUE fall
	     * back to the default icon. aShadow is not consulted.
	     */
	    @Override
	    public void draw(Canvas aCanvas, MapView aMapView, boolean aShadow)
	    {
	        Projection projection = aMapView.getProjection();
	        Point point = null;
	        OverlayItem item = null;
	        MapMark mark = null;
	        Bitmap bmp = null;
	        
	        for(int idx = this.size()-1; idx >= 0; --idx)
	        {
	            item = this.getItem(idx);
	            mark = _marks[idx];
	            point = projection.toPixels(item.getPoint(), null);
	            
	            if(_selected_mark != null && mark.getId().equals(_selected_mark.getId()))
	            {
		            if(mark.getFocusIconResourceId() == Integer.MIN_VALUE)
		            {
			            bmp = ImageLoader.instance().loadImage(_dflt_drawable_id);
		            }
		            else
		            {
			            bmp = ImageLoader.instance().loadImage(mark.getFocusIconResourceId());
		            }
	            }
	            else
	            {
		            if(mark.getMarkIconResourceId() == Integer.MIN_VALUE)
		            {
			            bmp = ImageLoader.instance().loadImage(_dflt_drawable_id);
		            }
		            else
		            {
			            bmp = ImageLoader.instance().loadImage(mark.getMarkIconResourceId());
		            }
	            }

	            aCanvas.drawBitmap(
	            		bmp, 
	            		point.x - (bmp.getWidth() / 2),
	            		point.y - (bmp.getHeight() / 2),
	            		null);
	        }
	    }
	}
}
