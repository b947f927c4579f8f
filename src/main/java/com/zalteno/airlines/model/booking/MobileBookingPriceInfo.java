/*
 * Holds one fare's pricing data for a booking and renders it as XML fragments for request
 * messages. The fields are filled either from a service node's child values by buildInfo, or by
 * the caller through the public fields and setters. A second source is an EmsNode kept in _node,
 * from which getPrice, getTotlaPrice and getTotalTax read amounts on demand. The getHMWS builders
 * concatenate the fields into tag sequences, and two of them also append the tax list set through
 * setTaxInfoList. Copies made by the copy constructor or clone share the same _node.
 */
package com.zalteno.airlines.model.booking;

import com.zalteno.eform.base.EmsNode;

import java.util.Hashtable;

public class MobileBookingPriceInfo {

    private static final String TAG = MobileBookingPriceInfo.class.getSimpleName();

    /**
     * Every string field starts as an empty string, so a field that was never filled prints as an
     * empty element in the XML builders rather than the text null.
     */
    public String fareCal = "";
    public String enbox = "";
    public String enbox_c = "";
    public String currency = "";
    public String fare = "";
    public String fareBasis = "";
    public String packAllow = "";
    public String price = "";
    public String tourCode = "";
    public String issueNo = "";
    public String fareCd1 = "";
    public String fareCd2 = "";
    public String fareCd3 = "";

    /**
     * These flags are not read by buildInfo and stay false until set directly or through the
     * same-named setter methods; island and foreign are written as Y or N, while isMember appears
     * in no XML output.
     */
    public boolean island;
    public boolean isMember;

    public boolean foreign;
    public boolean refoundTicket;
    public String validMonths = "";
    public String validDays = "";
    public String stayDaysMin = "";
    public String stayDaysMax = "";
    /**
     * Tax entries whose children TAXCURRENCY, TAXAMOUNT, TAXITEM and ISXT are read by the HMWS14
     * and HMWS17 builders.
     */
    public EmsNode tax_info_list;

    /**
     * Within this class these totals are only copied by the copy constructor; getTotlaPrice and
     * getTotalTax compute their values from _node instead.
     */
    public float _total_price;
    public float _total_tax;
    /**
     * Source node for the amount getters; it stays null unless the node constructor or the copy
     * constructor sets it.
     */
    private EmsNode _node = null;

    /**
     * Leaves _node null, so getPrice, getTotlaPrice and getTotalTax cannot be used on an instance
     * built this way.
     */
    public MobileBookingPriceInfo() {

    }

    /**
     * Copies each field from info, but the two kinds of reference are handled differently: the tax
     * list gets its own clone, while _node is the same object as in the source.
     */
    public MobileBookingPriceInfo(MobileBookingPriceInfo info) {
        fareCal = info.fareCal;
        enbox = info.enbox;
        enbox_c = info.enbox_c;
        currency = info.currency;
        fare = info.fare;
        fareBasis = info.fareBasis;
        packAllow = info.packAllow;
        price = info.price;
        island = info.island;
        isMember = info.isMember;
        foreign = info.foreign;
        foreign = info.foreign;

        tourCode = info.tourCode;
        issueNo = info.issueNo;
        fareCd1 = info.fareCd1;
        fareCd2 = info.fareCd2;
        fareCd3 = info.fareCd3;
        refoundTicket = info.refoundTicket;
        validMonths = info.validMonths;
        validDays = info.validDays;
        stayDaysMin = info.stayDaysMin;
        stayDaysMax = info.stayDaysMax;
        // The null check lets instances that never had a tax list be copied.
        if (info.tax_info_list != null) {
            tax_info_list = (EmsNode) info.tax_info_list.clone();
        }
        _total_price = info._total_price;
        _total_tax = info._total_tax;
        _node = info._node;
    }

    /**
     * Only stores the node; the string fields stay empty and are not parsed from it.
     */
    public MobileBookingPriceInfo(EmsNode node) {
        _node = node;
    }

    /**
     * Delegates to the copy constructor instead of calling super.clone, so the result has the same
     * sharing rules as that constructor.
     */
    @Override
    public Object clone() {
        return new MobileBookingPriceInfo(this);
    }

