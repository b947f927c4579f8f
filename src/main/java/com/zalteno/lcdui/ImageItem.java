/*
 * Draws a bordered image with an optional one-line description above it, and reports selection by
 * Enter key or stylus to an IImageListener. The image comes from a resource id or a file path,
 * with an optional second image shown while focused; Integer.MIN_VALUE and the empty string mean
 * "not set". Images are decoded at the size left after borders and description, either at
 * construction when isInternalIcon holds or later from onPaint through an AsyncImageLoader task
 * that runs doLateBindImage. setSize drops decoded images and raises _resized_while_loading so a
 * running loader repeats at the new size.
 */
package com.zalteno.lcdui;

import com.norretix.lang.MisTask;
import com.norretix.util.basic.FileAccess;
import com.zalteno.lang.Point;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.lang.UiImage;

import imu.java.io.File;

import java.util.Date;
import java.util.Enumeration;

/**
 * 带有边框、描述信息的图片
 */
public class ImageItem extends UiControl {

	/**
	 * Edge width set by every constructor; it is also the corner arc size of the rounded panel and
	 * the inset unit when sizing the image (three edges in control mode, two in portrait mode).
	 */
	private static final int DEFAULT_EDGE_SIZE = 2;

	/** 能够表明控件类型的模式 */
	public static ImageItemMode IMAGE_CONTROL = new ImageItemMode(0);

	/** 能够表明图标类型的模式 */
	public static ImageItemMode IMAGE_ICON = new ImageItemMode(1);
	
	/**
	 * Portrait mode draws no rounded panel; it draws a four-bar frame one edge thick tightly
	 * around the image, and after loading the control height shrinks to fit the image.
	 */
	public static ImageItemMode IMAGE_PORTRAIT = new ImageItemMode(2);
	
	/**
	 * Vertical gap in pixels between the description band and the image area, used alike in hit
	 * testing, painting and target-size calculation.
	 */
	private final static int V_PADDING = 4;
	
	/** 图片资源id */
	private int _image_res_id = Integer.MIN_VALUE;

	/** 处于聚焦状态的图片资源id */
	private int _focus_image_res_id = Integer.MIN_VALUE;

	/** 图片路径 */
	private String _image_path = "";

	/** 处于聚焦状态的图片路径 */
	private String _focus_image_path = "";

	/** 显示图片 */
	private UiImage _image = null;

	/** 显示处于聚焦状态的图片 */
	private UiImage _focus_image = null;

	/** 边框：常态下的颜色 */
	private ColorInfo _normal_edge_color = new ColorInfo(0xc8c8c8);

	/** 边框：聚焦状态下的颜色 */
	private ColorInfo _focus_edge_color = new ColorInfo(0xff6400);

	/** 背景色 */
	private ColorInfo _background_color = new ColorInfo(0xffffff);

	/** 边框的大小，以像素为单位 */
	private int _edge_size_in_pixels = DEFAULT_EDGE_SIZE;

	/** 名字 */
	private String _name = "";

	/** 描述信息 */
	private String _description = "";

	/** 描述信息字体颜色 */
	private ColorInfo _description_font_color = new ColorInfo(0xc8c8c8);

	/** 标识图片是否正在加载中 */
	private boolean _image_is_loading = false;

	/** Set by setSize so a running loader loads again at the new size. */
	private boolean _resized_while_loading = false;

	/** 行为监听器 */
	private IImageListener _listener = null;

	/** 缺省模式 */
	private ImageItemMode _image_mode = IMAGE_CONTROL;

	/**
	 * 缺省构造器
	 */
	public ImageItem() {
		// With no resource id and no path, onPaint never starts a loader and isImageAvailable
		// returns true.
		_image_res_id = Integer.MIN_VALUE;
		_focus_image_res_id = Integer.MIN_VALUE;
		_image_path = "";
		_focus_image_path = "";
		_image = null;
		_focus_image = null;
		_edge_size_in_pixels = DEFAULT_EDGE_SIZE;
		_name = "";
		_description = "";
		_image_mode = IMAGE_CONTROL;
		_image_is_loading = false;
		_listener = null;
	}

	/**
	 * 指定资源图片id的构造器
	 * 
	 * @param aImageResourceId
	 *            资源图片id
	 * @param aMode
	 *            ImageItem的模式
	 */
	public ImageItem(int aImageResourceId, ImageItemMode aMode) {
		this(aImageResourceId, aMode, null);
	}

