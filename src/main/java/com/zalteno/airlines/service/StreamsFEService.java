/*
 * Fetches the ad promotions of one type that changed since the locally stored update date, for the
 * current member. Each promotion returned is saved to the cps_ad_promotion table after its cached
 * data folder is removed. The raw response goes back to the caller in every case.
 */
package com.zalteno.airlines.service;

import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.airlines.ui.AppDefs;
import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsService;
import com.zalteno.lib.utils.FileUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamsFEService {

	public static JSONObject adPromotion(Integer aAdType) {
		String service_url = AppConfig.getStreamsServiceUrl(AppDefs.SERVICE_AD_PROMOTION);
		String updated_date = CpsAdPromotionExtension.getAdPromotionUpdatedDate(aAdType);
		String user_name = AppService.getMemberProfileAdapter().getMemberName();
		JSONObject request = new JSONObject();
		// If a put fails, the trace is printed and the request is still sent with whatever fields
		// were set.
		try {
			request.put("user_name", user_name);
			request.put("ad_type", aAdType);
			request.put("updated_date", updated_date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StreamsService service = new StreamsService(null);
		JSONObject response = service.callSession(service_url, request);
		try {
			// A false result saves nothing. A missing key throws JSONException, which the catch
			// below absorbs.
			if (response.getBoolean("result")) {
				JSONArray service_result = response.getJSONArray("service_result");
				int len = service_result.length();
				for (int i=0; i < len; i++) {
					JSONObject ad_promotion = service_result.getJSONObject(i);
					String promotion_id = ad_promotion.getString("promotion_id");
					File save_path = AppStorage.getDataPath("cps_ad_promotion", promotion_id);
					// Removes files cached for an earlier copy of this promotion before its new
					// record is stored.
					if (save_path.exists()) {
						FileUtil.deleteFolder(save_path);
					}
					// Starts from an empty row of the table and overlays the server's fields on
					// it.
					ValueObject save_data = AppDatabase.getInstance().objectOfTable("cps_ad_promotion");
					save_data.updateValue(new ValueObject(ad_promotion));
					// Stops at the first failed save; promotions saved before it stay in the
					// database.
					if (!AppDatabase.inDatabaseSave("cps_ad_promotion", save_data)) {
						//error
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	
}
