/*
 * Shows one promotion package: its name as the page title, its image stretched to the screen
 * width, and a grid with one cell per promoted area. A caller hands in the package through
 * setPromotionPackage before the page opens, because onPageOpened reads it at once. All view
 * lookups, listeners and the grid adapter are set up in onPageOpened. The adapter tags each cell
 * with its position, and the click listener reads that tag to fetch the area, pass it to the
 * promoted-area page and switch to it.
 */
package com.zalteno.airlines.ui;

import android.graphics.Bitmap;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteno.airlines.model.PromotedArea;
import com.zalteno.airlines.model.PromotionPackage;
import com.zalteno.airlines.model.PromotionPackageAccess;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.lib.R;

public class PagePromotionPackage extends MisAndroidPage implements ISoftCommandListener {

	/* Page UI Controls */
	private RelativeLayout _layout = null;
	private TextView _title = null;
	private GridView _promotion_list_view = null;
	
	/* Private Members */
	private PromotionPackage _package = null;
	
	/* The image view */
	private ImageView _image = null;
	
	/* Constructor */
	public PagePromotionPackage(int aViewId, int aPageType) {
		/* Initialize parent class object */
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {
		/* Set soft command listener */
		setSoftCommandListener(this);
		/* Update UI status */
		adjustUiControlStatus();
	}

	@Override
	public void onRefreshPage() {
		
	}

	@Override
	public void onRestorePage() {
		onRefreshPage();
	}

	@Override
	public void onPageOpened() {
		/* Get UI control's reference */
		_image = (ImageView)getActivity().findViewById(R.id.image);
		_promotion_list_view = (GridView)getActivity().findViewById(com.zalteno.tna.apps.R.id.promoted_area_list);
		_title = (TextView)getActivity().findViewById(R.id.title);
		
		final RelativeLayout layout = (RelativeLayout)getActivity().findViewById(com.zalteno.tna.apps.R.id.relative_layout);
		
		_title.setText(this._package.getPackageName());
		
		final WindowManager w = getActivity().getWindowManager(); 
		final Display d = w.getDefaultDisplay(); 
		int width = d.getWidth(); 
		@SuppressWarnings("unused")
		int height = d.getHeight();

		// The screen width is passed as the requested width; the bitmap may still come back null,
		// and each later step checks for that.
		Bitmap image_bitmap = PromotionPackageAccess.instance().loadImage(_package.getPackageImage(), width, 0);
		
		/* Scale the image up to the screen width, keeping its aspect ratio */
		if(image_bitmap != null && width > image_bitmap.getWidth()) {
			
			// Only images narrower than the screen are scaled, and both sides get the same factor:
			// a 540x300 bitmap on a 1080-pixel-wide screen gives a factor of 2.0 and becomes
			// 1080x600. Images as wide as the screen or wider keep their own size.
			double dirty_hack = (double)width / image_bitmap.getWidth();
			
			image_bitmap = Bitmap.createScaledBitmap(image_bitmap, width, (int)(image_bitmap.getHeight() * dirty_hack), false);
			
		}
		
		// The cast holds only while the relative layout sits inside a LinearLayout; its height is
		// set to the bitmap height so the container matches the image.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		
		if(image_bitmap != null) {
			params.height = image_bitmap.getHeight();
		}
		
		// The view's bounds are capped at the bitmap's size and FIT_XY fills them, so the image
		// shows at the size computed above.
		if(image_bitmap != null) {
			this._image.setMaxWidth(image_bitmap.getWidth());
			this._image.setMaxHeight(image_bitmap.getHeight());
			this._image.setAdjustViewBounds(true);
			this._image.setScaleType(ImageView.ScaleType.FIT_XY);
			this._image.setImageBitmap(image_bitmap);
		}
		
		_promotion_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> aParentView, View aView, int aIndex,
					long aid) {
				
				// The position comes from the tag set on the item view in getView, not from
				// aIndex.
				View item = aView.findViewById(com.zalteno.tna.apps.R.id.item);
				int index = (Integer)item.getTag();
				
				PromotedArea area = _package.getPromotedArea(index);
				PagePromotedArea page = (PagePromotedArea)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTED_AREA);
				page.setPromotedArea(area);
				
				MisPageContainer.instance().switchToPage(page, true);
				
			}

		});
		
		_promotion_list_view.setAdapter(new BaseAdapter(){
			@Override
			public int getCount() {
				// A missing package gives zero cells, so getView, which uses _package without a
				// check, is not asked for any cell.
				return _package != null ? _package.getPromotedAreaCount() : 0;
			}

			@Override
			public PromotedArea getItem(int aIndex) {
				return _package != null ? _package.getPromotedArea(aIndex) : null;
			}

			@Override
			public long getItemId(int aIndex) {
				return aIndex;
			}

			@Override
			public View getView(int aIndex, View aView, ViewGroup aParentView) {
				if(aView == null) {
					// A new cell is inflated only when the grid offers no recycled view; a
					// recycled view is refilled below.
					aView = getActivity().getLayoutInflater().inflate(com.zalteno.tna.apps.R.layout.app_promotion_package_item, null);
				}
				
				PromotedArea area = _package.getPromotedArea(aIndex);
				
				ImageView icon_view = (ImageView)aView.findViewById(R.id.icon);
				TextView title_view = (TextView)aView.findViewById(R.id.title);
				TextView time_view = (TextView)aView.findViewById(R.id.time);
				
				Bitmap icon = PromotionPackageAccess.instance().loadImage(area.getAreaIcon());
				icon_view.setImageBitmap(icon);
				title_view.setText(area.getAreaName());
				// When both trimmed dates are empty, the cell shows the duration label followed by
				// a fixed localized text. Otherwise it shows the start, a dash and the expiry,
				// each passed through checkStartDate or checkExpireDate: an empty start and an
				// expiry E give the label, the localized "now" text, "-" and E.
				if(area.getStartedDate().trim().equals("") && area.getExpiredDate().trim().equals("")) {
					time_view.setText(getI18nResourceString(com.zalteno.tna.apps.R.string.page_promotion_package_duration) + getI18nResourceString(com.zalteno.tna.apps.R.string.page_promotion_package_edtail));
				}else {
					time_view.setText(getI18nResourceString(com.zalteno.tna.apps.R.string.page_promotion_package_duration) + checkStartDate(area.getStartedDate()) + "-" + checkExpireDate(area.getExpiredDate()));
				}
				
				View item = aView.findViewById(com.zalteno.tna.apps.R.id.item);
				// The tag carries the cell's position to the click listener.
				item.setTag(aIndex);
				
				return aView;
			}
		});

	}

	@Override
	public void onPageClosed() {
	}

	/**
	 * Must be called before the page opens, because onPageOpened calls getPackageName on the
	 * stored package.
	 */
	public void setPromotionPackage(PromotionPackage aPromotionPackage) {
		/* Do not validate aPromotionPackage here */
		this._package = aPromotionPackage;
	}

	@Override
	public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {
		
	}

	private String checkStartDate(String aStartDate) {
		// A null or empty start date is replaced by a localized string; any other value is
		// returned unchanged.
		if(aStartDate==null||aStartDate.equals("")) {
			aStartDate = getI18nResourceString(com.zalteno.tna.apps.R.string.page_promotion_package_now);
		}
		
		return aStartDate;
	}
	
	private String checkExpireDate(String aExpireDate) {
		// A null or empty expiry date becomes "--".
		if(aExpireDate==null||aExpireDate.equals("")) {
			aExpireDate = "--";
		}
		
		return aExpireDate;
	}
	
	/* Local Private Methods */
	private void adjustUiControlStatus() {

	}
	
}
