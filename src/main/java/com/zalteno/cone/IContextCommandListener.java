/*
 * Callback for a context command chosen on a view, with its id.
 */
package com.zalteno.cone;

import android.view.View;

public interface IContextCommandListener
{
    void onCommandClicked(ContextCommand aCommand, View aView, int aViewId);
}
