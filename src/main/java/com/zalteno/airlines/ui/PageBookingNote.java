/*
 * A booking page that shows one of three kinds of content, chosen by the type set before it opens:
 * a flight-info layout, a pay-info layout, or a raw text resource rendered as HTML. Callers set
 * the type, resource id and title through the setters and then switch to the page, as
 * PageBookingNotice does; onPageOpened reads them. When opened as a booking notice, its confirm
 * button drops the newest history entry, clears the portal page's data and switches back to the
 * portal. Every other type hides confirm and lets back call onPageBack.
 */
package com.zalteno.airlines.ui;

import android.content.res.Resources;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.io.InputStream;

public class PageBookingNote extends PageBooking{

   private static final String TAG = "PageBookingNote";

   /**
    * Compared with _type in onPageOpened and showNote; TYPE_NORMAL and TYPE_BOOKING_NOTICE both
    * reach the raw-text branch of showNote.
    */
   public static int TYPE_NORMAL = 0;
   public static int TYPE_FLIGHT_INFO = 1;
   public static int TYPE_PAY_INFO = 2;
   public static int TYPE_BOOKING_NOTICE = 3;

   /**
    * Raw resource ids passed to setNote; PageBookingNotice uses entries 0 to 3.
    */
   public static int[] NOTICE_RESOURCE = {
      R.raw.notice_1 ,
      R.raw.notice_2 ,
      R.raw.notice_3 ,
      R.raw.notice_4 ,
      R.raw.notice_5 ,
      R.raw.notice_6 ,
      R.raw.notice_7 ,
      R.raw.notice_8 ,
      R.raw.notice_9 ,
      R.raw.notice_10
   };

   /**
    * Raw resource id read only by the text branch of showNote; setNote must supply it first.
    */
   private int _selected_id = 0;
   private int _type = 0;
   private String _note_title = null;

   public PageBookingNote(int aViewId, int aPageType) {
      super(aViewId, aPageType);
   }//END METHOD

   public void onInitPage() {
      super.onInitPage();
   }//END METHOD

   public void onPageOpened() {
      super.onPageOpened();
      Button confirm_button = (Button)getActivity().findViewById(R.id.comfirm);
      Button back_button = (Button)getActivity().findViewById(R.id.back);
      // Only the booking-notice type hides back and uses confirm to leave the page.
      if(_type == TYPE_BOOKING_NOTICE){
         back_button.setVisibility(View.GONE);
         confirm_button.setVisibility(View.VISIBLE);
         confirm_button.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
               // 清除BodyHistory與DataInstance
               MisPageContainer.instance().removePageInHistory(
                  MisPageContainer.instance().getHistorySize() - 1);
               // The cast requires the page registered as PAGE_BOOKING_PORTAL to be a
               // PageBookingPortal.
               PageBookingPortal page = (PageBookingPortal)MisPageContainer
                  .instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_PORTAL);
               page.cleanDataInstance();
               MisPageContainer.instance().switchToPage(
                  MisPageDefs.PAGE_BOOKING_PORTAL,
                  true);
            }
         });
      }else{
         confirm_button.setVisibility(View.GONE);
         Button back_button1 = (Button)getActivity().findViewById(R.id.back);
         back_button1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
               PageBookingNote.this.onPageBack();
            }
         });
      }

      // A failure in the title or content step is printed and not rethrown, so opening the page
      // still completes.
      try{
         setTitle(_note_title);
         showNote();
      }catch(Throwable aThrowable){
         aThrowable.printStackTrace();
      }
   }//END METHOD

   private void showNote() throws Exception{
      DebugLogger.println(TAG, "type" + _type);
      if(_type == TYPE_FLIGHT_INFO){
         ViewGroup viewGroup = (ViewGroup)getActivity().findViewById(R.id.view_group);
         // Cleared first so that opening the page again does not stack a second copy of the
         // layout.
         viewGroup.removeAllViews();
         LinearLayout root = (LinearLayout)getActivity().getLayoutInflater().inflate(
            R.layout.app_booking_ticket_detail_flight_info_item, null);
         LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
         // Side margins of 15 go through Util.convertPixelToDip; top and bottom stay 0.
         layout_params.setMargins(Util.convertPixelToDip(getActivity(), 15), 0, Util.convertPixelToDip(getActivity(), 15), 0);
         root.setLayoutParams(layout_params);
         viewGroup.addView(root);
         loadFlightInfo(root);
      }else if(_type == TYPE_PAY_INFO){
         showPayInfo();
      }else{
         TextView note = (TextView) getActivity().findViewById(R.id.note);
         Resources res = getActivity().getResources();
         // The buffer is sized from available() and filled by one read, and the stream is closed
         // in finally even when reading throws.
         InputStream     in_s = res.openRawResource(_selected_id);
         byte[]          note_bytes;
         try{
            note_bytes = new byte[in_s.available()];
            in_s.read(note_bytes);
         }finally{
            in_s.close();
         }
         // LinkMovementMethod makes links in the rendered HTML respond to taps.
         note.setMovementMethod(LinkMovementMethod.getInstance());
         // Newlines become <br/> because HTML rendering collapses them; "\r\n" is replaced first
         // so "a\r\nb" gives "a<br/>b" and not a stray "\r". The bytes are decoded with the
         // platform's default charset.
         note.setText(Html.fromHtml(new String(note_bytes).replaceAll("(\\r\\n)", "<br/>").replaceAll("(\\n)", "<br/>")));
      }
   }//END METHOD

   private void showPayInfo() throws Exception{
      ViewGroup viewGroup = (ViewGroup)getActivity().findViewById(R.id.view_group);
      // Cleared first for the same reason as the flight-info branch.
      viewGroup.removeAllViews();
      LinearLayout view = (LinearLayout)getActivity().getLayoutInflater().inflate(
         R.layout.app_booking_pay_info, null);
      viewGroup.addView(view);
      LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
         LinearLayout.LayoutParams.MATCH_PARENT,
         LinearLayout.LayoutParams.WRAP_CONTENT);
      layout_params.setMargins(Util.convertPixelToDip(getActivity(), 15), 0, Util.convertPixelToDip(getActivity(), 15), 0);
      view.setLayoutParams(layout_params);
      loadPayInfo(view);
   }//END METHOD


   public void onPageBack() {
      super.onPageBack();
   }//END METHOD

   public void onRefreshPage() {
   }//END METHOD

   /**
    * These setters take effect only if called before the page opens, because onPageOpened and
    * showNote read their values then.
    */
   public void setNote(int aID) {
      _selected_id = aID;
   }//END METHOD

   public void setNoteTitle(String aValue) {
      _note_title = aValue;
   }//END METHOD

   public void setType(int aType) {
      _type = aType;
   }//END METHOD

}//END CLASS