	/**
	 * 指定处于常态和聚焦状态的资源图片id的构造器
	 * 
	 * @param aImageResourceId
	 *            常态下的资源图片id
	 * @param aFocusImageResourceId
	 *            聚焦状态下的资源图片id
	 * @param aMode
	 *            ImageItem的模式
	 */
	public ImageItem(int aImageResourceId, int aFocusImageResourceId, ImageItemMode aMode) {
		this(aImageResourceId, aFocusImageResourceId, aMode, null);
	}

	/**
	 * 指定资源图片id和图片选中监听器的构造器
	 * 
	 * @param aImageResourceId
	 *            资源图片id
	 * @param aMode
	 *            ImageItem的模式
	 * @param aListener
	 *            图片选中监听器
	 */
	public ImageItem(int aImageResourceId, ImageItemMode aMode, IImageListener aListener) {
		_image_res_id = aImageResourceId;
		_focus_image_res_id = Integer.MIN_VALUE;
		_image_path = "";
		_focus_image_path = "";
		_image = null;
		_focus_image = null;
		_edge_size_in_pixels = DEFAULT_EDGE_SIZE;
		_name = "";
		_description = "";
		_image_mode = aMode;
		_image_is_loading = false;
		_listener = aListener;
		// Binding at construction runs for any resource id; if the current size leaves no positive
		// target area, doLateBindImage loads nothing and the image is instead loaded
		// asynchronously on first paint.
		if (isInternalIcon())
			doLateBindImage();
	}

	/**
	 * 指定处于常态和聚焦状态的资源图片id以及图片选中监听器的构造器
	 * 
	 * @param aImageResourceId
	 *            常态下的资源图片id
	 * @param aFocusImageResourceId
	 *            聚焦状态下的资源图片id
	 * @param aMode
	 *            ImageItem的模式
	 * @param aListener
	 *            图片选中监听器
	 */
	public ImageItem(int aImageResourceId, int aFocusImageResourceId, ImageItemMode aMode, IImageListener aListener) {
		_image_res_id = aImageResourceId;
		_focus_image_res_id = aFocusImageResourceId;
		_image_path = "";
		_focus_image_path = "";
		_image = null;
		_focus_image = null;
		_edge_size_in_pixels = DEFAULT_EDGE_SIZE;
		_name = "";
		_description = "";
		_image_mode = aMode;
		_image_is_loading = false;
		_listener = aListener;
		if (isInternalIcon())
			doLateBindImage();
	}

	/**
	 * 指定图片路径的构造器
	 * 
	 * @param aImagePath
	 *            图片路径
	 * @param aMode
	 *            ImageItem的模式
	 */
	public ImageItem(String aImagePath, ImageItemMode aMode) {
		this(aImagePath, aMode, null);
	}

	/**
	 * 指定处于常态和聚焦状态的图片路径的构造器
	 * 
	 * @param aImagePath
	 *            常态下的图片路径
	 * @param aFocusImagePath
	 *            聚焦状态下的图片路径
	 * @param aMode
	 *            ImageItem的模式
	 */
	public ImageItem(String aImagePath, String aFocusImagePath, ImageItemMode aMode) {
		this(aImagePath, aFocusImagePath, aMode, null);
	}

	/**
	 * 指定图片路径以及图片选中监听器的构造器
	 * 
	 * @param aImagePath
	 *            图片路径
	 * @param aMode
	 *            ImageItem的模式
	 * @param aListener
	 *            图片选中监听器
	 */
	public ImageItem(String aImagePath, ImageItemMode aMode, IImageListener aListener) {
		_image_res_id = Integer.MIN_VALUE;
		_focus_image_res_id = Integer.MIN_VALUE;
		// Paths are normalized through FileAccess.verifyFilePath; a null path becomes the empty
		// "not set" value.
		_image_path = aImagePath != null ? FileAccess.verifyFilePath(aImagePath) : "";
		_focus_image_path = "";
		_image = null;
		_focus_image = null;
		_edge_size_in_pixels = DEFAULT_EDGE_SIZE;
		_name = "";
		_description = "";
		_image_mode = aMode;
		_image_is_loading = false;
		_listener = aListener;
		// For a path, binding now happens only when no File exists at that path; an existing file
		// is loaded by the task that onPaint starts.
		if (isInternalIcon())
			doLateBindImage();
	}

