/*
 * The payment confirmation page, shown as step 4. Its next button leads to onConfirm. Non-domestic
 * bookings go straight to the payment-selection page. Domestic bookings first send an HMWS35 order
 * request on a clone of the data instance, asking first for confirmation when the booking is free.
 * Both service callbacks hand their work to the UI thread: failure hides the loading dialog and
 * shows the error; success copies ORDERNO into the live instance and then calls onSuccess (free)
 * or opens payment selection. setAlarm starts a CRN_TIMEOUT timer; when it fires it warns the user
 * and returns to the portal.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.airlines.service.MobileBookingService;
import com.zalteno.airlines.service.MobileBookingServiceSetting;
import com.zalteno.airlines.ui.component.LoadingDialog;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageBookingPayConfirm extends PageBooking{
   private static final String TAG = "PageBookingPayConfirm";
   public PageBookingPayConfirm(int aViewId, int aPageType) {
      super(aViewId, aPageType);
   }

   public void onInitPage() {}

   public void onPageBack() {
      super.onPageBack();
   }


   public void onPageOpened() {
      super.onPageOpened();
      setTitle(getI18nResourceString(R.string.pay_confirm));
      Button forwardButton = (Button)getActivity().findViewById(R.id.comfirm);
      // The confirm button is relabelled as "next" for this page.
      forwardButton.setText(getI18nResourceString(R.string.next));

      forwardButton.setOnClickListener(
         new android.view.View.OnClickListener(){
            @Override
            public void onClick(View aView) {

               // Only a free domestic booking gets the confirmation prompt; a paid domestic
               // booking and any non-domestic booking call onConfirm(false) directly.
               if( getDataInstance().isDomestic() ){
                  boolean is_free = getDataInstance().isFree();
                  if( is_free ){
                     new AlertDialog.Builder(getActivity())
                        .setMessage( getActivity().getString(R.string.mobile_booking_label_14) )
                        .setPositiveButton( getActivity().getString(R.string.command_ok), new DialogInterface.OnClickListener(){
                           public void onClick(DialogInterface dialog, int which){
                              onConfirm(true);
                           }
                        })
                        .setNegativeButton( getActivity().getString(R.string.command_cancel), new DialogInterface.OnClickListener(){
                           // Cancel does nothing beyond the dialog closing, so the user stays on
                           // this page.
                           public void onClick(DialogInterface dialog, int which){

                           }
                        })
                        .show();
                  }else{
                     onConfirm(false);
                  }
               }else{
                  onConfirm(false);
               }
            }
         }
      );

      // Step-bar and pay-info failures are printed and not rethrown.
      try{
         setStepBar(4);
         loadPayInfo();
      }catch(Throwable aThrowable){
         aThrowable.printStackTrace();
      }
   }

   private void onConfirm(boolean is_free){

      // Non-domestic bookings send no order request here; they go to payment selection and start
      // the timeout at once.
      if(!getDataInstance().isDomestic()) {
         try {
            PageBookingSelectPayment page = (PageBookingSelectPayment) MisPageContainer.instance()
               .getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT);
            page.setDataInstance(getDataInstance());
            MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT, true);
            setAlarm();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }else{
         /* HMWS:35 SendOrder **/
         final MobileBookingDataInstance aInstance = (MobileBookingDataInstance)getDataInstance().clone();
         // Both callbacks are fields on the shared service instance, so each confirm replaces the
         // ones set by the previous confirm.
         MobileBookingService service = MobileBookingService.getInstance();
         service.failedCallback = service.new FailedCallBack(){
            public void run() {
               Runnable runnable = new Runnable() {
                  public void run() {
                     final String error_message = error_pack.error_message;
                     LoadingDialog.hideDialog();
                     new DialogNotification(error_message, MisDialogType.ERROR, 0);
                  }
               };
               // Dialog work goes through runOnUiThread, so it runs on the main thread whatever
               // thread the service calls back on.
               getActivity().runOnUiThread(runnable);
            }
         };

         service.finishedCallback = new Runnable() {
            public void run() {
               Runnable runnable = new Runnable() {
                  public void run() {
                     // The order number is read from the clone the query ran on and stored in the
                     // live instance; "" if ORDERNO is absent.
                     getDataInstance().setOrderNo(aInstance.emsNode.getChildValue("ORDERNO", ""));
                     // The free path hands off to onSuccess; the paid path opens payment selection
                     // and hides the loading dialog itself.
                     if(is_free) {
                        onSuccess();
                     }else {
                        PageBookingSelectPayment page = (PageBookingSelectPayment) MisPageContainer.instance()
                           .getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT);
                        page.setDataInstance(getDataInstance());
                        MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_PAYMENT, true);
                        LoadingDialog.hideDialog();
                     }
                     // The timeout starts only after a successful order request, in both branches.
                     setAlarm();
                  }
               };
               getActivity().runOnUiThread(runnable);
            }
         };
         /** Do Query **/
         LoadingDialog.showDialog(getActivity());
         try {
            // Sends the clone's HMWS35 request XML; an exception thrown while starting the query
            // is only printed.
            service.doAsyncQuery(aInstance, aInstance.getHMWS35RequestXml(), MobileBookingServiceSetting.BOOKING_HMWS35);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   private void  setAlarm(){
      long time_out = MobileBookingServiceSetting.CRN_TIMEOUT; //15分 * 60秒 * 1000毫秒;
      DebugLogger.println(TAG, "[setAlarm] setHandler time_out: "+time_out);
      // setHandler receives the runnable together with the delay in milliseconds.
      MobileBookingDataInstance.setHandler( new Runnable(){
         public void run(){
            DebugLogger.println(TAG, "[setAlarm] is timeout");

            // The dialog is skipped when the activity is finishing, but popToPortal still runs
            // either way.
            if(!getActivity().isFinishing()) {
               new AlertDialog.Builder(getActivity())
                  .setMessage(getI18nResourceString(R.string.mobile_booking_main_err_21))
                  .setPositiveButton(
                     getActivity().getString(R.string.command_ok),
                     new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }}
                  ).show();
            }

            // Returns the user to the portal, whether or not they have dismissed the warning.
            popToPortal();
         } }, time_out );
   }
}
