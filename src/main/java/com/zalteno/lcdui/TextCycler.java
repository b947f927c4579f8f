/*
 * Scrolls one string horizontally on a java.util.Timer and reports each step to an
 * ITextCyclerListener, which redraws from getCyclingText and getCurrentHBase. execute schedules a
 * step after 800 ms and then every 100 ms. Each step moves the offset 5 pixels until it reaches
 * the text's pixel width, then jumps to minus the limited width so the text re-enters from the
 * right. After CYCLE_COUNT passes the task stops itself, resets the offset to 0 and sends a last
 * callback; cancelCycling stops it early.
 */
package com.zalteno.lcdui;

import java.util.Timer;
import java.util.TimerTask;

public class TextCycler
{
	// to supply cycling instance to its consumer
	private int _hbase = 0;
	/**
	 * Pixel width of the whole text, computed once in the constructor; the offset never exceeds
	 * it.
	 */
	private int _max_hbase = 0;
	private int _limited_width = 0;
	private String _name = "";
	private String _text = "";
	private FontInfo _font = null;	
	private ITextCyclerListener _listener = null;

	// to control cycling and timer
	private Timer _periodic_timer = null;
	private TimerTask _executing_task = null;	
	private boolean _cycling = false;
	private int _cycling_count = 0;
	
	private static final int CYCLE_COUNT = 2;
	
	public TextCycler(String name, String text, int limited_width, FontInfo font, ITextCyclerListener listener)
	{
		_name = name;
		_text = text;
		_limited_width = limited_width;
		_font = font;
		_listener = listener;

		_periodic_timer = null;
		_cycling = false;
		_cycling_count = 0;
		_executing_task = null;
		
		_hbase = 0;
		_max_hbase = _font.getStringWidthInPixel(_text);
	}
	
	
	public boolean isCycling()
	{
		return _cycling;
	}
	
	
	/**
	 * Stops the task and the timer and resets the flags; repeated calls only reset them again, and
	 * a later execute creates a new Timer.
	 */
	public void cancelCycling()
	{
		if (_executing_task != null)
		{
			_executing_task.cancel();
		}

		_executing_task = null;
		Timer timer = _periodic_timer;
		_periodic_timer = null;
		if (timer != null)
		{
			timer.cancel();
		}
		_cycling = false;
		_cycling_count = 0;
	}
	
	
	public String getCyclerName()
	{
		return _name;
	}
	
	
	public String getCyclingText()
	{
		return _text;
	}
	
	
	public FontInfo getUsedFont()
	{
		return _font;
	}
	
	
	public int getCurrentHBase()
	{
		return _hbase; 
	}
	
	
	public void execute()
	{
		if (_executing_task != null)
		{
			_executing_task.cancel();
		}

		_executing_task = new TimerTask()
		{
			public void run()
			{
				if (TextCycler.this.getListener() != null)
				{
					int new_hbase = 0;						

					new_hbase = 
						(TextCycler.this.getCurrentHBase() == TextCycler.this.getMaxHBase() ? (0 - TextCycler.this.getLimitedWidth()) : (TextCycler.this.getCurrentHBase() + 5));

					if (new_hbase > 0)
					{
						// A pass is counted each time the offset crosses from 0 or below to above
						// 0: the first step (0 to 5) counts 1, the first crossing after a wrap
						// counts 2, and the next makes 3, which exceeds CYCLE_COUNT and ends
						// cycling.
						if (TextCycler.this.getCurrentHBase() <= 0)
						{
							_cycling_count ++;
							if (_cycling_count > CYCLE_COUNT)
							{
								TextCycler.this.cancelCycling();								
								TextCycler.this.setCurrentHBase(0);
								TextCycler.this.getListener().onTextCycling(
									TextCycler.this.getCyclingText(), 
									TextCycler.this.getUsedFont(),
									TextCycler.this.getCurrentHBase());

								return;
							}
						}
					}
								
					// Clamping makes the offset land exactly on the maximum, so the equality test
					// above can trigger the wrap.
					if (new_hbase >= TextCycler.this.getMaxHBase())
					{
						new_hbase = TextCycler.this.getMaxHBase();
					}
							
					TextCycler.this.setCurrentHBase(new_hbase);								
					TextCycler.this.getListener().onTextCycling(
						TextCycler.this.getCyclingText(), 
						TextCycler.this.getUsedFont(),
						TextCycler.this.getCurrentHBase());
				}
			}
		};

		if (_periodic_timer == null)
		{
			_periodic_timer = new Timer();
		}
		_periodic_timer.schedule(_executing_task, 800, 100);		
		_cycling = true;
		_cycling_count = 0;
	}
	
	
	protected void setCurrentHBase(int aHBase)
	{
		_hbase = aHBase;
	}
	
	
	private ITextCyclerListener getListener()
	{
		return _listener;
	}

	
	private int getMaxHBase()
	{
		return _max_hbase;
	}
	
	
	private int getLimitedWidth()
	{
		return _limited_width;
	}
}
