package com.norretix.mis.jcore;

/**
 * System listener.
 *
 */
public interface MisSystemListener
{
    /**
     * MisHandler.construct requires an implementation of this interface; passing null makes
     * construction throw an Error. This method returns the current version name.
     */
    public String getCurrentVersion();

    /**
     * Notice a version update.
     *
     * @param aCurrentInstalledVersionName Currently installed version.
     * @param aNewUserVersionName The new version name.
     * @param aReleaseNoteURL URL of release notes.
     * @param aSoftwareSize Size of the software.
     * @return Whether the user has confirmed the software update.
     */
    public boolean onVersionUpdated(String aCurrentInstalledVersionName, String aNewUserVersionName,
                                    String aReleaseNoteURL, long aSoftwareSize);

    /**
     * Whether the storage has enough space for the given size.
     *
     * @param aClient Client name that want to check this storage.
     * @param aSendSize Size to check for that client.
     * @return Whether the storage is available.
     */
    public boolean isStorageAvailable(String aClient, long aSendSize);

    /**
     * This method will be invoked after sending a message.
     *
     * @param aUUID UUID of calling, which is used for identifying a invocation.
     * @param aSucceeded Whether the operation has succeeded.
     */
    public void onMessageSent(String aUUID, boolean aSucceeded);

    /**
     * This method will be invoked after an asynchronous service in MIS server finished.
     *
     * @param aUUID UUID of calling, which is used for identifying a invocation.
     * @param aSucceeded Whether the operation has succeeded.
     * @param aResult Result that MIS server returned for this request.
     */
    public void onAsyncServiceDone(String aUUID, boolean aSucceeded, String aResult);
}
