/*
 * Runs the payment step of a booking: on first open it either goes straight to an embedded payment
 * web page (domestic bookings, or a pay type already chosen) or shows a chooser with a credit-card
 * button and a dynamically added PayPal button. Choosing a method records the pay type on the
 * shared data instance and calls onPay, which sends an async HMWS37 query and, once it finishes,
 * copies the order number and token back and calls initialWebView. initialWebView loads the
 * credit-card or PayPal URL, and its WebViewClient handlers watch each URL for fixed markers that
 * trigger onSuccess, an error dialog or a return to the portal. The pay type doubles as page
 * state: PAY_TYPE_UNSELECTED means no payment has started, and onPageBack, clear and the error
 * paths depend on it.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.paypal.android.MECL.PayPal;
import com.paypal.android.MECL.PayPalListener;
import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.service.MobileBookingService;
import com.zalteno.airlines.service.MobileBookingServiceSetting;
import com.zalteno.airlines.service.PayPalService;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.airlines.ui.component.PriceInfoView;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.net.URLDecoder;
import java.security.cert.CertificateException;

public class PageBookingSelectPayment extends PageBooking {
	private static final String TAG = "PageBookingSelectPayment";
	/**
	 * Cached root view; when non-null, onPageOpened reuses it instead of looking up views and
	 * attaching listeners again, and clear() sets it back to null.
	 */
	private View _root = null;
	
	/**
	 * Set to true on the UI thread by the listener that setPayPalListener registers, once
	 * PayPalService reports its initialisation finished.
	 */
	private boolean _paypal_ready = false;
	
	/**
	 * Looked up on first open; initialWebView relabels it to ask before leaving for the portal,
	 * and the credit-card web handlers disable it during navigation and re-enable it on alerts or
	 * HMP313.
	 */
	private Button _back_button = null;
	public PageBookingSelectPayment(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}
	
	/**
	 * Forces a full rebuild on the next open and resets the pay type, so the chooser shows again
	 * and onPageBack allows leaving.
	 */
	public void clear() {
		_root = null;
		getDataInstance().setPayType(MobileBookingDataInstance.PAY_TYPE_UNSELECTED);
	}
	
	@Override
	public void onInitPage() {
		super.onInitPage();
		// Only when no booking data was handed in does the page make its own, with IDCD "I", which
		// onPay later reads to choose the query to send.
		if (getDataInstance() == null) {
			MobileBookingDataInstance dataInstance = new MobileBookingDataInstance();
			dataInstance.setIDCD("I");
			setDataInstance(dataInstance);
		}
	}

	@Override
	public void onPageBack() {
		// Back navigation works only before a payment method is chosen; once payment starts, this
		// does nothing and the user must leave through the relabelled back button.
		if(MobileBookingDataInstance.PAY_TYPE_UNSELECTED == getDataInstance().getPayType()) {
			clear();
			super.onPageBack();
		}
	}
	
	@Override
	public void onPageClosed() {
	}

	@Override
	public void onPageOpened() {
		super.onPageOpened();
		if(_root != null) {
			this.getActivity().setContentView(_root);
			_root.requestFocus();
		} else {
			// First open: look up and wire the views, then choose between the chooser and the web
			// payment page.
			_root = this.getActivity().findViewById(R.id.root);
			
			_back_button = (Button)this.getActivity().findViewById(R.id.back);
			_back_button.setVisibility(View.VISIBLE);
			
			// The forward button is wired to queryRecordByPnr but hidden right away, so this page
			// moves on only through the web flow.
			Button forward_button = (Button)this.getActivity().findViewById(R.id.comfirm);
			forward_button.setText(getI18nResourceString(R.string.next));
			forward_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View aView) {
					queryRecordByPnr();
				}
			});
			forward_button.setVisibility(View.GONE);
			ViewGroup vg = (ViewGroup)this.getActivity().findViewById(R.id.pay_info);
			// Tapping the payment-info area opens the note page showing this booking's payment
			// information.
			vg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PageBookingNote page = (PageBookingNote)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_NOTE);
					page.setDataInstance(getDataInstance());
					page.setType(PageBookingNote.TYPE_PAY_INFO);
					page.setNoteTitle(getI18nResourceString(R.string.mobile_booking_label_8));
					MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
				}
			});
			
			// Any exception while filling titles or building the chooser is only printed, so the
			// page can stay half-built.
			try {
				setStepBar(5);
				//set title and price
				TextView title = (TextView)getActivity().findViewById(R.id.title1);
				title.setText(getPassengerCountString());
				title = (TextView)getActivity().findViewById(R.id.title2);
				title.setText(getI18nResourceString(R.string.mobile_booking_total_price_label) + getI18nResourceString(R.string.colon) + getDataInstance().getCurrency() + formatPrice(getDataInstance().getTotalAmount()));
				
				// Domestic bookings skip the chooser: the pay type is forced to credit card and
				// the card page loads at once.
				if(getDataInstance().isDomestic()) {
					getDataInstance().setPayType(MobileBookingDataInstance.PAY_TYPE_CREDIT_CARD);
										
					initialWebView();
				} else {
					setTitle(getI18nResourceString(R.string.choice_payment));
					
					// A pay type other than unselected means payment already started on an earlier
					// open, so the web page is reloaded rather than the chooser.
					if(MobileBookingDataInstance.PAY_TYPE_UNSELECTED != getDataInstance().getPayType()) {
						initialWebView();
					} else {
						getDataInstance().setPayType(MobileBookingDataInstance.PAY_TYPE_UNSELECTED);
		
						// Chooser mode: payment buttons visible, web view hidden until a method is
						// picked.
						getActivity().findViewById(R.id.select_payment).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.web_view).setVisibility(View.GONE);			
		
						loadPriceInfo((ViewGroup)this.getActivity().findViewById(R.id.price_info));
		
						addPayPalCheckoutButton();
						
						Button cc_button = (Button)getActivity().findViewById(R.id.credit_card);
						if(cc_button != null) {
							cc_button.setOnClickListener(_credit_card_listener);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}			
		}
	}
		
	/**
	 * Replaces the back button's action with a confirm dialog whose OK goes to the portal, shows
	 * the web view with JavaScript enabled, and then loads the page for the current pay type;
	 * every type except credit card takes the PayPal path.
	 */
	private void initialWebView() throws CertificateException, Resources.NotFoundException {
		_back_button.setText(getActivity().getString(R.string.mobile_booking_label_11));
		_back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				new AlertDialog.Builder(getActivity()).setMessage(getActivity().getString(R.string.mobile_booking_label_10))
					.setPositiveButton(
						getActivity().getString(R.string.command_ok),
						 new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								popToAppPortal();
							}							
						}
					).setNegativeButton(
							getActivity().getString(R.string.command_cancel), 
							 new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}							
								}
						).show();
			}
		});
		getActivity().findViewById(R.id.select_payment).setVisibility(View.GONE);
		getActivity().findViewById(R.id.web_view).setVisibility(View.VISIBLE);
		
		WebView wv = (WebView) getActivity().findViewById(R.id.web_view);
		wv.getSettings().setJavaScriptEnabled(true);
		setTitle(getI18nResourceString(R.string.mobile_booking_step_5));
		
		if(MobileBookingDataInstance.PAY_TYPE_CREDIT_CARD == getDataInstance().getPayType()) {
			initialCreditCardWebView(wv);
		} else {
			initialPayPalWebView();
		}		
	}

	/**
	 * Builds "DEP-ARR-RBD" trip strings for the card URL, for example departure AAA, arrival BBB
	 * and RBD Y give "AAA-BBB-Y", with the return trip reversed as "BBB-AAA-Y"; one-way bookings
	 * leave the return string empty.
	 */
	private void initialCreditCardWebView(final WebView _wv) throws CertificateException, Resources.NotFoundException {
		String depart_trip = "", return_trip = "";
		try {
			getActivity().findViewById(R.id.select_payment).setVisibility(View.GONE);
			getActivity().findViewById(R.id.web_view).setVisibility(View.VISIBLE);
			
			// The booking class is read from the flight's RBD attribute first, with a child
			// element of the same name as fallback.
			String rbd = getDataInstance().getSelectedDepartureFlight().getAttribute("RBD");
			if (rbd == null) {
				rbd = getDataInstance().getSelectedDepartureFlight().getChildValue("RBD");
			}
			depart_trip = getDataInstance().getDepartureAirportCode() + "-" + getDataInstance().getArrivalAirportCode() + "-" + rbd;
			
			if (getDataInstance().getContainsReturn()) {
				rbd = getDataInstance().getSelectedReturnFlight().getAttribute("RBD");
				if (rbd == null) {
					rbd = getDataInstance().getSelectedReturnFlight().getChildValue("RBD");
				}
				return_trip = "";
				if (getDataInstance().getContainsReturn()) {
					return_trip = getDataInstance().getArrivalAirportCode() + "-" + getDataInstance().getDepartureAirportCode() + "-" + rbd;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// The service URL template is filled in order with order number, departure trip, return
		// trip, IDCD and CRN.
		String url = String.format(MobileBookingServiceSetting.getCreditCardServiceUrl(), getDataInstance().getOrderNo(), depart_trip, return_trip, getDataInstance().getIDCD(), MobileBookingDataInstance.getCrn());
		DebugLogger.println(this.getClass().toString(), url);
		
		// The loading overlay covers the web view while pages load; its label is hidden here,
		// though the handlers below still set its text.
		final ViewGroup loading_layout = (ViewGroup)getActivity().findViewById(R.id.loading_layout);
		final TextView loading_label = (TextView)getActivity().findViewById(R.id.loading_label);
		loading_label.setVisibility(View.GONE);
		loading_layout.setVisibility(View.VISIBLE);
		
		_wv.getSettings().setJavaScriptEnabled(true);
		_wv.loadUrl(url);

		// A JavaScript alert from the card page re-enables the back button so the user can leave
		// after an error message.
		_wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				_back_button.setEnabled(true);
				return super.onJsAlert(view, url, message, result);
			}
		});
		_wv.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String aUrl) {
				// Returning true keeps the WebView from loading the URL itself; only URLs that
				// match no marker go to the default handling.
				boolean returnValue = true;
				
				DebugLogger.println(TAG,"shouldOverrideUrlLoading url:" + aUrl);
				// Each navigation locks the back button and payment-info area and shows the
				// overlay until a marker or page finish clears it.
				_back_button.setEnabled(false);
				getActivity().findViewById(R.id.pay_info).setEnabled(false);
				loading_layout.setVisibility(View.VISIBLE);
				loading_label.setText(getI18nResourceString(R.string.debug_message_1, aUrl));

				String url = aUrl;
				// Markers are matched case-sensitively with the ".aspx" suffix here: HMP311 means
				// success, HMP312 is dropped, HMP313 hides the loading dialog and unlocks back,
				// and HMP314 shows a message taken from the URL.
				if(url.contains("HMP311.aspx")) {
					onSuccess();
					loading_layout.setVisibility(View.GONE);
				} else if(url.contains("HMP312.aspx")) {
					// consumed without further action
				} else if(url.contains("HMP313.aspx")) {
					LoadingDialog.hideDialog();
					_back_button.setEnabled(true);
				} else if(url.contains("HMP314.aspx")) {
					// Expects an "=" in the URL; the text between the first and second "=" is
					// URL-decoded and shown, so "...HMP314.aspx?m=Card%20declined" displays "Card
					// declined".
					String[] params = url.split("=");
					new AlertDialog.Builder(getActivity())
						.setMessage(URLDecoder.decode(params[1]))
						.setPositiveButton(R.string.command_ok,
								new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After the message is confirmed, the pay type is reset and this page
							// is closed.
							clear();
							MisPageContainer.instance().closeCurrentPage(false);
						}
					}).show();
				} else {
					returnValue = super.shouldOverrideUrlLoading(view, url);
				}
				return returnValue;
			}
			@Override
			public void onPageFinished(WebView view, String aUrl) {
				super.onPageFinished(view, aUrl);
				DebugLogger.println(TAG,"onPageFinished url:" + aUrl);
				
				// The overlay is hidden once any page finishes loading, and the web view takes
				// focus.
				loading_layout.setVisibility(View.GONE);
				view.requestFocus();
				DebugLogger.println(TAG,"initialCreditCardWebView onPageFinished requestFocus");
			}
			@Override
			public void onPageStarted(WebView view, String aUrl, Bitmap favicon) {
				super.onPageStarted(view, aUrl, favicon);
				DebugLogger.println("onPageStarted url:" + aUrl);
				
				loading_layout.setVisibility(View.VISIBLE);
				loading_label.setText(getI18nResourceString(R.string.debug_message_1, aUrl));

				// Upper-casing makes this check case-insensitive and without the ".aspx" suffix,
				// so the three markers also stop loading when they appear here as well as in
				// shouldOverrideUrlLoading.
				String url = aUrl.toUpperCase();
				DebugLogger.println("onPageStarted url toUpperCase:" + aUrl);
				if(url.contains("HMP311")) {
					view.stopLoading();
					onSuccess();
					loading_layout.setVisibility(View.GONE);
				} else if(url.contains("HMP312")) {
					view.stopLoading();
				} else if(url.contains("HMP313")) {
					view.stopLoading();
				}
			}
		});
	}

	/**
	 * Loads the PayPal page built from the stored token; HMP315 in a URL shows an error and then
	 * onFailed, HMP314 calls onSuccess, and a completed login reloads the payment URL.
	 */
	private void initialPayPalWebView() {
		DebugLogger.println(TAG, "initialPayPalWebView");
		String token = getDataInstance().getToken();
		String url = String.format(MobileBookingServiceSetting.getPayPalServiceUrl(), token);
		// Kept final so the page-start handler can reload the payment page after the PayPal login
		// finishes.
		final String pay_url = url;
		final ViewGroup loading_layout = (ViewGroup)getActivity().findViewById(R.id.loading_layout);
		TextView loading_label = (TextView)getActivity().findViewById(R.id.loading_label);
		loading_label.setVisibility(View.GONE);
		WebView wv = (WebView) getActivity().findViewById(R.id.web_view);

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String aUrl) {
				super.onPageFinished(view, aUrl);
				DebugLogger.println(TAG,"initialPayPalWebView onPageFinished url:" + aUrl);
				
				loading_layout.setVisibility(View.GONE);
				view.requestFocus();
				DebugLogger.println(TAG,"initialPayPalWebView onPageFinished requestFocus");
				
			}
			@Override
			public void onPageStarted(WebView view, String aUrl, Bitmap favicon) {
				super.onPageStarted(view, aUrl, favicon);
				DebugLogger.println(TAG,"initialPayPalWebView onPageStarted url:" + aUrl);

				loading_layout.setVisibility(View.VISIBLE);
				
				// The login marker is compared in upper case because the URL is upper-cased before
				// matching.
				String url = aUrl.toUpperCase();
				DebugLogger.println(TAG,"initialPayPalWebView onPageStarted url toUpperCase:" + url);
				if(url.contains("HMP315")) {
					view.stopLoading();
					new AlertDialog.Builder(getActivity())
					.setMessage(getActivity().getString(R.string.member_service_error_message_27))
					.setPositiveButton(getActivity().getString(R.string.command_ok), 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onFailed();
						}
					}).show();
				} else if(url.contains("HMP314")) {
					view.stopLoading();
					onSuccess();
				} else if(url.contains("?CMD=_LOGIN-DONE&LOGIN_ACCESS=0")) {
					DebugLogger.println(TAG, "login success, and reload pay url.");
					// After login the payment URL is loaded again so checkout goes on from the
					// start.
					view.loadUrl(pay_url);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String aUrl) {
				boolean returnValue = true;
				// Returns true for HMP315 and HMP314, so the WebView does not load those URLs
				// itself.
				String url = aUrl.toUpperCase();
				
				loading_layout.setVisibility(View.VISIBLE);
				DebugLogger.println(TAG,"initialPayPalWebView shouldOverrideUrlLoading url:" + aUrl);

				if(url.contains("HMP315")) {
					new AlertDialog.Builder(getActivity())
					.setMessage(getActivity().getString(R.string.member_service_error_message_27))
					.setPositiveButton(getActivity().getString(R.string.command_ok), 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onFailed();
						}
					}).show();
				} else if(url.contains("HMP314")) {
					onSuccess();
				} else {
					returnValue = super.shouldOverrideUrlLoading(view, url);
				}
				return returnValue;
			}
		});
		DebugLogger.println(TAG, "setWebViewClient");
		wv.loadUrl(pay_url);
		DebugLogger.println(TAG, "loadUrl: " + pay_url);
	}

	/**
	 * Payment failure leaves the booking flow and goes back to the app portal.
	 */
	private void onFailed() {
		popToAppPortal();
	}
	@Override
	public void onRefreshPage() {
	}

	@Override
	public void onRestorePage() {
		
	}
	
	/**
	 * Pushes the current booking data into the price view, if one exists in the layout.
	 */
	public void reloadData() {
		PriceInfoView pivs = (PriceInfoView)getActivity().findViewById(R.id.price_info_view);
		if(pivs != null) {
			pivs.setData(getDataInstance());
		}
	}
	
	// ---------------------------------------------------------------------
	// for paypal
	// ---------------------------------------------------------------------
	private void setPayPalListener() {
		// Registers this page's callbacks with the PayPalService singleton; only onInitialFinished
		// changes state, setting _paypal_ready on the UI thread.
		PayPalService.getInstance().setListener(new PayPalService.Listener() {
			@Override
			public void onInitialStart() {
				DebugLogger.println(TAG, "onInitialStart");
			}
			
			@Override
			public void onInitialFinished() {
				DebugLogger.println(TAG, "onInitialFinished");
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						_paypal_ready = true;
					}
				};
				getActivity().runOnUiThread(runnable);
			}
			
			@Override
			public void onInitialFailed() {
				DebugLogger.println(TAG, "onInitialFailed");
			}
		});
	}
	
	/**
	 * Records credit card as the pay type before onPay, so initialWebView later picks the card
	 * page.
	 */
	private View.OnClickListener _credit_card_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DebugLogger.println(TAG, "pay way is credit card");
			getDataInstance().setPayType(MobileBookingDataInstance.PAY_TYPE_CREDIT_CARD);
			onPay();
		}
	};
	/**
	 * Records PayPal as the pay type before onPay, so initialWebView later picks the PayPal page.
	 */
	private View.OnClickListener _payapl_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DebugLogger.println(TAG, "pay way is paypal");
			getDataInstance().setPayType(MobileBookingDataInstance.PAY_TYPE_PAY_PAL);
			onPay();
		}
	};

	private void addPayPalCheckoutButton() {
		// The PayPal button is created only for the select-payment page type, and it stays unshown
		// if the layout has no paypal_button container.
		if(this.getPageType() == MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT) {
			Button button = new Button(getActivity());
			button.setText(getActivity().getString(R.string.member_service_label_24));
			button.setBackgroundResource(R.drawable.paypal_button);
			button.setOnClickListener(_payapl_listener);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			
			ViewGroup content_view = (ViewGroup)getActivity().findViewById(R.id.paypal_button);
			if(content_view != null) {
				content_view.addView(button);
			}
		}		
	}

	/**
	 * Sends the HMWS37 query using the result of clone(), and sets new failure and finish
	 * callbacks on the shared MobileBookingService singleton; both callbacks post their work to
	 * the UI thread, and the loading dialog shown before the query is hidden in each.
	 */
	private void onPay() {
		final MobileBookingDataInstance instance = (MobileBookingDataInstance)this.getDataInstance().clone();
		MobileBookingService booking = MobileBookingService.getInstance();
		booking.failedCallback = booking.new FailedCallBack() {
			public void run() {
				Runnable run = new Runnable() {
					public void run() {
						String message = error_pack.error_message;
						DebugLogger.println("failed:" + message);
						LoadingDialog.hideDialog();
						new DialogNotification(message, MisDialogType.ERROR, 0);
						// Resetting to unselected lets the user pick a method again and allows
						// onPageBack to leave.
						getDataInstance().setPayType(MobileBookingDataInstance.PAY_TYPE_UNSELECTED);
					}
				};
				getActivity().runOnUiThread(run);
			}
		};
		booking.finishedCallback = new Runnable() {
			public void run() {
				Runnable run = new Runnable() {
					public void run() {
						// Order number and token come from the clone's emsNode; a missing ORDERNO
						// child gives an empty order number.
						getDataInstance().setOrderNo(instance.emsNode.getChildValue("ORDERNO", ""));
						getDataInstance().setToken(instance.emsNode);
						DebugLogger.println(TAG, "getDataInstance().getToken() received: " + (getDataInstance().getToken() != null));
						DebugLogger.println(TAG, "getDataInstance().getPnr() " + getDataInstance().getOrderNo());
						try {
							initialWebView();
						} catch (CertificateException e) {
							e.printStackTrace();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
						LoadingDialog.hideDialog();
					}
				};
				getActivity().runOnUiThread(run);
			}
		};
		LoadingDialog.showDialog(getActivity());
		try {
			// IDCD "I" and "J" send the same HMWS37 request, and any other value sends no query.
			if("I".equals(instance.getIDCD())) {
				booking.doAsyncQuery(instance, instance.getHMWS37RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS37);
			} else if("J".equals(instance.getIDCD())) {
				booking.doAsyncQuery(instance, instance.getHMWS37RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS37);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a PayPal device reference token off the UI thread; on success it stores the token in
	 * PayPalService and calls onPay, and on failure it hides the loading dialog and shows an error
	 * whose OK resets the pay type.
	 */
	private class FetchTokenTask extends AsyncTask<Void, Integer, Void> {
		@Override
        protected Void doInBackground(Void... params) {
			String app_id = "APP-PLACEHOLDER";
			DebugLogger.println(TAG, "start FetchTokenTask fetchDeviceReferenceTokenWithAppID");
			PayPal.fetchDeviceReferenceTokenWithAppID(getActivity(), app_id, 1, new PayPalListener() {
				@Override
				public void receivedDeviceReferenceToken(String deviceToken) {
					PayPalService.getInstance().setDeviceToken(deviceToken);
					DebugLogger.println(TAG, "FetchTokenTask receivedDeviceReferenceToken: " + deviceToken);
					onPay();
				}
				@Override
				public void couldNotFetchDeviceReferenceToken() {
					DebugLogger.println(TAG, "FetchTokenTask couldNotFetchDeviceReferenceToken");
					LoadingDialog.hideDialog();
					DebugLogger.println(TAG, "FetchTokenTask hideDialog");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(getActivity())
							.setMessage(R.string.mobile_booking_paypal_error)
							.setPositiveButton(getActivity().getString(R.string.command_ok), 
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getDataInstance().setPayType(MobileBookingDataInstance.PAY_TYPE_UNSELECTED);
								}
							}).show();
						}
					});
				}
			});
			return null;
		}
	}
}