	/**
	 * 指定处于常态和聚焦状态的图片路径以及图片选中监听器的构造器
	 * 
	 * @param aImagePath
	 *            常态下的图片路径
	 * @param aFocusImagePath
	 *            聚焦状态下的图片路径
	 * @param aMode
	 *            ImageItem的模式
	 * @param aListener
	 *            图片选中监听器
	 */
	public ImageItem(String aImagePath, String aFocusImagePath, ImageItemMode aMode, IImageListener aListener) {
		_image_res_id = Integer.MIN_VALUE;
		_focus_image_res_id = Integer.MIN_VALUE;
		_image_path = aImagePath != null ? FileAccess.verifyFilePath(aImagePath) : "";
		_focus_image_path = aFocusImagePath != null ? FileAccess.verifyFilePath(aFocusImagePath) : "";
		_image = null;
		_focus_image = null;
		_edge_size_in_pixels = DEFAULT_EDGE_SIZE;
		_name = "";
		_description = "";
		_image_mode = aMode;
		_image_is_loading = false;
		_listener = aListener;
		if (isInternalIcon())
			doLateBindImage();
	}

	/**
	 * 返回处于常态下的图片资源 id
	 * 
	 * @return 资源图片id
	 */
	public int getImageResourceId() {
		return _image_res_id;
	}

	/**
	 * 返回处于聚焦状态下的图片资源 id
	 * 
	 * @return 资源图片id
	 */
	public int getFocusImageResourceId() {
		return _focus_image_res_id;
	}

	/**
	 * 返回处于常态下的图片路径
	 * 
	 * @return 图片路径
	 */
	public String getImagePath() {
		return _image_path;
	}

	/**
	 * 返回处于聚焦状态下的图片路径
	 * 
	 * @return 图片路径
	 */
	public String getFocusImagePath() {
		return _focus_image_path;
	}

	/**
	 * 返回模式
	 * 
	 * @return 当前模式
	 */
	public ImageItemMode getMode() {
		return _image_mode;
	}

	/**
	 * 查看图片是否可以获得
	 * 
	 * @return true：图片可以使用 false：图片不可以使用
	 */
	public boolean isImageAvailable() {
		boolean available = true;
		// The normal image counts as available when no source was given or it is already decoded.
		// Example: path set and _image still null gives false.
		if (!(_image_res_id == Integer.MIN_VALUE && _image_path.equals("") || _image != null))
			available = false;
		// A focus image is required only when a focus source is set.
		if ((_focus_image_res_id != Integer.MIN_VALUE || !_focus_image_path.equals("")) && _focus_image == null)
			available = false;
		return available;
	}

	/**
	 * 设置图片选中时的监听器
	 * 
	 * @param aListener
	 *            图片选中时的监听器
	 */
	public void setImageSelectedListener(IImageListener aListener) {
		_listener = aListener;
	}

	/**
	 * 设置名字
	 * 
	 * @param aName
	 *            名字
	 */
	public void setName(String aName) {
		_name = aName;
	}

	/**
	 * 返回名字
	 * 
	 * @return 名字
	 */
	public String getName() {
		return _name;
	}

	/**
	 * 设置描述信息
	 * 
	 * @param aDescription
	 *            描述信息
	 */
	public void setDescription(String aDescription) {
		// Listeners get CONTROL_CHANGED only when the text actually changes, so repeated calls
		// with the same text cause no repaint requests.
		if (!_description.equals(aDescription)) {
			_description = aDescription;
			Enumeration iter = getStateListeners().elements();
			while (iter.hasMoreElements()) {
				IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
				listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
			}
		}
	}

	/**
	 * 返回描述信息
	 * 
	 * @return 描述信息
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * 设置描述信息字体颜色
	 * 
	 * @param aColor
	 *            描述信息字体颜色
	 */
	public void setDescriptionFontColor(ColorInfo aColor) {
		_description_font_color = aColor;
	}

	/**
	 * 返回描述信息字体颜色
	 * 
	 * @return 描述信息字体颜色
	 */
	public ColorInfo getDescriptionFontColor() {
		return _description_font_color;
	}

	/**
	 * 设置边框大小
	 * 
	 * @param aSizeInPixels
	 *            边框大小
	 */
	public void setEdgeSize(int aSizeInPixels) {
		_edge_size_in_pixels = aSizeInPixels;
	}

