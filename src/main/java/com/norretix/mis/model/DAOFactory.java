/*
 * Creates the received-status and sent-status DAOs and prepares storage for both, received-status
 * first.
 */
package com.norretix.mis.model;

import com.norretix.mis.model.rdao.DataReceivedStatusDAO;
import com.norretix.mis.model.rdao.DataSentStatusDAO;
import com.norretix.util.basic.Logger;
import com.norretix.util.datastore.DAOIntr;

import java.io.IOException;

/**
 * The implementation of the Abstract Factory pattern.<br><br>
 * <b>Pattern</b>: Factory<br>
 */
public class DAOFactory
{
    /**
     * Received-status storage is prepared before sent-status; any failure is logged and rethrown
     * as an Error, so the sent-status step never runs if the first one fails.
     */
    public static void prepareStorage()throws IOException
    {
        // Use DAO classes
        DAOIntr user_dao = null;

        try
        {
            user_dao = DAOFactory.getDataReceivedStatusDAO();
            user_dao.prepareStorage();
        }catch(Exception e){
            Logger.instance().logErr(DAOFactory.class, "Failed to prepare storage for DataReceivedStatus! (" + e.getMessage() + ")");
            throw new Error();
        }

        try
        {
            user_dao = DAOFactory.getDataSentStatusDAO();
            user_dao.prepareStorage();
        }catch(Exception e){
            Logger.instance().logErr(DAOFactory.class, "Failed to prepare storage for DataSentStatus");
            throw new Error();
        }
        
    }

    /**
     * This and getDataSentStatusDAO build a new DAO instance on every call rather than reusing
     * one.
     */
    public static DAOIntr getDataReceivedStatusDAO()
    {
        return new DataReceivedStatusDAO();
    }

    public static DAOIntr getDataSentStatusDAO()
    {
        return new DataSentStatusDAO();
    }
}
