/*
 * Base record for member-service replies, with four string fields that start empty. toString
 * writes them as tagged text, and each subclass calls super.toString() first and then appends its
 * own tags.
 */
package com.zalteno.airlines.model;

public class TnaMemberService {

    private String _cmd="";
    public void setCmd(String aValue) {_cmd=aValue;}
    public String getCmd() {return _cmd;}

    private String _msg="";
    public void setMsg(String aValue) {_msg=aValue;}
    public String getMsg() {return _msg;}

    private String _rmk="";
    public void setRmk(String aValue) {_rmk=aValue;}
    public String getRmk() {return _rmk;}

    private String _fqcardno="";
    public void setFqcardno(String aValue) {_fqcardno=aValue;}
    public String getFqcardno() {return _fqcardno;}


    /**
     * Values go into the tags unchanged, so any markup characters inside a value appear as they
     * are.
     */
    @Override
    public String toString() {
        return  "<CMD>"+getCmd() +"</CMD>"+
                        "<MSG>"+getMsg() +"</MSG>"+
                        "<RMK>"+getRmk() +"</RMK>"+
                        "<FQCARDNO>"+getFqcardno()+"</FQCARDNO>";
    }

}
