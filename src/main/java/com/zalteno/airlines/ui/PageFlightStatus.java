/*
 * Collects a flight-status query (departure date, airline, flight number, reply language) from the
 * page's spinners and text field, sends it as an HTTP GET, and hands the reply to the result page.
 * onPageOpened binds the widgets and the execute button, and onRefreshPage fills them with
 * defaults. onPageClosed saves the chosen positions and flight number into a cache that
 * onRestorePage reads back. Pressing execute checks the network connection and a non-empty flight
 * number, then runs submitCheckScheduleRequest inside an async waiting indicator. When the server
 * answers with status 200, the reply XML and language are stored on PageFlightStatusResult and
 * that page is opened, with _waitFlag carrying that success back to the indicator.
 */
package com.zalteno.airlines.ui;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norretix.util.LanguageTable;
import com.norretix.util.basic.DateTime;
import com.zalteno.airlines.config.SupportedLanguage;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.defs.SystemStatus;
import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.AsyncWaittingIndicator;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialog;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PageFlightStatus extends MisAndroidPage implements ISoftCommandListener {

    /**
     * Command object that onCommandClicked compares by identity; the on-screen button passes this
     * same object, so both paths run the same branch.
     */
    private SoftCommand _execute = null;

    private Spinner _departure_date = null;
    private Spinner _airlines = null;
    private EditText _flight_number = null;
    private Spinner _returned_language = null;

    /**
     * Base URL taken from the localized resources; the comma-joined query fields are appended
     * directly to it with no separator added.
     */
    private String _web_service = null;
    private boolean _registed = false;

    /**
     * Keeps widget state from onPageClosed to onRestorePage under the keys departure_date,
     * airlines, flight_number and responsed_language; spinner positions are stored as Integer, the
     * flight number as a trimmed String.
     */
    private Hashtable _view_data_cache = new Hashtable();

    private Handler _ui_handler = new Handler();
    private boolean _sent_failed_with_unknown_result = false;

    /**
     * Set true before each request and cleared only after a 200 reply has been handed to the
     * result page, so the indicator opens that page only on success.
     */
    private boolean _waitFlag = true;

    public PageFlightStatus(int aViewId, int aPageType) {
        super(aViewId, aPageType);
    }

    public void onInitPage() {

        // The command is created before this page is registered as listener, so any callback can
        // already compare against it.
        _execute = new SoftCommand(getI18nResourceString(R.string.command_execute), SoftCommand.OK, 0);
        setSoftCommandListener(this);

        adjustUiControlStatus();
    }

    public void onPageOpened() {

        setTitle(getI18nResourceString(R.string.page_flight_status_title));

        _web_service = getI18nResourceString(R.string.web_service);

        // Widgets are looked up here, and onRefreshPage, onRestorePage and
        // submitCheckScheduleRequest all dereference these fields, so this lookup has to happen
        // before any of them runs.
        _departure_date = (Spinner) getActivity().findViewById(R.id.AppDepartureDate);
        _airlines = (Spinner) getActivity().findViewById(R.id.AppAirlines);
        _flight_number = (EditText) getActivity().findViewById(R.id.AppFlightNumber);
        _returned_language = (Spinner) getActivity().findViewById(R.id.AppResponsedLanguage);

        Button execute = (Button) getActivity().findViewById(R.id.AppExecute);
        execute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // Without a connection only the network error dialog is shown and no request is
                // started.
                if (!NetworkUtil.checkInternetConnection(getActivity())) {
                    new NetworkErrorDialog();
                } else {
                    // Routes the button through the same handler as the soft command, passing the
                    // page currently shown.
                    onCommandClicked(_execute, MisPageContainer.instance().getCurrentPage());
                }
            }
        });
    }

    /**
     * Fills every widget with defaults and ignores any cached state, unlike onRestorePage, which
     * reapplies saved positions.
     */
    public void onRefreshPage() {

        // Departure dates range from two days ago to two days ahead, today preselected
        String[] departure_dates = new String[5];
        Date current_date = new Date();
        // Offsets -2..2 map to positions 0..4; one day is 86,400,000 ms, so position 0 is now
        // minus 172,800,000 ms and position 2 is today.
        for (int idx = -2; idx < 3; idx++) {
            departure_dates[idx + 2] = DateTime.getLocalDateString(new Date(current_date.getTime() + (1000 * 60 * 60 * 24 * idx)));
        }
        ArrayAdapter<String> departure_dates_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, departure_dates);
        departure_dates_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        _departure_date.setAdapter(departure_dates_adapter);
        _departure_date.setSelection(2);

        // Airline entries are "label:code", separated by commas
        String airlines_list = getI18nResourceString(R.string.page_flight_status_airlines_list_label);
        StringTokenizer tokenizer = new StringTokenizer(airlines_list, ",");
        String[] airlines = new String[tokenizer.countTokens()];
        for (int idx = 0; idx < airlines.length; idx++) {
            String token = tokenizer.nextToken().trim();
            // Only the label before the colon is shown; submitCheckScheduleRequest re-reads the
            // same string and picks the code after the colon, so the spinner position is the only
            // link between the two. A token without a colon makes indexOf return -1 and substring
            // throw.
            int split_idx = token.indexOf(":");
            airlines[idx] = token.substring(0, split_idx);
        }
        ArrayAdapter<String> airlines_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, airlines);
        airlines_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        _airlines.setAdapter(airlines_adapter);
        _airlines.setSelection(0);

        _flight_number.setText("");

        String[] returned_languages = new String[SystemConfig.instance().getSupportedLanguageCount()];
        int default_idx = 0;
        for (int idx = 0; idx < returned_languages.length; idx++) {
            SupportedLanguage language = SystemConfig.instance().getSupportedLanguage(idx);
            returned_languages[idx] = language.getShownName();
            // Preselects the language whose name matches the current UI language, ignoring case;
            // if several match, the last one wins, and if none match, position 0 stays selected.
            if (language.getName().equalsIgnoreCase(LanguageTable.getLanguageName(SystemStatus.getCurrentLanguage()))) default_idx = idx;
        }
        ArrayAdapter<String> returned_languages_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, returned_languages);
        returned_languages_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        _returned_language.setAdapter(returned_languages_adapter);
        _returned_language.setSelection(default_idx);
    }

    /**
     * Rebuilds the same lists as onRefreshPage but reselects the positions saved by onPageClosed,
     * falling back to the defaults when a key is absent. The date list is recomputed from the
     * current time, so a saved position means the same offset from today, not the same calendar
     * date.
     */
    public void onRestorePage() {

        String[] departure_dates = new String[5];
        Date current_date = new Date();
        for (int idx = -2; idx < 3; idx++) {
            departure_dates[idx + 2] = DateTime.getLocalDateString(new Date(current_date.getTime() + (1000 * 60 * 60 * 24 * idx)));
        }
        ArrayAdapter<String> departure_dates_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, departure_dates);
        departure_dates_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        _departure_date.setAdapter(departure_dates_adapter);
        Integer selected_departure = (Integer) _view_data_cache.get("departure_date");
        if (selected_departure == null) _departure_date.setSelection(2);
        else _departure_date.setSelection(selected_departure.intValue());

        String airlines_list = getI18nResourceString(R.string.page_flight_status_airlines_list_label);
        StringTokenizer tokenizer = new StringTokenizer(airlines_list, ",");
        String[] airlines = new String[tokenizer.countTokens()];
        for (int idx = 0; idx < airlines.length; idx++) {
            String token = tokenizer.nextToken().trim();
            int split_idx = token.indexOf(":");
            airlines[idx] = token.substring(0, split_idx);
        }
        ArrayAdapter<String> airlines_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, airlines);
        airlines_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        _airlines.setAdapter(airlines_adapter);
        Integer selected_airline = (Integer) _view_data_cache.get("airlines");
        if (selected_departure == null) _airlines.setSelection(0);
        else _airlines.setSelection(selected_airline.intValue());

        // A missing cached flight number restores as an empty field.
        _flight_number.setText(_view_data_cache.get("flight_number") != null ? _view_data_cache.get("flight_number").toString() : "");

        String[] returned_languages = new String[SystemConfig.instance().getSupportedLanguageCount()];
        int default_idx = 0;
        for (int idx = 0; idx < returned_languages.length; idx++) {
            SupportedLanguage language = SystemConfig.instance().getSupportedLanguage(idx);
            returned_languages[idx] = language.getShownName();
            if (language.getName().equalsIgnoreCase(LanguageTable.getLanguageName(SystemStatus.getCurrentLanguage()))) default_idx = idx;
        }
        ArrayAdapter<String> returned_languages_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, returned_languages);
        returned_languages_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        _returned_language.setAdapter(returned_languages_adapter);
        Integer selected_language = (Integer) _view_data_cache.get("responsed_language");
        // A saved language position takes precedence over the match against the current UI
        // language.
        if (selected_language == null) _returned_language.setSelection(default_idx);
        else _returned_language.setSelection(selected_language.intValue());
    }

    /**
     * Selections are stored as positions, so they point at the same entries only while the lists
     * are rebuilt in the same order.
     */
    public void onPageClosed() {

        _view_data_cache.put("departure_date", new Integer(_departure_date.getSelectedItemPosition()));
        _view_data_cache.put("airlines", new Integer(_airlines.getSelectedItemPosition()));
        _view_data_cache.put("flight_number", _flight_number.getText().toString().trim());
        _view_data_cache.put("responsed_language", new Integer(_returned_language.getSelectedItemPosition()));
    }

    public void onPageReleased() {
        _sent_failed_with_unknown_result = false;
    }

    /**
     * Every command other than _execute is ignored.
     */
    public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {

        if (aCommand == _execute) {
            // A blank or whitespace-only flight number only shows a warning, with 5000 passed to
            // the notification, and no request is sent.
            if (_flight_number.getText().toString().trim().equals("")) {
                new DialogNotification(getI18nResourceString(R.string.alert_flight_number_can_not_be_empty), MisDialog.WARNING,
                        5000);
            } else {
                new AsyncWaittingIndicator(getI18nResourceString(R.string.page_app_cover_loading), null) {
                    // The page switch happens only if submitCheckScheduleRequest cleared
                    // _waitFlag, and true is passed to switchToPage.
                    protected void doAsyncCommand() {
                        _waitFlag = true;
                        submitCheckScheduleRequest();
                        if (!_waitFlag) MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_FLIGHT_STATUS_RESULT, true);
                    }
                };
            }
        }
    }

    /**
     * Turns the current widget positions back into request values, joins them with commas in the
     * order date, airline code, flight number, language name, and appends that to _web_service.
     * Only a 200 reply is forwarded to the result page; any other status or thrown error shows the
     * same failure notification and leaves _waitFlag set.
     */
    private void submitCheckScheduleRequest() {

        String departure_date = "";
        String airlines = "";
        String language = "";

        SystemConfig.instance().getMoNumber();

        int departure_date_idx = _departure_date.getSelectedItemPosition();
        Date current_date = new Date();
        // Finds the offset that matches the selected position and recomputes the date from the
        // current time, as the spinner did; position 3 gives idx 1, which is tomorrow. With no
        // selection the position is -1, nothing matches and departure_date stays empty.
        for (int idx = -2; idx < 3; idx++) {
            if (idx == departure_date_idx - 2) {
                departure_date = DateTime.getLocalDateString(new Date(current_date.getTime() + (idx * 1000 * 60 * 60 * 24)));
                break;
            }
        }

        int airlines_idx = _airlines.getSelectedItemPosition();
        String airlines_list = getI18nResourceString(R.string.page_flight_status_airlines_list_label);
        StringTokenizer tokenizer = new StringTokenizer(airlines_list, ",");
        int count = tokenizer.countTokens();
        // Walks the tokens up to the selected position and keeps the text after the colon; for a
        // token "Label:CD" that is "CD".
        for (int idx = 0; idx < count; idx++) {
            String token = tokenizer.nextToken().trim();
            int split_idx = token.indexOf(":");
            if (idx == airlines_idx) {
                airlines = token.substring(split_idx + 1);
                break;
            }
        }

        // Uri.encode percent-encodes spaces, commas and other reserved characters, so the flight
        // number cannot split the comma-separated fields.
        String flight_number = Uri.encode(_flight_number.getText().toString().trim());

        int language_idx = _returned_language.getSelectedItemPosition();
        // Only an index inside the supported range matches, so an out-of-range position leaves
        // language empty instead of throwing.
        for (int idx = 0; idx < SystemConfig.instance().getSupportedLanguageCount(); idx++) {
            if (idx == language_idx) {
                language = SystemConfig.instance().getSupportedLanguage(idx).getName();
                break;
            }
        }

        String message = departure_date + "," + airlines + "," + flight_number + "," + language;

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(_web_service + message);
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                PageFlightStatusResult page = (PageFlightStatusResult) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_STATUS_RESULT);
                // The result page receives XML and language before it is opened, because its
                // onPageOpened parses them right away.
                page.setXML(EntityUtils.toString(response.getEntity()).trim());
                page.setLanguage(language);
                _waitFlag = false;
            } else {
                new DialogNotification(getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later), MisDialogType.WARNING, 0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            new DialogNotification(getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later), MisDialogType.WARNING, 0);
        }
        // Runs after both the success branch and the catch, releasing the client's connections.
        httpClient.getConnectionManager().shutdown();
    }

    private void adjustUiControlStatus() {

    }
}
