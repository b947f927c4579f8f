/*
 * Builds map-location form data and queues it through GrouperSend.sendForm as FORM_TYPE_MAP.
 */
package com.zalteno.grouper;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouperSendForm
{
	// ------------------------------------------------------------------------
	public static void sendMap(
			Context aContext,
			String aDeviceAppName,
			String aTargetName,
			String aGroupId,
			String aMessageId, 
			String aAddress,
			Double aLatitude,
			Double aLongitude)
	{
		JSONObject form_data = new JSONObject();
		try {
			// type is 1 when the address is empty and 2 otherwise, so sendMap(..., "", 31.2,
			// 121.5, ...) sends type 1 with coordinates only.
			Integer type = 1;
			if(aAddress.length() > 0) {
				type = 2;
			}
			form_data.put("type", type);
			form_data.put("address", aAddress);
			form_data.put("latitude", aLatitude);
			form_data.put("longitude", aLongitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GrouperSend.sendForm(aContext, aDeviceAppName, aTargetName, aGroupId, aMessageId,
				MessageDefs.FORM_TYPE_MAP,
				form_data.toString());
	}
}
