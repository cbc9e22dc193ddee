/* Part of the API server stand-in (see ApiServer): what each of the app's requests gets back. */
package stubserver;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Routes {
	private static final Pattern NEWS_LIST = Pattern.compile("/hz_newslist-(\\d+)-(\\d+)\\.json");

	static Object answer(ApiServer.Request req) throws Exception {
		JSONObject data = ApiServer.data;
		if (req.path.startsWith("/files/")) {
			return ApiServer.files.get(req.path.substring(7));
		}
		Matcher news = NEWS_LIST.matcher(req.path);
		if (news.matches()) {
			return data.getJSONObject("newslist").optJSONObject(news.group(1) + "-" + news.group(2));
		}
		String call = req.url.get("id") != null ? req.url.get("id") : req.url.get("action");
		if ("cutv_shake:api_get_front_in_ad".equals(call)) {
			String image = data.getJSONObject("front_ads").optString(req.get("cflag"), null);
			if (image == null) {
				return no("暂无广告");
			}
			return ok().put("data", new JSONObject().put("image", image));
		}
		return null;
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "ok");
	}

	static JSONObject no(String message) throws Exception {
		return new JSONObject().put("status", "no").put("message", message);
	}
}
