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
	static final Map<String, String> vcodes = new HashMap<String, String>();
	static final Map<String, JSONObject> pending = new HashMap<String, JSONObject>();
	private static final Pattern NEWS_LIST = Pattern.compile("/hz_newslist-(\\d+)-(\\d+)\\.json");
	private static final Pattern COLUMN_LIST = Pattern.compile("/newslist-(\\d+)-(\\d+)\\.json");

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
		if ("cutv_shake:sztvviewthread".equals(call)) {
			return thread(req.get("tid"), data);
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
		// replies to news tips and anti-fraud reports go to api.example and are answered with the reports below
		if (call != null && COMMUNITY.contains(call) && !("api.example".equals(req.host) && call.equals("cutv_shake:api_get_weiba_reply"))) {
			synchronized (Routes.class) {
				return community(call, req, data.getJSONObject("community"), data);
			}
		}
		Object list = lists(call, req, data);
		if (list != null) {
			return list;
		}
		if (call != null && (call.endsWith(":api_get_baoliao_post") || call.equals("cutv_shake:api_get_ugc_list")
				|| call.equals("cutv_shake:api_get_baoliao_detail") || call.equals("cutv_shake:api_get_anti_fraud_detail")
				|| "api.example".equals(req.host) && call.equals("cutv_shake:api_get_weiba_reply"))) {
			synchronized (Routes.class) {
				return ugc(call, req, data);
			}
		}
		if (req.path.equals("/video/api_video.php") || call != null && (call.startsWith("cutv_shake:api_wz_") || call.startsWith("cutv_shake:api_get_anti_fraud_"))) {
			synchronized (Routes.class) {
				return swindleViolation(call, req, data);
			}
		}
		if (req.url.get("app") != null) {
			return groupbuy(req, data);
		}
		if (call != null && call.endsWith(":api_get_coupons")) {
			return coupons(req, data);
		}
		Object frame = frame(call, req, data);
		if (frame != null) {
			return frame;
		}
		Object shop = shop(call, req, data);
		if (shop != null) {
			return shop;
		}
		if (call != null) {
			synchronized (Routes.class) {
				return account(call, req, data);
			}
		}
		return null;
	}

	/** News tips (their video goes through the anti-fraud upload): the report with its files, my reports, a report (or an anti-fraud report) with its replies, a reply to either (anti-fraud reports are in forum 37). */
	private static Object ugc(String call, ApiServer.Request req, JSONObject data) throws Exception {
		JSONArray reports = data.getJSONObject(call.endsWith("anti_fraud_detail") || "37".equals(req.get("fid")) ? "anti_fraud" : "ugc").getJSONArray("reports");
		if (call.endsWith(":api_get_baoliao_post")) {
			return postReport(req, data, reports, new JSONObject().put("cflag", req.get("cflag")).put("fid", "36"), "ugc_", "新闻报料");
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
		if (call.endsWith("_detail")) {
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
		JSONObject user = user(data, "username", text(req, "username"));
		if (user == null) {
			return no("请先登录");
		}
		if (!report.getString("fid").equals(req.get("fid"))) {
			return no("报料不存在");
		}
		String message = text(req, "message") == null ? "" : text(req, "message").trim();
		if (message.isEmpty()) {
			return no("回复内容不能为空");
		}
		comments.put(new JSONObject().put("nickname", user.optString("nickname")).put("username", user.getString("username")).put("content", message)
				.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
		return ok().put("message", "回复成功");
	}

	/**
	 * Stores a report (a news tip or an anti-fraud report) from a known user or a valid phone, with
	 * its uploaded photos and voice clips; an empty one is refused.
	 */
	private static JSONObject postReport(ApiServer.Request req, JSONObject data, JSONArray reports, JSONObject report, String filePrefix,
			String emptyTitle) throws Exception {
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
			String name = filePrefix + ApiServer.files.size() + (kind.equals("pic") ? ".jpg" : ".amr");
			ApiServer.files.put(name, file.getValue());
			(kind.equals("pic") ? pics : records).put("http://img.tvnews.example/files/" + name);
		}
		String content = req.get("content") == null ? "" : req.get("content").trim();
		String video = req.get("videoaddr") == null ? "" : req.get("videoaddr");
		if (content.isEmpty() && records.length() == 0 && pics.length() == 0 && video.isEmpty()) {
			return no("报料内容不能为空");
		}
		report.put("tid", String.valueOf(reports.length() + 1)).put("title", content.isEmpty() ? emptyTitle : content.substring(0, Math.min(15, content.length())))
				.put("content", content).put("records", records).put("pics", pics).put("videoaddr", video)
				.put("videothumb", req.get("videothumb") == null ? "" : req.get("videothumb")).put("comments", new JSONArray())
				.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		reports.put(report);
		return ok().put("message", "报料成功，感谢您的参与！");
	}

	/** A theatre-news or notice thread as a plain page, made from the stored row it links; none for an unknown tid. */
	private static byte[] thread(String tid, JSONObject data) throws Exception {
		for (String kind : new String[] { "juchang", "gonggao" }) {
			for (java.util.Iterator<String> cflags = data.getJSONObject(kind).keys(); cflags.hasNext();) {
				JSONObject row = find(data.getJSONObject(kind).getJSONArray(cflags.next()), "link_content", tid);
				if (row != null) {
					return ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + row.getString("title") + "</h3></body></html>").getBytes("UTF-8");
				}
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
			JSONObject user = user(data, "username", text(req, "username"));
			if (user == null) {
				user = user(data, "mobile", text(req, "username"));
			}
			if (user == null) {
				return no("用户不存在，或者被删除");
			}
			if (!user.getString("password").equals(text(req, "password"))) {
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
				if (user(data, "username", text(req, "username")) != null) {
					return no("用户名已存在");
				}
				flow.put("username", text(req, "username")).put("password", text(req, "password")).put("invitation_code", req.get("invitation_code"));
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
				user(data, "uid", flow.getString("uid")).put("password", text(req, "password"));
				pending.remove(imei);
				return ok().put("message", "密码修改成功");
			}
			if (flow == null || sms == null || !sms.equals(data.getJSONObject("sms").optString(flow.getString("mobile")))) {
				return no("短信验证码错误");
			}
			if ("register_new_v4".equals(call) && "2".equals(step)) {
				if (user(data, "username", text(req, "username")) != null) {
					return no("用户名已存在");
				}
				flow.put("username", text(req, "username")).put("password", text(req, "password")).put("invitation_code", req.get("invitation_code"));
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
		if (!java.util.Arrays.asList("changepwd", "cutv_shake:api_get_userprofile", "cutv_shake:api_get_avatar_upload", "invitation_code").contains(call)) {
			return null;
		}
		JSONObject user = user(data, "uid", req.get("uid"));
		if (user == null) {
			return no("请先登录");
		}
		if ("changepwd".equals(call)) {
			if (!user.getString("password").equals(text(req, "password"))) {
				return no("原密码错误");
			}
			user.put("password", text(req, "newpassword"));
			return ok().put("message", "密码修改成功");
		}
		if ("cutv_shake:api_get_userprofile".equals(call)) {
			String[] fields = { "nickname", "sex", "place", "oneword", "interest", "realname", "height", "blood_type", "weight" };
			if ("update".equals(req.get("action"))) {
				for (String field : fields) {
					user.put(field, text(req, field));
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

	private static final Pattern VOD = Pattern.compile("/vod/(\\w+)/index\\.m3u8");

	/** List screens: on-demand programmes and their playlists, notices, the user's messages. */
	private static Object lists(String call, ApiServer.Request req, JSONObject data) throws Exception {
		Matcher vod = VOD.matcher(req.path);
		if (vod.matches()) {
			JSONArray streams = data.getJSONObject("vod").optJSONArray(vod.group(1));
			if (streams == null) {
				return null;
			}
			StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
			for (int i = 0; i < streams.length(); i++) {
				m3u8.append("#EXT-X-STREAM-INF:PROGRAM-ID=1, BANDWIDTH=").append(streams.getJSONObject(i).getInt("bandwidth"))
						.append("\n").append(streams.getJSONObject(i).getString("uri")).append("\n");
			}
			return m3u8.toString().getBytes("UTF-8");
		}
		if ("cutv_shake:api_get_tv".equals(call) && "tvlist".equals(req.get("op"))) {
			JSONArray all = data.getJSONObject("tv").optJSONArray(req.get("fid"));
			if (all == null) {
				return no("栏目不存在");
			}
			return pages(all, req, 5);
		}
		if ("cutv_shake:api_get_tv".equals(call) && "tvcolumns".equals(req.get("op"))) {
			JSONArray groups = data.getJSONObject("tv_columns").optJSONArray(req.get("cflag"));
			if (groups == null) {
				return no("暂无点播栏目");
			}
			return ok().put("data", groups);
		}
		if ("cutv_shake:api_get_gonggao".equals(call)) {
			JSONArray all = data.getJSONObject("gonggao").optJSONArray(req.get("cflag"));
			if (all == null) {
				return no("暂无公告");
			}
			return pages(all, req, 5);
		}
		if ("cutv_shake:api_get_tour".equals(call) || "cutv_shake:api_get_trendsetter".equals(call)
				|| "cutv_shake:api_get_jushuohaokan".equals(call) || "cutv_shake:api_get_vote".equals(call)) {
			JSONArray all = data.getJSONObject(call.substring("cutv_shake:api_get_".length())).optJSONArray(req.get("cflag"));
			if (all == null) {
				return no("暂无内容");
			}
			return pages(all, req, 5);
		}
		if ("cutv_shake:api_get_my_friends".equals(call) || "cutv_shake:api_chat".equals(call)) {
			String uid = req.get("uid");
			if (uid == null || Integer.parseInt(uid) <= 0) {
				return no("请先登录");
			}
			JSONArray friends = data.getJSONObject("friends").optJSONArray(uid);
			if (friends == null) {
				friends = new JSONArray();
			}
			if ("cutv_shake:api_get_my_friends".equals(call)) {
				return pages(friends, req, 10);
			}
			boolean known = false;
			for (int i = 0; i < friends.length(); i++) {
				known |= friends.getJSONObject(i).optString("fuid").equals(req.get("fuid"));
			}
			if (!known) {
				return no("对方还不是您的好友");
			}
			int a = Integer.parseInt(uid), b = Integer.parseInt(req.get("fuid"));
			String key = Math.min(a, b) + "-" + Math.max(a, b);
			JSONObject chats = data.getJSONObject("chats");
			if (!chats.has(key)) {
				chats.put(key, new JSONArray());
			}
			if ("send".equals(req.get("op"))) {
				if (req.get("message") == null || req.get("message").trim().isEmpty()) {
					return no("内容不能为空");
				}
				chats.getJSONArray(key).put(new JSONObject().put("uid", uid).put("content", text(req, "message"))
						.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
				return ok();
			}
			return ok().put("data", chats.getJSONArray(key));
		}
		if ("cutv_shake:api_get_score_record".equals(call)) {
			String uid = req.get("uid");
			if (uid == null || Integer.parseInt(uid) <= 0) {
				return no("请先登录");
			}
			JSONArray records = data.getJSONObject("score_records").optJSONArray(uid);
			return pages(records == null ? new JSONArray() : records, req, 10);
		}
		if ("cutv_shake:api_get_join".equals(call)) {
			JSONArray all = data.getJSONObject("join").optJSONArray(req.get("cflag"));
			if (all == null) {
				return no("暂无活动");
			}
			if ("list".equals(req.get("op"))) {
				return pages(all, req, 5);
			}
			JSONObject event = null;
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("Id").equals(req.get("jid"))) {
					event = all.getJSONObject(i);
				}
			}
			if (event == null) {
				return no("活动不存在");
			}
			JSONArray people = event.getJSONArray("joined");
			String uid = req.get("uid");
			boolean mine = false;
			for (int i = 0; i < people.length(); i++) {
				mine |= people.getString(i).equals(uid);
			}
			if ("join".equals(req.get("op"))) {
				if (uid == null || Integer.parseInt(uid) <= 0) {
					return no("请先登录");
				}
				if (mine) {
					return no("您已报名");
				}
				people.put(uid);
				return ok().put("message", "报名成功");
			}
			return ok().put("data", new JSONObject().put("Title", event.getString("Title")).put("Content", event.getString("Content"))
					.put("Num", people.length()).put("Joined", mine ? 1 : 0));
		}
		if ("cutv_shake:api_reply_friend".equals(call)) {
			String uid = req.get("uid");
			if (uid == null || Integer.parseInt(uid) <= 0) {
				return no("请先登录");
			}
			JSONObject mine = data.getJSONObject("notices").optJSONObject(uid);
			JSONArray asks = mine == null ? new JSONArray() : mine.optJSONArray("friend");
			for (int i = 0; asks != null && i < asks.length(); i++) {
				JSONObject ask = asks.getJSONObject(i);
				if (ask.optString("fuid").equals(req.get("fuid")) && "0".equals(ask.optString("status"))) {
					boolean agree = "agree".equals(req.get("op"));
					ask.put("status", agree ? "1" : "2");
					if (agree) {
						JSONObject friends = data.getJSONObject("friends");
						if (!friends.has(uid)) {
							friends.put(uid, new JSONArray());
						}
						friends.getJSONArray(uid).put(new JSONObject().put("fuid", ask.getString("fuid"))
								.put("fusername", ask.getString("username")).put("nickname", ask.opt("nickname")));
					}
					return ok().put("message", agree ? "已添加为好友" : "已拒绝该请求");
				}
			}
			return no("该请求已处理");
		}
		if ("cutv_shake:api_get_my_notice_detail_v2".equals(call)) {
			String uid = req.get("uid");
			if (uid == null || Integer.parseInt(uid) <= 0) {
				return no("请先登录");
			}
			JSONObject mine = data.getJSONObject("notices").optJSONObject(uid);
			JSONArray all = mine == null ? null : mine.optJSONArray(req.get("type"));
			return pages(all == null ? new JSONArray() : all, req, 5);
		}
		return null;
	}

	/** Anti-fraud news and reports (with their photos, voice clips and video), and the user's vehicles for the traffic-violation lookup. */
	private static Object swindleViolation(String call, ApiServer.Request req, JSONObject data) throws Exception {
		JSONObject fraud = data.getJSONObject("anti_fraud");
		if (req.path.equals("/video/api_video.php")) {
			byte[] video = req.uploads.get("video");
			if (!"postvideo".equals(req.get("action")) || video == null || video.length == 0) {
				return no("请选择视频");
			}
			String name = "video_" + ApiServer.files.size() + ".mp4";
			ApiServer.files.put(name, video);
			// each video is stored with a plain placeholder thumbnail
			ApiServer.files.put(name.replace(".mp4", ".png"), ApiServer.files.get("video_thumb.png"));
			return ok().put("message", "视频上传成功").put("data", new JSONObject().put("encode_file", "http://img.tvnews.example/files/" + name)
					.put("image", "http://img.tvnews.example/files/" + name.replace(".mp4", ".png")));
		}
		if ("cutv_shake:api_get_anti_fraud_news".equals(call)) {
			JSONArray all = fraud.getJSONObject("news").optJSONArray(req.get("cflag"));
			if (all == null || all.length() == 0) {
				return no("暂无反诈骗信息");
			}
			return ok().put("data", page(all, Integer.parseInt(req.get("page")), 10));
		}
		if ("cutv_shake:api_get_anti_fraud_post".equals(call)) {
			return postReport(req, data, fraud.getJSONArray("reports"), new JSONObject().put("cflag", req.get("cflag")).put("fid", "37"), "fraud_", "");
		}
		JSONObject user = user(data, "uid", req.get("uid"));
		if (user == null) {
			return no("请先登录");
		}
		if ("cutv_shake:api_get_anti_fraud_list".equals(call)) {
			JSONArray reports = fraud.getJSONArray("reports"), mine = new JSONArray();
			for (int i = reports.length() - 1; i >= 0; i--) {
				if (reports.getJSONObject(i).optInt("uid") == user.getInt("uid")) {
					mine.put(reports.getJSONObject(i));
				}
			}
			return mine.length() == 0 ? no("暂无报料") : ok().put("data", page(mine, Integer.parseInt(req.get("page")), 10));
		}
		JSONArray plates = data.getJSONObject("violation").getJSONArray("plates");
		JSONArray mine = new JSONArray();
		JSONObject plate = null;
		for (int i = 0; i < plates.length(); i++) {
			JSONObject p = plates.getJSONObject(i);
			if (p.getInt("uid") == user.getInt("uid")) {
				mine.put(p);
				if (p.getString("pid").equals(req.get("pid"))) {
					plate = p;
				}
			}
		}
		if ("cutv_shake:api_wz_plate_list".equals(call)) {
			return mine.length() == 0 ? no("暂无车辆信息，请添加") : ok().put("data", mine);
		}
		if ("cutv_shake:api_wz_create_plate".equals(call) || "cutv_shake:api_wz_update_plate".equals(call)) {
			boolean create = call.endsWith("create_plate");
			if (!create && plate == null) {
				return no("车辆不存在");
			}
			String[] fields = { "vehicle", "vehicle_type", "frame_no", "engine_no", "owner_name" };
			for (String field : fields) {
				if (req.get(field) == null || req.get(field).trim().isEmpty()) {
					return no("车辆信息不完整");
				}
			}
			if (!req.get("vehicle").matches("\\p{IsHan}[A-Z][A-Z0-9]{5}")) {
				return no("车牌号码格式不正确");
			}
			for (int i = 0; i < mine.length(); i++) {
				if (mine.getJSONObject(i) != plate && mine.getJSONObject(i).getString("vehicle").equals(req.get("vehicle"))) {
					return no("该车辆已添加");
				}
			}
			if (create) {
				JSONObject violation = data.getJSONObject("violation");
				int pid = violation.getInt("next_pid");
				violation.put("next_pid", pid + 1);
				plate = new JSONObject().put("pid", String.valueOf(pid)).put("uid", user.getInt("uid"));
				plates.put(plate);
			}
			for (String field : fields) {
				plate.put(field, req.get(field).trim());
			}
			return ok().put("message", create ? "添加成功" : "修改成功");
		}
		if (plate == null) {
			return no("车辆不存在");
		}
		if ("cutv_shake:api_wz_delete_plate".equals(call)) {
			for (int i = 0; i < plates.length(); i++) {
				if (plates.getJSONObject(i) == plate) {
					plates.remove(i);
				}
			}
			return ok().put("message", "删除成功");
		}
		if ("cutv_shake:api_wz_search".equals(call)) {
			return ok().put("data", new JSONObject().put("linkurl", "http://api.shake.example/plugin.php?id=cutv_shake:api_wz_result&pid=" + plate.getString("pid") + "&uid=" + user.get("uid")));
		}
		if ("cutv_shake:api_wz_result".equals(call)) {
			JSONArray records = data.getJSONObject("violation").getJSONObject("records").optJSONArray(plate.getString("vehicle"));
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>" + plate.getString("vehicle") + "</h3>");
			if (records == null || records.length() == 0) {
				html.append("<p>暂无违章记录</p>");
			}
			for (int i = 0; records != null && i < records.length(); i++) {
				JSONObject r = records.getJSONObject(i);
				html.append("<p>" + r.getString("time") + " " + r.getString("place") + " " + r.getString("act") + " 罚款" + r.getInt("fine") + "元 扣" + r.getInt("points") + "分</p>");
			}
			return html.append("</body></html>").toString().getBytes("UTF-8");
		}
		return null;
	}

	/** One page of the list and the number of pages. */
	private static JSONObject pages(JSONArray all, ApiServer.Request req, int size) throws Exception {
		return ok().put("data", page(all, Integer.parseInt(req.get("page")), size))
				.put("info", new JSONObject().put("num", (all.length() + size - 1) / size));
	}

	private static final String[] ORDER_STATES = { "", "待付款", "待发货", "已取消", "已发货", "已完成" };

	/** Group buys: deals of a store, a deal's specs and stock, the buyer's address and points, orders and their states. */
	private static synchronized Object groupbuy(ApiServer.Request req, JSONObject data) throws Exception {
		JSONObject groupbuy = data.getJSONObject("groupbuy");
		JSONArray goods = groupbuy.getJSONArray("goods");
		String action = req.get("action"), store = req.get("store_id");
		if ("goodslist".equals(action)) {
			JSONArray rows = new JSONArray();
			for (int i = 0; i < goods.length(); i++) {
				JSONObject deal = goods.getJSONObject(i);
				if (String.valueOf(deal.get("store_id")).equals(store)) {
					rows.put(new JSONObject().put("groupid", deal.getString("groupid")).put("goods_name", deal.getString("goods_name"))
							.put("default_image", deal.getString("default_image")).put("ordercount", String.valueOf(deal.get("ordercount")))
							.put("group_price", deal.getJSONArray("_specs").getJSONObject(0).getString("group_price")));
				}
			}
			return ok().put("data", page(rows, Integer.parseInt(req.get("page")), 5)).put("info", new JSONObject().put("num", (rows.length() + 4) / 5));
		}
		JSONObject deal = null;
		for (int i = 0; i < goods.length(); i++) {
			if (goods.getJSONObject(i).getString("groupid").equals(req.get("groupid"))) {
				deal = goods.getJSONObject(i);
			}
		}
		if ("goodsinfo".equals(action)) {
			if (deal == null) {
				return no("团购不存在");
			}
			JSONObject view = new JSONObject(deal.toString());
			for (String key : new String[] { "ordercount", "credits", "max_per_user" }) {
				view.put(key, String.valueOf(deal.get(key)));
			}
			for (int i = 0; i < view.getJSONArray("_specs").length(); i++) {
				JSONObject spec = view.getJSONArray("_specs").getJSONObject(i);
				spec.put("stock", String.valueOf(spec.get("stock")));
			}
			return ok().put("data", view);
		}
		String uid = req.get("uid");
		JSONObject user = user(data, "uid", uid);
		if (user == null) {
			return no("请先登录");
		}
		int points = data.getJSONObject("scores").optInt(uid, 0);
		JSONObject address = data.getJSONObject("shop").getJSONObject("addresses").optJSONObject(uid);
		if ("getaddressandcredids".equals(action)) {
			if (address == null) {
				return no("请先填写收货地址").put("address", "addressfail");
			}
			return ok().put("data", new JSONObject().put("realname", user.optString("realname")).put("mobile", user.optString("mobile"))
					.put("address_zone", address.getString("zone")).put("address_street", address.getString("street")).put("credits", points));
		}
		JSONObject orders = groupbuy.getJSONObject("orders");
		if (!orders.has(uid)) {
			orders.put(uid, new JSONArray());
		}
		JSONArray mine = orders.getJSONArray(uid);
		if ("myorders".equals(action)) {
			JSONArray rows = new JSONArray();
			for (int i = 0; i < mine.length(); i++) {
				JSONObject order = mine.getJSONObject(i);
				if (String.valueOf(order.get("store_id")).equals(store)) {
					rows.put(new JSONObject(order.toString()).put("state_name", ORDER_STATES[order.getInt("orderstate")]));
				}
			}
			return ok().put("data", page(rows, Integer.parseInt(req.get("page")), 5)).put("info", new JSONObject().put("num", (rows.length() + 4) / 5));
		}
		if ("cancelorder".equals(action) || "finishorder".equals(action)) {
			JSONObject order = null;
			for (int i = 0; i < mine.length(); i++) {
				if (mine.getJSONObject(i).getString("order_no").equals(req.get("order_no"))) {
					order = mine.getJSONObject(i);
				}
			}
			String state = order == null ? "" : order.getString("orderstate");
			if ("cancelorder".equals(action)) {
				if (!"1".equals(state) && !"2".equals(state)) {
					return no("该订单不能取消");
				}
				for (int i = 0; i < goods.length(); i++) {
					if (goods.getJSONObject(i).getString("groupid").equals(order.getString("groupid"))) {
						JSONObject spec = specOf(goods.getJSONObject(i), order.getString("spec_id"));
						spec.put("stock", spec.getInt("stock") + order.getInt("quantity"));
					}
				}
				data.getJSONObject("scores").put(uid, points + order.getInt("credits"));
				order.put("orderstate", "3");
				return ok().put("message", "订单已取消");
			}
			if (!"4".equals(state)) {
				return no("该订单尚未发货");
			}
			order.put("orderstate", "5");
			return ok().put("message", "已确认收货");
		}
		if ("ordersbuy".equals(action)) {
			JSONObject spec = deal == null ? null : specOf(deal, req.get("spec_id"));
			int qty = Integer.parseInt(req.get("qty")), credits = Integer.parseInt(req.get("credits"));
			if (spec == null) {
				return no("团购不存在");
			}
			if (address == null) {
				return no("请先填写收货地址");
			}
			if (qty < 1 || qty > spec.getInt("stock")) {
				return no("库存不足");
			}
			if (deal.getInt("max_per_user") > 0 && qty > deal.getInt("max_per_user")) {
				return no("超过限购数量");
			}
			if (credits > deal.getInt("credits") || credits > points) {
				return no("积分不够！");
			}
			spec.put("stock", spec.getInt("stock") - qty);
			deal.put("ordercount", deal.getInt("ordercount") + qty);
			data.getJSONObject("scores").put(uid, points - credits);
			String orderNo = "G" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + (100 + mine.length());
			mine.put(new JSONObject().put("order_no", orderNo).put("store_id", Integer.parseInt(store)).put("groupid", deal.getString("groupid"))
					.put("spec_id", spec.getString("spec_id")).put("goods_name", deal.getString("goods_name")).put("spec", spec.getString("spec"))
					.put("quantity", String.valueOf(qty)).put("amount", String.format("%.2f", qty * Double.parseDouble(spec.getString("group_price"))))
					.put("credits", credits).put("orderstate", "1"));
			return ok().put("message", "下单成功").put("data", new JSONObject().put("order_no", orderNo));
		}
		return null;
	}

	private static JSONObject specOf(JSONObject deal, String specId) throws Exception {
		JSONArray specs = deal.getJSONArray("_specs");
		for (int i = 0; i < specs.length(); i++) {
			if (specs.getJSONObject(i).getString("spec_id").equals(specId)) {
				return specs.getJSONObject(i);
			}
		}
		return null;
	}

	/** Coupons: categories, lists and search, details, exchanging points for one, the user's coupons, coupons near a point. */
	private static synchronized Object coupons(ApiServer.Request req, JSONObject data) throws Exception {
		JSONObject coupons = data.getJSONObject("coupons");
		String action = req.get("action");
		if ("categorylist".equals(action)) {
			return ok().put("data", coupons.getJSONArray("categories"));
		}
		JSONArray items = coupons.getJSONArray("items");
		String cid = req.get("cid") == null ? "0" : req.get("cid");
		if ("list".equals(action) || "nearby".equals(action)) {
			String name = "search".equals(req.get("cate")) ? java.net.URLDecoder.decode(req.get("name"), "UTF-8") : null;
			String x = req.get("x"), y = req.get("y");
			int range = req.get("range") == null ? 0 : Integer.parseInt(req.get("range"));
			JSONArray rows = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (!"0".equals(cid) && !cid.equals(item.getString("cid")) || name != null && !item.getString("name").contains(name)) {
					continue;
				}
				if ("nearby".equals(action) && (item.getString("longitude").isEmpty() || range > 0 && x != null
						&& km(Double.parseDouble(y), Double.parseDouble(x), item.getDouble("latitude"), item.getDouble("longitude")) > range)) {
					continue;
				}
				JSONObject row = new JSONObject();
				for (String key : new String[] { "id", "cid", "name", "imgurl", "credit", "longitude", "latitude" }) {
					row.put(key, item.getString(key));
				}
				rows.put(row);
			}
			if ("nearby".equals(action)) {
				return ok().put("data", rows);
			}
			return ok().put("data", page(rows, Integer.parseInt(req.get("page")), 5)).put("info", new JSONObject().put("num", (rows.length() + 4) / 5));
		}
		String uid = req.get("uid");
		if ("mycoupons".equals(action)) {
			if (user(data, "uid", uid) == null) {
				return no("请先登录");
			}
			JSONArray mine = coupons.getJSONObject("records").optJSONArray(uid);
			mine = mine == null ? new JSONArray() : mine;
			return ok().put("data", page(mine, Integer.parseInt(req.get("page")), 5)).put("info", new JSONObject().put("num", (mine.length() + 4) / 5));
		}
		JSONObject item = null;
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("id").equals(req.get("id"))) {
				item = items.getJSONObject(i);
			}
		}
		if (item == null) {
			return no("优惠券不存在");
		}
		if ("info".equals(action)) {
			JSONObject view = new JSONObject();
			for (java.util.Iterator<String> keys = item.keys(); keys.hasNext();) {
				String key = keys.next();
				view.put(key, String.valueOf(item.get(key)));
			}
			return ok().put("data", view);
		}
		if ("couponsbuy".equals(action)) {
			if (user(data, "uid", uid) == null) {
				return no("请先登录");
			}
			int credits = data.getJSONObject("scores").optInt(uid, 0);
			if (item.getInt("has_count") <= 0) {
				return no("优惠券已兑完");
			}
			if (credits < item.getInt("credit")) {
				return no("积分不够！");
			}
			data.getJSONObject("scores").put(uid, credits - item.getInt("credit"));
			item.put("has_count", item.getInt("has_count") - 1);
			String code = "QM" + (100000 + random.nextInt(900000));
			JSONObject records = coupons.getJSONObject("records");
			if (!records.has(uid)) {
				records.put(uid, new JSONArray());
			}
			JSONArray mine = records.getJSONArray(uid);
			for (int i = mine.length(); i > 0; i--) {
				mine.put(i, mine.get(i - 1));
			}
			mine.put(0, new JSONObject().put("name", item.getString("name")).put("imgurl", item.getString("imgurl")).put("code", code)
					.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
			return ok().put("message", "兑换成功，券码：" + code).put("data", new JSONObject().put("has_count", item.getInt("has_count")));
		}
		return null;
	}

	/** Kilometres between two points on the earth. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The points shop: items, their stock and the user's points, orders, delivery addresses and exchange records. */
	private static synchronized Object shop(String call, ApiServer.Request req, JSONObject data) throws Exception {
		if (call == null) {
			return null;
		}
		JSONObject shop = data.getJSONObject("shop");
		JSONArray items = shop.getJSONArray("items");
		String uid = req.get("uid");
		if (call.endsWith(":api_get_auction_v2")) {
			int size = 4;
			JSONArray rows = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				rows.put(itemView(items.getJSONObject(i)));
			}
			return ok().put("data", page(rows, Integer.parseInt(req.get("page")), size))
					.put("info", new JSONObject().put("num", (rows.length() + size - 1) / size));
		}
		JSONObject item = null;
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("tid").equals(req.get("tid"))) {
				item = items.getJSONObject(i);
			}
		}
		if (call.endsWith(":api_get_auction_detail_v2")) {
			return item == null ? no("商品不存在") : ok().put("data", itemView(item));
		}
		if (call.equals("cutv_shake:share")) {
			JSONObject token = shop.getJSONObject("tokens").optJSONObject(String.valueOf(req.get("op_token")));
			if (token == null || item == null || !token.getString("tid").equals(item.getString("tid"))) {
				return no("分享链接无效");
			}
			return ok().put("message", token.getString("username") + "用积分兑换了" + item.getString("name"));
		}
		boolean order = call.endsWith(":api_auction_order_car_v2"), buy = call.endsWith(":api_auction_buy_v2"),
				oldBuy = call.equals("cutv_shake:buy");
		boolean mailAddr = call.endsWith(":api_auction_mail_addr"), gifts = call.endsWith(":api_auction_my_gift_v2");
		if (!order && !buy && !oldBuy && !mailAddr && !gifts) {
			return null;
		}
		JSONObject user = user(data, "uid", uid);
		if (user == null) {
			return oldBuy ? no("未登录").put("code", 0) : no("请先登录");
		}
		JSONObject address = shop.getJSONObject("addresses").optJSONObject(uid);
		if (mailAddr) {
			if ("save".equals(req.get("op"))) {
				shop.getJSONObject("addresses").put(uid, new JSONObject().put("zone", req.get("zone")).put("street", req.get("street")));
				return ok().put("message", "收货地址已保存");
			}
			return ok().put("data", address == null ? new JSONArray() : new JSONArray().put(address));
		}
		JSONArray records = shop.getJSONObject("gifts").optJSONArray(uid);
		if (records == null) {
			records = new JSONArray();
			shop.getJSONObject("gifts").put(uid, records);
		}
		if (gifts) {
			return ok().put("data", page(records, Integer.parseInt(req.get("page")), 5))
					.put("info", new JSONObject().put("num", (records.length() + 4) / 5));
		}
		// Ordering: order_car checks, api_auction_buy_v2 takes one; the old buy takes num at once.
		int num = oldBuy ? Integer.parseInt(req.get("num")) : 1;
		String isok = item == null ? null : itemView(item).getString("isok");
		int credits = data.getJSONObject("scores").optInt(uid, 0);
		boolean mail = item != null && "快递".equals(item.getString("gettype"));
		String fault = null, code = null;
		int oldCode = 0;
		if (item == null) {
			fault = "交易不存在或者已到期！";
			oldCode = -3;
		} else if ("2".equals(isok)) {
			fault = "兑换尚未开始";
			oldCode = -2;
		} else if (item.getInt("stock") < num) {
			fault = "礼品已兑完";
			oldCode = -4;
		} else if (credits < num * item.getInt("ext_price")) {
			fault = "积分不够！";
			oldCode = -6;
		} else if (mail && address == null) {
			fault = "请先绑定收货地址";
			code = "no_bind_addr";
			oldCode = -8;
		}
		if (fault != null) {
			return oldBuy ? no(fault).put("code", oldCode) : no(fault).put("code", code == null ? "" : code);
		}
		if (order) {
			return ok().put("data", new JSONObject().put("name", item.getString("name")).put("ext_price", item.getString("ext_price"))
					.put("mail_addr", mail ? address.getString("zone") + address.getString("street") : "").put("user_credits", credits));
		}
		data.getJSONObject("scores").put(uid, credits - num * item.getInt("ext_price"));
		item.put("stock", item.getInt("stock") - num);
		for (int k = 0; k < num; k++) {
			for (int i = records.length(); i > 0; i--) {
				records.put(i, records.get(i - 1));
			}
			records.put(0, new JSONObject().put("image", item.getString("att")).put("name", item.getString("name"))
					.put("cur_price", item.getString("ext_price")).put("poststatus", mail ? "待发货" : "待领取"));
		}
		if (oldBuy) {
			String token = Long.toHexString(random.nextLong());
			shop.getJSONObject("tokens").put(token, new JSONObject().put("tid", item.getString("tid")).put("username", user.getString("username")));
			return ok().put("code", 1).put("rest_num", item.getInt("stock")).put("op_token", token);
		}
		return ok().put("message", "兑换成功");
	}

	/** An item as the app reads it: every value as text, isok "1" open, "0" none left, "2" not started. */
	private static JSONObject itemView(JSONObject item) throws Exception {
		JSONObject view = new JSONObject();
		for (java.util.Iterator<String> keys = item.keys(); keys.hasNext();) {
			String key = keys.next();
			view.put(key, String.valueOf(item.get(key)));
		}
		String from = item.getString("starttimefrom");
		boolean started = from.isEmpty() || Long.parseLong(from) * 1000 <= System.currentTimeMillis();
		return view.put("isok", item.getInt("stock") <= 0 ? "0" : started ? "1" : "2");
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
			"cutv_shake:api_host_post", "cutv_shake:api_get_myshows", "cutv_shake:api_get_compere");

	/** The community: boards, shows, threads with pictures and replies (newest first), friend requests. */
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
		if ("cutv_shake:api_get_compere".equals(call)) {
			return ok().put("data", com.getJSONArray("comperes"));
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
			JSONArray friends = data.getJSONObject("friends").optJSONArray(uid);
			for (int i = 0; friends != null && i < friends.length(); i++) {
				if (friends.getJSONObject(i).optString("fuid").equals(fuid)) {
					return no("你们已经是好友了");
				}
			}
			// the request waits among the other user's friend messages
			JSONObject notices = data.getJSONObject("notices");
			if (!notices.has(fuid)) {
				notices.put(fuid, new JSONObject());
			}
			if (!notices.getJSONObject(fuid).has("friend")) {
				notices.getJSONObject(fuid).put("friend", new JSONArray());
			}
			JSONArray asks = notices.getJSONObject(fuid).getJSONArray("friend");
			for (int i = 0; i < asks.length(); i++) {
				if (asks.getJSONObject(i).optString("fuid").equals(uid) && "0".equals(asks.getJSONObject(i).optString("status"))) {
					return no("已经发送过好友申请");
				}
			}
			JSONObject me = user(data, "uid", uid);
			for (int i = asks.length(); i > 0; i--) {
				asks.put(i, asks.get(i - 1));
			}
			asks.put(0, new JSONObject().put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()))
					.put("note", "请求添加您为好友").put("fuid", uid).put("username", me == null ? "" : me.getString("username"))
					.put("status", "0"));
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

	/** The main frame: home page, people services, app version, the user centre's account and daily sign-in. */
	private static synchronized Object frame(String call, ApiServer.Request req, JSONObject data) throws Exception {
		Matcher column = COLUMN_LIST.matcher(req.path);
		if (column.matches()) {
			JSONArray rows = data.getJSONObject("news_columns").optJSONArray(column.group(1));
			int page = Integer.parseInt(column.group(2));
			if (rows == null || page > 1 && (page - 1) * 5 >= rows.length()) {
				return null;
			}
			JSONObject front = data.getJSONObject("newslist").getJSONObject("34182-1");
			JSONArray columns = new JSONArray();
			for (int i = 0; i < front.getJSONArray("news").length(); i++) {
				JSONObject entry = front.getJSONArray("news").getJSONObject(i);
				entry = new JSONObject().put("title", entry.getString("title")).put("fid", entry.getString("fid"));
				columns.put(entry.getString("fid").equals(column.group(1)) ? entry.put("data", page(rows, page, 5)) : entry);
			}
			return ok().put("news", columns).put("recommend_news", front.get("recommend_news")).put("recommend_tv", front.get("recommend_tv"));
		}
		JSONObject home = data.getJSONObject("home");
		if (req.path.equals("/checkup.php")) {
			return ok().put("data", new JSONObject().put("uptime", home.getLong("uptime")));
		}
		if ("cutv_shake:api_get_rediantuijian".equals(call)) {
			JSONObject page = home.optJSONObject(String.valueOf(req.get("cflag")));
			if (page == null) {
				return no("暂无数据");
			}
			JSONObject answer = ok().put("data", page.getJSONArray("data")).put("gonggao", page.getJSONArray("gonggao"))
					.put("theme", page.getJSONArray("theme"));
			String ad = data.getJSONObject("front_ads").optString(req.get("cflag"), "");
			return answer.put("ad", new JSONObject().put("image", ad).put("duration", ad.isEmpty() ? "" : "3"));
		}
		if ("cutv_shake:api_get_channel".equals(call)) {
			return ok().put("data", data.getJSONArray("channels"));
		}
		if ("cutv_shake:api_get_peopleservice".equals(call)) {
			JSONArray services = data.getJSONObject("services").optJSONArray(String.valueOf(req.get("cflag")));
			return services == null ? no("暂无便民服务") : ok().put("data", services);
		}
		if ("cutv_shake:api_get_version".equals(call)) {
			JSONObject latest = data.getJSONObject("app_version");
			if (Integer.parseInt(req.get("versioncode")) >= latest.getInt("versioncode")) {
				return no("当前已是最新版本");
			}
			return ok().put("data", latest);
		}
		if ("cutv_shake:api_get_hotnews".equals(call) || "cutv_shake:api_get_publicbenefit".equals(call)
				|| "cutv_shake:api_get_programsuggestion".equals(call) || "cutv_shake:api_get_presenthall".equals(call)) {
			JSONArray all = data.getJSONObject("articles").getJSONObject(call.substring("cutv_shake:api_get_".length())).optJSONArray(req.get("cflag"));
			return all == null ? no("暂无内容") : pages(all, req, 5);
		}
		if ("cutv_shake:api_get_lottery".equals(call)) {
			String uid = req.get("uid");
			if (uid == null || Integer.parseInt(uid) <= 0) {
				return no("请先登录");
			}
			JSONObject lottery = data.getJSONObject("lottery");
			int credits = data.getJSONObject("scores").optInt(uid, 0);
			if (credits < lottery.getInt("cost")) {
				return no("积分不足，无法参与");
			}
			JSONArray prizes = lottery.getJSONArray(req.get("type"));
			int played = lottery.getJSONObject("played").optInt(uid, 0);
			lottery.getJSONObject("played").put(uid, played + 1);
			String prize = prizes.getString(played % prizes.length());
			data.getJSONObject("scores").put(uid, credits - lottery.getInt("cost"));
			return ok().put("message", prize.equals("谢谢参与") ? "很遗憾，没有中奖" : "恭喜您获得" + prize)
					.put("data", new JSONObject().put("prize", prize).put("credits", String.valueOf(credits - lottery.getInt("cost"))));
		}
		if (!"cutv_shake:user_info".equals(call) && !"cutv_shake:api_get_sign_in".equals(call)) {
			return null;
		}
		JSONObject user = "cutv_shake:user_info".equals(call) ? user(data, "uid", req.get("uid")) : user(data, "username", req.get("username"));
		if (user == null) {
			return no("请先登录");
		}
		String uid = user.getString("uid");
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JSONObject signs = data.getJSONObject("signs");
		int credits = data.getJSONObject("scores").optInt(uid, 0);
		if ("cutv_shake:user_info".equals(call)) {
			return ok().put("data", new JSONObject().put("avator", user.optString("avatar")).put("nickname", user.optString("nickname"))
					.put("credits", String.valueOf(credits)).put("issign", today.equals(signs.optString(uid)) ? "1" : "0"));
		}
		if (today.equals(signs.optString(uid))) {
			return no("今天已经签过到了");
		}
		int add = 2;
		signs.put(uid, today);
		data.getJSONObject("scores").put(uid, credits + add);
		JSONObject records = data.getJSONObject("score_records");
		JSONArray mine = records.optJSONArray(uid) == null ? new JSONArray() : records.getJSONArray(uid);
		JSONArray newest = new JSONArray().put(new JSONObject().put("note", "签到").put("score", add)
				.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
		for (int i = 0; i < mine.length(); i++) {
			newest.put(mine.get(i));
		}
		records.put(uid, newest);
		return ok().put("message", "签到成功").put("data", new JSONObject().put("total_credits", String.valueOf(credits + add)).put("add_credits", String.valueOf(add)));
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
		JSONObject records = data.getJSONObject("score_records");
		JSONArray mine = records.optJSONArray(uid) == null ? new JSONArray() : records.getJSONArray(uid);
		JSONArray newest = new JSONArray().put(new JSONObject().put("note", "摇一摇积分").put("score", 5)
				.put("dateline", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
		for (int i = 0; i < mine.length(); i++) {
			newest.put(mine.get(i));
		}
		records.put(uid, newest);
		return ok().put("add_score", 5).put("total_score", total);
	}
}
