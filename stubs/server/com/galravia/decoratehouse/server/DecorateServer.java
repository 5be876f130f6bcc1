/*
 * Replacement for the app's back end (not the original service): a small HTTP server on 127.0.0.1
 * that serves every path the app calls under /resource/..., with the keys the app's parsers read.
 * It starts from the seed data in seed.json (classpath resource, else stubs/server/seed.json) and
 * computes each reply from that data and from what was posted, kept in memory while it runs
 * (marks, bookings, comments with their uploaded pictures, feedback, view counts, check codes).
 * The SMS gateway is not rebuilt: a check code is printed on the console and kept for the check.
 * Images it hands out are its own small generated PNGs (/img/NAME.png, /thumb/NAME.png).
 * Tests: start(0), baseUrl(), stop(). By hand: java ... DecorateServer [port], default 8080.
 */
package com.galravia.decoratehouse.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecorateServer implements HttpHandler {

	private static final String P = "/resource/decoratehouse";
	private static final int PAGE = 10;
	/** The works filters send the index in these arrays (AlbumDropMenuAdapter's) less one; -1 is all. */
	private static final String[] STYLES = { "全部风格", "现代简约", "美式", "中式", "法式", "地中海", "混搭", "欧式", "田园", "LOFT", "低调奢华", "日式", "其它" };
	private static final String[] TYPES = { "全部房型", "一房", "两房", "三房", "四房", "复式", "平层公寓", "别墅", "其它" };
	private static final String[] REGIONS = { "全部区域", "客厅", "餐厅", "卧室", "书房", "厨房", "卫生间", "阳台露台", "其它" };
	private static final int[] COLOURS = { 0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x7986CB, 0xA1887F, 0x90A4AE, 0xDCE775, 0x4FC3F7 };

	private final HttpServer http;
	private final JSONObject seed;
	private final List<JSONObject> stores, albums, comments, bookings, storeMarks, albumMarks;
	private final Map<String, String[]> checkCodes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	/** Served files by path: generated PNGs (made on first use) and uploaded comment pictures. */
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private int versionCode;
	private int seq = 2000;
	/** "http://host:port" as the client named this server in the request being served. */
	private String host;

	private DecorateServer(int port) throws IOException, JSONException {
		InputStream in = DecorateServer.class.getResourceAsStream("/seed.json");
		byte[] data = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/seed.json"));
		seed = new JSONObject(new String(data, StandardCharsets.UTF_8));
		stores = list(seed.getJSONArray("stores"));
		albums = list(seed.getJSONArray("albums"));
		comments = list(seed.getJSONArray("comments"));
		bookings = list(seed.getJSONArray("bookings"));
		storeMarks = list(seed.getJSONArray("storeMarks"));
		albumMarks = list(seed.getJSONArray("albumMarks"));
		versionCode = seed.getJSONObject("version").getInt("versionCode");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
	}

	public static DecorateServer start(int port) {
		try {
			DecorateServer server = new DecorateServer(port);
			server.http.start();
			return server;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot start the replacement server", e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last check code "sent by SMS" to this mobile, or null. */
	public synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** The feedback contents received, oldest first. */
	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Sets the newest version code that /version announces. */
	public synchronized void setVersion(int versionCode) {
		this.versionCode = versionCode;
	}

	public static void main(String[] args) {
		DecorateServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Replacement server at " + server.baseUrl());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			String path = ex.getRequestURI().getPath();
			String named = ex.getRequestHeaders().getFirst("Host");
			host = named == null ? baseUrl() : "http://" + named;
			byte[] in = ex.getRequestBody().readAllBytes();
			String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			List<byte[]> images = new ArrayList<>();
			if (contentType.startsWith("multipart/form-data")) {
				q.putAll(multipart(contentType, in, images));
			} else {
				q.putAll(form(new String(in, StandardCharsets.UTF_8)));
			}
			Object reply = path.matches("/(img|thumb|upload|share)/.*") ? file(path) : route(path, q, images);
			if (reply == null) {
				status = 404;
				body = new JSONObject().put("message", "not found: " + path).toString().getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = path.startsWith("/share/") ? "text/html; charset=UTF-8" : URLConnection.guessContentTypeFromName(path);
				type = type == null ? "application/octet-stream" : type;
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Object route(String path, Map<String, String> q, List<byte[]> images) throws Exception {
		String mobile = q.get("mobile");
		if (path.equals("/resource/mobile/checkcode")) {
			return checkCode(mobile);
		}
		if (!path.startsWith(P + "/")) {
			return null;
		}
		String p = path.substring(P.length());
		String[] s = p.split("/");
		switch (p) {
			case "/home/store": {
				List<JSONObject> hot = new ArrayList<>(stores);
				hot.sort((a, b) -> a.optInt("rankIndex") - b.optInt("rankIndex"));
				return array("hotStoreList", hot.subList(0, Math.min(seed.getInt("hotStoreCount"), hot.size())), this::store);
			}
			case "/home/page": {
				JSONArray result = new JSONArray();
				for (JSONObject ad : list(seed.getJSONArray("advertisements"))) {
					JSONObject category = find(list(seed.getJSONArray("categories")), "id", ad.getLong("categoryId"));
					result.put(obj("imageUrl", img(ad.getString("image")), "categoryId", ad.getLong("categoryId"), "categoryName", category.getString("name")));
				}
				return obj("result", result);
			}
			case "/home/delicacyalbum": {
				List<JSONObject> recommended = new ArrayList<>();
				for (int i = 0; i < seed.getJSONArray("recommendAlbums").length(); i++) {
					recommended.add(find(albums, "id", seed.getJSONArray("recommendAlbums").getLong(i)));
				}
				return array("recommendDelicacyAlbumList", recommended, this::albumItem);
			}
			case "/leftmenu":
				return obj("result", seed.getJSONArray("categories"));
			case "/delicacyalbum/menu": {
				Map<String, Integer> count = new LinkedHashMap<>();
				// The first style, 全部风格, counts every album.
				count.put(STYLES[0], albums.size());
				for (JSONObject a : albums) {
					count.merge(a.getString("decorationStyle"), 1, Integer::sum);
				}
				return new JSONObject(count);
			}
			case "/delicacyalbum/list": {
				String style = pick(STYLES, q.get("style")), type = pick(TYPES, q.get("type")), region = pick(REGIONS, q.get("region"));
				List<JSONObject> found = new ArrayList<>();
				for (JSONObject a : albums) {
					if ((style == null || style.equals(a.getString("decorationStyle"))) && (type == null || type.equals(a.getString("roomType")))
							&& (region == null || find(list(a.getJSONArray("regions")), "name", region) != null)) {
						found.add(a);
					}
				}
				return array("delicacyAlbumList", page(found, q.get("indexPage"), PAGE), this::albumItem);
			}
			case "/delicacy/detail": {
				JSONObject a = find(albums, "id", num(q.get("delicacyAlbumId")));
				if (a == null) {
					return null;
				}
				a.put("viewNumber", a.getInt("viewNumber") + 1);
				return obj("delicacyAlbum", albumDetail(a, mobile));
			}
			case "/delicacyalbum/mark/list":
				return albumMarkList(mobile, q);
			case "/my/store/mark": {
				JSONArray result = new JSONArray();
				for (JSONObject m : newest(where(storeMarks, "mobile", mobile))) {
					JSONObject st = find(stores, "storeId", m.getLong("storeId"));
					result.put(obj("storeId", st.getLong("storeId"), "storeName", st.getString("storeName"), "logoImageUrl", img(st.getString("logo")),
							"createTime", m.getString("createTime")));
				}
				return obj("result", result);
			}
			case "/mybooking":
				return array("result", newest(where(bookings, "mobile", mobile)), this::booking);
			case "/my/comment":
				return array("myCommentList", newest(where(comments, "mobile", mobile)), this::myComment);
			case "/comment/title":
				return seed.getJSONObject("commentTitles");
			case "/version": {
				JSONObject v = seed.getJSONObject("version");
				return obj("versionCode", versionCode, "message", v.getString("message"), "url", url(v.getString("url")));
			}
			case "/mobile/check": {
				String[] sent = checkCodes.get(String.valueOf(q.get("checkCodeId")));
				if (sent == null || !sent[0].equals(mobile) || !sent[1].equals(q.get("checkCode"))) {
					return obj("code", 0, "message", "验证码错误");
				}
				checkCodes.remove(q.get("checkCodeId"));
				return obj("code", 1, "message", "验证成功");
			}
			case "/booking":
				return book(q);
			case "/feedback":
				feedback.add(String.valueOf(q.get("content")));
				return obj("code", 1, "message", "提交成功");
			case "/store/mark":
				markStore(q.get("storeId"), mobile, now());
				return obj("code", 1);
			case "/store/mark/cancel":
				storeMarks.removeIf(m -> m.optString("storeId").equals(q.get("storeId")) && m.optString("mobile").equals(mobile));
				return obj("code", 1);
			case "/batch/store/mark":
				for (int i = 0; q.containsKey("storeMarkRequestVOList[" + i + "].storeId"); i++) {
					String k = "storeMarkRequestVOList[" + i + "].";
					markStore(q.get(k + "storeId"), q.get(k + "mobile"), q.getOrDefault(k + "createTime", now()));
				}
				return obj("code", 1);
			case "/delicacyalbum/mark":
				markAlbum(q.get("delicacyAlbumId"), mobile, now());
				return obj("code", 1);
			case "/delicacyalbum/mark/cancel":
				albumMarks.removeIf(m -> m.optString("delicacyAlbumId").equals(q.get("delicacyAlbumId")) && m.optString("mobile").equals(mobile));
				return obj("code", 1);
			case "/batch/delicacyalbum/mark":
				for (int i = 0; q.containsKey("delicacyAlbumMarkRequestVOList[" + i + "].delicacyAlbumId"); i++) {
					String k = "delicacyAlbumMarkRequestVOList[" + i + "].";
					markAlbum(q.get(k + "delicacyAlbumId"), q.get(k + "mobile"), q.getOrDefault(k + "createTime", now()));
				}
				return obj("code", 1);
			case "/comment":
				return comment(q, images);
		}
		if (s.length == 2 && s[1].matches("\\d+")) {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject st : stores) {
				JSONArray categories = st.getJSONArray("categories");
				for (int i = 0; i < categories.length(); i++) {
					if (categories.getString(i).equals(s[1])) {
						found.add(st);
					}
				}
			}
			return array("result", found, this::store);
		}
		if (s.length == 4 && s[1].equals("album") && s[3].equals("picture")) {
			JSONObject a = find(albums, "id", num(s[2]));
			JSONArray result = new JSONArray();
			for (JSONObject region : list(a == null ? new JSONArray() : a.getJSONArray("regions"))) {
				for (JSONObject pic : list(region.getJSONArray("pictures"))) {
					String name = pic.getString("img");
					result.put(obj("pictureId", name, "pictureThumbnailsUrl", host + "/thumb/" + name + ".png", "pictureUrl", img(name)));
				}
			}
			return obj("result", result);
		}
		JSONObject st = s.length >= 3 && s[1].equals("store") ? find(stores, "storeId", num(s[2])) : null;
		if (st == null) {
			return null;
		}
		long id = st.getLong("storeId");
		switch (p.substring(("/store/" + s[2]).length())) {
			case "":
				return obj("storeId", id, "storeName", st.getString("storeName"), "logoImageUrl", img(st.getString("logo")), "joinYear", st.getInt("joinYear"),
						"markCount", where(storeMarks, "storeId", id).size(), "rankIndex", st.getInt("rankIndex"), "bookingCount", bookingCount(st),
						"isMark", has(storeMarks, "storeId", id, mobile), "status", st.getString("status"), "warrantyStore", st.getBoolean("warrantyStore"),
						"honorStore", st.getBoolean("honorStore"), "prizeStore", st.getBoolean("prizeStore"));
			case "/album": {
				JSONArray result = new JSONArray();
				for (JSONObject a : where(albums, "storeId", id)) {
					result.put(obj("albumId", a.getLong("id"), "albumName", a.getString("name"), "coverImageId", img(a.getString("cover"))));
				}
				return obj("result", result);
			}
			case "/introduce":
				return obj("storeId", id, "introduce", st.getString("introduce"), "imageUrl", st.has("introImage") ? img(st.getString("introImage")) : null,
						"joinYear", st.getInt("joinYear"), "bookingCount", bookingCount(st), "markCount", where(storeMarks, "storeId", id).size(),
						"surpriseStore", st.getBoolean("surpriseStore"), "warrantyStore", st.getBoolean("warrantyStore"),
						"storeSurprise", st.opt("storeSurprise"), "bookingSurprise", st.opt("bookingSurprise"));
			case "/promotion/introduce": {
				JSONObject pr = st.optJSONObject("promotion");
				JSONArray pics = pr == null ? new JSONArray() : pr.getJSONArray("images");
				return obj("introduce", pr == null ? null : pr.getString("introduce"), "time", pr == null ? null : pr.getString("time"),
						"oneImageUrl", pics.length() > 0 ? img(pics.getString(0)) : null, "twoImageUrl", pics.length() > 1 ? img(pics.getString(1)) : null);
			}
			case "/delicacyalbum":
				return array("storeDelicacyAlbumList", page(where(albums, "storeId", id), q.get("pageIndex"), PAGE), this::albumItem);
			case "/comment": {
				return array("result", page(newest(where(comments, "storeId", id)), q.get("pageIndex"), PAGE), this::storeComment);
			}
		}
		return null;
	}

	private JSONObject checkCode(String mobile) throws JSONException {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return obj("errorMsg", "请输入正确的手机号");
		}
		String verifiId = String.valueOf(++seq);
		String code = String.format("%06d", random.nextInt(1000000));
		checkCodes.put(verifiId, new String[] { mobile, code });
		lastCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": check code " + code);
		return obj("verifiId", verifiId);
	}

	private JSONObject book(Map<String, String> q) throws JSONException {
		JSONObject st = find(stores, "storeId", num(q.get("storeId")));
		String mobile = q.get("contactMobile");
		if (st == null || !"RUNNING".equals(st.getString("status"))) {
			return obj("code", 0, "message", "该商家暂不接受预约");
		}
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return obj("code", 0, "message", "请填写正确的联系电话");
		}
		String bookingId = String.valueOf(++seq);
		bookings.add(obj("bookingId", bookingId, "storeId", st.getLong("storeId"), "mobile", mobile, "contactName", q.get("contactName"), "createTime", now()));
		return obj("code", 1, "message", "预约成功", "bookingId", bookingId);
	}

	private JSONObject comment(Map<String, String> q, List<byte[]> images) throws JSONException {
		JSONObject b = find(bookings, "bookingId", q.get("bookingId"));
		if (b == null || !b.getString("mobile").equals(q.get("mobile")) || find(comments, "bookingId", q.get("bookingId")) != null) {
			return obj("code", 0, "message", "没有可评价的预约");
		}
		JSONArray pics = new JSONArray();
		for (byte[] image : images) {
			String path = "/upload/" + (++seq) + ".jpg";
			files.put(path, image);
			pics.put(path);
		}
		comments.add(obj("storeId", b.getLong("storeId"), "mobile", b.getString("mobile"), "bookingId", b.getString("bookingId"), "titleId", num(q.get("titleId")),
				"content", q.get("content"), "createTime", now().substring(0, 16), "pictures", pics));
		return obj("code", 1, "message", "评价成功");
	}

	private JSONObject albumMarkList(String mobile, Map<String, String> q) throws JSONException {
		int size = num(q.get("pageSize")) > 0 ? (int) num(q.get("pageSize")) : 20;
		Map<String, JSONArray> days = new LinkedHashMap<>();
		for (JSONObject m : page(newest(where(albumMarks, "mobile", mobile)), q.get("pageIndex"), size)) {
			days.computeIfAbsent(m.getString("createTime").substring(0, 10), d -> new JSONArray())
					.put(albumItem(find(albums, "id", m.getLong("delicacyAlbumId"))));
		}
		JSONArray result = new JSONArray();
		for (Map.Entry<String, JSONArray> day : days.entrySet()) {
			result.put(obj("markTime", day.getKey(), "delicacyAlbumMarkItemVOList", day.getValue()));
		}
		return obj("delicacyAlbumMarkList", result);
	}

	private void markStore(String storeId, String mobile, String time) throws JSONException {
		JSONObject st = find(stores, "storeId", num(storeId));
		if (st != null && mobile != null && !has(storeMarks, "storeId", st.getLong("storeId"), mobile)) {
			storeMarks.add(obj("storeId", st.getLong("storeId"), "mobile", mobile, "createTime", time));
		}
	}

	private void markAlbum(String albumId, String mobile, String time) throws JSONException {
		JSONObject a = find(albums, "id", num(albumId));
		if (a != null && mobile != null && !has(albumMarks, "delicacyAlbumId", a.getLong("id"), mobile)) {
			albumMarks.add(obj("delicacyAlbumId", a.getLong("id"), "mobile", mobile, "createTime", time));
		}
	}

	// ---- reply items, one shape each, with the keys the app's parsers read ----

	/** vo.Store. */
	private JSONObject store(JSONObject st) throws JSONException {
		JSONObject pr = st.optJSONObject("promotion");
		return obj("storeId", st.getLong("storeId"), "storeName", st.getString("storeName"), "storeDescription", st.getString("storeDescription"),
				"rankIndex", st.getInt("rankIndex"), "bookingCount", bookingCount(st), "logoImageUrl", img(st.getString("logo")),
				"coverImageUrl", img(st.getString("cover")), "warrantyStore", st.getBoolean("warrantyStore"), "honorStore", st.getBoolean("honorStore"),
				"prizeStore", st.getBoolean("prizeStore"), "surpriseStore", st.getBoolean("surpriseStore"),
				"promotionName", pr == null ? "" : pr.getString("name"), "storeServices", st.getJSONArray("storeServices"));
	}

	/** The album as a list item: the keys of RecommendAlbum, StoreHomeAlbum, ListPageAlbum and MyAlbumMark together. */
	private JSONObject albumItem(JSONObject a) throws JSONException {
		JSONObject st = find(stores, "storeId", a.getLong("storeId"));
		int images = 0;
		for (JSONObject region : list(a.getJSONArray("regions"))) {
			images += region.getJSONArray("pictures").length();
		}
		return obj("delicacyAlbumId", a.getLong("id"), "name", a.getString("name"), "title", a.getString("name"), "coverImageUrl", img(a.getString("cover")),
				"decorationStyle", a.getString("decorationStyle"), "roomType", a.getString("roomType"), "decorationMethod", a.getString("decorationMethod"),
				"decorationCost", a.getString("decorationCost"), "imageCount", images, "storeId", st.getLong("storeId"), "storeName", st.getString("storeName"),
				"storeLogoUrl", img(st.getString("logo")), "storeLogoImageUrl", img(st.getString("logo")));
	}

	/** album.DelicacyAlbumVO. */
	private JSONObject albumDetail(JSONObject a, String mobile) throws JSONException {
		JSONObject st = find(stores, "storeId", a.getLong("storeId"));
		JSONObject o = new JSONObject(a.toString());
		o.remove("cover");
		JSONArray regions = new JSONArray();
		for (JSONObject region : list(a.getJSONArray("regions"))) {
			JSONArray pics = new JSONArray();
			for (JSONObject pic : list(region.getJSONArray("pictures"))) {
				pics.put(obj("url", img(pic.getString("img")), "description", pic.opt("description")));
			}
			regions.put(obj("name", region.getString("name"), "description", region.getString("description"), "pictures", pics));
		}
		long id = a.getLong("id");
		return o.put("regions", regions).put("coverImageUrl", img(a.getString("cover"))).put("markNumber", where(albumMarks, "delicacyAlbumId", id).size())
				.put("isMark", has(albumMarks, "delicacyAlbumId", id, mobile)).put("storeName", st.getString("storeName"))
				.put("storeLogo", img(st.getString("logo"))).put("storeStatus", st.getString("status")).put("warrantyStore", st.getBoolean("warrantyStore"))
				.put("shareUrl", host + "/share/" + id);
	}

	/** vo.Comment. */
	private JSONObject storeComment(JSONObject c) throws JSONException {
		JSONObject st = find(stores, "storeId", c.getLong("storeId"));
		return obj("memberId", c.getString("mobile"), "memberName", c.getString("mobile"), "memberLogo", img("avatar"), "content", c.getString("content"),
				"status", c.has("reply") ? "REPLY" : "UNREPLY", "createTime", c.getString("createTime"), "reply", c.optString("reply"),
				"replyTime", c.optString("replyTime"), "storeName", st.getString("storeName"), "storeLogoImageUrl", img(st.getString("logo")),
				"pictureUrlList", urls(c.getJSONArray("pictures")));
	}

	/** settings.MyComment. */
	private JSONObject myComment(JSONObject c) throws JSONException {
		JSONObject st = find(stores, "storeId", c.getLong("storeId"));
		return obj("storeId", st.getLong("storeId"), "storeName", st.getString("storeName"), "storeLogoImageUrl", img(st.getString("logo")),
				"commentTitleName", seed.getJSONObject("commentTitles").optString(c.optString("titleId"), ""), "commentContent", c.getString("content"),
				"commentTime", c.getString("createTime"), "commentPictureList", urls(c.getJSONArray("pictures")));
	}

	/** vo.BookingOrder. */
	private JSONObject booking(JSONObject b) throws JSONException {
		JSONObject st = find(stores, "storeId", b.getLong("storeId"));
		return obj("bookingId", b.getString("bookingId"), "storeId", st.getLong("storeId"), "storeName", st.getString("storeName"),
				"logoImageUrl", img(st.getString("logo")), "mobile", b.getString("mobile"), "createTime", b.getString("createTime"),
				"isComment", find(comments, "bookingId", b.getString("bookingId")) != null, "warrantyOrder", st.getBoolean("warrantyStore"));
	}

	// ---- helpers ----

	private int bookingCount(JSONObject st) {
		return st.optInt("bookingCount") + where(bookings, "storeId", st.optLong("storeId")).size();
	}

	private String img(String name) {
		return host + "/img/" + name + ".png";
	}

	private String url(String path) {
		return path.startsWith("/") ? host + path : path;
	}

	/** A comment's pictures: seed image names and paths of uploads. */
	private JSONArray urls(JSONArray pictures) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < pictures.length(); i++) {
			result.put(pictures.getString(i).startsWith("/") ? host + pictures.getString(i) : img(pictures.getString(i)));
		}
		return result;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long num(String s) {
		return s != null && s.matches("-?\\d+") ? Long.parseLong(s) : Long.MIN_VALUE;
	}

	/** The name a filter index stands for, or null for all (-1, missing or out of range). */
	private static String pick(String[] names, String index) {
		long i = num(index) + 1;
		return i >= 1 && i < names.length ? names[(int) i] : null;
	}

	private static <T> List<T> page(List<T> all, String pageIndex, int size) {
		long from = (Math.max(num(pageIndex), 1) - 1) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(from + size, all.size()));
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> result = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			result.add(array.optJSONObject(i));
		}
		return result;
	}

	/** The items whose key has this value, compared as text (so 1 matches "1"). */
	private static List<JSONObject> where(List<JSONObject> items, String key, Object value) {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject item : items) {
			if (item.optString(key).equals(String.valueOf(value))) {
				result.add(item);
			}
		}
		return result;
	}

	private static JSONObject find(List<JSONObject> items, String key, Object value) {
		List<JSONObject> found = where(items, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static boolean has(List<JSONObject> marks, String key, long value, String mobile) {
		return find(where(marks, key, value), "mobile", mobile) != null;
	}

	/** Sorts the items newest first and returns them. */
	private static List<JSONObject> newest(List<JSONObject> items) {
		items.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
		return items;
	}

	/** An object from key, value pairs; a null value is kept as JSON null. */
	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		}
		return o;
	}

	private interface Item {
		JSONObject of(JSONObject source) throws JSONException;
	}

	private static JSONObject array(String key, List<JSONObject> items, Item item) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject source : items) {
			result.put(item.of(source));
		}
		return obj(key, result);
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	/** The text fields of a multipart/form-data body; the file parts' bytes go to files. */
	private static Map<String, String> multipart(String contentType, byte[] body, List<byte[]> files) {
		Map<String, String> fields = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) {
			return fields;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			String head = split < 0 ? "" : part.substring(0, split);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (head.contains("filename=") || head.matches("(?is).*content-type:\\s*+(?!text/).*")) {
				files.add(value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** A served file: an uploaded picture, a generated PNG, or an album's share page. */
	private byte[] file(String path) throws IOException, JSONException {
		Matcher m = Pattern.compile("/(img|thumb)/([^/]+)\\.png").matcher(path);
		if (m.matches() && !files.containsKey(path)) {
			boolean thumb = m.group(1).equals("thumb");
			files.put(path, png(thumb ? 80 : 320, thumb ? 60 : 240, COLOURS[Math.floorMod(m.group(2).hashCode(), COLOURS.length)]));
		}
		if (path.startsWith("/share/")) {
			JSONObject a = find(albums, "id", num(path.substring(7)));
			return a == null ? null : ("<html><body><h1>" + a.getString("name") + "</h1><img src=\"" + img(a.getString("cover")) + "\"></body></html>")
					.getBytes(StandardCharsets.UTF_8);
		}
		return files.get(path);
	}

	/** A w x h PNG in one colour with a lighter square in the middle. */
	private static byte[] png(int w, int h, int rgb) throws IOException {
		int light = (rgb >> 1 & 0x7F7F7F) + 0x808080;
		byte[] raw = new byte[h * (w * 3 + 1)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = Math.abs(x - w / 2) < h / 4 && Math.abs(y - h / 2) < h / 4 ? light : rgb;
				int i = y * (w * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (c >> 16);
				raw[i + 1] = (byte) (c >> 8);
				raw[i + 2] = (byte) c;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(z)) {
			deflater.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.ISO_8859_1));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
