/*
 * Sends contact changes to the server through AccessContactCmd. Each change is mirrored into the
 * shared MisContactStore singleton only when the command reports the contact was accessed. For add
 * and update, all text fields are prepared first, and the command runs only if every field was
 * prepared without error. Any exception in preparation or execution is logged and yields false
 * without touching the store. loadRemoteContactTable reads from the store, not the server.
 */
package com.norretix.mis.jcore;

import com.norretix.mis.model.MisContactStore;
import com.norretix.mis.service.AccessContactCmd;
import com.norretix.mobjs.cntmodel.Contact;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.UTF8StrCodec;

/**
 *
 * <p>Title: MisContactAccessImpl</p>
 * <p>Description: Access Contact Table Interface Implementation</p>
 */
public class MisContactAccessImpl
    implements MisContactAccess {
  public MisContactAccessImpl() {
  }

  @Override
  public boolean addContact(String aOwner, String aAccount, String aGroupName,
                            String aFirstName,
                            String aLastName, String aMail, String aMobile,
                            String aDescription) {
    // Owner and account are trimmed outside any try block, so a null for either throws to the
    // caller instead of returning false.
    AccessContactCmd aCmd = new AccessContactCmd(aOwner.trim(),
                                                 aAccount.trim(),
                                                 AccessContactCmd.ADD_CONTACT);

    try {
      // Each field is trimmed, UTF-8 encoded, passed through DataCodec.encode and rebuilt as a
      // String using the platform default charset. A null field throws here, and the call returns
      // false before anything is sent.
      aCmd.setGroup(new String(DataCodec.encode(UTF8StrCodec.encode(
          aGroupName.trim()))));
      aCmd.setFirstName( (new String(DataCodec.encode(UTF8StrCodec.encode(
          aFirstName.
          trim())))));
      aCmd.setLastName(new String(DataCodec.encode(UTF8StrCodec.encode(
          aLastName.trim()))));
      aCmd.setMail(new String(DataCodec.encode(UTF8StrCodec.encode(aMail.trim())))
                         );
      aCmd.setMobile(new String(DataCodec.encode(UTF8StrCodec.encode(
          aMobile.trim()))));
      aCmd.setDescription(new String(DataCodec.encode(UTF8StrCodec.encode(
          aDescription.trim()))));
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to encrypted Contact Info. (" +
                               ex.getMessage() + ")");
      return false;
    }

    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to add contact. (" + ex.getMessage() +
                               ")");
      return false;
    }

    // The local copy keeps the caller's untrimmed, unencoded values, while the server received
    // trimmed and encoded ones.
    if (aCmd.isContactAccessed()) {
      Contact cnt = new Contact();
      cnt.setOwner(aOwner);
      cnt.setAccount(aAccount);
      cnt.setGroupName(aGroupName);
      cnt.setFirstName(aFirstName);
      cnt.setLastName(aLastName);
      cnt.setMail(aMail);
      cnt.setMobile(aMobile);
      cnt.setDescription(aDescription);
      MisContactStore.instance().addContact(cnt);
    }

    return aCmd.isContactAccessed();
  }

  @Override
  public boolean deleteContact(String aOwner, String aAccount) {

    AccessContactCmd aCmd = new AccessContactCmd(aOwner.trim(),
                                                 aAccount.trim(),
                                                 AccessContactCmd.DEL_CONTACT);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to delete contact. (" + ex.getMessage() +
                               ")");
      return false;
    }

    if (aCmd.isContactAccessed()) {
      // Removal from the store uses the caller's untrimmed owner and account.
      MisContactStore.instance().deleteContact(aOwner, aAccount);
    }

    return aCmd.isContactAccessed();
  }

  @Override
  public boolean updateContact(String aOwner, String aAccount,
                               String aGroupName,
                               String aFirstName,
                               String aLastName, String aMail, String aMobile,
                               String aDescription) {
    AccessContactCmd aCmd = new AccessContactCmd(aOwner.trim(),
                                                 aAccount.trim(),
                                                 AccessContactCmd.UPT_CONTACT);

    try {
      // Preparation matches addContact. Only the UPT_CONTACT constant and the store call below
      // differ.
      aCmd.setGroup(new String(DataCodec.encode(UTF8StrCodec.encode(
          aGroupName.trim()))));
      aCmd.setFirstName( (new String(DataCodec.encode(UTF8StrCodec.encode(
          aFirstName.
          trim())))));
      aCmd.setLastName(new String(DataCodec.encode(UTF8StrCodec.encode(
          aLastName.trim()))));
      aCmd.setMail(new String(DataCodec.encode(UTF8StrCodec.encode(aMail.trim())))
                         );
      aCmd.setMobile(new String(DataCodec.encode(UTF8StrCodec.encode(
          aMobile.trim()))));
      aCmd.setDescription(new String(DataCodec.encode(UTF8StrCodec.encode(
          aDescription.trim()))));
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to encrypted Contact Info. (" +
                               ex.getMessage() + ")");
      return false;
    }

    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to update contact. (" + ex.getMessage() +
                               ")");
      return false;
    }

    if (aCmd.isContactAccessed()) {
      Contact cnt = new Contact();
      cnt.setOwner(aOwner);
      cnt.setAccount(aAccount);
      cnt.setGroupName(aGroupName);
      cnt.setFirstName(aFirstName);
      cnt.setLastName(aLastName);
      cnt.setMail(aMail);
      cnt.setMobile(aMobile);
      cnt.setDescription(aDescription);
      // This runs only on success, and the store receives the same untrimmed, unencoded values as
      // in addContact.
      MisContactStore.instance().updateContact(cnt);
    }

    return aCmd.isContactAccessed();
  }

  /**
   * Builds a new array the same length as the store's and fills each slot with that contact's
   * clone() result, so replacing entries in the returned array does not reach the store's array.
   * An empty store gives an empty array.
   */
  public Contact[] loadRemoteContactTable() {
    Contact[] cnts = MisContactStore.instance().getContacts();
    Contact[] returned = new Contact[cnts.length];
    for (int idx = 0; idx < cnts.length; idx ++) {
      returned[idx] = (Contact)cnts[idx].clone();
    }

    return returned;
  }
}
