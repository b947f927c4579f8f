/*
 * Shows the details of one promoted activity, held as a private copy. setPromotedActivity has to
 * be called before the page opens for the title and content to appear. onPageOpened binds the
 * views and sizes the outline area to the screen. onRefreshPage, also reached through
 * onRestorePage, fills the banner image, title, price, date range, detail text and a small HTML
 * list of extra notes. Back plays a fade-out on the outline before the base class handles the
 * navigation.
 */
package com.zalteno.airlines.ui;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.model.PromotedActivity;
import com.zalteno.airlines.model.PromotionPackageAccess;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.SoftCommand;
import com.zalteno.lib.R;

public class PagePromotedActivity extends MisAndroidPage implements ISoftCommandListener {
    public PagePromotedActivity(final int aViewId, final int aPageType) {
        super(aViewId, aPageType);
    }

    public void onInitPage() {
        setSoftCommandListener(this);
        adjustUiControlStatus();
    }

    public void onPageOpened() {

        if (_promoted_activity != null) {
            setTitle(_promoted_activity.getTitle());
        }

        _image_view = (ImageView) getActivity().findViewById(R.id.image);
        _title_view = (TextView) getActivity().findViewById(R.id.title);
        _price_view = (TextView) getActivity().findViewById(com.zalteno.tna.apps.R.id.price);
        _duration_view = (TextView) getActivity().findViewById(com.zalteno.tna.apps.R.id.duration);
        _detail_view = (CmlTextView) getActivity().findViewById(com.zalteno.tna.apps.R.id.detail);
        _outline_view = (ViewGroup) getActivity().findViewById(com.zalteno.tna.apps.R.id.outline);

        // Click link handler for the CML text view.
		_detail_view.setLinkListener(GeneralLinkResolver.instance());
        // Resources referenced inside the CML detail text are resolved against the promotion
        // package storage folder.
        _detail_view.setCmlResourceFolder(SystemConfig.getPromotionPackageStoragePath());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int contentViewTop = getActivity().getWindow().findViewById(android.R.id.content).getTop();
        // Minimum height is the screen height minus two 10dp margins and the content view's top
        // offset. The dp value is rounded and cast before it is doubled: with density 2.0, a
        // 1920px screen and a top of 50, (int)(20.5) = 20, so 1920 - 40 - 50 = 1830.
        int min_height = metrics.heightPixels - (int)(10 * metrics.density + 0.5f) * 2 - contentViewTop;
        _outline_view.setMinimumHeight(min_height);
        
        queryData();
    }

