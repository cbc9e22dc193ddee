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
		if (call != null && COMMUNITY.contains(call)) {
			synchronized (Routes.class) {
				return community(call, req, data.getJSONObject("community"), data);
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

	private static final java.util.List<String> COMMUNITY = java.util.Arrays.asList("cutv_shake:api_get_wb_notice_v2",
			"cutv_shake:api_get_weishequ", "cutv_shake:api_get_weiba_list", "shake:api_host_liaoliao_list",
			"cutv_shake:api_get_weiba_detail", "cutv_shake:api_host_detail", "cutv_shake:api_get_weiba_reply",
			"cutv_shake:api_host_reply", "cutv_shake:api_apply_friend", "cutv_shake:api_get_weiba_post",
			"cutv_shake:api_host_post", "cutv_shake:api_get_myshows");

	/** The community: boards, threads with pictures and replies (newest first), friend requests. */
	private static Object community(String call, ApiServer.Request req, JSONObject com, JSONObject data) throws Exception {
		JSONArray threads = com.getJSONArray("threads");
		int size = 10;
		if ("cutv_shake:api_get_myshows".equals(call)) {
			// the shows' works are threads of the shows' boards
			String action = req.get("action");
			if ("showlist".equals(action)) {
				return ok().put("data", com.getJSONArray("myshows"));
			}
			call = "list".equals(action) ? "cutv_shake:api_get_weiba_list"
					: "detail".equals(action) ? "cutv_shake:api_get_weiba_detail" : "cutv_shake:api_get_weiba_reply";
		}
		if ("cutv_shake:api_get_wb_notice_v2".equals(call)) {
			int unread = 0;
			for (int i = 0; i < threads.length(); i++) {
				JSONObject t = threads.getJSONObject(i);
				if (t.getString("authorid").equals(req.get("uid"))) {
					unread += t.getJSONArray("comments").length() - t.optInt("seen");
				}
			}
			return ok().put("data", new JSONObject().put("newcomment", String.valueOf(unread)));
		}
		if ("cutv_shake:api_get_weishequ".equals(call)) {
			return ok().put("data", com.getJSONArray("forums"));
		}
		if ("cutv_shake:api_get_weiba_list".equals(call) || "shake:api_host_liaoliao_list".equals(call)) {
			boolean mine = "mythread".equals(req.get("op"));
			JSONArray all = new JSONArray();
			for (int i = 0; i < threads.length(); i++) {
				JSONObject t = threads.getJSONObject(i);
				if (mine ? t.getString("authorid").equals(req.get("uid")) : t.getString("fid").equals(text(req, "fid"))) {
					if (mine) {
						t.put("seen", t.getJSONArray("comments").length());
					}
					all.put(new JSONObject().put("tid", t.get("tid")).put("fid", t.get("fid")).put("id", t.get("tid"))
							.put("board_id", t.get("fid")).put("site_id", "1").put("title", t.get("title"))
							.put("username", t.get("username")).putOpt("nickname", t.opt("nickname"))
							.put("dateline", t.get("dateline")));
				}
			}
			if ("1".equals(req.get("listtype"))) {
				// most replied first
				java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
				for (int i = 0; i < all.length(); i++) {
					rows.add(all.getJSONObject(i));
				}
				java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						try {
							return find(threads, "tid", b.getString("tid")).getJSONArray("comments").length()
									- find(threads, "tid", a.getString("tid")).getJSONArray("comments").length();
						} catch (Exception e) {
							return 0;
						}
					}
				});
				all = new JSONArray(rows);
			}
			int page = Integer.parseInt(req.get("page"));
			return ok().put("data", page(all, page, size)).put("info", new JSONObject().put("num", (all.length() + size - 1) / size));
		}
		if ("cutv_shake:api_apply_friend".equals(call)) {
			String uid = req.get("uid"), fuid = text(req, "fuid");
			if (uid == null || Integer.parseInt(uid) <= 0) {
				return no("请先登录");
			}
			if (uid.equals(fuid)) {
				return no("不能加自己为好友");
			}
			JSONArray asked = com.getJSONObject("friend_requests").optJSONArray(uid);
			if (asked == null) {
				asked = new JSONArray();
				com.getJSONObject("friend_requests").put(uid, asked);
			}
			for (int i = 0; i < asked.length(); i++) {
				if (asked.getString(i).equals(fuid)) {
					return no("已经发送过好友申请");
				}
			}
			asked.put(fuid);
			return ok().put("message", "好友申请已发送");
		}
		if ("cutv_shake:api_get_weiba_post".equals(call) || "cutv_shake:api_host_post".equals(call)) {
			JSONObject user = user(data, "username", text(req, "username"));
			if (user == null) {
				return no("请先登录");
			}
			if (text(req, "subject") == null || text(req, "subject").trim().isEmpty()
					|| text(req, "message") == null || text(req, "message").trim().isEmpty()) {
				return no("标题和内容不能为空");
			}
			String tid = String.valueOf(com.getInt("next_tid"));
			com.put("next_tid", com.getInt("next_tid") + 1);
			JSONArray imgs = new JSONArray();
			for (int i = 0; req.uploads.containsKey("pic" + i); i++) {
				String name = "community_" + tid + "_" + i + ".jpg";
				ApiServer.files.put(name, req.uploads.get("pic" + i));
				String url = "http://img.tvnews.example/files/" + name;
				imgs.put(new JSONObject().put("thumb", url).put("orig", url));
			}
			JSONObject t = new JSONObject().put("tid", tid).put("fid", text(req, "fid")).put("title", text(req, "subject"))
					.put("content", text(req, "message")).put("imgs", imgs).put("comments", new JSONArray());
			author(t, user);
			for (int i = threads.length(); i > 0; i--) {
				threads.put(i, threads.get(i - 1));
			}
			threads.put(0, t);
			return ok().put("message", "发帖成功");
		}
		JSONObject thread = find(threads, "tid", text(req, "tid"));
		if (thread == null) {
			return no("帖子不存在");
		}
		if ("cutv_shake:api_get_weiba_detail".equals(call) || "cutv_shake:api_host_detail".equals(call)) {
			JSONObject post = new JSONObject(thread.toString());
			post.remove("comments");
			JSONArray all = thread.getJSONArray("comments");
			return ok().put("post", post).put("comment", page(all, Integer.parseInt(req.get("page")), size))
					.put("info", new JSONObject().put("num", (all.length() + size - 1) / size));
		}
		// api_get_weiba_reply, api_host_reply
		JSONObject user = user(data, "username", text(req, "username"));
		if (user == null) {
			return no("请先登录");
		}
		if (text(req, "message") == null || text(req, "message").trim().isEmpty()) {
			return no("回复内容不能为空");
		}
		JSONArray all = thread.getJSONArray("comments");
		for (int i = all.length(); i > 0; i--) {
			all.put(i, all.get(i - 1));
		}
		all.put(0, author(new JSONObject().put("content", text(req, "message")), user));
		return ok().put("message", "回复成功");
	}

	/** A value as the app sent it: some screens URL-encode their values, others send them raw. */
	private static String text(ApiServer.Request req, String name) {
		String v = req.get(name);
		try {
			return v == null ? null : java.net.URLDecoder.decode(v, "UTF-8");
		} catch (Exception raw) {
			return v;
		}
	}

	private static JSONObject author(JSONObject row, JSONObject user) throws Exception {
		String nickname = user.optString("nickname");
		return row.put("authorid", String.valueOf(user.get("uid"))).put("username", user.getString("username"))
				.putOpt("nickname", nickname.isEmpty() ? null : nickname).put("avatar", user.optString("avatar"))
				.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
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
