/*
 * Builds a month calendar picker: a fixed-height header with a year-month title, previous and next
 * arrows and a weekday row, above a stacked frame that holds a snapshot image, the live
 * CalendarView and a transparent touch overlay. Each roll method shifts the shared Calendar,
 * snapshots the old grid into the image, loads the new month and slides both views past each
 * other, and a flag blocks new rolls until the slide ends. Touches on the overlay go to a
 * GestureDetector: horizontal drags change the month, vertical drags change the year, and taps
 * report the chosen date to the listener. The static colour, background and weekday settings are
 * read while the view is being built, so they must be set before a selector is created.
 */
package com.zalteno.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarSelector extends LinearLayout
	implements Animation.AnimationListener, GestureDetector.OnGestureListener
{
	
	/**
	 * Given in dp, then turned into pixels by initial(); for example, on a screen with density 2
	 * the drag threshold becomes 120 px.
	 */
	private float _gesture_scoll_filter = 60;
	private int _animation_duration = 300;
	private CalendarView _calendar_view = null;
	private RelativeLayout _title_frame = null;
	private TextView _title_label = null;
	private LinearLayout _title_bar = null;
	/**
	 * The image shows a snapshot of the previous month while it slides out. The bitmap and canvas
	 * are created once and reused until onLayout drops the bitmap.
	 */
	private ImageView _cached_image = null;
	private Bitmap _cached_bitmap = null;
	private Canvas _canvas = null;
	private Calendar _calendar = null;
	/**
	 * Set by every roll method and cleared only in onAnimationEnd, so rolls asked for while a
	 * slide is running are ignored.
	 */
	private boolean _animating = false;
	/**
	 * Drag offsets since the last finger-down or the last fired gesture, in pixels. Positive means
	 * right or down.
	 */
	private float _distance_x = 0;
	private float _distance_y = 0;
	private GestureDetector _gesture_detector = null;
	private CalendarChoiceListener _choice_listener = null;
	/**
	 * Formats the title as the four-digit year, a space and the two-digit month.
	 */
	private SimpleDateFormat _title_formatter = new SimpleDateFormat("yyyy MM");
	
	
	/**
	 * Any failure in initial() is printed and swallowed here, while the attribute constructor lets
	 * it propagate.
	 */
	public CalendarSelector(Context aContext)
	{
		super(aContext);
		
		System.out.println("CalendarSelector constuct");
		try
		{
			this.initial();
		}
		catch (Throwable aThrowable)
		{
			aThrowable.printStackTrace();
		}
	}
	
	public CalendarSelector(Context aContext,AttributeSet aAttributeSet)
	{
		super(aContext, aAttributeSet);
		this.initial();
	}
	
	/**
	 * Frees the snapshot bitmap's pixel memory when the selector is collected.
	 */
	protected void finalize() throws Throwable
	{
		if(_cached_bitmap!=null)
		{
			_cached_bitmap.recycle();
			_cached_bitmap = null;
		}
		super.finalize();
	}
	
	/**
	 * The order matters: the title frame must exist before the bar and arrows are added to it, and
	 * the calendar view must exist before the final setCalendar call, which needs both it and the
	 * title label.
	 */
	private void initial()
	{
		_calendar = (Calendar)Calendar.getInstance().clone();
		CalendarView.regular(_calendar);
		_gesture_scoll_filter = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 
					_gesture_scoll_filter, 
					this.getContext().getResources().getDisplayMetrics()
					);
		// Receives the events that GestureView forwards. This class's own onDown, onScroll and
		// onSingleTapUp act as the callbacks.
		_gesture_detector = new GestureDetector(this);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setAnimationCacheEnabled(false);
		this.initialTitleFrame();
		this.initialTitleBar();
		this.initialTitleControlItem();
		this.initialCalendarView();
		this.setCalendar(_calendar);
	}
	
	private void initialTitleFrame()
	{
		// Fixed header height of 65 dp, shared by the title row and the weekday row.
		int title_frame_height = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				65f, 
				this.getContext().getResources().getDisplayMetrics()
				);
		_title_frame = new RelativeLayout(this.getContext());
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				title_frame_height
				);
		_title_frame.setLayoutParams(layout);
		this.addView(_title_frame);
	}
	
	private void initialTitleBar()
	{
		_title_bar = new LinearLayout(this.getContext());
		_title_bar.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT
			);
		_title_bar.setLayoutParams(layout);
		_title_frame.addView(_title_bar);
		this.initialTitleLabel();
		
		this.intialWeekendBar();
	}
	
	/**
	 * The arrows go into the RelativeLayout after the title bar, so they are drawn over it and get
	 * touches in their area first. Each is 100 dp wide and inset 15 dp from its edge.
	 */
	private void initialTitleControlItem()
	{
		int width = (int)TypedValue.applyDimension(
				   TypedValue.COMPLEX_UNIT_DIP, 
				   100f, 
				   this.getContext().getResources().getDisplayMetrics()
				   );
		int Margin = (int)TypedValue.applyDimension(
					   TypedValue.COMPLEX_UNIT_DIP, 
					   15f, 
					   this.getContext().getResources().getDisplayMetrics()
					   );
		TextView left_button = new TextView(this.getContext());
		RelativeLayout.LayoutParams left_layout = new RelativeLayout.LayoutParams(
			width,
			RelativeLayout.LayoutParams.FILL_PARENT
			);
		left_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		left_layout.leftMargin = Margin;
		left_button.setLayoutParams(left_layout);
		left_button.setBackgroundColor(Color.TRANSPARENT);
		left_button.setTextSize(20);
		left_button.setText("<");
		left_button.setTypeface(left_button.getTypeface(), Typeface.BOLD);
		// The colour is a resource id from the static setter, so it must refer to a real colour
		// resource.
		left_button.setTextColor(this.getResources().getColor(_left_button_color));
		left_button.setClickable(true);
		left_button.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				CalendarSelector.this.rollToPreviousMonth();
			}
		});
		_title_frame.addView(left_button);
		TextView right_button = new TextView(this.getContext());
		RelativeLayout.LayoutParams right_layout = new RelativeLayout.LayoutParams(
			width,
			RelativeLayout.LayoutParams.FILL_PARENT
			);
		right_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		right_layout.rightMargin = Margin;
		right_button.setLayoutParams(right_layout);
		right_button.setBackgroundColor(Color.TRANSPARENT);
		right_button.setTextSize(20);
		right_button.setGravity(Gravity.RIGHT);
		right_button.setTypeface(right_button.getTypeface(), Typeface.BOLD);
		right_button.setTextColor(this.getResources().getColor(_right_button_color));
		right_button.setText(">");
		right_button.setClickable(true);
		right_button.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				CalendarSelector.this.rollToNextMonth();
			}
		});
		_title_frame.addView(right_button);
	}
	
	private static final int WEEKEND_BAR = 0x03e9;
	
	/**
	 * Adds one label per entry of _week_string, whose length setWeekString holds at seven.
	 * setWeekString must have been called before construction.
	 */
	private void intialWeekendBar()
	{
		LinearLayout title_bar = new LinearLayout(this.getContext());
		title_bar.setId(WEEKEND_BAR);
		title_bar.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
			);
		title_bar.setLayoutParams(layout);
		for(int i=0;i<CalendarSelector._week_string.length;i++)
		{
			addWeekendTitle(title_bar,this.getResources().getString(_week_string[i]));
			
			Log.i("test", "add title");
		}
		_title_bar.addView(title_bar);
		
	}
	
	private void addWeekendTitle(LinearLayout aBar,String aTitle)
	{
		TextView title_label = new TextView(this.getContext());
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		// Each label has FILL_PARENT width and weight 1, so every label gets an equal share of the
		// row.
		layout.weight = 1;
		
		title_label.setLayoutParams(layout);
		title_label.setTextSize(TypedValue.COMPLEX_UNIT_SP,_weekend_title_text_size);
		title_label.setText(aTitle);
		title_label.setTextColor(this.getResources().getColor(_title_label_color));
		title_label.setGravity(Gravity.CENTER);
		aBar.addView(title_label);
	}
	
	private void initialTitleLabel()
	{
		
		LinearLayout title_frame = new LinearLayout(this.getContext());
		title_frame.setGravity(Gravity.CENTER_VERTICAL);
		title_frame.setLayoutParams(
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
						)
				);
		_title_bar.addView(title_frame);
		// Uses the static background resource id that setTitleBarBackground set before
		// construction.
		_title_bar.setBackgroundResource(_title_bar_background_resoure);
		_title_label = new TextView(this.getContext());
		LinearLayout.LayoutParams title_label_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		title_label_layout.weight = 1;
		_title_label.setTextSize(TypedValue.COMPLEX_UNIT_SP,_title_text_size);
		_title_label.setGravity(Gravity.CENTER);
		_title_label.setLayoutParams(title_label_layout);
		_title_label.setTextColor(this.getResources().getColor(_title_label_color));
		title_frame.addView(_title_label);
	}
	
	/**
	 * The children are stacked in order: the snapshot image at the bottom, the live calendar above
	 * it, and the gesture overlay on top, so the overlay receives every touch on the grid.
	 */
	private void initialCalendarView()
	{
		FrameLayout frame = new FrameLayout(this.getContext());
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
				);
		// Weight 1 makes the frame take all the height left under the 65 dp header.
		layout.weight = 1;
		frame.setLayoutParams(layout);
		frame.setAnimationCacheEnabled(false);
		this.addView(frame);
		_cached_image = new ImageView(this.getContext());
		_cached_image.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT
				));
		frame.addView(_cached_image);
		_calendar_view = new CalendarView(this.getContext());
		_calendar_view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT
				));
		frame.addView(_calendar_view);
		GestureView mask_view = new GestureView(this.getContext());
		mask_view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT
				));
		frame.addView(mask_view);
	}
	
	/**
	 * The four range setters only pass the date on to CalendarView; their meaning lives there.
	 */
	public void setMaximumSelectedDate(Calendar aDate)
	{
		_calendar_view.setMaximumSelectedDate(aDate);
	}
	
	public void setMinimumSelectedDate(Calendar aDate)
	{
		_calendar_view.setMinimumSelectedDate(aDate);
	}
	
	public void setMaximumAvailableDate(Calendar aDate)
	{
		_calendar_view.setMaximumAvailableDate(aDate);
	}
	
	public void setMinimumAvailableDate(Calendar aDate)
	{
		_calendar_view.setMinimumAvailableDate(aDate);
	}
	
	/**
	 * Keeps the caller's object, not a copy. The roll methods later change it in place with add().
	 */
	public void setCalendar(Calendar aCalendar)
	{
		_calendar = aCalendar;
		CalendarView.regular(_calendar);
		this.refreshTitle();
		_calendar_view.setCalendar(_calendar);
	}
	
	public void refresh()
	{
		_calendar_view.refreshView();
	}
	
	private void refreshTitle()
	{
		_title_label.setText(_title_formatter.format(_calendar.getTime()));
	}
	
	/**
	 * The order is needed: buildCache must run before setCalendar so the snapshot still shows the
	 * old month, and then the new grid slides in as the snapshot slides out.
	 */
	public void rollToNextMonth()
	{
		if(!_animating)
		{
			_animating = true;
			_calendar.add(Calendar.MONTH, 1);
			this.buildCache();
			this.setCalendar(_calendar);
			// Moves the live grid from one parent width to the right (x = 1) back to its place (x
			// = 0).
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, 
					Animation.RELATIVE_TO_PARENT, 0
					);
			this.showCacheAnimation(DIRECTION_FADE_OUT_TO_LEFT);
			animation.setDuration(_animation_duration);
			// Only this animation reports its end, which clears _animating. The snapshot animation
			// has the same duration and no listener.
			animation.setAnimationListener(this);
			_calendar_view.startAnimation(animation);
		}
	}
	
	public void rollToPreviousMonth()
	{
		if(!_animating)
		{
			_animating = true;
			_calendar.add(Calendar.MONTH, -1);
			this.buildCache();
			this.setCalendar(_calendar);
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, -1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, 
					Animation.RELATIVE_TO_PARENT, 0
					);
			animation.setDuration(_animation_duration);
			animation.setAnimationListener(this);
			this.showCacheAnimation(DIRECTION_FADE_OUT_TO_RIGHT);
			_calendar_view.startAnimation(animation);
		}
	}
	
	/**
	 * Year rolls slide vertically. The new grid comes up from one parent height below, and the
	 * snapshot leaves upward.
	 */
	public void rollToNextYear()
	{
		if(!_animating)
		{
			_animating = true;
			_calendar.add(Calendar.YEAR, 1);
			this.buildCache();
			this.setCalendar(_calendar);
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1, 
					Animation.RELATIVE_TO_PARENT, 0
					);
			this.showCacheAnimation(DIRECTION_FADE_OUT_TO_UP);
			animation.setDuration(_animation_duration);
			animation.setAnimationListener(this);
			_calendar_view.startAnimation(animation);
		}
	}
	
	public void rollToPreviousYear()
	{
		if(!_animating)
		{
			_animating = true;
			_calendar.add(Calendar.YEAR, -1);
			this.buildCache();
			this.setCalendar(_calendar);
			// Starts at y = -1, so the grid enters from above while the snapshot leaves downward.
			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, -1, 
					Animation.RELATIVE_TO_PARENT, 0
					);
			animation.setDuration(_animation_duration);
			this.showCacheAnimation(DIRECTION_FADE_OUT_TO_DOWN);
			animation.setAnimationListener(this);
			_calendar_view.startAnimation(animation);
		}
	}
	
	private static final int DIRECTION_FADE_OUT_TO_LEFT = 0;
	private static final int DIRECTION_FADE_OUT_TO_RIGHT = 1;
	private static final int DIRECTION_FADE_OUT_TO_UP = 2;
	private static final int DIRECTION_FADE_OUT_TO_DOWN = 3;
	
	/**
	 * Slides the snapshot away by one parent width or height in the given direction.
	 */
	private void showCacheAnimation(int aDirection)
	{
		
		Animation animation = null;
		if(aDirection==DIRECTION_FADE_OUT_TO_LEFT)
		{
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, -1,
					Animation.RELATIVE_TO_PARENT, 0, 
					Animation.RELATIVE_TO_PARENT, 0
					);
		}
		else if(aDirection==DIRECTION_FADE_OUT_TO_RIGHT)
		{
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0, 
					Animation.RELATIVE_TO_PARENT, 0
					);
		}
		else if(aDirection==DIRECTION_FADE_OUT_TO_UP)
		{
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, 
					Animation.RELATIVE_TO_PARENT, -1
					);
		}
		else
		{
			// Fade-out-down, and any value not tested above, moves the snapshot one parent height
			// downward.
			animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, 
					Animation.RELATIVE_TO_PARENT, 1
					);
		}
		animation.setDuration(_animation_duration);
		// Fill-after keeps the snapshot at its end offset, off the visible area, so it does not
		// jump back over the new grid when the slide ends.
		animation.setFillAfter(true);
		_cached_image.startAnimation(animation);
	}
	
	/**
	 * Draws the current calendar view into an offscreen bitmap and shows it in the image view.
	 * Until the view has a non-zero size, no bitmap is made and the image keeps whatever it showed
	 * before.
	 */
	private void buildCache()
	{
		// The bitmap is sized to the view's current pixels. After onLayout clears the reference,
		// the next call makes a new one at the new size.
		if(_cached_bitmap==null && _calendar_view.getWidth()>0 && _calendar_view.getHeight()>0)
		{
			_cached_bitmap = Bitmap.createBitmap(
					_calendar_view.getWidth(), 
					_calendar_view.getHeight(), 
					Bitmap.Config.ARGB_8888
					);
			_canvas = new Canvas(_cached_bitmap);
		}
		if(_canvas!=null)
		{
			// Fills the bitmap with opaque black first, so transparent parts of the grid do not
			// show the previous snapshot's pixels.
			_canvas.drawColor(Color.BLACK);
			_calendar_view.draw(_canvas);
		}
		if(_cached_bitmap!=null)_cached_image.setImageBitmap(_cached_bitmap);
	}
	
	/**
	 * Drops the cached bitmap on every layout pass so that the next snapshot matches the new size.
	 */
	protected void onLayout(boolean aChanged,int l, int t, int r, int b)
	{
		_cached_bitmap = null;
		super.onLayout(aChanged, l, t, r, b);
	}
	
	public void onAnimationEnd(Animation aAnimation)
	{
		_animating = false;
	}
	
	public void onAnimationRepeat(Animation aAnimation)
	{
		
	}
	
	public void onAnimationStart(Animation animation)
	{
		
	}
	
	/**
	 * A transparent view that covers the grid and sends every touch to the shared GestureDetector.
	 */
	private class GestureView extends View 
	{
		public GestureView(Context aContext)
		{
			super(aContext);
		}
		
		public boolean onTouchEvent(MotionEvent aEvent)
		{
			// A new touch starts a new drag, so the offsets collected from the last touch are
			// cleared.
			if(aEvent.getAction()==MotionEvent.ACTION_DOWN)
			{
				CalendarSelector.this.cleanDistanceRecord();
			}
			return _gesture_detector.onTouchEvent(aEvent);
		}
	}
	
	private void onReceivedGestureLeft()
	{
		this.rollToNextMonth();
	}
	
	private void onReceivedGestureRight()
	{
		this.rollToPreviousMonth();
	}
	
	private void onReceivedGestureUp()
	{
		this.rollToNextYear();
	}
	
	private void onReceivedGestureDown()
	{
		this.rollToPreviousYear();
	}
	
	/**
	 * Returning true for the down event tells GestureDetector to keep tracking this touch, so the
	 * later move and tap events reach onScroll and onSingleTapUp.
	 */
	public boolean onDown(MotionEvent aEvent)
	{
		
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{

		return false;
	}

	public void onLongPress(MotionEvent e)
	{

	}
	
	private void cleanDistanceRecord()
	{
		_distance_x = 0;
		_distance_y = 0;
	}
	
	/**
	 * Fires at most one roll per call and returns true only when it does. Because the offsets are
	 * reset after a roll, one long drag can fire again after another threshold's worth of
	 * movement, but that second roll is ignored if the slide is still running.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float aDistanceX,float aDistanceY)
	{
		boolean right_gesture = false;
		// GestureDetector gives the distance as previous position minus current position, so
		// subtracting it adds up the finger's movement, with positive values meaning right or
		// down.
		_distance_x -= aDistanceX;
		_distance_y -= aDistanceY;
		float abs_value = (float)Math.abs(_distance_x);
		// A horizontal roll needs more than the threshold and at least three times the vertical
		// offset. For example, with a 60 px threshold, a move of 70 px right and 10 px down passes
		// (70 > 60 and 70 > 30), so the previous month is shown.
		if(abs_value>_gesture_scoll_filter && abs_value>Math.abs(_distance_y)*3)
		{
			if(_distance_x>0)
			{
				this.onReceivedGestureRight();
			}
			else
			{
				this.onReceivedGestureLeft();
			}
			this.cleanDistanceRecord();
			right_gesture = true;
		}
		else
		{
			// The same test with the axes swapped. A drag down gives a positive y offset and shows
			// the previous year, and a drag up shows the next year.
			abs_value = (float)Math.abs(_distance_y);
			if(abs_value>_gesture_scoll_filter && abs_value>Math.abs(_distance_x)*3)
			{
				if(_distance_y>0)
				{
					this.onReceivedGestureDown();
				}
				else
				{
					this.onReceivedGestureUp();
				}
				this.cleanDistanceRecord();
				right_gesture = true;
			}
		}
		return right_gesture;
	}

	public void onShowPress(MotionEvent e)
	{
		
	}

	/**
	 * The listener receives a clone, so changing it does not affect the Calendar object
	 * CalendarView returned. Taps that match no date, or that happen with no listener set, are
	 * still reported as handled.
	 */
	public boolean onSingleTapUp(MotionEvent aEvent)
	{
		Calendar date_choiced = _calendar_view.findDateByEvent(aEvent);
		if(date_choiced!=null)date_choiced = (Calendar)date_choiced.clone();
		if(date_choiced!=null&&_choice_listener!=null)
		{
			_choice_listener.onDateChoiced(date_choiced);
		}
		return true;
	}
	
	/**
	 * Returns this, so the setter can be chained.
	 */
	public CalendarSelector setCalendarChoiceListener(CalendarChoiceListener aListener)
	{
		_choice_listener = aListener;
		return this;
	}
	
	/**
	 * These settings are shared by all selectors and are read only while a selector is being
	 * built. The colour and background values are resource ids.
	 */
	private static int _title_bar_background_resoure = 0;
	private static final float _title_text_size = 25;
	private static final float _weekend_title_text_size = 16;
	private static int _left_button_color = 0;
	private static int _right_button_color = 0;
	private static int _title_label_color = 0;
	private static int[] _week_string = null;
	
	public static void setTitleBarBackground(int aResourceID)
	{
		_title_bar_background_resoure = aResourceID;
	}
	
	public static int getTitleBarBackground()
	{
		return _title_bar_background_resoure;
	}
	
	/**
	 * Takes seven string resource ids for the weekday row. Any other length throws, and the stored
	 * array is not changed.
	 */
	public static void setWeekString(int[] aWeekString)
		throws Exception
	{
		if(7!=aWeekString.length)
		{
			throw new Exception("WeekString array length must be 7!");
		}
		_week_string = aWeekString;
	}
	
	public static int[] getWeekString()
	{
		return _week_string;
	}
	
	public static void setLeftButtonColor(int aValue)
	{
		_left_button_color = aValue;
	}
	
	public static int getLeftButtonColor()
	{
		return _left_button_color;
	}
	
	public static void setRightButtonColor(int aValue)
	{
		_right_button_color = aValue;
	}
	
	public static int getRightButtonColor()
	{
		return _right_button_color;
	}
	
	public static void setTitleLabelColor(int aValue)
	{
		_title_label_color = aValue;
	}
	
	public static int getTitleLabelColor()
	{
		return _title_label_color;
	}
	
}
