/*
 * Stand-in for the Ebell store-security server, the REST API the app's EbellUtilCheck.RestAPI calls
 * (RetrofitExService, base URL .../api/): a loopback HTTP server keeping accounts, stores, their app
 * users and events, the stores' recorders and the issued tokens in memory.
 * - Sign-in: a nonce is asked for the device key first; the password comes as
 *   Base64(Base64(password + ":" + salt) + ":check") and is checked against the account. A wrong one
 *   is refused (400); the fifth wrong one in a row locks the account, and a locked account is
 *   answered 201 {"msg":"LOCKED"} until it is unlocked by the code texted to its phone
 *   (users/req-sms-lock, users/account-unlock; the texts sent are kept in sms()).
 * - Every other call but the token refresh and the sign-out (refresh token) needs the access token
 *   ("Bearer <token>"), else 401.
 * - Stores hold up to three recorder codes; the unit list, the recorder info and the IoT and guard
 *   state of a store come from its recorders (dvr(...)): the guard and the IoT controllers are those
 *   the recorder stand-in (standin.dvr.IotService) holds and the app sets on the recorder.
 * Run alone (a store account, an installer and a recorder stand-in with a few IoT controllers):
 *   mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.rest.EbellServer [-Dexec.args=PORT]
 * It prints the property that points the app at it: -Dwebeye.ebell.url=http://127.0.0.1:PORT/api/
 */
package standin.rest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.dvr.IotService;
import standin.dvr.Recorder;

/**
 * Every map below is read and changed under this server's monitor: exchange runs answer inside
 * synchronized(this), and the public accessors are synchronized, so plain HashMaps are enough
 * here.
 */
public class EbellServer {
	/** The salt the app mixes into every password it sends (EbellUtilCheck.sendPass64Encrypt). */
	public static final String SALT = "SALT_PLACEHOLDER";
	/** Wrong passwords in a row that lock an account. */
	public static final int LOCK_AFTER = 5;
	/** The auth code of an account bound to one store; other codes (installers) pick a store. */
	public static final String STORE_AUTH = "3004";

	public static class Account {
		public final String userid;
		public String password, auth, company = "", store = "", name = "", phone = "", position = "";
		public boolean admin = true, sms = true, video = true, tempPassword, passwordExpired, locked;
		/**
		 * Wrong passwords in a row: signIn resets it to 0 after a good password, account-unlock
		 * resets it too, and reaching LOCK_AFTER sets locked.
		 */
		int failures;

		Account(String userid, String password, String auth) {
			this.userid = userid;
			this.password = password;
			this.auth = auth;
		}
	}

	public static class Store {
		public final String code;
		/**
		 * Three recorder slots filled from dvr_code1..3; dvrsOf keeps slot order and skips any
		 * code not registered with dvr(...).
		 */
		public String[] dvr = { "", "", "" };
		public String name = "", phone = "", address = "", owner = "", ownerPhone = "", nickname = "";
		public String policePhone = "";
		public boolean policeSms;
		public String opener = "", openerCompany = "", openerPhone = "", setupDate = "", serviceDate = "";
		/** The installer account that registered the store. */
		public String installer = "";
		/** The store's events: {name, "yyyy-MM-dd HH:mm:ss"}. */
		public final List<String[]> events = new ArrayList<>();

		Store(String code) {
			this.code = code;
		}
	}

	/** A recorder known by the code on its QR label. */
	public static class Dvr {
		public final String code;
		public final Recorder recorder;
		public final String id, password;
		public String name;

		Dvr(String code, Recorder recorder, String id, String password) {
			this.code = code;
			this.recorder = recorder;
			this.id = id;
			this.password = password;
			// Starts as the recorder's unit name; update-unit-name changes only this copy, not the
			// recorder's unit.
			this.name = recorder.unit.name;
		}
	}

