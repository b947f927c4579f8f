/*
 * View type codes; MessageCoder writes and checks the text code.
 */
package com.zalteno.grouper;

public interface MessageViewType {
    int MESSAGE_VIEW_TYPE_TEXT = 1;
    int MESSAGE_VIEW_TYPE_MAIL = 3;
}
