/*
 * Runs a member sign-up form. onPageOpened inflates the layout once, binds the input fields, loads
 * country, city and area lists from raw CSV resources, and fills the address fields from the
 * stored selection indices. Picker dialogs built from those lists update the indices, and
 * loadLayoutSetting writes the matching city and area text back into the fields. On confirm,
 * checkData validates the form; when it returns only whitespace, getRequestString serializes the
 * fields into an EmsNode tree and the shared MemberServiceServer2 instance sends it
 * asynchronously. The country index and the _foreign flag, both set by the pickers, decide which
 * checks apply and which address fields are sent.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.CSVReader;
import com.zalteno.airlines.model.MemberServiceDataInstance;
import com.zalteno.airlines.service.MemberServiceServer2;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.airlines.util.StringUtils;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for the confirm button, so onClick here is the submit path; the
 * field listeners below are separate anonymous instances.
 */
public class PageMemberServiceSignUp extends PageBase implements View.OnClickListener
{
    private static final String TAG = "PageMemberServiceSignUpController";

    /**
     * Row position in the country list. When it is the nationality, an ID number and Chinese names
     * are required; when it is the address country, the domestic city and area pickers are used.
     * It is also the starting value for both country indexes.
     */
    private static final int DEFAULT_COUNTRY_INDEX = 135;
    /**
     * Second country row position for which Chinese names are required and length-checked but no
     * ID number is required.
     */
    private static final int DEFAULT_COUNTRY_INDEX_2 = 25;

    /**
     * Inflated form root. A non-null value makes onPageOpened reuse it instead of rebuilding;
     * clear() sets it back to null.
     */
    public View _root = null;
    private EditText _cntry = null;
    private EditText _idno = null;
    private EditText _passport = null;
    private EditText _clastname = null;
    private EditText _cfirstname = null;
    private EditText _elastname = null;
    private EditText _efirstname = null;
    private EditText _password = null;
    private EditText _password_confirm = null;
    private EditText _birthday = null;
    private EditText _email = null;
    private EditText _adrcntynm = null;
    private EditText _adrcitynm = null;
    private EditText _adrareanm = null;
    private EditText _adrareacd = null;
    private EditText _adrareanm_foreign = null;
    private EditText _adrcitynm_foreign = null;
    private EditText _adrareacd_foreign = null;
    private EditText _adr = null;
    private EditText _telcnty = null;
    private EditText _telarea = null;
    private EditText _tel = null;
    private EditText _telext = null;
    private EditText _mobilphone = null;
    /**
     * Nationality row chosen in the country picker; checkData compares it with the two constants
     * above.
     */
    private int _country_index = DEFAULT_COUNTRY_INDEX;
    private int _address_country_index = DEFAULT_COUNTRY_INDEX;
    /**
     * Row position in _city_map of the selected address city.
     */
    private int _address_city_index = 0;
    /**
     * Position within the selected city's area list in _area_city_map, not a row in _area_map
     * itself.
     */
    private int _address_area_index = 0;
    /**
     * True once a country other than DEFAULT_COUNTRY_INDEX is chosen for the address. It switches
     * both validation and the request to the free-text *_foreign fields.
     */
    private boolean _foreign = false;
    /**
     * The three lists are keyed by the CSV data-row position as a string ("0", "1", ...), each row
     * holding a "key" and a "value" entry built by loadCSVData.
     */
    private HashMap<String, HashMap<String, String>> _country_map = null;
    private HashMap<String, HashMap<String, String>> _city_map = null;
    private HashMap<String, HashMap<String, String>> _area_map = null;
    /**
     * Maps a city key to the _area_map row indexes (as strings) of the areas in that city, in CSV
     * order.
     */
    private HashMap<String, ArrayList<String>> _area_city_map = null;

    public PageMemberServiceSignUp(int aViewId, int aPageType)
    {
        super(aViewId, aPageType);
    }