	private final HttpServer server;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Store> stores = new LinkedHashMap<>();
	private final Map<String, Dvr> dvrs = new LinkedHashMap<>();
	/**
	 * Device key to the last nonce issued for it; signIn removes the entry, so each nonce allows
	 * one sign-in attempt, and a second req-nonce for the same key replaces the first.
	 */
	private final Map<String, String> nonces = new HashMap<>();
	/**
	 * Access token to userid. One user may hold several, since each sign-in and each refresh adds
	 * one; only sign-out, deleting the user or expireAccessTokens remove them.
	 */
	private final Map<String, String> accessTokens = new HashMap<>();
	/**
	 * Refresh token to userid; tokens/refresh consumes the token it presents and issues a fresh
	 * pair.
	 */
	private final Map<String, String> refreshTokens = new HashMap<>();
	/**
	 * Keyed by userid + " " + devicekey, so an unlock code works only with the device key that
	 * asked for it; a new request replaces the earlier code.
	 */
	private final Map<String, String> smsCodes = new HashMap<>();
	private final List<String[]> sms = new ArrayList<>();

	public EbellServer(int port) throws IOException {
		// Loopback only; port 0 takes any free port, and url() reports the one actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::exchange);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Account account(String userid, String password, String auth) {
		Account a = new Account(userid, password, auth);
		accounts.put(userid, a);
		return a;
	}

	public synchronized Account account(String userid) {
		return accounts.get(userid);
	}

	public synchronized Store store(String code) {
		return stores.computeIfAbsent(code, Store::new);
	}

	public synchronized Store findStore(String code) {
		return stores.get(code);
	}

	public synchronized Dvr dvr(String code, Recorder recorder, String id, String password) {
		Dvr d = new Dvr(code, recorder, id, password);
		dvrs.put(code, d);
		return d;
	}

	public synchronized Dvr dvr(String code) {
		return dvrs.get(code);
	}

	/** The texts sent, oldest first: {phone, text}. */
	public synchronized List<String[]> sms() {
		return new ArrayList<>(sms);
	}

	/** True while the account holds a session (a refresh token not signed out). */
	public synchronized boolean signedIn(String userid) {
		// Scans all live refresh tokens, so it stays true while any of the user's refresh tokens
		// is unconsumed, even after one of its sessions signs out.
		return refreshTokens.containsValue(userid);
	}

	/** Lets every access token run out, as the hour of expires_in does. */
	public synchronized void expireAccessTokens() {
		// Refresh tokens survive, so the app's next call gets 401 and has to go through
		// tokens/refresh.
		accessTokens.clear();
	}

