package com.zalteno.lib.app;

import android.app.Activity;

/**
 * Base activity of the library's own pages (GrouperPage).
 */
public class StreamsAppPage extends Activity
{
}
