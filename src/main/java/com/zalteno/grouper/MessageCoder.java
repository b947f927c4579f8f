/*
 * Converts messages between an encrypted storage form and a display form holding text and
 * view_type, using CPSUtil, and returns a modified clone in both directions. encryptMessage stores
 * short ciphertext directly as message_type "1" and wraps longer ciphertext in a form-type JSON
 * object that is encrypted again as message_type "2". decryptMessage handles text messages and
 * text-type form messages, setting text and view_type on the clone.
 */
package com.zalteno.grouper;

import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCoder {

    // *********************************************************************
    // decryptMessage
    // *********************************************************************
    public static ValueObject decryptMessage(ValueObject aMessgae) {

        ValueObject message = (ValueObject) aMessgae.clone();

        // message_type must be a decimal integer string; a missing or non-numeric value makes
        // parseInt throw.
        int message_type = Integer.parseInt(message.getString("message_type"));
        String message_content = message.getString("message_content", "");

        if (message_type == MessageDefs.MESSAGE_TYPE_TEXT) {
            String text = "";
            // Empty content yields empty text rather than a decryption of an empty string.
            if (message_content.length() > 0) {
                text = CPSUtil.decryptDataBase(message_content);
            }
            message.put("text", text);
            message.put("view_type", MessageViewType.MESSAGE_VIEW_TYPE_TEXT);

        } else if (message_type == MessageDefs.MESSAGE_TYPE_FORM) {
            if (message_content.length() > 0) {
                // Form content decrypts to JSON whose form_data field is itself a JSON string, so
                // it is parsed a second time.
                message_content = CPSUtil.decryptDataBase(message_content);
                try {
                    JSONObject message_content_obj = new JSONObject(message_content);
                    int form_type = Integer.parseInt(message_content_obj.getString("form_type"));
                    String form_data = message_content_obj.getString("form_data");
                    JSONObject form_data_obj = new JSONObject(form_data);
                    switch (form_type) {
                        case MessageDefs.FORM_TYPE_TEXT :
                            String text;
                            if (form_data_obj.isNull("text")) {
                                text = "";
                            } else {
                                text = form_data_obj.getString("text");
                            }
                            // Only text longer than 60 characters is decrypted again: 61
                            // characters go through decryptData, while 60 are shown as they are.
                            if (text.length() > 60) {
                                text = CPSUtil.decryptData(text);
                            }
                            message.put("text", text);
                            message.put("view_type", MessageViewType.MESSAGE_VIEW_TYPE_TEXT);
                            break;
                        // Other form types, and JSON errors caught below, leave the clone without
                        // text or view_type.
                        default :
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return message;
    }

    // *********************************************************************
    // encryptMessage
    // *********************************************************************
    public static ValueObject encryptMessage(ValueObject aMessgae) {
        ValueObject message = (ValueObject) aMessgae.clone();

        String message_type = message.getString("message_type");
        // view_type must be present as an int, and only MESSAGE_VIEW_TYPE_TEXT produces content.
        int view_type = message.getInt("view_type");

        String message_content = "";

        switch (view_type) {
            case MessageViewType.MESSAGE_VIEW_TYPE_TEXT :
                String text = aMessgae.getString("text", "");
                text = CPSUtil.encryptData(text);
                // The limit is applied to the encrypted text: a ciphertext of 50 characters or
                // more is wrapped as form type "1" (FORM_TYPE_TEXT) and the wrapper is encrypted
                // as a whole, while 49 or fewer is stored directly as message_type "1".
                if (text.length() >= MessageDefs.FORM_TEXT_LIMIT) {
                    message_type = "2";

                    JSONObject form_data = new JSONObject();
                    JSONObject message_content_obj = new JSONObject();
                    try {
                        form_data.put("text", text);
                        message_content_obj.put("form_type", "1");
                        message_content_obj.put("form_data", form_data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    message_content = CPSUtil.encryptData(message_content_obj.toString());
                } else {
                    message_type = "1";
                    message_content = text;
                }
                break;
            // Any other view type keeps the clone's message_type but overwrites message_content
            // with an empty string.
            default :
                break;
        }

        message.put("message_type", message_type);
        message.put("message_content", message_content);

        return message;
    }
}
