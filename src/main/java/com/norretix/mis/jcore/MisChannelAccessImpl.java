/*
 * Maps channel, category and subscription operations onto three command types. AccessChannelCmd
 * handles catalogue changes, with the operation chosen by a constant, while AddSubscriptionCmd and
 * DelSubscriptionCmd handle a user's subscriptions. Each method builds one command and calls
 * execute(). If that throws, the method logs the exception message through Logger and returns
 * false; otherwise it reports the command's own success flag. Catalogue methods fill
 * AccessChannelCmd's fixed argument list, using empty strings and priority 0 for slots an
 * operation does not use, and they replace null text arguments with empty strings. No fields are
 * held, so calls are independent.
 */
package com.norretix.mis.jcore;

import com.norretix.mis.service.AccessChannelCmd;
import com.norretix.mis.service.AddSubscriptionCmd;
import com.norretix.mis.service.DelSubscriptionCmd;
import com.norretix.util.basic.Logger;

/**
 *
 * <p>Title: MisChannelAccessImpl</p>
 * <p>Description: MIS INFO CHANNEL ACCESS INTERFACE IMPLEMENTATION</p>
 */
public class MisChannelAccessImpl implements MisChannelAccess {

  @Override
  public boolean
      activateSubscription(String user, String category, String channel,
                           String pushStatus) {
    // A null push status defaults to AUTO_PUSH, so this form always sends a three-part entry. For
    // example, category news and channel local give news:local:AUTO_PUSH.
    String pushSt = (pushStatus == null)?"AUTO_PUSH":pushStatus;

    AddSubscriptionCmd aCmd =
        new AddSubscriptionCmd(user, category + ":" + channel + ":" + pushSt);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to activate subscription. (" +
                               ex.getMessage() + ")");
      return false;
    }
    return aCmd.isSubscriptionActivated();
  }

  @Override
  public boolean activateSubscriptions(String user, String subscriptions) {
    // The subscriptions string goes to the command exactly as given, and no default push status is
    // added here.
    AddSubscriptionCmd aCmd = new AddSubscriptionCmd(user, subscriptions);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to activate subscriptions. (" +
                               ex.getMessage() + ")");
      return false;
    }
    return aCmd.isSubscriptionActivated();
  }
  @Override
  public boolean addCategory(String category, String title, String iconPath,
                             String iconMaskPath, int priority) {
    int aPriority = priority;
    // Priorities above 1000 are capped, so 1500 becomes 1000 while 999 stays. Any value at or
    // below 1000, negatives included, passes unchanged.
    if (priority > 1000) aPriority = 1000;

    // A category has no channel, project or description, so those slots are empty strings, and
    // ADD_CATEGORY selects the operation.
    AccessChannelCmd aCmd = new AccessChannelCmd(category, "", "",
        (title == null)?"":title, "",
        (iconPath == null)?"":iconPath,
        (iconMaskPath == null)?"":iconMaskPath,
        aPriority,
        AccessChannelCmd.ADD_CATEGORY);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to add category. (" + ex.getMessage() +
                               ")");
      return false;
    }
    return aCmd.getResult();
  }

  @Override
  public boolean addChannel(String category, String channel, String title,
                            String description, String iconPath,
                            String iconMaskPath,
                            int priority) {
    int aPriority = priority;
    // Same cap as addCategory: a priority of 2000 is sent as 1000.
    if (priority > 1000) aPriority = 1000;

    AccessChannelCmd aCmd = new AccessChannelCmd(category, channel, "",
        (title == null)?"":title, (description == null)?"":description,
        (iconPath == null)?"":iconPath,
        (iconMaskPath == null)?"":iconMaskPath,
        aPriority,
        AccessChannelCmd.ADD_CHANNEL);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to add channel. (" +
                               ex.getMessage() +
                               ")");
      return false;
    }
    return aCmd.getResult();
  }

  @Override
  public boolean
      deactivateSubscription(String user, String category, String channel) {
    // Removal sends only category:channel, without the push-status part that activateSubscription
    // appends.
    DelSubscriptionCmd aCmd =
        new DelSubscriptionCmd(user, category + ":" + channel);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to deactivate subscription. (" +
                               ex.getMessage() + ")");
      return false;
    }
    return aCmd.isSubscriptionDeactivated();
  }

  @Override
  public boolean deactivateSubscriptions(String user, String subscriptions) {
    DelSubscriptionCmd aCmd = new DelSubscriptionCmd(user, subscriptions);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to deactivate subscriptions. (" +
                               ex.getMessage() + ")");
      return false;
    }
    return aCmd.isSubscriptionDeactivated();
  }

  @Override
  public boolean deleteChannel(String category, String channel) {

    // Deleting needs only the category and channel, so every text slot is empty and priority is 0.
    AccessChannelCmd aCmd = new AccessChannelCmd(category, channel, "",
        "", "", "", "", 0,
        AccessChannelCmd.DEL_CHANNEL);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to delete channel. (" + ex.getMessage() +
                               ")");
      return false;
    }
    return aCmd.getResult();
  }

  @Override
  public boolean uploadCategoryIcon(String category, String project,
                                    String iconPath, String iconMaskPath) {
    // Icon uploads carry the project name but no title or description, and priority is fixed at 0.
    AccessChannelCmd aCmd = new AccessChannelCmd(category, "", project,
        "", "", (iconPath == null)?"":iconPath,
        (iconMaskPath == null)?"":iconMaskPath, 0,
        AccessChannelCmd.UPT_CATEGORY_ICON);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to upload category icon. (" + ex.getMessage() +
                               ")");
      return false;
    }
    return aCmd.getResult();
  }

  @Override
  public boolean uploadChannelIcon(String category, String channel,
                                   String project,
                                   String iconPath, String iconMaskPath) {
    // Same as the category upload, except the channel id is filled and UPT_CHANNEL_ICON selects
    // the operation.
    AccessChannelCmd aCmd = new AccessChannelCmd(category, channel, project,
        "", "", (iconPath==null)?"":iconPath,
        (iconMaskPath == null)?"":iconMaskPath, 0,
        AccessChannelCmd.UPT_CHANNEL_ICON);
    try {
      aCmd.execute();
    }
    catch (Exception ex) {
      Logger.instance().logErr(this.getClass(),
                               "Failed to upload channel icon. (" + ex.getMessage() +
                               ")");
      return false;
    }
    return aCmd.getResult();

  }
}