    /**
     * Writes the address country, city and area text from the three stored indexes. The area is
     * found in two steps: the city's "key" selects its list in _area_city_map, and
     * _address_area_index picks an entry in that list. The area "value" has the form code-name.
     * For example, "100-Name" puts "100" into the area-code field and "Name" into the area-name
     * field. Both are also stored as view tags.
     */
    private void loadLayoutSetting()
    {
        DebugLogger.println(TAG, "Method: loadLayoutSetting");
        DebugLogger.println(TAG, "_address_country_index: " + _address_country_index);
        _adrcntynm.setText(_country_map.get(String.valueOf(_address_country_index)).get("value"));
        DebugLogger.println(TAG, "_address_city_index: " + _address_city_index);
        HashMap<String, String> city = _city_map.get(String.valueOf(_address_city_index));
        DebugLogger.println(TAG, "city: " + city);
        _adrcitynm.setText(city.get("value"));
        DebugLogger.println(TAG, "_address_area_index: " + _address_area_index);
        HashMap<String, String> area = _area_map.get(_area_city_map.get(city.get("key")).get(_address_area_index));
        DebugLogger.println(TAG, "area: " + area);

        String[] data = area.get("value").split("-");
        _adrareacd.setText(data[0]);
        _adrareacd.setTag(data[0]);
        _adrareanm.setText(area.get("value").split("-")[1]);
        _adrareanm.setTag(area.get("value").split("-")[1]);
    }

    /**
     * Builds dialog labels by looking up keys "0" to size-1 in order, so a dialog position equals
     * the map key. That lets the pickers use `which` directly as an index.
     */
    protected String[] getItems(HashMap<String, HashMap<String, String>> aMap)
    {
        int size = aMap.size();
        String[] items = new String[size];
        for(int i=0; i<size; i++)
        {
            items[i] = aMap.get(String.valueOf(i)).get("value");
        }
        return items;
    }

    /**
     * Loads the three CSV lists, then groups area rows by city. An area key has the form
     * cityKey-areaCode, so the part before the first "-" names its city. For example, rows 0 and 1
     * with keys "C1-100" and "C1-101" produce C1 -> ["0","1"].
     */
    private void initDialogItems()
    {
        DebugLogger.println(TAG, "initDialogItems");
        _country_map = new HashMap<String, HashMap<String, String>>();
        _city_map = new HashMap<String, HashMap<String, String>>();
        _area_map = new HashMap<String, HashMap<String, String>>();

        loadCSVData(R.raw.member_service_country_list, _country_map);
        loadCSVData(R.raw.member_service_city_list, _city_map);
        loadCSVData(R.raw.member_service_area_list, _area_map);

        _area_city_map = new HashMap<String, ArrayList<String>>();

        // Walks rows in index order, so each city's list stays in CSV order and area picker
        // positions line up with it.
        int size = _area_map.size();
        for(int i=0; i<size; i++)
        {
            String[] area_code = (String[])_area_map.get(String.valueOf(i)).get("key").split("-");
            if(_area_city_map.containsKey(area_code[0]))
            {
                ArrayList<String> area_index = _area_city_map.get(area_code[0]);
                area_index.add(String.valueOf(i));
            }
            else
            {
                ArrayList<String> area_index = new ArrayList<String>();
                area_index.add(String.valueOf(i));
                _area_city_map.put(area_code[0], area_index);
            }
        }

        DebugLogger.println(TAG, "_area_city_map: " + _area_city_map.toString());
    }

    /**
     * Skips the header line, then stores each data row under its zero-based position. A row with
     * more than two columns (the area format) gets key col2-col0 and value col0-col1; otherwise
     * key col0 and value col1. For example, ["100","Name","C1"] becomes key "C1-100" and value
     * "100-Name".
     */
    private void loadCSVData(int aRawID, HashMap<String, HashMap<String, String>> aMap)
    {
        CSVReader reader = CSVReader.read(MisPageDisplay.instance().getNativeActivity().getResources().openRawResource(aRawID), "utf8");

        int index;
        reader.readLine();
        for(index=0; ;index++)
        {
            String[] line = reader.readLine();
            // A null row means the end of input and stops the unbounded loop.
            if (null == line)
            {
                break;
            }
            HashMap<String, String> data = new HashMap<String, String>();
            DebugLogger.println(TAG, Arrays.toString(line));
            if (2 < line.length)
            {
                data.put("key", line[2]+"-"+line[0]);
                data.put("value", line[0]+"-"+line[1]);
            }
            else
            {
                data.put("key", line[0]);
                data.put("value", line[1]);
            }
            DebugLogger.println(TAG, "put index: " + index);
            DebugLogger.println(TAG, "put data : " + data.toString());
            aMap.put(String.valueOf(index), data);
        }
    }