	private void exchange(HttpExchange ex) throws IOException {
		int code;
		Object answer;
		try {
			// The path after /api/ is split on "/" in answer: p[0] and p[1] pick the route, and
			// for GETs p[1] names a user or store, p[2] the action and p[3], p[4] extra arguments.
			String path = ex.getRequestURI().getPath().substring("/api/".length());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// An empty body becomes an empty object, so str() gives "" for every key; a body that
			// is not a JSON object throws and is answered 400 by the catch below.
			JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			Object[] r;
			synchronized (this) {
				r = answer(ex.getRequestMethod(), path.split("/"), in, ex.getRequestHeaders().getFirst("Authorization"));
			}
			code = (Integer) r[0];
			answer = r[1];
		} catch (RuntimeException e) {
			code = 400;
			answer = Map.of("msg", String.valueOf(e.getMessage()));
		}
		byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		// The answer is always a map, so the JSON is at least "{}" and the length is never 0,
		// which HttpServer would take as a chunked body.
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	/**
	 * Handlers return {status, body}; exchange casts r[0] to Integer, so the status must be boxed
	 * as one.
	 */
	private static Object[] reply(int code, Object body) {
		return new Object[] { code, body };
	}

	private static Object[] ok() {
		return reply(200, Map.of("code", 200));
	}

	private static Object[] fail(int code) {
		return reply(code, Map.of("code", code));
	}

	/**
	 * A missing or JSON-null key reads as "", so handlers test for empty rather than null; an
	 * object or array value makes getAsString throw, giving 400.
	 */
	private static String str(JsonObject in, String key) {
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
	}

	/**
	 * Three stages: calls that need no access token, then token-checked writes, then GETs routed
	 * by segment; path holds only the first two segments.
	 */
	private Object[] answer(String method, String[] p, JsonObject in, String auth) {
		String path = p[0] + "/" + (p.length > 1 ? p[1] : "");
		switch (method + " " + path) {
			// The nonce is filed under the request's devicekey, and signIn must send the same
			// devicekey to use it.
			case "POST users/req-nonce": {
				String nonce = token();
				nonces.put(str(in, "devicekey"), nonce);
				return reply(200, Map.of("result", nonce));
			}
			case "POST users/signin":
				return signIn(in);
			case "POST tokens/refresh": {
				// The refresh token comes in the Authorization header and must belong to the
				// userid in the body; it is removed once used, while the caller's old access token
				// stays valid.
				String user = refreshTokens.get(bearer(auth));
				if (user == null || !user.equals(str(in, "userid")))
					return fail(401);
				refreshTokens.remove(bearer(auth));
				return reply(200, tokens(user));
			}
			case "POST users/signout": {
				// Removes the presented refresh token and every access token of the user; the
				// user's other refresh tokens, from other sign-ins, are kept.
				String user = refreshTokens.remove(bearer(auth));
				if (user == null)
					return fail(401);
				accessTokens.values().removeIf(user::equals);
				return ok();
			}
			case "POST users/req-sms-lock": {
				Account a = accounts.get(str(in, "userid"));
				if (a == null || a.phone.isEmpty())
					return fail(400);
				// Six digits, zero-padded: nextInt returning 4217 gives "004217". The text is only
				// recorded in sms, for tests to read.
				String text = String.format("%06d", random.nextInt(1000000));
				// Nothing checks that the account is locked; only a phone number is required.
				smsCodes.put(a.userid + " " + str(in, "devicekey"), text);
				sms.add(new String[] { a.phone, text });
				return ok();
			}
			case "POST users/account-unlock": {
				Account a = accounts.get(str(in, "userid"));
				// The code must match the one filed for this userid and devicekey; it is removed
				// on success, so each code unlocks once.
				String sent = smsCodes.get(str(in, "userid") + " " + str(in, "devicekey"));
				if (a == null || sent == null || !sent.equals(str(in, "smsnonce")))
					return fail(400);
				smsCodes.remove(str(in, "userid") + " " + str(in, "devicekey"));
				a.locked = false;
				a.failures = 0;
				return ok();
			}
			default:
				break;
		}
		// Every call past this point needs an access token; an unknown or missing token finds no
		// userid, and accounts.get(null) finds no account, giving 401.
		Account me = accounts.get(accessTokens.get(bearer(auth)));
		if (me == null)
			return fail(401);
		switch (method + " " + path) {
			case "PUT users/update-user-pw":
			case "PUT users/unlock-temppw": {
				// The account changed is the one named in the body; the temporary and expired
				// flags are cleared only when newPassword accepts the password.
				Account a = accounts.get(str(in, "userid"));
				if (a == null)
					return fail(400);
				Object[] r = newPassword(a, str(in, "password"));
				if ((Integer) r[0] == 200) {
					a.tempPassword = false;
					a.passwordExpired = false;
				}
				return r;
			}
			case "PUT users/update-unit-name": {
				// Matches on the recorder's serial and renames the first Dvr found; an unknown
				// serial answers 400.
				for (Dvr d : dvrs.values()) {
					if (d.recorder.unit.serial.equals(str(in, "serial"))) {
						d.name = str(in, "unit_name");
						return ok();
					}
				}
				return fail(400);
			}
			case "POST users/add-store":
			case "PUT users/update-store-info": {
				boolean add = method.equals("POST");
				String c = str(in, "conv_code");
				// add == containsKey rejects both mismatches: a POST for an existing code (true ==
				// true) and a PUT for a missing one (false == false) both get 400.
				if (c.isEmpty() || add == stores.containsKey(c))
					return fail(400);
				// All three codes are checked before any field is written, so a bad code leaves
				// the store unchanged.
				for (int i = 1; i <= 3; i++)
					if (!str(in, "dvr_code" + i).isEmpty() && !dvrs.containsKey(str(in, "dvr_code" + i)))
						return fail(400);
				// Creates the store on add; on update it returns the existing one.
				Store s = store(c);
				// The installer is set only on add, so a later update by another account does not
				// change who sees the store in get-store-codename.
				if (add)
					s.installer = me.userid;
				for (int i = 1; i <= 3; i++)
					s.dvr[i - 1] = str(in, "dvr_code" + i);
				s.name = str(in, "conv_name");
				s.phone = str(in, "conv_phone");
				s.address = str(in, "conv_address");
				s.owner = str(in, "master_name");
				s.ownerPhone = str(in, "master_phone");
				s.nickname = str(in, "conv_nickname");
				s.policePhone = str(in, "policy_sms_phone");
				// A missing policy_sms_check means false, and every other missing field overwrites
				// the stored value with "".
				s.policeSms = in.has("policy_sms_check") && in.get("policy_sms_check").getAsBoolean();
				s.opener = str(in, "admin_name");
				s.openerCompany = str(in, "admin_company_name");
				s.openerPhone = str(in, "admin_phone");
				s.setupDate = str(in, "setup_time");
				s.serviceDate = str(in, "service_start_time");
				return ok();
			}
			case "POST users/add-store-appuser":
			case "PUT users/update-store-appuser": {
				boolean add = method.equals("POST");
				Store s = stores.get(str(in, "conv_code"));
				Account a = accounts.get(str(in, "userid"));
				// An update needs the account to exist and belong to this store; an add needs only
				// the store.
				if (s == null || (!add && (a == null || !a.store.equals(s.code))))
					return fail(400);
				// 417 when the userid is already taken by any account, store user or installer.
				if (add && a != null)
					return fail(417);
				if (add) {
					// The new user gets STORE_AUTH, the store, and the adding account's company;
					// the password is checked before accounts.put, so a rejected one (201) creates
					// nothing.
					a = new Account(str(in, "userid"), "", STORE_AUTH);
					Object[] r = newPassword(a, str(in, "password"));
					if ((Integer) r[0] != 200)
						return r;
					a.store = s.code;
					a.company = me.company;
					accounts.put(a.userid, a);
				}
				a.name = str(in, "username");
				a.phone = str(in, "phone_number");
				a.position = str(in, "position");
				// These three flags are required; a missing one makes in.get return null and
				// throw, answered 400 by exchange.
				a.admin = in.get("admin_check").getAsBoolean();
				a.sms = in.get("sms_check").getAsBoolean();
				a.video = in.get("video_check").getAsBoolean();
				// An add answers {"msg":""} and an update {"code":200}.
				return add ? reply(200, Map.of("msg", "")) : ok();
			}
			case "PUT users/update-store-appuser-pw": {
				Account a = accounts.get(str(in, "userid"));
				if (a == null || !a.store.equals(str(in, "conv_code")))
					return fail(400);
				return newPassword(a, str(in, "password"));
			}
			case "DELETE users/delete-store-appuser": {
				Account a = accounts.get(str(in, "userid"));
				if (a == null || !a.store.equals(str(in, "conv_code")))
					return fail(400);
				// Dropping the account's tokens with it ends its sessions at once, so its next
				// call gets 401.
				accounts.remove(a.userid);
				accessTokens.values().removeIf(a.userid::equals);
				refreshTokens.values().removeIf(a.userid::equals);
				return ok();
			}
			default:
				break;
		}
		// What remains are GETs with at least three segments, e.g. "x/S0001/list" splits into p[1]
		// = "S0001" and p[2] = "list".
		if (!method.equals("GET") || p.length < 3)
			return fail(404);
		if (p[2].equals("get-store-codename")) {
			List<Map<String, String>> list = new ArrayList<>();
			// Here p[1] is a userid: an installer sees the stores it registered, a store user its
			// own store, and an unknown userid gets an empty list with 200.
			Account a = accounts.get(p[1]);
			for (Store s : stores.values())
				if (a != null && (s.installer.equals(a.userid) || s.code.equals(a.store)))
					list.add(Map.of("conv_code", s.code, "conv_name", s.name, "conv_owner", s.owner));
			return reply(200, Map.of("stores", list));
		}
		// For every other GET, p[1] is a store code; an unknown store answers 400.
		Store s = stores.get(p[1]);
		if (s == null)
			return fail(400);
		switch (p[2]) {
			case "list": {
				List<Map<String, String>> list = new ArrayList<>();
				for (Dvr d : dvrsOf(s))
					list.add(unit(d));
				return reply(200, Map.of("devices", list));
			}
			case "get-store-info":
				return reply(200, storeInfo(s));
			case "get-store-signal": {
				List<Map<String, String>> list = new ArrayList<>();
				for (String[] e : s.events) {
					// The first ten characters of the timestamp are the day, and yyyy-MM-dd
					// strings compare in date order, so p[3] and p[4] bound the range inclusively;
					// missing segments throw and end as 400.
					String day = e[1].substring(0, 10);
					if (day.compareTo(p[3]) >= 0 && day.compareTo(p[4]) <= 0)
						list.add(Map.of("name", e[0], "occur_time", e[1]));
				}
				return reply(200, Map.of("signals", list));
			}
			case "get-store-appuser": {
				// With a fourth segment it answers one user, with phone and position added;
				// without it, every user of the store.
				if (p.length > 3) {
					Account a = accounts.get(p[3]);
					if (a == null || !a.store.equals(s.code))
						return fail(400);
					Map<String, String> m = new LinkedHashMap<>(user(a));
					m.put("phone_number", a.phone);
					m.put("position", a.position);
					return reply(200, m);
				}
				List<Map<String, String>> list = new ArrayList<>();
				for (Account a : accounts.values())
					if (a.store.equals(s.code))
						list.add(user(a));
				return reply(200, Map.of("users", list));
			}
			default:
				break;
		}
		// Recorder routes use only the store's first registered recorder in slot order; a store
		// with none answers 400.
		List<Dvr> recorders = dvrsOf(s);
		if (recorders.isEmpty())
			return fail(400);
		Dvr d = recorders.get(0);
		// guard and the controller lists are read under the state's monitor, as switches and
		// sensors also do.
		IotService.State iot = IotService.of(d.recorder);
		switch (p[2]) {
			case "get-dvr-info":
				return reply(200, Map.of("serial", d.recorder.unit.serial, "dvr_ip", "127.0.0.1",
						"dvr_port", "" + d.recorder.port(), "dvr_id", d.id, "dvr_pw", d.password, "dvr_tls", "false"));
			case "get-store-guard":
				synchronized (iot) {
					return reply(200, Map.of("conv_guard", "" + iot.guard));
				}
			case "get-light-status":
				return reply(200, Map.of("light", switches(iot, IotService.LIGHT)));
			case "get-power-socket-status":
				return reply(200, Map.of("socket", switches(iot, IotService.SOCKET)));
			case "get-temperature-humidity-status":
				return reply(200, Map.of("temhum", sensors(iot)));
			default:
				return fail(404);
		}
	}

	private Object[] signIn(JsonObject in) {
		Account a = accounts.get(str(in, "userid"));
		// The nonce is removed before the account is checked, so each attempt, good or bad, needs
		// a fresh req-nonce.
		if (nonces.remove(str(in, "devicekey")) == null || a == null)
			return fail(400);
		// Checked before the password, so even the right password does not get in; only
		// account-unlock clears the lock.
		if (a.locked)
			return reply(201, Map.of("msg", "LOCKED"));
		// A sent value not in the app's encoding decodes to null and counts as a wrong password.
		if (!a.password.equals(password(str(in, "password")))) {
			// With LOCK_AFTER at 5, the fourth wrong password leaves failures at 4 and answers
			// 400; the fifth sets locked but still answers 400; the next attempt gets 201 LOCKED.
			if (++a.failures >= LOCK_AFTER)
				a.locked = true;
			return fail(400);
		}
		a.failures = 0;
		// The token pair comes first in the map, then the account's settings; admin_compony_code
		// is spelled as the app reads it.
		Map<String, String> m = tokens(a.userid);
		m.put("admin_auth", a.auth);
		m.put("admin_compony_code", a.company);
		m.put("admin_check", "" + a.admin);
		m.put("conv_code", a.store);
		m.put("video_check", "" + a.video);
		m.put("pw_timeover", "" + a.passwordExpired);
		m.put("temp_pw", "" + a.tempPassword);
		m.put("msg", "");
		return reply(200, m);
	}

	/** Sets a password sent in the app's encoding, or answers 201 with the rule it breaks. */
	private static Object[] newPassword(Account a, String sent) {
		String pw = password(sent);
		String rule = null;
		// Checked in order: 8 to 20 characters with a letter, a digit and another character; then
		// different from the current password; then no character four times in a row. E.g.
		// "aaaa!2468" passes the first two and fails SAME PATTERN. Breaking a rule answers 201,
		// not an error status.
		if (pw == null || pw.length() < 8 || pw.length() > 20 || !pw.matches(".*[A-Za-z].*") || !pw.matches(".*[0-9].*")
				|| !pw.matches(".*[^A-Za-z0-9].*"))
			rule = "PASSWORD ERROR";
		else if (pw.equals(a.password))
			rule = "SAME PASSWORD";
		else if (pw.matches(".*(.)\\1\\1\\1.*"))
			rule = "SAME PATTERN";
		if (rule != null)
			return reply(201, Map.of("msg", rule));
		a.password = pw;
		return reply(200, Map.of("msg", ""));
	}

	/** The password in Base64(Base64(password:salt):check), or null when it is not in that form. */
	static String password(String sent) {
		try {
			Base64.Decoder b64 = Base64.getDecoder();
			String outer = new String(b64.decode(sent), StandardCharsets.UTF_8);
			if (!outer.endsWith(":check"))
				return null;
			// Strips the 6-character ":check", decodes the inner part, and keeps what comes before
			// ":" + SALT; only the suffix is checked, so a password containing ':' survives. Bad
			// Base64 throws IllegalArgumentException and gives null.
			String inner = new String(b64.decode(outer.substring(0, outer.length() - 6)), StandardCharsets.UTF_8);
			return inner.endsWith(":" + SALT) ? inner.substring(0, inner.length() - SALT.length() - 1) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private String token() {
		// Two random longs in hex; toHexString drops leading zeros, so tokens vary in length up to
		// 32 characters.
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private static String bearer(String auth) {
		// A missing header or another scheme gives "", and the lookups made with it find nothing.
		return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
	}

	private Map<String, String> tokens(String userid) {
		String access = token(), refresh = token();
		accessTokens.put(access, userid);
		refreshTokens.put(refresh, userid);
		Map<String, String> m = new LinkedHashMap<>();
		m.put("access_token", access);
		m.put("token_type", "Bearer");
		// Only reported: nothing here expires tokens by time; tests call expireAccessTokens
		// instead.
		m.put("expires_in", "3600");
		m.put("refresh_token", refresh);
		return m;
	}

	private List<Dvr> dvrsOf(Store s) {
		List<Dvr> list = new ArrayList<>();
		for (String c : s.dvr)
			if (dvrs.containsKey(c))
				list.add(dvrs.get(c));
		return list;
	}

	private static Map<String, String> unit(Dvr d) {
		Map<String, String> m = new LinkedHashMap<>();
		byte[] mac = d.recorder.unit.mac();
		// %02X of a byte prints its unsigned value, so (byte) 0xAB shows as "AB", not a negative
		// number.
		m.put("mac_addr", String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]));
		m.put("serial", d.recorder.unit.serial);
		m.put("external_ip", "127.0.0.1");
		m.put("internal_ip", "127.0.0.1");
		m.put("port", "" + d.recorder.port());
		m.put("device_name", d.name);
		m.put("model", d.recorder.unit.model);
		m.put("oem", "");
		m.put("dvr_tls", "false");
		m.put("dvr_uid", d.id);
		m.put("dvr_passwd1", d.password);
		m.put("dvr_passwd2", d.password);
		return m;
	}

	private static Map<String, String> user(Account a) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("userid", a.userid);
		m.put("username", a.name);
		m.put("admin_check", "" + a.admin);
		m.put("sms_check", "" + a.sms);
		m.put("video_check", "" + a.video);
		return m;
	}

	private static Map<String, String> storeInfo(Store s) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("conv_code", s.code);
		for (int i = 1; i <= 3; i++)
			m.put("dvr_code" + i, s.dvr[i - 1]);
		m.put("conv_name", s.name);
		m.put("conv_phone", s.phone);
		m.put("conv_address", s.address);
		m.put("master_name", s.owner);
		m.put("master_phone", s.ownerPhone);
		m.put("conv_nickname", s.nickname);
		m.put("policy_sms_phone", s.policePhone);
		m.put("policy_sms_check", "" + s.policeSms);
		m.put("admin_name", s.opener);
		m.put("admin_company_name", s.openerCompany);
		m.put("admin_phone", s.openerPhone);
		m.put("setup_time", s.setupDate);
		m.put("service_start_time", s.serviceDate);
		return m;
	}

