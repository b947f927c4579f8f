package com.norretix.mis.jcore;

/**
 * The entrance of core component almost. This interface provides all methods is open for
 * client that used for reach MisCore.
 *
 */
public interface MisLbsAccess
{
    /**
     * Update the mobile device current location to MIS server.
     *
     * @param aUserName User name whose location is updated.
     * @param aLatitude Latitude of current position.
     * @param aLongitude Longitude of current position.
     * @param aTimestamp Timestamp of current location.
     * @param aAttachedData Data attached along with current location for user defined
     *            use.
     * @return Whether the location update succeeded.
     */
    public boolean updateCurrentLocation(
        String aUserName,
        double aLatitude,
        double aLongitude,
        long   aTimestamp,
        byte[] aAttachedData);
}
