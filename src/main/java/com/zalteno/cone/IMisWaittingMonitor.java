/*
 * Hooks called when a MisWaitting utility starts and terminates.
 */
package com.zalteno.cone;

public interface IMisWaittingMonitor 
{
    void onWaittingStarted(MisWaitting aWaittingUtility);
    
    void onWaittingTerminated(MisWaitting aWaittingUtility);
}
