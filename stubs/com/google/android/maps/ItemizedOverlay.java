/*
 * Stand-in for the Google Maps v1 library's com.google.android.maps.ItemizedOverlay (a map
 * renderer; outside code that no registry serves): an overlay of items that the subclass creates;
 * populate() takes them over.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable _default_marker;
	private final List<Item> _items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable aDefaultMarker) {
		_default_marker = aDefaultMarker;
	}

	protected abstract Item createItem(int aIndex);

	public abstract int size();

	protected final void populate() {
		_items.clear();
		for (int i = 0; i < size(); i++) {
			_items.add(createItem(i));
		}
	}

	public final Item getItem(int aIndex) {
		return _items.get(aIndex);
	}
}
