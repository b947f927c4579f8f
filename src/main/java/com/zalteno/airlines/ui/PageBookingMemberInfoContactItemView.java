/*
 * A vertical form for a booking member's contact details: a contact name, four home-phone parts,
 * two mobile-phone parts and an email address. setData binds a MobileBookingMemberInfo; reload
 * copies its values into the fields, and save checks the typed values and, only if every check
 * passes, writes them back. Both depend on setData being called first: reload does nothing until
 * then, and save dereferences the bound object. getEditText hands the eight input fields to a
 * caller's container.
 */
package com.zalteno.airlines.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalteno.airlines.model.booking.MobileBookingMemberInfo;
import com.zalteno.airlines.util.StringUtils;
import com.zalteno.cone.MisPageDisplay;
import com.zalteno.tna.apps.R;

import java.util.Vector;

public class PageBookingMemberInfoContactItemView extends LinearLayout {

   /**
    * Bound by setData and never reset to null afterwards; save reads getParent() on it, so save
    * needs setData to have run.
    */
   private MobileBookingMemberInfo data;

   /**
    * Not fixed: reload may point this at the english_contact view, and save and getEditText then
    * read that view.
    */
   public EditText contactField;

   public EditText phone1Field;

   public EditText phone2Field;

   public EditText phone3Field;

   public EditText phone4Field;

   public EditText mobilePhone1Field;

   public EditText mobilePhone2Field;

   public EditText emailField;

   public Button button;

   public PageBookingMemberInfoContactItemView(Context context) {
      super(context);
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      inflater.inflate(R.layout.app_booking_input_member_info_contact_item, this);
      contactField       = (EditText) this.findViewById(R.id.contact);
      phone1Field        = (EditText) this.findViewById(R.id.phone1);
      phone2Field        = (EditText) this.findViewById(R.id.phone2);
      phone3Field        = (EditText) this.findViewById(R.id.phone3);
      phone4Field        = (EditText) this.findViewById(R.id.phone4);
      mobilePhone1Field  = (EditText) this.findViewById(R.id.mobile_phone1);
      mobilePhone2Field  = (EditText) this.findViewById(R.id.mobile_phone2);
      emailField         = (EditText) this.findViewById(R.id.email);
      // Looked up by the id dfp; this class attaches no listener to it.
      button = (Button) this.findViewById(R.id.dfp);
      this.setOrientation(LinearLayout.VERTICAL);
   }

   public void reload() {
      if(null != this.data) {
         // An IDCD of "I" hides the default contact field and swaps this reference to
         // english_contact. Calling reload again stays consistent: the view hidden first is then
         // english_contact itself, and it is shown again straight after.
         if("I".equals(this.data.getParent().getIDCD())) {
            contactField.setVisibility(View.GONE);
            contactField = (EditText) this.findViewById(R.id.english_contact);
            contactField.setVisibility(View.VISIBLE);
         } else if("D".equals(this.data.getParent().getIDCD())) {
            // With an IDCD of "D" the contact field is shown but cannot be edited.
            contactField.setEnabled(false);
         }
         contactField.setText(data.getContact());
         phone1Field.setText(data.getTelContury());
         phone2Field.setText(data.getTelArea());
         phone3Field.setText(data.getTel());
         phone4Field.setText(data.getTelExt());
         mobilePhone1Field.setText(data.getMobileContury());
         mobilePhone2Field.setText(data.getMobilePhone());
         emailField.setText(data.getEmail());
      }
   }

   public void setData(MobileBookingMemberInfo aObject) throws Exception {
      if(null == aObject) throw new Exception("aObject cannot be null");
      this.data = aObject;
   }

   public void setIsMainBlock(boolean isMainBlock)
   {
   }

   /**
    * Returns "" after writing every field into data, or a heading plus newline-prefixed messages
    * and writes nothing. Example: a blank contact only gives label + colon + "\n" + err_17.
    */
   public String save(int aIndex) {
      StringBuilder error_message = new StringBuilder();
      boolean is_home_phone = true;
      boolean is_mobile_phone = true;

      // Trimmed length is tested, so a field holding only spaces counts as empty.
      if(0 == contactField.getText().toString().trim().length()) {
         error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_17));
      }
      // Home phone uses parts 1–3; part 4 is optional. All three blank means no home phone, which
      // is not an error on its own; e.g. "886", "2", "" fails with err_37.
      if(0 == phone1Field.getText().toString().trim().length() && 0 == phone2Field.getText().toString().trim().length() && 0 == phone3Field.getText().toString().trim().length()) {
         is_home_phone = false;
      } else if(0 == phone1Field.getText().toString().trim().length() || 0 == phone2Field.getText().toString().trim().length() || 0 == phone3Field.getText().toString().trim().length()) {
         error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_37));
      }
      // The same all-or-none rule for the two mobile parts, failing with err_32.
      if(0 == mobilePhone1Field.getText().toString().trim().length() && 0 == mobilePhone2Field.getText().toString().trim().length()) {
         is_mobile_phone = false;
      } else if(0 == mobilePhone1Field.getText().toString().trim().length() || 0 == mobilePhone2Field.getText().toString().trim().length()) {
         error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_32));
      }
      // Err_18 is added only when both groups are entirely blank; a partly filled group counts as
      // present here but has already added its own message.
      if(!is_home_phone && !is_mobile_phone) {
         error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_18));
      }
      // Email is optional; the format is checked only when the trimmed text is not empty.
      if(0 != emailField.getText().toString().trim().length()) {
         if(!StringUtils.isEmailFormat(emailField.getText().toString())) {
            error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_23));
         }
      }

      // Exactly one of the two length limits applies, chosen by isDomestic(), and it is measured
      // on the untrimmed text.
      if(data.getParent().isDomestic() && PageBooking.CHINESE_NAME_MAX_LENGTH < contactField.getText().toString().length()) {
         error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_28));
      }

      if(!data.getParent().isDomestic() && PageBooking.ENGLISH_NAME_MAX_LENGTH < contactField.getText().toString().length()) {
         error_message.append("\n" + MisPageDisplay.instance().getI18nResourceString(R.string.mobile_booking_main_err_29));
      }
      if(0 != error_message.length()) {
         return MisPageDisplay.instance().getNativeActivity().getString(R.string.mobile_booking_member_info_label_14) + MisPageDisplay.instance().getNativeActivity().getString(R.string.colon) + error_message.toString();
      } else {
         // Values are stored untrimmed, exactly as typed.
         data.setContact(contactField.getText().toString());
         data.setTelContury(phone1Field.getText().toString());
         data.setTelArea(phone2Field.getText().toString());
         data.setTel(phone3Field.getText().toString());
         data.setTelExt(phone4Field.getText().toString());
         data.setMobileContury(mobilePhone1Field.getText().toString());
         data.setMobilePhone(mobilePhone2Field.getText().toString());
         data.setEmail(emailField.getText().toString());
         return "";
      }
   }

   /**
    * Appends in the form's order, taking whichever view contactField refers to at call time.
    */
   public void getEditText(Vector<EditText> aContainer) {
      aContainer.add(contactField);
      aContainer.add(phone1Field);
      aContainer.add(phone2Field);
      aContainer.add(phone3Field);
      aContainer.add(phone4Field);
      aContainer.add(mobilePhone1Field);
      aContainer.add(mobilePhone2Field);
      aContainer.add(emailField);
   }
}
