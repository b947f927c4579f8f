/*
 * Shows a month calendar with a year-month title, a row of weekday names and two arrow buttons,
 * and lets the user move between months and years by tapping the arrows or dragging across the
 * grid. A transparent overlay on top of the grid passes touches to a gesture detector. Drags roll
 * the shown month or year, and single taps are turned into a date by the calendar view and passed
 * to the choice listener. Each roll first snapshots the current grid into a bitmap shown behind
 * it, then moves the calendar, sliding the snapshot out while the new grid slides in. The shared
 * _animating flag blocks further rolls until the grid's slide ends.
 */
package com.zalteno.airlines.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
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

import com.zalteno.tna.apps.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as its own animation and gesture listener, so the roll methods, onAnimationEnd and the
 * scroll handling all share the fields below.
 */
public class CalendarSelector extends LinearLayout implements Animation.AnimationListener,
        GestureDetector.OnGestureListener {
    private static final int WEEKEND_BAR = 1001;
    /**
     * Title and weekday sizes are in scaled pixels, applied through COMPLEX_UNIT_SP.
     */
    private static final float _title_text_size = 25.0f;
    private static final float _weekend_title_text_size = 16.0f;

    /**
     * Which way the snapshot of the old page leaves the screen; the new page always enters from
     * the opposite side.
     */
    private static final int DIRECTION_FADE_OUT_TO_LEFT = 0;
    private static final int DIRECTION_FADE_OUT_TO_RIGHT = 1;
    private static final int DIRECTION_FADE_OUT_TO_UP = 2;
    private static final int DIRECTION_FADE_OUT_TO_DOWN = 3;

    /**
     * Minimum accumulated drag, in pixels, before a swipe counts; initial() replaces this 60 with
     * 60dp converted for the screen density.
     */
    private float _gesture_scoll_filter = 60.0f;
    /**
     * Length of both slides of a roll, in milliseconds.
     */
    private int _animation_duration = 300;
    private CalendarView _calendar_view = null;
    private RelativeLayout _title_frame = null;
    private TextView _title_label = null;
    private LinearLayout _title_bar = null;
    /**
     * Sits under the calendar view and shows the snapshot of the page being left.
     */
    private ImageView _cached_image = null;
    private Bitmap _cached_bitmap  = null;
    /**
     * Draws into _cached_bitmap and stays bound to the bitmap it was created with.
     */
    private Canvas _canvas = null;
    /**
     * The month shown; setCalendar keeps the caller's object, so rolls change it in place.
     */
    private Calendar _calendar = null;
    /**
     * Set when a roll starts and cleared only in onAnimationEnd; while it is set, every roll call
     * does nothing.
     */
    private boolean	_animating = false;
    /**
     * Drag offsets accumulated since the last touch-down or the last fired swipe, positive to the
     * right and downward.
     */
    private float _distance_x = 0.0f;
    private float _distance_y = 0.0f;
    private GestureDetector _gesture_detector = null;
    private CalendarChoiceListener _choice_listener = null;
    /**
     * Formats the title as the four-digit year, a space and the two-digit month, so the third
     * month shows as 03.
     */
    private SimpleDateFormat _title_formatter =	new SimpleDateFormat("yyyy MM");

    public CalendarSelector(Context context) {
        super(context);
        initial();
    }

    public CalendarSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    /**
     * Releases the snapshot bitmap's pixel memory when this view is collected, if a bitmap is
     * still held.
     */
    @Override
    protected void finalize() throws Throwable {
        if(_cached_bitmap != null) {
            _cached_bitmap.recycle();
            _cached_bitmap = null;
        }

        super.finalize();
    }

    private void initial() {
        _calendar = (Calendar) Calendar.getInstance().clone();
        CalendarView.regular(_calendar);

        // Converts 60dp to pixels so a swipe needs the same physical distance on any screen; at
        // density 2.0 the threshold is 120 pixels.
        _gesture_scoll_filter = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60.0f,
            getContext().getResources().getDisplayMetrics()
        );
        _gesture_detector = new GestureDetector(this);
        setOrientation(LinearLayout.VERTICAL);
        setAnimationCacheEnabled(false);
        // Order matters: the title frame must exist before the bar and arrows are added to it, and
        // setCalendar comes last because it writes _title_label and uses _calendar_view.
        initialTitleFrame();
        initialTitleBar();
        initialTitleControlItem();
        initialCalendarView();
        setCalendar(_calendar);
    }

    private void initialTitleFrame() {
        // The header is a fixed 65dp tall; the calendar frame below gets the rest of the height.
        int title_frame_height = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            65.0f,
            getContext().getResources().getDisplayMetrics()
        );

        _title_frame = new RelativeLayout(getContext());
        LayoutParams layout = new LayoutParams(
                LayoutParams.FILL_PARENT, title_frame_height);
        _title_frame.setLayoutParams(layout);
        addView(_title_frame);
    }

    private void initialTitleBar() {
        _title_bar = new LinearLayout(getContext());
        _title_bar.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layout = new LayoutParams(
            LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT
        );
        _title_bar.setLayoutParams(layout);
        // The bar fills the header; the arrows are added to the same RelativeLayout afterwards, so
        // they lie on top of it and get taps on their areas.
        _title_frame.addView(_title_bar);

        // The label comes first and the weekday row second, because the vertical bar stacks
        // children in the order they are added.
        initialTitleLabel();
        intialWeekendBar();
    }

    private void initialTitleControlItem() {
        // Each arrow is a 100dp-wide text area inset 15dp from its side of the header.
        int width = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            100.0f,
            getContext().getResources().getDisplayMetrics()
        );
        int Margin = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            15.0f,
            getContext().getResources().getDisplayMetrics()
        );

        TextView left_button = new TextView(getContext());
        RelativeLayout.LayoutParams left_layout = new RelativeLayout.LayoutParams(
            width,
            LayoutParams.FILL_PARENT
        );
        left_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TextView.NO_ID);
        left_layout.leftMargin = Margin;
        left_button.setLayoutParams(left_layout);
        // Transparent background, so the title bar's drawable shows through.
        left_button.setBackgroundColor(0);
        left_button.setTextSize(20.0f);
        left_button.setText("<");
        left_button.setTypeface(left_button.getTypeface(), Typeface.BOLD);
        left_button.setTextColor(getResources().getColor(R.drawable.PageBookingSelectDateDateColor));
        left_button.setClickable(true);
        left_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes through the same _animating guard as the swipes, so taps during a slide are
                // ignored.
                rollToPreviousMonth();
            }
        });
        _title_frame.addView(left_button);

        TextView right_button = new TextView(getContext());
        RelativeLayout.LayoutParams right_layout = new RelativeLayout.LayoutParams(
            width,
            LayoutParams.FILL_PARENT
        );
        right_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TextView.NO_ID);
        right_layout.rightMargin = Margin;
        right_button.setLayoutParams(right_layout);
        right_button.setBackgroundColor(0);
        right_button.setTextSize(20.0f);
        right_button.setGravity(Gravity.RIGHT);
        right_button.setTypeface(right_button.getTypeface(), Typeface.BOLD);
        right_button.setTextColor(getResources().getColor(R.drawable.PageBookingSelectDateDateColor));
        right_button.setText(">");
        right_button.setClickable(true);
        right_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rollToNextMonth();
            }
        });
        _title_frame.addView(right_button);
    }

    private void intialWeekendBar() {
        // Seven labels, Sunday first, form the weekday header under the title.
        LinearLayout title_bar = new LinearLayout(getContext());
        title_bar.setId(WEEKEND_BAR);
        title_bar.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layout = new LayoutParams(
            LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT
        );
        title_bar.setLayoutParams(layout);

        addWeekendTitle(title_bar, getResources().getString(R.string.sunday_2));
        addWeekendTitle(title_bar, getResources().getString(R.string.monday_2));
        addWeekendTitle(title_bar, getResources().getString(R.string.tuesday_2));
        addWeekendTitle(title_bar, getResources().getString(R.string.wednesday_2));
        addWeekendTitle(title_bar, getResources().getString(R.string.thursday_2));
        addWeekendTitle(title_bar, getResources().getString(R.string.friday_2));
        addWeekendTitle(title_bar, getResources().getString(R.string.saturday_2));
        _title_bar.addView(title_bar);
    }

    private void addWeekendTitle(LinearLayout bar, String title) {
        TextView title_label = new TextView(getContext());

        LayoutParams layout = new LayoutParams(
            LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT
        );
        // Weight 1 on each label splits the row width equally among the seven days.
        layout.weight = 1.0f;

        title_label.setLayoutParams(layout);
        title_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, _weekend_title_text_size);
        title_label.setText(title);
        title_label.setTextColor(getResources().getColor(R.drawable.PageBookingSelectDateDateColor));
        title_label.setGravity(Gravity.CENTER);

        bar.addView(title_label);
    }

    private void initialTitleLabel() {
        LinearLayout title_frame = new LinearLayout(getContext());
        title_frame.setGravity(Gravity.CENTER_VERTICAL);
        title_frame.setLayoutParams(
            new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        );
        _title_bar.addView(title_frame);
        // The background drawable covers the title row and the weekday row together.
        _title_bar.setBackgroundResource(R.drawable.booking_date_bg2);

        _title_label = new TextView(getContext());

        LayoutParams title_label_layout = new LayoutParams(
            LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT
        );
        title_label_layout.weight = 1.0f;
        _title_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, _title_text_size);
        _title_label.setGravity(Gravity.CENTER);
        _title_label.setLayoutParams(title_label_layout);
        _title_label.setTextColor(getResources().getColor(R.drawable.PageBookingSelectDateDateColor));
        title_frame.addView(_title_label);
    }

    private void initialCalendarView() {
        FrameLayout frame = new FrameLayout(getContext());
        LayoutParams	layout =
            new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT
            );
        // Weight 1 lets the frame take the height left under the 65dp header.
        layout.weight = 1.0f;
        frame.setLayoutParams(layout);
        frame.setAnimationCacheEnabled(false);
        addView(frame);

        // Layers in the frame, from bottom to top: the snapshot image, the live grid, and a
        // transparent touch catcher; the grid hides the snapshot until the slides move them apart.
        _cached_image = new ImageView(getContext());
        _cached_image.setLayoutParams(
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
            )
        );
        frame.addView(_cached_image);

        _calendar_view =	new CalendarView(getContext());
        _calendar_view.setLayoutParams(
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
            )
        );
        frame.addView(_calendar_view);

        // Added last, so it is on top and gets touches before the grid; taps still reach dates
        // through onSingleTapUp and findDateByEvent.
        GestureView mask_view = new GestureView(getContext());
        mask_view.setLayoutParams(
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
            )
        );
        frame.addView(mask_view);
    }

    /**
     * These four setters only pass their bounds on to the calendar view, which decides how they
     * limit choice.
     */
    public void setMaximumSelectedDate(Calendar aDate) {
        _calendar_view.setMaximumSelectedDate(aDate);
    }

    public void setMinimumSelectedDate(Calendar aDate) {
        _calendar_view.setMinimumSelectedDate(aDate);
    }

    public void setMaximumAvailableDate(Calendar aDate) {
        _calendar_view.setMaximumAvailableDate(aDate);
    }

    public void setMinimumAvailableDate(Calendar aDate) {
        _calendar_view.setMinimumAvailableDate(aDate);
    }

    /**
     * Stores the given object itself, not a copy, so a caller holding it will see it change as the
     * user rolls.
     */
    public void setCalendar(Calendar aCalendar) {
        _calendar = aCalendar;
        CalendarView.regular(_calendar);
        refreshTitle();
        _calendar_view.setCalendar(_calendar);
    }

    /**
     * Redraws the grid without changing the shown month.
     */
    public void refresh() {
        _calendar_view.refreshView();
    }

    private void refreshTitle() {
        _title_label.setText(_title_formatter.format(_calendar.getTime()));
    }

    /**
     * buildCache runs before setCalendar, so the snapshot holds the grid as it was before the
     * change; both slides then start together.
     */
    public void rollToNextMonth() {
        if (_animating == false) {
            _animating = true;
            _calendar.add(Calendar.MONTH, 1);
            buildCache();
            setCalendar(_calendar);
            // The new grid moves in from one parent width to the right while the snapshot moves
            // left by the same width.
            Animation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
            );
            showCacheAnimation(DIRECTION_FADE_OUT_TO_LEFT);
            animation.setDuration(_animation_duration);
            // Only the grid's slide gets this listener, so its end is what clears _animating.
            animation.setAnimationListener(this);
            _calendar_view.startAnimation(animation);
        }
    }

    public void rollToPreviousMonth() {
        if (_animating == false) {
            _animating = true;
            // Mirror of rollToNextMonth: the grid enters from the left and the snapshot leaves to
            // the right.
            _calendar.add(Calendar.MONTH, -1);
            buildCache();
            setCalendar(_calendar);
            Animation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
            );
            animation.setDuration(_animation_duration);
            animation.setAnimationListener(this);
            showCacheAnimation(DIRECTION_FADE_OUT_TO_RIGHT);
            _calendar_view.startAnimation(animation);

        }
    }

    public void rollToNextYear() {
        if (_animating == false) {
            _animating = true;
            // Year rolls slide vertically: the new grid rises from one parent height below while
            // the snapshot exits upward.
            _calendar.add(Calendar.YEAR, 1);
            buildCache();
            setCalendar(_calendar);
            Animation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f
            );
            showCacheAnimation(DIRECTION_FADE_OUT_TO_UP);
            animation.setDuration(_animation_duration);
            animation.setAnimationListener(this);
            _calendar_view.startAnimation(animation);
        }
    }

    public void rollToPreviousYear() {
        if (_animating == false) {
            _animating = true;
            // The new grid drops in from above and the snapshot leaves downward.
            _calendar.add(Calendar.YEAR, -1);
            buildCache();
            setCalendar(_calendar);
            Animation animation =
                new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    -1.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    0.0f
            );
            animation.setDuration(_animation_duration);
            showCacheAnimation(DIRECTION_FADE_OUT_TO_DOWN);
            animation.setAnimationListener(this);
            _calendar_view.startAnimation(animation);
        }
    }

    /**
     * Slides the snapshot one parent width or height off screen in the given direction; any value
     * other than the first three is treated as down.
     */
    private void showCacheAnimation(int direction) {
        Animation animation;
        if (direction == DIRECTION_FADE_OUT_TO_LEFT) {
            animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                -1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f
            );
        } else if (direction == DIRECTION_FADE_OUT_TO_RIGHT) {
            animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f
            );
        } else if (direction == DIRECTION_FADE_OUT_TO_UP) {
            animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                -1.0f
            );
        } else {
            animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,
                1.0f
            );
        }
        animation.setDuration(_animation_duration);
        // Fill-after keeps the snapshot at its end position, off screen, instead of letting it
        // return to its place when the slide ends.
        animation.setFillAfter(true);
        _cached_image.startAnimation(animation);
    }

    // Snapshots the calendar view so the old page can slide out while the new one slides in.
    private void buildCache() {
        // The bitmap is created once at the view's size and reused until onLayout drops it. Before
        // layout the size is zero, and no snapshot is taken.
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1200 view takes about 5.2 MB.
        if(_cached_bitmap == null && _calendar_view.getWidth() > 0 && _calendar_view.getHeight() > 0) {
            _cached_bitmap = Bitmap.createBitmap(
	                _calendar_view.getWidth(),
	                _calendar_view.getHeight(),
	                Bitmap.Config.ARGB_8888
	             );
            _canvas = new Canvas(_cached_bitmap);
        }
        if(_canvas != null) {
            // The canvas is reused, so the previous snapshot is painted over with black before the
            // grid is drawn onto it.
            _canvas.drawColor(Color.BLACK);
            _calendar_view.draw(_canvas);
        }
        // If no bitmap could be made yet, the image view keeps whatever it showed before.
        if(_cached_bitmap != null) {
            _cached_image.setImageBitmap(_cached_bitmap);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs on every layout pass, whether or not the size changed, so the next roll allocates a
        // bitmap at the current size.
        _cached_bitmap = null;
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Releases the lock set by a roll; only the grid's slide is given this listener.
     */
    public void onAnimationEnd(Animation animation) {
        _animating = false;
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {

    }

    /**
     * A drag to the left shows the next month, and a drag to the right the previous one.
     */
    private void onReceivedGestureLeft() {
        rollToNextMonth();
    }

    private void onReceivedGestureRight() {
        rollToPreviousMonth();
    }

    /**
     * A drag up shows the next year, and a drag down the previous one.
     */
    private void onReceivedGestureUp() {
        rollToNextYear();
    }

    private void onReceivedGestureDown() {
        rollToPreviousYear();
    }

    /**
     * Returning true makes the detector report ACTION_DOWN as handled, so the overlay keeps
     * receiving the moves that drive onScroll.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Flings are not used; swipes are detected from the accumulated scroll distance instead.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    private void cleanDistanceRecord() {
        _distance_x = 0.0f;
        _distance_y = 0.0f;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        float abs_value = 0.0f;
        boolean ret_value = false;

        // The detector reports distance as the previous position minus the current one, so
        // subtracting it adds up the finger's movement since the last reset.
        _distance_x -= distanceX;
        _distance_y -= distanceY;

        abs_value = Math.abs(_distance_x);
        // A swipe counts only past the threshold and when one axis beats the other by more than
        // three to one. With a 120px threshold, 130 right and 40 down fires a right swipe (130 >
        // 120), while 130 right and 50 down fires nothing, since 130 is not above 150 and 50 is
        // under the threshold.
        if (abs_value > _gesture_scoll_filter &&
            abs_value > Math.abs(_distance_y) * 3.0f) {
            if (_distance_x > 0.0f) {
                onReceivedGestureRight();
            } else {
                onReceivedGestureLeft();
            }
            // Resetting lets a long drag fire again after another threshold's length; the reset
            // also happens when the roll was skipped because a slide was still running.
            cleanDistanceRecord();
            ret_value = true;
        } else {
            abs_value = Math.abs(_distance_y);
            if (abs_value > _gesture_scoll_filter &&
                abs_value > Math.abs(_distance_x) * 3.0f) {
                if (_distance_y > 0.0f) {
                    onReceivedGestureDown();
                } else {
                    onReceivedGestureUp();
                }
                cleanDistanceRecord();
                ret_value = true;
            }
        }

        // True only when a swipe fired on this event.
        return ret_value;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent event) {
        // The grid maps the tap to a date; on null, no listener call is made.
        Calendar date = _calendar_view.findDateByEvent(event);

        if (date != null) {
            // The listener gets its own copy, so changing it cannot affect the object
            // findDateByEvent returned.
            date = (Calendar) date.clone();
        }

        if (date != null && _choice_listener != null) {
            _choice_listener.onDateChoiced(date);
        }

        // The tap is consumed whether or not a date was found.
        return true;
    }

    /**
     * Holds a single listener, replacing any earlier one, and null stops notifications; returns
     * this so calls can be chained.
     */
    public CalendarSelector setCalendarChoiceListener(
            CalendarChoiceListener listener) {
        _choice_listener = listener;
        return this;
    }

    /**
     * Transparent overlay that passes every touch to the shared gesture detector.
     */
    private class GestureView extends View {

        public GestureView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each new touch starts its drag totals from zero, so movement from an earlier
                // touch cannot add to them.
                cleanDistanceRecord();
            }

            return _gesture_detector.onTouchEvent(event);
        }
    }
}
