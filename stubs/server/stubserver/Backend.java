/*
 * Stand-in for the app's backend, written for this project (not the real service): the state and
 * the commands behind StubServer. Everything is kept in memory and made only from what clients send
 * (app requests and the watches' "watchreport" requests); nothing is preset.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/** One request in, one reply out: {"code":N,"desc":"...","result":...} with result last. */
class Backend {
	static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter NUM = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final List<String> USER_KINDS = List.of("authphone", "ownerchange", "authpass");
	static final List<String> WATCH_KINDS = List.of("ischager", "islowbat", "pushfencing", "sosmsg");

	/** A refusal: the code and text of the reply (result, when the reader parses one). */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final JsonObject result;
		Fail(int code, String desc) { this(code, desc, new JsonObject()); }
		Fail(int code, String desc, JsonObject result) { super(desc); this.code = code; this.result = result; }
	}

	static class User {
		String id, phone, pwd, key;
		JsonObject push = new JsonObject();
		List<Msg> inbox = new ArrayList<>();
	}

	/** A user following a watch; utid is the userterminalid (16 characters, the picture protocol's). */
	static class Link {
		String utid, userId, relation = "";
	}

	static class Pos {
		LocalDateTime time;
		int lat, lng, battery, positiontype, satellitecount, direction, accuracy;
		float speed;
	}

	static class Watch {
		String imei, tid, owner;
		LinkedHashMap<String, Link> links = new LinkedHashMap<>();
		String name = "", mobile = "", grade = "", birthday = "", imsi = "", expire;
		int gender, height, weight, confirm = 1, sms, battery, balance = -1;
		List<Pos> track = new ArrayList<>();
		TreeMap<LocalDateTime, Integer> steps = new TreeMap<>();
		List<JsonObject> white = new ArrayList<>(), alarms = new ArrayList<>(), silences = new ArrayList<>(), logs = new ArrayList<>();
		Map<String, JsonArray> slots = new HashMap<>();
		List<String> commands = new ArrayList<>();
		byte[] picture;
		String pictureName = "";

		/** The id the message readers use: the terminal id without its "01" suffix. */
		String pushId() { return tid.substring(0, tid.length() - 2); }
	}

	static class Fence {
		String id, name, desc;
		int type, notice;
		LinkedHashMap<String, String> relations = new LinkedHashMap<>();
	}

	static class Msg {
		String tid, kind;
		JsonObject body;
		Msg(String tid, String kind, JsonObject body) { this.tid = tid; this.kind = kind; this.body = body; }
	}

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Watch> watches = new LinkedHashMap<>();
	final Map<String, Fence> fences = new LinkedHashMap<>();
	final Map<String, String[]> codes = new HashMap<>();
	final Map<String, String> sms = new HashMap<>();
	final Random random = new Random();
	int seq = 10000;
	String updateVer, updateUrl, updateSize = "0";
	String ip = "127.0.0.1";
	int port;

	/** Answers one request text; never throws. */
	synchronized String handle(String text) {
		String cmd = "";
		JsonElement res;
		int code = 0;
		String desc = "ok";
		try {
			JsonObject q = JsonParser.parseString(text).getAsJsonObject();
			cmd = s(q, "cmd");
			res = dispatch(cmd, q);
		} catch (Fail f) {
			code = f.code;
			desc = f.getMessage();
			res = f.result;
		} catch (RuntimeException e) {
			code = 10;
			desc = "bad request: " + e;
			res = new JsonObject();
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("desc", desc);
		reply.add("result", res);
		return ascii(gson.toJson(reply));
	}

	private JsonElement dispatch(String cmd, JsonObject q) {
		switch (cmd) {
		// account
		case "getvalidcode": return getValidCode(q);
		case "register": return register(q);
		case "login": return login(q);
		case "forgetpass": return forgetPass(q);
		case "updateuser": return updateUser(q);
		case "getnewapp": return getNewApp(q);
		case "getserviceip": return obj("ip", ip, "port", port);
		case "heart": return heart(user(q));
		case "updatepushnotification": user(q).push = q; return new JsonObject();
		// watches and their users
		case "terminallist": return terminalList(user(q));
		case "queryuserterminainfolist": return infoList(q);
		case "updateuserterminainfo": return updateInfo(q);
		case "updateuserterminalinfo2": return updateRelation(q);
		case "addterminal": return addTerminal(q);
		case "deleteterminal": return deleteTerminal(q);
		case "changeterminalowner": return changeOwner(q);
		case "kickterminaluser": return kick(q);
		case "getuserterminallist": return userList(q, false);
		case "getalluserterminal": return userList(q, true);
		case "terminalconfig": return config(follow(q));
		case "updateconfirmstate": owned(q).confirm = i(q, "confirmstate"); return new JsonObject();
		case "setsmsopen": owned(q).sms = i(q, "smsopen"); return new JsonObject();
		case "search": case "shutdown": command(follow(q), cmd); return new JsonObject();
		case "synctime": return synctime(q);
		case "location": return location(q);
		case "locus": return locus(q);
		// fences
		case "getfencinglist": return fenceList(follow(q));
		case "savefencing": case "updatefencing": return saveFence(q, cmd.equals("savefencing"));
		case "deletefencing": return deleteFence(q);
		case "queryfencingrelation": return fenceRelations(q);
		// numbers
		case "querywatcherlist": return watchers(follow(q));
		case "querywhitelist": return arr(follow(q).white);
		case "savewhitelist": return saveWhite(q);
		case "updatewhitelist": return updateWhite(q);
		case "deletewhitelist": remove(owned(q).white, "phoneid", s(q, "phoneid")); return new JsonObject();
		case "queryfamily": return slots(q, "family");
		case "querysos": return slots(q, "sos");
		case "querymonitornumber": return slots(q, "monitor");
		case "savefamily": return saveSlots(q, "family");
		case "savesos": return saveSlots(q, "sos");
		case "savemonitornumber": return saveSlots(q, "monitor");
		// alarms and silence periods
		case "queryalarm": return arr(follow(q).alarms);
		case "savealarm": case "updatealarm": return saveItem(follow(q).alarms, q, "alarmid", "A", cmd.startsWith("save"),
				"time", "ringId:ringid", "isopen", "week");
		case "deletealarm": remove(follow(q).alarms, "alarmid", s(q, "alarmid")); return new JsonObject();
		case "querysilence": return arr(follow(q).silences);
		case "savesilence": case "updatesilence": return saveItem(follow(q).silences, q, "silenceid", "S",
				cmd.startsWith("save"), "begintime", "endtime", "isopen", "week");
		case "deletesilence": remove(follow(q).silences, "silenceid", s(q, "silenceid")); return new JsonObject();
		// steps
		case "querystephourlist": return stepList(q, HOUR, "hourlist");
		case "querystepdaylist": return stepList(q, DAY, "daylist");
		// messages
		case "getpushnotification": return pushCounts(user(q));
		case "userread": return userRead(q);
		case "terminalread": return terminalRead(q);
		case "authphone": return authPhone(q);
		case "getownerlog": return arr(owned(q).logs);
		case "deleteownerlog": return deleteOwnerLog(q);
		// the watches' own request
		case "watchreport": return report(q);
		default: throw new Fail(10, "unknown cmd " + cmd);
		}
	}

	// ---- account ----

	private JsonElement getValidCode(JsonObject q) {
		String phone = s(q, "phone");
		if (byPhone(phone) != null) throw new Fail(2, "phone already registered");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		sendSms(phone, "validation code " + code);
		return new JsonObject();
	}

	private JsonElement register(JsonObject q) {
		String phone = s(q, "username");
		if (byPhone(phone) != null) throw new Fail(2, "name exists");
		String[] sent = codes.get(phone);
		if (sent == null || !sent[0].equals(s(q, "validcode"))
				|| System.currentTimeMillis() - Long.parseLong(sent[1]) > 30 * 60 * 1000L)
			throw new Fail(6, "wrong or old validation code");
		codes.remove(phone);
		User u = new User();
		u.id = String.valueOf(++seq);
		u.phone = phone;
		u.pwd = s(q, "userpwd");
		u.key = UUID.randomUUID().toString().replace("-", "");
		users.put(u.id, u);
		return new JsonObject();
	}

	private JsonElement login(JsonObject q) {
		User u = byPhone(s(q, "username"));
		if (u == null) throw new Fail(3, "no such account");
		if (!u.pwd.equals(s(q, "userpwd"))) throw new Fail(1, "wrong password");
		return obj("userkey", u.key, "userid", u.id);
	}

	private JsonElement forgetPass(JsonObject q) {
		User u = byPhone(s(q, "phone"));
		if (u == null) throw new Fail(3, "no such account");
		sendSms(u.phone, "your password is " + u.pwd);
		return new JsonObject();
	}

	private JsonElement updateUser(JsonObject q) {
		User u = user(q);
		if (!u.pwd.equals(s(q, "userpwd"))) throw new Fail(1, "wrong password");
		u.pwd = s(q, "newpwd");
		return new JsonObject();
	}

	private JsonElement getNewApp(JsonObject q) {
		if (updateVer == null || updateUrl == null || !newer(updateVer, s(q, "ver"))) return new JsonObject();
		return obj("ver", updateVer, "url", updateUrl, "content", "版本 " + updateVer, "size", updateSize,
				"time", LocalDateTime.now().format(DAY));
	}

	private static boolean newer(String offered, String have) {
		try {
			return Long.parseLong(offered) > Long.parseLong(have);
		} catch (NumberFormatException e) {
			return !offered.equals(have);
		}
	}

	/** The legacy log poll: the user's undelivered watch news, left in place. */
	private JsonElement heart(User u) {
		JsonArray maps = new JsonArray();
		for (Watch w : followed(u)) {
			JsonObject m = obj("terminalid", w.tid, "userterminalname", w.name, "time", "", "chager", false, "lowbat", false);
			JsonArray fencing = new JsonArray();
			boolean any = false;
			for (Msg msg : u.inbox) {
				if (!msg.tid.equals(w.tid) || !WATCH_KINDS.contains(msg.kind)) continue;
				any = true;
				m.addProperty("time", s(msg.body, "time"));
				if (msg.kind.equals("ischager")) m.addProperty("chager", true);
				if (msg.kind.equals("islowbat")) m.addProperty("lowbat", true);
				if (msg.kind.equals("sosmsg")) m.add("sosmsg", new JsonObject());
				if (msg.kind.equals("pushfencing")) fencing.add(obj("fencingname", s(msg.body, "fencingname"), "notice", i(msg.body, "notice")));
			}
			m.add("pushfencing", fencing);
			if (any) maps.add(m);
		}
		JsonObject r = new JsonObject();
		for (String kind : new String[] { "authpass", "authphone" }) {
			JsonArray a = new JsonArray();
			for (Msg msg : u.inbox)
				if (msg.kind.equals(kind)) a.add(msg.body);
			r.add(kind, a);
		}
		r.add("pushmaps", maps);
		return r;
	}

	// ---- watches and their users ----

	private JsonElement terminalList(User u) {
		JsonArray a = new JsonArray();
		for (Watch w : followed(u))
			a.add(obj("isowner", u.id.equals(w.owner) ? 1 : 0, "terminalid", w.tid, "userterminalid", w.links.get(u.id).utid));
		return a;
	}

	private JsonElement infoList(JsonObject q) {
		User u = user(q);
		JsonArray a = new JsonArray();
		for (String utid : s(q, "userterminalid").split(",")) {
			Link l = link(u, utid);
			Watch w = watchOfLink(l);
			a.add(obj("relation", l.relation, "grade", w.grade, "birthday", w.birthday, "mobile", w.mobile, "name", w.name,
					"expire", w.expire, "gender", w.gender, "height", w.height, "weight", w.weight));
		}
		return a;
	}

	private JsonElement updateInfo(JsonObject q) {
		Link l = link(user(q), s(q, "userterminalid"));
		Watch w = watchOfLink(l);
		l.relation = s(q, "relation");
		w.grade = s(q, "grade");
		w.mobile = s(q, "mobile");
		w.name = s(q, "name");
		w.birthday = s(q, "birthday");
		w.weight = i(q, "weight");
		w.height = i(q, "height");
		w.gender = i(q, "gender");
		return new JsonObject();
	}

	private JsonElement updateRelation(JsonObject q) {
		User u = user(q);
		Watch w = follow(q);
		User member = byPhone(s(q, "username"));
		if (member == null || !w.links.containsKey(member.id)) throw new Fail(4, "not a user of this watch");
		if (member != u && !u.id.equals(w.owner)) throw new Fail(5, "only the owner edits others");
		w.links.get(member.id).relation = s(q, "relation");
		return new JsonObject();
	}

	private JsonElement addTerminal(JsonObject q) {
		User u = user(q);
		String imei = s(q, "imei");
		if (imei.isEmpty()) throw new Fail(10, "no imei");
		Watch w = watch(imei);
		User owner = users.get(w.owner);
		JsonObject r = obj("userterminalid", "", "confirmstate", w.confirm, "isOwner", 0, "ownerphone", owner == null ? "" : owner.phone);
		if (w.links.containsKey(u.id)) {
			r.addProperty("userterminalid", w.links.get(u.id).utid);
			r.addProperty("isOwner", u.id.equals(w.owner) ? 1 : 0);
			throw new Fail(2, "already following this watch", r);
		}
		if (owner != null && w.confirm == 0) throw new Fail(5, "the owner does not allow adding", r);
		Link l = new Link();
		l.utid = String.format("%016d", ++seq);
		l.userId = u.id;
		w.links.put(u.id, l);
		r.addProperty("userterminalid", l.utid);
		if (owner == null) {
			w.owner = u.id;
			if (!s(q, "terminalname").isEmpty()) w.name = s(q, "terminalname");
			if (!s(q, "mobile").isEmpty()) w.mobile = s(q, "mobile");
			r.addProperty("isOwner", 1);
			r.addProperty("ownerphone", u.phone);
		} else {
			String now = LocalDateTime.now().format(FULL);
			JsonObject log = obj("logid", "L" + (++seq), "phone", u.phone, "terminalid", w.pushId(), "status", 0, "imei", w.imei, "time", now);
			w.logs.add(log);
			owner.inbox.add(new Msg(w.tid, "authphone",
					obj("imei", w.imei, "logid", s(log, "logid"), "isauth", false, "time", now, "phone", u.phone)));
		}
		return r;
	}

	private JsonElement deleteTerminal(JsonObject q) {
		User u = user(q);
		Watch w = follow(q);
		if (u.id.equals(w.owner) && w.links.size() > 1) throw new Fail(5, "hand the watch to another user first");
		w.links.remove(u.id);
		if (u.id.equals(w.owner)) w.owner = null;
		return userList(w, null, false);
	}

	private JsonElement changeOwner(JsonObject q) {
		Watch w = owned(q);
		User next = byPhone(s(q, "username"));
		if (next == null || !w.links.containsKey(next.id)) throw new Fail(4, "not a user of this watch");
		if (!next.id.equals(w.owner)) {
			w.owner = next.id;
			next.inbox.add(new Msg(w.tid, "ownerchange", obj("imei", w.imei, "time", LocalDateTime.now().format(FULL))));
		}
		return new JsonObject();
	}

	private JsonElement kick(JsonObject q) {
		Watch w = owned(q);
		User gone = byPhone(s(q, "username"));
		if (gone == null || !w.links.containsKey(gone.id)) throw new Fail(4, "not a user of this watch");
		if (gone.id.equals(w.owner)) throw new Fail(5, "the owner cannot be removed");
		dropUser(w, gone);
		return new JsonObject();
	}

	private void dropUser(Watch w, User gone) {
		w.links.remove(gone.id);
		gone.inbox.add(new Msg(w.tid, "kickuser", obj("imei", w.imei, "terminalid", w.tid, "time", LocalDateTime.now().format(FULL))));
	}

	private JsonElement userList(JsonObject q, boolean all) {
		return userList(follow(q), user(q), all);
	}

	/** {"terminaluserlist":[...]}: the other users' phones, or all as "phone:1" (owner) / "phone:0". */
	private JsonElement userList(Watch w, User me, boolean all) {
		JsonArray a = new JsonArray();
		for (Link l : w.links.values()) {
			User x = users.get(l.userId);
			if (all) a.add(x.phone + ":" + (x.id.equals(w.owner) ? 1 : 0));
			else if (x != me) a.add(x.phone);
		}
		JsonObject r = new JsonObject();
		r.add("terminaluserlist", a);
		return r;
	}

	/** The watch model's slots (4 keys, 1 monitor, 3 SOS, 16 numbers) and its current switches. */
	private JsonElement config(Watch w) {
		return obj("emergencynum", 3, "keynum", 4, "monitornum", 1, "whitenum", 16, "confirmstate", w.confirm, "interval", 60,
				"machinetype", 2, "phonebook", 1, "simcardtype", 1, "longconnection", 1, "imei", w.imei, "imsi", w.imsi,
				"mobile", w.mobile, "terminalname", w.name, "iconpath", "", "qrcode", w.imei, "smsopen", w.sms);
	}

	/**
	 * Nothing reaches a watch at once: the command waits in commands until that watch's next
	 * watchreport returns and clears it. The real service sends search and shutdown to the watch
	 * itself, not through a reply.
	 */
	private void command(Watch w, String cmd) {
		w.commands.add(cmd);
		System.out.println("To watch " + w.imei + ": " + cmd);
	}

	/** The first reply on a synctime connection: the last position (state 2), or state 1 without one. */
	private JsonElement synctime(JsonObject q) {
		Watch w = follow(q);
		JsonObject r = new JsonObject();
		r.addProperty("state", w.track.isEmpty() ? 1 : 2);
		if (!w.track.isEmpty()) r.add("content", position(w, last(w), false));
		return r;
	}

	private JsonElement location(JsonObject q) {
		User u = user(q);
		JsonArray a = new JsonArray();
		for (String tid : s(q, "terminalid").split(",")) {
			if (tid.isEmpty()) continue;
			Watch w = follow(u, tid);
			a.add(position(w, last(w), false));
		}
		return a;
	}

	private JsonElement locus(JsonObject q) {
		Watch w = follow(q);
		LocalDateTime from = time(s(q, "begintime")), to = time(s(q, "endtime"));
		boolean gpsOnly = i(q, "positiontype") == 1;
		JsonArray a = new JsonArray();
		for (Pos p : w.track)
			if (!p.time.isBefore(from) && !p.time.isAfter(to) && (!gpsOnly || p.positiontype == 1)) a.add(position(w, p, true));
		return a;
	}

	/** A LocationResult (or LocusResult) in micro-degrees; the stand-in gives the same point in every datum. */
	private JsonObject position(Watch w, Pos p, boolean locus) {
		String now = LocalDateTime.now().format(NUM);
		JsonObject o = new JsonObject();
		if (!locus) o.addProperty("terminalid", w.tid);
		int lat = p == null ? 0 : p.lat, lng = p == null ? 0 : p.lng;
		for (String k : new String[] { "baidu", "origi", "google" }) {
			o.addProperty(k + "lat", lat);
			o.addProperty(k + "lng", lng);
		}
		o.addProperty("battery", p == null ? w.battery : p.battery);
		o.addProperty(locus ? "dateTime" : "datetime", p == null ? now : p.time.format(NUM));
		if (!locus) {
			o.addProperty("curdatetime", now);
			o.addProperty("posupdate", p == null ? 0 : 1);
			o.addProperty("status", p == null ? 0 : 1);
		}
		o.addProperty("positiontype", p == null ? 0 : p.positiontype);
		o.addProperty("positionmethod", p == null ? 0 : p.positiontype);
		o.addProperty("satellitecount", p == null ? 0 : p.satellitecount);
		o.addProperty("direction", p == null ? 0 : p.direction);
		o.addProperty("speed", p == null ? 0 : p.speed);
		o.addProperty("movetype", p != null && p.speed > 0 ? 1 : 0);
		o.addProperty("accuracy", p == null ? 0 : p.accuracy);
		o.addProperty("address", "");
		return o;
	}

	// ---- fences ----

	private JsonElement fenceList(Watch w) {
		JsonArray a = new JsonArray();
		for (Fence f : fences.values())
			if (f.relations.containsKey(w.tid))
				a.add(obj("fencingid", f.id, "fencingname", f.name, "fencingdesc", f.desc, "fencingtype", f.type, "notice", f.notice,
						"relationId", f.relations.get(w.tid), "relationid", f.relations.get(w.tid)));
		return a;
	}

	private JsonElement saveFence(JsonObject q, boolean isNew) {
		User u = user(q);
		List<Watch> ws = new ArrayList<>();
		for (String tid : s(q, "terminalid").split(",")) ws.add(follow(u, tid));
		Fence f = isNew ? new Fence() : fences.get(s(q, "fencingid"));
		if (f == null) throw new Fail(4, "no such fence");
		if (isNew) fences.put(f.id = "F" + (++seq), f);
		f.name = s(q, "fencingname");
		f.desc = s(q, "fencingdesc");
		f.type = i(q, "fencingtype");
		f.notice = i(q, "notice");
		LinkedHashMap<String, String> old = f.relations;
		f.relations = new LinkedHashMap<>();
		for (Watch w : ws) f.relations.put(w.tid, old.containsKey(w.tid) ? old.get(w.tid) : "R" + (++seq));
		return obj("fencingid", f.id);
	}

	private JsonElement deleteFence(JsonObject q) {
		Watch w = follow(q);
		Fence f = fences.get(s(q, "fencingid"));
		if (f == null || f.relations.remove(w.tid) == null) throw new Fail(4, "no such fence");
		if (f.relations.isEmpty()) fences.remove(f.id);
		return new JsonObject();
	}

	private JsonElement fenceRelations(JsonObject q) {
		User u = user(q);
		follow(q);
		Fence f = fences.get(s(q, "fencingid"));
		if (f == null) throw new Fail(4, "no such fence");
		JsonArray a = new JsonArray();
		for (String tid : f.relations.keySet())
			if (watches.get(tid).links.containsKey(u.id)) a.add(obj("terminalId", tid, "fencingid", f.id));
		return a;
	}

	// ---- numbers ----

	private JsonElement watchers(Watch w) {
		JsonArray a = new JsonArray();
		for (Link l : w.links.values()) {
			JsonObject o = obj("isowner", l.userId.equals(w.owner) ? 1 : 0);
			o.add("phone", obj("phonename", l.relation, "phonenumber", users.get(l.userId).phone));
			a.add(o);
		}
		return a;
	}

	private JsonElement saveWhite(JsonObject q) {
		User u = user(q);
		Watch w = follow(q);
		if (w.confirm == 0 && !u.id.equals(w.owner)) throw new Fail(5, "the owner does not allow adding");
		JsonObject phone = q.getAsJsonObject("phone");
		checkNumber(w, s(phone, "phonenumber"), null);
		JsonObject e = obj("phoneid", "P" + (++seq));
		e.add("phone", obj("phonename", s(phone, "phonename"), "phonenumber", s(phone, "phonenumber")));
		w.white.add(e);
		return obj("phoneid", s(e, "phoneid"));
	}

	private JsonElement updateWhite(JsonObject q) {
		Watch w = owned(q);
		JsonObject e = find(w.white, "phoneid", s(q, "phoneid"));
		JsonObject phone = q.getAsJsonObject("phone");
		checkNumber(w, s(phone, "phonenumber"), e);
		e.add("phone", obj("phonename", s(phone, "phonename"), "phonenumber", s(phone, "phonenumber")));
		return new JsonObject();
	}

	/** A number may be on a watch once: among its users and its white list. */
	private void checkNumber(Watch w, String number, JsonObject self) {
		for (Link l : w.links.values())
			if (users.get(l.userId).phone.equals(number)) throw new Fail(8, "number already on the list");
		for (JsonObject e : w.white)
			if (e != self && s(e.getAsJsonObject("phone"), "phonenumber").equals(number)) throw new Fail(8, "number already on the list");
	}

	private JsonElement slots(JsonObject q, String kind) {
		JsonArray a = follow(q).slots.get(kind);
		JsonObject r = new JsonObject();
		r.add(kind, a == null ? new JsonArray() : a);
		return r;
	}

	private JsonElement saveSlots(JsonObject q, String kind) {
		follow(q).slots.put(kind, q.getAsJsonArray(kind));
		return new JsonObject();
	}

	// ---- alarms, silence periods ----

	/** Adds (with a new id) or updates an item; fields are "key" or "storedKey:requestKey". */
	private JsonElement saveItem(List<JsonObject> list, JsonObject q, String idKey, String prefix, boolean isNew, String... fields) {
		JsonObject e = isNew ? obj(idKey, prefix + (++seq)) : find(list, idKey, s(q, idKey));
		for (String f : fields) {
			String[] k = f.split(":");
			JsonElement v = q.get(k[k.length - 1]);
			if (v != null) e.add(k[0], v);
		}
		if (isNew) list.add(e);
		return obj(idKey, s(e, idKey));
	}

	// ---- steps ----

	/** The day's running total as last reported within each hour or day of the range. */
	private JsonElement stepList(JsonObject q, DateTimeFormatter unit, String key) {
		Watch w = follow(q);
		LinkedHashMap<String, Integer> last = new LinkedHashMap<>();
		for (Map.Entry<LocalDateTime, Integer> e : w.steps.subMap(time(s(q, "begintime")), true, time(s(q, "endtime")), true).entrySet())
			last.put(e.getKey().format(unit), e.getValue());
		JsonArray a = new JsonArray();
		for (Map.Entry<String, Integer> e : last.entrySet()) a.add(obj("time", e.getKey(), "stepcount", e.getValue()));
		JsonObject r = new JsonObject();
		r.add(key, a);
		return r;
	}

	// ---- messages ----

	/**
	 * Per watch with news: the message readers' id (terminal id without "01") with the watch and user
	 * message counts; kicks are counted under the full terminal id, which the kick dialog looks up.
	 */
	private JsonElement pushCounts(User u) {
		LinkedHashMap<String, int[]> counts = new LinkedHashMap<>();
		int total = 0;
		for (Msg m : u.inbox) {
			Watch w = watches.get(m.tid);
			boolean kick = m.kind.equals("kickuser");
			int[] c = counts.computeIfAbsent(kick ? w.tid : w.pushId(), k -> new int[2]);
			c[WATCH_KINDS.contains(m.kind) ? 0 : 1]++;
			total++;
		}
		JsonArray a = new JsonArray();
		for (Map.Entry<String, int[]> e : counts.entrySet())
			a.add(obj("terminalid", e.getKey(), "terminalcount", e.getValue()[0], "usercount", e.getValue()[1]));
		JsonObject r = obj("totalcount", total);
		r.add("terminallist", a);
		return r;
	}

	private JsonElement userRead(JsonObject q) {
		User u = user(q);
		String id = s(q, "terminalid");
		Watch w = byAnyId(id);
		boolean kicks = id.equals(w.tid);
		JsonObject r = obj("terminalid", kicks ? w.tid : w.pushId());
		for (String kind : new String[] { "kickuser", "authphone", "ownerchange", "authpass" })
			r.add(kind, take(u, w, kicks ? List.of("kickuser") : USER_KINDS, kind));
		return r;
	}

	private JsonElement terminalRead(JsonObject q) {
		User u = user(q);
		Watch w = byAnyId(s(q, "terminalid"));
		JsonObject r = obj("terminalid", w.pushId(), "userterminalname", w.name);
		for (String kind : WATCH_KINDS) r.add(kind, take(u, w, WATCH_KINDS, kind));
		return r;
	}

	/** Removes and returns the user's messages of one kind about a watch. */
	private JsonArray take(User u, Watch w, List<String> allowed, String kind) {
		JsonArray a = new JsonArray();
		if (!allowed.contains(kind)) return a;
		for (Iterator<Msg> it = u.inbox.iterator(); it.hasNext();) {
			Msg m = it.next();
			if (m.tid.equals(w.tid) && m.kind.equals(kind)) {
				a.add(m.body);
				it.remove();
			}
		}
		return a;
	}

	/** The owner answers a follow request: 1 keeps the follower, 0 removes it; 7 for an unknown or answered one. */
	private JsonElement authPhone(JsonObject q) {
		User u = user(q);
		Watch w = watches.get(s(q, "imei") + "01");
		JsonObject log = null;
		if (w != null && u.id.equals(w.owner))
			for (JsonObject l : w.logs)
				if (s(l, "logid").equals(s(q, "logid")) && i(l, "status") == 0) log = l;
		if (log == null) throw new Fail(7, "no open request");
		boolean pass = i(q, "ispass") == 1;
		log.addProperty("status", pass ? 1 : 2);
		User asker = byPhone(s(log, "phone"));
		if (asker != null) {
			asker.inbox.add(new Msg(w.tid, "authpass", obj("imei", w.imei, "time", LocalDateTime.now().format(FULL), "ispass", pass)));
			if (!pass && w.links.containsKey(asker.id)) dropUser(w, asker);
		}
		return new JsonObject();
	}

	private JsonElement deleteOwnerLog(JsonObject q) {
		User u = user(q);
		for (Watch w : watches.values())
			if (u.id.equals(w.owner) && w.logs.removeIf(l -> s(l, "logid").equals(s(q, "logid")))) return new JsonObject();
		throw new Fail(7, "no such request");
	}

	// ---- the watch ----

	/**
	 * A watch's report: imei, type (position, steps, charging, lowbattery, sos, fence, balance),
	 * optional time, battery, lat/lng (degrees; any report with them adds a track point), mobile,
	 * imsi; steps; fencingid + event arrive|leave; balance (fen); desc. Answers the commands queued
	 * for the watch (search, shutdown).
	 */
	private JsonElement report(JsonObject q) {
		Watch w = watch(s(q, "imei"));
		LocalDateTime t = q.has("time") ? time(s(q, "time")) : LocalDateTime.now();
		String when = t.format(FULL);
		if (q.has("battery")) w.battery = i(q, "battery");
		if (q.has("mobile")) w.mobile = s(q, "mobile");
		if (q.has("imsi")) w.imsi = s(q, "imsi");
		Pos at = last(w);
		if (q.has("lat") && q.has("lng")) {
			Pos p = new Pos();
			p.time = t;
			p.lat = (int) Math.round(q.get("lat").getAsDouble() * 1e6);
			p.lng = (int) Math.round(q.get("lng").getAsDouble() * 1e6);
			p.battery = w.battery;
			p.positiontype = q.has("positiontype") ? i(q, "positiontype") : 1;
			p.satellitecount = i(q, "satellitecount");
			p.direction = i(q, "direction");
			p.accuracy = i(q, "accuracy");
			p.speed = q.has("speed") ? q.get("speed").getAsFloat() : 0;
			w.track.add(p);
			w.track.sort((a, b) -> a.time.compareTo(b.time));
			at = p;
		}
		int lat = at == null ? 0 : at.lat, lng = at == null ? 0 : at.lng;
		String type = s(q, "type");
		switch (type) {
		case "position": case "balance": case "": break;
		case "steps": w.steps.put(t, i(q, "steps")); break;
		case "charging": toFollowers(w, "ischager", obj("ischager", true, "time", when)); break;
		case "lowbattery": toFollowers(w, "islowbat", obj("islowbat", true, "time", when)); break;
		case "sos":
			toFollowers(w, "sosmsg", obj("origilat", lat, "origilng", lng, "pushdesc", q.has("desc") ? s(q, "desc") : "SOS", "time", when));
			break;
		case "fence":
			Fence f = fences.get(s(q, "fencingid"));
			if (f == null || !f.relations.containsKey(w.tid)) throw new Fail(4, "no such fence on this watch");
			int notice = s(q, "event").equals("leave") ? 2 : 1;
			if ((f.notice & notice) != 0)
				toFollowers(w, "pushfencing", obj("fencingid", f.id, "origilat", lat, "origilng", lng, "fencingname", f.name,
						"pushdesc", q.has("desc") ? s(q, "desc") : (notice == 1 ? "到达" : "离开") + f.name, "time", when, "notice", notice));
			break;
		default: throw new Fail(10, "unknown report type " + type);
		}
		if (q.has("balance")) w.balance = i(q, "balance");
		JsonArray cmds = new JsonArray();
		for (String c : w.commands) cmds.add(c);
		w.commands.clear();
		JsonObject r = obj("terminalid", w.tid);
		r.add("commands", cmds);
		return r;
	}

	private void toFollowers(Watch w, String kind, JsonObject body) {
		for (Link l : w.links.values()) users.get(l.userId).inbox.add(new Msg(w.tid, kind, body));
	}

	/** The balance service: fen for a watch's SIM number, or null when no watch has that number. */
	synchronized Integer balance(String number) {
		for (Watch w : watches.values())
			if (!number.isEmpty() && number.equals(w.mobile)) return Math.max(w.balance, 0);
		return null;
	}

	/** The picture port: the watch behind a userterminalid, when the userkey is its user's. */
	synchronized Watch pictureWatch(String key, String utid) {
		for (Watch w : watches.values())
			for (Link l : w.links.values())
				if (l.utid.equals(utid) && users.get(l.userId).key.equals(key)) return w;
		return null;
	}

	/**
	 * No text message leaves this process: the text is printed and kept in sms, one per phone with
	 * the newest winning. The real service sends validation codes and forgotten passwords to the
	 * phone by SMS, so here they can only be read from the console or from sms.
	 */
	synchronized void sendSms(String phone, String text) {
		sms.put(phone, text);
		System.out.println("SMS to " + phone + ": " + text);
	}

	// ---- look-ups ----

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.equals(phone)) return u;
		return null;
	}

	private User user(JsonObject q) {
		for (User u : users.values())
			if (u.key.equals(s(q, "userkey"))) return u;
		throw new Fail(9, "unknown userkey, log in again");
	}

	/** The watch of an imei, made on first sight; its terminal id is the imei followed by "01". */
	private Watch watch(String imei) {
		Watch w = watches.get(imei + "01");
		if (w == null) {
			w = new Watch();
			w.imei = imei;
			w.tid = imei + "01";
			w.expire = LocalDateTime.now().plusYears(1).format(DAY);
			watches.put(w.tid, w);
		}
		return w;
	}

	private Watch byAnyId(String id) {
		Watch w = watches.containsKey(id) ? watches.get(id) : watches.get(id + "01");
		if (w == null) throw new Fail(4, "no such watch");
		return w;
	}

	private Watch follow(JsonObject q) {
		return follow(user(q), s(q, "terminalid"));
	}

	private Watch follow(User u, String tid) {
		Watch w = watches.get(tid);
		if (w == null || !w.links.containsKey(u.id)) throw new Fail(4, "you do not follow this watch");
		return w;
	}

	private Watch owned(JsonObject q) {
		User u = user(q);
		Watch w = follow(u, s(q, "terminalid"));
		if (!u.id.equals(w.owner)) throw new Fail(5, "only the owner may do this");
		return w;
	}

	private Link link(User u, String utid) {
		for (Watch w : watches.values()) {
			Link l = w.links.get(u.id);
			if (l != null && l.utid.equals(utid)) return l;
		}
		throw new Fail(4, "you do not follow this watch");
	}

	private Watch watchOfLink(Link l) {
		for (Watch w : watches.values())
			if (w.links.containsValue(l)) return w;
		throw new Fail(4, "no such watch");
	}

	private List<Watch> followed(User u) {
		List<Watch> list = new ArrayList<>();
		for (Watch w : watches.values())
			if (w.links.containsKey(u.id)) list.add(w);
		return list;
	}

	private static Pos last(Watch w) {
		return w.track.isEmpty() ? null : w.track.get(w.track.size() - 1);
	}

	private static JsonObject find(List<JsonObject> list, String key, String id) {
		for (JsonObject e : list)
			if (s(e, key).equals(id)) return e;
		throw new Fail(4, "no such " + key);
	}

	private static void remove(List<JsonObject> list, String key, String id) {
		list.remove(find(list, key, id));
	}

	// ---- JSON and time helpers ----

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject o, String k) {
		try {
			return (int) Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** An object from key, value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int n = 0; n + 1 < kv.length; n += 2) {
			Object v = kv[n + 1];
			if (v instanceof Number) o.addProperty((String) kv[n], (Number) v);
			else if (v instanceof Boolean) o.addProperty((String) kv[n], (Boolean) v);
			else o.addProperty((String) kv[n], v == null ? "" : v.toString());
		}
		return o;
	}

	static JsonArray arr(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) a.add(o);
		return a;
	}

	/** Any time text (yyyyMMddHHmmss, yyyy-MM-dd HH:mm:ss, ...) from its digits. */
	static LocalDateTime time(String text) {
		String d = (text.replaceAll("\\D", "") + "00000000000000").substring(0, 14);
		return LocalDateTime.parse(d, NUM);
	}

	/** Non-ASCII characters as \\uXXXX, so the client's per-chunk, default-charset decoding keeps them. */
	static String ascii(String json) {
		StringBuilder b = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			if (c < 0x7f) b.append(c);
			else b.append(String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}
}