	/**
	 * 返回边框大小
	 * 
	 * @return 边框大小
	 */
	public int getEdgeSize() {
		return _edge_size_in_pixels;
	}

	/**
	 * 设置常态下的边框颜色
	 * 
	 * @param aColor
	 *            常态下的边框颜色
	 */
	public void setNormalEdgeColor(ColorInfo aColor) {
		_normal_edge_color = aColor;
	}

	/**
	 * 返回常态下的边框颜色
	 * 
	 * @return 常态下的边框颜色
	 */
	public ColorInfo getNormalEdgeColor() {
		return _normal_edge_color;
	}

	/**
	 * 设置聚焦状态下的边框颜色
	 * 
	 * @param aColor
	 *            聚焦状态下的边框颜色
	 */
	public void setFocusEdgeColor(ColorInfo aColor) {
		_focus_edge_color = aColor;
	}

	/**
	 * 返回聚焦状态下的边框颜色
	 * 
	 * @return 聚焦状态下的边框颜色
	 */
	public ColorInfo getFocusEdgeColor() {
		return _focus_edge_color;
	}

	/**
	 * 设置背景色
	 * 
	 * @param aColor
	 *            背景色
	 */
	public void setBackgroundColor(ColorInfo aColor) {
		_background_color = aColor;
	}

	/**
	 * 返回背景色
	 * 
	 * @return 背景色
	 */
	public ColorInfo getBackgroundColor() {
		return _background_color;
	}
	
	/**
	 * Returns false only for icon mode with a parent; every other mode, and an icon without a
	 * parent, is selectable.
	 */
	protected boolean isSelectableInForm() {
		// 由FORM管理的IMAGE ICON不参与选中处理
		return !_image_mode.equals(IMAGE_ICON) || getParent() == null;
	}

	/**
	 * 设置位置
	 * 
	 * @param aPoint
	 *            位置
	 */
	public void setPosition(Point aPoint) {
		setPosition(aPoint, true, true);
	}

	protected void setPosition(Point aPoint, boolean aRelayout, boolean aNotify) {
		super.setPosition(aPoint, aRelayout, aNotify);
	}

	/**
	 * 设置尺寸
	 * 
	 * @param aSize
	 *            尺寸
	 */
	public void setSize(Size aSize) {
		setSize(aSize, true, true);
	}

	protected void setSize(Size aSize, boolean aRelayout, boolean aNotify) {
		// Setting an equal size does nothing, so images and any running loader are left alone.
		if (getSize().getWidth() != aSize.getWidth() || getSize().getHeight() != aSize.getHeight()) {
			// With no load running, both decoded images are dropped so the next paint reloads them
			// at the new size; during a load they are kept and the loader repeats instead.
			if (!_image_is_loading) {
				_image = null;
				_focus_image = null;
			}
			super.setSize(aSize, aRelayout, aNotify);
			// Raised after super.setSize so a repeating loader reads the new size;
			// AsyncImageLoader clears it before each pass, so a value left over from a resize
			// without a loader is harmless.
			_resized_while_loading = true;
		}
	}

	/**
	 * 根据指定的最大宽度返回最小尺寸
	 * 
	 * @param aLimitedWidth
	 *            指定的最大宽度
	 */
	public Size getMinimumSize(int aLimitedWidth) {
		// Reports the current size whatever the width limit, so the item keeps the size it was
		// given.
		return getSize();
	}

	protected KeyResult doKeyEvent(KeyCode keyCode, KeyState keyState) {
		boolean handled = false;
		// Only Enter on press counts; it is consumed even without a listener, while every other
		// key or state passes through.
		if (keyCode.equals(KeyCode.KEY_ENTER)) {
			if (keyState.equals(KeyState.KEY_PRESSED)) {
				if (_listener != null)
					_listener.onImageSelected(this);
				handled = true;
			}
		}
		return handled ? KeyResult.KEY_RESULT_CONSUMED : KeyResult.KEY_RESULT_NOT_CONSUMED;
	}