    @Override
    public void onClick(View v)
    {
        // checkData joins all messages, so any non-blank text means at least one check failed.
        // Trimming absorbs the leading newline that appears when the first check passes.
        final String error_message = checkData();
        if(0 != error_message.trim().length())
        {
            new AlertDialog.Builder(getActivity())
                    .setMessage(error_message)
                    .setPositiveButton(getActivity().getString(R.string.command_ok)
                            , new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            })
                    .show();
        }
        else
        {
            // Filled by the service with the reply that finishedCallback reads.
            final MemberServiceDataInstance instance = new MemberServiceDataInstance();
            final MemberServiceServer2 service = MemberServiceServer2.getInstance();
            // The service is a shared instance, so both callbacks are reassigned on every submit
            // and must be set before doAsyncQuery starts. Each one posts its work to the UI thread
            // because dialogs are touched there.
            service.failedCallback = Objects.requireNonNull(service).new FailedCallBack()
            {
                @Override
                public void run()
                {
                    Runnable runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final String error_message = error_pack.error_message;

                            LoadingDialog.hideDialog();
                            new DialogNotification(error_message, MisDialogType.ERROR, 0);
                        }
                    };
                    PageMemberServiceSignUp.this.getActivity().runOnUiThread(runnable);
                }
            };
            service.finishedCallback = new Runnable()
            {
                @Override
                public void run()
                {
                    Runnable runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LoadingDialog.hideDialog();
                            String msg = instance.response.getChildValue("MSG", "");
                            String rmk = instance.response.getChildValue("RMK", "");

                            // Only an MSG of "OK", in any letter case, counts as success; any
                            // other reply shows the server's RMK text instead.
                            if(0 != msg.trim().length() && msg.equalsIgnoreCase("OK") )
                            {
                                String FQMEMBERNM = instance.response.getChildValue("FQMEMBERNM", "");
                                String FQCARDNO = instance.response.getChildValue("FQCARDNO", "");

                                // The success message is formatted with the member name and card
                                // number from the reply. Its OK button resets state and returns to
                                // the portal page.
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(String.format(getActivity().getString(R.string.member_service_error_message_35)
                                                ,FQMEMBERNM, FQCARDNO))
                                        .setPositiveButton(R.string.command_ok, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                clear();
                                                switchToPortal();
                                            }
                                        }).show();
                            }
                            else
                            {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(rmk)
                                        .show();
                            }
                        }
                    };
                    getActivity().runOnUiThread(runnable);
                }
            };
            // Dismissing the loading dialog cancels the pending request through the same service
            // instance.
            LoadingDialog.showDialog(getActivity(), new Runnable()
            {
                public void run()
                {
                    service.cancel();
                }
            });
            // An exception from doAsyncQuery is printed, the loading dialog is closed and the error is shown.
            try
            {
                service.doAsyncQuery(instance, getRequestString(), 0);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                LoadingDialog.hideDialog();
                new DialogNotification(getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later), MisDialogType.ERROR, 0);
            }
        }
    }

    /**
     * Closes pages one by one until the portal page is current or only one page is left in the
     * history. The size check keeps the loop from closing the last page when the portal is absent.
     */
    private void switchToPortal()
    {
        MisPageContainer container = MisPageContainer.instance();
        try
        {
            while (container.getHistorySize() > 1 && container.getCurrentPage().getPageType() != MisPageDefs.PAGE_MEMBER_SERVICE_POARTL)
            {
                MisPageContainer.instance().closeCurrentPage(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs every check and collects all messages instead of stopping at the first one. The first
     * message has no leading newline and the rest start with one. An empty English name adds both
     * the required message and the too-short message.
     */
    private String checkData()
    {
        StringBuilder error_message = new StringBuilder();

        if(_cntry.getText().toString().trim().length() == 0 )
            error_message.append( getActivity().getString( R.string.member_service_error_message_3 ) );

        // The ID number is required and must pass Util.checkIdNumber only for
        // DEFAULT_COUNTRY_INDEX. For other countries it is neither checked nor required.
        if( DEFAULT_COUNTRY_INDEX == _country_index
                && _idno.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_4 ) );
        else if( DEFAULT_COUNTRY_INDEX == _country_index
                && !Util.checkIdNumber(_idno.getText().toString()) )
        {
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_25 ) );
        }
        // The passport is optional, but when given it needs at least 6 non-blank-edged characters,
        // for example "AB12345" passes and "AB123" fails.
        if( _passport.getText().toString().trim().length() != 0
                && 6 > _passport.getText().toString().trim().length())
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_33 ) );

        String clastname = _clastname.getText().toString();
        // For either Chinese-name country the surname is required, and every character must pass
        // StringUtils.isChinese; the first failing character adds one message and stops the scan.
        if( (DEFAULT_COUNTRY_INDEX == _country_index || DEFAULT_COUNTRY_INDEX_2 == _country_index)
                && clastname.length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_5 ) );
        else
            if(DEFAULT_COUNTRY_INDEX == _country_index || DEFAULT_COUNTRY_INDEX_2 == _country_index)
            {
                int size = clastname.length();
                for (int i = 0; i < size; i++)
                {
                    char c = clastname.charAt(i);
                    if( !StringUtils.isChinese(c) )
                    {
                        error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_31 ) );
                        break;
                    }
                }
            }

        String cfirstname = _cfirstname.getText().toString();
        if( (DEFAULT_COUNTRY_INDEX == _country_index || DEFAULT_COUNTRY_INDEX_2 == _country_index)
                && cfirstname.length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_6 ) );
        else
            if(DEFAULT_COUNTRY_INDEX == _country_index || DEFAULT_COUNTRY_INDEX_2 == _country_index)
            {
                int size = cfirstname.length();
                for (int i = 0; i < size; i++)
                {
                    char c = cfirstname.charAt(i);
                    if( !StringUtils.isChinese(c) )
                    {
                        error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_32 ) );
                        break;
                    }
                }
            }

        // The two Chinese names together may hold at most 10 characters, untrimmed. For example, 4
        // + 7 = 11 fails.
        if( DEFAULT_COUNTRY_INDEX == _country_index || DEFAULT_COUNTRY_INDEX_2 == _country_index )
        {
            int size = clastname.length() + cfirstname.length();
            if( 10 < size )
            {
                error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_28 ) );
            }
        }

        if( _elastname.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_7 ) );
        if( _efirstname.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_8 ) );

        if(2 > _elastname.getText().toString().trim().length() )
            error_message.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_26 ) );
        if(2 > _efirstname.getText().toString().trim().length() )
            error_message.append( "\n" + getActivity().getString( R.string.mobile_booking_main_err_27 ) );

        // The trimmed English names together may hold at most 28 characters; each must also have
        // at least 2.
        int size = _elastname.getText().toString().trim().length() + _efirstname.getText().toString().trim().length();
        if( 28 < size )
        {
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_29 ) );
        }

        if( _password.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_9 ) );
        // Format and match are only checked once the confirmation is non-empty. A format failure
        // or a mismatch clears both password fields so the user re-enters them.
        if( _password_confirm.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_10 ) );
        else
        if( !checkPasswordFormat() )
        {
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_24 ) );
            _password.setText("");
            _password_confirm.setText("");
        }
        else if( !_password.getText().toString().equals( _password_confirm.getText().toString() ) )
        {
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_23 ) );
            _password.setText("");
            _password_confirm.setText("");
        }

        if( _birthday.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_11 ) );
        // Email is optional but must pass StringUtils.isEmailFormat when given.
        if( _email.getText().toString().trim().length() != 0
                && !StringUtils.isEmailFormat(_email.getText().toString()) )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_26 ) );

        if( _adrcntynm.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_14 ) );
        // City and area are checked in either the domestic picker fields or the free-text foreign
        // fields, chosen by _foreign, matching what getRequestString sends.
        if( !_foreign
                && _adrcitynm.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_15 ) );
        if( _foreign
                && _adrcitynm_foreign.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_15 ) );
        if( !_foreign
                && ( _adrareanm.getText().toString().trim().length() == 0
                || _adrareacd.getText().toString().trim().length() == 0) )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_16 ) );
        if( _foreign
                && ( _adrareanm_foreign.getText().toString().trim().length() == 0
                || _adrareacd_foreign.getText().toString().trim().length() == 0) )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_16 ) );
        if( _adr.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_17 ) );
        if( _telcnty.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_18 ) );
        if( _telarea.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_19 ) );
        if( _tel.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_20 ) );
        // The phone extension has no check, so it may be empty.
        if( _mobilphone.getText().toString().trim().length() == 0 )
            error_message.append( "\n" + getActivity().getString( R.string.member_service_error_message_21 ) );

        return error_message.toString();
    }

    /**
     * Pattern.matches needs the whole password to be 4 to 10 ASCII letters or digits. "abc1"
     * passes, while "abc" or "abc_12" fails. The log line masks the value as "***".
     */
    private boolean checkPasswordFormat()
    {
        String regex = "[a-zA-Z0-9]{4,10}";
        DebugLogger.println(TAG, String.format("Pattern.matches(%s, %s)", regex, "***") + Pattern.matches(regex, _password.getText().toString()));
        return Pattern.matches(regex, _password.getText().toString());
    }

    /**
     * Builds the ADD request from the current field text without any checks, so onClick calls it
     * only after checkData passes.
     */
    public String getRequestString()
    {
        EmsNode root = new EmsNode("Collection");

        root.addChild("CMD", "ADD");
        root.addChild("CNTRY", _cntry.getText().toString());
        root.addChild("IDNO", _idno.getText().toString());
        root.addChild("PASSPORT", _passport.getText().toString());
        root.addChild("CLASTNAME", _clastname.getText().toString());
        root.addChild("CFIRSTNAME", _cfirstname.getText().toString());
        root.addChild("ELASTNAME", _elastname.getText().toString());
        root.addChild("EFIRSTNAME", _efirstname.getText().toString());
        root.addChild("PASSWORD", _password.getText().toString());
        root.addChild("BIRTHDAY", _birthday.getText().toString());
        root.addChild("EMAIL", _email.getText().toString());

        // Sex is taken from the male radio button; any unchecked state is sent as "F".
        RadioButton radio_button = (RadioButton)getActivity().findViewById(R.id.male);
        if(radio_button.isChecked())
            root.addChild("SEX", "M");
        else
            root.addChild("SEX", "F");

        root.addChild("ADRCNTYNM", _adrcntynm.getText().toString());

        // Fills the three city and area children from whichever field set the address country
        // picker made visible.
        if(!_foreign)
        {
            root.addChild("ADRCITYNM", _adrcitynm.getText().toString());
            root.addChild("ADRAREANM", _adrareanm.getText().toString());
            root.addChild("ADRAREACD", _adrareacd.getText().toString());
        }
        else
        {
            root.addChild("ADRCITYNM", _adrcitynm_foreign.getText().toString());
            root.addChild("ADRAREANM", _adrareanm_foreign.getText().toString());
            root.addChild("ADRAREACD", _adrareacd_foreign.getText().toString());
        }

        root.addChild("ADR", _adr.getText().toString());
        root.addChild("TELCNTY", _telcnty.getText().toString());
        root.addChild("TELAREA", _telarea.getText().toString());
        root.addChild("TEL", _tel.getText().toString());
        root.addChild("TELEXT", _telext.getText().toString());
        root.addChild("MOBILPHONE", _mobilphone.getText().toString());

        return root.toString(false);
    }

    @Override
    public void onInitPage() { }

    @Override
    public void onRefreshPage() { }

    @Override
    public void onRestorePage() { }

    /**
     * The first opening builds the form; later openings only reattach the saved _root until
     * clear() resets it.
     */
    @Override
    public void onPageOpened()
    {
        super.onPageOpened();
        if(_root != null)
        {
            getActivity().setContentView(_root);
        }
        else
        {
            _root = getActivity().findViewById(R.id.root);
            DebugLogger.println(TAG, "_root is null");

            setTitle(getActivity().getString(R.string.member_service_sign_up));

            Button button = (Button)getActivity().findViewById(R.id.left_item);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onPageBack();
                }
            });
            button.setText(getI18nResourceString(R.string.command_back));
            button.setVisibility(View.VISIBLE);

            // Inflated without a parent, so the layout params below are set by hand before the
            // view is added to the body.
            ViewGroup view = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.app_member_service_sign_up, null);

            _cntry = (EditText)view.findViewById(R.id.cntry);
            _idno = (EditText)view.findViewById(R.id.idno);
            _passport = (EditText)view.findViewById(R.id.passport);
            _clastname = (EditText)view.findViewById(R.id.clastname);
            _cfirstname = (EditText)view.findViewById(R.id.cfirstname);
            _elastname = (EditText)view.findViewById(R.id.elastname);
            _efirstname = (EditText)view.findViewById(R.id.efirstname);
            _password = (EditText)view.findViewById(R.id.password);
            _password_confirm = (EditText)view.findViewById(R.id.password_confirm);
            _birthday = (EditText)view.findViewById(R.id.birthday);
            _email = (EditText)view.findViewById(R.id.email);
            _adrcntynm = (EditText)view.findViewById(R.id.adrcntynm);
            _adrcitynm = (EditText)view.findViewById(R.id.adrcitynm);
            _adrareanm = (EditText)view.findViewById(R.id.adrareanm);
            _adrareacd = (EditText)view.findViewById(R.id.adrareacd);
            _adrcitynm_foreign = (EditText)view.findViewById(R.id.adrcitynm_foreign);
            _adrareanm_foreign = (EditText)view.findViewById(R.id.adrareanm_foreign);
            _adrareacd_foreign = (EditText)view.findViewById(R.id.adrareacd_foreign);
            _adr = (EditText)view.findViewById(R.id.adr);
            _telcnty = (EditText)view.findViewById(R.id.telcnty);
            _telarea = (EditText)view.findViewById(R.id.telarea);
            _tel = (EditText)view.findViewById(R.id.tel);
            _telext = (EditText)view.findViewById(R.id.telext);
            _mobilphone = (EditText)view.findViewById(R.id.mobilphone);

            // English names and document numbers are forced to upper case; the ID number is capped
            // at 10 characters and the passport at 20.
            _elastname.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            _efirstname.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            _idno.setFilters(new InputFilter[] { new InputFilter.AllCaps(),  new InputFilter.LengthFilter(10) });
            _passport.setFilters(new InputFilter[] { new InputFilter.AllCaps(),  new InputFilter.LengthFilter(20) });

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Converts 50dp to pixels for the current screen; at a density of 2.0 that gives 100
            // px of top padding.
            int padding_top_in_pixels  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getActivity().getResources().getDisplayMetrics());
            view.setPadding(0, padding_top_in_pixels, 0, 0);

            ViewGroup _body = (ViewGroup)getActivity().findViewById(R.id.body);
            // Replaces anything left in the shared body container with this form.
            _body.removeAllViews();
            _body.addView(view);

            Button action_button = (Button)getActivity().findViewById(R.id.comfirm);
            action_button.setVisibility(View.VISIBLE);
            action_button.setText(getActivity().getString(R.string.member_service_forget_label_3));
            action_button.setOnClickListener(this);

            _cntry.setOnClickListener(_cntry_listener);
            _adrcntynm.setOnClickListener(_address_country_listener);
            _adrcitynm.setOnClickListener(_address_city_listener);
            _adrareanm.setOnClickListener(_address_area_listener);
            _adrareacd.setOnClickListener(_address_area_listener);

            // Seeds the birthday with the date twelve years ago, the same limit the date listener
            // enforces.
            _birthday.setText(getDefaultBirthday()); // Set default value

            _birthday.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DebugLogger.println(TAG, "onClick");

                    // The field holds a year-month-day text; the picker only opens when it splits
                    // into at least three parts, which parseInt then reads.
                    String[] date = _birthday.getText().toString().split("-");
                    if( 3 <= date.length )
                    {
                        FixedDatePickerDialogListener listener = new FixedDatePickerDialogListener();
                        DatePickerDialog picker = new DatePickerDialog(MisPageDisplay.instance().getNativeActivity(),
                                listener,
                                Integer.parseInt(date[0]),
                                Integer.parseInt(date[1]) - 1, // month from 0 to 11
                                Integer.parseInt(date[2]));
                        // A new listener is made per click, and resetting its flag before show
                        // lets the first onDateSet through.
                        listener.resetFired();
                        picker.show();
                    }
                }
            });
            // Loading the CSV lists and filling the defaults is guarded so that a failure there
            // still leaves the form on screen, only without the prefilled address and country.
            try
            {
                initDialogItems();
                loadLayoutSetting();

                _cntry.setText(_country_map.get(String.valueOf(_country_index)).get("value")); // Default值
            }
            catch (Throwable aThrowable)
            {
                aThrowable.printStackTrace();
            }
        }
    }

    /**
     * Returns today minus twelve years as year-MM-dd. The month is shifted by one because
     * Calendar.MONTH counts from 0, and month and day are zero-padded.
     */
    private String getDefaultBirthday()
    {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.YEAR, -12);
        return now.get(Calendar.YEAR) + "-" + String.format("%02d", now.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", now.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Nationality picker. Its choice sets _country_index for checkData and marks the fields that
     * choice makes required with the red input box.
     */
    private View.OnClickListener _cntry_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String[] array = getItems(_country_map);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(array, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // DEFAULT_COUNTRY_INDEX marks the ID number and both Chinese names;
                    // DEFAULT_COUNTRY_INDEX_2 marks only the names; any other row clears all three
                    // marks.
                    if( DEFAULT_COUNTRY_INDEX == which )
                    {
                        _clastname.setBackgroundResource(R.drawable.inputbox_red);
                        _cfirstname.setBackgroundResource(R.drawable.inputbox_red);
                        _idno.setBackgroundResource(R.drawable.inputbox_red);
                    }
                    else if( DEFAULT_COUNTRY_INDEX_2 == which )
                    {
                        _clastname.setBackgroundResource(R.drawable.inputbox_red);
                        _cfirstname.setBackgroundResource(R.drawable.inputbox_red);
                        _idno.setBackgroundResource(R.drawable.inputbox);
                    }
                    else
                    {
                        _clastname.setBackgroundResource(R.drawable.inputbox);
                        _cfirstname.setBackgroundResource(R.drawable.inputbox);
                        _idno.setBackgroundResource(R.drawable.inputbox);
                    }

                    DebugLogger.println(TAG, "OnClickListener which: " + which);
                    _cntry.setText(_country_map.get(String.valueOf(which)).get("value"));
                    _cntry.setTag(_country_map.get(String.valueOf(which)).get("value"));
                    _country_index = which;
                }
            });
            builder.show();
        }
    };

    /**
     * Address country picker. It toggles between the domestic picker fields and the free-text
     * foreign fields, and sets _foreign for validation and the request.
     */
    private View.OnClickListener _address_country_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            DebugLogger.println(TAG, "_address_country_listener onClick");

            String[] array = getItems(_country_map);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(array, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    DebugLogger.println(TAG, "OnClickListener which: " + which);
                    _address_country_index = which;
                    DebugLogger.println(TAG, "_address_country_index: " + _address_country_index);
                    _adrcntynm.setText((_country_map.get(String.valueOf(_address_country_index)).get("value")));
                    if( DEFAULT_COUNTRY_INDEX == which )
                    {
                        // Refills the domestic city and area from the stored indexes, which stay
                        // unchanged while a foreign country is chosen.
                        loadLayoutSetting(); // Set default city selection
                        _foreign = false;
                        _adrcitynm.setVisibility(View.VISIBLE);
                        _adrareanm.setVisibility(View.VISIBLE);
                        _adrareacd.setVisibility(View.VISIBLE);
                        _adrcitynm_foreign.setVisibility(View.GONE);
                        _adrareanm_foreign.setVisibility(View.GONE);
                        _adrareacd_foreign.setVisibility(View.GONE);
                    }
                    else
                    {
                        _foreign = true;
                        _adrcitynm.setVisibility(View.GONE);
                        _adrareanm.setVisibility(View.GONE);
                        _adrareacd.setVisibility(View.GONE);
                        _adrcitynm_foreign.setVisibility(View.VISIBLE);
                        _adrareanm_foreign.setVisibility(View.VISIBLE);
                        _adrareacd_foreign.setVisibility(View.VISIBLE);
                    }
                    DebugLogger.println(TAG, "foreign: " + _foreign);
                }
            });
            builder.show();
        }
    };

    /**
     * City picker, used only for a domestic address. It loads the lists on first use if
     * onPageOpened did not manage to.
     */
    private View.OnClickListener _address_city_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            DebugLogger.println(TAG, "_address_city_listener onClick");

            if(!_foreign)
            {
                if( null == _city_map )
                    initDialogItems();

                String[] array = getItems(_city_map);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(array, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        DebugLogger.println(TAG, "OnClickListener which: " + which);
                        // A new city has its own area list, so the area position goes back to 0
                        // (its first area) before loadLayoutSetting reads it. Otherwise an old
                        // position could point past the end of the shorter list.
                        if( _address_city_index != which )
                            _address_area_index = 0; // Reset area index when city was changed
                        _address_city_index = which;
                        loadLayoutSetting();
                    }
                });
                builder.show();
            }
        }
    };

    /**
     * Area picker for a domestic address, shared by the area name and area code fields. It offers
     * only the areas of the selected city.
     */
    private View.OnClickListener _address_area_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            DebugLogger.println(TAG, "_address_area_listener onClick");

            if(!_foreign)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String[] array = getItems();
                // No dialog appears when the selected city row is missing from _city_map.
                if(null != array)
                {
                    builder.setItems(array, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            DebugLogger.println(TAG, "OnClickListener which: " + which);
                            // The position picked here is within the city's list, which is exactly
                            // what loadLayoutSetting expects in _address_area_index.
                            _address_area_index = which;
                            loadLayoutSetting();
                        }
                    });
                    builder.show();
                }
            }
        }

        // Resolves the current city's key, then collects the "value" (code-name) of each of its
        // area rows, in list order.
        protected String[] getItems()
        {
            String[] items = null;

            HashMap<String, String> selected_city_index = _city_map.get(String.valueOf(_address_city_index));
            DebugLogger.println(TAG, "_address_city_index: " + _address_city_index);
            DebugLogger.println(TAG, "selected_city_index: " + selected_city_index);

            if(null == selected_city_index )
                items = null;
            else
            {
                ArrayList<String> selected_area_index = _area_city_map.get(selected_city_index.get("key"));
                DebugLogger.println(TAG, "selected_area_index: " + selected_area_index);
                int size = selected_area_index.size();
                items = new String[size];
                for(int i=0; i<size; i++)
                {
                    items[i] = _area_map.get(selected_area_index.get(i)).get("value");
                }
            }

            return items;
        }
    };

    @Override
    public void onPageBack() // onBackPressed
    {
        super.onPageBack();
        clear();
    }

    public void clear() {
        _root = null;
        _country_index = DEFAULT_COUNTRY_INDEX;
        _address_country_index = DEFAULT_COUNTRY_INDEX;
        _address_city_index = 0;
        _address_area_index = 0;
    }

    /**
     * Receives the picked birthday. The fired flag lets only the first onDateSet after resetFired
     * take effect, and any later call is only logged.
     */
    private class FixedDatePickerDialogListener implements DatePickerDialog.OnDateSetListener
    {
        private boolean fired = false;
        private String _timestamp = null;

        public void resetFired()
        {
            fired = false;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            if(fired) {
                DebugLogger.println(TAG, "onDateSet Double fire occured.");
            }
            else {
                fired = true;
                DebugLogger.println(TAG, "onDateSet");

                // Check age
                Calendar target_calendar = Calendar.getInstance();
                // Only the date fields are set, so the time of day stays the current one, the same
                // as in the cutoff calendar below.
                target_calendar.set(year, monthOfYear, dayOfMonth);

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.YEAR, -12);
                DebugLogger.println(TAG, String.valueOf(calendar.get(Calendar.YEAR)));

                // A date on or after the point twelve years ago shows a notice and leaves the
                // field unchanged; only earlier dates are written.
                if( target_calendar.getTimeInMillis() >= calendar.getTimeInMillis() )
                {
                    new AlertDialog.Builder(MisPageDisplay.instance().getNativeActivity())
                            .setMessage(MisPageDisplay.instance().getNativeActivity().getString(R.string.member_service_notice_4))
                            .show();
                }
                else
                {
                    // Writes the date as year-MM-dd with month + 1 (picker months run 0 to 11),
                    // the same form the field's click handler parses back.
                    String date = String.valueOf(year) + "-"
                            + String.format("%02d", (monthOfYear + 1)) + "-"
                            + String.format("%02d", dayOfMonth);
                    _birthday.setText(date);
                }
            }
        }
    }
}
