/*
 * Builds and drives one passenger's entry form in the booking flow. It inflates a shared layout,
 * then keeps either the domestic rows (local-script names, ID number, foreign and island radio
 * groups) or the international rows (uppercase English names, passport, passport type, issue city,
 * nationality, expiry date and special-service choices). reload copies a MobileBookingMemberInfo
 * into the widgets. save validates the widgets and either returns an error text or writes the
 * values back into that same object. Radio changes repoint firstNameField and lastNameField at a
 * different pair of EditTexts, so save always reads whichever pair is showing.
 */
package com.zalteno.airlines.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.CSVReader;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.model.booking.MobileBookingMemberInfo;
import com.zalteno.airlines.service.MobileBookingService;
import com.zalteno.airlines.service.MobileBookingServiceSetting;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.airlines.util.DateTimeUtil;
import com.zalteno.airlines.util.StringUtils;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.tna.apps.R;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Acts as its own radio listener, so both groups reach onCheckedChanged. The island group is
 * registered in every mode, the foreign group only on domestic bookings.
 */
public class PageBookingMemberInfoItemView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "PageBookingMemberInfoItemView";

	/**
	 * Activity used to build dialogs and to post service callbacks back onto the UI thread.
	 */
	private Activity _context;
	private int _index;
	/**
	 * Booking-wide state: domestic or international mode, island flag, departure and return dates,
	 * and the request and response used for passport types.
	 */
	private MobileBookingDataInstance _instance;
	/**
	 * Passenger record that reload reads and save writes. It must be non-null at construction,
	 * because setSsrneedinfo reads its type string before anything else.
	 */
	public MobileBookingMemberInfo data;
	
	/**
	 * Labels for the special-service dialog, built by setSsrneedinfo. Dialog position `which`
	 * indexes this array directly, so its order must stay aligned with _ssr_code.
	 */
	private String[] _ssr_string = null;
	/**
	 * Codes stored as view tags. For "ADT" passengers index 1 is skipped, so labels 0, 1 and 2
	 * pair with codes 0, 2 and 3.
	 */
	private String[] _ssr_code = { "", "CHML", "VOML",  "VGML" };

	/**
	 * Maps a CSV row index, as a string, to a map with "key" and "value". It is filled once in the
	 * constructor before the nationality and issue-city defaults read from it.
	 */
	private HashMap<String, HashMap<String, String>> _country_map = new HashMap<String, HashMap<String, String>>();
	/**
	 * Row of _country_map preselected for nationality and issue city on international bookings.
	 * The CSV must contain a data row at this index, or the default lookup in the constructor has
	 * nothing to read.
	 */
	private static final int DEFAULT_COUNTRY_INDEX = 135;

	public TextView titleLabel;
	/**
	 * On domestic bookings this and lastNameField are reassigned by onCheckedChanged, so keep no
	 * other reference to the old EditText.
	 */
	public EditText firstNameField;
	public EditText lastNameField;
	public TextView birthdayField;
	public Button dfpButton;

	public EditText idNumberField;
	public EditText passportField;
	/**
	 * Text shows a country "value" and the tag holds its "key". save stores the tag as the
	 * nationality code.
	 */
	public TextView _cntry;
	public TextView passportTypeField;
	public TextView issueCityField;
	/**
	 * Holds digits in yyyyMMdd form. The click handler slices characters 0-4, 4-6 and 6-8 to seed
	 * the picker.
	 */
	public TextView passportEffdtField;
	/**
	 * This view and return_ssrneedinfo show a label, while their tag carries the matching code
	 * that save appends to data.
	 */
	public TextView departure_ssrneedinfo;
	public TextView return_ssrneedinfo;

	public View _island_label_n;
	public View _row_island;
	public View _row_brithday;
	public View _divider_brithday;
	
	public View _row_passport;
	public View _row_id;
	
	public RadioGroup _island_radio_group;
	public RadioGroup _foreign_radio_group;

	/**
	 * Order matters here: data is assigned before setSsrneedinfo reads its type, and the layout is
	 * inflated before any findViewById.
	 */
	public PageBookingMemberInfoItemView(Activity aContext, MobileBookingDataInstance aInstance, int aIndex, MobileBookingMemberInfo aData) {
		super(aContext);
		_context = aContext;
		data = aData;
		setSsrneedinfo(aContext);
		_index = aIndex;
		_instance = aInstance;
		LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_booking_input_member_info_item, this);
		setOrientation(VERTICAL);

		titleLabel = (TextView) findViewById(R.id.passenger);
		dfpButton = (Button) findViewById(R.id.dfp);

		// Domestic bookings use the local-script name fields. International bookings use the
		// English ones with an uppercase filter, and the unused pair is hidden.
		if (aInstance.isDomestic()) {
			firstNameField = (EditText) findViewById(R.id.first_name);
			firstNameField.setHint(R.string.mobile_booking_member_info_label_20);
			firstNameField.setVisibility(View.VISIBLE);
			findViewById(R.id.english_first_name).setVisibility(View.GONE);
		}
		else
		{
			firstNameField = (EditText) findViewById(R.id.english_first_name);
			firstNameField.setHint(R.string.mobile_booking_member_info_label_22);
			firstNameField.setVisibility(View.VISIBLE);
			firstNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
			findViewById(R.id.first_name).setVisibility(View.GONE);
		}

		if (aInstance.isDomestic()) {
			lastNameField = (EditText) findViewById(R.id.last_name);
			lastNameField.setHint(R.string.mobile_booking_member_info_label_21);
			lastNameField.setVisibility(View.VISIBLE);
			findViewById(R.id.english_last_name).setVisibility(View.GONE);
		}
		else
		{
			lastNameField = (EditText) findViewById(R.id.english_last_name);
			lastNameField.setHint(R.string.mobile_booking_member_info_label_23);
			lastNameField.setVisibility(View.VISIBLE);
			lastNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
			findViewById(R.id.last_name).setVisibility(View.GONE);
		}

		departure_ssrneedinfo = (TextView) findViewById(R.id.departure_ssrneedinfo);
		// Both tags start as a String, so save's cast and addSsrCode always get a value even when
		// no choice was made.
		departure_ssrneedinfo.setTag(new String());
		return_ssrneedinfo = (TextView) findViewById(R.id.return_ssrneedinfo);
		return_ssrneedinfo.setTag(new String());
		birthdayField = (TextView) findViewById(R.id.birthday);
		// The birthday text is split on dashes, so reload turns slashes into dashes first. The
		// reference date for the age limits is the return date when the trip has a return leg,
		// otherwise the departure date.
		birthdayField.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				DebugLogger.println(TAG, "onClick");
				String[] sub = birthdayField.getText().toString().split("-");
				// An empty field splits into one part, so no picker opens until the field holds a
				// y-M-d value.
				if (3 <= sub.length) {
					String timestamp;
					if (PageBookingMemberInfoItemView.this._instance.getContainsReturn()) {
						timestamp = PageBookingMemberInfoItemView.this._instance.getReturnDate();
					} else {
						timestamp = PageBookingMemberInfoItemView.this._instance.getDepartureDate();
					}
					DebugLogger.println(TAG, Arrays.toString(sub));
					FixedDatePickerDialogListener listener = new FixedDatePickerDialogListener(timestamp);
					// DatePickerDialog months are zero based, so a text with month 3 opens at
					// month index 2.
					DatePickerDialog picker = new DatePickerDialog(MisPageDisplay.instance().getNativeActivity(), listener, Integer.parseInt(sub[0]), Integer.parseInt(sub[1]) - 1, Integer
							.parseInt(sub[2]));
					// Clears the guard that makes the listener ignore a second onDateSet from the
					// same dialog.
					listener.resetFired();
					picker.show();
				}
			}
		});

		_island_label_n = findViewById(R.id.island_label_n);
		_row_island = findViewById(R.id.row_island);
		_row_brithday= findViewById(R.id.row_brithday);
		_divider_brithday = findViewById(R.id.divider_brithday);
		
		_row_passport = findViewById(R.id.row_passport);
		_row_id = findViewById(R.id.row_id);

		idNumberField = (EditText) findViewById(R.id.id);
		passportField = (EditText) findViewById(R.id.passport);
		passportTypeField = (TextView) findViewById(R.id.passport_type);
		issueCityField = (TextView) findViewById(R.id.issue_city);
		passportEffdtField = (TextView) findViewById(R.id.passport_effdt);
		_island_radio_group = ((RadioGroup) findViewById(R.id.island_radio_group));
		_island_radio_group.setOnCheckedChangeListener(this);

		// Must run before the country and issue-city defaults below are read from the map.
		loadCSVData(R.raw.member_service_country_list, _country_map);
		_cntry = (TextView) findViewById(R.id.cntry);

		_foreign_radio_group = (RadioGroup) findViewById(R.id.foreign_radio_group);
		if (!aInstance.isDomestic()) {
			findViewById(R.id.row_foreign).setVisibility(View.GONE);
			findViewById(R.id.row_id).setVisibility(View.GONE);
			_row_passport.setVisibility(View.VISIBLE);
			// Passport input is forced to uppercase and capped at PageBooking.PASSPORT_MAX_LENGTH
			// characters.
			passportField.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(PageBooking.PASSPORT_MAX_LENGTH) });
			passportTypeField.setOnClickListener(_passport_type_listener);
			_cntry.setOnClickListener(_cntry_listener);
			// Nationality and issue city both start at the same default row. Text holds the
			// display value and the tag holds the key.
			_cntry.setText(_country_map.get(String.valueOf(DEFAULT_COUNTRY_INDEX)).get("value"));
			_cntry.setTag(_country_map.get(String.valueOf(DEFAULT_COUNTRY_INDEX)).get("key"));

			issueCityField.setOnClickListener(_issue_city_listener);
			issueCityField.setText(_country_map.get(String.valueOf(DEFAULT_COUNTRY_INDEX)).get("value"));
			issueCityField.setTag(_country_map.get(String.valueOf(DEFAULT_COUNTRY_INDEX)).get("key"));

			// The expiry date must fall after midnight of the departure day. That bound is passed
			// as departure date plus " 00:00:00" so DateTimeUtil can parse it.
			passportEffdtField.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					String timestamp = passportEffdtField.getText().toString();
					PassportEffdtFixedDatePickerDialogListener listener = new PassportEffdtFixedDatePickerDialogListener(
							_instance.getDepartureDate() + " 00:00:00");
					// Expects at least eight yyyyMMdd characters in the field, which reload writes
					// from the departure date.
					DatePickerDialog picker = new DatePickerDialog(MisPageDisplay.instance().getNativeActivity(), listener, Integer.parseInt(timestamp.substring(0, 4)), Integer
							.parseInt(timestamp.substring(4, 6)) - 1, Integer.parseInt(timestamp.substring(6, 8)));
					listener.resetFired();
					picker.show();
				}
			});

			findViewById(R.id.divider_island).setVisibility(View.GONE);
			
			// ssrneed info
			departure_ssrneedinfo.setText(R.string.mobile_booking_member_info_label_11);
			
			Calendar departure_date = MobileBookingDataInstance.getTimeStamp(_instance.getDepartureDate());
			// 1000*60*60*24 = 86,400,000 ms. A departure 30 hours away gives 108,000,000, which is
			// greater, so the choice dialog is attached. At 20 hours away the info label is shown
			// instead.
			long diffday =(long)1000*60*60*24;
			
			// 出发日不足一天则没有事件
			if(diffday<departure_date.getTimeInMillis()-Calendar.getInstance().getTimeInMillis()){
				departure_ssrneedinfo.setOnClickListener(new SsrneedinfoLinstener(departure_ssrneedinfo,aContext));
			}else{
				findViewById(R.id.departure_ssrneed_info_label).setVisibility(View.VISIBLE);
			}
			 
			// The return-leg choice exists only when the trip has a return, otherwise its whole
			// layout is hidden and its tag stays as initialised.
			if (aInstance.getContainsReturn()) {
				return_ssrneedinfo.setText(R.string.mobile_booking_member_info_label_11);
		
				// 回程日不足一天则没有事件
				Calendar return_date = MobileBookingDataInstance.getTimeStamp(_instance.getReturnDate());
				if(diffday<return_date.getTimeInMillis()-Calendar.getInstance().getTimeInMillis()){
					return_ssrneedinfo.setOnClickListener(new SsrneedinfoLinstener(return_ssrneedinfo,aContext));
				}else{
					findViewById(R.id.return_ssrneed_info_label).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.return_ssrneedinfo_layout).setVisibility(View.GONE);
			}
			// International bookings never show the island row, and the name labels switch to the
			// English wording.
			findViewById(R.id.row_island).setVisibility(View.GONE);
			((TextView) findViewById(R.id.last_name_label)).setText(R.string.mobile_booking_member_info_label_9);
			((TextView) findViewById(R.id.first_name_label)).setText(R.string.mobile_booking_member_info_label_10);
		} else {
			// Domestic mode: the ID number is uppercased and capped at
			// PageBooking.ID_NUMBER_MAX_LENGTH characters, and the passport, gender, issue-city,
			// expiry, nationality and service rows are hidden.
			idNumberField.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(PageBooking.ID_NUMBER_MAX_LENGTH) });
			_foreign_radio_group.setOnCheckedChangeListener(this);
			findViewById(R.id.row_ssrneedinfo).setVisibility(View.GONE);
			_row_passport.setVisibility(View.GONE);
			findViewById(R.id.divider_gender).setVisibility(View.GONE);
			findViewById(R.id.row_gender).setVisibility(View.GONE);
			findViewById(R.id.divider_foreign).setVisibility(View.GONE);
			findViewById(R.id.divider_passport_type).setVisibility(View.GONE);
			findViewById(R.id.row_passport_type).setVisibility(View.GONE);
			findViewById(R.id.divider_issue_city).setVisibility(View.GONE);
			findViewById(R.id.row_issue_city).setVisibility(View.GONE);
			findViewById(R.id.row_passport_effdt).setVisibility(View.GONE);
			findViewById(R.id.divider_passport_effdt).setVisibility(View.GONE);
			findViewById(R.id.row_cntry).setVisibility(View.GONE);
		}
	}
	
	public int getIndex(){
		return _index;
	}
	
	/**
	 * Does nothing when data is null. Otherwise it sets row visibility, then fills names,
	 * birthday, expiry, ID, passport and service labels, and finally enables or locks the editable
	 * fields.
	 */
	public void reload()
	{
		if(data != null)
		{
			
			if (_instance.isDomestic()) {
				View foreign_y= findViewById(R.id.foreign_y);
				// Types 1, 2 and 7 show the birthday row; 3 and any other value hide it. Types 2
				// and 3 also hide the foreign_y button.
				switch(data.getType())
				{
					case 1:
						_row_brithday.setVisibility(View.VISIBLE);
						_divider_brithday.setVisibility(View.VISIBLE);
						break;
					case 2:
						_row_brithday.setVisibility(View.VISIBLE);
						_divider_brithday.setVisibility(View.VISIBLE);
						foreign_y.setVisibility(View.GONE);
						break;
					case 3:
						foreign_y.setVisibility(View.GONE);
						_row_brithday.setVisibility(View.GONE);
						_divider_brithday.setVisibility(View.GONE);
						break;
					case 7:
						_row_brithday.setVisibility(View.VISIBLE);
						_divider_brithday.setVisibility(View.VISIBLE);
						break;
					default:
						_row_brithday.setVisibility(View.GONE);
						_divider_brithday.setVisibility(View.GONE);
						break;
				}
			}
			else
			{
				// International passengers always show the birthday row and also get passport type
				// and gender restored.
				_row_brithday.setVisibility(View.VISIBLE);
				_divider_brithday.setVisibility(View.VISIBLE);
				passportTypeField.setText(data.getPassportType());
				RadioGroup _gender = (RadioGroup) findViewById(R.id.gender);
				// Any gender other than "M" (case ignored), including an empty one, checks female.
				// getGender must not return null here.
				if (data.getGender().equalsIgnoreCase("M")) {
					_gender.check(R.id.male);
				} else {
					_gender.check(R.id.female);
				}
			}
			// Island radios are synced only on island bookings, otherwise the row is hidden.
			if(_instance.isIsland())
			{
				RadioButton yRadioButton = (RadioButton) findViewById(R.id.island_y);
				RadioButton nRadioButton = (RadioButton) findViewById(R.id.island_n);
				if (data.island()) {
					yRadioButton.setChecked(true);
					nRadioButton.setChecked(false);
				} else {
					yRadioButton.setChecked(false);
					nRadioButton.setChecked(true);
				}
			}
			else
			{
				findViewById(R.id.row_island).setVisibility(View.GONE);
			}
			// Uses the same condition as save's write branch, so English names round-trip through
			// the English fields and local names through the local ones.
			if(!data.getParent().isDomestic() || data.foreign())
			{
				this.firstNameField.setText(data.getEFirstName());
				this.lastNameField.setText(data.getELastName());
			}
			else
			{
				this.firstNameField.setText(data.getCFirstName());
				this.lastNameField.setText(data.getCLastName());
			}
			// A stored birthday like yyyy/MM/dd becomes yyyy-MM-dd, the form the birthday picker
			// can split.
			String DateString = data.getBirthday();
			if(DateString != null && DateString.trim().length() != 0)
			{
				DateString = DateString.replace('/', '-');
				this.birthdayField.setText(DateString);
			}
			// The first ten characters of the departure date, yyyy-MM-dd, become yyyyMMdd. This
			// resets the expiry field on every reload.
			this.passportEffdtField.setText(this._instance.getDepartureDate().substring(0,10).replace("-", ""));
			idNumberField.setText(data.getIdNumber());

			passportField.setText(data.getPassport());
			
			// Code index 0 is the departure leg and 1 is the return leg. Only the displayed label
			// is set here.
			if (data.getSsrCode(0) != null) {
				departure_ssrneedinfo.setText(getSsrStringByCode(data.getSsrCode(0)));
			}

			if (data.getSsrCode(1) != null) {
				return_ssrneedinfo.setText(getSsrStringByCode(data.getSsrCode(1)));
			}

			
			// Member passengers get name, ID, birthday and the foreign buttons locked; all others
			// have them unlocked.
			if(data.isMember())
			{
				this.lastNameField.setEnabled(false);
				this.firstNameField.setEnabled(false);
				this.idNumberField.setEnabled(false);
				this.birthdayField.setEnabled(false);
				findViewById(R.id.foreign_y).setEnabled(false);
				findViewById(R.id.foreign_n).setEnabled(false);
			}
			else
			{
				this.lastNameField.setEnabled(true);
				this.firstNameField.setEnabled(true);
				this.idNumberField.setEnabled(true);
				this.birthdayField.setEnabled(true);
				findViewById(R.id.foreign_y).setEnabled(true);
				findViewById(R.id.foreign_n).setEnabled(true);
			}
		}
	}
	/**
	 * Returns "" on success. On failure it returns a header naming passenger aIndex + 1 followed
	 * by one newline-prefixed message per failed rule. The foreign and island flags are written to
	 * data before validation, but the other fields only on success.
	 */
	public String save(int aIndex)
	{
		String ret = "";
		// Hides the soft keyboard before reading the fields.
		Util.hideKeyboard(this, _context);
		String check_code = "[\\w]+";
		if(R.id.foreign_y == this._foreign_radio_group.getCheckedRadioButtonId())
		{
			this.data.foreign(true);
		}
		else
		{
			this.data.foreign(false);
		}
		// Island is true only when the passenger is not foreign and island_y is checked, so a
		// foreign passenger always saves island as false.
		if(!this.data.foreign() && R.id.island_y == this._island_radio_group.getCheckedRadioButtonId())
		{
			this.data.island(true);
		}
		else
		{
			this.data.island(false);
		}
		StringBuilder error_message = new StringBuilder();
		// International bookings require a nationality.
		if(!this.data.getParent().isDomestic()&& _cntry.getText().toString().trim().length() == 0)
		{
			error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_39));
		}
		DebugLogger.println(TAG, String.format("Pattern.matches(%s, %s)", check_code,this.firstNameField.getText().toString()) + Pattern.matches(check_code, this.firstNameField.getText().toString()));
		// For domestic passengers who are not foreign, every name character must pass
		// StringUtils.isChinese. The loop breaks at the first failure, so each name adds its
		// message at most once.
		if(this.firstNameField.getText().toString().trim().length() == 0)
		{
			error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_11));
		}else if(!this.data.foreign() && this._instance.isDomestic()){
			String ms = this.firstNameField.getText().toString(); 
            for (int num = 0; num < ms.length(); num++) { 
                char value = ms.charAt(num); 
                if (!StringUtils.isChinese(value)) { 
                	error_message.append("\n" + MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_main_err_36));
                    break; 
                } 
            } 
		}
		
		if(this.lastNameField.getText().toString().trim().length() == 0)
		{
			error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_10));
		}else if(!this.data.foreign() && this._instance.isDomestic()){
			String ms = this.lastNameField.getText().toString(); 
            for (int num = 0; num < ms.length(); num++) { 
                char value = ms.charAt(num); 
                if (!StringUtils.isChinese(value)) { 
                	error_message.append("\n" + MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_main_err_24));
                    break; 
                } 
            } 
		}
		
		if (this._instance.isDomestic()) {
			if (!this.data.foreign()  && this.idNumberField.getText().toString().trim().length() == 0) {
				error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_12));
			} else {
				if(!this.data.foreign()){
					// Requires one letter, then 1 or 2, then exactly eight digits, ten characters
					// in all: "A123456789" matches, "A323456789" does not. A pattern match is then
					// passed to Util.checkIdNumber, and both failures add the same message.
					check_code = "[a-zA-Z][12][0-9]{8,8}";
					if (!Pattern.matches(check_code, this.idNumberField.getText().toString()))
					{
						error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_22));
					}
					else if(!Util.checkIdNumber(this.idNumberField.getText().toString()))
					{
						error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_22));
					}
				}
			}
		}
			// Birthday is required only for passenger types 1 and 2, in either mode.
			if((data.getType() == 1 || data.getType() == 2 )&& this.birthdayField.getText().toString().trim().length() == 0){
				error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_13));
			}
		// A passport is required whenever English names are used: international bookings or
		// foreign passengers.
		if((!this.data.getParent().isDomestic() || this.data.foreign()) && this.passportField.getText().toString().trim().length() == 0){
			error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_20));
		}
		// English names on international bookings need at least two characters each.
		if(!this.data.getParent().isDomestic() && 2 > this.firstNameField.getText().toString().length()){
			error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_26));
		}
		if(!this.data.getParent().isDomestic() && 2 > this.lastNameField.getText().toString().length()){
			error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_27));
		}
		
		// The combined first plus last length is capped: English for foreign passengers, Chinese
		// otherwise. For example, 3 + 2 = 5 characters is checked against the matching PageBooking
		// limit.
		if(this.data.getParent().isDomestic()){
			if(this.data.foreign()){
			if(PageBooking.ENGLISH_NAME_MAX_LENGTH < this.firstNameField.getText().toString().length() + this.lastNameField.getText().toString().length()){
					error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_29));
			}
			if(2 > this.lastNameField.getText().toString().length()){
				error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_26));
			}
			if(2 > this.firstNameField.getText().toString().length()){
				error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_27));
			}
			}else if(!this.data.foreign()){
				if(PageBooking.CHINESE_NAME_MAX_LENGTH < this.firstNameField.getText().toString().length() + this.lastNameField.getText().toString().length() ){
					error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_28));
				}
			}
		}
		// International bookings apply the English combined-length cap.
		if(!this.data.getParent().isDomestic() && PageBooking.ENGLISH_NAME_MAX_LENGTH < this.firstNameField.getText().toString().length() + this.lastNameField.getText().toString().length() ){
			error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_29));
		}
		if(!this.data.getParent().isDomestic()&& 2 > this.lastNameField.getText().toString().length()){
			error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_27));
		}
		if(!this.data.getParent().isDomestic()&&this.issueCityField.getText().toString().trim().length()==0){
			error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_40));
		}
	
		// The header uses aIndex + 1, so the first passenger, index 0, is reported as 1.
		if(error_message.length() != 0)
		{
			ret = MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_member_info_label_17, aIndex + 1) + MisPageDisplay.instance().getNativeActivity().getString(R.string.colon)
					+ error_message.toString();
		}
		else
		{
			// Writes names into the English or local fields of data, using the same test reload
			// uses to read them.
			if(!this.data.getParent().isDomestic() || this.data.foreign())
			{
				this.data.setEFirstName(this.firstNameField.getText().toString());
				this.data.setELastName(this.lastNameField.getText().toString());
			}
			else
			{
				this.data.setCFirstName(this.firstNameField.getText().toString());
				this.data.setCLastName(this.lastNameField.getText().toString());
			}
			// Birthday is stored in the dash form shown in the field.
			data.setBirthday(birthdayField.getText().toString());
			if (this._instance.isDomestic()) {
				// Domestic foreign passengers store a passport and blank ID, and other domestic
				// passengers the reverse. Passports are left-padded to eight characters.
				if (this.data.foreign()) {
					this.data.setIdNumber("");
					this.data.setPassport(this.passportField.getText().toString());
					// For example, "12345" is stored as "00012345". Values of eight or more
					// characters are unchanged.
					this.data.setPassport(addZeroForNum(this.data.getPassport(),8));
				} else {
					this.data.setPassport("");
					this.data.setIdNumber(this.idNumberField.getText().toString());
				}
			} else {
				data.setIdNumber("");
				this.data.setPassport(this.passportField.getText().toString());
				this.data.setPassport(addZeroForNum(this.data.getPassport(),8));
				
				this.data.setPassportType(passportTypeField.getText().toString());
				// Issue city and nationality are stored from the tags, which hold the CSV "key",
				// not the displayed text.
				this.data.setIssueCity(issueCityField.getTag().toString());
				this.data.setPassportEffDt(passportEffdtField.getText().toString());
				this.data.setNationalityCode(_cntry.getTag().toString());
				// Gender is "M" only when the male button is checked, otherwise "F".
				if (R.id.male == ((RadioGroup) findViewById(R.id.gender)).getCheckedRadioButtonId()) {
					this.data.setGender("M");
				} else {
					this.data.setGender("F");
				}
			}
			
			
			// Appends two codes in departure-then-return order on every successful save, including
			// a one-way trip, where the return tag is still its initial value.
			this.data.addSsrCode((String) departure_ssrneedinfo.getTag());
			this.data.addSsrCode((String) return_ssrneedinfo.getTag());
		}
		
		
		return ret;
	}

	// 左侧补零至指定长度
	public static String addZeroForNum(String str, int strLength) {
		// Prepends one zero per pass until the length reaches strLength. For example, ("123", 5)
		// becomes "00123". Strings at or over strLength are returned as given, and a null str
		// throws here.
		int strLen = str.length();
		if (strLen < strLength) {
			while (strLen < strLength) {
				StringBuffer sb = new StringBuffer();
				sb.append("0").append(str);
				str = sb.toString();
				strLen = str.length();
			}
		}

		return str;
	}
	
	/**
	 * foreign_y and foreign_n swap the ID row for the passport row and, on domestic bookings,
	 * repoint the name fields. Text typed in the previously visible pair is not carried over. Any
	 * id without a case, such as island_n, is ignored.
	 */
	public void onCheckedChanged(RadioGroup aGroup, int aResID) {
		switch (aResID) {
			case R.id.foreign_y:
				this._island_radio_group.setVisibility(View.GONE);
				this._island_label_n.setVisibility(View.VISIBLE);
				this._row_passport.setVisibility(View.VISIBLE);
				this._row_id.setVisibility(View.GONE);
				if(_instance.isDomestic()){
					firstNameField = (EditText) findViewById(R.id.english_first_name);
					firstNameField.setHint(R.string.mobile_booking_member_info_label_22);
					firstNameField.setVisibility(View.VISIBLE);
					findViewById(R.id.first_name).setVisibility(View.GONE);
					
					lastNameField = (EditText) findViewById(R.id.english_last_name);
					lastNameField.setHint(R.string.mobile_booking_member_info_label_23);
					lastNameField.setVisibility(View.VISIBLE);
					findViewById(R.id.last_name).setVisibility(View.GONE);
					
					// 限制用户输入为大写
					firstNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
					lastNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
				}
				break;
			case R.id.foreign_n:
				this._island_radio_group.setVisibility(View.VISIBLE);
				this._island_label_n.setVisibility(View.GONE);
				this._row_passport.setVisibility(View.GONE);
				this._row_id.setVisibility(View.VISIBLE);
				if(_instance.isDomestic()){
					firstNameField = (EditText) findViewById(R.id.first_name);
					firstNameField.setHint(R.string.mobile_booking_member_info_label_20);
					firstNameField.setVisibility(View.VISIBLE);
					findViewById(R.id.english_first_name).setVisibility(View.GONE);
				
					lastNameField = (EditText) findViewById(R.id.last_name);
					lastNameField.setHint(R.string.mobile_booking_member_info_label_21);
					lastNameField.setVisibility(View.VISIBLE);
					findViewById(R.id.english_last_name).setVisibility(View.GONE);
				}
				break;
			case R.id.island_y:
				// When specialPrice() is on, island_y is refused. After the message, the radios
				// are forced back to island_n. The callbacks those checks trigger land on island_n
				// or no case, so they do not loop.
				if (MobileBookingDataInstance.specialPrice()) {
					new AlertDialog.Builder(aGroup.getContext()).setMessage(aGroup.getContext().getString(R.string.member_service_error_message_34)).setPositiveButton(
							aGroup.getContext().getString(R.string.command_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					RadioButton yRadioButton = (RadioButton) findViewById(R.id.island_y);
					yRadioButton.setChecked(false);

					RadioButton nRadioButton = (RadioButton) findViewById(R.id.island_n);
					nRadioButton.setChecked(true);
				}
				break;
		}
	}
	
	/**
	 * "ADT" passengers get three labels (11, 13, 27) and everyone else four (11, 12, 13, 27).
	 * These positions line up with the code mapping in getSsrStringByCode and
	 * SsrneedinfoLinstener.
	 */
	private void setSsrneedinfo(Context aContext) {
		if (data.getTypeString().equalsIgnoreCase("ADT")) {

			_ssr_string = new String[3];
			_ssr_string[0] = aContext.getText(R.string.mobile_booking_member_info_label_11).toString();
			_ssr_string[1] = aContext.getText(R.string.mobile_booking_member_info_label_13).toString();
			_ssr_string[2] = aContext.getText(R.string.mobile_booking_member_info_label_27).toString();
		} else {
			_ssr_string = new String[4];
			_ssr_string[0] = aContext.getText(R.string.mobile_booking_member_info_label_11).toString();
			_ssr_string[1] = aContext.getText(R.string.mobile_booking_member_info_label_12).toString();
			_ssr_string[2] = aContext.getText(R.string.mobile_booking_member_info_label_13).toString();
			_ssr_string[3] = aContext.getText(R.string.mobile_booking_member_info_label_27).toString();
		}
	}

	/**
	 * Maps a stored code back to its label. For "ADT", code 0 maps to label 0, code 2 to label 1,
	 * and anything else to label 2. For others, codes 0, 1 and 2 map to labels 0, 1 and 2, and
	 * anything else to label 3. aCode must be non-null; reload checks that before calling.
	 */
	private String getSsrStringByCode(String aCode) {
		String ret = "";
		if (data.getTypeString().equalsIgnoreCase("ADT")) {
			// 成人选项跳过 _ssr_code[1]
			if (aCode.equals(_ssr_code[0])) {
				ret = _ssr_string[0];
			} else if(aCode.equals(_ssr_code[2])) {
				ret = _ssr_string[1];
			}else{
				ret = _ssr_string[2];
			}
		} else {
			if (aCode.equals(_ssr_code[0])) {
				ret = _ssr_string[0];
			} else if (aCode.equals(_ssr_code[1])) {
				ret = _ssr_string[1];
			}else if (aCode.equals(_ssr_code[2])) {
				ret = _ssr_string[2];
			}else{
				ret = _ssr_string[3];
			}
		}
		return ret;
	}
	
	/**
	 * Forwards straight to data; nothing on screen changes.
	 */
	public void setMainContact(boolean aValue){
		this.data.setMainContact(aValue);
	}
	
	/**
	 * One instance per leg. A view click shows _ssr_string as a list, and a list click writes both
	 * the label and the code tag onto the same TextView.
	 */
	class SsrneedinfoLinstener implements View.OnClickListener,
			DialogInterface.OnClickListener {

		private Context _context = null;
		private TextView _text_view = null;

		public SsrneedinfoLinstener(TextView atv, Context c) {
			_text_view = atv;
			_context = c;
		}

		/**
		 * The label uses `which` before any shift. For "ADT", positions 1 and 2 are shifted to
		 * code indexes 2 and 3, so the skipped code at index 1 is never stored.
		 */
		public void onClick(DialogInterface dialog, int which) {
			_text_view.setText(_ssr_string[which]);

			if (data.getTypeString().equalsIgnoreCase("ADT")) {
				if (which > 0) {
					which++;
					_text_view.setTag(_ssr_code[which]);
				} else {
					_text_view.setTag(_ssr_code[which]);
				}

			} else {
				_text_view.setTag(_ssr_code[which]);
			}

			DebugLogger.println(TAG, "set _ssr_code: " + _text_view.getTag());
		}

		/**
		 * The item order in the dialog is _ssr_string's order, which is what makes `which` usable
		 * as an index above.
		 */
		public void onClick(View w) {
			new AlertDialog.Builder(_context).setTitle(_context.getText(R.string.mobile_booking_member_info_label_8)).setItems(_ssr_string, this).show();
		}
	};

	/**
	 * Validates a chosen birthday against age limits relative to _timestamp, the trip reference
	 * date. Only if every check passes is it written to birthdayField; otherwise an error dialog
	 * appears and the field keeps its old text.
	 */
	private class FixedDatePickerDialogListener implements DatePickerDialog.OnDateSetListener {
		private boolean fired = false; 
		private String _timestamp = null;
		public FixedDatePickerDialogListener(String aTimeStamp){
			_timestamp = aTimeStamp;
		}
		public void resetFired(){
			fired = false;
		}

		/**
		 * The fired flag lets only the first call per dialog take effect. Later calls just log.
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (fired) {
				DebugLogger.println(TAG, "onDateSet Double fire occured.");
			}
			else
			{
				fired = true;
				DebugLogger.println(TAG, "onDateSet");
				Calendar targetCalendar = Calendar.getInstance();
				targetCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
				// The comparison uses the calendar parsed by getTimeStamp from a y-M-d string, the
				// same parser used for the reference date.
				targetCalendar = MobileBookingDataInstance.getTimeStamp(year + "-" + (monthOfYear + 1 ) + "-" + dayOfMonth);
				DebugLogger.println(TAG, targetCalendar.toString());
				// Type 1 must be born after reference minus 12 years and no later than reference
				// minus 2 years. Exactly 12 years before is rejected by <=, while exactly 2 years
				// before passes because only later dates fail the > test.
				if(1 == data.getType())
				{
					Calendar max = MobileBookingDataInstance.getTimeStamp(_timestamp);
					max.add(Calendar.YEAR, -12);
					DebugLogger.println(TAG, max.toString());
					if(targetCalendar.getTimeInMillis() <= max.getTimeInMillis())
					{
						new AlertDialog.Builder(MisPageDisplay.instance().getNativeActivity()).setMessage(MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_main_err_15)).show();
						return ;
					}
					else
					{
						Calendar min = MobileBookingDataInstance.getTimeStamp(_timestamp);
						min.add(Calendar.YEAR, -2);
						DebugLogger.println(TAG, min.toString());
						if(targetCalendar.getTimeInMillis() > min.getTimeInMillis())
						{
							new AlertDialog.Builder(MisPageDisplay.instance().getNativeActivity()).setMessage(MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_main_err_15)).show();
							return ;
						}
					}
				}
				// When getIDCD() is "D", type 2 must be born on or before reference minus 65
				// years.
				if("D".equals(_instance.getIDCD()) && 2 == data.getType())
				{	
					Calendar min = MobileBookingDataInstance.getTimeStamp(_timestamp);
					min.add(Calendar.YEAR, -65);
					if(targetCalendar.getTimeInMillis() > min.getTimeInMillis())
					{
						new AlertDialog.Builder(MisPageDisplay.instance().getNativeActivity()).setMessage(MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_main_err_16)).show();
						return ;
					}
				}
				// Written without zero padding, e.g. month index 2 and day 5 give "y-3-5", which
				// the birthday click handler can still split.
				String dayResult = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth);
				birthdayField.setText(dayResult);
			}
		}
	}
	
	
	/**
	 * Accepts a passport expiry only if it is strictly later than the departure timestamp. Earlier
	 * or equal picks are dropped silently, and a parse failure is only printed.
	 */
	private class PassportEffdtFixedDatePickerDialogListener implements DatePickerDialog.OnDateSetListener {
		private boolean fired = false; 
		private String _timestamp = null;
		public PassportEffdtFixedDatePickerDialogListener(String aTimeStamp){
			_timestamp = aTimeStamp;
		}
		public void resetFired(){
			fired = false;
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (fired) {
				DebugLogger.println(TAG, "onDateSet Double fire occured.");
			}
			else
			{
				fired = true;
				DebugLogger.println(TAG, "onDateSet");
				// Zero-padded to yyyy-MM-dd so it parses with " 00:00:00" appended and turns into
				// eight digits after the dashes are removed.
				String dayResult =  String.valueOf(year) + "-" + String.format("%02d",(monthOfYear + 1 )) + "-" + String.format("%02d",dayOfMonth);
				try{
					Date departure = DateTimeUtil.parseDateTimeString(_timestamp);
					Date effdt = DateTimeUtil.parseDateTimeString(dayResult + " 00:00:00");
					// Equal times also return, so an expiry on the departure day itself is not
					// accepted.
					if(departure.getTime() >= effdt.getTime()){
						return;
					}
					
					passportEffdtField.setText(dayResult.replace("-", ""));
				}catch(ParseException pe){
					pe.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Fills aMap with "0", "1", ... in file order. An entry already at the same index is
	 * overwritten.
	 */
	private void loadCSVData(int aRawID, HashMap<String, HashMap<String, String>> aMap) {
		CSVReader reader = CSVReader.read(MisPageDisplay.instance().getNativeActivity().getResources().openRawResource(aRawID), "utf8");
		// Drops the first line as a header before the loop.
		reader.readLine();
		String[] line = null;
		int index = 0;
		while (null != (line = reader.readLine())) {
			HashMap<String, String> data = new HashMap<String, String>();
			DebugLogger.println(TAG, Arrays.toString(line));
			// Rows with three or more columns get key = col2-col0 and value = col0-col1. Shorter
			// rows use col0 and col1 directly, so every row needs at least two columns.
			if (2 < line.length) {
				data.put("key", line[2] + "-" + line[0]);
				data.put("value", line[0] + "-" + line[1]);
			} else {
				data.put("key", line[0]);
				data.put("value", line[1]);
			}
			DebugLogger.println(TAG, "put index: " + (index));
			DebugLogger.println(TAG, "put data : " + data.toString());
			aMap.put(String.valueOf(index++), data);
		}
	}

	/**
	 * Builds the list in index order. This relies on keys "0" to size-1 being contiguous, as
	 * loadCSVData produces, so a dialog position equals a map index.
	 */
	protected String[] getItems(HashMap<String, HashMap<String, String>> aValue) {
		int size = aValue.size();
		String[] items = new String[size];
		for (int i = 0; i < size; i++) {
			items[i] = aValue.get(String.valueOf(i)).get("value");
		}
		return items;
	}
	
	/**
	 * Installs fresh failure and finish callbacks on the shared service before starting the query,
	 * replacing any callbacks set earlier. Results arrive in _instance.emsNode.
	 */
	private View.OnClickListener _passport_type_listener = new View.OnClickListener() {
		public void onClick(View aView) {
			
			final MobileBookingService service = MobileBookingService.getInstance();
			// On failure, the loading dialog is hidden and the service's error message is shown on
			// the UI thread.
			service.failedCallback = service.new FailedCallBack() {
				@Override
				public void run() {
					final Runnable r = new Runnable() {
						@Override
						public void run() {
							String error_message = error_pack.error_message;
							LoadingDialog.hideDialog();
							@SuppressWarnings("unused")
							DialogNotification dialog = new DialogNotification(error_message,MisDialogType.ERROR,0);
						}
					};// end Runnable
					_context.runOnUiThread(r);
				}// end run
			};// end FailedCallBack

			// On finish, the passport types are read from the PASSPORTTYPELIST children of
			// emsNode. If that node is absent, no list appears.
			service.finishedCallback = new Runnable() {
				public void run() {
					LoadingDialog.hideDialog();
					Runnable r = new Runnable() {
						public void run() {
							if(null != _instance.emsNode.getChild("PASSPORTTYPELIST"))
							{							
								String[] array = new String[_instance.emsNode.getChild("PASSPORTTYPELIST").getChildSize()];
								for(int i =0;i<array.length;i++){
									array[i] = _instance.emsNode.getChild("PASSPORTTYPELIST").getChild(i).getValue();
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(_context);
								builder.setItems(array, new DialogInterface.OnClickListener() {		
									public void onClick(DialogInterface dialog,int which) {
										DebugLogger.println(TAG, "OnClickListener which: " + which);
										passportTypeField.setText(array[which]);
									}
								});
								builder.show();
							}
						}
					};
					_context.runOnUiThread(r);
				}// end run
			};
			
			// Cancelling the loading dialog cancels the pending service request.
			LoadingDialog.showDialog(_context, new Runnable() {
				@Override
				public void run() {
					service.cancel();
				}
			}); 
			try{
				// Exceptions from building or sending the request are only printed.
				service.doAsyncQuery(_instance, _instance.getHMWS44RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS44);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Shows every country value. The chosen position is used directly as the _country_map key.
	 */
	private View.OnClickListener _cntry_listener = new View.OnClickListener() {
		public void onClick(View aView) {
			String[] items = getItems(_country_map);
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			// Text gets the display value and the tag gets the key, which save later stores as the
			// nationality code.
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DebugLogger.println(TAG, "OnClickListener which: " + which);
					_cntry.setText(_country_map.get(String.valueOf(which)).get("value"));
					_cntry.setTag(_country_map.get(String.valueOf(which)).get("key"));
				}
			});
			builder.show();
		}
	};
	
	/**
	 * Same list and index mapping as the nationality picker, but it fills issueCityField, whose
	 * tag save stores as the issue city.
	 */
	private View.OnClickListener _issue_city_listener = new View.OnClickListener() {
		public void onClick(View aView) {
			String[] items = getItems(_country_map);
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DebugLogger.println(TAG, "OnClickListener which: " + which);
					issueCityField.setText(_country_map.get(String.valueOf(which)).get("value"));
					issueCityField.setTag(_country_map.get(String.valueOf(which)).get("key"));
				}
			});
			builder.show();
		}
	};
}
