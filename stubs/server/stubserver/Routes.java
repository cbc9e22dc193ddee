/* Part of the API server stand-in (see ApiServer): what each of the app's requests gets back. */
package stubserver;

import org.json.JSONArray;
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
		if (req.path.equals("/shake.php")) {
			return shakeScore(req, data);
		}
		if ("cutv_shake:api_get_tv_reply_list".equals(call)) {
			JSONObject show = data.getJSONObject("programmes").optJSONObject(req.get("tid"));
			if (show == null) {
				return no("节目不存在");
			}
			JSONArray all = show.getJSONArray("comments");
			int page = Integer.parseInt(req.get("page")), size = 5;
			JSONArray rows = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
				rows.put(all.get(i));
			}
			int status = show.getJSONObject("likes").optInt(String.valueOf(req.get("uid")), 0);
			return ok().put("comment", rows).put("notice", show.optString("notice"))
					.put("info", new JSONObject().put("num", (all.length() + size - 1) / size).put("count", all.length()))
					.put("like", new JSONObject().put("za", show.getInt("za")).put("zan", show.getInt("zan")).put("userstatus", status));
		}
		if ("cutv_shake:api_get_tv_reply".equals(call)) {
			JSONObject show = data.getJSONObject("programmes").optJSONObject(req.get("tid"));
			if (show == null || req.get("username") == null || req.get("username").isEmpty()) {
				return no(show == null ? "节目不存在" : "请先登录");
			}
			if (req.get("message") == null || req.get("message").trim().isEmpty()) {
				return no("回复内容不能为空");
			}
			JSONArray all = show.getJSONArray("comments");
			for (int i = all.length(); i > 0; i--) {
				all.put(i, all.get(i - 1));
			}
			all.put(0, new JSONObject().put("username", req.get("username")).put("content", req.get("message"))
					.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
			return ok().put("message", "回复成功");
		}
		if ("cutv_shake:api_get_myshows".equals(call) && "postlike".equals(req.get("action"))) {
			JSONObject show = data.getJSONObject("programmes").optJSONObject(req.get("tid"));
			String uid = req.get("uid");
			if (show == null || uid == null || Integer.parseInt(uid) <= 0) {
				return no(show == null ? "节目不存在" : "请先登录");
			}
			JSONObject likes = show.getJSONObject("likes");
			if (likes.has(uid)) {
				return no("您已经评价过了");
			}
			int type = Integer.parseInt(req.get("type"));
			likes.put(uid, type);
			show.put(type == 1 ? "zan" : "za", show.getInt(type == 1 ? "zan" : "za") + 1);
			return ok();
		}
		return null;
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "ok");
	}

	static JSONObject no(String message) throws Exception {
		return new JSONObject().put("status", "no").put("message", message);
	}

	/** Each shake while listening adds 5 points to the user's stored total. */
	private static JSONObject shakeScore(ApiServer.Request req, JSONObject data) throws Exception {
		String uid = req.get("uid");
		if (uid == null || Integer.parseInt(uid) <= 0) {
			return no("请先登录才能参与摇积分！");
		}
		JSONObject scores = data.getJSONObject("scores");
		int total = scores.optInt(uid, 0) + 5;
		scores.put(uid, total);
		return ok().put("add_score", 5).put("total_score", total);
	}
}
