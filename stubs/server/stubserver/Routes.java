/* Part of the API server stand-in (see ApiServer): what each of the app's requests gets back. */
package stubserver;

import com.belvenix.crypto.Encryptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Routes {
	private static final Random random = new Random();
	/** The picture code last given to each device, and what each device is part-way through. */
	private static final Map<String, String> vcodes = new HashMap<String, String>();
	private static final Map<String, JSONObject> pending = new HashMap<String, JSONObject>();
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
			int size = 5;
			JSONArray rows = page(all, Integer.parseInt(req.get("page")), size);
			int status = show.getJSONObject("likes").optInt(String.valueOf(req.get("uid")), 0);
			return ok().put("comment", rows).put("notice", show.optString("notice"))
					.put("info", new JSONObject().put("num", (all.length() + size - 1) / size).put("count", all.length()))
					.put("like", new JSONObject().put("za", show.getInt("za")).put("zan", show.getInt("zan")).put("userstatus", status));
		}
		if ("cutv_shake:api_get_juchang".equals(call)) {
			JSONArray all = data.getJSONObject("juchang").optJSONArray(req.get("cflag"));
			if (all == null) {
				return no("暂无剧场资讯");
			}
			return ok().put("data", page(all, Integer.parseInt(req.get("page")), 5))
					.put("info", new JSONObject().put("num", (all.length() + 4) / 5));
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
		if (req.path.startsWith("/hd/api.php/")) {
			synchronized (Routes.class) {
				return shake(req.path.substring(12).split("/"), req, data);
			}
		}
		if (req.path.equals("/video/api_video.php") || call != null && (call.endsWith(":api_get_baoliao_post") || call.equals("cutv_shake:api_get_ugc_list")
				|| call.equals("cutv_shake:api_get_baoliao_detail") || "api.example".equals(req.host) && call.equals("cutv_shake:api_get_weiba_reply"))) {
			synchronized (Routes.class) {
				return ugc(call, req, data);
			}
		}
		if (call != null) {
			synchronized (Routes.class) {
				return account(call, req, data);
			}
		}
		return null;
	}

	/** Accounts: codes, SMS codes, registering, logging in, passwords, profiles, avatars, invite codes. */
	private static Object account(String call, ApiServer.Request req, JSONObject data) throws Exception {
		String imei = req.get("imei");
		JSONObject flow = imei == null ? null : pending.get(imei);
		String step = req.get("step");
		if ("verify_code".equals(call)) {
			if (imei == null || imei.isEmpty()) {
				return no("获取手机IMEI号异常！");
			}
			String code = String.format("%04d", random.nextInt(10000));
			vcodes.put(imei, code);
			return ok().put("data", new Encryptor(ApiServer.KEYS[1]).encrypt(code));
		}
		if ("verification_new2".equals(call)) {
			JSONObject user = user(data, "username", req.get("username"));
			if (user == null) {
				user = user(data, "mobile", req.get("username"));
			}
			if (user == null) {
				return no("用户不存在，或者被删除");
			}
			if (!user.getString("password").equals(req.get("password"))) {
				return no("密码错误");
			}
			return ok().put("data", new JSONObject().put("uid", user.get("uid")).put("username", user.get("username"))
					.put("mobile", user.get("mobile")).put("nickname", user.get("nickname")));
		}
		if ("smscode".equals(call) || ("register_new".equals(call) || "findpwd".equals(call)) && "1".equals(step)) {
			if (imei == null || !req.get("vcode").equals(vcodes.remove(imei))) {
				return no("验证码错误");
			}
			String mobile = req.get("mobile");
			JSONObject user = user(data, "mobile", mobile);
			flow = new JSONObject().put("mobile", mobile).put("call", call);
			if ("findpwd".equals(call)) {
				if (user == null || !user.getString("username").equals(req.get("username"))) {
					return no("用户名与手机号不匹配");
				}
				flow.put("uid", user.get("uid"));
			} else if (user != null) {
				return no("该手机号已注册");
			} else if ("register_new".equals(call)) {
				if (user(data, "username", req.get("username")) != null) {
					return no("用户名已存在");
				}
				flow.put("username", req.get("username")).put("password", req.get("password")).put("invitation_code", req.get("invitation_code"));
			}
			pending.put(imei, flow);
			String sms = String.format("%06d", random.nextInt(1000000));
			data.getJSONObject("sms").put(mobile, sms);
			return ok().put("message", "验证码已发送到" + mobile);
		}
		if ("register_new_v4".equals(call) || "register_new".equals(call) || "findpwd".equals(call)) {
			String sms = req.get("1".equals(step) ? "smscode" : "sms_code");
			if ("findpwd".equals(call) && "3".equals(step)) {
				if (flow == null || !flow.optBoolean("verified")) {
					return no("请先验证手机号");
				}
				user(data, "uid", flow.getString("uid")).put("password", req.get("password"));
				pending.remove(imei);
				return ok().put("message", "密码修改成功");
			}
			if (flow == null || sms == null || !sms.equals(data.getJSONObject("sms").optString(flow.getString("mobile")))) {
				return no("短信验证码错误");
			}
			if ("register_new_v4".equals(call) && "2".equals(step)) {
				if (user(data, "username", req.get("username")) != null) {
					return no("用户名已存在");
				}
				flow.put("username", req.get("username")).put("password", req.get("password")).put("invitation_code", req.get("invitation_code"));
			}
			if ("findpwd".equals(call) || "1".equals(step)) {
				flow.put("verified", true);
				return ok().put("message", "验证成功");
			}
			JSONArray users = data.getJSONArray("users");
			int uid = users.getJSONObject(users.length() - 1).getInt("uid") + 1;
			users.put(new JSONObject().put("uid", uid).put("username", flow.getString("username")).put("mobile", flow.getString("mobile"))
					.put("password", flow.getString("password")).put("nickname", "").put("avatar", "").put("invited_by", flow.optString("invitation_code")));
			pending.remove(imei);
			return ok().put("message", "注册成功");
		}
		JSONObject user = user(data, "uid", req.get("uid"));
		if (user == null) {
			return no("请先登录");
		}
		if ("changepwd".equals(call)) {
			if (!user.getString("password").equals(req.get("password"))) {
				return no("原密码错误");
			}
			user.put("password", req.get("newpassword"));
			return ok().put("message", "密码修改成功");
		}
		if ("cutv_shake:api_get_userprofile".equals(call)) {
			String[] fields = { "nickname", "sex", "place", "oneword", "interest", "realname", "height", "blood_type", "weight" };
			if ("update".equals(req.get("action"))) {
				for (String field : fields) {
					user.put(field, req.get(field));
				}
				return ok().put("message", "保存成功");
			}
			JSONObject profile = new JSONObject();
			for (String field : fields) {
				profile.put(field, user.opt(field));
			}
			return ok().put("data", profile);
		}
		if ("cutv_shake:api_get_avatar_upload".equals(call)) {
			byte[] pic = req.uploads.get("pic");
			if (pic == null || pic.length == 0) {
				return no("请选择头像");
			}
			String name = "avatar_" + user.get("uid") + "_" + ApiServer.files.size() + ".jpg";
			ApiServer.files.put(name, pic);
			user.put("avatar", "http://img.tvnews.example/files/" + name);
			return ok().put("message", "头像上传成功").put("data", new JSONObject().put("avatar", user.get("avatar")));
		}
		if ("invitation_code".equals(call)) {
			if (!user.has("invitation_code")) {
				user.put("invitation_code", "YQ" + user.get("uid"));
			}
			return ok().put("data", new JSONObject().put("invitation_code", user.get("invitation_code")));
		}
		return null;
	}

	/** News tips: the video uploaded first, the report with its files, my reports, a report with its replies, a reply. */
	private static Object ugc(String call, ApiServer.Request req, JSONObject data) throws Exception {
		JSONArray reports = data.getJSONObject("ugc").getJSONArray("reports");
		if (req.path.equals("/video/api_video.php")) {
			byte[] video = req.uploads.get("video");
			if (!"postvideo".equals(req.get("action")) || video == null || video.length == 0) {
				return no("请选择视频");
			}
			String name = "video_" + ApiServer.files.size() + ".mp4";
			ApiServer.files.put(name, video);
			return ok().put("message", "视频上传成功").put("data", new JSONObject().put("encode_file", "http://img.tvnews.example/files/" + name).put("image", ""));
		}
		if (call.endsWith(":api_get_baoliao_post")) {
			JSONObject report = new JSONObject().put("cflag", req.get("cflag")).put("fid", "36");
			if (req.get("username") != null) {
				JSONObject user = user(data, "username", req.get("username"));
				if (user == null) {
					return no("请先登录");
				}
				report.put("uid", user.get("uid")).put("username", user.get("username"));
			} else if (req.get("tel") == null || !req.get("tel").matches("1\\d{10}")) {
				return no("请输入正确的手机号码");
			} else {
				report.put("tel", req.get("tel"));
			}
			JSONArray records = new JSONArray(), pics = new JSONArray();
			for (Map.Entry<String, byte[]> file : new java.util.TreeMap<String, byte[]>(req.uploads).entrySet()) {
				String kind = file.getKey().replaceAll("\\d+$", "");
				if (!kind.equals("record") && !kind.equals("pic") || file.getValue().length == 0) {
					continue;
				}
				String name = "ugc_" + ApiServer.files.size() + (kind.equals("pic") ? ".jpg" : ".amr");
				ApiServer.files.put(name, file.getValue());
				(kind.equals("pic") ? pics : records).put("http://img.tvnews.example/files/" + name);
			}
			String content = req.get("content") == null ? "" : req.get("content").trim();
			String video = req.get("videoaddr") == null ? "" : req.get("videoaddr");
			if (content.isEmpty() && records.length() == 0 && pics.length() == 0 && video.isEmpty()) {
				return no("报料内容不能为空");
			}
			report.put("tid", String.valueOf(reports.length() + 1)).put("title", content.isEmpty() ? "新闻报料" : content.substring(0, Math.min(15, content.length())))
					.put("content", content).put("records", records).put("pics", pics).put("videoaddr", video)
					.put("videothumb", req.get("videothumb") == null ? "" : req.get("videothumb")).put("comments", new JSONArray())
					.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
			reports.put(report);
			return ok().put("message", "报料成功，感谢您的参与！");
		}
		if ("cutv_shake:api_get_ugc_list".equals(call)) {
			JSONArray mine = new JSONArray();
			for (int i = reports.length() - 1; i >= 0; i--) {
				if (String.valueOf(reports.getJSONObject(i).optInt("uid", -1)).equals(req.get("uid"))) {
					mine.put(reports.getJSONObject(i));
				}
			}
			return mine.length() == 0 ? no("暂无报料") : ok().put("data", page(mine, Integer.parseInt(req.get("page")), 10));
		}
		JSONObject report = find(reports, "tid", req.get("tid"));
		if (report == null) {
			return no("报料不存在");
		}
		JSONArray comments = report.getJSONArray("comments");
		if ("cutv_shake:api_get_baoliao_detail".equals(call)) {
			int size = 10;
			JSONArray images = new JSONArray();
			for (int i = 0; i < report.getJSONArray("pics").length(); i++) {
				images.put(new JSONObject().put("url", report.getJSONArray("pics").getString(i)));
			}
			JSONObject post = new JSONObject().put("title", report.getString("title")).put("dateline", report.getString("dateline"))
					.put("content", report.getString("content")).put("record", String.valueOf(report.getJSONArray("records").length()))
					.put("image", images).put("videothumb", report.getString("videothumb"));
			return ok().put("post", post).put("comment", page(comments, Integer.parseInt(req.get("page")), size))
					.put("info", new JSONObject().put("num", (comments.length() + size - 1) / size));
		}
		JSONObject user = user(data, "username", req.get("username"));
		if (user == null) {
			return no("请先登录");
		}
		if (!report.getString("fid").equals(req.get("fid"))) {
			return no("报料不存在");
		}
		String message = req.get("message") == null ? "" : req.get("message").trim();
		if (message.isEmpty()) {
			return no("回复内容不能为空");
		}
		comments.put(new JSONObject().put("nickname", user.optString("nickname")).put("username", user.getString("username")).put("content", message)
				.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
		return ok().put("message", "回复成功");
	}

	private static JSONObject user(JSONObject data, String field, String value) throws Exception {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (value != null && value.equals(users.getJSONObject(i).optString(field))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Live shake ("shake": a lucky number opens a task) and ad shake ("shakegg": every task is open):
	 * the prize lists, a shake that wins the first prize left (one prize per user and task), and
	 * each user's prizes, newest first.
	 */
	private static JSONObject shake(String[] route, ApiServer.Request req, JSONObject data) throws Exception {
		String kind = route[0];
		String action = route.length > 1 ? route[1] : "shake";
		boolean live = "shake".equals(kind);
		JSONObject game = data.getJSONObject(live ? "liveshake" : "shakegg");
		JSONArray tasks = game.getJSONArray("tasks");
		String uid = req.get("uid");
		JSONArray mine = data.getJSONObject("presents").optJSONArray(String.valueOf(uid));
		if (mine == null) {
			mine = new JSONArray();
		}
		JSONObject task = live ? find(tasks, "cipher", req.get("cipher")) : find(tasks, "task_id", req.get("task_id"));
		if ("checkout".equals(action) && !live) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < tasks.length(); i++) {
				JSONObject t = tasks.getJSONObject(i);
				String status = find(mine, "task_id", t.getString("task_id")) != null ? "已中奖" : left(t) > 0 ? "进行中" : "已抽完";
				list.put(new JSONObject().put("task_id", t.get("task_id")).put("task_img", t.get("task_img"))
						.put("task_name", t.get("task_name")).put("status", status));
			}
			return ok().put("data", new JSONObject().put("task_name", game.getString("task_name")).put("list", list));
		}
		if ("checkout".equals(action) || "present".equals(action)) {
			if (task == null) {
				return no(live ? "幸运数字不正确" : "任务不存在");
			}
			return ok().put("data", new JSONObject().put("task_name", task.get("task_name")).put("prize_list", task.get("prize_list")));
		}
		if (uid == null || Integer.parseInt(uid) <= 0) {
			return no("请先登录");
		}
		if ("mypresent".equals(action)) {
			JSONArray own = new JSONArray();
			for (int i = 0; i < mine.length(); i++) {
				if (kind.equals(mine.getJSONObject(i).getString("kind"))) {
					own.put(mine.get(i));
				}
			}
			return ok().put("data", page(own, Integer.parseInt(req.get("page")), 5))
					.put("info", new JSONObject().put("num", (own.length() + 4) / 5));
		}
		if (live && task == null) {
			return no("幸运数字不正确");
		}
		boolean wonBefore = false;
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject t = tasks.getJSONObject(i);
			if (live && t != task) {
				continue;
			}
			if (find(mine, "task_id", t.getString("task_id")) != null) {
				wonBefore = true;
				continue;
			}
			JSONArray prizes = t.getJSONArray("prize_list");
			for (int j = 0; j < prizes.length(); j++) {
				JSONObject prize = prizes.getJSONObject(j);
				if (prize.getInt("num") > 0) {
					prize.put("num", prize.getInt("num") - 1);
					for (int k = mine.length(); k > 0; k--) {
						mine.put(k, mine.get(k - 1));
					}
					mine.put(0, new JSONObject().put("kind", kind).put("task_id", t.get("task_id")).put("task_name", t.get("task_name"))
							.put("img", prize.get("img")).put("level", prize.get("level")).put("prize_name", prize.get("prize_name"))
							.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
					data.getJSONObject("presents").put(uid, mine);
					return ok().put("message", "恭喜您摇中" + prize.get("level") + "：" + prize.get("prize_name"));
				}
			}
		}
		return no(wonBefore ? "您已经中过奖了，把机会留给别人吧" : "奖品已经被摇完了");
	}

	private static JSONObject find(JSONArray rows, String field, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (value != null && value.equals(rows.getJSONObject(i).optString(field))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** Prizes of a task not yet won. */
	private static int left(JSONObject task) throws Exception {
		int left = 0;
		JSONArray prizes = task.getJSONArray("prize_list");
		for (int i = 0; i < prizes.length(); i++) {
			left += prizes.getJSONObject(i).getInt("num");
		}
		return left;
	}

	/** The rows of a 1-based page. */
	private static JSONArray page(JSONArray all, int page, int size) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			rows.put(all.get(i));
		}
		return rows;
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