    // Domestic fares take ENBOX from ENBOX_C; international fares keep both
    public static MobileBookingPriceInfo buildInfo(EmsNode service, boolean is_domestic) {
        MobileBookingPriceInfo info = new MobileBookingPriceInfo();
        info.currency = service.getChildValue("CURY", "");
        info.fare = service.getChildValue("FARE", "");
        info.price = service.getChildValue("PRICE", "");
        info.fareBasis = service.getChildValue("FAREBASIS", "");
        info.fareCal = service.getChildValue("FARECAL", "");
        info.issueNo = service.getChildValue("ISSUENO", "");
        info.tourCode = service.getChildValue("TOURCODE", "");
        // For a domestic fare enbox_c stays empty; for example, a node whose ENBOX_C is 20 gives
        // enbox 20 and enbox_c empty.
        if (is_domestic) info.enbox = service.getChildValue("ENBOX_C", "");
        else {
            info.enbox = service.getChildValue("ENBOX", "");
            info.enbox_c = service.getChildValue("ENBOX_C", "");
        }
        info.validMonths = service.getChildValue("VALIDMONTHS", "");
        info.validDays = service.getChildValue("VALIDDAYS", "");
        info.fareCd1 = service.getChildValue("FARE_CD_1", "");
        info.fareCd2 = service.getChildValue("FARE_CD_2", "");
        info.fareCd3 = service.getChildValue("FARE_CD_3", "");
        // Any case of Y counts, so both Y and y set the flag, and a missing child gives the
        // default empty string and so false.
        info.refoundTicket = service.getChildValue("RFND_TKT_YN", "").equalsIgnoreCase("Y");
        info.packAllow = service.getChildValue("PACK_ALLOW", "");
        info.stayDaysMin = service.getChildValue("STAY_DAYS_MIN", "");
        info.stayDaysMax = service.getChildValue("STAY_DAYS_MAX", "");
        return info;
    }

    // Returns an empty info; no fields are filled from the arguments
    public static MobileBookingPriceInfo buildMemberFlightInfo(Hashtable<String, Object> info, String detail,
                                                               boolean is_domestic) throws Exception {
        return new MobileBookingPriceInfo();
    }

    /**
     * Because fare starts as an empty string, a new or built instance returns true; it only
     * becomes false if fare is set to null.
     */
    public boolean isAvailed() {
        return fare != null;
    }

    public void foreign(boolean b) {
        foreign = b;
    }

    public boolean foreign() {
        return foreign;
    }

    public void island(boolean b) {
        island = b;
    }

    public boolean island() {
        return island;
    }

    public void isMember(boolean b) {
        isMember = b;
    }

    public boolean isMember() {
        return isMember;
    }

    /**
     * Reads the Amount attribute of the BaseFare node under _node, which is separate from the
     * price field filled by buildInfo.
     */
    public String getPrice() {
        return _node.searchNodeByName("BaseFare").getAttribute("Amount");
    }

    @Override
    public String toString() {
        // For example, a price of 350 gives price350.
        return "price" + price;
    }

    public void setTaxInfoList(EmsNode taxInfoList) {
        tax_info_list = taxInfoList;
    }

