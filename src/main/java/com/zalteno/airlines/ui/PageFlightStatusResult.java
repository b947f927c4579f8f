/*
 * Shows the reply of a flight-status query: setXML and setLanguage store the raw XML and the
 * language name, and onPageOpened parses them with the standard DOM parser. If the document
 * contains an error_message element, the text of the first one is shown as a warning and the page
 * closes itself. Otherwise each flight element becomes one inflated row added to the
 * R.id.viewgroup container. Any parse error or missing element is caught and reported with the
 * generic failure notification.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PageFlightStatusResult extends MisAndroidPage implements ISoftCommandListener {

    /**
     * Both fields have to be set before the page opens, since onPageOpened reads them directly.
     */
    private String _language = null;
    private String _XML = null;

    public PageFlightStatusResult(int aViewId, int aPageType) {
        super(aViewId, aPageType);
    }

    public void onInitPage() {
    }

    public void onPageOpened() {

        setTitle(getI18nResourceString(R.string.page_flight_status_title));

        Document document = null;
        Element root = null;
        NodeList flightNodeList = null;
        NodeList errorMessageNodeList = null;

        try {

            // normalize merges adjacent text nodes, so getFirstChild below returns a value's whole
            // text as one node.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(_XML)));
            document.normalize();
            root = document.getDocumentElement();

            // getElementsByTagName searches descendants at any depth, not only direct children of
            // the root.
            errorMessageNodeList = root.getElementsByTagName("error_message");
            if (errorMessageNodeList.getLength() != 0) {
                new DialogNotification(((Element)errorMessageNodeList.item(0)).getFirstChild().getNodeValue(),
                                        MisDialogType.WARNING, 0);
                MisPageContainer.instance().closeCurrentPage(true);
            } else {
                flightNodeList = root.getElementsByTagName("flight");
                for (int i = 0; i < flightNodeList.getLength(); i++) {
                    Element flightNode = (Element)flightNodeList.item(i);
                    ViewGroup linearLayout = (LinearLayout)getActivity().findViewById(R.id.viewgroup);
                    View item = (View)getActivity().getLayoutInflater().inflate(R.layout.app_flight_status_result_item, null);
                    // The comparison is exact and case-sensitive: "EN" swaps in the English row
                    // layout and discards the row inflated above, any other value keeps the
                    // default layout.
                    if (_language.equals("EN")) item = (View)getActivity().getLayoutInflater().inflate(R.layout.app_flight_status_result_item_eng, null);

                    TextView flight = (TextView)item.findViewById(R.id.flight);
                    // The flight number comes from an attribute on the flight element itself, not
                    // from a child element.
                    flight.setText(flightNode.getAttribute("number"));

                    TextView segment = (TextView)item.findViewById(R.id.segment);
                    // Each lookup is limited to the current flight element's descendants and takes
                    // the first match; a missing element or empty text raises an exception caught
                    // below, which stops adding further rows.
                    segment.setText(((Element)flightNode.getElementsByTagName("depart_from").item(0)).getFirstChild().getNodeValue() + " - " +
                                    ((Element)flightNode.getElementsByTagName("arrive_to").item(0)).getFirstChild().getNodeValue());

                    TextView status = (TextView)item.findViewById(R.id.status);
                    status.setText(((Element)flightNode.getElementsByTagName("status").item(0)).getFirstChild().getNodeValue());

                    TextView predicted_depart_time = (TextView)item.findViewById(R.id.predicted_depart_time);
                    predicted_depart_time.setText(((Element)flightNode.getElementsByTagName("predicted_depart_time").item(0)).getFirstChild().getNodeValue());

                    TextView predicted_arrive_time = (TextView)item.findViewById(R.id.predicted_arrive_time);
                    predicted_arrive_time.setText(((Element)flightNode.getElementsByTagName("predicted_arrive_time").item(0)).getFirstChild().getNodeValue());

                    // Actual times are only filled in once known
                    if (((Element)flightNode.getElementsByTagName("depart_time").item(0)).getFirstChild() != null) {
                        // The depart_time element has to be present even when empty; only its text
                        // may be absent, in which case the row keeps its layout's default text.
                        TextView depart_time = (TextView)item.findViewById(R.id.depart_time);
                        depart_time.setText(((Element)flightNode.getElementsByTagName("depart_time").item(0)).getFirstChild().getNodeValue());
                    }

                    if (((Element)flightNode.getElementsByTagName("arrive_time").item(0)).getFirstChild() != null) {
                        TextView arrive_time = (TextView)item.findViewById(R.id.arrive_time);
                        arrive_time.setText(((Element)flightNode.getElementsByTagName("arrive_time").item(0)).getFirstChild().getNodeValue());
                    }

                    // No existing views are removed here before appending, so each open adds rows
                    // to whatever the container already holds.
                    linearLayout.addView(item);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Parsing and lookup failures report the same message as a failed request, and rows
            // added before the failure stay in place.
            new DialogNotification(getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later), MisDialogType.WARNING, 0);
        }
    }

    public void onRefreshPage() {

    }

    public void onRestorePage() {
    }

    public void onPageClosed() {
    }

    public void onPageReleased() {
    }

    public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {
    }

    /**
     * Stores the raw reply only; parsing waits until onPageOpened.
     */
    public void setXML(String aXML) {
        _XML = aXML;
    }

    public void setLanguage(String aLanguage) {
        _language = aLanguage;
    }
}
