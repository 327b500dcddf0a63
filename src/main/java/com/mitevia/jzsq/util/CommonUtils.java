/*
 * Shared helpers for the app's screens: login and preference state in one private
 * SharedPreferences file, web service calls sent through RequestManager, notice dialogs that share
 * one static dialog and confirm button, QR image creation, and small view and file helpers. The
 * web service methods are asynchronous and write their results into StaticBean. For example,
 * getClientCode stores ClientCode and EKey and then chains getBluetoothAddress to refill
 * bleInfoList. Each notice dialog helper dismisses the previous dialog before showing a new one.
 * Callers that customise tvConfirm must do so right after the show call returns.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.opendoor.OnDialogButtonClickListener;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.bean.BleInfoBean;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.sqt.JBactivity.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 公用方法：登录状态、默认小区、提示对话框、开门数据等
 */
public class CommonUtils {

	/**
	 * Namespace passed with every request built here; InformUtil uses the same literal.
	 */
	private static final String nameSpace = "http://tempuri.org/";
	/**
	 * Keys inside the "JZSQ" preference file used by pre().
	 */
	private static final String sharedUserId = "lastUserId";
	private static final String sharedDefaultCommunityId = "defaultCommunityId";
	private static final String sharedDefaultCommunityName = "defaultCommunityName";
	private static final String sharedClientCodeCommunityId = "clientCodeCommunityId";
	private static final String sharedClientCodeCommunityName = "clientCodeCommunityName";

	/** 最近显示的提示对话框的确认按钮，调用者在显示后设置它的点击事件 */
	public static TextView tvConfirm;
	/**
	 * The one notice dialog on screen, or null when there is none. showNoticeDialog replaces it
	 * and dismissInfoNoticeDialog clears it.
	 */
	private static AlertDialog infoNoticeDialog;
	/** 绑定月卡成功后为 true，月卡充值界面返回时据此刷新 */
	public static boolean isBindSuccess = false;
	/** 缓存目录（“清理缓存”删除它，下载的安装包也放在这里） */
	public static String savePath = UIUtils.getContext().getCacheDir().getAbsolutePath() + "/jzsq";
	/** 登记了设备信息的用户，退出登录时据此清除 */
	private static String deviceUserId = "";

	public interface OnCheckPermissionListener {
		void onPermissionAccess();

		void onPermissionDeny();
	}

	/** 判断当前网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any network reports CONNECTED. Returns false when the service or
		// the network list is missing, or when nothing is connected.
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** 已登录（"0" 为游客） */
	public static boolean isLogin() {
		// An empty id counts as logged out even when LOGINBOO is true.
		return StaticBean.LOGINBOO && !TextUtils.isEmpty(StaticBean.USERID) && !"0".equals(StaticBean.USERID);
	}

