/*
 * Callback interface told when a message is added, replaced by a newer one, or removed.
 */
package com.zalteno.airlines.model;

import com.norretix.mobjs.ams.AmigoMessage;

public interface AmsMessageStoreObserver {
	void onAmsMessageAdded(AmigoMessage message);

	void onAmsMessageUpdated(AmigoMessage oldMessage,
							 AmigoMessage newMessage);

	void onAmsMessageRemoved(AmigoMessage message);
}
