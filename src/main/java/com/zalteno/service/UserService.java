/*
 * Sends a registration request as JSON to the member_register.php endpoint through a
 * StreamsService built on the caller's operation, and returns the JSON response it gives back.
 */
package com.zalteno.service;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.service.StreamsOperation;
import com.zalteno.lib.service.StreamsService;

import org.json.JSONObject;

public class UserService 
{
	
	public static JSONObject userRegister(StreamsOperation aOperation,JSONObject aRequest)
	{
		String service_url = AppConfig.getStreamsServiceUrl("member_register.php");
		StreamsService service = new StreamsService(aOperation);
		JSONObject response = service.call(service_url, aRequest);
		return response;
	}
}
