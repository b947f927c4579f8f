/*
 * Holds the contact list and a 16-byte hash, and identifies a contact by its owner and account
 * pair. Every method that touches either field, except the constructor, locks on the instance.
 * writeObject and readObject define the persisted layout: the hash bytes, a contact count, then
 * each contact's binary export.
 */
package com.norretix.mis.model;

import com.norretix.mobjs.cntmodel.Contact;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;
import imu.java.io.Serializable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MisContactStorePack implements Serializable {

  /**
   * Kept in insertion order. updateContact allows at most one entry per owner and account pair,
   * but setContacts copies its array as given, without that check.
   */
  private Vector _contacts  = null;
  private byte[] _hash      = null;
  
  public MisContactStorePack() {
    _contacts = new Vector();
    // The hash is always 16 bytes. setHash copies exactly 16, so it needs an argument at least
    // that long and ignores any extra bytes.
    _hash     = new byte[16];
  }
  
  public void addContact(Contact aContact) {
    updateContact(aContact);
  }
  
  /**
   * Removes only the first entry that matches and does nothing when none matches.
   */
  public void deleteContact(String aOwner, String aAccount) {
    synchronized(this) {
      int idx = -1;
      for(int i = 0; i < _contacts.size(); i++) {
          Contact acnt = (Contact)_contacts.elementAt(i);
          if(acnt.getOwner().equals(aOwner) &&
             acnt.getAccount().equals(aAccount)) {
            idx = i;
            break;
          }
      }
      if(idx >= 0) {
         _contacts.removeElementAt(idx);
      }
    }
  }
  
  /**
   * Works as an upsert. A match keeps its stored object, owner and account, and has its six
   * descriptive fields overwritten. With no match, the caller's object itself is appended.
   */
  public void updateContact(Contact aContact) {
    synchronized(this) {
      Contact acnt = null;
      for(int i = 0; i < _contacts.size(); i++) {
          acnt = (Contact)_contacts.elementAt(i);
          if(acnt.getOwner().equals(aContact.getOwner()) &&
             acnt.getAccount().equals(aContact.getAccount())) {
            break;
          }
          // Reset on each miss, so acnt is non-null after the loop only when a match caused the
          // break.
          acnt = null;
      }
      if(acnt != null) {
        acnt.setGroupName(aContact.getGroupName());
        acnt.setFirstName(aContact.getFirstName());
        acnt.setLastName(aContact.getLastName());
        acnt.setMail(aContact.getMail());
        acnt.setMobile(aContact.getMobile());
        acnt.setDescription(aContact.getDescription());
      }
      else {
        _contacts.addElement(aContact);
      }
    }
  }
  
  public void clear() {
    synchronized(this) {
      _contacts = new Vector();
      _hash     = new byte[16];
    }
  }
  
  public void setHash(byte[] aHash) {
    synchronized(this) {
      System.arraycopy(aHash, 0, _hash, 0, 16);
    }
  }
  
  public byte[] getHash() {
    // Returns a copy, so callers cannot change the stored hash.
    byte[] hash = new byte[16];
    
    synchronized(this) {
      System.arraycopy(_hash, 0, hash, 0, 16);
    }
    
    return hash;
  }
  
  public void setContacts(Contact[] aContacts) {
    synchronized(this) {
      _contacts.removeAllElements();
      for(int i = 0; i < aContacts.length; i++) {
          _contacts.addElement(aContacts[i]);
      }
    }
  }
  
  public Contact[] getContacts() {
    synchronized(this) {
      Contact[] contacts = new Contact[_contacts.size()];
      int       i        = 0;
      
      for(Enumeration e = _contacts.elements(); e.hasMoreElements(); ) {
          // Each contact is cloned, so edits made by the caller never reach the pack.
          contacts[i] = (Contact)((Contact)e.nextElement()).clone();
          i++;
      }
      
      return contacts;
    }
  }
  
  /**
   * Write a representation of this object to an ObjectOutputStream.
   * 
   */
  @Override
  public void writeObject(ObjectOutputStream out) throws IOException {
    synchronized(this) {
      // The order is 16 hash bytes, an int count, then the contacts; readObject must consume the
      // stream in the same order.
      out.write(getHash(), 0, 16);
      out.writeInt(_contacts.size());
      for(Enumeration e = _contacts.elements(); e.hasMoreElements(); ) {
          Contact cnt = (Contact)e.nextElement();
          cnt.exportToBinary(out);
      }
    }
  }
  
  /**
   * Use this object to build a representation from an ObjectInputStream.
   * 
   */
  @Override
  public void readObject(ObjectInputStream in) 
                         throws IOException
                               ,ClassNotFoundException {
            
    synchronized(this) {
      in.read(_hash);
      int size = in.readInt();
      
      // Existing contacts are replaced rather than merged with those read from the stream.
      _contacts.removeAllElements();
      for(int i = 0; i < size; i++) {
          Contact cnt = new Contact();
          cnt.importFromBinary(in);
          _contacts.addElement(cnt);
      }
    }
  }

}
