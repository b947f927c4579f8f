package com.norretix.mis.jcore;

/**
 *
 * <p>Title: MisContactAccess</p>
 * <p>Description: Access Contact Table Interface</p>
 */
public interface MisContactAccess {
  /**
   * add a contact
   * @param aOwner String contact list owner
   * @param aAccount String contact id
   * @param aGroupName String group name
   * @param aFirstName String first name
   * @param aLastName String last name
   * @param aMail String contact mail box
   * @param aMobile String contact phone number
   * @param aDescription String contact description
   * @return boolean
   */
  public boolean addContact(String aOwner, String aAccount, String aGroupName,
                            String aFirstName,
                            String aLastName, String aMail, String aMobile,
                            String aDescription);

  /**
   * update a contact
   * @param aOwner String contact list owner
   * @param aAccount String contact id
   * @param aGroupName String group name
   * @param aFirstName String first name
   * @param aLastName String last name
   * @param aMail String contact mail box
   * @param aMobile String contact phone number
   * @param aDescription String contact description
   * @return boolean
   */
  public boolean updateContact(String aOwner, String aAccount,
                               String aGroupName,
                               String aFirstName,
                               String aLastName, String aMail, String aMobile,
                               String aDescription);

  /**
   * delete a contact entry
   * @param aOwner String contact list owner
   * @param aAccount String contact id
   * @return boolean
   */
  public boolean deleteContact(String aOwner, String aAccount);
}
