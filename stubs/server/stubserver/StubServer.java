/*
 * Stand-in for the estate's property web service (the SOAP service at R.string.URL) and for the
 * Wi-Fi door controller, which cannot be had here. Data: data.json beside this file (read from the
 * classpath as stubserver/data.json, else from stubs/server/stubserver/data.json), reloaded by reset().
 *
 * Address: http://127.0.0.1:8731 (PORT).
 * - SOAP: POST to any path (the app uses /Service.asmx), headers Content-Type text/xml; charset=utf-8 and
 *   SOAPAction "http://tempuri.org/<METHOD>"; body <soap:Envelope><soap:Body><METHOD xmlns="http://tempuri.org/">
 *   <jsonParam>JSON</jsonParam></METHOD></soap:Body></soap:Envelope>; reply <METHODResponse><METHODResult>JSON
 *   </METHODResult></METHODResponse> (XML-escaped). Every reply JSON has IsSuccess and ErrorMessage; lists are
 *   under "List". Parameter names are matched without regard to case; the JSON is parsed leniently.
 * - Wi-Fi door controller (the app's Wi-Fi IP setting, or baseurl when unset): GET or POST
 *   http://127.0.0.1:8731/wifidoor?DoorNumber=<door>&UserId=<user>&EKey=<StaticBean.EKey> (query or form body); the
 *   reply body is the controller's code as plain text: 1003 opened, 1001 key mismatch (no right to that door or a
 *   wrong EKey), 1002 hardware failure (controller offline).
 * - Update file: GET /download/<file> (the Path of CheckNewVer); pictures: GET /img/<name>.png;
 *   shop/web pages: GET Jump.html?uid=..&returnurl=.. redirects to returnurl, any other GET returns a plain HTML page.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public class StubServer {
	public static final int PORT = 8731;
	public static final String BASE = "http://127.0.0.1:" + PORT + "/";
	private static final String NS = "http://tempuri.org/";
	private static StubServer instance;

	private final HttpServer http;
	private JsonObject data;
	private final Map<String, Integer> credits = new HashMap<>();

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the server once (later calls return the running one); the data is reloaded each time. */
	public static synchronized StubServer start() {
		try {
			if (instance == null) instance = new StubServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		instance.reset();
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.http.stop(0);
			instance = null;
		}
	}

	/** The live data of the running server (start() first). */
	public static JsonObject data() {
		return instance.data;
	}

	public synchronized void reset() {
		String text;
		try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
			text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
					: new String(Files.readAllBytes(Paths.get("stubs/server/stubserver/data.json")), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		data = JsonParser.parseString(text).getAsJsonObject();
		long now = System.currentTimeMillis();
		for (JsonObject c : arr("parking")) c.addProperty("InTimeMs", now - c.get("MinutesAgo").getAsLong() * 60000);
		credits.clear();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on " + BASE);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/wifidoor")) {
				String q = ex.getRequestURI().getRawQuery();
				Map<String, String> f = form((q == null ? "" : q) + "&" + new String(body, StandardCharsets.UTF_8));
				String code;
				synchronized (this) { code = wifiOpen(f.get("UserId"), f.get("DoorNumber"), f.get("EKey")); }
				send(ex, 200, "text/plain; charset=utf-8", code.getBytes(StandardCharsets.UTF_8));
			} else if ("POST".equals(ex.getRequestMethod())) {
				soap(ex, new String(body, StandardCharsets.UTF_8));
			} else if (path.startsWith("/download/")) {
				String name = path.substring(10);
				send(ex, 200, "application/vnd.android.package-archive", ("stand-in update " + name + " " + str(data.getAsJsonObject("Version"), "Ver")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(new Color(0x3F51B5 ^ (path.hashCode() & 0x7F7F7F)));
				g.fillRect(0, 0, 64, 32);
				g.dispose();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ImageIO.write(img, "png", bos);
				send(ex, 200, "image/png", bos.toByteArray());
			} else if (path.toLowerCase().endsWith("/jump.html")) {
				String ret = form(ex.getRequestURI().getRawQuery()).getOrDefault("returnurl", "/index.html");
				ex.getResponseHeaders().add("Location", ret.startsWith("http") ? ret : BASE + ret.replaceFirst("^/", ""));
				send(ex, 302, "text/html", new byte[0]);
			} else {
				String html = "<html><head><meta charset=\"utf-8\"><title>" + xml(path) + "</title></head><body><h3>"
						+ xml(path) + "</h3><p>" + xml(String.valueOf(ex.getRequestURI().getQuery())) + "</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures come back as HTTP 500 with the exception text as plain text. A SOAP 1.1
			// service would report them in a soap:Fault envelope, which this stub never sends.
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void soap(HttpExchange ex, String body) throws IOException {
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		String method = action == null ? "" : action.replace("\"", "").substring(action.replace("\"", "").lastIndexOf('/') + 1);
		if (method.isEmpty()) {
			int b = body.indexOf("Body>");
			method = body.substring(body.indexOf('<', b) + 1).split("[\\s>/]")[0];
		}
		int s = body.indexOf("<jsonParam>"), e = body.indexOf("</jsonParam>");
		String json = s < 0 || e < 0 ? "{}" : unxml(body.substring(s + 11, e));
		JsonObject reply;
		try {
			JsonElement el = JsonParser.parseString(json.trim().isEmpty() ? "{}" : json);
			Map<String, JsonElement> p = new HashMap<>();
			if (el.isJsonObject()) for (Map.Entry<String, JsonElement> en : el.getAsJsonObject().entrySet()) p.put(en.getKey().toLowerCase(), en.getValue());
			synchronized (this) { reply = call(method, p); }
		} catch (JsonParseException | IllegalStateException | NumberFormatException x) {
			reply = fail("参数错误: " + x.getMessage());
		}
		String out = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
				+ method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + xml(reply.toString()) + "</" + method + "Result></"
				+ method + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	private static Map<String, String> form(String q) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<>();
		if (q != null) for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String unxml(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) { b.append(c); continue; }
			String ent = s.substring(i + 1, semi);
			switch (ent) {
				case "lt": b.append('<'); break;
				case "gt": b.append('>'); break;
				case "amp": b.append('&'); break;
				case "quot": b.append('"'); break;
				case "apos": b.append('\''); break;
				default: b.appendCodePoint(ent.startsWith("#x") ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1)));
			}
			i = semi;
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- methods

	private JsonObject call(String m, Map<String, JsonElement> p) {
		JsonObject u = user(p);
		JsonObject r = ok();
		switch (m) {
			case "UserLogin": return login(p);
			case "GetCommonMenuList": { // the splash asks before login: a guest gets the community's menus
				JsonObject c = find("communities", "CommunityID", i(p, "CommunityID"));
				if (c == null) c = community(u);
				for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("Menus").entrySet()) r.add(e.getKey(), e.getValue());
				r.addProperty("PropertyPhone", str(c, "PropertyPhone"));
				return r;
			}
			case "GetCommunityList": { // communities are not personal: a guest picks one too
				JsonArray l = new JsonArray();
				for (JsonObject c : arr("communities"))
					if (str(c, "CommunityName").contains(s(p, "Keyword"))) {
						JsonObject o = new JsonObject();
						o.addProperty("CommunityID", num(c, "CommunityID"));
						o.addProperty("CommunityName", str(c, "CommunityName"));
						l.add(o);
					}
				r.add("List", l);
				return r;
			}
			case "CheckNewVer": {
				JsonObject v = data.getAsJsonObject("Version");
				r.addProperty("Ver", str(v, "Ver"));
				r.addProperty("NeedUpgrade", cmpVer(str(v, "Ver"), s(p, "CurrVer")) > 0);
				r.addProperty("IsMandatory", v.get("IsMandatory").getAsBoolean());
				r.addProperty("Path", BASE + "download/" + str(v, "File"));
				return r;
			}
			case "GetNewsList": {
				String type = s(p, "typeName");
				int cid = i(p, "communityID");
				List<JsonObject> l = new ArrayList<>();
				for (JsonObject n : arr("news"))
					if (type.equals(str(n, "Type")) && (cid == 0 || num(n, "CommunityID") == 0 || num(n, "CommunityID") == cid)) l.add(n);
				l.sort((a, b) -> str(b, "Date").compareTo(str(a, "Date")));
				r.add("List", page(l, i(p, "pageNumber"), this::newsItem));
				return r;
			}
			case "GetNewsPics": {
				JsonArray l = new JsonArray();
				for (JsonObject n : arr("newsPics"))
					if (num(n, "TypeId") == i(p, "typeId")) {
						JsonObject o = new JsonObject();
						o.addProperty("PicUrl", abs(str(n, "PicUrl")));
						o.addProperty("LinkUrl", abs(str(n, "LinkUrl")));
						l.add(o);
					}
				r.add("List", l);
				return r;
			}
			case "GetNewsAnnList": {
				long last = parseTime(s(p, "LastNewsTime"));
				int cid = u == null ? 0 : community(u).get("CommunityID").getAsInt();
				long newest = last;
				JsonArray l = new JsonArray();
				for (JsonObject n : arr("news")) {
					long t = parseTime(str(n, "Date"));
					if ("tzgg".equals(str(n, "Type")) && t > last && (num(n, "CommunityID") == 0 || num(n, "CommunityID") == cid)) {
						l.add(newsItem(n));
						newest = Math.max(newest, t);
					}
				}
				r.add("List", l);
				r.addProperty("LastNewsTime", netDate(newest));
				return r;
			}
			case "GetActivityRegiterCount": {
				JsonObject n = find("news", "ContentID", i(p, "NewsId"));
				if (n == null) return fail("活动不存在");
				if (i(p, "UserId") != 0 && (u == null || str(u, "ClientCode").isEmpty())) {
					r = fail("没有进行住户认证");
					r.addProperty("IsRightUser", false);
					return r;
				}
				r.addProperty("LimitNumber", num(n, "LimitNumber"));
				r.addProperty("Count", signed(n));
				r.addProperty("State", u != null && signup(n, u) != null ? 1 : 0);
				r.addProperty("IsRightUser", true);
				return r;
			}
			case "GetLoginCredit": {
				if (u == null) return fail("用户不存在");
				String id = UUID.randomUUID().toString();
				credits.put(id, num(u, "UserId"));
				r.addProperty("CreditId", id);
				return r;
			}
			case "UserRegister": {
				String name = s(p, "UserName"), pwd = s(p, "Password");
				if (name.isEmpty() || pwd.isEmpty()) return fail("用户名和密码不能为空");
				if (byName(name) != null) return fail("用户名已存在");
				JsonObject n = new JsonObject();
				n.addProperty("UserId", nextId("users", "UserId"));
				n.addProperty("UserName", name);
				n.addProperty("Password", pwd);
				n.addProperty("CustomerName", "");
				n.addProperty("PhoneNum", s(p, "PhoneNumber"));
				n.addProperty("ClientCode", "");
				n.addProperty("IsCompanyMember", false);
				n.addProperty("IsNewCustomer", false);
				n.addProperty("RegistrationId", "");
				n.addProperty("DeviceType", 0);
				n.add("ListenDoors", new JsonArray());
				data.getAsJsonArray("users").add(n);
				r.addProperty("UserId", num(n, "UserId"));
				return r;
			}
			case "RetrievePwd": {
				JsonObject x = byName(s(p, "UserName"));
				if (x == null || !str(x, "PhoneNum").equals(s(p, "PhoneNumber"))) return fail("用户名与手机号不匹配");
				if (s(p, "Password").isEmpty()) return fail("新密码不能为空");
				x.addProperty("Password", s(p, "Password"));
				return r;
			}
		}
		if (u == null) return fail("用户不存在，请重新登录");
		JsonObject client = client(str(u, "ClientCode"));
		switch (m) {
			case "ImproveAccount": {
				String name = s(p, "UserName");
				JsonObject other = byName(name);
				if (name.isEmpty() || s(p, "Password").isEmpty()) return fail("用户名和密码不能为空");
				if (other != null && other != u) return fail("用户名已存在");
				u.addProperty("UserName", name);
				u.addProperty("Password", s(p, "Password"));
				u.addProperty("IsNewCustomer", false);
				return r;
			}
			case "RevisePwd":
				if (!str(u, "Password").equals(s(p, "OldPassword"))) return fail("原密码错误");
				if (s(p, "Password").isEmpty()) return fail("新密码不能为空");
				u.addProperty("Password", s(p, "Password"));
				return r;
			case "UpdatePersonalInfo":
				u.addProperty("CustomerName", s(p, "Name"));
				u.addProperty("PhoneNum", s(p, "PhoneNumber"));
				return r;
			case "BindClientCode": {
				JsonObject c = client(s(p, "ClientCode"));
				if (c == null) return fail("客户号不存在");
				u.addProperty("ClientCode", str(c, "ClientCode"));
				r.addProperty("ClientCode", str(c, "ClientCode"));
				r.addProperty("EKey", ekey(c));
				return r;
			}
			case "GetClientCode":
				r.addProperty("ClientCode", str(u, "ClientCode"));
				r.addProperty("EKey", ekey(client));
				return r;
			case "ActivitySignUp": {
				JsonObject n = find("news", "ContentID", i(p, "NewsId"));
				int number = i(p, "Number");
				if (n == null || !n.has("IsActivity") || !n.get("IsActivity").getAsBoolean()) return fail("活动不存在");
				if (signup(n, u) != null) return fail("您已报名");
				if (number < 1) return fail("报名人数至少为1人");
				if (num(n, "LimitNumber") > 0 && signed(n) + number > num(n, "LimitNumber")) return fail("报名人数已满");
				JsonObject o = new JsonObject();
				o.addProperty("UserId", num(u, "UserId"));
				o.addProperty("Number", number);
				n.getAsJsonArray("Signups").add(o);
				r.addProperty("Count", signed(n));
				return r;
			}
			case "SubmitSuggestion": {
				if (s(p, "Content").trim().isEmpty()) return fail("内容不能为空");
				JsonObject o = new JsonObject();
				o.addProperty("UserId", num(u, "UserId"));
				o.addProperty("Content", s(p, "Content"));
				o.addProperty("Time", fmt(System.currentTimeMillis()));
				data.getAsJsonArray("suggestions").add(o);
				return r;
			}
			case "SetUserDeviceInfo":
				u.addProperty("RegistrationId", s(p, "RegistrationId"));
				u.addProperty("DeviceType", i(p, "DeviceType"));
				return r;
			case "CleanUserDeviceInfo":
				u.addProperty("RegistrationId", "");
				u.addProperty("DeviceType", 0);
				return r;
			case "GetPropertyAppPaymentItems":
				if (client == null) return notBound();
				r.addProperty("methods", str(community(u), "PaymentMethods"));
				return r;
			case "GetParkAppPaymentItems":
				r.addProperty("methods", str(community(u), "ParkPaymentMethods"));
				return r;
			// ---- houses, fees, bills
			case "GetHouseList": {
				String code = s(p, "ClientCode").isEmpty() ? str(u, "ClientCode") : s(p, "ClientCode");
				if (code.isEmpty()) return notBound();
				JsonArray l = new JsonArray();
				for (JsonObject h : arr("houses"))
					if (code.equals(str(h, "ClientCode"))) {
						JsonObject o = new JsonObject();
						o.addProperty("HouseID", num(h, "HouseID"));
						o.addProperty("HouseName", str(h, "HouseName"));
						l.add(o);
					}
				r.add("List", l);
				return r;
			}
			case "GetTollItemList": {
				if (client == null) return notBound();
				JsonObject h = find("houses", "HouseID", i(p, "houseId"));
				JsonObject c = h == null ? community(u) : find("communities", "CommunityID", num(h, "CommunityID"));
				JsonArray l = new JsonArray();
				for (JsonObject t : arr("tollItems"))
					if (num(t, "CommunityID") == num(c, "CommunityID")) {
						JsonObject o = new JsonObject();
						o.addProperty("TollItemID", num(t, "TollItemID"));
						o.addProperty("TollItemName", str(t, "TollItemName"));
						o.addProperty("Price", t.get("Price").getAsDouble());
						l.add(o);
					}
				r.add("List", l);
				r.addProperty("CanPay", c.get("CanPay").getAsBoolean());
				r.addProperty("Reason", str(c, "Reason"));
				r.addProperty("IsRightUser", true);
				return r;
			}
			case "GetPreShouldAmount": {
				JsonObject t = find("tollItems", "TollItemID", i(p, "TollItemId"));
				if (t == null || find("houses", "HouseID", i(p, "HouseId")) == null) return fail("未找到收费项目");
				r.addProperty("ShouldAmount", t.get("Price").getAsDouble() * Math.max(1, i(p, "Months")));
				return r;
			}
			case "GetArrearageList": {
				JsonArray l = new JsonArray();
				for (JsonObject b : arr("bills")) {
					JsonObject h = find("houses", "HouseID", num(b, "HouseID"));
					if (h == null || client == null || !str(h, "ClientCode").equals(str(client, "ClientCode"))) continue;
					JsonObject t = find("tollItems", "TollItemID", num(b, "TollItemID"));
					JsonObject o = new JsonObject();
					o.addProperty("BillNo", str(b, "BillNo"));
					o.addProperty("RoomID", num(h, "HouseID"));
					o.addProperty("HouseName", str(h, "HouseName"));
					o.addProperty("TollItemName", str(t, "TollItemName"));
					o.addProperty("Month", str(b, "Month"));
					o.addProperty("Amount", t.get("Price").getAsDouble());
					l.add(o);
				}
				r.add("List", l);
				return r;
			}
			case "GetPrePayRecords": {
				JsonArray l = new JsonArray();
				for (JsonObject x : arr("prePayRecords"))
					if (num(x, "UserId") == num(u, "UserId")) {
						JsonObject t = find("tollItems", "TollItemID", num(x, "TollItemID"));
						JsonObject o = new JsonObject();
						o.addProperty("HouseName", str(find("houses", "HouseID", num(x, "HouseID")), "HouseName"));
						o.addProperty("TollItemName", str(t, "TollItemName"));
						o.addProperty("Months", num(x, "Months"));
						o.addProperty("Amount", t.get("Price").getAsDouble() * num(x, "Months"));
						o.addProperty("PayTime", str(x, "PayTime"));
						l.add(o);
					}
				r.add("List", l);
				return r;
			}
			// ---- payment orders (the pay SDKs never confirm, so orders stay in the bill list until cancelled)
			case "GetFeePaymentList": {
				List<JsonObject> l = new ArrayList<>();
				for (JsonObject x : arr("payments")) if (num(x, "UserId") == num(u, "UserId")) l.add(x);
				l.sort((a, b) -> num(b, "PaymentId") - num(a, "PaymentId"));
				r.add("List", page(l, i(p, "PageIndex"), x -> {
					JsonObject o = new JsonObject();
					for (String k : new String[]{"PaymentId", "Type", "UseIntegral", "Subject", "CreateTime"}) o.add(k, x.get(k));
					o.addProperty("Amount", money(x.get("Amount").getAsDouble()));
					return o;
				}));
				return r;
			}
			case "CancelFeePayment": {
				JsonObject x = payment(u, i(p, "PaymentId"));
				if (x == null) return fail("订单不存在");
				data.getAsJsonArray("payments").remove(x);
				return r;
			}
			case "GetWftWxAppToken": case "GetFeePaymentByAliQuickPay": case "GetLateFeePayment": case "OrderPaymentByWftWxAppPay": {
				int pid = i(p, "PaymentId") != 0 ? i(p, "PaymentId") : i(p, "PaymentID");
				JsonObject x;
				if (pid != 0) {
					x = payment(u, pid);
					if (x == null) return fail("订单不存在");
				} else {
					double total = 0;
					JsonArray nos = new JsonArray();
					for (String no : list(p.get("billnos"))) {
						JsonObject b = find("bills", "BillNo", no);
						if (b == null) continue;
						total += find("tollItems", "TollItemID", num(b, "TollItemID")).get("Price").getAsDouble();
						nos.add(no);
					}
					if (nos.size() == 0) total = d(p, "Total");
					if (total <= 0) return fail("请选择要缴费的账单");
					x = newPayment(u, 1, s(p, "Subject").isEmpty() ? "物业缴费" : s(p, "Subject"), total);
					x.add("BillNos", nos);
				}
				if (p.containsKey("isuseintegral")) x.addProperty("UseIntegral", p.get("isuseintegral").getAsBoolean() ? 1 : 0);
				return payReply(m, x, r);
			}
			case "GetPrePayment": case "GetPrePaymentByAliQuickPay": case "GetPrePaymentByWftWxAppPay": {
				JsonObject h = find("houses", "HouseID", i(p, "HouseId"));
				if (client == null || h == null || !str(h, "ClientCode").equals(str(client, "ClientCode"))) return notBound();
				JsonObject c = find("communities", "CommunityID", num(h, "CommunityID"));
				if (!c.get("CanPay").getAsBoolean()) return fail(str(c, "Reason"));
				if (d(p, "Total") <= 0) return fail("预缴金额必须大于0");
				JsonObject x = newPayment(u, 2, "预缴物业费", d(p, "Total"));
				x.addProperty("HouseID", num(h, "HouseID"));
				x.addProperty("TollItemID", i(p, "TollItemId"));
				return payReply(m, x, r);
			}
			case "MonthCradRechargeByAliQuickPay": case "MonthCradRechargeByUnionPhonePay": case "MonthCradRechargeByWftWxAppPay": {
				JsonObject card = find("monthCards", "id", i(p, "cardid"));
				if (card == null || num(card, "UserId") != num(u, "UserId")) return fail("月卡不存在");
				int months = Math.max(1, i(p, "Months"));
				JsonObject x = newPayment(u, 3, "月卡支付", card.get("MonthPrice").getAsDouble() * months);
				x.addProperty("CardID", num(card, "id"));
				x.addProperty("Months", months);
				return payReply(m, x, r);
			}
			case "PayParkFeeByWftWxAppPay": {
				JsonObject in = find("parking", "CurInID", i(p, "CurInID"));
				if (in == null) return fail("未找到在场记录");
				double fee = parkFee(in);
				if (fee <= 0) return fail("无需缴费");
				JsonObject x = newPayment(u, 4, "停车缴费", fee);
				x.addProperty("CurInID", num(in, "CurInID"));
				x.addProperty("CarNo", str(in, "CarNo"));
				return payReply(m, x, r);
			}
			case "GetOrderPaymentByAliQuickPay": {
				if (d(p, "Total") <= 0) return fail("订单金额错误");
				JsonObject x = newPayment(u, 5, s(p, "Subject").isEmpty() ? "商城订单" : s(p, "Subject"), d(p, "Total"));
				x.addProperty("Orders", s(p, "Orders"));
				return payReply(m, x, r);
			}
			case "EShopPay": {
				if (s(p, "PayToken").isEmpty()) return fail("支付凭证无效");
				r.addProperty("TokenID", "WFT" + hash(s(p, "PayToken") + "|" + num(u, "UserId")).substring(0, 24));
				r.addProperty("SuccessUrl", BASE + "pay/success.html?token=" + s(p, "PayToken"));
				r.addProperty("FailedUrl", BASE + "pay/fail.html?token=" + s(p, "PayToken"));
				r.addProperty("CancelUrl", BASE + "pay/cancel.html?token=" + s(p, "PayToken"));
				return r;
			}
			// ---- month cards and parking
			case "GetMyMonthCards": {
				JsonArray l = new JsonArray();
				for (JsonObject c : arr("monthCards")) if (num(c, "UserId") == num(u, "UserId")) l.add(card(c, u));
				r.add("List", l);
				return r;
			}
			case "GetDefaultMonthCard": {
				JsonObject best = null;
				for (JsonObject c : arr("monthCards"))
					if (num(c, "UserId") == num(u, "UserId") && (best == null || c.get("IsDefault").getAsBoolean())) best = c;
				r.add("MonthCard", best == null ? JsonNull.INSTANCE : card(best, u));
				return r;
			}
			case "GetMonthCardRechargeByCardID": {
				JsonObject c = find("monthCards", "id", i(p, "CardID"));
				if (c == null || num(c, "UserId") != num(u, "UserId")) return fail("月卡不存在");
				JsonObject o = card(c, u);
				r.add("MonthCardItems", o.get("items"));
				r.add("supportmethod", o.get("supportmethod"));
				return r;
			}
			case "BindMonthCard": {
				JsonObject c = find("monthCards", "cardNo", s(p, "CardNo"));
				if (c == null) return fail("月卡不存在");
				if (num(c, "UserId") != 0 && num(c, "UserId") != num(u, "UserId")) return fail("该月卡已被绑定");
				if (!str(c, "carNo").equalsIgnoreCase(s(p, "CarNo").trim())) return fail("车牌号与月卡不符");
				boolean hasDefault = false;
				for (JsonObject x : arr("monthCards")) hasDefault |= num(x, "UserId") == num(u, "UserId") && x.get("IsDefault").getAsBoolean();
				c.addProperty("UserId", num(u, "UserId"));
				c.addProperty("IsDefault", !hasDefault);
				return r;
			}
			case "GetParkFee": {
				JsonObject in = null;
				String key = s(p, "CarNo").trim();
				for (JsonObject x : arr("parking"))
					if (!key.isEmpty() && key.equalsIgnoreCase(str(x, i(p, "PayType") == 2 ? "TempCardNo" : "CarNo"))) in = x;
				if (in == null) return fail("未找到该车辆的在场记录");
				r.addProperty("MCardID", num(in, "MCardID"));
				r.addProperty("CurInID", num(in, "CurInID"));
				r.addProperty("CarNo", str(in, "CarNo"));
				r.addProperty("InTime", fmt(in.get("InTimeMs").getAsLong()));
				r.addProperty("Amount", parkFee(in));
				return r;
			}
			case "GetParkFeeRecords": {
				JsonArray l = new JsonArray();
				for (JsonObject x : arr("parkFeeRecords"))
					if (num(x, "UserId") == num(u, "UserId")) {
						JsonObject o = new JsonObject();
						for (String k : new String[]{"CarNo", "Amount", "PayTime"}) o.add(k, x.get(k));
						l.add(o);
					}
				r.add("List", l);
				return r;
			}
			// ---- doors
			case "GetBleInfoList": {
				JsonArray l = new JsonArray();
				for (JsonObject d : doors(client)) {
					JsonObject o = new JsonObject();
					for (String k : new String[]{"MacAddress", "DoorNumber", "BleName", "DoorModel"}) o.add(k, d.get(k));
					l.add(o);
				}
				r.add("List", l);
				return r;
			}
			case "GetDoorAuthList": {
				JsonArray l = new JsonArray();
				for (JsonObject d : doors(client)) {
					JsonObject o = new JsonObject();
					o.addProperty("DoorName", str(d, "DoorName"));
					o.addProperty("ValidFrom", str(client, "ValidFrom"));
					o.addProperty("ValidTo", str(client, "ValidTo"));
					l.add(o);
				}
				r.add("List", l);
				return r;
			}
			case "GetDoorsListenStatus": {
				if (client == null) return notBound();
				JsonArray l = new JsonArray();
				for (JsonObject d : doors(client)) {
					JsonObject o = new JsonObject();
					o.addProperty("HouseName", str(d, "DoorName"));
					o.addProperty("IsListen", u.getAsJsonArray("ListenDoors").contains(d.get("DoorNumber")));
					o.addProperty("BuildID", num(d, "BuildID"));
					o.addProperty("DoorNumber", str(d, "DoorNumber"));
					o.addProperty("DoorType", num(d, "DoorType"));
					o.addProperty("IsBuild", d.get("IsBuild").getAsBoolean());
					l.add(o);
				}
				r.add("KeyHouses", l);
				return r;
			}
			case "SetDoorListenStatus": {
				JsonObject d = door(client, s(p, "DoorNumber"));
				if (d == null) return fail("您没有该门的权限");
				JsonArray ls = u.getAsJsonArray("ListenDoors");
				boolean listen = p.containsKey("islisten") ? p.get("islisten").getAsBoolean() : !ls.contains(d.get("DoorNumber"));
				ls.remove(d.get("DoorNumber"));
				if (listen) ls.add(d.get("DoorNumber"));
				r.addProperty("IsListen", listen);
				return r;
			}
			case "CreateQRCode":
				if (client == null) return notBound();
				long slot = System.currentTimeMillis() / 10000;
				r.addProperty("QRCode", "JZ" + num(client, "PeopleID") + "-" + slot + "-" + hash(str(client, "ClientCode") + slot).substring(0, 8));
				return r;
			case "GetOpenPwd": {
				JsonObject d = door(client, s(p, "DoorNumber"));
				if (d == null) return fail("您没有该门的权限");
				long slot10 = System.currentTimeMillis() / 600000;
				r.addProperty("OpenPwd", String.format("%06d", Long.parseLong(hash(str(d, "DoorNumber") + "|" + num(u, "UserId") + "|" + slot10).substring(0, 8), 16) % 1000000));
				return r;
			}
			case "GetDoorsAuthPool": {
				r.addProperty("ServerTime", fmt(System.currentTimeMillis()));
				JsonObject d = door(client, s(p, "DoorNumber"));
				if (d == null) {
					JsonObject f = fail("您没有该门的权限");
					f.add("ServerTime", r.get("ServerTime"));
					return f;
				}
				JsonArray l = new JsonArray();
				for (JsonObject a : arr("authPool"))
					if (str(a, "DoorNumber").equals(str(d, "DoorNumber"))) {
						JsonObject o = new JsonObject();
						for (String k : new String[]{"Guid", "OpenPwd", "InnerNumber", "SyncType"}) o.add(k, a.get(k));
						o.addProperty("ValidFrom", str(a, "ValidFrom").isEmpty() ? "" : String.valueOf(parseTime(str(a, "ValidFrom")) / 1000));
						o.addProperty("ValidTo", str(a, "ValidTo").isEmpty() ? "" : String.valueOf(parseTime(str(a, "ValidTo")) / 1000));
						l.add(o);
					}
				r.add("AuthPoolList", l);
				r.addProperty("PwdType", num(d, "PwdType"));
				return r;
			}
			case "AuthConfirm": {
				List<String> guids = list(p.get("authpoollist"));
				int n = 0;
				for (Iterator<JsonElement> it = data.getAsJsonArray("authPool").iterator(); it.hasNext(); ) {
					JsonObject a = it.next().getAsJsonObject();
					if (str(a, "DoorNumber").equals(s(p, "DoorNumber")) && guids.contains(str(a, "Guid"))) { it.remove(); n++; }
				}
				r.addProperty("Count", n);
				return r;
			}
			case "CreateOpenDoorRecords": {
				JsonElement rl = p.get("recordslist");
				if (rl != null && rl.isJsonPrimitive()) rl = JsonParser.parseString(rl.getAsString());
				int n = 0;
				if (rl != null && rl.isJsonArray()) for (JsonElement e : rl.getAsJsonArray()) {
					JsonObject o = e.getAsJsonObject().deepCopy();
					o.addProperty("UserId", num(u, "UserId"));
					data.getAsJsonArray("openDoorRecords").add(o);
					n++;
				}
				r.addProperty("Count", n);
				return r;
			}
			case "GetOpenDoorRecords": {
				List<JsonObject> l = new ArrayList<>();
				for (JsonObject x : arr("openDoorRecords")) if (num(x, "UserId") == num(u, "UserId")) l.add(x);
				l.sort((a, b) -> str(b, "OpenDoorTime").compareTo(str(a, "OpenDoorTime")));
				JsonArray out = new JsonArray();
				String[] ways = {"开门成功", "手机开门成功", "IC卡开门成功", "密码开门成功"};
				for (JsonObject x : l) {
					JsonObject d = find("doors", "DoorNumber", str(x, "DoorNumber"));
					JsonObject o = new JsonObject();
					o.addProperty("DoorName", d == null ? str(x, "DoorNumber") : str(d, "DoorName"));
					o.addProperty("OpenTime", str(x, "OpenDoorTime"));
					int t = num(x, "OpenDoorType");
					o.addProperty("OpenResult", num(x, "ConnectType") == 2 ? "Wi-Fi开门成功" : ways[t >= 0 && t < 4 ? t : 0]);
					out.add(o);
				}
				r.add("List", out);
				return r;
			}
		}
		// An unknown method gets an ordinary 200 reply with IsSuccess false. An ASMX service would
		// answer an unrecognised SOAPAction with a SOAP fault instead.
		return fail("未知方法: " + m);
	}

	private String wifiOpen(String userId, String doorNumber, String ekey) {
		JsonObject u = find("users", "UserId", userId == null || !userId.trim().matches("\\d+") ? -1 : Integer.parseInt(userId.trim()));
		JsonObject c = u == null ? null : client(str(u, "ClientCode"));
		JsonObject d = door(c, doorNumber);
		if (d == null || ekey != null && !ekey.equals(ekey(c))) return "1001";
		if (!d.get("Online").getAsBoolean()) return "1002";
		JsonObject o = new JsonObject();
		o.addProperty("UserId", num(u, "UserId"));
		o.addProperty("DoorNumber", str(d, "DoorNumber"));
		o.addProperty("ConnectType", 2);
		o.addProperty("OpenDoorType", 1);
		o.addProperty("OpenDoorTime", fmt(System.currentTimeMillis()));
		data.getAsJsonArray("openDoorRecords").add(o);
		return "1003";
	}

	private JsonObject login(Map<String, JsonElement> p) {
		JsonObject u = null;
		if (i(p, "LoginType") == 3) {
			JsonObject c = client(s(p, "ClientCode").replace(" ", ""));
			if (c == null) return fail("客户号不存在");
			for (JsonObject x : arr("users")) if (str(x, "ClientCode").equals(str(c, "ClientCode"))) u = x;
			if (u == null) {
				u = new JsonObject();
				u.addProperty("UserId", nextId("users", "UserId"));
				u.addProperty("UserName", "");
				u.addProperty("Password", "");
				u.addProperty("CustomerName", str(c, "CustomerName"));
				u.addProperty("PhoneNum", "");
				u.addProperty("ClientCode", str(c, "ClientCode"));
				u.addProperty("IsCompanyMember", false);
				u.addProperty("IsNewCustomer", true);
				u.add("ListenDoors", new JsonArray());
				data.getAsJsonArray("users").add(u);
			}
		} else {
			String name = s(p, "UserName").isEmpty() ? s(p, "PhoneNumber") : s(p, "UserName");
			for (JsonObject x : arr("users"))
				if (!name.isEmpty() && (name.equals(str(x, "UserName")) || name.equals(str(x, "PhoneNum")))) u = x;
			if (u == null || str(u, "Password").isEmpty() || !str(u, "Password").equals(s(p, "Password"))) return fail("用户名或密码错误");
		}
		u.addProperty("RegistrationId", s(p, "RegistrationId"));
		u.addProperty("DeviceType", i(p, "DeviceType"));
		JsonObject c = client(str(u, "ClientCode"));
		JsonObject r = ok();
		r.addProperty("UserId", num(u, "UserId"));
		r.addProperty("Title", c == null ? "" : str(community(u), "CommunityName"));
		r.addProperty("CustomerName", str(u, "CustomerName"));
		r.addProperty("PhoneNum", str(u, "PhoneNum"));
		r.addProperty("ClientCode", str(u, "ClientCode"));
		r.addProperty("PeopleType", c == null ? 0 : num(c, "PeopleType"));
		r.addProperty("PeopleID", c == null ? 0 : num(c, "PeopleID"));
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("Signaling").entrySet()) r.add(e.getKey(), e.getValue());
		r.addProperty("IsCompanyMember", u.get("IsCompanyMember").getAsBoolean());
		r.addProperty("IsNewCustomer", u.get("IsNewCustomer").getAsBoolean());
		r.addProperty("CommunityID", c == null ? 0 : num(c, "CommunityID"));
		r.addProperty("PropertyCompanyID", data.get("PropertyCompanyID").getAsInt());
		return r;
	}

	// ---------------------------------------------------------------- helpers on the data

	private JsonObject payReply(String m, JsonObject x, JsonObject r) {
		String pid = String.valueOf(num(x, "PaymentId"));
		String amount = money(x.get("Amount").getAsDouble());
		r.addProperty("PaymentId", num(x, "PaymentId"));
		if (m.contains("Wft")) {
			r.addProperty("TokenID", "WFT" + hash("wft|" + pid + "|" + amount).substring(0, 24));
		} else if (m.contains("Ali")) {
			String spec = "partner=\"" + str(data, "AliPartner") + "\"&out_trade_no=\"" + pid + "\"&subject=\"" + str(x, "Subject")
					+ "\"&body=\"" + str(x, "Subject") + "\"&total_fee=\"" + amount + "\"&notify_url=\"" + BASE + "notify/alipay.html\""
					+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
			r.addProperty("OrderSpec", spec);
			r.addProperty("Sign", Base64.getEncoder().encodeToString(hash(spec).getBytes(StandardCharsets.UTF_8)));
			r.addProperty("SignType", "RSA");
			r.addProperty("PaymentNumber", pid);
			r.addProperty("Subject", str(x, "Subject"));
			r.addProperty("PayTotal", x.get("Amount").getAsDouble());
		} else {
			r.addProperty("TN", String.valueOf(Long.parseLong(hash("tn|" + pid + "|" + amount).substring(0, 12), 16)));
		}
		return r;
	}

	private JsonObject newPayment(JsonObject u, int type, String subject, double amount) {
		JsonObject x = new JsonObject();
		x.addProperty("PaymentId", nextId("payments", "PaymentId"));
		x.addProperty("UserId", num(u, "UserId"));
		x.addProperty("Type", type);
		x.addProperty("UseIntegral", 0);
		x.addProperty("Subject", subject);
		x.addProperty("Amount", Math.round(amount * 100) / 100.0);
		x.addProperty("CreateTime", fmt(System.currentTimeMillis()));
		data.getAsJsonArray("payments").add(x);
		return x;
	}

	private JsonObject payment(JsonObject u, int id) {
		JsonObject x = find("payments", "PaymentId", id);
		return x != null && num(x, "UserId") == num(u, "UserId") ? x : null;
	}

	private JsonObject card(JsonObject c, JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", num(c, "id"));
		o.addProperty("cardNo", str(c, "cardNo"));
		o.addProperty("carNo", str(c, "carNo"));
		StringBuilder items = new StringBuilder();
		for (int k = 1; k <= 12; k++) items.append(k > 1 ? "," : "").append(money(c.get("MonthPrice").getAsDouble() * k));
		o.addProperty("items", items.toString());
		o.addProperty("supportmethod", str(community(u), "ParkPaymentMethods"));
		return o;
	}

	private static double parkFee(JsonObject in) {
		long minutes = (System.currentTimeMillis() - in.get("InTimeMs").getAsLong()) / 60000;
		return num(in, "MCardID") != 0 ? 0 : ((minutes + 59) / 60) * in.get("HourPrice").getAsDouble();
	}

	private List<JsonObject> doors(JsonObject client) {
		List<JsonObject> l = new ArrayList<>();
		if (client == null) return l;
		for (JsonObject d : arr("doors")) {
			if (num(d, "CommunityID") != num(client, "CommunityID")) continue;
			boolean ok = !d.get("IsBuild").getAsBoolean();
			for (JsonObject h : arr("houses"))
				ok |= str(h, "ClientCode").equals(str(client, "ClientCode")) && num(h, "BuildID") == num(d, "BuildID");
			if (ok) l.add(d);
		}
		return l;
	}

	private JsonObject door(JsonObject client, String number) {
		for (JsonObject d : doors(client)) if (str(d, "DoorNumber").equals(number)) return d;
		return null;
	}

	private JsonObject newsItem(JsonObject n) {
		JsonObject o = new JsonObject();
		o.addProperty("Title", str(n, "Title"));
		o.addProperty("Date", netDate(parseTime(str(n, "Date"))));
		o.addProperty("Content", str(n, "Content"));
		o.addProperty("BriefContent", str(n, "BriefContent"));
		o.addProperty("PicUrl", str(n, "PicUrl").isEmpty() ? "" : abs(str(n, "PicUrl")));
		o.addProperty("ContentID", num(n, "ContentID"));
		boolean act = n.has("IsActivity") && n.get("IsActivity").getAsBoolean();
		o.addProperty("IsActivity", act);
		o.addProperty("ActivityBeginTime", act ? netDate(parseTime(str(n, "ActivityBeginTime"))) : "");
		o.addProperty("ActivityEndTime", act ? netDate(parseTime(str(n, "ActivityEndTime"))) : "");
		o.addProperty("CategoryName", str(n, "CategoryName"));
		return o;
	}

	private static int signed(JsonObject n) {
		int c = 0;
		if (n.has("Signups")) for (JsonElement e : n.getAsJsonArray("Signups")) c += num(e.getAsJsonObject(), "Number");
		return c;
	}

	private static JsonObject signup(JsonObject n, JsonObject u) {
		if (n.has("Signups")) for (JsonElement e : n.getAsJsonArray("Signups"))
			if (num(e.getAsJsonObject(), "UserId") == num(u, "UserId")) return e.getAsJsonObject();
		return null;
	}

	private JsonArray page(List<JsonObject> l, int pageIndex, java.util.function.Function<JsonObject, JsonObject> f) {
		int size = data.get("PageSize").getAsInt();
		JsonArray a = new JsonArray();
		for (int k = Math.max(0, pageIndex) * size; k < l.size() && k < (Math.max(0, pageIndex) + 1) * size; k++) a.add(f.apply(l.get(k)));
		return a;
	}

	private JsonObject user(Map<String, JsonElement> p) {
		JsonElement e = p.get("userid");
		if (e == null || e.isJsonNull()) return null;
		String v = e.getAsString().trim();
		return v.matches("\\d+") ? find("users", "UserId", Integer.parseInt(v)) : null;
	}

	private JsonObject byName(String name) {
		return name.isEmpty() ? null : find("users", "UserName", name);
	}

	private JsonObject client(String code) {
		return code == null || code.isEmpty() ? null : find("clients", "ClientCode", code);
	}

	private JsonObject community(JsonObject u) {
		JsonObject c = client(str(u, "ClientCode"));
		JsonObject x = c == null ? null : find("communities", "CommunityID", num(c, "CommunityID"));
		return x != null ? x : arr("communities").get(0);
	}

	private static String ekey(JsonObject c) {
		return "-b&-" + (c == null ? 0 : num(c, "PeopleType")) + "-" + (c == null ? 0 : num(c, "PeopleID")) + "-";
	}

	private List<JsonObject> arr(String name) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(name)) l.add(e.getAsJsonObject());
		return l;
	}

	private JsonObject find(String name, String key, Object value) {
		for (JsonObject o : arr(name)) {
			JsonElement e = o.get(key);
			if (e != null && !e.isJsonNull() && (value instanceof Integer ? e.getAsInt() == (Integer) value : e.getAsString().equals(value))) return o;
		}
		return null;
	}

	private int nextId(String name, String key) {
		int max = 0;
		for (JsonObject o : arr(name)) max = Math.max(max, num(o, key));
		return max + 1;
	}

	// ---------------------------------------------------------------- small helpers

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("IsSuccess", true);
		r.addProperty("ErrorMessage", "");
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("IsSuccess", false);
		r.addProperty("ErrorMessage", msg);
		return r;
	}

	private static JsonObject notBound() {
		JsonObject r = fail("请先绑定客户号");
		r.addProperty("IsRightUser", false);
		return r;
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static String s(Map<String, JsonElement> p, String k) {
		JsonElement e = p.get(k.toLowerCase());
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int i(Map<String, JsonElement> p, String k) {
		String v = s(p, k).trim();
		return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
	}

	private static double d(Map<String, JsonElement> p, String k) {
		String v = s(p, k).trim();
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	/** A JSON array, a JSON array written as text ("['1','2']") or a comma list. */
	private static List<String> list(JsonElement e) {
		List<String> l = new ArrayList<>();
		if (e == null || e.isJsonNull()) return l;
		if (e.isJsonPrimitive()) {
			String t = e.getAsString().trim();
			if (!t.startsWith("[")) {
				for (String x : t.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
				return l;
			}
			e = JsonParser.parseString(t);
		}
		for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
		return l;
	}

	private static String abs(String url) {
		return url.startsWith("http") ? url : BASE + url.replaceFirst("^/", "");
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String fmt(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "/Date(ms+zone)/"; anything else is now. */
	private static long parseTime(String t) {
		try {
			if (t.contains("(")) return Long.parseLong(t.substring(t.indexOf('(') + 1).split("[+\\-)]")[0]);
			return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	/** .NET JSON date in the estate's zone, e.g. /Date(1716166800000+0800)/ */
	private static String netDate(long ms) {
		return "/Date(" + ms + "+0800)/";
	}

	private static int cmpVer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int p = k < x.length ? parseInt(x[k]) : 0, q = k < y.length ? parseInt(y[k]) : 0;
			if (p != q) return p - q;
		}
		return 0;
	}

	private static int parseInt(String s) {
		String d = s.replaceAll("\\D", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	private static String hash(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
