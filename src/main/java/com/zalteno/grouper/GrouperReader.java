/*
 * Reads a form message's type, decoding it once from message_content and caching form_type and
 * form_data on the message, so later calls on the same message return the cached value without
 * decoding.
 */
package com.zalteno.grouper;

import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouperReader
{
	// ------------------------------------------------------------------------
	public static int getFormInfo(ValueObject aMessage)
	{
		// The result stays 0 when the content is empty or not valid JSON, because JSONObject then
		// throws, the exception is only printed and nothing is cached.
		Integer form_type = 0;
		if(aMessage.containsKey("form_type")) {
			form_type = aMessage.getInt("form_type");
		}
		else {
			// 格式说明,使用json格式
			// {"form_type":"<n>","form_data":"<data>"}
			String message_content = aMessage.getString("message_content", "");
			if(message_content.length() > 0) {
				message_content = CPSUtil.decryptDataBase(message_content);
			}
			try {
				JSONObject form = new JSONObject(message_content);
				String form_type_value = form.getString("form_type");
				form_type = Integer.parseInt(form_type_value);
				String form_data = form.getString("form_data");
				aMessage.put("form_type", form_type);
				aMessage.put("form_data", form_data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return form_type;
	}
}
