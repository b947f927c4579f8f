/*
 * A list row that draws an optional icon beside up to two text lines, a main text above an
 * annotation, and scrolls overflowing text sideways while the row has focus. Icons come either
 * from resource ids, turned into a child ImageItem on the first paint, or from UiImage objects
 * given to a constructor. Setters, size changes and scroll ticks drop cached state (the child
 * icon, the TextCycler) and send CONTROL_CHANGED to the state listeners, and onPaint rebuilds
 * whatever was dropped. One TextCycler supplies the scroll offset for both text lines; it is
 * created only during a focused paint and cancelled on the next unfocused one.
 */
package com.zalteno.lcdui;

import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;

import java.util.Enumeration;

/**
 * <p>
 * ListItem的子类,组合了图像和文字的ListItem.
 * </p>
 */
public class ImageListItem extends ListItem 
	implements ITextCyclerListener, IUiControlStateListener
{
	/** 水平方向内边距 */
	private static final int H_EDGE_PADDING = 10;
	/** 竖直方向的内边距 */
	private static final int V_EDGE_PADDING = 5;

	/** 名称 */
	private String _name = "";
	/** 文字说明 */
	private String _text = "";
	/** 附加文字 */
	private String _annotation = "";
	/** 默认图标id */
	private int _icon_resource_id = Integer.MIN_VALUE;
	/** 焦点图标id */
	private int _focus_icon_resource_id = Integer.MIN_VALUE;
	/** 默认状态下的文字颜色 */
	private ColorInfo _normal_font_color = new ColorInfo(0xffffff);
	/** 得到输入焦点时文字的颜色 */
	private ColorInfo _focus_font_color = new ColorInfo(0x000000);

	/** 图标控件 */
	protected ImageItem _icon = null;
	/** OS内置图像 */
	protected UiImage _fbs_icon = null;
	/** 焦点状态下的OS内置图像 */
	protected UiImage _fbs_focus_icon = null;
	/** 用于实现列表内容滚动的循环滚动器 */
	protected TextCycler _list_cycler = null;
	/** 主内容是否需要循环滚动 */
	protected boolean _is_text_cycling = false;
	/** 附加内容是否需要循环滚动 */
	protected boolean _is_annotation_cycling = false;

	/**
	 * 默认构造函数
	 */
	public ImageListItem()
	{
		// Integer.MIN_VALUE means "no icon resource"; onPaint builds a child ImageItem only when
		// at least one of the two ids differs from it.
		_name = "";
		_text = "";
		_annotation = "";
		_icon_resource_id = Integer.MIN_VALUE;
		_focus_icon_resource_id = Integer.MIN_VALUE;
		_icon = null;
		_list_cycler = null;
		_is_text_cycling = false;
		_is_annotation_cycling = false;
		_fbs_icon = null;
		_fbs_focus_icon = null;
	}

	/**
	 * 构造函数
	 * @param aName 列表项名称
	 * @param aText 列表项文字说明
	 * @param aAnnotation 列表项附加文字
	 */
	public ImageListItem(String aName, String aText, String aAnnotation)
	{
		_name = aName;
		_text = aText;
		_annotation = aAnnotation;
		_icon_resource_id = Integer.MIN_VALUE;
		_focus_icon_resource_id = Integer.MIN_VALUE;
		_icon = null;
		_list_cycler = null;
		_is_text_cycling = false;
		_is_annotation_cycling = false;
		_fbs_icon = null;
		_fbs_focus_icon = null;
	}

	/**
	 * 构造函数
	 * @param aName 列表项名称
	 * @param aText 列表项文字说明
	 * @param aAnnotation 列表项附加文字
	 * @param aIconResourceId 默认状态下的图标的资源ID
	 */
	public ImageListItem(String aName, String aText, String aAnnotation, int aIconResourceId)
	{
		_name = aName;
		_text = aText;
		_annotation = aAnnotation;
		_icon_resource_id = aIconResourceId;
		// With only one id given, the focused state reuses the normal icon's id.
		_focus_icon_resource_id = _icon_resource_id;
		_icon = null;
		_list_cycler = null;
		_is_text_cycling = false;
		_is_annotation_cycling = false;
		_fbs_icon = null;
		_fbs_focus_icon = null;
	}

	/**
	 * 构造函数
	 * @param aName 列表项名称
	 * @param aText 列表项文字说明
	 * @param aAnnotation 列表项附加文字
	 * @param aIconResourceId 默认状态下的图标的资源ID
	 * @param aFocusIconResourceId 获得焦点的状态下图标的资源ID
	 */
	public ImageListItem(String aName, String aText, String aAnnotation,
			int aIconResourceId, int aFocusIconResourceId)
	{
		_name = aName;
		_text = aText;
		_annotation = aAnnotation;
		_icon_resource_id = aIconResourceId;
		_focus_icon_resource_id = aFocusIconResourceId;
		_icon = null;
		_list_cycler = null;
		_is_text_cycling = false;
		_is_annotation_cycling = false;
		_fbs_icon = null;
		_fbs_focus_icon = null;
	}

	/**
	 * 构造函数
	 * @param aName 列表项名称
	 * @param aText 列表项文字说明
	 * @param aAnnotation 列表项附加文字
	 * @param aFbsIcon 默认状态下的图标
	 * @param aFbsFocusIcon 获得焦点的状态下的图标
	 */
	public ImageListItem(String aName, String aText, String aAnnotation,
			UiImage aFbsIcon, UiImage aFbsFocusIcon)
	{
		_name = aName;
		_text = aText;
		_annotation = aAnnotation;
		_icon_resource_id = Integer.MIN_VALUE;
		_focus_icon_resource_id = Integer.MIN_VALUE;
		_icon = null;
		_list_cycler = null;
		_is_text_cycling = false;
		_is_annotation_cycling = false;
		// UiImage icons are drawn directly by onPaint; since both ids stay at Integer.MIN_VALUE,
		// no child ImageItem is ever built for them.
		_fbs_icon = aFbsIcon;
		_fbs_focus_icon = aFbsFocusIcon;
	}

	/**
	 * 返回控件的名称
	 * @return 控件名称字符串
	 */
	public String getName()
    {
	    return _name;
    }

	/**
	 * 设置控件的描述文字。<br>
	 * @param aText 描述文字
	 */
	public void setText(String aText)
	{
		// 调整列表内容滚动
		_text = aText;
		// The cycler must be dropped because onPaint creates a new one only while the field is
		// null; otherwise the scroll set up for the old text would keep running.
		if (_list_cycler != null)
		{
			_list_cycler.cancelCycling();
			_list_cycler = null;
		}
		// With both flags cleared, any paint before the next focused one draws the line fixed and
		// truncated by drawTextInItem.
		_is_text_cycling = false;
		_is_annotation_cycling = false;

		// 重新布局
		relayout();

		// 通知监听器
		Enumeration iter = getStateListeners().elements();
		// Listeners hear CONTROL_CHANGED with this item as the source only after relayout has run.
		while (iter.hasMoreElements())
		{
			IUiControlStateListener listener =
			    (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	/**
	 * 返回描述文字
	 * @return 描述文字
	 */
	public String getText()
	{
		return _text;
	}

	/**
	 * 设置列表项的附加文字
	 * @param aAnnotation 附加文字
	 */
	public void setAnnotation(String aAnnotation)
	{
		// 调整列表内容滚动
		_annotation = aAnnotation;
		// Same reset as in setText, because the scrolling line may be the annotation.
		if (_list_cycler != null)
		{
			_list_cycler.cancelCycling();
			_list_cycler = null;
		}
		_is_text_cycling = false;
		_is_annotation_cycling = false;

		// 重新布局
		relayout();

		// 通知监听器
		Enumeration iter = getStateListeners().elements();
		while (iter.hasMoreElements())
		{
			IUiControlStateListener listener =
			    (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	/**
	 * 返回列表项的附加文字<br>
	 * @return 附加文字
	 */
	public String getAnnotation()
	{
		return _annotation;
	}

	/**
	 * 设置控件的正常状态的图标。<br>
	 * 
	 * @param aIconResourceId 图标的资源ID
	 */
	public void setIconResourceId(int aIconResourceId)
	{
		// An unchanged id does nothing: nothing is rebuilt and no listener is notified. A new id
		// discards the child icon and both UiImage icons, so from then on the icon is built from
		// resource ids on the next paint.
		if (_icon_resource_id != aIconResourceId)
		{
			_icon = null;
			_fbs_icon = null;
			_fbs_focus_icon = null;
			_icon_resource_id = aIconResourceId;
			relayout();

			// 通知监听器
			Enumeration iter = getStateListeners().elements();
			while (iter.hasMoreElements())
			{
				IUiControlStateListener listener =
				    (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	/**
	 * 返回图标的资源ID<br>
	 * @return 图标的资源ID
	 */
	public int getIconResourceId()
	{
		return _icon_resource_id;
	}

	/**
	 * 设置获得焦点时图片的资源ID。<br>
	 * 
	 * @param aFocusIconResourceId 图标的资源ID
	 */
	public void setFocusIconResourceId(int aFocusIconResourceId)
	{
		// Same rule as setIconResourceId: the focus id also feeds the child ImageItem, so changing
		// it clears every cached icon.
		if (_focus_icon_resource_id != aFocusIconResourceId)
		{
			_icon = null;
			_fbs_icon = null;
			_fbs_focus_icon = null;
			_focus_icon_resource_id = aFocusIconResourceId;
			relayout();

			// 通知监听器
			Enumeration iter = getStateListeners().elements();
			while (iter.hasMoreElements())
			{
				IUiControlStateListener listener =
				    (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	/**
	 * 返回获得焦点时图标的资源id。<br>
	 * 
	 * @return 获得焦点时图标的资源ID。
	 */
	public int getFocusIconResourceId()
	{
		return _focus_icon_resource_id;
	}

	/**
	 * 输入焦点在其他控件上时候的字体颜色
	 * 
	 * @param aColor 颜色对象
	 */
	public void setNormalFontColor(ColorInfo aColor)
	{
		// No relayout or notification happens here; the colour is used the next time the item
		// paints.
		_normal_font_color = aColor;
	}

	/**
	 * 返回输入焦点在其他控件上时的字体颜色
	 * 
	 * @return 颜色对象
	 */
	public ColorInfo getNormalFontColor()
	{
		return _normal_font_color;
	}

	/**
	 * 输入焦点在该列表项上时候的字体颜色
	 * 
	 * @param aColor 颜色对象
	 */
	public void setFocusFontColor(ColorInfo aColor)
	{
		_focus_font_color = aColor;
	}

	/**
	 * 返回输入焦点在该列表项上时的字体颜色
	 * 
	 * @return 颜色对象
	 */
	public ColorInfo getFocusFontColor()
	{
		return _focus_font_color;
	}

	@Override
	public void setFocus(boolean aFocus)
	{
		// Only an icon that already exists is switched here; an icon built later takes isFocused()
		// when onPaint creates it.
		if (_icon != null)
		{
			_icon.setFocus(aFocus);
		}
		super.setFocus(aFocus);
	}

	@Override
	public void setSize(Size aSize)
	{
		setSize(aSize, true, true);
	}

	@Override
	protected void setSize(Size aSize, boolean aRelayout, boolean aNotify)
	{
		// Equal sizes are ignored. A new size discards the child icon because its width and height
		// come from the item height; onPaint rebuilds it at the new size.
		if (getSize().getWidth() != aSize.getWidth()
		        || getSize().getHeight() != aSize.getHeight())
		{
			_icon = null;
			super.setSize(aSize, aRelayout, aNotify);
		}
	}

	@Override
	public Size getMinimumSize(int aLimitedWidth)
	{
		// Example: a 32x40 child icon gives width 32+20+10 = 62 and height 50; a 30-pixel text
		// makes the width 92. With a 16-pixel font and both lines set, the text needs 16*2+5+10 =
		// 47, which is under 50, so the height stays 50.
		Size minimum = new Size(0, 0);
		// _icon exists only after a paint, so before the first paint only a UiImage icon adds to
		// the size.
		if (_icon != null)
		{
			minimum.setWidth(_icon.getSize().getWidth() + H_EDGE_PADDING * 2);
			minimum.setHeight(_icon.getSize().getHeight() + V_EDGE_PADDING * 2);
			// 图像和文字之间的间距
			minimum.setWidth(minimum.getWidth() + H_EDGE_PADDING);
		}
		else if(_fbs_icon != null)
		{
			minimum.setWidth(_fbs_icon.getWidth() + H_EDGE_PADDING * 2);
			minimum.setHeight(_fbs_icon.getHeight() + V_EDGE_PADDING * 2);
			// 图像和文字之间的间距
			minimum.setWidth(minimum.getWidth() + H_EDGE_PADDING);
		}

		// 取得当前字体信息
		String current_text;
		// The width counts only the main text, or the annotation when the text is empty, not the
		// wider of the two. Both fields must be non-null because equals is called on them.
		if (_text.equals(""))
		{
			current_text = _annotation;
		}
		else
		{
			current_text = _text;
		}
		FontInfo current_font = getFont();
		int text_width;
		if (current_text.equals(""))
		{
			text_width = 0;
		}
		else
		{
			text_width = current_font.getStringWidthInPixel(current_text);
		}
		int text_block_height;
		// The height is one font line when only one string is set, and two lines plus
		// V_EDGE_PADDING when both are set.
		if (_text.equals("") && _annotation.equals(""))
		{
			text_block_height = 0;
		}
		else if (_text.equals("") || _annotation.equals(""))
		{
			text_block_height = current_font.getHeightInPixel();
		}
		else
		{
			text_block_height = current_font.getHeightInPixel() * 2 + V_EDGE_PADDING;
		}
		if (minimum.getHeight() < text_block_height + V_EDGE_PADDING * 2)
		{
			minimum.setHeight(text_block_height + V_EDGE_PADDING * 2);
		}
		minimum.setWidth(minimum.getWidth() + text_width);

		// A positive limit replaces the computed width outright, even when it is smaller; zero or
		// a negative value keeps the computed width.
		if (aLimitedWidth > 0)
		{
			minimum.setWidth(aLimitedWidth);
		}
		return minimum;
	}

	@Override
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState)
	{
		// Keys are never consumed here, so every key event passes on to whoever handles unconsumed
		// keys.
		return KeyResult.KEY_RESULT_NOT_CONSUMED;
	}

	@Override
	protected void doStylusEvent(StylusEvent aStylusEvent)
	{
		// 计算列表项的区域范围
		Size current_size = getSize();
		Rect current_rect = new Rect(0, 0, //
		        current_size.getWidth(), current_size.getHeight());
		// The stylus position is tested against a rectangle at the origin, i.e. in the item's own
		// coordinates.
		boolean isInListItem = current_rect.isLocatedInRect(aStylusEvent.getPosition());

		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED && //
		        isInListItem &&//
		        isVisible() && !isFocused())
		{
			setFocus(true);
		}
	}

	@Override
	protected void onPaint(UiGraphics graphics)
	{
		// 不可见的列表项不进行绘制
		if (!isVisible())
		{
			return;
		}

		// 当前控件的尺寸和字体大小
		Size current_size;
		FontInfo current_font;

		// 如果没有获得焦点,循环滚动实例将被删除
		if (!isFocused())
		{
			// Leaving focus ends scrolling; the next focused paint starts a fresh cycler from the
			// first position.
			if (_list_cycler != null)
			{
				_list_cycler.cancelCycling();
				_list_cycler = null;
			}
			_is_text_cycling = false;
			_is_annotation_cycling = false;
		}
		else
		{
			current_size = getSize();
			current_font = getFont();

			// 计算列表项的可用宽度
			int text_left;
			// Here a resource-id icon counts only once the child ImageItem exists; a UiImage icon
			// or no icon sets the left edge from its width or from the padding.
			if (_icon != null)
			{
				text_left = _icon.getSize().getWidth() + 
					H_EDGE_PADDING * 2;
			}
			else if (_fbs_icon != null)
			{
				text_left = _fbs_icon.getWidth() + H_EDGE_PADDING * 2;
			}
			else
			{
				text_left = H_EDGE_PADDING;
			}
			// Example: width 240 with a 32-pixel UiImage icon gives text_left 52 and limited_width
			// 240-52-10 = 178.
			int limited_width = current_size.getWidth() 
									- text_left - H_EDGE_PADDING;

			// 计算文字内容和附加内容两项是否需要循环滚动
			int text_line_count =
			    UiGraphics.calTextLineCount(current_font, getText(),
			            limited_width);
			int annotation_line_count =
			    UiGraphics.calTextLineCount(current_font, getAnnotation(),
			            limited_width);
			// A string needs scrolling when it would wrap to more than one line within
			// limited_width.
			_is_text_cycling = (text_line_count > 1);
			_is_annotation_cycling = (annotation_line_count > 1);

			// 文字内容和附加内容两项中如果有一项需要循环滚动的话
			if (_list_cycler == null
			        && (_is_text_cycling || _is_annotation_cycling))
			{
				// 使用宽度较长的一项进行循环滚动
				String longer_text = "";
				// When both strings overflow, the one wider in pixels is scrolled, so the shared
				// offset covers the longer line.
				if (_is_text_cycling && _is_annotation_cycling)
				{
					if (current_font.getStringWidthInPixel(getText()) > 
							current_font.getStringWidthInPixel(getAnnotation()))
					{
						longer_text = getText();
					}
					else
					{
						longer_text = getAnnotation();
					}
				}
				else if (_is_text_cycling)
				{
					longer_text = getText();
				}
				else if (_is_annotation_cycling)
				{
					longer_text = getAnnotation();
				}

				// 创建文字循环滚动处理类并开始循环滚动
				_list_cycler =
				    new TextCycler("list", //
				            longer_text, //
				            limited_width, //
				            current_font, //
				            this);
				// The cycler reports each scroll step through onTextCycling on this item.
				_list_cycler.execute();
			}
		}

		// 控件的尺寸和字体大小,必须重新检查
		current_size = getSize();
		current_font = getFont();

		///////////////////////////////////////////////////////////////////////////////////////
		// 绘制输入焦点标志
		// 得到焦点时列表项左上坐标和宽度高度值
		if (isFocused())
		{
			int start_x = 0;
			int start_y = 0;

			// 得到焦点时列表项尺寸的初始化
			Size focused_size = getSize();
			// The focus frame is 6 pixels narrower than the item: the outer rounded rectangle
			// spans x 3 to width-3 and the lighter inner one is inset by 1 pixel.
			focused_size.setWidth(focused_size.getWidth() - start_x - 6);
			focused_size.setHeight(focused_size.getHeight() - start_y
			        + 0);

			// 绘制外框
			graphics.setCurrentColor(new ColorInfo(42, 190, 195));
			graphics.fillRoundRect(3, 
								0, 
								focused_size.getWidth(), 
								focused_size.getHeight(), 3, 3);
			graphics.setCurrentColor(new ColorInfo(212, 255, 244));
			graphics.fillRoundRect(4, 
								1, 
								focused_size.getWidth() - 2, 
								focused_size.getHeight() - 2, 2, 2);

			// 绘制渐变色区域,该渐变色区域的颜色范围是D0F2F0到96D4D1
			int start_red = 0xD0, start_green = 0xF2, start_blue = 0xF0;
			// The gradient area is shrunk by 4 more pixels so that it sits inside the inner
			// rectangle.
			focused_size.setWidth(focused_size.getWidth() - 4);
			focused_size.setHeight(focused_size.getHeight() - 4);
			// Example: item height 40 gives gradient height 36, so color_idx runs 1 to 18 and the
			// divisor is 17. Red goes from 0xD0 at idx 1 to 208-58 = 150 (0x96) at idx 18.
			for (int color_idx = 1; color_idx < (focused_size.getHeight() / 2) + 1; color_idx++)
			{
				int mid_red, mid_green, mid_blue;
				// Math.max(1, ...) avoids a division by zero when half the height is 1 or less.
				mid_red =
				    start_red + (color_idx - 1) * -58 / 
				            Math.max(1, focused_size.getHeight() / 2 - 1);
				mid_green =
				    start_green + (color_idx - 1) * -30 / 
				            Math.max(1, focused_size.getHeight() / 2 - 1);
				mid_blue =
				    start_blue + (color_idx - 1) * -31 / 
				            Math.max(1, focused_size.getHeight() / 2 - 1);

				graphics.setCurrentColor(new ColorInfo(mid_red, mid_green, mid_blue));//
				// Each colour is drawn on two rows that mirror each other, so the gradient runs
				// from both edges towards the middle. With height 36, idx 1 paints rows 2 and 36
				// and idx 18 paints row 19 twice.
				graphics.drawLine(5, //
				        color_idx + 1, //
				        focused_size.getWidth() + 5 - 1,//
				        color_idx + 1);
				graphics.drawLine(5, //
				        focused_size.getHeight() + 1 - color_idx, //
				        focused_size.getWidth() + 5 - 1,//
				        focused_size.getHeight() + 1 - color_idx);
			}
		}
		///////////////////////////////////////////////////////////////////////////////////////

		///////////////////////////////////////////////////////////////////////////////////////
		// 首先判断列表项是否设置了描述文字或者附加文字
		if (!_text.equals("") || !_annotation.equals(""))
		{
			///////////////////////////////////////////////////////////////////////////////////
			// 绘制文字
			// 计算文字可以绘制的竖直区域
			int text_top;
			// Example: height 50 and a 16-pixel font put a single line at (50-16)/2 = 17; two
			// lines need 37 pixels and start at (50-37)/2 = 6.
			if (_text.equals("") || _annotation.equals(""))
			{
				// 只有一行文字时竖直居中绘制
				int required_height = current_font.getHeightInPixel();
				if (current_size.getHeight() <= required_height)
				{
					text_top = 0;
				}
				else
				{
					text_top = (current_size.getHeight() - required_height) / 2;
				}
			}
			else
			{
				// 文字、空行、附加文字三者是竖直居中绘制的
				int required_height = current_font.getHeightInPixel() * 2
				        + V_EDGE_PADDING;
				if (current_size.getHeight() <= required_height)
				{
					text_top = 0;
				}
				else
				{
					text_top = (current_size.getHeight() - required_height) / 2;
				}
			}

			// 计算文字显示的左上角的X坐标
			int text_left;
			if (getIconResourceId() != Integer.MIN_VALUE
			        || getFocusIconResourceId() != Integer.MIN_VALUE)
			{
				// 需要计算图标的大小
				Size icon_size = new Size(0, 0);
				// The icon is as high as the item minus the vertical padding and 4/5 as wide:
				// height 50 gives 32x40 and text_left 52.
				icon_size.setWidth((current_size.getHeight() - V_EDGE_PADDING * 2) * 4 / 5);
				icon_size.setHeight(current_size.getHeight() - V_EDGE_PADDING * 2);

				// 计算并确定图标和文字显示的位置
				text_left = icon_size.getWidth() + H_EDGE_PADDING * 2;
			}
			else if (_fbs_icon != null)
			{
				// 计算并确定图标和文字显示的位置
				text_left = _fbs_icon.getWidth() + H_EDGE_PADDING * 2;
			}
			else
			{
				text_left = H_EDGE_PADDING;
			}

			// 绘制多行文字
			// FIXME 由于先前计算出的文字是否需要循环滚动的处理没有考虑到
			// 由于在次行添加[...]所引起的最后一页部分的滚动问题，故对
			// 长度较短的文字可能会在循环的最后一页进行无意义的滚动。
			// 应该改为先计算出第一页和第二页的文字，然后进行更精确的判断。
			if (_is_text_cycling
			        && _list_cycler != null && _list_cycler.isCycling())
			{
				// The text is clipped to a one-line strip right of the icon and drawn shifted left
				// by the cycler's offset; the original clip is restored after drawing.
				Rect orig_clip_rect = graphics.getClippingRect();

				// 绘制文字内容
				if (isFocused())
				{
					graphics.setCurrentColor(_focus_font_color);
				}
				else
				{
					graphics.setCurrentColor(_normal_font_color);
				}
				graphics.clipRect(new Rect(text_left, text_top, 
						current_size.getWidth() - text_left - H_EDGE_PADDING, current_font
						        .getHeightInPixel()));
				graphics.drawString(getText(), 
						text_left - _list_cycler.getCurrentHBase(), text_top, 
						3);
				graphics.setClippingRect(orig_clip_rect);
			}
			else
			{
				// 绘制固定的多行文字
				drawTextInItem(graphics, getText(), text_top, text_left);
			}
			// 绘制附加文字项
			// 如果是多行显示,必须空出一行,这一行用于绘制文字说明项
			if (!_text.equals(""))
			{
				// When the main text is empty, the annotation stays on the first line.
				text_top += current_font.getHeightInPixel() 
								+ V_EDGE_PADDING;
			}
			// The annotation uses the same cycler offset as the main text; when both overflow,
			// that offset follows whichever line is longer.
			if (_is_annotation_cycling
			        && _list_cycler != null && _list_cycler.isCycling())
			{
				Rect orig_clip_rect = graphics.getClippingRect();

				// 绘制文字内容
				if (isFocused())
				{
					graphics.setCurrentColor(_focus_font_color);
				}
				else
				{
					graphics.setCurrentColor(_normal_font_color);
				}
				graphics.clipRect(new Rect(text_left, text_top, current_size.getWidth()
				        - text_left - H_EDGE_PADDING, current_font.getHeightInPixel()));
				graphics.drawString(getAnnotation(), 
						text_left - _list_cycler.getCurrentHBase(), text_top, 
						3);
				graphics.setClippingRect(orig_clip_rect);
			}
			else
			{
				// 绘制固定的多行文字
				drawTextInItem(graphics, _annotation, text_top, text_left);
			}

			///////////////////////////////////////////////////////////////////////////////////
			// 绘制图标
			if (_icon != null)
			{
				// 取得图标
				_icon.paint(graphics);
			}
			else if (_fbs_icon != null)
			{
				// The focus UiImage replaces the normal one only when it exists and the item has
				// focus.
				UiImage draw_icon = _fbs_icon;
				if(isFocused() && _fbs_focus_icon != null)
				{
					draw_icon = _fbs_focus_icon;
				}
				// 绘制
			    graphics.drawImage(draw_icon, //
			            H_EDGE_PADDING, //
			            current_size.getHeight() / 2, 33);
			}
			else if (getIconResourceId() != Integer.MIN_VALUE
			        || getFocusIconResourceId() != Integer.MIN_VALUE)
			{
				// 需要计算图标的大小
				Size icon_size = new Size(0, 0);
				// 图标宽度取高度的4/5
				icon_size.setWidth((getSize().getHeight() - V_EDGE_PADDING * 2) * 4 / 5);
				icon_size.setHeight(getSize().getHeight() - V_EDGE_PADDING * 2);

				// 取得图标
				_icon = new ImageItem(getIconResourceId(), 
										getFocusIconResourceId(), 
										ImageItem.IMAGE_ICON);
				// Registering this item means each state change of the icon is sent on as
				// CONTROL_CHANGED by onStateChanged.
				_icon.addUiControlStateListener(this);
				// Icons, like all other drawing here, appear only when the text or the annotation
				// is non-empty.
				_icon.setPosition(new Point(H_EDGE_PADDING, V_EDGE_PADDING));
				_icon.setSize(icon_size);
				_icon.setVisible(true);
				_icon.setFocus(isFocused());

				// 绘制
				_icon.paint(graphics);
			}
		}
	}

	/**
	 * 绘制列表项描述文字
	 * <p>
	 * 在该类内部进行多行文字显示进行统一管理的方法。
	 * </p>
	 * 
	 * @param graphics 图形上下文对象
	 * @param text 列表项描述文字
	 * @param text_top 列表项描述文字使用区域的Y方向的位置
	 * @param text_left 列表项描述文字使用区域的X方向的位置
	 */
	private void drawTextInItem(UiGraphics graphics, String text, int text_top, int text_left)
	{
		String tmp;
		String adjusted;
		// An empty string draws nothing, so that line stays blank.
		if (!text.equals(""))
		{
			// 当前控件的尺寸和字体大小
			Size current_size = getSize();
		    FontInfo current_font = getFont();
			
		    int lines = UiGraphics.calTextLineCount(current_font, text, 
		    				current_size.getWidth() - text_left - H_EDGE_PADDING);

		    // Only the line returned for index 0 is drawn; any text after it is never shown by
		    // this method.
		    tmp = UiGraphics.calTextInLine(current_font, text, 
		    				current_size.getWidth() - text_left - H_EDGE_PADDING, 0);
		    if(lines > 1)
		    {
		    	// 只有还要显示第二行文字的时候才会在该行显示加字符串
		        adjusted = "";
		        // Characters are cut from the end and "..." is added until the result is strictly
		        // narrower than the available width. For example, "abcdefgh" tries "abcdefg...",
		        // then "abcdef...", and so on. If nothing fits, only "..." is left.
		        for (int idx2 = tmp.length() - 1; idx2 >= 0; idx2--)
		        {
		            adjusted = tmp.substring(0, idx2) + "...";
		            if (current_font.getStringWidthInPixel(adjusted) < 
		            		current_size.getWidth() - text_left - H_EDGE_PADDING)
		            {
		                break;
		            }
		        }
		        tmp = adjusted;
		    }

		    // 绘制列表项描述文字
		    if (isFocused())
		    {
		    	graphics.setCurrentColor(_focus_font_color);
		    }
		    else
		    {
		    	graphics.setCurrentColor(_normal_font_color);
		    }
		    graphics.drawString(tmp, text_left, text_top, 3);
		}
	}

	@Override
	protected Size onLayout()
	{
		return null;
	}

	@Override
	public void onTextCycling(String aCyclingText, FontInfo aUsedFont,
	        int aCurrentHBase)
	{
		// 通知监听器
		Enumeration iter = getStateListeners().elements();
		// Each scroll step only tells listeners CONTROL_CHANGED; the new offset is read from the
		// cycler by onPaint.
		while (iter.hasMoreElements())
		{
			IUiControlStateListener listener =
			    (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	@Override
	public void onStateChanged(UiControl aItem, UiControlState aState)
	{
		// 通知监听器
		Enumeration iter = getStateListeners().elements();
		// Whatever state the child icon reports, it is passed on as CONTROL_CHANGED with this item
		// as the source.
		while (iter.hasMoreElements())
		{
			IUiControlStateListener listener =
			    (IUiControlStateListener) iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

}
