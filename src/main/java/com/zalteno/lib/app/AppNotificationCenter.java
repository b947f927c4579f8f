/*
 * Keeps one shared registry from notification names to sets of AppNotification listeners and
 * delivers posts to them by name. Register, unregister, count and post all lock on the shared
 * instance, and listeners run while that lock is held. Delivery loops over a copy of the set, so a
 * listener may register or unregister during a post. Names can also be buffered and later flushed
 * together, each posted with no bound object.
 */
package com.zalteno.lib.app;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppNotificationCenter {
    private static AppNotificationCenter _instance = null;

    /**
     * Each name maps to a set that is never left empty, because unregister drops the entry when
     * its last listener leaves.
     */
    private Map<String, Set<AppNotification>> _notification_container;
    /**
     * Being a set, a name buffered several times before a flush is posted only once.
     */
    private Set<String> _buffered_notification;

    private AppNotificationCenter() {
        _notification_container = new HashMap<String, Set<AppNotification>>();
        _buffered_notification = new HashSet<String>();
    }

    public static AppNotificationCenter getInstance() {
        if (_instance == null) {
            _instance = new AppNotificationCenter();
        }

        return _instance;
    }

    /**
     * Adding the same listener twice under one name keeps one entry. One listener may sit under
     * several names.
     */
    public void registerNotification(String aNotificationName, AppNotification aNotification) {
        synchronized (this) {
            Set<AppNotification> notification_set = _notification_container.get(aNotificationName);

            if (notification_set == null) {
                notification_set = new HashSet<AppNotification>();
                _notification_container.put(aNotificationName, notification_set);
            }

            notification_set.add(aNotification);
        }
    }

    public void unregisterNotification(String aNotificationName, AppNotification aNotification) {
        synchronized (this) {
            Set<AppNotification> notification_set = _notification_container.get(aNotificationName);

            if (notification_set != null) {
                notification_set.remove(aNotification);

                // Dropping the empty set lets the count and post methods treat the name as unknown
                // again.
                if (notification_set.size() == 0) {
                    _notification_container.remove(aNotificationName);
                }
            }
        }
    }

    public boolean postNotification(String aNotificationName) {
        return this.postNotification(aNotificationName, null);
    }

    public int getRegisterNotificationCount(String aNotificationName) {
        synchronized (this) {
            if (_notification_container != null && _notification_container.get(aNotificationName) != null) {
                return _notification_container.get(aNotificationName).size();
            }

            return 0;
        }
    }

    /**
     * Returns true only if at least one listener was registered for the name. Each listener gets
     * both callbacks, the one without the name first. The order across listeners follows the
     * copied HashSet and is not fixed.
     */
    public boolean postNotification(String aNotificationName, Object aBindObject) {
        boolean result = false;

        synchronized (this) {
            Set<AppNotification> notification_set = _notification_container.get(aNotificationName);

            if (notification_set != null && notification_set.size() > 0) {
                for (AppNotification notification : new HashSet<AppNotification>(notification_set)) {
                    notification.onNotification(aBindObject);
                    notification.onNotification(aNotificationName, aBindObject);
                }

                result = true;
            }
        }
        return result;
    }

    public void bufferNotification(String aNotificationName) {
        synchronized (this) {
            _buffered_notification.add(aNotificationName);
        }
    }

    /**
     * The buffer is swapped for a fresh one under the lock and posted outside it. Names buffered
     * while the loop runs wait for the next flush.
     */
    public void sendBufferedNotifications() {
        Set<String> buffer;

        synchronized (this) {
            buffer = _buffered_notification;
            _buffered_notification = new HashSet<String>();
        }

        if (buffer != null) {
            for (String notification_name : buffer) {
                postNotification(notification_name);
            }
        }
    }
}