    public void onRefreshPage() {
        if (_promoted_activity != null) {
            WindowManager w = getActivity().getWindowManager();
            Display d = w.getDefaultDisplay();
            int width = d.getWidth();
            d.getHeight();
            // Loads the image at the screen width. A bitmap narrower than the screen is scaled up
            // to full width with its aspect ratio kept, so 540x300 on a 1080px screen becomes
            // 1080x600. Wider bitmaps are left as they are.
            Bitmap image_bitmap = PromotionPackageAccess.instance().loadImage(_promoted_activity.getActivityImage(), width, 0);
            if (image_bitmap != null && width > image_bitmap.getWidth()) {
                image_bitmap = Bitmap.createScaledBitmap(
                    image_bitmap,
                    width,
                    (int) (image_bitmap.getHeight() * ((double) width / (double) image_bitmap.getWidth())),
                    false
                );
            }
            LinearLayout layout = (LinearLayout) getActivity().findViewById(com.zalteno.tna.apps.R.id.title_pld);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            // The title layout's params take the bitmap's height; with no bitmap, its height stays
            // unchanged.
            if (image_bitmap != null) {
                params.height = image_bitmap.getHeight();
            }

            // Image
            if (image_bitmap != null) {
                _image_view.setMaxWidth(image_bitmap.getWidth());
                _image_view.setMaxHeight(image_bitmap.getHeight());
                _image_view.setAdjustViewBounds(true);
                _image_view.setScaleType(ImageView.ScaleType.FIT_XY);

                _image_view.setImageBitmap(image_bitmap);
            }
            // Title
            _title_view.setText(_promoted_activity.getTitle());
            // Price
            _price_view.setText(_promoted_activity.getPrice());
            // Duration
            _duration_view.setText(
                getI18nResourceString(com.zalteno.tna.apps.R.string.page_promoted_activity_product_duration) +
                checkStartDate(_promoted_activity.getStartedDate()) +
                " " + getI18nResourceString(com.zalteno.tna.apps.R.string.string_format_to) + " " +
                checkExpireDate(_promoted_activity.getExpiredDate())
            );
            // Detail
            String detail = _promoted_activity.getDetail();
            // A null, empty or whitespace-only detail falls back to the localized no-content
            // message wrapped in angle brackets.
            if (detail == null || detail.trim().equals("")) {
                detail = "<" + getI18nResourceString(com.zalteno.tna.apps.R.string.page_promoted_activity_no_content) + ">";
            }

            _detail_view.setText(detail);

            WebView web_view = (WebView) getActivity().findViewById(com.zalteno.tna.apps.R.id.web_view);
            // Builds a bulleted HTML list from the additional price and the comment. Each item is
            // added only when it is non-blank after trimming, so the list may end up empty.
            String web_content = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html\" charset=\"utf-8\"/></head><body><ul>";
            if (!_promoted_activity.getAdditionalPrice().trim().equals("")) {
                web_content += "<li style=\"line-height:  1.5em\">" + _promoted_activity.getAdditionalPrice() + "</li>";
            }

            if (!_promoted_activity.getComment().trim().equals("")) {
                web_content += "<li style=\"line-height: 1.5em\">" + _promoted_activity.getComment() + "</li>";
            }

            web_content += "</ul></body></html>";

            // With a null base URL, the string is rendered directly as utf-8 HTML.
            web_view.loadDataWithBaseURL(null, web_content, "text/html", "utf-8", null);
        }
    }

    public void onRestorePage() {
        onRefreshPage();
    }

    public void onPageClosed() {

    }

    private void queryData() {

    }

    public void onPageBack() {

        // The fade-out runs only if onPageOpened has bound the outline; the base class then
        // performs the actual back navigation.
        if (_outline_view != null) {
            // Fade-out animation
            Animation animation = AnimationUtils.loadAnimation(getActivity(), com.zalteno.tna.apps.R.anim.fade_out);
            _outline_view.startAnimation(animation);

        }

        super.onPageBack();
    }

    public void setPromotedActivity(final PromotedActivity aPromotedActivity) {
        // Keeps a clone instead of the caller's object, so the page holds its own instance. A null
        // argument throws here.
        _promoted_activity = (PromotedActivity) aPromotedActivity.clone();
    }

    public void onCommandClicked(final SoftCommand aCommand, final IMisPage aPage) {
    }

//==================================================================================================
// PRIVATE MEMBER
//==================================================================================================

    private String checkStartDate(String aStartDate) {
        // A null or empty start date becomes a localized placeholder, and checkExpireDate turns a
        // missing end into "--". onRefreshPage joins them as label + start + " to " + end.
        return (aStartDate == null) || aStartDate.equals("") ?
            getI18nResourceString(com.zalteno.tna.apps.R.string.page_promotion_package_now) : aStartDate;
    }

    private String checkExpireDate(String aExpireDate) {
        return (aExpireDate == null) || aExpireDate.equals("") ? "--" : aExpireDate;
    }

    private void adjustUiControlStatus() {
        
    }

//==================================================================================================
// PRIVATE MEMBER
//==================================================================================================

    private PromotedActivity _promoted_activity = null;
    private ImageView _image_view = null;
    private TextView _title_view = null;
    private TextView _price_view = null;
    private TextView _duration_view = null;
    private CmlTextView _detail_view = null;
    private ViewGroup _outline_view = null;
}
