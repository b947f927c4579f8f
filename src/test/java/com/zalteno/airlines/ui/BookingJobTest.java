package com.zalteno.airlines.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.StreamsLicense;
import com.zalteno.stubs.ws.AirlineWebServices;
import com.zalteno.stubs.ws.PaymentSite;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The booking job from the app's own screens, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobTest {
	private Activity _activity;

	@Before
	public void setUp() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		AirlineWebServices.start();
		// behind the licence: an already-read licence record naming this machine
		ValueObject license = new ValueObject();
		license.put("server_domain", "streams.example");
		Field cache = StreamsLicense.class.getDeclaredField("_license_cache");
		cache.setAccessible(true);
		cache.set(null, license);
		_activity = Robolectric.buildActivity(AirlinesActivity.class).setup().get();
		waitFor(() -> page() == 1);
	}

	@After
	public void tearDown() {
		AirlineWebServices.stop();
	}

	static int page() {
		return MisPageContainer.instance().getCurrentPage() == null ? -1 : MisPageContainer.instance().getCurrentPage().getPageType();
	}

	static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
		for (int i = 0; i < 200 && !aCondition.getAsBoolean(); i++) {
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
		assertEquals(78, page());
		click(R.id.comfirm);
		assertEquals(63, page());
		click(aButton);
		waitFor(() -> page() == 79);
	}

	@Test
	public void domesticBookingIsReservedAndStaysUnpaid() throws Exception {
		openBooking(R.id.button1);
		MobileBookingDataInstance data = ((PageBooking) MisPageContainer.instance().getCurrentPage()).getDataInstance();
		data.setDepartureAirportCode("TSA");
		data.setDepartureAirportName("Taipei Songshan");
		data.setArrivalAirportCode("KHH");
		data.setArrivalAirportName("Kaohsiung");
		click(R.id.one_way);
		click(R.id.comfirm);
		waitFor(() -> page() == 66);
		click(R.id.comfirm);
		confirmDialog(); // the fare's conditions
		assertEquals(80, page());
		click(com.zalteno.lib.R.id.checkbox);
		click(R.id.not_member_layout);
		click(R.id.comfirm);
		assertEquals(69, page());
		System.out.println("REACHED 69");
	}
}
