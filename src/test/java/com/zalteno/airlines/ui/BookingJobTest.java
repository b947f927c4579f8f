package com.zalteno.airlines.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.ui.component.CalendarChoiceListener;
import com.zalteno.airlines.ui.component.CalendarSelector;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.stubs.ws.PaidOrders;
import com.zalteno.stubs.ws.PaymentSite;
import com.zalteno.tna.apps.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The booking job from the app's own screens, against the web-service stand-in; a booking made is then found from page 63. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobTest {
	private Activity _activity;

	@Before
	public void setUp() throws Exception {
		MisPageContainer.release(); // the pages of an app that an earlier test left running
		// the dialog queue is static: a dialog an earlier test left open would hold back every later one
		ReflectionHelpers.setStaticField(MisPageContainer.class, "_waittings_or_dialogs", new Vector<Object>());
		// the app's own start, behind the licence: AppLaunch registers the device and opens AirlinesActivity
		_activity = AppScreens.start();
		waitFor(() -> page() == MisPageDefs.PAGE_PORTAL);
	}

	@After
	public void tearDown() {
		// the page container and display are static; the activity's end releases them
		AppScreens.stop();
	}

	static int page() {
		return MisPageContainer.instance().getCurrentPage() == null ? -1 : MisPageContainer.instance().getCurrentPage().getPageType();
	}

	static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
		for (int i = 0; i < 600 && !aCondition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
		assertTrue(aCondition.getAsBoolean());
	}

	void click(int aId) {
		_activity.findViewById(aId).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void confirmDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Portal → note → booking portal → one button of it → main booking page. */
	void openBooking(int aButton) throws InterruptedException {
		click(R.id.mobile_booking);
		assertEquals(MisPageDefs.PAGE_BOOKING_NOTE, page());
		click(R.id.comfirm);
		openBookingFrom63(aButton);
	}

	void openBookingFrom63(int aButton) throws InterruptedException {
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_PORTAL, true);
		click(aButton);
		// the page loads the routes flown on the departure day (HMWS30) behind its loading dialog
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_MAIN && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The airport picker (41) as the user taps it. */
	void pickAirport(int aField, String aCode) {
		click(aField);
		assertEquals(MisPageDefs.PAGE_FLIGHT_SCHEDULE_SELECT_AIRPORT_CODE, page());
		ListView list = (ListView) _activity.findViewById(R.id.select_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (aCode.equals(((FlightAirport) list.getAdapter().getItem(i)).getCode())) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		ShadowLooper.idleMainLooper();
		assertEquals(MisPageDefs.PAGE_BOOKING_MAIN, page());
	}

	@Test
	public void domesticRoundTripIsReservedAndStaysUnpaid() throws Exception {
		openBooking(R.id.button1);
		pickAirport(R.id.departure, "TSA");
		pickAirport(R.id.arrival, "KHH");
		click(R.id.comfirm);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE);
		render(); // the flight list draws each flight with its chosen fare
		click(R.id.comfirm);
		confirmDialog(); // the fare's conditions
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE, page());
		render();
		click(R.id.comfirm);
		confirmDialog();
		assertEquals(MisPageDefs.PAGE_BOOKING_LOGIN, page());
		click(com.zalteno.lib.R.id.checkbox);
		click(R.id.not_member_layout);
		click(R.id.comfirm);
		assertEquals(MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO, page());

		// a passenger without a name is refused by the page, which stays
		click(R.id.comfirm);
		assertTrue(dialogText().contains(_activity.getString(R.string.mobile_booking_main_err_10)));
		assertEquals(MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO, page());

		PageBookingMemberInfoItemView passenger = views(PageBookingMemberInfoItemView.class).get(0);
		passenger.lastNameField.setText("王");
		passenger.firstNameField.setText("大明");
		passenger.idNumberField.setText("A123456789");
		// the domestic contact is a passenger: "same as a passenger", then passenger 1
		PageBookingMemberInfoContactItemView contact = views(PageBookingMemberInfoContactItemView.class).get(0);
		contact.button.performClick();
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("王 大明", contact.contactField.getText().toString());
		contact.mobilePhone1Field.setText("886");
		contact.mobilePhone2Field.setText("912000001");
		contact.emailField.setText("wang@example.com");
		click(R.id.comfirm);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_PAY_CONFIRM);
		// both flights priced for the adult (HMWS43): GE515 and GE516 in full fare Y
		assertEquals("TWD4,380.00", ((TextView) _activity.findViewById(R.id.total_price)).getText().toString());
		click(R.id.comfirm);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT);

		// the card-payment page opens with the order number the reservation got; the site answers unpaid
		WebView web = (WebView) _activity.findViewById(R.id.web_view);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		String order = url.replaceFirst(".*ORDERNO=([^&]*).*", "$1");
		assertTrue(url.startsWith("https://pay.airline.example/") && order.startsWith("D"));
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, PaymentSite.answer(url), null);
		ShadowLooper.idleMainLooper();
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT, page());

		// only a test sets the billing stand-in to paid: the site then answers paid and the record shows tickets
		PaidOrders.setPaid(order);
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, PaymentSite.answer(url), null);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_COMPLETED);
		TextView ticket = (TextView) ((ViewGroup) _activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.ticket_number);
		assertTrue(ticket.getText().toString().startsWith("803"));
		assertEquals("王大明", ((TextView) ((ViewGroup) _activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.pax_name)).getText().toString());
		// the answer's banner: its picture, the stand-in's amber placeholder, replaces the stub colour
		ImageView banner = (ImageView) _activity.findViewById(R.id.promotion_image);
		assertEquals(View.VISIBLE, banner.getVisibility());
		waitFor(() -> banner.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(5, 5) == 0xFFF2A900);

		// the booking just made is found from booking page 63: by its PNR and the passenger's names (HMWS41) ...
		String number = ticket.getText().toString();
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_PORTAL, true);
		click(R.id.button5);
		waitFor(() -> _activity.findViewById(R.id.lastname) != null && _activity.findViewById(R.id.lastname).isShown());
		click(R.id.query_by_pnr);
		type(R.id.pnr, order);
		type(R.id.lastname, "王");
		type(R.id.firstname, "大明");
		click(R.id.comfirm);
		waitFor(() -> _activity.findViewById(R.id.ticket_list) != null);
		assertEquals("王大明", ((TextView) ((ViewGroup) _activity.findViewById(R.id.ticket_list)).getChildAt(0).findViewById(R.id.paxname)).getText().toString());
		// ... and by its ticket number (HMWS42)
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_PORTAL, true);
		click(R.id.button6);
		waitFor(() -> _activity.findViewById(R.id.lastname) != null && _activity.findViewById(R.id.lastname).isShown());
		type(R.id.ticketnumber, number);
		type(R.id.lastname, "王");
		type(R.id.firstname, "大明");
		click(R.id.comfirm);
		waitFor(() -> _activity.findViewById(R.id.passportid) != null);
		assertEquals(_activity.getString(R.string.member_service_ticket_pnr, order), ((TextView) _activity.findViewById(R.id.pnr)).getText().toString());
	}

	void type(int aId, String aText) {
		((TextView) _activity.findViewById(aId)).setText(aText);
	}

	@Test
	public void internationalFareBranchForAMemberPaysByPayPal() throws Exception {
		openBooking(R.id.button2);
		pickAirport(R.id.departure, "TSA");
		pickAirport(R.id.arrival, "HND");
		click(R.id.comfirm);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_SELECT_PRICE);
		// the fares are grouped by class pair and amounts, cheapest first: B both ways
		MobileBookingDataInstance fares = ((PageBooking) MisPageContainer.instance().getCurrentPage()).getDataInstance();
		assertEquals("BB", fares.getPriceInfo(0).get("rbd"));
		assertEquals(2 * (7600f + 1650f), Float.parseFloat(fares.getPriceInfo(0).get("adt_total").toString()), 0.01f);
		click(R.id.comfirm);
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE, page());
		click(R.id.comfirm);
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE, page());
		click(R.id.comfirm);
		assertEquals(MisPageDefs.PAGE_BOOKING_LOGIN, page());
		// member login (HMWS39): a wrong password is refused, the right one fills in the member
		click(com.zalteno.lib.R.id.checkbox);
		((TextView) _activity.findViewById(R.id.fqcardno)).setText("T100001");
		((TextView) _activity.findViewById(R.id.password)).setText("wrong");
		click(R.id.comfirm);
		waitFor(() -> dialogText().equals("The password is incorrect."));
		confirmDialog();
		assertEquals(MisPageDefs.PAGE_BOOKING_LOGIN, page());
		((TextView) _activity.findViewById(R.id.password)).setText("pass1234");
		click(R.id.comfirm);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO);
		PageBookingMemberInfoItemView passenger = views(PageBookingMemberInfoItemView.class).get(0);
		assertEquals("WANG", passenger.lastNameField.getText().toString());
		assertEquals("P12345678", passenger.passportField.getText().toString());
		for (PageBookingMemberInfoContactItemView contact : views(PageBookingMemberInfoContactItemView.class)) {
			contact.contactField.setText("WANG TAMING");
			contact.mobilePhone1Field.setText("886");
			contact.mobilePhone2Field.setText("912000001");
		}
		click(R.id.comfirm);
		assertEquals(MisPageDefs.PAGE_BOOKING_PAY_CONFIRM, page());
		click(R.id.comfirm);
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT, page());
		// the member's fare (90% for class 20) is lower than the fare found, so it is the one paid
		assertEquals("TWD 16,980.00", ((TextView) _activity.findViewById(R.id.total_price)).getText().toString());
		// the summary on the note page, and back
		click(R.id.pay_info);
		assertEquals(MisPageDefs.PAGE_BOOKING_NOTE, page());
		assertEquals("WANG TAMING", ((TextView) _activity.findViewById(R.id.contact_info).findViewById(R.id.contact)).getText().toString());
		click(R.id.back);
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT, page());

		// PayPal: the reservation for payment gives an order and its token; the site answers unpaid
		ViewGroup paypal = (ViewGroup) _activity.findViewById(R.id.paypal_button);
		paypal.getChildAt(0).performClick();
		WebView web = (WebView) _activity.findViewById(R.id.web_view);
		waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(url.contains("token=EC-I"));
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, PaymentSite.answer(url), null);
		ShadowLooper.idleMainLooper();
		assertEquals(_activity.getString(R.string.member_service_error_message_27), dialogText());

		// paid (set by the test alone): HMWS38 confirms the payment and the record shows the tickets
		PaidOrders.setPaid(url.replaceFirst(".*token=EC-", ""));
		Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, PaymentSite.answer(url), null);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_COMPLETED);
		assertEquals(2, ((MobileBookingDataInstance) ((PageBooking) MisPageContainer.instance().getCurrentPage()).getDataInstance()).getFlightSize());
		// the price breakdown counts both of the passenger's tickets, there and back, as the ticket list does
		assertEquals("TWD 16,980.00", ((TextView) _activity.findViewById(R.id.price_info).findViewById(R.id.total_price)).getText().toString());
	}

	@Test
	public void noticesAndFlexibleDates() throws Exception {
		click(R.id.mobile_booking);
		click(R.id.comfirm);
		click(R.id.button4);
		assertEquals(MisPageDefs.PAGE_BOOKING_NOTICE, page());
		click(R.id.button3);
		assertEquals(MisPageDefs.PAGE_BOOKING_NOTE, page());
		assertTrue(((TextView) _activity.findViewById(R.id.note)).getText().toString().startsWith("Changes and refunds"));

		openBookingFrom63(R.id.button2);
		pickAirport(R.id.departure, "TSA");
		pickAirport(R.id.arrival, "HND");
		click(R.id.comfirm);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_SELECT_PRICE);
		// the flexible-dates page shows the grid of the search's answer, the asked days chosen
		MobileBookingDataInstance found = ((PageBooking) MisPageContainer.instance().getCurrentPage()).getDataInstance();
		found.readCalendarInfo(found.emsNode);
		PageBookingSelectElasticity flexible = (PageBookingSelectElasticity) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY);
		flexible.setDataInstance(found);
		MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY, true);
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_ELASTICITY, page());
		ViewGroup grid = (ViewGroup) _activity.findViewById(R.id.content_view);
		assertEquals(2 * found.getCalendarY().size(), grid.getChildCount());
		// a day later both ways: the search runs again for those days
		String departure = found.getCalendarX().get(found.getCalendarX().indexOf(found.getDepartureDate()) + 1);
		String back = found.getCalendarY().get(found.getCalendarY().indexOf(found.getReturnDate()) + 1);
		ViewGroup row = (ViewGroup) grid.getChildAt(2 * found.getCalendarY().indexOf(back));
		row.getChildAt(1 + 2 * found.getCalendarX().indexOf(departure)).performClick();
		click(R.id.comfirm);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_SELECT_PRICE && departure.equals(((PageBooking) MisPageContainer.instance().getCurrentPage()).getDataInstance().getDepartureDate()));
		assertEquals(back, ((PageBooking) MisPageContainer.instance().getCurrentPage()).getDataInstance().getReturnDate());
	}

	@Test
	public void passengersAndDatesAreRefusedOrPutInOrder() throws Exception {
		openBooking(R.id.button1);
		click(R.id.select_passenger);
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_PASSENGER, page());
		// children alone are refused
		tapPassengers("0_0", "1_1");
		click(R.id.comfirm);
		assertEquals(_activity.getString(R.string.mobile_booking_main_err_7), dialogText());
		confirmDialog();
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_PASSENGER, page());
		tapPassengers("0_2");
		click(R.id.comfirm);
		assertEquals(MisPageDefs.PAGE_BOOKING_MAIN, page());
		assertEquals("2", ((TextView) _activity.findViewById(R.id.passenger_ad)).getText().toString());

		// one way, the departure moved past the old return day; asking for a return again puts it two days after
		MobileBookingDataInstance data = ((PageBooking) MisPageContainer.instance().getCurrentPage()).getDataInstance();
		click(R.id.one_way);
		click(R.id.date_selector);
		assertEquals(MisPageDefs.PAGE_BOOKING_SELECT_DATE, page());
		Calendar later = MobileBookingDataInstance.getTimeStamp(data.getReturnDate());
		later.add(Calendar.DATE, 3);
		Field listener = CalendarSelector.class.getDeclaredField("_choice_listener");
		listener.setAccessible(true);
		((CalendarChoiceListener) listener.get(_activity.findViewById(R.id.calendar))).onDateChoiced(later);
		click(R.id.comfirm);
		String departure = new SimpleDateFormat("yyyy-MM-dd").format(later.getTime());
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_MAIN && departure.equals(data.getDepartureDate()) && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(data.getReturnDate().compareTo(departure) < 0);
		click(R.id.with_return);
		later.add(Calendar.DATE, 2);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(later.getTime()), data.getReturnDate());
	}

	@Test
	public void theContactStaysTheOnlyMainContactWhenTheMemberPageIsBuiltAgain() throws Exception {
		openBooking(R.id.button1);
		click(R.id.select_passenger);
		tapPassengers("0_2");
		click(R.id.comfirm);
		pickAirport(R.id.departure, "TSA");
		pickAirport(R.id.arrival, "KHH");
		click(R.id.comfirm);
		waitFor(() -> page() == MisPageDefs.PAGE_BOOKING_SELECT_DEPARTURE_PLANE);
		click(R.id.comfirm);
		confirmDialog();
		click(R.id.comfirm);
		confirmDialog();
		click(com.zalteno.lib.R.id.checkbox);
		click(R.id.not_member_layout);
		click(R.id.comfirm);
		assertEquals(MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO, page());
		MobileBookingDataInstance data = ((PageBooking) MisPageContainer.instance().getCurrentPage()).getDataInstance();
		// the second passenger is the contact; the user goes back to the login page and comes again
		views(PageBookingMemberInfoContactItemView.class).get(0).button.performClick();
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		click(R.id.back);
		assertEquals(MisPageDefs.PAGE_BOOKING_LOGIN, page());
		click(com.zalteno.lib.R.id.checkbox);
		click(R.id.not_member_layout);
		click(R.id.comfirm);
		assertEquals(MisPageDefs.PAGE_BOOKING_INPUT_MEMBER_INFO, page());
		assertEquals("true false", mainContacts(data));
		// the second passenger again: the first one is no longer the main contact
		views(PageBookingMemberInfoContactItemView.class).get(0).button.performClick();
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("false true", mainContacts(data));
	}

	static String mainContacts(MobileBookingDataInstance aData) {
		return ReflectionHelpers.getField(aData.getMemberInfo(0), "_is_main_contact") + " "
				+ ReflectionHelpers.getField(aData.getMemberInfo(1), "_is_main_contact");
	}

	/** Two layout passes of the screen, as the first frames of a phone. */
	void render() {
		View decor = _activity.getWindow().getDecorView();
		for (int i = 0; i < 2; i++) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 1400);
		}
	}

	void tapPassengers(String... aTags) {
		for (String tag : aTags) {
			_activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	static String dialogText() {
		if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
			return "";
		}
		CharSequence message = Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
		return message == null ? "" : message.toString();
	}

	<T> List<T> views(Class<T> aType) {
		List<T> found = new ArrayList<T>();
		collect(_activity.getWindow().getDecorView(), aType, found);
		return found;
	}

	static <T> void collect(View aView, Class<T> aType, List<T> aFound) {
		if (aType.isInstance(aView)) {
			aFound.add(aType.cast(aView));
		}
		for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
			collect(((ViewGroup) aView).getChildAt(i), aType, aFound);
		}
	}
}
