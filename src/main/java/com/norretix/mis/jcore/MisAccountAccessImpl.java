/*
 * Runs account operations for the MIS client. Each method builds one command object from
 * com.norretix.mis.service, calls its execute(), and turns the outcome into the interface's return
 * value. An exception from execute() never reaches the caller. Instead it becomes a fixed
 * fallback: false for the boolean operations, and a separate int code for login and for the
 * existence check. Only login fills caller-supplied outputs. No state is kept between calls.
 */
package com.norretix.mis.jcore;

import com.norretix.lang.ErrorPack;
import com.norretix.mis.service.CheckExistenceCmd;
import com.norretix.mis.service.LoginCmd;
import com.norretix.mis.service.MisConnectionAccess;
import com.norretix.mis.service.ResetAccountCmd;
import com.norretix.mis.service.UpdateAccountLanguageCmd;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.UTF8StrCodec;

import java.io.ByteArrayOutputStream;

/**
 *
 * <p>Title: MisAccountAccessImpl</p>
 * <p>Description: MIS Account Access Interface Implementation Class</p>
 */
class MisAccountAccessImpl implements MisAccountAccess {
  /**
   * constructor
   */
  public MisAccountAccessImpl() {
  }

  @Override
  public int login(String aUserName, String aPassword, Buffer aExtraInfo,
                   ByteArrayOutputStream aRealName, ErrorPack aErrorPack,
                   int aLanguage) {

    // The command carries the current client version from the connection listener, the device IMEI
    // from JCoreConfig and the raw bytes of aExtraInfo. aExtraInfo is dereferenced here outside
    // any try block, so a null one throws to the caller.
    LoginCmd CMD = new LoginCmd(MisConnectionAccess.instance().
                                getMisSystemListener().getCurrentVersion(),
                                aUserName, aPassword,
                                aLanguage,
                                JCoreConfig.instance().getImei(),
                                aExtraInfo.getData());

    try {
      CMD.execute();
    }
    catch (Exception ex) {
      // If running the command throws, the fixed code 5 is returned, and the real-name stream and
      // ErrorPack are left untouched.
      return 5;
    }

    try {
      // The real name is written only when the result is 0 and the stream is non-null. If encoding
      // or writing throws, the error code and message are not copied, yet the command's result is
      // still returned below.
      if(CMD.getResult() == 0
          && aRealName != null) {
        aRealName.write(UTF8StrCodec.encode(CMD.getRealName()));
        aRealName.flush();
      }
      aErrorPack.setErrorCode(CMD.getErrorCode());
      aErrorPack.setErrorMessage(CMD.getErrorMessage());
    }
    catch (Exception ex) {
      Logger.instance().logWarning(this.getClass(),
                                   "Failed to load real account name of \"" +
                                   aUserName + "\"");
    }
    return CMD.getResult();
  }

  @Override
  public boolean updateAccountLanguage(String aUserName, int aLanguage) {
    UpdateAccountLanguageCmd CMD = new UpdateAccountLanguageCmd(aUserName,
        aLanguage);
    try {
      CMD.execute();
    }
    catch (Exception ex) {
      return false;
    }
    return CMD.getResult();
  }

  @Override
  public boolean resetAccount(String aUserName) {
    // Reset, lock, close and delete all use ResetAccountCmd and differ only in the command
    // constant passed. Each returns false if execute() throws.
    ResetAccountCmd CMD = new ResetAccountCmd(aUserName, ResetAccountCmd.REOPEN_COMMAND);
    try {
      CMD.execute();
    }
    catch (Exception ex) {
      return false;
    }
    return CMD.getResult();
  }

  @Override
  public boolean lockAccount(String aUserName) {
    ResetAccountCmd CMD = new ResetAccountCmd(aUserName, ResetAccountCmd.LOCK_COMMAND);
    try {
      CMD.execute();
    }
    catch (Exception ex) {
      return false;
    }
    return CMD.getResult();
  }

  @Override
  public boolean closeAccount(String aUserName) {
    ResetAccountCmd CMD = new ResetAccountCmd(aUserName, ResetAccountCmd.CLOSE_COMMAND);
    try {
      CMD.execute();
    }
    catch (Exception ex) {
      return false;
    }
    return CMD.getResult();
  }

  @Override
  public boolean deleteAccount(String aUserName) {
    ResetAccountCmd CMD = new ResetAccountCmd(aUserName, ResetAccountCmd.DELETE_COMMAND);
    try {
      CMD.execute();
    }
    catch (Exception ex) {
      return false;
    }
    return CMD.getResult();
  }

  @Override
  public int checkUserExistence(String account) {
    CheckExistenceCmd CMD = new CheckExistenceCmd(account);
    try {
      CMD.execute();
    }
    catch (Exception ex) {
      // A failed existence check returns 2 in place of a command result.
      return 2;
    }
    return CMD.getResult();
  }
}
