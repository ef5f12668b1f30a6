/* Part of the stand-in shop server (see ShopServer): customer service Q&A and appointments. */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Service {

	/** The page asked for has no rows (the lists then show their empty text). */
	static final String NO_DATA = "I0002";
	/** sendMsg and the other question calls: no such question. */
	static final String NO_QUESTION = "11010004";
	/** Commands kept as replies: the staff asks to end, the customer ends. */
	public static final String STAFF_END = "#CSEND#", CUSTOMER_END = "#CEND#";

	/** One reply (bean QuestionList.MSG); a picture has an empty rcontent and the picture's paths. */
	public static class Reply {
		public int qid, rid;
		public String rcontent = "", smallPic = "", bigPic = "", createtime, createuserid;
	}

	/** A question; status 1 waits for its staff member to accept it, 2 is ongoing, 3 ended. */
	public static class Question {
		public int qid, status, level, solveway;
		public String title, createuserid, serviceuserid = "", createtime, allocationtime = "";
		public final List<Reply> replys = new ArrayList<>();
		/** Staff who refused it, users who deleted it, and the last rid each user read. */
		public final Set<String> refusedBy = new HashSet<>(), deletedBy = new HashSet<>();
		public final Map<String, Integer> readRid = new HashMap<>();
	}

	private final ShopServer server;
	public final List<Question> questions = new ArrayList<>();
	/** Appointments (bean ApponitmentList.Appointment fields, the shop's copied in, and createuserid). */
	public final List<JsonObject> appointments = new ArrayList<>();
	/** Seeded shops: sid, sname, province(Code), city(Code), sphone, smobile, semail, saddress. */
	public final List<JsonObject> shops = new ArrayList<>();
	/** Uploaded reply pictures (the bytes the app sent) by rid. */
	public final Map<Integer, byte[]> pictures = new HashMap<>();
	private int nextQid = 1, nextRid = 1, nextAid = 1;

	Service(ShopServer server) {
		this.server = server;
		for (JsonElement e : server.seed.getAsJsonArray("shops")) {
			shops.add(e.getAsJsonObject());
		}
		for (JsonElement e : server.seed.getAsJsonArray("questions")) {
			JsonObject s = e.getAsJsonObject();
			Question q = new Question();
			q.qid = s.get("qid").getAsInt();
			q.title = s.get("title").getAsString();
			q.createuserid = s.get("createuserid").getAsString();
			q.serviceuserid = s.get("serviceuserid").getAsString();
			q.status = s.get("status").getAsInt();
			q.createtime = s.get("createtime").getAsString();
			for (Map.Entry<String, JsonElement> read : s.getAsJsonObject("readRid").entrySet()) {
				q.readRid.put(read.getKey(), read.getValue().getAsInt());
			}
			for (JsonElement r : s.getAsJsonArray("replys")) {
				Reply reply = new Reply();
				reply.qid = q.qid;
				reply.rid = r.getAsJsonObject().get("rid").getAsInt();
				reply.createuserid = r.getAsJsonObject().get("createuserid").getAsString();
				reply.rcontent = r.getAsJsonObject().get("rcontent").getAsString();
				reply.createtime = q.createtime;
				q.replys.add(reply);
				nextRid = Math.max(nextRid, reply.rid + 1);
			}
			questions.add(q);
			nextQid = Math.max(nextQid, q.qid + 1);
		}
		for (JsonElement e : server.seed.getAsJsonArray("appointments")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			copyShop(a, shop(a.get("sid").getAsString()));
			appointments.add(a);
			nextAid = Math.max(nextAid, a.get("aid").getAsInt() + 1);
		}
		server.route("qa/gnrb", this::newCounts);
		server.route("qa/gqs", this::questionList);
		server.route("qa/ncq", this::create);
		server.route("qa/nsm", this::send);
		server.route("qa/gm", this::otherReplies);
		server.route("qa/gsi", this::otherInfo);
		server.route("qa/isq", this::acceptOrRefuse);
		server.route("qa/eq", this::end);
		server.route("qa/dq", this::delete);
		server.route("qa/remr", this::lastRead);
		server.route("b/offSc", this::onlineState);
		server.route("rsv/ga", this::shopTree);
		server.route("rsv/smd", this::createAppointment);
		server.route("rsv/grs", this::appointmentList);
		server.route("rsv/cr", this::markRead);
		server.route("rsv/eor", this::acceptOrRefuseAppointment);
	}

	public Question question(int qid) {
		for (Question q : questions) {
			if (q.qid == qid) {
				return q;
			}
		}
		return null;
	}

	public JsonObject appointment(int aid) {
		return ShopServer.find(appointments, "aid", String.valueOf(aid));
	}

	private JsonObject shop(String sid) {
		return ShopServer.find(shops, "sid", sid);
	}

	private static void copyShop(JsonObject appointment, JsonObject shop) {
		for (String key : new String[] { "sname", "sphone", "smobile", "semail", "saddress" }) {
			appointment.add(key, shop.get(key));
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	private boolean isStaff(String userId) {
		JsonObject user = server.accounts.user(userId);
		return user != null && "CS".equals(text(user, "customerType"));
	}

	/** The first online staff member who has not refused the question, or "". */
	private String staffFor(Question q) {
		for (JsonObject u : server.accounts.users) {
			String id = text(u, "customerid");
			if ("CS".equals(text(u, "customerType")) && "online".equals(text(u, "serviceStatus"))
					&& !q.refusedBy.contains(id)) {
				return id;
			}
		}
		return "";
	}

	/** Adds a reply by userId: text, or (text empty) a picture; the bean shape of the new reply. */
	public Reply reply(Question q, String userId, String text, byte[] picture) {
		Reply r = new Reply();
		r.qid = q.qid;
		r.rid = nextRid++;
		r.createuserid = userId;
		r.createtime = now();
		r.rcontent = text;
		if (text.isEmpty() && picture != null) {
			r.bigPic = "/upload/qa/" + r.rid + ".png";
			r.smallPic = "/upload/qa/" + r.rid + "_s.png";
			pictures.put(r.rid, picture);
		}
		q.replys.add(r);
		return r;
	}

	/** Its staff member takes the waiting question on. */
	public void accept(Question q) {
		q.status = 2;
		q.allocationtime = now();
	}

	/** Ends the question for userId: the staff asks the customer to end, the customer ends it. */
	public Reply end(Question q, String userId) {
		if (userId.equals(q.createuserid)) {
			q.status = 3;
			return reply(q, userId, CUSTOMER_END, null);
		}
		return reply(q, userId, STAFF_END, null);
	}

	private static byte[] hex(String hex) {
		if (hex.isEmpty()) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static boolean hasNew(Question q, String userId) {
		int read = q.readRid.getOrDefault(userId, 0);
		for (Reply r : q.replys) {
			// the end marks are not replies: the app lists none of them
			if (!userId.equals(r.createuserid) && r.rid > read && !STAFF_END.equals(r.rcontent) && !CUSTOMER_END.equals(r.rcontent)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isParty(Question q, String userId) {
		return userId.equals(q.createuserid) || userId.equals(q.serviceuserid);
	}

	/** A page of rows (start, limit), or the no-data flag when it is empty. */
	private static JsonObject page(ShopServer.Call call, List<JsonElement> rows) {
		int start = call.intParam("start", 0);
		int limit = call.intParam("limit", 10);
		JsonArray datas = new JsonArray();
		for (int i = start; i < rows.size() && i < start + limit; i++) {
			datas.add(rows.get(i));
		}
		JsonObject answer = datas.size() == 0 ? ShopServer.fail(NO_DATA, "暂无数据") : ShopServer.ok();
		answer.addProperty("total", rows.size());
		answer.add("datas", datas);
		return answer;
	}

	private static JsonObject withSource(Reply r) {
		JsonObject answer = ShopServer.ok();
		answer.add("source", ShopServer.tree(r));
		return answer;
	}

	/** qa/gnrb: bean MsgNum, questions with replies the user has not read, and new appointments. */
	private Object newCounts(ShopServer.Call call) {
		String userId = call.param("userId");
		int replies = 0;
		for (Question q : questions) {
			if (isParty(q, userId) && !q.deletedBy.contains(userId) && hasNew(q, userId)) {
				replies++;
			}
		}
		// The staff's new appointments wait for an answer; the customer's were answered and not read.
		boolean staff = isStaff(userId);
		int reserves = 0;
		for (JsonObject a : appointments) {
			if (staff ? a.get("astatus").getAsInt() == 0
					: userId.equals(text(a, "createuserid")) && a.get("cisread").getAsInt() == 0) {
				reserves++;
			}
		}
		JsonObject map = new JsonObject();
		map.addProperty("newReply", replies);
		map.addProperty("newReserve", reserves);
		return ShopServer.ok("map", map);
	}

	/**
	 * qa/gqs: bean QuestionList of one status, paged, replies newest first. A customer's status 2
	 * takes in those still waiting for the staff (1); the staff's status 1 are those offered to them.
	 */
	private Object questionList(ShopServer.Call call) {
		String userId = call.param("userId");
		int status = call.intParam("status", 0);
		boolean staff = isStaff(userId);
		List<JsonElement> rows = new ArrayList<>();
		for (Question q : questions) {
			boolean mine = staff ? userId.equals(q.serviceuserid) : userId.equals(q.createuserid);
			boolean inStatus = q.status == status || (!staff && status == 2 && q.status == 1);
			if (mine && inStatus && !q.deletedBy.contains(userId)) {
				JsonObject row = ShopServer.tree(q).getAsJsonObject();
				row.remove("refusedBy");
				row.remove("deletedBy");
				row.remove("readRid");
				JsonArray replys = new JsonArray();
				for (int i = q.replys.size() - 1; i >= 0; i--) {
					replys.add(ShopServer.tree(q.replys.get(i)));
				}
				row.add("replys", replys);
				boolean unread = hasNew(q, userId);
				row.addProperty("alreadyRead", unread ? 0 : 1);
				row.addProperty("isHaveNew", unread ? 1 : 0);
				rows.add(row);
			}
		}
		if ("desc".equals(call.param("sort"))) {
			Collections.reverse(rows);
		}
		return page(call, rows);
	}

	/** qa/ncq: a new question from title, desc (its first reply) or a picture (rpic, hex); MsgReturn. */
	private Object create(ShopServer.Call call) {
		String userId = call.param("userId");
		byte[] picture = hex(call.param("rpic"));
		if (server.accounts.user(userId) == null) {
			return ShopServer.fail("11010001", "请先登录");
		}
		if (call.param("desc").trim().isEmpty() && picture == null) {
			return ShopServer.fail("11010002", "问题内容不能为空");
		}
		Question q = new Question();
		q.qid = nextQid++;
		q.title = call.param("title");
		q.createuserid = userId;
		q.createtime = now();
		q.status = 1;
		q.serviceuserid = staffFor(q);
		questions.add(q);
		return withSource(reply(q, userId, picture == null ? call.param("desc") : "", picture));
	}

	/** The question of the call's qid that the user takes part in, or null. */
	private Question partyQuestion(ShopServer.Call call) {
		Question q = question(call.intParam("qid", 0));
		return q != null && isParty(q, call.param("userId")) ? q : null;
	}

	/** qa/nsm: a text (rcontent) or picture (rpic, hex) reply; MsgReturn. */
	private Object send(ShopServer.Call call) {
		Question q = question(call.intParam("qid", 0));
		if (q == null || q.deletedBy.contains(call.param("userId"))) {
			return ShopServer.fail(NO_QUESTION, "问题不存在");
		}
		byte[] picture = hex(call.param("rpic"));
		if (!isParty(q, call.param("userId")) || (call.param("rcontent").isEmpty() && picture == null)) {
			return ShopServer.fail("I0005", "回复异常");
		}
		return withSource(reply(q, call.param("userId"), call.param("rcontent"), picture));
	}

	/** qa/gm: bean OtherMsgList, the other side's replies after rid, oldest first. */
	private Object otherReplies(ShopServer.Call call) {
		Question q = partyQuestion(call);
		if (q == null) {
			return ShopServer.fail(NO_QUESTION, "问题不存在");
		}
		int after = call.intParam("rid", 0);
		JsonArray datas = new JsonArray();
		for (Reply r : q.replys) {
			if (!call.param("userId").equals(r.createuserid) && r.rid > after) {
				datas.add(ShopServer.tree(r));
			}
		}
		return ShopServer.ok("datas", datas);
	}

	/** qa/gsi: bean OtherInfo, the other side's name, head icon and mobile. */
	private Object otherInfo(ShopServer.Call call) {
		Question q = partyQuestion(call);
		if (q == null) {
			return ShopServer.fail(NO_QUESTION, "问题不存在");
		}
		JsonObject other = server.accounts.user(
				call.param("userId").equals(q.createuserid) ? q.serviceuserid : q.createuserid);
		if (other == null) {
			return ShopServer.fail("11010007", "暂无客服接待");
		}
		JsonObject map = new JsonObject();
		map.addProperty("headicon", text(other, "headIcon"));
		map.addProperty("petName", text(other, "petName"));
		map.addProperty("contact", text(other, "mobile"));
		return ShopServer.ok("map", map);
	}

	/** qa/isq: the staff member offered a waiting question accepts it (flag 1) or refuses it (0). */
	private Object acceptOrRefuse(ShopServer.Call call) {
		String userId = call.param("userId");
		Question q = question(call.intParam("qid", 0));
		if (q == null || q.status != 1 || !userId.equals(q.serviceuserid)) {
			return ShopServer.fail("11010008", "问题已被处理");
		}
		if (call.intParam("flag", 0) == 1) {
			accept(q);
		} else {
			q.refusedBy.add(userId);
			q.serviceuserid = staffFor(q);
		}
		return ShopServer.ok();
	}

	/** qa/eq: MsgReturn with the end command as source. */
	private Object end(ShopServer.Call call) {
		Question q = partyQuestion(call);
		if (q == null || q.status != 2) {
			return ShopServer.fail(NO_QUESTION, "问题不存在或未在进行中");
		}
		return withSource(end(q, call.param("userId")));
	}

	/** qa/dq: removes an ended question from the user's lists. */
	private Object delete(ShopServer.Call call) {
		Question q = partyQuestion(call);
		if (q == null || q.deletedBy.contains(call.param("userId"))) {
			return ShopServer.fail(NO_QUESTION, "问题不存在");
		}
		if (q.status != 3) {
			return ShopServer.fail("11010005", "问题未结束");
		}
		q.deletedBy.add(call.param("userId"));
		return ShopServer.ok();
	}

	/** qa/remr: the last rid the user has read in the question. */
	private Object lastRead(ShopServer.Call call) {
		Question q = partyQuestion(call);
		if (q == null) {
			return ShopServer.fail(NO_QUESTION, "问题不存在");
		}
		q.readRid.merge(call.param("userId"), call.intParam("rid", 0), Math::max);
		return ShopServer.ok();
	}

	/**
	 * b/offSc: a staff member goes online (status 1) or offline (0), stored as the user's
	 * serviceStatus; waiting questions offered to them move on, or come to them when they are back.
	 */
	private Object onlineState(ShopServer.Call call) {
		String userId = call.param("userId");
		if (!isStaff(userId)) {
			return ShopServer.fail("11010009", "不是客服");
		}
		boolean online = call.intParam("status", 0) == 1;
		server.accounts.user(userId).addProperty("serviceStatus", online ? "online" : "offline");
		for (Question q : questions) {
			if (q.status == 1 && (online ? q.serviceuserid.isEmpty() : userId.equals(q.serviceuserid))) {
				q.serviceuserid = staffFor(q);
			}
		}
		return ShopServer.ok();
	}

	/** rsv/ga: bean ShopInfo, region, area and shop (regionCode = sid) from the shops. */
	private Object shopTree(ShopServer.Call call) {
		Map<String, JsonObject> provinces = new LinkedHashMap<>();
		Map<String, JsonObject> cities = new LinkedHashMap<>();
		for (JsonObject s : shops) {
			JsonObject province = provinces.computeIfAbsent(text(s, "provinceCode"),
					code -> node(text(s, "province"), code));
			JsonObject city = cities.computeIfAbsent(text(s, "cityCode"), code -> {
				JsonObject c = node(text(s, "city"), code);
				province.getAsJsonArray("subAppShopArea").add(c);
				return c;
			});
			JsonObject shop = new JsonObject();
			shop.addProperty("regionName", text(s, "sname"));
			shop.addProperty("regionCode", text(s, "sid"));
			city.getAsJsonArray("subAppShopArea").add(shop);
		}
		JsonArray datas = new JsonArray();
		provinces.values().forEach(datas::add);
		return ShopServer.ok("datas", datas);
	}

	private static JsonObject node(String name, String code) {
		JsonObject node = new JsonObject();
		node.addProperty("regionName", name);
		node.addProperty("regionCode", code);
		node.add("subAppShopArea", new JsonArray());
		return node;
	}

	/** rsv/smd: a new appointment at shop sid (aname, aphone, acontent, apponintDate). */
	private Object createAppointment(ShopServer.Call call) {
		JsonObject shop = shop(call.param("sid"));
		if (server.accounts.user(call.param("userId")) == null) {
			return ShopServer.fail("11010001", "请先登录");
		}
		if (shop == null) {
			return ShopServer.fail("12010001", "门店不存在");
		}
		if (call.param("aname").isEmpty() || call.param("aphone").isEmpty() || call.param("acontent").isEmpty()) {
			return ShopServer.fail("12010002", "预约信息不完整");
		}
		JsonObject a = new JsonObject();
		a.addProperty("aid", nextAid++);
		a.addProperty("createuserid", call.param("userId"));
		for (String key : new String[] { "sid", "aname", "aphone", "acontent", "apponintDate" }) {
			a.addProperty(key, call.param(key));
		}
		a.addProperty("createtime", now());
		a.addProperty("astatus", 0);
		a.addProperty("anote", "");
		a.addProperty("cisread", 1);
		copyShop(a, shop);
		appointments.add(a);
		JsonObject answer = ShopServer.ok();
		answer.add("aid", a.get("aid"));
		return answer;
	}

	/** rsv/grs: bean ApponitmentList of one astatus (0 waiting, 1 accepted, 2 refused), paged. */
	private Object appointmentList(ShopServer.Call call) {
		String userId = call.param("userId");
		int status = call.intParam("status", 0);
		Predicate<JsonObject> mine = a -> isStaff(userId) || userId.equals(text(a, "createuserid"));
		List<JsonElement> rows = new ArrayList<>();
		for (JsonObject a : appointments) {
			if (mine.test(a) && a.get("astatus").getAsInt() == status) {
				JsonObject row = a.deepCopy();
				row.remove("createuserid");
				rows.add(row);
			}
		}
		if ("desc".equals(call.param("sort"))) {
			Collections.reverse(rows);
		}
		return page(call, rows);
	}

	/** rsv/cr: the customer has read the appointment (id). */
	private Object markRead(ShopServer.Call call) {
		JsonObject a = appointment(call.intParam("id", 0));
		if (a == null || !call.param("userId").equals(text(a, "createuserid"))) {
			return ShopServer.fail("12010003", "预约不存在");
		}
		a.addProperty("cisread", 1);
		return ShopServer.ok();
	}

	/** rsv/eor: the store (staff) accepts (status 1) or refuses a waiting appointment, with anote. */
	private Object acceptOrRefuseAppointment(ShopServer.Call call) {
		JsonObject a = appointment(call.intParam("id", 0));
		if (!isStaff(call.param("userId"))) {
			return ShopServer.fail("11010009", "不是客服");
		}
		if (a == null || a.get("astatus").getAsInt() != 0) {
			return ShopServer.fail("12010004", "预约已处理");
		}
		a.addProperty("astatus", call.intParam("status", 0) == 1 ? 1 : 2);
		a.addProperty("anote", call.param("anote"));
		a.addProperty("cisread", 0);
		return ShopServer.ok();
	}
}
