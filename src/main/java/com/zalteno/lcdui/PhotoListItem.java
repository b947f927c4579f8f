/*
 * Shows one image in a list, loaded from either a resource id or a file path and sized to the
 * space available minus padding. Setting a source drops the cached image and its recorded size,
 * relays out and tells every state listener CONTROL_CHANGED. The image itself is loaded lazily by
 * tryToReloadImage, which setSize and getMinimumSize call with their limits. A resource id other
 * than Integer.MIN_VALUE wins over the path. onPaint either scales the image into the padded area
 * or centres it there.
 */
package com.zalteno.lcdui;

import com.norretix.util.basic.FileAccess;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;

import java.util.Enumeration;

public class PhotoListItem extends ListItem
{
	/**
	 * Padding stays zero with this constructor.
	 */
	public PhotoListItem(boolean aAutoExpand)
	{
		_auto_expand = aAutoExpand;
	}

	public PhotoListItem(boolean aAutoExpand,
			int aPaddingLeft,
			int aPaddingTop,
			int aPaddingRight,
			int aPaddingBottom)
	{
		_auto_expand = aAutoExpand;
		_padding_top = aPaddingTop;
		_padding_bottom = aPaddingBottom;
		_padding_left = aPaddingLeft;
		_padding_right = aPaddingRight;
	}

	/**
	 * Clears the path so the resource id is the only source. Unlike setPhotoPath, this relays out
	 * and notifies even when the id is unchanged.
	 */
	public void setPhotoResourceId(int aPhotoResourceId)
	{
		_photo_res_id = aPhotoResourceId;

		_photo_path = "";
		_photo = null;

		_specified_control_size.setWidth(0);
		_specified_control_size.setHeight(0);

		this.relayout();

		for (Enumeration iter = getStateListeners().elements(); iter.hasMoreElements();)
		{
			IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
			listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
		}
	}

	public int getPhotoResourceId()
	{
		return _photo_res_id;
	}