	protected void doStylusEvent(StylusEvent aStylusEvent) {
		Size current_size = getSize();
		// The top band is excluded from hits only when a description is set. Example: font height 16
		// gives text_top 20.
		int text_top = 0;
		if (!_description.equals(""))
			text_top = calcNameHeight() + V_PADDING;
		// The hit area is the full width below the band; a press inside it focuses a visible
		// unfocused item, and a release inside it on a focused item fires onImageSelected.
		Rect image_panel = new Rect(0, text_top, current_size.getWidth(), current_size.getHeight() - text_top);
		boolean isInImagePanel = image_panel.isLocatedInRect(aStylusEvent.getPosition());
		if (aStylusEvent.getEventType() == StylusEvent.STYLUS_PRESSED) {
			if (isInImagePanel && isVisible() && !isFocused())
				setFocus(true);
		} else if (aStylusEvent.getEventType() == StylusEvent.STYLUS_RELEASED) {
			if (_listener != null && isInImagePanel && isFocused())
				_listener.onImageSelected(this);
		}
	}

	protected void onPaint(UiGraphics graphics) {
		if (isVisible()) {
			Size current_size = getSize();
			FontInfo current_font = getFont();
			int text_top = 0;
			if (!_description.equals("")) {
				drawNameBackground(graphics, new Rect(0, text_top, current_size.getWidth(), calcNameHeight()));
				graphics.setCurrentColor(getDescriptionFontColor());
				// calTextInLine returns the part of the description that fits the width; anything
				// shorter means the text was cut.
				String tmp = UiGraphics.calTextInLine(current_font, _description, current_size.getWidth(), 0);
				if (!tmp.equals(_description)) {
					String adjusted = "";
					// Drops characters from the fitted prefix one at a time and appends "..."
					// until the result is narrower than the control. Example: fitted "Holiday pic"
					// tries "Holiday pi...", then "Holiday p..." and so on; the last try is just
					// "...", and an empty prefix leaves an empty string.
					for (int index = tmp.length() - 1; index >= 0; index--) {
						adjusted = tmp.substring(0, index) + "...";
						if (current_font.getStringWidthInPixel(adjusted) < current_size.getWidth())
							break;
					}
					tmp = adjusted;
				}
				graphics.drawString(tmp, 0, calcNameHeight() / 2 + text_top, 33);
				// From here text_top moves the panel, frame and image below the band.
				text_top = calcNameHeight() + V_PADDING;
			}
			if (_image_mode.equals(IMAGE_CONTROL)) {
				if (isFocused())
					graphics.setCurrentColor(getFocusEdgeColor());
				else
					graphics.setCurrentColor(getNormalEdgeColor());
				// The edge colour fills the whole rounded panel; the background fill below is
				// inset one edge on each side, leaving a border. Example: 100x80 panel, edge 2,
				// text_top 0: inner fill 96x76 at (2, 2).
				graphics.fillRoundRect(0, text_top, current_size.getWidth(), current_size.getHeight() - text_top, getEdgeSize(), getEdgeSize());
				graphics.setCurrentColor(getBackgroundColor());
				graphics.fillRect(getEdgeSize(), getEdgeSize() + text_top, current_size.getWidth() - getEdgeSize() * 2, current_size.getHeight() - text_top - getEdgeSize() * 2);
			}
			UiImage current_image;
			// The focus image is used only once decoded; until then a focused item shows the
			// normal image.
			if (isFocused() && _focus_image != null)
				current_image = _focus_image;
			else
				current_image = _image;
			if (current_image != null) {
				Size maxSize = new Size();
				// Same target size as doLateBindImage. Example: control mode, 100x80, edge 2,
				// description with font height 16: width 100-6=94, height 80-6-20=54.
				maxSize.setWidth(current_size.getWidth() - (_image_mode.equals(IMAGE_CONTROL) ? getEdgeSize() * 3 : _image_mode.equals(IMAGE_PORTRAIT) ? getEdgeSize() * 2 : 0));
				maxSize.setHeight(current_size.getHeight() - (_image_mode.equals(IMAGE_CONTROL) ? getEdgeSize() * 3 : _image_mode.equals(IMAGE_PORTRAIT) ? getEdgeSize() * 2 : 0) - (_description.equals("") ? 0 : (current_font.getHeightInPixel() + V_PADDING)));
				Size image_size = new Size();
				image_size.setWidth(current_image.getWidth());
				image_size.setHeight(current_image.getHeight());
				// image_size only feeds the portrait frame; drawImage below paints current_image
				// at its own size.
				if (image_size.getWidth() >= maxSize.getWidth())
					image_size.setWidth(maxSize.getWidth());
				if (image_size.getHeight() >= maxSize.getHeight())
					image_size.setHeight(maxSize.getHeight());
				if (_image_mode.equals(IMAGE_PORTRAIT)) {
					if (isFocused())
						graphics.setCurrentColor(getFocusEdgeColor());
					else
						graphics.setCurrentColor(getNormalEdgeColor());
					if (image_size.getWidth() >= maxSize.getWidth())
						image_size.setWidth(maxSize.getWidth());
					if (image_size.getHeight() >= maxSize.getHeight())
						image_size.setHeight(maxSize.getHeight());
					// Bars are drawn top, left, right, bottom around an image centred in the area
					// below text_top. Example: width 100, height 80, text_top 0, image 60x40, edge
					// 2: top bar at (18, 18) sized 64x2.
					graphics.fillRect((current_size.getWidth() - image_size.getWidth()) / 2 - getEdgeSize(), (current_size.getHeight() - text_top) / 2 + text_top - image_size.getHeight() / 2 - getEdgeSize(), image_size.getWidth() + getEdgeSize() * 2, getEdgeSize());
					graphics.fillRect((current_size.getWidth() - image_size.getWidth()) / 2 - getEdgeSize(), (current_size.getHeight() - text_top) / 2 + text_top - image_size.getHeight() / 2 - getEdgeSize(), getEdgeSize(), image_size.getHeight() + getEdgeSize() * 2);
					graphics.fillRect((current_size.getWidth() - image_size.getWidth()) / 2 + image_size.getWidth(), (current_size.getHeight() - text_top) / 2 + text_top - image_size.getHeight() / 2 - getEdgeSize(), getEdgeSize(), image_size.getHeight() + getEdgeSize() * 2);
					graphics.fillRect((current_size.getWidth() - image_size.getWidth()) / 2 - getEdgeSize(), (current_size.getHeight() - text_top) / 2 + text_top - image_size.getHeight() / 2 + image_size.getHeight(), image_size.getWidth() + getEdgeSize() * 2, getEdgeSize());
				}
				// Drawn at the centre of the area below the band, the same centre the portrait
				// frame uses.
				graphics.drawImage(
						current_image,
						current_size.getWidth() / 2,
						(current_size.getHeight() - text_top) / 2 + text_top, 
						48);
			} else if (!_image_is_loading && (_image_res_id != Integer.MIN_VALUE || !_image_path.equals(""))) {
				// Set before start so later paints during the load do not start a second loader;
				// doLateBindImage clears it, including when the target size is empty, so a later
				// paint can retry.
				_image_is_loading = true;
				new AsyncImageLoader(this).start();
			}
		}
	}

