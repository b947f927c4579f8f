/*
 * An empty page type that takes all its behaviour from StreamsAppPage.
 */
package com.zalteno.grouper;

import com.zalteno.lib.app.StreamsAppPage;

public class GrouperPage extends StreamsAppPage
{
}