	/**
	 * The path is normalised by FileAccess.verifyFilePath before it is compared, so an equal path
	 * does nothing at all. Resetting the id to Integer.MIN_VALUE is what makes tryToReloadImage
	 * use the path.
	 */
	public void setPhotoPath(String aPhotoPath)
	{
		String verified_path = FileAccess.verifyFilePath(aPhotoPath);
		if (!_photo_path.equals(verified_path))
		{
			_photo_res_id = Integer.MIN_VALUE;
			_photo_path = verified_path;

			_photo = null;

			_specified_control_size.setWidth(0);
			_specified_control_size.setHeight(0);

			this.relayout();

			for (Enumeration iter = getStateListeners().elements(); iter.hasMoreElements();)
			{
				IUiControlStateListener listener = (IUiControlStateListener)iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	public String getPhotoPath()
	{
		return _photo_path;
	}

	public void setSize(Size aSize)
	{
		this.setSize(aSize, true, true);
	}

	/**
	 * Only a real change of size reaches the parent and reloads the image for the new dimensions.
	 */
	protected void setSize(Size aSize, boolean aRelayout, boolean aNotify)
	{
		if ((this.getSize().getWidth() != aSize.getWidth()) ||
			(this.getSize().getHeight() != aSize.getHeight()))
		{
			super.setSize(aSize, aRelayout, aNotify);
			this.tryToReloadImage(aSize.getWidth(), aSize.getHeight());
		}
	}

	public Size getMinimumSize(int aLimitedWidth)
	{
		// The height limit is twice the width. With a width of 200 and padding of 10 left, 10
		// right, 5 top and 5 bottom, the image is requested at 180x390.
		this.tryToReloadImage(aLimitedWidth, aLimitedWidth * 2);

		Size size;
		if (_photo == null)
		{
			size = new Size(0, 0);
		}
		else
		{
			size = new Size(_photo.getWidth() + this.getPaddingLeft() + this.getPaddingRight(), _photo.getHeight() + this.getPaddingTop() + this.getPaddingBottom());
		}

		// Keeps the aspect ratio while widening. A padded size of 100x50 with a limit of 200
		// becomes 200x100.
		if (_auto_expand && (size.getWidth() < aLimitedWidth))
		{
			size.setHeight((int)(size.getHeight() * (aLimitedWidth / (double)size.getWidth())));
			size.setWidth(aLimitedWidth);
		}

		return size;
	}

	/**
	 * Keys are never consumed, so they pass on to other handlers.
	 */
	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState)
	{
		return KeyResult.KEY_RESULT_NOT_CONSUMED;
	}

	protected void doStylusEvent(StylusEvent aStylusEvent)
	{
		Size current_size = this.getSize();
		Rect current_rect = new Rect(0, 0, current_size.getWidth(), current_size.getHeight());

		// The hit test uses the item's own coordinates, with its origin at 0,0.
		boolean isInListItem = current_rect.isLocatedInRect(aStylusEvent.getPosition());

		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED &&
			isInListItem &&
			this.isVisible() &&
			!this.isFocused())
		{
			this.setFocus(true);
		}
	}

	protected void onPaint(UiGraphics aGraphics)
	{
		if (this.isVisible() && _photo != null)
		{
			this.drawListBackground(aGraphics);

			// The clip is saved here and restored after drawing, so later painting is not held to
			// the padded area.
			Rect orig_clip_rect = aGraphics.getClippingRect();
			aGraphics.clipRect(new Rect(this.getPaddingLeft(),
					this.getPaddingTop(),
					this.getSize().getWidth() - (this.getPaddingLeft() + this.getPaddingRight()),
					this.getSize().getHeight() - (this.getPaddingTop() + this.getPaddingBottom())));

			Size current_size = this.getSize();

			// Scaling happens only in auto-expand mode when the padded image size differs from the
			// control. scaleAndDrawTo receives absolute coordinates, which is why the graphics
			// origin is added, while drawImage is given the centre of the padded area relative to
			// the item.
			if (_auto_expand && ((_photo.getWidth() + this.getPaddingLeft() + this.getPaddingRight() != current_size.getWidth()) || (_photo.getHeight() + this.getPaddingTop() + this.getPaddingBottom() != current_size.getHeight())))
			{
				_photo.scaleAndDrawTo(aGraphics.getDrawingGraphics(),
						this.getPaddingLeft() + aGraphics.getOrigin().getXAxis(),
						this.getPaddingTop() + aGraphics.getOrigin().getYAxis(),
						current_size.getWidth() - this.getPaddingLeft() - this.getPaddingRight(),
						current_size.getHeight() - this.getPaddingTop() - this.getPaddingBottom());
			}
			else
			{
				aGraphics.drawImage(_photo,
						this.getPaddingLeft() + (current_size.getWidth() - (this.getPaddingLeft() + this.getPaddingRight())) / 2,
						this.getPaddingTop() + (current_size.getHeight() - (this.getPaddingTop() + this.getPaddingBottom())) / 2,
						48);
			}
			aGraphics.setClippingRect(orig_clip_rect);
		}
	}

	/**
	 * Reports no size from layout. The real size comes from getMinimumSize.
	 */
	protected Size onLayout()
	{
		return new Size(0, 0);
	}

	private void tryToReloadImage(int aLimitedWidth, int aLimitedHeight)
	{
		int control_width;
		int control_height;

		// When both limits are zero, the display size minus padding is used instead.
		if ((aLimitedWidth == 0) && (aLimitedHeight == 0))
		{
			control_width = MisPageDisplay.instance().getWidth() - (this.getPaddingLeft() + this.getPaddingRight());
			control_height = MisPageDisplay.instance().getHeight() - (this.getPaddingTop() + this.getPaddingBottom());
		}
		else
		{
			control_width = aLimitedWidth - (this.getPaddingLeft() + this.getPaddingRight());
			control_height = aLimitedHeight - (this.getPaddingTop() + this.getPaddingBottom());
		}

		// Reloads when there is no image yet. It also reloads when auto-expand is off and the
		// padded size differs from the size last loaded. With auto-expand on, an existing image is
		// kept and scaled at paint time.
		if ((_photo == null) ||
			!_auto_expand && (_specified_control_size.getWidth() != control_width || _specified_control_size.getHeight() != control_height))
		{
			if (_photo_res_id != Integer.MIN_VALUE)
			{
				// A zero width or height yields no image, and the recorded size is reset.
				if (control_width != 0 && control_height != 0)
				{
					_photo = new UiImage(_photo_res_id, control_width, control_height);

					_specified_control_size.setWidth(control_width);
					_specified_control_size.setHeight(control_height);
				}
				else
				{
					_photo = null;

					_specified_control_size.setWidth(0);
					_specified_control_size.setHeight(0);
				}
			}
			else if (_photo_path != null && !_photo_path.equals(""))
			{
				if (control_width != 0 && control_height != 0)
				{
					_photo = new UiImage(_photo_path, control_width, control_height);

					_specified_control_size.setWidth(control_width);
					_specified_control_size.setHeight(control_height);
				}
				else
				{
					_photo = null;

					_specified_control_size.setWidth(0);
					_specified_control_size.setHeight(0);
				}
			}
			else
			{
				// With neither source set, both fall back to their empty values.
				_photo = null;

				_photo_path = "";
				_photo_res_id = Integer.MIN_VALUE;

				_specified_control_size.setWidth(0);
				_specified_control_size.setHeight(0);
			}
		}
	}

	/**
	 * Hook for subclasses; it draws nothing here.
	 */
	protected void drawListBackground(UiGraphics aGraphics)
	{
	}

	protected int getPaddingTop()
	{
		return _padding_top;
	}

	protected int getPaddingBottom()
	{
		return _padding_bottom;
	}

	protected int getPaddingLeft()
	{
		return _padding_left;
	}

	protected int getPaddingRight()
	{
		return _padding_right;
	}

	private UiImage _photo = null;
	/**
	 * Integer.MIN_VALUE marks that no resource id is set.
	 */
	private int _photo_res_id = Integer.MIN_VALUE;
	private String _photo_path = "";
	/**
	 * Size the current image was loaded for, excluding padding; 0x0 means no image is loaded.
	 */
	private Size _specified_control_size = new Size(0, 0);

	private boolean _auto_expand = false;

	private int _padding_top = 0;
	private int _padding_bottom = 0;
	private int _padding_left = 0;
	private int _padding_right = 0;
}