	public static String getCurrentVersion(Context context) {
		try {
			// Any failure, such as the package not being found, yields an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static SharedPreferences pre(Context context) {
		// Every preference helper below reads and writes this one private file. apply() writes to
		// disk in the background, but a read right afterwards already sees the new value in
		// memory.
		return context.getSharedPreferences("JZSQ", Context.MODE_PRIVATE);
	}

	/** 上次登录的用户 */
	public static String getUserId(Context context) {
		return pre(context).getString(sharedUserId, "");
	}

	public static void setUserId(Context context, String userId) {
		pre(context).edit().putString(sharedUserId, userId).apply();
	}

	public static IdNameBean getDefaultCommunity(Context context) {
		// With no saved community, the id is 0 and the name is empty.
		return new IdNameBean(getDefaultCommunityId(context), pre(context).getString(sharedDefaultCommunityName, ""));
	}

	public static int getDefaultCommunityId(Context context) {
		return pre(context).getInt(sharedDefaultCommunityId, 0);
	}

	public static void setDefaultCommunityInfo(Context context, IdNameBean community) {
		pre(context).edit().putInt(sharedDefaultCommunityId, community.getId())
				.putString(sharedDefaultCommunityName, community.getName()).apply();
	}

	public static void setDefaultCommunityId(Context context, int id) {
		pre(context).edit().putInt(sharedDefaultCommunityId, id).apply();
	}

	/** 所绑定客户号的小区 */
	public static IdNameBean getClientCodeCommunityInfo(Context context) {
		return new IdNameBean(getClientCodeCommunityId(context),
				pre(context).getString(sharedClientCodeCommunityName, ""));
	}

	public static int getClientCodeCommunityId(Context context) {
		return pre(context).getInt(sharedClientCodeCommunityId, 0);
	}

	public static void setClientCodeCommunityId(Context context, int id) {
		pre(context).edit().putInt(sharedClientCodeCommunityId, id).apply();
	}

	public static void setClientCodeCommunityInfo(Context context, IdNameBean community) {
		pre(context).edit().putInt(sharedClientCodeCommunityId, community.getId())
				.putString(sharedClientCodeCommunityName, community.getName()).apply();
	}

	/**
	 * The callback runs later, so StaticBean has not changed yet when this method returns.
	 */
	private static void request(String methodName, JSONObject param, WebServiceStringCallback callback) {
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param.toString());
		request.setCallback(callback);
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Builds {"UserId": userId}, the starting parameter for every user request below.
	 */
	private static JSONObject userParam(String userId) {
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	/** 登录后登记本机的推送 id */
	public static void setUserDeviceInfo() {
		// The id is stored first so that cleanDeviceInfoWhenLogOff later sends the same user.
		deviceUserId = StaticBean.USERID;
		sendDeviceInfo("SetUserDeviceInfo", deviceUserId);
	}

	/** 退出登录时清除本机的推送 id */
	public static void cleanDeviceInfoWhenLogOff() {
		// Sends the stored id, then clears it. A second call without a login in between sends an
		// empty id.
		sendDeviceInfo("CleanUserDeviceInfo", deviceUserId);
		deviceUserId = "";
	}

	private static void sendDeviceInfo(final String methodName, String userId) {
		JSONObject param = userParam(userId);
		try {
			// The push SDK's registration id ties this device to the user on the server.
			// DeviceType is always sent as 3.
			param.put("RegistrationId", JPushInterface.getRegistrationID(UIUtils.getContext()));
			param.put("DeviceType", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Results are only logged, and a failed call is not retried.
		request(methodName, param, new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				LogUtil.d(methodName + " " + result);
			}

			@Override
			public void onError(RequestException ex) {
				LogUtil.e(methodName + " " + ex);
			}
		});
	}

	/** 取用户可开的蓝牙门禁，填入 StaticBean.bleInfoList */
	public static void getBluetoothAddress() {
		request("GetBleInfoList", userParam(StaticBean.USERID), new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				try {
					JSONObject obj = new JSONObject(result.toString());
					if (obj.optBoolean("IsSuccess")) {
						// The List field, read as text, is parsed by Gson into BleInfoBean items.
						List<BleInfoBean> list = new Gson().fromJson(obj.optString("List"),
								new TypeToken<List<BleInfoBean>>() {
								}.getType());
						// The old list is cleared only after a successful response. A null parse
						// result leaves the list empty.
						StaticBean.bleInfoList.clear();
						if (list != null) {
							StaticBean.bleInfoList.addAll(list);
						}
					} else {
						LogUtil.e("GetBleInfoList " + obj.optString("ErrorMessage"));
					}
				} catch (JSONException e) {
					LogUtil.w("GetBleInfoList", e);
				}
			}

			@Override
			public void onError(RequestException ex) {
				LogUtil.e("GetBleInfoList " + ex);
			}
		});
	}

