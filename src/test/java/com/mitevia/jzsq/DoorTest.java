/*
 * Robolectric tests that drive the door-opening screens end to end against StubServer. setUp
 * resets the static login and door state in StaticBean, reports BLE support with scan and connect
 * permissions, and builds an AppHost that binds the BLE service. Tests start screens through the
 * host, click views, and move time forward with settle, which also starts any activity the app
 * asked for. The inner Lock class plays a GATT peripheral: it sits between the shadow connection
 * and the app's callback and records every write. Assertions read view texts, dialogs, toasts,
 * popups, decoded QR codes, and the records StubServer keeps.
 */
package com.mitevia.jzsq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.mitevia.jzsq.util.OrderUtil.*;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mitevia.jzsq.activity.*;
import com.mitevia.jzsq.activity.opendoor.*;
import com.mitevia.jzsq.bean.*;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.standard.*;
import com.mitevia.jzsq.util.*;
import com.sqt.JBactivity.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DoorTest {
	final Application app = RuntimeEnvironment.getApplication();
	AppHost host;
	BluetoothAdapter adapter;

	@Before
	public void setUp() {
		// The server is started before anything the app sends, because setUp's login state and
		// several tests read StubServer.data() directly.
		StubServer.start();
		StaticBean.URL = app.getString(R.string.URL);
		StaticBean.baseurl1 = app.getString(R.string.baseurl);
		AppStatusManager.getInstance().setAppStatus(2);
		// Each test starts as user 1 with this EKey; tests that change the user or key call login
		// again or assign StaticBean.EKey.
		login("1", "-b&-1-1001-", false);
		// StaticBean keeps static state, so these are reset to give every test an empty door list
		// and an unregistered service flag.
		StaticBean.bleInfoList.clear();
		StaticBean.isBluetoothServiceRegistered = false;
		// The app checks for the BLE feature and the runtime permissions before scanning, so both
		// are granted up front.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
		// The adapter is left as created here; scan() enables it, and checksBeforeScan depends on
		// it still being off at first.
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Created last, because its constructor binds BluetoothLeService, which runs against the
		// permissions and feature set above.
		host = new AppHost();
	}

	/** What LoginActivity stores. */
	static void login(String id, String ekey, boolean company) {
		StaticBean.USERID = id;
		StaticBean.LOGINBOO = true;
		StaticBean.EKey = ekey;
		StaticBean.IsCompanyMember = company;
	}

	/** The utils read the top screen through ActivityManager. */
	void onTop(Class<?> cls) {
		// Builds a single task whose top activity is cls; setTasks replaces the list, so callers
		// set it again after every screen change.
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(app, cls);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(t));
	}

	/**
	 * Unlike AppHost.texts, keeps empty TextViews and still descends into hidden groups, skipping
	 * only hidden TextViews; the depth-first order gives lists such as "[请选择, JZ-D0001, JZ-D0201,
	 * 取消]".
	 */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	static List<JsonObject> records(String door) {
		List<JsonObject> l = new ArrayList<>();
		// Matches on the quoted id anywhere in the record's JSON, so a record counts if any key or
		// string value equals the id exactly; results keep the server's order.
		for (JsonElement e : StubServer.data().getAsJsonArray("openDoorRecords"))
			if (e.toString().contains("\"" + door + "\"")) l.add(e.getAsJsonObject());
		return l;
	}

	static String dialog() {
		// Fails with a NullPointerException when no dialog has been shown.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
	}

	static String toast() {
		// String.valueOf turns a missing toast into "null" rather than failing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	String popup() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		// Returns "" when there is no popup or it has been dismissed, which the tests use to check
		// that the popup closed.
		return p == null || !p.isShowing() ? "" : String.valueOf(texts(p.getContentView()));
	}

	static String qr(ImageView iv) throws Exception {
		// Only works when the ImageView holds a BitmapDrawable; decode throws if no QR code is
		// found in the pixels.
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	static UUID uuid(String s) {
		// Expands a 16-bit Bluetooth id into the standard base UUID, e.g. "ffe1" becomes
		// 0000ffe1-0000-1000-8000-00805f9b34fb.
		return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
	}

	/** Plays a door lock: service FFE0 with characteristic FFE1 (write, notify); records what the app writes. */
	class Lock extends BluetoothGattCallback {
		final BluetoothDevice device;
		/**
		 * Hex of every characteristic write on this lock, appended in order across the whole
		 * connection.
		 */
		final StringBuilder written = new StringBuilder();
		BluetoothGatt gatt;
		/**
		 * Real events reach the app only through this field, after Lock has seen them.
		 */
		BluetoothGattCallback app; // the service's callback
		BluetoothGattCharacteristic ch;

		Lock(String mac, String name) {
			device = adapter.getRemoteDevice(mac);
			shadowOf(device).setName(name);
		}

		void advertise() {
			// Delivers one advertisement, RSSI -50 with an empty scan record, to the app's
			// registered LE scan callback; the scan must already be running.
			shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
		}

		/** Answers the app's newest GATT connection and lets it find the services. */
		void accept() {
			List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
			// Takes the newest connection, so after a retry such as the error-133 case the second
			// attempt is the one answered.
			gatt = gatts.get(gatts.size() - 1);
			ShadowBluetoothGatt sg = shadowOf(gatt);
			BluetoothGattService svc = new BluetoothGattService(uuid("ffe0"), 0);
			// Properties 8|16 are PROPERTY_WRITE|PROPERTY_NOTIFY; permissions 16|1 are
			// PERMISSION_WRITE|PERMISSION_READ.
			ch = new BluetoothGattCharacteristic(uuid("ffe1"), 8 | 16, 16 | 1); // write|notify
			// 2902 is the standard Client Characteristic Configuration descriptor, through which a
			// client turns notifications on.
			ch.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), 16 | 1));
			svc.addCharacteristic(ch);
			sg.addDiscoverableService(svc);
			// The app's callback is saved and Lock is installed before notifyConnection, so every
			// event from then on passes through Lock.
			app = sg.getGattCallback();
			sg.setGattCallback(this);
			sg.notifyConnection(device.getAddress());
		}

		/** One notification each: hex frames (model 4) or text (model 1). */
		void reply(String... parts) {
			// A one-character part is sent as its ASCII byte ("6" becomes 0x36); anything longer
			// is read as hex ("7C" becomes the single byte 0x7C).
			for (String p : parts) app.onCharacteristicChanged(gatt, ch, p.length() > 1 ? hexString2Bytes(p) : p.getBytes());
		}

		public void onConnectionStateChange(BluetoothGatt g, int s, int n) { app.onConnectionStateChange(g, s, n); }
		public void onServicesDiscovered(BluetoothGatt g, int s) { app.onServicesDiscovered(g, s); }
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app.onDescriptorWrite(g, d, s); }
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
			// Recorded before forwarding, so written already holds the bytes when the app reacts
			// to the write.
			written.append(bytes2HexString(c.getValue()));
			app.onCharacteristicWrite(g, c, s);
		}
	}

	OpenDoorActivity openDoorScreen() {
		// Starts loading the door list, which settle lets finish; the model-4 test checks that
		// bleInfoList holds 3 entries afterwards.
		CommonUtils.getBluetoothAddress();
		OpenDoorActivity a = host.start(OpenDoorActivity.class, null);
		onTop(OpenDoorActivity.class);
		host.settle(1000);
		return a;
	}

	/** Taps the open button, lets the locks advertise and runs the 3.5 s scan. */
	void scan(Activity a, int button, Lock... locks) {
		// Enabling first means the click scans at once instead of asking the user to turn
		// Bluetooth on.
		shadowOf(adapter).setEnabled(true);
		a.findViewById(button).performClick();
		// Advertising only works after the click, because the scan callback is registered by it.
		for (Lock l : locks) l.advertise();
		// 3600 ms covers the 3.5 s scan plus one settle step.
		host.settle(3600);
	}

	@Test
	public void openDoorScreenShowsQrCodeAndDoors() throws Exception {
		ListView lv = host.start(ServiceActivity.class, null).findViewById(R.id.base_listview);
		// Opens the first service entry, then waits up to 2 s for the door screen the app starts.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		OpenDoorActivity a = (OpenDoorActivity) host.until(OpenDoorActivity.class, 2000);
		host.settle(1000);
		ImageView iv = a.findViewById(R.id.ivQRCode);
		String code = qr(iv);
		assertTrue(code, code.startsWith("JZ1001-"));
		// The screen sets full brightness (1f) while the code is shown.
		assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
		Object shown = iv.getDrawable();
		host.settle(10000);
		// After 10 s the QR image has been replaced by a new drawable object; its content is not
		// compared.
		assertNotSame(shown, iv.getDrawable());

		GridView grid = a.findViewById(R.id.gridview_QR);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("[翠湖花园南大门, 呼叫接听：已关闭]", texts(grid.getChildAt(0)).toString());
		grid.getChildAt(0).findViewById(R.id.v_tv_listen).performClick();
		host.settle(1000);
		// Turning listening on for the first door is saved to the first user's ListenDoors on
		// StubServer.
		assertEquals("[\"D0101\",\"D0001\"]", StubServer.data().getAsJsonArray("users").get(0).getAsJsonObject().get("ListenDoors").toString());
		assertEquals("[翠湖花园南大门, 呼叫接听：已开启]", texts(grid.getChildAt(0)).toString());

		grid.getChildAt(1).findViewById(R.id.v_tv_wifi_open).performClick();
		host.settle(1000);
		assertEquals("WIFI操作开门硬件成功", toast());
		// One WiFi open leaves two records in total across D0101 and D0001.
		assertEquals(2, records("D0101").size() + records("D0001").size());

		a.findViewById(R.id.top_img_menu).performClick();
		// settle returns the newest activity the app started, here the history screen.
		Activity s = host.settle(1000);
		assertTrue(s instanceof OpenDoorHistoryActivity && AppHost.texts(s).toString().contains("1栋单元门"));
		a.findViewById(R.id.layout_authormanager).performClick();
		s = host.settle(1000);
		assertTrue(s instanceof AuthorManagerActivity && AppHost.texts(s).contains("有效期：2024-01-01 至 2030-12-31"));
	}

	@Test
	public void wifiResultsNoDoorsNotBoundAndCompanyMember() {
		OpenDoorActivity a = openDoorScreen();
		GridView grid = a.findViewById(R.id.gridview_QR);
		// The third door's WiFi open fails on StubServer; with the second door, a changed EKey
		// gives the key-mismatch toast instead.
		grid.getChildAt(2).findViewById(R.id.v_tv_wifi_open).performClick();
		host.settle(1000);
		assertEquals("WIFI操作开门硬件失败", toast());
		StaticBean.EKey = "-b&-2-1002-";
		grid.getChildAt(1).findViewById(R.id.v_tv_wifi_open).performClick();
		host.settle(1000);
		assertEquals("WIFI钥匙不匹配(未授权)", toast());

		login("3", "-b&-1-2001-", true);
		a.findViewById(R.id.layout_authormanager).performClick();
		// The company-member check shows its toast synchronously, so no settle is needed.
		assertEquals("您不能使用该功能，如有疑问请联系管理员", toast());

		// JsonObject.add replaces the existing "doors" member, so StubServer now returns no doors.
		StubServer.data().add("doors", new JsonArray());
		OpenDoorActivity none = host.start(OpenDoorActivity.class, null);
		host.settle(1000);
		assertTrue(dialog().contains("您没有开门权限，如有疑问请联系管理处"));
		// CommonUtils.tvConfirm is the confirm button of the dialog just shown; pressing it
		// finishes the screen.
		CommonUtils.tvConfirm.performClick();
		assertTrue(none.isFinishing());

		login("2", "-b&-0-0-", false);
		host.start(OpenDoorActivity.class, null);
		host.settle(1000);
		assertTrue(dialog().contains("您还没有绑定客户号，绑定后才能使用此功能"));
	}

	@Test
	public void bluetoothOpensModel4DoorWithAuthFrame() throws Exception {
		OpenDoorActivity a = openDoorScreen();
		assertEquals(3, StaticBean.bleInfoList.size());
		Lock lock = new Lock("11:22:33:44:55:66", "C8:FD:19:00:01:01"), stranger = new Lock("11:22:33:44:55:77", "JZ-X");
		scan(a, R.id.layout_opendoor, lock, stranger);
		// A lock whose name matches no known door is never connected to.
		assertTrue(shadowOf(stranger.device).getBluetoothGatts().isEmpty());
		lock.accept();
		host.settle(1500);
		String frame = checkAndGetData(lock.written.toString());
		// checkAndGetData returns its input unchanged here, so the app wrote exactly one complete
		// frame and nothing else.
		assertEquals(lock.written.toString(), frame);
		List<OpenDoorOrderBean> orders = parseOrder(frame); // password, IC card, open, time
		assertEquals("3 6 9 10 ", types(orders));
		// The password order carries the hex of "135790" followed by 8 more bytes.
		assertTrue(orders.get(0).getExtra().matches(toHexString("135790") + "[0-9A-F]{16}"));
		assertEquals(toHexString("A1B2C3D4"), orders.get(1).getExtra());

		lock.reply("AA550200130B0E664A2A880841", "3142324333443400090106", "7C"); // a stored IC card opening, then success
		host.settle(1000);
		assertEquals("[开门成功]", popup());
		host.settle(2500);
		// The success popup closes on its own within the further 2.5 s.
		assertEquals("", popup());
		assertEquals(0, StubServer.data().getAsJsonArray("authPool").size());
		List<JsonObject> recs = records("D0101"); // by card, by phone
		assertEquals(2, recs.size());
		// The card record's time is the lock-reported time run through processTime, which turns
		// hex seconds into a formatted date.
		assertEquals("2 A1B2C3D4 " + processTime("664A2A88"), recs.get(0).get("OpenDoorType") + " "
				+ recs.get(0).get("OpenInnerNumber").getAsString() + " " + recs.get(0).get("OpenDoorTime").getAsString());
		assertEquals("31", recs.get(1).get("ConnectType").getAsString() + recs.get(1).get("OpenDoorType"));
	}

	static String types(List<OpenDoorOrderBean> orders) {
		String t = "";
		// Each type is followed by a space, giving e.g. "3 6 9 10 ".
		for (OpenDoorOrderBean o : orders) t += o.getOrderType() + " ";
		return t;
	}

	/** Picks a door in the list shown when several doors answer the scan. */
	static void pick(String name) {
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(lv.getAdapter().getItem(i))) lv.performItemClick(null, i, i);
	}

	@Test
	public void oneTouchButtonOpensModel1And3DoorsPickedFromSeveral() {
		SharedUtil.setSharedOneTouchMenu(app, "20"); // the menu codes AppController stored at the start
		SharedUtil.setIsCommonVersion(app, false);
		LoginActivity.logins = 1;
		login("0", "-b&-0-0-", false);
		Activity l = host.start(LoginActivity.class, null);
		((EditText) l.findViewById(R.id.edtmail)).setText("zhangsan");
		((EditText) l.findViewById(R.id.edtpwd)).setText("123456");
		l.findViewById(R.id.btnLogin).performClick();
		// Login runs against StubServer; up to 8 s are allowed for the tab screen to appear.
		TabMainActivity tabs = (TabMainActivity) host.until(TabMainActivity.class, 8000);
		onTop(TabMainActivity.class);
		host.settle(1000);
		assertEquals(3, StaticBean.bleInfoList.size()); // filled after login
		Lock gate = new Lock("C8:FD:19:00:00:01", "JZ-D0001"), unit2 = new Lock("11:22:33:44:55:88", "C8:FD:19:00:02:01");
		scan(tabs, R.id.ll_menu1, gate, unit2);
		// Both advertising locks are offered with their door names between the title and cancel
		// entries.
		assertEquals("[请选择, JZ-D0001, JZ-D0201, 取消]", dialog());
		pick("JZ-D0001");
		gate.accept();
		host.settle(1000);
		// For this door the app writes the EKey's ASCII bytes as they are, not a framed order.
		assertEquals(bytes2HexString("-b&-1-1001-".getBytes()), gate.written.toString());
		gate.reply("6");
		host.settle(500);
		assertEquals("[开门成功]", popup());
		host.settle(3000);
		// get(1) is the record this open adds after the one already on StubServer for D0001.
		assertEquals(1, records("D0001").get(1).get("ConnectType").getAsInt());
		scan(tabs, R.id.ll_menu1, gate, unit2);
		pick("JZ-D0201");
		unit2.accept();
		host.settle(1000);
		assertEquals("[开门成功]", popup());
		// For the second door the written bytes, read back as text, start with "05".
		assertTrue(new String(hexString2Bytes(unit2.written.toString())).startsWith("05"));
		host.settle(1000);
		assertEquals(3, records("D0201").get(0).get("ConnectType").getAsInt());
	}

	@Test
	public void lockRepliesShowInPopupAndFailureOffersPassword() {
		OpenDoorActivity a = openDoorScreen();
		Lock gate = new Lock("C8:FD:19:00:00:01", "JZ-D0001"), unit = new Lock("11:22:33:44:55:66", "C8:FD:19:00:01:01");
		// Each case runs its own scan and connection; the extra 2.5 s settle lets the popup close
		// before the next scan.
		String[][] cases = {{"4", "[门禁机未授权]"}, {"5", "[开门失败]"}};
		for (String[] c : cases) {
			scan(a, R.id.layout_opendoor, gate);
			gate.accept();
			host.settle(1000);
			gate.reply(c[0]);
			host.settle(100);
			assertEquals(c[1], popup());
			host.settle(2500);
		}
		// Neither failure adds a record for D0001.
		assertEquals(1, records("D0001").size());
		scan(a, R.id.layout_opendoor, unit);
		unit.accept();
		host.settle(1000);
		unit.reply("AA5502000309010514");
		host.settle(2000);
		// A six-digit number is offered in the popup after this reply, and two entries are then in
		// authPool.
		assertTrue(popup(), popup().matches("\\[.*\\d{6}.*\\]"));
		assertEquals(2, StubServer.data().getAsJsonArray("authPool").size());
		assertTrue(records("D0101").isEmpty());
	}

	@Test
	public void tapBeforeServiceConnectsStillOpensAndLateResultIsIgnored() throws Exception {
		CommonUtils.getBluetoothAddress();
		// Polls for up to 5 s until the door list has loaded.
		for (int i = 0; i < 50 && StaticBean.bleInfoList.isEmpty(); i++) host.settle(100);
		java.lang.reflect.Field f = OpenDoorBluetoothUtil.class.getDeclaredField("mBluetoothLeService");
		f.setAccessible(true);
		// Clears the static service field through reflection so the tap happens before the service
		// binding arrives.
		f.set(null, null); // as on a fresh start
		// Stops short of visible(), which setup() would also run.
		OpenDoorActivity a = Robolectric.buildActivity(OpenDoorActivity.class).create().start().resume().get(); // not yet visible
		onTop(OpenDoorActivity.class);
		Lock gate = new Lock("C8:FD:19:00:00:01", "JZ-D0001");
		scan(a, R.id.layout_opendoor, gate); // tapped before the binding connects
		gate.accept();
		host.settle(1000);
		gate.reply("6");
		host.settle(100);
		assertEquals("[开门成功]", popup());
		OpenDoorAnimatorPopWindow p = (OpenDoorAnimatorPopWindow) shadowOf(app).getLatestPopupWindow();
		host.settle(2500);
		// Calls made after the popup closed must not show it again, which the empty popup() check
		// confirms.
		p.stop(6); // a result or timeout after the popup has closed
		p.onBleConnectTimeout();
		assertEquals("", popup());
	}

	@Test
	public void noAnswerIn12sFailsAndOffersPasswordAfterError133Retry() {
		OpenDoorActivity a = openDoorScreen();
		Lock unit = new Lock("11:22:33:44:55:66", "C8:FD:19:00:01:01");
		scan(a, R.id.layout_opendoor, unit);
		List<BluetoothGatt> gatts = shadowOf(unit.device).getBluetoothGatts();
		// Reports status 133 through the app's own callback, because Lock has not been installed
		// yet.
		shadowOf(gatts.get(0)).getGattCallback().onConnectionStateChange(gatts.get(0), 133, 0);
		host.settle(600);
		// Within 600 ms the app has opened a second connection.
		assertEquals(2, gatts.size());
		unit.accept();
		host.settle(1000);
		assertFalse(checkAndGetData(unit.written.toString()).isEmpty());
		host.settle(9000);
		assertEquals("[开门中，请稍后...]", popup());
		host.settle(1500);
		// With no reply, failure shows about 11.5 s after the frame was written.
		assertEquals("[蓝牙连接失败]", popup());
		host.settle(3000);
		// After the failure, a six-digit password is offered.
		assertTrue(popup(), popup().matches("\\[.*\\d{6}.*\\]"));
	}

	@Test
	public void checksBeforeScan() {
		OpenDoorActivity a = openDoorScreen();
		StaticBean.bleInfoList.clear();
		a.findViewById(R.id.layout_opendoor).performClick();
		// With the door list cleared, the permission toast appears before any Bluetooth check.
		assertEquals("您没有开门权限，如有疑问请联系管理处", toast());
		CommonUtils.getBluetoothAddress();
		host.settle(500);
		StaticBean.EKey = "-b&-0-0-";
		a.findViewById(R.id.layout_opendoor).performClick();
		assertEquals("缺少开门关键数据，请尝试重新登录/切换客户号获取", toast());
		// Missing key data stops the tap before it asks to turn Bluetooth on.
		assertNull(shadowOf(a).getNextStartedActivity());
		StaticBean.EKey = "-b&-1-1001-";
		a.findViewById(R.id.layout_opendoor).performClick(); // Bluetooth is off
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals("您拒绝打开蓝牙,无法通过蓝牙开门", toast());
		// Declining the request starts no scan.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		shadowOf(adapter).setEnabled(true);
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
		// Accepting starts exactly one scan and shows the popup.
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		assertNotEquals("", popup());
	}

	@Test
	public void orderFramesBuildSplitCheckAndParse() throws Exception {
		String orders = getPasswordOrder(3, toHexString("135790") + decimalStr2HexStr("1700000000"))
				+ getOpenDoorOrder() + getSyncTimeOrder("2024-05-19 07:45:12");
		String frame = getDataPackageHex(1, orders);
		// Every proper prefix, in whole bytes, is rejected as incomplete.
		for (int n = 2; n < frame.length(); n += 2) assertEquals("", checkAndGetData(frame.substring(0, n)));
		// Bytes around the frame and lower-case hex are accepted, and the frame comes back exactly
		// as built.
		assertEquals(frame, checkAndGetData("00AA" + frame.toLowerCase() + "55"));
		// Changing the last byte to 00 makes the frame invalid.
		assertEquals("", checkAndGetData(frame.substring(0, frame.length() - 2) + "00"));
		// 1700000000 is 0x6553F100, so the extra carries the password hex and then those four
		// bytes.
		assertEquals(toHexString("135790") + "6553F100", parseOrder(frame).get(0).getExtra());
		// 1716136584 is 0x664A2A88, which follows "0A04"; 0x0A is 10, the type the parse test
		// lists for time.
		assertEquals("0A04664A2A88", getSyncTimeOrder("1716136584"));
		assertEquals("", getSyncTimeOrder("not a time"));
		// processTime uses the default time zone, like the expected SimpleDateFormat.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1716136584000L)), processTime("664A2A88"));
		// An empty hex string gives -1.
		assertEquals(-1, hex2Int(""));
	}
}