	protected Size onLayout() {
		return null;
	}

	/**
	 * Decodes the normal image and, if a focus source exists, the focus image at the target size,
	 * returning true once they are stored; resource ids take precedence over paths. In portrait
	 * mode the height then shrinks by the unused height through super.setSize, or listeners get
	 * SIZE_CHANGED when none is unused; other modes send CONTROL_CHANGED. Runs from the
	 * constructors and from AsyncImageLoader.
	 */
	private boolean doLateBindImage() {
		boolean result = false;
		Size current_size = getSize();
		FontInfo current_font = getFont();
		// Same target size as the maxSize computed in onPaint. Nothing loads unless both dimensions
		// are positive; otherwise the loading flag is cleared so a later paint can retry.
		int target_image_width = current_size.getWidth() - (_image_mode.equals(IMAGE_CONTROL) ? getEdgeSize() * 3 : _image_mode.equals(IMAGE_PORTRAIT) ? getEdgeSize() * 2 : 0);
		int target_image_height = current_size.getHeight() - (_image_mode.equals(IMAGE_CONTROL) ? getEdgeSize() * 3 : _image_mode.equals(IMAGE_PORTRAIT) ? getEdgeSize() * 2 : 0) - (_description.equals("") ? 0 : (current_font.getHeightInPixel() + V_PADDING));
		if (target_image_width > 0 && target_image_height > 0) {
			_image_is_loading = true;
			// No source at all: nothing to decode, so the flag is cleared and false returned.
			if (_image_res_id == Integer.MIN_VALUE && _image_path.equals("")) {
				_image_is_loading = false;
			} else {
				UiImage image;
				if (_image_res_id != Integer.MIN_VALUE)
					image = new UiImage(_image_res_id, target_image_width, target_image_height);
				else
					image = new UiImage(_image_path, target_image_width, target_image_height);
				if (image != null) {
					image.getWidth();
					_image = image;
					if (_focus_image_res_id == Integer.MIN_VALUE && _focus_image_path.equals("")) {
						_image_is_loading = false;
						if (_image_mode.equals(IMAGE_PORTRAIT)) {
							// Example: target height 54 and a decoded image 40 high give
							// height_diff 14, so an 80-high control becomes 66.
							int height_diff = target_image_height - _image.getHeight();
							if (height_diff != 0) {
								current_size.setHeight(current_size.getHeight() - height_diff);
								super.setSize(current_size);
								// Maximum boundaries follow the shrunk size.
								setMaxHBoundary(current_size.getWidth());
								setMaxVBoundary(current_size.getHeight());
							} else { 
								Enumeration iter = getStateListeners().elements();
								while (iter.hasMoreElements()) {
									IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
									listener.onStateChanged(this, UiControlState.SIZE_CHANGED);
								}
							}
						} else {
							Enumeration iter = getStateListeners().elements();
							while (iter.hasMoreElements()) {
								IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
								listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
							}
						}
						result = true;
					} else {
						// The focus image is decoded at the same target size as the normal image.
						UiImage focus_image;
						if (_focus_image_res_id != Integer.MIN_VALUE)
							focus_image = new UiImage(_focus_image_res_id, target_image_width, target_image_height);
						else
							focus_image = new UiImage(_focus_image_path, target_image_width, target_image_height);
						if (focus_image != null) {
							focus_image.getWidth();
							_focus_image = focus_image;
							result = true;
							_image_is_loading = false;
							if (_image_mode.equals(IMAGE_PORTRAIT)) {
								// The height adjustment is taken from the normal image, not the
								// focus image.
								int height_diff = target_image_height - _image.getHeight();
								if (height_diff != 0) {
									current_size.setHeight(current_size.getHeight() - height_diff);
									super.setSize(current_size);
									setMaxHBoundary(current_size.getWidth());
									setMaxVBoundary(current_size.getHeight());
								} else { 
									Enumeration iter = getStateListeners().elements();
									while (iter.hasMoreElements()) {
										IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
										listener.onStateChanged(this, UiControlState.SIZE_CHANGED);
									}
								}
							} else {
								Enumeration iter = getStateListeners().elements();
								while (iter.hasMoreElements()) {
									IUiControlStateListener listener = (IUiControlStateListener) iter.nextElement();
									listener.onStateChanged(this, UiControlState.CONTROL_CHANGED);
								}
							}
						} else {
							_image_res_id = Integer.MIN_VALUE;
							_focus_image_res_id = Integer.MIN_VALUE;
							_image_path = "";
							_focus_image_path = "";
							_image_is_loading = false;
						}
					}
				} else {
					_image_res_id = Integer.MIN_VALUE;
					_focus_image_res_id = Integer.MIN_VALUE;
					_image_path = "";
					_focus_image_path = "";
					_image_is_loading = false;
				}
			}
		} else {
			_image_is_loading = false;
		}
		return result;
	}

