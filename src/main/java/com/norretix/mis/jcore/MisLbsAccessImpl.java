/*
 * Passes location updates unchanged to the shared MisConnectionAccess instance and returns its
 * answer, relying on the connection that the MisHandler constructor creates.
 */
package com.norretix.mis.jcore;

import com.norretix.mis.service.MisConnectionAccess;

/**
 * Lbs handler.
 *
 */
public class MisLbsAccessImpl implements MisLbsAccess
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean updateCurrentLocation(
        String aUserName, double aLatitude, double aLongitude, long aTimestamp, byte[] aAttachedData)
    {
        return MisConnectionAccess.instance().updateCurrentLocation(
               aUserName, aLatitude, aLongitude, aTimestamp, aAttachedData);
    }
}
