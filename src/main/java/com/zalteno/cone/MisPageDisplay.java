/*
 * Acts as the application's one drawing surface: construct() builds the real view and a fallback
 * whose _fake flag turns most operations into no-ops, and instance() hands out whichever applies.
 * Touch, size and paint callbacks are forwarded to MisPageContainer's current page when it is a
 * MisConePage. Painting goes through a shared off-screen UiGraphics that the page draws into and
 * that is then copied onto the canvas. repaint() only counts a request and wakes a background
 * repainter thread, which surfaceCreated starts and surfaceDestroyed stops, and which locks the
 * surface canvas and calls onDraw itself. Soft commands are kept sorted on insert, and text boxes
 * are created on demand.
 */
package com.zalteno.cone;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norretix.lang.MisTask;
import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lcdui.StylusEvent;
import com.zalteno.lcdui.UiGraphics;
import com.zalteno.util.MisTextBox;

import java.util.Vector;

/**
 *  This class is a basic system screen, instead of Display.
 *  
 *  Shall be constructed by App Main Activity, and can be
 *  just in this same class ONE. The layout is only atached
 *  with ONE Page.
 *  
 */
public class MisPageDisplay
	extends SurfaceView
	implements SurfaceHolder.Callback
	{
		/**
		 * Real instance; it is null before construct() and after release(), and in both cases
		 * instance() falls back to _fake_instance.
		 */
		private static MisPageDisplay _instance = null;
		/**
		 * Fallback built with aFakeInstance true, so that once construct() has run, instance()
		 * does not return null; release() leaves it in place.
		 */
		private static MisPageDisplay _fake_instance = null;
		/**
		 * Static, so one off-screen buffer is shared by every instance; it is replaced only when a
		 * requested size exceeds it, see prepareDoubleBufferIfRequired.
		 */
		private static UiGraphics _dbuffer = null; // Double buffer
		
		private boolean _fullscreen = false;
		private Activity _activity = null;
		private Context _context = null;
		private MisPageLayout _layout = null;
		/**
		 * SoftCommands kept in ascending SoftCommand.compare order by addCommand.
		 */
		private Vector _commands = null;
		private ISoftCommandListener _command_listener = null;
		/**
		 * MisTextBox views created lazily by getTextBox; a box's position in this Vector is the
		 * index callers ask for.
		 */
		private Vector _text_boxes = null;
		
		/**
		 * When true, the methods that touch the activity, commands, text boxes or repainting do
		 * nothing, and getTextBox returns null.
		 */
		private boolean _fake = false;
		
		public static void construct(Activity aActivity, Context aContext)
		{
			if ( _instance == null )
			{
				_instance = new MisPageDisplay(aActivity, aContext, false);
				
				// The view is added to its own MisPageLayout, so getViewGroup() returns the
				// container holding this surface together with the text boxes added later.
				_instance.getViewGroup().addView(_instance);
			}
			
			// In order to avoid null instance, create a default instance
			if ( _fake_instance == null )
			{
				// Built even when the real instance exists, so instance() still has an object to
				// return after release().
				_fake_instance = new MisPageDisplay(aActivity, aContext, true);
			}
			
			return;
		}
		
		public static MisPageDisplay instance()
		{	
			return (_instance == null) ? _fake_instance : _instance; 
		}
		
		/**
		 * Drops only the real instance; the shared buffer and the fallback stay, and a later
		 * construct() builds a new real view.
		 */
		public static void release()
		{
			_instance = null;
		}
		
		/**
		 * Both kinds of instance get their own layout and register as holder callback; only
		 * construct() adds the real one to its layout.
		 */
		protected MisPageDisplay(Activity aActivity, Context aContext, boolean aFakeInstance)
		{
			super(aContext);
			
			_fullscreen = false;
			_activity = aActivity;
			_context = aContext;
			_commands = new Vector();
			_command_listener = null;
			_text_boxes = new Vector();
	
			_fake = aFakeInstance;
			
			// Create layout
			_layout = new MisPageLayout(_context); 
			
			// Register the callback for getting Surface events
			getHolder().addCallback(this);
			
			return;
		}
		
		/**
		 * Looks up an activity string resource: returns "UNKNOWN" for the Integer.MIN_VALUE
		 * sentinel or a missing activity or Resources, and "ID(n) Not Found" when the id does not
		 * exist, e.g. id 42 gives "ID(42) Not Found".
		 */
		public String getI18nResourceString(int aStringResourceId)
		{
			String i18n_string = "UNKNOWN";
			
			if ( aStringResourceId == Integer.MIN_VALUE )
			{
				i18n_string = "UNKNOWN";
				return i18n_string;
			}
	
			Activity activity = getNativeActivity();
			
			if ( activity == null )
			{
				i18n_string = "UNKNOWN";
				return i18n_string;
			}
	
			// Prepare resource
			Resources app_res = activity.getResources();
			if ( app_res == null )
			{
				i18n_string = "UNKNOWN";
				return i18n_string;
			}
			
			try {
				i18n_string = app_res.getString(aStringResourceId);
			} catch ( Resources.NotFoundException e ) {
				i18n_string = "ID(" + Integer.toString(aStringResourceId) + ") Not Found";
			}			
	
			if ( i18n_string == null )
			{
				i18n_string = "UNKNOWN";
				return i18n_string;
			}
	
			return i18n_string;	
		}
		
		/**
		 * Same fallbacks as the single-argument version, with aStringParameters passed to
		 * Resources.getString as format arguments.
		 */
		public String getI18nResourceString(int aStringResourceId, Object... aStringParameters)
		{
			String i18n_string = "UNKNOWN";
			
			if ( aStringResourceId == Integer.MIN_VALUE )
			{
				i18n_string = "UNKNOWN";
				return i18n_string;
			}
	
			Activity activity = getNativeActivity();
			
			if ( activity == null )
			{
				i18n_string = "UNKNOWN";
				return i18n_string;
			}
	
			// Prepare resource
			Resources app_res = activity.getResources();
			if ( app_res == null )
			{
				i18n_string = "UNKNOWN";
				return i18n_string;
			}
			
			try {
				i18n_string = app_res.getString(aStringResourceId, aStringParameters);
			} catch ( Resources.NotFoundException e ) {
				i18n_string = "ID(" + Integer.toString(aStringResourceId) + ") Not Found";
			}			
	
			if ( i18n_string == null )
			{
				i18n_string = "UNKNOWN";
				return i18n_string;
			}
	
			return i18n_string;	
		}
		
		public MisTextBox getTextBox(int aIndex)
		{
			if ( _fake == false )
			{
				// Grows the list up to aIndex: with 0 boxes and aIndex 2 the loop runs for idx -1,
				// 0 and 1 and adds three boxes; with 3 boxes and aIndex 1 it adds none. Each new
				// box is also added to the layout so it appears beside this view.
				for ( int idx = _text_boxes.size() - 1; idx < aIndex; idx ++ )
				{
					MisTextBox text_box = null;
					
					text_box = new MisTextBox(this, _context);
					_text_boxes.addElement(text_box);
					
					_layout.addView(text_box);
				}
				
				return (MisTextBox) _text_boxes.elementAt(aIndex);
			}
			else
			{
				return null;
			}
		}
		
		public ViewGroup getViewGroup()
		{
			return _layout;
		}
		
		public Activity getNativeActivity()
		{
			return _activity;
		}
		
		public Context getNativeContext()
		{
			return _context;
		}
		
		/**
		 * Android requires requestWindowFeature before the activity's content is set, so this must
		 * be called early; on the fallback nothing happens and isFullScreen stays false.
		 */
		public void setFullScreen()
		{
			if ( _fake == false )
			{
				// 1. Set no Titlebar
				_activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				// 2. Set full screen mode (system bar?)
				_activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						                       WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				_fullscreen = true;
			}
	
			return;
		}
		
		public boolean isFullScreen()
		{
			return _fullscreen;
		}
		
		public void setTitle(String aTitle)
		{
			if ( _fake == false )
			{
				_activity.setTitle(aTitle);
			}
			
			return;
		}
		
		public String getTitle()
		{
			return (_fake == true ? "" : _activity.getTitle().toString());	
		}
		
		public void clearAllCommands()
		{
			if ( _fake == false )
			{
				_commands.removeAllElements();
			}
			
			return;
		}
		
		public void hideAllTextBoxes()
		{
			if ( _fake == false )
			{
				for ( int idx = 0; idx < _text_boxes.size(); idx ++ )
				{
					MisTextBox text_box = (MisTextBox) _text_boxes.elementAt(idx);
					text_box.setEditorVisible(false);
				}
			}
			
			return;
		}
		
		public void addCommand(SoftCommand aCommand)
		{
			if ( _fake == false )
			{
				// Note: Just sort when inserted!
				// Order: [For LEFT side]
				//        [1] BACK / CANCEL / EXIT / STOP / OK -- Fixed position
				//        [2] Unfixed position commands
				
				// Check duplication
				for ( int idx = 0; idx < _commands.size(); idx ++ )
				{
					// Duplicates are judged by SoftCommand.equals, which compares ids only, so the
					// same object added twice is stored once.
					SoftCommand command = (SoftCommand) _commands.elementAt(idx);
					
					if ( aCommand.equals(command) )
					{
						// Skip
						return;
					}	
				}
				
				// Find insert location
				int insert_idx = -1;
				
				// Inserts before the first entry the new command compares lower than, keeping the
				// Vector ascending: OK, then STOP, CANCEL, BACK, EXIT, each type by rising
				// priority, with ties placed after existing entries. Example: [OK p1, BACK p0]
				// plus STOP p5 gives [OK p1, STOP p5, BACK p0].
				for ( int idx = 0; idx < _commands.size(); idx ++ )
				{
					SoftCommand command = (SoftCommand) _commands.elementAt(idx);
					
					if ( aCommand.compare(command) < 0 /* lower priority */ )
					{
						// Insert command at this location
						insert_idx = idx;
						break;
					}	
				}
				
				// Insert command
				if ( insert_idx < 0 )
				{
					_commands.addElement(aCommand);
				}
				else
				{
					_commands.insertElementAt(aCommand, insert_idx);
				}
			}
			
			return;
		}
		
		public void removeCommand(SoftCommand aCommand)
		{
			if ( _fake == false )
			{
				// Removes only the first entry with the same id; a command not in the list leaves
				// it unchanged.
				for ( int idx = 0; idx < _commands.size(); idx ++ )
				{
					SoftCommand command = (SoftCommand) _commands.elementAt(idx);
					
					if ( aCommand.equals(command) )
					{
						_commands.removeElementAt(idx);
						break;
					}	
				}
			}
			
			return;
		}
		
		public void setSoftCommandListener(ISoftCommandListener aListener)
		{
			_command_listener = aListener;
			return;
		}
		
		public ISoftCommandListener getSoftCommandListener()
		{
			return _command_listener;
		}
		
		public void repaint()
		{
			// Only counts the request and wakes the repainter, so this returns without drawing.
			if ( _fake == false )
			{
				addRepaintRequestCount(null);
			}
			
			return;
		}
		
		public void repaint(Rect aArea)
		{
			// NOTE: Do NOT use partial update for now!
			if ( _fake == false )
			{
				// aArea is passed on but not used; every pass redraws the whole view.
				addRepaintRequestCount(aArea);
			}
			
			return;
		}
		
		@Override
		protected void onSizeChanged(int aNewWidth, int aNewHeight, int aOldWidth, int aOldHeight)
		{
			// Resized even when no page is current, so the buffer fits the view before the next
			// onDraw.
			prepareDoubleBufferIfRequired(aNewWidth, aNewHeight);
			
			if ( MisPageContainer.instance() == null )
			{
				return;
			}
			
			IMisPage current_page = MisPageContainer.instance().getCurrentPage();
			
			if ( current_page == null )
			{
				return;
			}
			
			// Only MisConePage pages get callbacks; any other IMisPage is ignored here and in the
			// touch and draw handlers.
			if ( current_page instanceof MisConePage )
			{
				current_page.handleSizeChanged(aNewWidth, aNewHeight);
			}
			else
			{
				// NEVER!
			}
			
			return;
		}
		
		/**
		 * Process stylus event. Note: This method is non-blocking calling!
		 * 
		 * action: (1) MotionEvent.ACTION_DOWN (2) MotionEvent.ACTION_MOVE (3) MotionEvent.ACTION_UP
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			boolean result = false;
			
			if ( MisPageContainer.instance() == null )
			{
				return result;
			}
			
			IMisPage current_page = MisPageContainer.instance().getCurrentPage();
			
			if ( current_page == null )
			{
				return result;
			}
			
			if ( current_page instanceof MisConePage )
			{
				// Note: Do NOT use event.getX(pointer_index) to get coordinate!
				// Note: Lower 8 bits for the action
				int action = ( event.getAction() & MotionEvent.ACTION_MASK );
				
				int x_axis = (int) event.getX();
				int y_axis = (int) event.getY();
				
				if ( action == MotionEvent.ACTION_DOWN )
				{
					StylusEvent screen_stylus_event = new StylusEvent(new Point(x_axis, y_axis), StylusEvent.STYLUS_PRESSED);
					current_page.handleStylusEvent(screen_stylus_event);
					result = true;
				}
				else if ( action == MotionEvent.ACTION_UP )
				{
					StylusEvent screen_stylus_event = new StylusEvent(new Point(x_axis, y_axis), StylusEvent.STYLUS_RELEASED);
					current_page.handleStylusEvent(screen_stylus_event);
					result = true;
				}
				else if ( action == MotionEvent.ACTION_MOVE )
				{
					StylusEvent screen_stylus_event = new StylusEvent(new Point(x_axis, y_axis), StylusEvent.STYLUS_DRAGED);
					current_page.handleStylusEvent(screen_stylus_event);
					result = true;
				}
			}
			else
			{
				// NEVER!
			}
			
			return result;
		}
		
		/**
		 * Called by the repainter thread with the locked surface canvas; the page paints into the
		 * shared buffer, which is then copied in full onto the canvas.
		 */
		@Override
		protected void onDraw(Canvas aCanvas)
		{
			if ( MisPageContainer.instance() == null )
			{
				return;
			}
			
			IMisPage current_page = MisPageContainer.instance().getCurrentPage();
			
			if ( current_page == null )
			{
				return;
			}
			
			if ( current_page instanceof MisConePage )
			{
				// Checked every frame because the static buffer is still null if onDraw runs
				// before any size change.
				prepareDoubleBufferIfRequired(getWidth(), getHeight());
				
				// Note: CRITICALLY, should reset status before using!
				_dbuffer.resetStatus();
				
				Rect drawing_rect = new Rect(0, 0, getWidth(), getHeight());
				
				_dbuffer.refreshBackground(drawing_rect);
				{
					current_page.handlePaint(_dbuffer);
				}
				_dbuffer.bitBltTo(drawing_rect, aCanvas, drawing_rect);
			}
			else
			{
				// NEVER!
			}
			
			return;
		}
		
		/**
		 * Replaces the buffer with one of exactly the requested size when either side exceeds the
		 * current one, otherwise keeps the larger buffer. Example: 480x800 then 800x480 gives a
		 * new 800x480 buffer, while a later 400x400 keeps it.
		 */
		private static void prepareDoubleBufferIfRequired(int aWidth, int aHeight)
		{
			Size dbuffer_size = new Size(0, 0);
			if ( _dbuffer != null )
			{
				dbuffer_size = _dbuffer.getSize(); 
			}
			// Note: Always bigger?
			if ( aWidth > dbuffer_size.getWidth() || aHeight > dbuffer_size.getHeight() )
			{
				_dbuffer = new UiGraphics(new Size(aWidth, aHeight));
			}
			
			return;
		}
		
		// Repaint async utility
		private MisPageDisplayRepainter _repainter = null;
		/**
		 * Pending repaint requests, shared with the repainter thread, and read or written only
		 * through the synchronized methods below.
		 */
		private int _repaint_count = 0;

		private synchronized void addRepaintRequestCount(Rect aArea)
		{
			_repaint_count ++;
			
			if ( _repaint_count > 0 )
			{
				// The field is read once because surfaceDestroyed may set it to null; with no
				// repainter the count stays and is handled when surfaceCreated starts a new one.
				MisPageDisplayRepainter repainter = _repainter;
				if ( repainter != null )
				{
					repainter.doAysncService();
				}
			}
			
			return;
		}
		
		private synchronized int getRepaintRequestCount()
		{
			return _repaint_count;
		}
		
		private synchronized void clearRepaintRequestCount()
		{
			_repaint_count = 0;
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight)
		{
			return;
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder aHolder)
		{
			if ( _repainter != null )
			{
				_repainter.terminate();
				_repainter = null;
			}
			
			// The new repainter starts with the count left from before, so requests made while the
			// surface was gone are drawn on its first pass.
			_repainter = new MisPageDisplayRepainter(this);
			_repainter.start();
			
			return;
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder aHolder)
		{
			if ( _repainter != null )
			{
				// The surface must not be drawn on after this callback returns, so the repainter
				// is stopped here.
				_repainter.terminate();
				_repainter = null;
			}
			
			return;
		}
		
		private class MisPageDisplayRepainter
			extends MisTask
			{	
				private SurfaceView _surface = null;
			
				public MisPageDisplayRepainter(SurfaceView aView)
				{
					super("MisPageDisplayRepainter");
					_surface = aView;
					return;
				}
				
				@Override
				public void runTask()
				{
					// Draws whenever requests are pending, then waits 10 while more remain and
					// 1000 otherwise; errors from the wait are ignored so the loop ends only on
					// termination.
					while ( isTerminated() == false )
					{
						// Check repaint request
						if ( getRepaintRequestCount() > 0 )
						{
							doRepaint();
						}
						
						try {
							waitForAsyncCall(getRepaintRequestCount() > 0 ? 10L : 1000L);
						} catch ( Throwable e ) {
							// Just ignore
						}
					}
					
					return;
				}
				
				private void doRepaint()
				{
					// Prepare graphics
					SurfaceHolder surface_holder = _surface.getHolder();

					if ( surface_holder == null )
					{
						// Without a holder it falls back to normal view invalidation;
						// postInvalidate is the variant usable off the UI thread.
						_surface.postInvalidate();
						return;
					}
					
					Canvas canvas = null;
					
					try
					{
						// Clearing before drawing means a request that arrives during onDraw keeps
						// the count above zero and causes another pass.
						clearRepaintRequestCount();
						canvas = surface_holder.lockCanvas();
						onDraw(canvas);
						surface_holder.unlockCanvasAndPost(canvas);
					}
					catch ( Throwable e )
					{
						// A failure while drawing skips the frame; a canvas that was locked is
						// still unlocked and posted so the surface is not left locked.
						if ( canvas != null )
						{
							surface_holder.unlockCanvasAndPost(canvas);
						}
					}
					
					return;
				}
	
			}
}