	/**
	 * True for any resource id, or for a non-empty path with no existing File; since && binds
	 * tighter than ||, the file check applies only to the path.
	 */
	private boolean isInternalIcon() {
		return _image_res_id != Integer.MIN_VALUE || !_image_path.equals("") && !new File(_image_path).exists();
	}

	/**
	 * 
	 * 画出 名字 的背景
	 */
	protected void drawNameBackground(UiGraphics graphics, Rect aBoundary) {
	}
	
	/**
	 * Height of the description band, one font line; subclasses may override it, but it is used
	 * only for hit testing and painting, while target-size calculations use the font height
	 * directly.
	 */
	protected int calcNameHeight() {
		return getFont().getHeightInPixel();
	}

	/**
	 * Task that runs doLateBindImage outside the paint call, named with the current time in
	 * milliseconds and given priority 1.
	 */
	class AsyncImageLoader extends MisTask {

		private ImageItem _image_item = null;

		public AsyncImageLoader(ImageItem aItem) {
			super("AsyncImageLoader_" + Long.toString(new Date().getTime()));
			_image_item = aItem;
			setPriority(1);
		}

		public void runTask() {
			// Clears the resize flag before each pass; if setSize raises it during the pass,
			// loading repeats at the new size.
			do {
				_image_item._resized_while_loading = false;
				_image_item.doLateBindImage();
			} while (_image_item._resized_while_loading);
		}
	}

}