    /**
     * With isReturn each tag name gets a _1 suffix, so a fare of 120 becomes FARE_1 with text 120;
     * otherwise the plain names are used. Neither branch includes enbox_c or the tax list, and
     * booleans are written as Y or N.
     */
    public String getHMWS12RequestXml(boolean isReturn) {
        String sxml = null;
        if (isReturn) {
            sxml = "      <FARECAL_1>" + fareCal + "</FARECAL_1>" +
                    "      <ENBOX_1>" + enbox + "</ENBOX_1>" +
                    "      <CURY_1>" + currency + "</CURY_1>" +
                    "      <FARE_1>" + fare + "</FARE_1>" +
                    "      <FAREBASIS_1>" + fareBasis + "</FAREBASIS_1>" +
                    "      <PACK_ALLOW_1>" + packAllow + "</PACK_ALLOW_1>" +
                    "      <PRICE_1>" + price + "</PRICE_1>" +
                    "      <ISLAND_1>" + (island ? "Y" : "N") + "</ISLAND_1>" +
                    "      <FOREIGN_1>" + (foreign ? "Y" : "N") + "</FOREIGN_1>" +
                    "      <TOURCODE_1>" + tourCode + "</TOURCODE_1>" +
                    "      <ISSUENO_1>" + issueNo + "</ISSUENO_1>" +
                    "      <FARE_CD_1_1>" + fareCd1 + "</FARE_CD_1_1>" +
                    "      <FARE_CD_2_1>" + fareCd2 + "</FARE_CD_2_1>" +
                    "      <FARE_CD_3_1>" + fareCd3 + "</FARE_CD_3_1>" +
                    "      <RFND_TKT_YN_1>" + (refoundTicket ? "Y" : "N") + "</RFND_TKT_YN_1>" +
                    "      <VALIDMONTHS_1>" + validMonths + "</VALIDMONTHS_1>" +
                    "      <VALIDDAYS_1>" + validDays + "</VALIDDAYS_1>" +
                    "      <STAY_DAYS_MIN_1>" + stayDaysMin + "</STAY_DAYS_MIN_1>" +
                    "      <STAY_DAYS_MAX_1>" + stayDaysMax + "</STAY_DAYS_MAX_1>";
        } else {
            sxml = "      <FARECAL>" + fareCal + "</FARECAL>" +
                    "      <ENBOX>" + enbox + "</ENBOX> " +
                    "      <CURY>" + currency + "</CURY> " +
                    "      <FARE>" + fare + "</FARE> " +
                    "      <FAREBASIS>" + fareBasis + "</FAREBASIS> " +
                    "      <PACK_ALLOW>" + packAllow + "</PACK_ALLOW> " +
                    "      <PRICE>" + price + "</PRICE > " +
                    "      <ISLAND>" + (island ? "Y" : "N") + "</ISLAND> " +
                    "      <FOREIGN>" + (foreign ? "Y" : "N") + "</FOREIGN> " +
                    "      <TOURCODE>" + tourCode + "</TOURCODE> " +
                    "      <ISSUENO>" + issueNo + "</ISSUENO> " +
                    "      <FARE_CD_1>" + fareCd1 + "</FARE_CD_1> " +
                    "      <FARE_CD_2>" + fareCd2 + "</FARE_CD_2> " +
                    "      <FARE_CD_3>" + fareCd3 + "</FARE_CD_3> " +
                    "      <RFND_TKT_YN>" + (refoundTicket ? "Y" : "N") + "</RFND_TKT_YN> " +
                    "      <VALIDMONTHS>" + validMonths + "</VALIDMONTHS> " +
                    "      <VALIDDAYS>" + validDays + "</VALIDDAYS> " +
                    "      <STAY_DAYS_MIN>" + stayDaysMin + "</STAY_DAYS_MIN> " +
                    "      <STAY_DAYS_MAX>" + stayDaysMax + "</STAY_DAYS_MAX> ";

        }
        return sxml;
    }

    /**
     * Writes the same fields as the outbound HMWS12 fragment plus ENBOX_C, followed by one TAXINFO
     * element per child of tax_info_list; tax_info_list must be set first, since its child count
     * is read without a check.
     */
    public String getHMWS14RequestXml() {
        String sxml = "      <FARECAL>" + fareCal + "</FARECAL>" +
                "      <ENBOX>" + enbox + "</ENBOX> " +
                "      <ENBOX_C>" + enbox_c + "</ENBOX_C> " +
                "      <CURY>" + currency + "</CURY> " +
                "      <FARE>" + fare + "</FARE> " +
                "      <FAREBASIS>" + fareBasis + "</FAREBASIS> " +
                "      <PACK_ALLOW>" + packAllow + "</PACK_ALLOW> " +
                "      <PRICE>" + price + "</PRICE > " +
                "      <ISLAND>" + (island ? "Y" : "N") + "</ISLAND> " +
                "      <FOREIGN>" + (foreign ? "Y" : "N") + "</FOREIGN> " +
                "      <TOURCODE>" + tourCode + "</TOURCODE> " +
                "      <ISSUENO>" + issueNo + "</ISSUENO> " +
                "      <FARE_CD_1>" + fareCd1 + "</FARE_CD_1> " +
                "      <FARE_CD_2>" + fareCd2 + "</FARE_CD_2> " +
                "      <FARE_CD_3>" + fareCd3 + "</FARE_CD_3> " +
                "      <RFND_TKT_YN>" + (refoundTicket ? "Y" : "N") + "</RFND_TKT_YN> " +
                "      <VALIDMONTHS>" + validMonths + "</VALIDMONTHS> " +
                "      <VALIDDAYS>" + validDays + "</VALIDDAYS> " +
                "      <STAY_DAYS_MIN>" + stayDaysMin + "</STAY_DAYS_MIN>" +
                "      <STAY_DAYS_MAX>" + stayDaysMax + "</STAY_DAYS_MAX>" +
                "<TAXINFOLIST>";
        EmsNode tax_info_node = null;
        // Children are visited in index order, so the TAXINFO elements follow the order of the
        // list; a missing child value is written as empty text.
        int nsub = tax_info_list.getChildSize();
        for (int line = 0; line < nsub; line++) {
            tax_info_node = tax_info_list.getChild(line);
            sxml += "<TAXINFO>" +
                    "  <TAXCURRENCY>" + tax_info_node.getChildValue("TAXCURRENCY", "") + "</TAXCURRENCY>" +
                    "   <TAXAMOUNT>" + tax_info_node.getChildValue("TAXAMOUNT", "") + "</TAXAMOUNT>" +
                    "   <TAXITEM>" + tax_info_node.getChildValue("TAXITEM", "") + "</TAXITEM>" +
                    "   <ISXT>" + tax_info_node.getChildValue("ISXT", "") + "</ISXT>" +
                    " </TAXINFO> ";
        }
        // The closing tag is added even when the list has no children, giving an empty TAXINFOLIST
        // element.
        sxml += "</TAXINFOLIST>";
        return sxml;
    }