	/** Light switches or power sockets; a socket draws 60 W per outlet switched on, at 220 V. */
	private static List<Map<String, Object>> switches(IotService.State iot, int category) {
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (iot) {
			for (IotService.Device d : iot.devices(category)) {
				Map<String, Object> m = reading(d);
				String[] onoff = new String[d.on.length];
				int on = 0;
				for (int i = 0; i < d.on.length; i++) {
					onoff[i] = d.on[i] ? "1" : "0";
					on += d.on[i] ? 1 : 0;
				}
				m.put("subnum", "" + d.switches.length);
				// A copy taken while the state's lock is held, so the JSON written later does not
				// share the controller's array.
				m.put("subname", d.switches.clone());
				m.put("onoff", onoff);
				if (category == IotService.SOCKET) {
					// 60 W per outlet that is on: two on gives power "120" and current 120 / 220 =
					// 0.545..., printed "0.55".
					m.put("power", "" + on * 60);
					m.put("current", String.format("%.2f", on * 60 / 220.0));
					m.put("leakage_current", "0.00");
				}
				list.add(m);
			}
		}
		return list;
	}

	private static List<Map<String, Object>> sensors(IotService.State iot) {
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (iot) {
			for (IotService.Device d : iot.devices(IotService.SENSOR)) {
				Map<String, Object> m = reading(d);
				// The sign is sent apart from the magnitude: -18.5 gives "-" and "18.5".
				m.put("sign", d.temperature < 0 ? "-" : "+");
				m.put("temperature", String.format("%.1f", Math.abs(d.temperature)));
				m.put("humidity", String.format("%.1f", d.humidity));
				m.put("battery", "100");
				list.add(m);
			}
		}
		return list;
	}

