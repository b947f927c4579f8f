/*
 * A menu page for booking notices. On opening it sets the title and hides the title bar's right
 * button, then attaches a listener to each of four buttons. Each listener sets up the shared
 * PageBookingNote with TYPE_NORMAL, the NOTICE_RESOURCE entry matching the button (button1 to
 * entry 0, up to button4 to entry 3) and the button's own text as the title. It then switches to
 * that page. The setters have to run before switchToPage because PageBookingNote reads them while
 * opening.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.widget.Button;

import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageBookingNotice extends PageBooking{

   public PageBookingNotice(int aViewId, int aPageType) {
      super(aViewId, aPageType);
   }//END METHOD

   public void onInitPage() {
      super.onInitPage();
   }//END METHOD

   public void onPageOpened() {
      super.onPageOpened();
      setTitle(getI18nResourceString(R.string.mobile_booking));
      setTitleBarRightButtonHidden(true);
      
      
      // A failure while wiring is printed and not rethrown; for example, a button id missing from
      // the current layout gives a NullPointerException here.
      try{
         setListener();
      }catch(Throwable aThrowable){
         aThrowable.printStackTrace();
      }
   }//END METHOD

   public void onPageBack() {
      super.onPageBack();
   }//END METHOD

   public void onRefreshPage() {
   }//END METHOD

   private void setListener(){
      // Listener pattern repeated for each button; only the NOTICE_RESOURCE index differs.
      Button button1 = (Button)getActivity().findViewById(R.id.button1);
      button1.setOnClickListener(new View.OnClickListener(){
         public void onClick(View v) {
            PageBookingNote page = (PageBookingNote)MisPageContainer.instance().getSpecificPage(
               MisPageDefs.PAGE_BOOKING_NOTE);
            page.setType(PageBookingNote.TYPE_NORMAL);
            page.setNote(PageBookingNote.NOTICE_RESOURCE[0]);
            // The tapped button's label becomes the note page's title, so the title matches
            // whatever text the layout shows.
            page.setNoteTitle(((Button)v).getText().toString());
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
         }
      });

      // Opens NOTICE_RESOURCE[1].
      Button button2 = (Button)getActivity().findViewById(R.id.button2);
      button2.setOnClickListener(new View.OnClickListener(){
         public void onClick(View v) {
            PageBookingNote page = (PageBookingNote)MisPageContainer.instance().getSpecificPage(
               MisPageDefs.PAGE_BOOKING_NOTE);
            page.setType(PageBookingNote.TYPE_NORMAL);
            page.setNote(PageBookingNote.NOTICE_RESOURCE[1]);
            page.setNoteTitle(((Button)v).getText().toString());
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
         }
      });

      // Opens NOTICE_RESOURCE[2].
      Button button3 = (Button)getActivity().findViewById(R.id.button3);
      button3.setOnClickListener(new View.OnClickListener(){
         public void onClick(View v) {
            PageBookingNote page = (PageBookingNote)MisPageContainer.instance().getSpecificPage(
               MisPageDefs.PAGE_BOOKING_NOTE);
            page.setType(PageBookingNote.TYPE_NORMAL);
            page.setNote(PageBookingNote.NOTICE_RESOURCE[2]);
            page.setNoteTitle(((Button)v).getText().toString());
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
         }
      });

      // Opens NOTICE_RESOURCE[3].
      Button button4 = (Button)getActivity().findViewById(R.id.button4);
      button4.setOnClickListener(new View.OnClickListener(){
         public void onClick(View v) {
            PageBookingNote page = (PageBookingNote)MisPageContainer.instance().getSpecificPage(
               MisPageDefs.PAGE_BOOKING_NOTE);
            page.setType(PageBookingNote.TYPE_NORMAL);
            page.setNote(PageBookingNote.NOTICE_RESOURCE[3]);
            page.setNoteTitle(((Button)v).getText().toString());
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_NOTE, true);
         }
      });
   }

}//END CLASS
