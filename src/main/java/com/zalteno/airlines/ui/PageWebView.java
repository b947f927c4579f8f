/*
 * Shows the URL given to setUrl in a WebView with a loading overlay. onPageOpened finds the
 * overlay and its cancel button and hides it, and onRefreshPage shows it, enables JavaScript,
 * installs a WebViewClient and loads _url. So setUrl and onPageOpened must both run before
 * onRefreshPage. The client closes the page when either redirect URL from the string resources
 * starts or is requested, hands tel: links to the dialer and loads other links in the same view.
 * To hide the overlay, onPageStarted starts a thread that spins while _waitFlag is true and then
 * posts message 1 to mHandler, and onPageFinished clears the flag.
 */
package com.zalteno.airlines.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageWebView extends MisAndroidPage implements View.OnClickListener
{
	// 客戶端用資料
	private String _url = null;
	
	// 客戶 UI 控制項
	private WebView _webView = null;     
	/**
	 * Volatile so the spinning thread sees writes made by the WebView callbacks; true means a load
	 * is still under way.
	 */
	private volatile boolean _waitFlag = true; 
	/**
	 * A Handler built without a Looper argument uses the looper of the thread that creates the
	 * page, so the overlay is hidden there rather than on the spinning thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
				_loading.setVisibility(View.GONE);
			}
		}
	};
	private RelativeLayout _loading = null;
	private Button _loading_cancel = null;
	
	public PageWebView ( int aViewId, int aPageType )
	{
		super ( aViewId, aPageType );
	}
	
	@Override
	public void onInitPage ()
	{                    
		adjustUiControlStatus();
	}
	
	@Override
	public void onPageBack ()
	{
    	MisPageContainer.instance().closeCurrentPage(false);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_PORTAL, true);
	}
	
	@Override
	public void onPageOpened ()
	{
		_loading = (RelativeLayout) getActivity().findViewById(R.id.loading);
		_loading.setVisibility(View.GONE);
		_loading_cancel = (Button) getActivity().findViewById(R.id.loading_cancel);
		_loading_cancel.setOnClickListener(this);
	}
	
	@Override
	public void onRefreshPage ()
	{                    
		_loading.setVisibility(View.VISIBLE);
		_webView = (WebView)getActivity().findViewById(R.id.webView);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView aView, String aUrl, Bitmap aFavicon)
			{   
				// Reaching a redirect URL clears the flag and closes the page without starting a
				// wait thread.
				if(aUrl.equals(getI18nResourceString(R.string.page_portal_item_redirect_url)) ||
						aUrl.equals(getI18nResourceString(R.string.page_portal_item_redirect_url2)))
				{
					_waitFlag = false;
					MisPageContainer.instance().closeCurrentPage(true);
				}else
				{
					// 等待頁面載入完成後隱藏載入畫面
					_waitFlag = true;
					// The thread ends only after onPageFinished or a redirect start clears
					// _waitFlag, then posts message 1 to hide the overlay.
					new Thread()
					{
						@Override
						public void run()
						{
							super.run();                                                                         
							Message m = new Message();
							m.what = 1;
							
							while(_waitFlag){}
							mHandler.sendMessage(m);
						}
					}.start();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView aWebView, String aUrl)
			{
				// Returning true means the WebView does not load the URL itself, so the
				// non-special branch loads it explicitly in the same view.
				if(aUrl.startsWith("tel:"))
				{
					Intent intentDial = new Intent(Intent.ACTION_DIAL,Uri.parse(aUrl));
					getActivity().startActivity(intentDial);
				}else if(aUrl.equals(getI18nResourceString(R.string.page_portal_item_redirect_url)) ||
						aUrl.equals(getI18nResourceString(R.string.page_portal_item_redirect_url2)))
				{
					MisPageContainer.instance().closeCurrentPage(true);
				}else
				{
					_webView.loadUrl(aUrl);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				if(_webView != null)
				{
					// The page title shown follows the title of the page that finished loading.
					setTitle(_webView.getTitle());
				}
				_waitFlag = false;
			}
		});
		_webView.loadUrl(_url);
	}
	
	@Override
	public void onRestorePage ()
	{
	}
	
	@Override
    public void onClick(View aView)
    {
		// Cancel only hides the overlay; the load itself keeps going.
		if(aView == _loading_cancel)
		{
			_loading.setVisibility(View.GONE);
		}
    }
	
	//================
	// 界面開發客戶端自訂函數區
    private void adjustUiControlStatus()
    {
    }
    

    /**
     * Read by onRefreshPage when it loads the WebView, so it must be set before that call.
     */
    public void setUrl(String aUrl)
    {
    	_url = aUrl;
    }
    
    //================
}
