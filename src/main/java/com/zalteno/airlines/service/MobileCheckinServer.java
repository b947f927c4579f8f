package com.zalteno.airlines.service;

import android.graphics.BitmapFactory;

import com.norretix.lang.ErrorPack;
import com.norretix.mis.jcore.MisHandler;
import com.norretix.util.Buffer;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;
import com.zalteno.airlines.checkinobjs.CABarCodeInfo;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.checkinobjs.CAPaxInfo;
import com.zalteno.airlines.checkinobjs.CAPnrListInfo;
import com.zalteno.airlines.checkinobjs.CASeatMapInfo;
import com.zalteno.airlines.checkinobjs.CAUserInfo;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.status.UserStatus;

import java.io.ByteArrayOutputStream;

/**
 * Description: The Server Business Logic Module for Airlines System. <br>
 */
public class MobileCheckinServer {
    /**
     * doLoginByPNR <br>
     *
     * @param aLastName     String the last name
     * @param aFirstName    String the first name
     * @param aPNRId        String the PNR ID
     * @param aLanguage     Language
     * @param aCAUserInfo   Return the UserInfo
     * @param aCAFlightInfo Return the Flight Info
     * @param aErrMessage   Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean doLoginByPNR(String aLastName, String aFirstName, String aPNRId, String aLanguage, CAUserInfo aCAUserInfo, CAFlightInfo aCAFlightInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        // Every call in this class has the same shape. An operation code (0 here, 1 to 9 in the
        // other methods) and the method's strings, in fixed order, go to the same ROD agent under
        // the logged-on user's name. The reply starts with a status string, where empty means
        // success and the objects that follow are read in order. False means the call failed or
        // the reply could not be parsed, with details in the log and, when given, in
        // aResponsedError.
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln = false;
        try {
            //Prepare  Request --------------------------
            Buffer tmpBufferS = new Buffer();

            // Operation code 0 selects login by PNR. The four strings that follow must keep this
            // order to match what the agent reads.
            tmpBufferS.writeInteger(0);
            tmpBufferS.writeUniString(aLastName);
            tmpBufferS.writeUniString(aFirstName);
            tmpBufferS.writeUniString(aPNRId);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service
            tmpBAOS = new ByteArrayOutputStream();
            // The boolean result decides how tmpBAOS is read. True means a status string followed
            // by objects, and false means the whole body is error text.
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(), "[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // everything the service wrote.
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    // The failed reply is decoded whole as UTF-8 text. When aResponsedError is
                    // null that text is not kept anywhere.
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                // Thrown so the shared catch logs the failure and returns false.
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);
            String tmpStr = null;
            // The status string is trimmed, so a reply holding only whitespace counts as success.
            tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            // aErrMessage must be empty on entry. The test looks at the whole buffer, not only the
            // text just appended, so earlier content sends the call into this branch. A true
            // return with a non-empty aErrMessage means the server answered but refused the
            // operation, and only user info is read.
            if (!aErrMessage.toString().equals("")) {// if operation failed
                aCAUserInfo.importFromBinary(tmpBufferR);
                return true;
            }
            // All objects are read one after another from the same buffer, so this order must
            // match the order in which the agent writes them.
            aCAUserInfo.importFromBinary(tmpBufferR);
            aCAFlightInfo.importFromBinary(tmpBufferR);
        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to do login by PNR! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                // tmpBAOS is still null here if the failure came before the stream was created.
                // Otherwise this is a second close, which has no effect on a
                // ByteArrayOutputStream.
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex) {
            }
        }
        // Reached only after every object has been imported. The error branch above also returns
        // true, so callers must check aErrMessage as well.
        return true;
    }

    /**
     * doLoginByCardId <br>
     *
     * @param aCardId        String the Identity Card Id
     * @param aPassWord      String the Login password
     * @param aLanguage      Language
     * @param aCAUserInfo    Return the UserInfo
     * @param aCAPnrListInfo Return the PNR list info
     * @param aErrMessage    Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean doLoginByCardId(String aCardId, String aPassWord, String aLanguage, CAUserInfo aCAUserInfo, CAPnrListInfo aCAPnrListInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln = false;
        try {
            //Prepare  Request --------------------------
            Buffer tmpBufferS = new Buffer();

            // Operation code 1 is login by card id. On success the reply carries user info and
            // then the PNR list instead of flight info.
            tmpBufferS.writeInteger(1);
            tmpBufferS.writeUniString(aCardId);
            tmpBufferS.writeUniString(aPassWord);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service
            tmpBAOS = new ByteArrayOutputStream();
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(),"[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);
            String tmpStr = null;
            tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            // As with PNR login, an error reply carries user info only, and the PNR list object is
            // left untouched.
            if (!aErrMessage.toString().equals("")) {// if operation failed
                aCAUserInfo.importFromBinary(tmpBufferR);
                return true;
            }
            aCAUserInfo.importFromBinary(tmpBufferR);
            aCAPnrListInfo.importFromBinary(tmpBufferR);
        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to do login by Card Id! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex1) {
            }
        }
        return true;
    }

    /**
     * selectPNR <br>
     *
     * @param aSessionID    String the Session Id
     * @param aCardId       String the Card Id
     * @param aPnrId        String the Pnr Id
     * @param aLanguage     Language
     * @param aCAUserInfo   Return the UserInfo
     * @param aCAFlightInfo Return the CAFlightInfo
     * @param aErrMessage   Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean selectPNR(String aSessionID, String aCardId, String aPnrId, String aLanguage, CAUserInfo aCAUserInfo, CAFlightInfo aCAFlightInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln = false;
        try {
            Buffer tmpBufferS = new Buffer();

            // Operation code 2. The session id comes first, followed by the card id, the PNR id
            // and the language.
            tmpBufferS.writeInteger(2);
            tmpBufferS.writeUniString(aSessionID);
            tmpBufferS.writeUniString(aCardId);
            tmpBufferS.writeUniString(aPnrId);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service
            tmpBAOS = new ByteArrayOutputStream();
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(),"[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);
            String tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            if (!aErrMessage.toString().equals("")) {
                aCAUserInfo.importFromBinary(tmpBufferR);
                return true;
            }
            aCAUserInfo.importFromBinary(tmpBufferR);
            aCAFlightInfo.importFromBinary(tmpBufferR);
        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to select PNR! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex2) {
            }
        }
        return true;
    }

    /**
     * assignFlight <br>
     *
     * @param aSessionID    String the Session Id
     * @param aLanguage     Language
     * @param aCAUserInfo   Return the UserInfo
     * @param aCAFlightInfo Return the CAFlightInfo
     * @param aCACaPaxInfo  Return the CaPaxInfo
     * @param aErrMessage   Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean assignFlight(String aSessionID, String aLanguage, CAUserInfo aCAUserInfo, CAFlightInfo aCAFlightInfo, CAPaxInfo aCACaPaxInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln = false;
        try {
            Buffer tmpBufferS = new Buffer();

            // Operation code 3 sends only the session and language. On success the reply adds
            // passenger info after user and flight info.
            tmpBufferS.writeInteger(3);
            tmpBufferS.writeUniString(aSessionID);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service
            tmpBAOS = new ByteArrayOutputStream();
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(),"[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);

            String tmpStr;
            tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            if (!aErrMessage.toString().equals("")) {
                aCAUserInfo.importFromBinary(tmpBufferR);
                return true;
            }
            aCAUserInfo.importFromBinary(tmpBufferR);
            aCAFlightInfo.importFromBinary(tmpBufferR);
            aCACaPaxInfo.importFromBinary(tmpBufferR);
        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to assign flight! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex3) {
            }
        }
        return true;
    }

    /**
     * checkIn <br>
     *
     * @param aSessionID      String the Session Id
     * @param aPaxName        String the Pax Name
     * @param aPaxGender      String the Pax Gender
     * @param aSeatingPref    String the Seating Preference
     * @param aReturnCheckIn  String the ReturnValue Check In
     * @param aLanguage       Language
     * @param aCAUserInfo     Return the UserInfo
     * @param aCAFlightInfo   Return the CAFlightInfo
     * @param aCAPaxInfo      Return the CAPaxInfo
     * @param aErrMessage     Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean checkIn(String aSessionID, String aPaxName, String aPaxGender, String aSeatingPref, String aReturnCheckIn, String aLanguage, CAUserInfo aCAUserInfo, CAFlightInfo aCAFlightInfo, CAPaxInfo aCAPaxInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln = false;
        try {
            Buffer tmpBufferS = new Buffer();

            // Operation code 4. The five strings after the session id must keep this order and end
            // with the language, as every request does.
            tmpBufferS.writeInteger(4);
            tmpBufferS.writeUniString(aSessionID);
            tmpBufferS.writeUniString(aPaxName);
            tmpBufferS.writeUniString(aPaxGender);
            tmpBufferS.writeUniString(aSeatingPref);
            tmpBufferS.writeUniString(aReturnCheckIn);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service
            tmpBAOS = new ByteArrayOutputStream();
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(),"[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);

            String tmpStr;
            tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            if (!aErrMessage.toString().equals("")) {
                aCAUserInfo.importFromBinary(tmpBufferR);
                return true;
            }
            aCAUserInfo.importFromBinary(tmpBufferR);
            aCAFlightInfo.importFromBinary(tmpBufferR);
            aCAPaxInfo.importFromBinary(tmpBufferR);
        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to check-in ! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex4) {
            }
        }
        return true;
    }

    /**
     * cancelCheckIn <br>
     *
     * @param aSessionID    String the Session Id
     * @param aPaxName      String the Pax Name
     * @param aLanguage     Language
     * @param aCAUserInfo   Return the UserInfo
     * @param aCAFlightInfo Return the CAFlightInfo
     * @param aCAPaxInfo    Return the CAPaxInfo
     * @param aErrMessage   Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean cancelCheckIn(String aSessionID, String aPaxName, String aLanguage, CAUserInfo aCAUserInfo, CAFlightInfo aCAFlightInfo, CAPaxInfo aCAPaxInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln = false;
        try {
            Buffer tmpBufferS = new Buffer();

            // Operation code 5. The reply has the same layout as check-in, with user, flight and
            // then passenger info.
            tmpBufferS.writeInteger(5);
            tmpBufferS.writeUniString(aSessionID);
            tmpBufferS.writeUniString(aPaxName);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service
            tmpBAOS = new ByteArrayOutputStream();
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(),"[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);

            String tmpStr;
            tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            if (!aErrMessage.toString().equals("")) {
                aCAUserInfo.importFromBinary(tmpBufferR);
                return true;
            }
            aCAUserInfo.importFromBinary(tmpBufferR);
            aCAFlightInfo.importFromBinary(tmpBufferR);
            aCAPaxInfo.importFromBinary(tmpBufferR);
        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to cancel check-in ! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex5) {
            }
        }
        return true;
    }

    /**
     * getSeatMap <br>
     *
     * @param aSessionID     String the Session Id
     * @param aFlightNumber  String the Flight Number
     * @param aLanguage      String the Language
     * @param aCAUserInfo    Return the UserInfo
     * @param aCAFlightInfo  Return the CAFlightInfo
     * @param aCAPaxInfo     Return the CAPaxInfo
     * @param aCASeatMapInfo Return the CASeatMapInfo
     * @param aErrMessage    Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean getSeatMap(String aSessionID, String aFlightNumber, String aLanguage, CAUserInfo aCAUserInfo, CAFlightInfo aCAFlightInfo, CAPaxInfo aCAPaxInfo, CASeatMapInfo aCASeatMapInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln = false;
        try {
            Buffer tmpBufferS = new Buffer();

            // Operation code 6. The seat map is the last object in the reply, after user, flight
            // and passenger info.
            tmpBufferS.writeInteger(6);
            tmpBufferS.writeUniString(aSessionID);
            tmpBufferS.writeUniString(aFlightNumber);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service for  SeatMap
            tmpBAOS = new ByteArrayOutputStream();
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(),"[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);

            String tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            // On an error reply the flight, passenger and seat map objects are not read and keep
            // whatever they held before the call.
            if (!aErrMessage.toString().equals("")) {
                aCAUserInfo.importFromBinary(tmpBufferR);
                return true;
            }
            aCAUserInfo.importFromBinary(tmpBufferR);
            aCAFlightInfo.importFromBinary(tmpBufferR);
            aCAPaxInfo.importFromBinary(tmpBufferR);
            aCASeatMapInfo.importFromBinary(tmpBufferR);
        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to get seat map ! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex6) {
            }
        }
        return true;
    }

    /**
     * changeSeat <br>
     *
     * @param aSessionID    String the Session Id
     * @param aPaxName      String the PaxName
     * @param aFlightNumber String the Flight Number
     * @param aPaxNewSeat   String the PaxNewSeat
     * @param aLanguage     Language
     * @param aCAUserInfo   Return the UserInfo
     * @param aCAFlightInfo Return the CAFlightInfo
     * @param aCAPaxInfo    Return the CAPaxInfo
     * @param aErrMessage   Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean changeSeat(String aSessionID, String aPaxName, String aFlightNumber, String aPaxNewSeat, String aLanguage, CAUserInfo aCAUserInfo, CAFlightInfo aCAFlightInfo, CAPaxInfo aCAPaxInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln = false;
        try {
            Buffer tmpBufferS = new Buffer();

            // Operation code 7. The new seat string goes after the flight number and before the
            // language.
            tmpBufferS.writeInteger(7);
            tmpBufferS.writeUniString(aSessionID);
            tmpBufferS.writeUniString(aPaxName);
            tmpBufferS.writeUniString(aFlightNumber);
            tmpBufferS.writeUniString(aPaxNewSeat);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service
            tmpBAOS = new ByteArrayOutputStream();
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(),"[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);

            String tmpStr;
            tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            if (!aErrMessage.toString().equals("")) {
                aCAUserInfo.importFromBinary(tmpBufferR);
                return true;
            }
            aCAUserInfo.importFromBinary(tmpBufferR);
            aCAFlightInfo.importFromBinary(tmpBufferR);
            aCAPaxInfo.importFromBinary(tmpBufferR);
        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to change seat ! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex7) {
            }
        }
        return true;
    }

    /**
     * getAllInfo <br>
     *
     * @param aSessionID     String the Session Id
     * @param aLanguage      Language
     * @param aCAUserInfo    Return the UserInfo
     * @param aCAPnrListInfo Return the CAPnrListInfo
     * @param aCAFlightInfo  Return the CAFlightInfo
     * @param aCAPaxInfo     Return the CAPaxInfo
     * @param aErrMessage    Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean getAllInfo(String aSessionID, String aLanguage, CAUserInfo aCAUserInfo, CAPnrListInfo aCAPnrListInfo, CAFlightInfo aCAFlightInfo, CAPaxInfo aCAPaxInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln = false;
        try {
            Buffer tmpBufferS = new Buffer();

            // Operation code 8 sends only the session and language. Which objects come back
            // depends on the type code in the reply.
            tmpBufferS.writeInteger(8);
            tmpBufferS.writeUniString(aSessionID);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service
            tmpBAOS = new ByteArrayOutputStream();
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(),"[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);

            String tmpStr;
            tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            if (!aErrMessage.toString().equals("")) {
                // Unlike the other calls, the error branch here imports nothing, not even user
                // info, before returning.
                return true;
            }
            //1:loginByCardId
            //2:selectPnr
            //3:assignFlight
            int tmpType = tmpBufferR.readInteger();
            switch (tmpType) {
                case 1: {
                    aCAUserInfo.importFromBinary(tmpBufferR);
                    aCAPnrListInfo.importFromBinary(tmpBufferR);
                }
                break;
                case 2: {
                    aCAUserInfo.importFromBinary(tmpBufferR);
                    aCAFlightInfo.importFromBinary(tmpBufferR);
                }
                break;
                case 3: {
                    aCAUserInfo.importFromBinary(tmpBufferR);
                    aCAFlightInfo.importFromBinary(tmpBufferR);
                    aCAPaxInfo.importFromBinary(tmpBufferR);
                }
            }

        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to get all info ! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex8) {
            }
        }
        return true;
    }

    /**
     * getBarCode <br>
     *
     * @param aSessionID     String the Session Id
     * @param aLanguage      Language
     * @param aCAUserInfo    Return the UserInfo
     * @param aCAFlightInfo  Return the CAFlightInfo
     * @param aCAPaxInfo     Return the CAPaxInfo
     * @param aCABarCodeInfo Return the CABarCodeInfo
     * @param aErrMessage    Return the Error Message
     * @param aResponsedError ErrorPack
     * @return boolean
     */
    public static boolean getBarCode(String aSessionID, String aLanguage, CAUserInfo aCAUserInfo, CAFlightInfo aCAFlightInfo, CAPaxInfo aCAPaxInfo, CABarCodeInfo aCABarCodeInfo, StringBuffer aErrMessage, ErrorPack aResponsedError) {
        ByteArrayOutputStream tmpBAOS = null;
        boolean tmpBln;
        try {
            Buffer tmpBufferS = new Buffer();

            // Operation code 9. On success the reply holds four objects, then a string, then a
            // length-prefixed image.
            tmpBufferS.writeInteger(9);
            tmpBufferS.writeUniString(aSessionID);
            tmpBufferS.writeUniString(aLanguage);

            //Call the ROD Service for  BarCode
            tmpBAOS = new ByteArrayOutputStream();
            tmpBln = MisHandler.instance().getMisRemoteAccess().callRodService(SystemConfig.instance().getLogonUser().getUserName(),"[MOBILE_CHECK_IN_ROD_AGENT]", tmpBufferS, tmpBAOS);
            //Flush the OutputStream
            tmpBAOS.flush();
            tmpBAOS.close();
            //This must be OK.so the data has been wrote to the output-data.
            if (!tmpBln) {
                if (aResponsedError != null) {
                    aResponsedError.setErrorMessage(UTF8StrCodec.decode(tmpBAOS.toByteArray()));
                }
                throw new Exception("ROD Invocation Failed");
            }
            //Read data from Rod Server-----------------------------------------
            byte[] tmpReadBA = tmpBAOS.toByteArray();
            Buffer tmpBufferR = new Buffer(tmpReadBA);

            String tmpStr;
            tmpStr = tmpBufferR.readUniString().trim();
            aErrMessage.append(tmpStr);
            // The barcode held in UserStatus is cleared before the error check, so a
            // server-reported error, or any exception while reading the rest of the reply, leaves
            // it null instead of keeping the image from an earlier call.
            UserStatus.setBarcode(null);
            if (!aErrMessage.toString().equals("")) {
                return true;
            }
            aCAUserInfo.importFromBinary(tmpBufferR);
            aCAFlightInfo.importFromBinary(tmpBufferR);
            aCAPaxInfo.importFromBinary(tmpBufferR);
            aCABarCodeInfo.importFromBinary(tmpBufferR);
            // This string lies between the barcode info and the image bytes in the reply. It is
            // read only to move the read position past it, and its value is dropped.
            tmpBufferR.readUniString();
            // The image comes as an integer byte count followed by that many bytes. A negative
            // count makes the array allocation throw, which the catch below turns into a false
            // return.
            int tmpLength = tmpBufferR.readInteger();
            byte[] tmpArray = new byte[tmpLength];
            tmpBufferR.readBinary(tmpArray, tmpLength);
            // BitmapFactory returns null when the bytes are not a decodable image, so the stored
            // barcode can be null even when this method returns true.
            UserStatus.setBarcode(BitmapFactory.decodeByteArray(tmpArray, 0, tmpLength));
        } catch (Throwable e) {
            Logger.instance().logWarning("MobileCheckinServer", "Failed to get bar code ! (" + e.getMessage() + ")");
            return false;
        } finally {
            try {
                QcHelp.safeCloseOutputStream(tmpBAOS);
            } catch (Exception ex9) {
            }
        }
        return true;
    }

}