    /**
     * Builds the same fragment as getHMWS14RequestXml, with the same requirement that
     * tax_info_list be set.
     */
    public String getHMWS17RequestXml() {
        String sxml = "      <FARECAL>" + fareCal + "</FARECAL>" +
                "      <ENBOX>" + enbox + "</ENBOX> " +
                "      <ENBOX_C>" + enbox_c + "</ENBOX_C> " +
                "      <CURY>" + currency + "</CURY> " +
                "      <FARE>" + fare + "</FARE> " +
                "      <FAREBASIS>" + fareBasis + "</FAREBASIS> " +
                "      <PACK_ALLOW>" + packAllow + "</PACK_ALLOW> " +
                "      <PRICE>" + price + "</PRICE > " +
                "      <ISLAND>" + (island ? "Y" : "N") + "</ISLAND> " +
                "      <FOREIGN>" + (foreign ? "Y" : "N") + "</FOREIGN> " +
                "      <TOURCODE>" + tourCode + "</TOURCODE> " +
                "      <ISSUENO>" + issueNo + "</ISSUENO> " +
                "      <FARE_CD_1>" + fareCd1 + "</FARE_CD_1> " +
                "      <FARE_CD_2>" + fareCd2 + "</FARE_CD_2> " +
                "      <FARE_CD_3>" + fareCd3 + "</FARE_CD_3> " +
                "      <RFND_TKT_YN>" + (refoundTicket ? "Y" : "N") + "</RFND_TKT_YN> " +
                "      <VALIDMONTHS>" + validMonths + "</VALIDMONTHS> " +
                "      <VALIDDAYS>" + validDays + "</VALIDDAYS> " +
                "      <STAY_DAYS_MIN>" + stayDaysMin + "</STAY_DAYS_MIN>" +
                "      <STAY_DAYS_MAX>" + stayDaysMax + "</STAY_DAYS_MAX>" +
                "<TAXINFOLIST>";
        EmsNode tax_info_node = null;
        int nsub = tax_info_list.getChildSize();
        for (int line = 0; line < nsub; line++) {
            tax_info_node = tax_info_list.getChild(line);
            sxml += "<TAXINFO>" +
                    "  <TAXCURRENCY>" + tax_info_node.getChildValue("TAXCURRENCY", "") + "</TAXCURRENCY>" +
                    "   <TAXAMOUNT>" + tax_info_node.getChildValue("TAXAMOUNT", "") + "</TAXAMOUNT>" +
                    "   <TAXITEM>" + tax_info_node.getChildValue("TAXITEM", "") + "</TAXITEM>" +
                    "   <ISXT>" + tax_info_node.getChildValue("ISXT", "") + "</ISXT>" +
                    " </TAXINFO> ";
        }
        sxml += "</TAXINFOLIST>";
        return sxml;
    }

    /**
     * Parses the Amount attribute of the TotalFare node under _node as a float, so a non-numeric
     * amount throws NumberFormatException.
     */
    public float getTotlaPrice() {
        return Float.parseFloat(_node.searchNodeByName("TotalFare").getAttribute("Amount"));
    }

    /**
     * Adds up the Amount attribute of each child of the Taxes node; for example, children with
     * 10.5 and 4 give 14.5.
     */
    public float getTotalTax() {
        float total_tax = 0;
        EmsNode tax_node = _node.searchNodeByName("Taxes");
        int tax_count = tax_node.getChildSize();
        for (int i = 0; i < tax_count; i++) {
            EmsNode child = tax_node.getChild(i);
            // A child with no Amount attribute uses the default 0 and adds nothing, while a
            // non-numeric value throws NumberFormatException.
            total_tax += Float.parseFloat(child.getAttribute("Amount", "0"));
        }
        return total_tax;
    }

    /**
     * Returns the stored node itself, so changes to it are seen by the amount getters and by every
     * copy that shares it.
     */
    public EmsNode getNode() {
        return _node;
    }
}