	/** 绑定客户号后刷新客户号、开门密钥和门禁列表 */
	public static void getClientCode() {
		request("GetClientCode", userParam(StaticBean.USERID), new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				try {
					JSONObject obj = new JSONObject(result.toString());
					if (obj.optBoolean("IsSuccess")) {
						StaticBean.ClientCode = obj.optString("ClientCode");
						StaticBean.EKey = obj.optString("EKey");
						// Chained so the door list is fetched again only after the new code and
						// key are stored.
						getBluetoothAddress();
					} else {
						LogUtil.e("GetClientCode " + obj.optString("ErrorMessage"));
					}
				} catch (JSONException e) {
					LogUtil.w("GetClientCode", e);
				}
			}

			@Override
			public void onError(RequestException ex) {
				LogUtil.e("GetClientCode " + ex);
			}
		});
	}

	/** 菜单权限：type "2" 为缴费菜单，code 须在登录后保存的菜单代码中 */
	public static void checkMenuPermission(Activity activity, String type, String code,
			OnCheckPermissionListener listener) {
		// Any type other than "2" checks against an empty string, whose split gives [""], so only
		// an empty code would pass. Example: saved codes "A1,B2" with code "B2" grant access.
		String menuCodes = "2".equals(type) ? SharedUtil.getSharedPaymentMenu(activity, "") : "";
		if (Arrays.asList(menuCodes.split(",")).contains(code)) {
			listener.onPermissionAccess();
		} else {
			listener.onPermissionDeny();
		}
	}

	/** 显示提示对话框；cancelText 为 null 时只有确认按钮 */
	private static void showNoticeDialog(Activity activity, String message, String cancelText, boolean cancelable) {
		// Dismissing first means at most one notice dialog is shown, and tvConfirm points at the
		// newest one.
		dismissInfoNoticeDialog();
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.jz_dialog_info_notice, null);
		((TextView) dialogView.findViewById(R.id.tvMessage)).setText(message);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissInfoNoticeDialog();
			}
		};
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
		if (cancelText == null) {
			tvCancel.setVisibility(View.GONE);
		} else {
			tvCancel.setText(cancelText);
			tvCancel.setOnClickListener(dismiss);
		}
		tvConfirm = (TextView) dialogView.findViewById(R.id.tvConfirm);
		// The default confirm action only dismisses. Callers that need more replace this listener
		// after the call returns.
		tvConfirm.setOnClickListener(dismiss);
		infoNoticeDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
		infoNoticeDialog.setCancelable(cancelable);
		infoNoticeDialog.show();
	}

	public static void showInfoNoticeDialog(Activity activity, String message) {
		showNoticeDialog(activity, message, "取消", false);
	}

	public static void showInfoNoticeDialog(String cancelText, Activity activity, String message) {
		showNoticeDialog(activity, message, cancelText, false);
	}

	public static void showConfirmInfoNoticeDialog(Activity activity, String message) {
		showNoticeDialog(activity, message, null, false);
	}

	public static void showConfirmInfoNoticeDialog(Activity activity, String message, boolean cancelable,
			final OnDialogButtonClickListener listener) {
		showNoticeDialog(activity, message, null, cancelable);
		// Replaces the dismiss-only listener set in showNoticeDialog. The dialog is dismissed
		// before the callback runs, so the listener may open a new notice dialog.
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissInfoNoticeDialog();
				listener.onConfirm();
			}
		});
	}

	public static void dismissInfoNoticeDialog() {
		if (infoNoticeDialog != null && infoNoticeDialog.isShowing()) {
			infoNoticeDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later call does nothing.
		infoNoticeDialog = null;
	}

	public static void showNotBindClientCodeDialog(final Activity activity) {
		// This dialog can be cancelled with back. Its confirm button is relabelled and leads to
		// the binding screen.
		showNoticeDialog(activity, "您还没有绑定客户号，绑定后才能使用此功能", activity.getString(R.string.cancel), true);
		tvConfirm.setText(R.string.bind_new_account);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissInfoNoticeDialog();
				activity.startActivity(new Intent(activity, BindClientCode.class));
			}
		});
	}

	public static void showNotConnectNetworkDialog(Activity activity) {
		showNoticeDialog(activity, IConstant.String_Not_Connect_Network + "，请检查网络设置", null, true);
	}

	public static void showNotOpenDoorDialog(Activity activity, String message) {
		showNoticeDialog(activity, message, null, true);
	}

	/** 选择月卡，选中后显示卡号、车牌并查询该卡的续费项 */
	public static void showDialogSingleChoiceListMonthCard(final Activity activity, final List<CarBean> list,
			final TextView tvCardNo, final TextView tvCarNum) {
		// Each label is the card number, followed by the plate in parentheses when there is one,
		// e.g. 1001 with plate ABC gives "1001(ABC)". The card currently in tvCardNo is
		// preselected, or none (-1) if that card is not in the list.
		String[] items = new String[list.size()];
		int checked = -1;
		for (int i = 0; i < list.size(); i++) {
			CarBean car = list.get(i);
			items[i] = TextUtils.isEmpty(car.getCarNo()) ? car.getCardNo() : car.getCardNo() + "(" + car.getCarNo() + ")";
			if (car.getCardNo().equals(tvCardNo.getText().toString())) {
				checked = i;
			}
		}
		new AlertDialog.Builder(activity).setTitle("选择月卡")
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The choice fills both text views and asks the activity for that card's
						// fee items. The cast requires the activity to be a
						// MonthCardRechargeActivity.
						CarBean car = list.get(which);
						tvCardNo.setText(car.getCardNo());
						tvCarNum.setText(TextUtils.isEmpty(car.getCarNo()) ? "" : "(" + car.getCarNo() + ")");
						((MonthCardRechargeActivity) activity).getMonthCardFeeByCardId(car.getId());
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 生成二维码图片 */
	public static Bitmap createImage(Context context, String text, int w, int h) {
		try {
			// UTF-8 is set so that non-ASCII text encodes as intended.
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
			// The pixel loop uses the matrix's own size, so the pixel array always matches the
			// matrix.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major index: pixel (x, y) sits at y * width + x.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			LogUtil.w("createImage", e);
			// Returns null when encoding fails, so callers must check the result.
			return null;
		}
	}

	/** 按内容设定 GridView 的高度（放在 ScrollView 中时） */
	public static void setGridViewHeightBasedOnChildren(Context context, GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		// Guards against a zero or negative column count, which would stop the loop step from
		// advancing.
		int columns = Math.max(gridView.getNumColumns(), 1);
		int height = gridView.getPaddingTop() + gridView.getPaddingBottom();
		// Only the first item of each row is measured, and its height is used for the whole row.
		// Example: 7 items in 3 columns measures items 0, 3 and 6, adding three row heights plus
		// three vertical spacings.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			// A zero measure spec on both axes (unspecified) lets the item report its natural
			// size.
			item.measure(0, 0);
			height += item.getMeasuredHeight() + gridView.getVerticalSpacing();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height;
		gridView.setLayoutParams(params);
	}

	/** 状态栏使用应用主题色 */
	public static void initSystemBarTM(Activity activity) {
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.app_theme_color);
	}

	/** 状态栏文字用深色（dark 为 true）或浅色 */
	public static void setStatusTextColor(boolean dark, Activity activity) {
		// The light-status-bar flag exists from API 23; on older systems nothing is changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			// Only this one flag is toggled; the other system UI flags are kept.
			decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					: flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	public static void hideInputMethod(Activity activity) {
		// With no focused view there is no window token, and the keyboard is left alone.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 删除文件或整个目录 */
	public static void deleteFileOrDirectory(File file) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there.
		// Children are deleted first because a directory must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileOrDirectory(child);
			}
		}
		file.delete();
	}
}
