package com.norretix.mis.jcore;

/**
 *
 * <p>Title: MisChannelAccess</p>
 * <p>Description: MIS INFO CHANNEL ACCESS INTERFACE</p>
 */
public interface MisChannelAccess {
  /**
   *
   * <p>Description:upload channel icon resources</p>
   *
   * @param category String category id
   * @param channel String channel id
   * @param project String project name
   * @param iconPath String icon file name
   * @param iconMaskPath String icon mask file name
   * @return boolean returned the operation behaviour
   */
  public boolean uploadChannelIcon(String category, String channel,
                                   String project,
                                   String iconPath, String iconMaskPath);

  /**
   *
   * <p>Description:upload category icon resources</p>
   *
   * @param category String category id
   * @param project String project name
   * @param iconPath String icon file name
   * @param iconMaskPath String icon mask file name
   * @return boolean returned the operation behaviour
   */
  public boolean uploadCategoryIcon(String category, String project,
                                    String iconPath, String iconMaskPath);

  /**
   *
   * <p>Description:add a new channel to the mobile info system</p>
   *
   * @param category String channel category
   * @param channel String channel id
   * @param title String channel title name
   * @param description String channel description
   * @param iconPath String icon resource name
   * @param iconMaskPath String icon mask resource name
   * @param priority int channel priority
   * @return boolean returned the operation behaviour
   */
  public boolean addChannel(String category, String channel, String title,
                            String description, String iconPath,
                            String iconMaskPath, int priority);

  /**
   *
   * <p>Description:add a new category to the mobile info system</p>
   *
   * @param category String channel category
   * @param title String category title name
   * @param iconPath String icon resource name
   * @param iconMaskPath String icon mask resource name
   * @param priority int category priority
   * @return boolean returned the operation behaviour
   */
  public boolean addCategory(String category, String title, String iconPath,
                             String iconMaskPath, int priority);

  /**
   *
   * <p>Description:delete a channel from the mobile info system</p>
   *
   * @param category String category id
   * @param channel String channel id
   * @return boolean returned the operation behaviour
   */
  public boolean deleteChannel(String category, String channel);

  /**
   *
   * <p>Description:subscribe a group of channels</p>
   *
   * @param user String user id
   * @param subscriptions String string of book list
   * @return boolean returned the operation behaviour
   */
  public boolean activateSubscriptions(String user, String subscriptions);

  /**
   *
   * <p>Description:subscribe a channel for an user</p>
   *
   * @param user String user id
   * @param category String category id
   * @param channel String channel id
   * @param pushStatus String push status
   * @return boolean returned the operation behaviour
   */
  public boolean activateSubscription(String user, String category,
                                      String channel, String pushStatus);

  /**
   *
   * <p>Description: unsubscribe a group of channels for an user</p>
   *
   * @param user String user id
   * @param subscriptions String string of book list
   * @return boolean returned the operation behaviour
   */
  public boolean deactivateSubscriptions(String user, String subscriptions);

  /**
   *
   * <p>Description: unsubscribe a channel for an user</p>
   *
   * @param user String user id
   * @param category String category id
   * @param channel String channel id
   * @return boolean returned the operation behaviour
   */
  public boolean deactivateSubscription(String user, String category,
                                        String channel);
}