	/** What every controller reports: number, name, when it last changed and the seconds since. */
	private static Map<String, Object> reading(IotService.Device d) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("num", "" + d.num);
		m.put("name", d.name);
		// The time of the last change in local time, and whole seconds since it: 90500 ms ago
		// gives "90".
		m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(d.changed)));
		m.put("last_time", "" + (System.currentTimeMillis() - d.changed) / 1000);
		m.put("rssi", "-50");
		return m;
	}

	public static void main(String[] args) throws Exception {
		Recorder recorder = new Recorder("--user", "admin", "--password", "1234", "--name", "Store DVR", "--serial", "EB0001",
				"--lights", "1:Hall:Front,Back", "--sockets", "2:Counter:Fridge,Sign", "--sensors", "3:Freezer:-18.5:40").start();
		EbellServer s = new EbellServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		// Registered as DVR0001 and put in slot 0 of S0001, so that store's recorder routes reach
		// this recorder.
		s.dvr("DVR0001", recorder, "admin", "1234");
		Store store = s.store("S0001");
		store.dvr[0] = "DVR0001";
		store.name = "Corner Store";
		store.owner = "Owner";
		store.installer = "installer";
		// Stamped now, so a get-store-signal range that includes today finds it.
		store.events.add(new String[] { "Door bell", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) });
		// The owner is bound to S0001 and the installer registered it, so get-store-codename lists
		// the store for both; their phones let req-sms-lock send an unlock code.
		Account owner = s.account("owner", "Owner!2468", STORE_AUTH);
		owner.store = "S0001";
		owner.phone = "010-1234-5678";
		s.account("installer", "Install!2468", "3001").phone = "010-8765-4321";
		System.out.println("-Dwebeye.ebell.url=" + s.url() + "   (accounts owner / Owner!2468, installer / Install!2468; recorder port "
				+ recorder.port() + ")");
	}
}
