/*
 * Adds membership details to the base reply fields. It also maps the stored class code to one of
 * eight card drawables, and its toString extends the base tagged output with five more tags.
 */
package com.zalteno.airlines.model;

import com.zalteno.tna.apps.R;

public class TnaMemberServiceMemberInfo extends TnaMemberService {

    private String _fqjoindt="";
    public void setFqjoindt(String aValue) {_fqjoindt=aValue;}
    public String getFqjoindt() {return _fqjoindt;}

    private String _fqeffmonth="";
    public void setFqeffmonth(String aValue) {_fqeffmonth=aValue;}
    public String getFqeffmonth() {return _fqeffmonth;}

    private String _fqclassnm="";
    public void setFqclassnm(String aValue) {_fqclassnm=aValue;}
    public String getFqclassnm() {return _fqclassnm;}

    private String _fqmembernm="";
    public void setFqmembernm(String aValue) {_fqmembernm=aValue;}
    public String getFqmembernm() {return _fqmembernm;}

    private String _fqclasscd="";
    public void setFqclasscd(String aValue) {_fqclasscd=aValue;}
    public String getFqclasscd() {return _fqclasscd;}

    /**
     * The code is matched exactly against "10" through "80" in steps of ten; case is ignored, but
     * the code is not trimmed or converted to a number. For example, "30" gives R.drawable.card30,
     * while " 30", "030" or "" match nothing and return 0. Callers must treat 0 as "no card
     * image".
     */
    public int getPhotoId(){
        if(_fqclasscd.equalsIgnoreCase("10")) return R.drawable.card10;
        if(_fqclasscd.equalsIgnoreCase("20")) return R.drawable.card20;
        if(_fqclasscd.equalsIgnoreCase("30")) return R.drawable.card30;
        if(_fqclasscd.equalsIgnoreCase("40")) return R.drawable.card40;
        if(_fqclasscd.equalsIgnoreCase("50")) return R.drawable.card50;
        if(_fqclasscd.equalsIgnoreCase("60")) return R.drawable.card60;
        if(_fqclasscd.equalsIgnoreCase("70")) return R.drawable.card70;
        if(_fqclasscd.equalsIgnoreCase("80")) return R.drawable.card80;
        return 0;
    }

    @Override
    public String toString() {
        return super.toString()+
                        "<FQJOINDT>"+getFqjoindt() +"</FQJOINDT>"+
                        "<FQEFFMONTH>"+getFqeffmonth() +"</FQEFFMONTH>"+
                        "<FQCLASSNM>"+getFqclassnm() +"</FQCLASSNM>"+
                        "<FQMEMBERNM>"+getFqmembernm() +"</FQMEMBERNM>"+
                        "<FQCLASSCD>"+getFqclasscd() +"</FQCLASSCD>";
    }

}
