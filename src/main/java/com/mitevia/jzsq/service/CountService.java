/*
 * Background service that polls a web service every five minutes for news newer than a stored
 * timestamp and posts one system notification per item. onCreate resolves the user id from
 * preferences and starts the poll loop. Each pass calls getMsg, which builds the request and hands
 * it to getValue on a further thread. A successful reply saves the returned LastNewsTime, then
 * msgData parses the items into the static listshow and notifyMe posts them. The loop ends once
 * onDestroy sets threadDisable, and the static handler cancels a notification by id.
 */
package com.mitevia.jzsq.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mitevia.jzsq.activity.ServiceInfo;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.HomeUtils;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CountService extends Service {
	private String nameSpace;
	private String methodName;
	 /**
	  * Checked by the poll loop before each sleep; if onDestroy sets it during a sleep, one more
	  * fetch still runs before the loop exits.
	  */
	 boolean threadDisable;
	 /**
		 * 当前客户号
		 */
		public static  String USERID="";
	 @Override
		public IBinder onBind(Intent arg0) {
		  
			// Returning null means clients cannot bind, so the service only runs when started.
			return null;
		}
	 
		/**
		 * Static so other classes can post to it; it is created anew in each onCreate, and only
		 * message what 1 is acted on.
		 */
		public static Handler handler;
		/**
		 * pre keeps the user id in the "userids" file and pres keeps the last news time in the
		 * "enddate" file; in both, the isrmb flag marks the stored value as present.
		 */
		public SharedPreferences pre,pres;
		public String userid="";
	
		/**
		 * Shared by getMsg and the network thread in getValue to format the current time as
		 * yyyy-MM-dd HH:mm:ss.
		 */
		private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**
		 * Sent as LastNewsTime; reloaded from pres at each poll and overwritten with the server's
		 * value after a successful reply.
		 */
		private String enddate="";
		private String reply=null;
		private String result=null;
		public static List<HomeBean> listshow;
		/**
		 * Notification id cancelled by message 1; at its default of 100 nothing is cancelled,
		 * because only values below 100 pass the check.
		 */
		public static int num=100;
	 @Override
	public void onCreate() {
		 super.onCreate();
		 pre=getSharedPreferences("userids",
				MODE_PRIVATE);
		 pres=getSharedPreferences("enddate",
					MODE_PRIVATE);
			// A non-empty USERID is persisted, so a later start still finds the id in preferences
			// when USERID is empty.
			if(!USERID.equals("")){
				
				pre.edit().putBoolean("isrmb", true)
				.putString("userid", USERID).commit();
			}
			// Without the isrmb flag the id stays empty, and getMsg then sends no request.
			if (pre.getBoolean("isrmb", false)) {
				userid=pre.getString("userid", null);
			} else {
				userid="";
			}
		
		if (one==0) {
			one++;
		}
		
		// 每5分钟拉取一次新资讯
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			
					// Sleeping comes first, so the first fetch happens 300000 ms (five minutes)
					// after onCreate, not at once.
					while(!threadDisable){
						try {
							// An interrupt only cuts the sleep short; the fetch still runs and the
							// loop goes on.
							Thread.sleep(300000);
						} catch (InterruptedException e) {
						}
						getMsg();
					}
			}
		}).start();
		
		handler = new Handler() {


			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case 1:
					if (num < 100) {
						cancelNotification(num);
					}
					break;

				}
			}
		};
	 }
	 
	 /**
	  * Gives the holder direct access to this running service instance.
	  */
	 class ServiceBinder extends Binder {
			public CountService getService() {
				return CountService.this;
			}
		}
	 
	 @Override
	public void onDestroy() {
		super.onDestroy();
		threadDisable = true;
	}
	 
	 int count;
		public int getCount()
		{
			return count;
		}

		
		/**
		 * Posts one notification for each item in the static listshow, so msgData must fill the
		 * list before calling it.
		 */
		@SuppressLint("NewApi")
		private void notifyMe()
		{
			
			  //  获取NotificationManager实例  
	        NotificationManager manager = (NotificationManager)   
	                this.getSystemService(NOTIFICATION_SERVICE);  
	  
	        //获取构建器  
	        Notification.Builder builder1 = new Notification.Builder(this);  
	        
	        builder1.setSmallIcon(R.drawable.logos);    //设置图标  
	        builder1.setContentTitle("订阅社区资讯");   //设置标题  
	        builder1.setWhen(System.currentTimeMillis()); //发送时间  
	        builder1.setDefaults(Notification.DEFAULT_ALL);  //设置默认的三色灯与振动器  
	        builder1.setAutoCancel(true);    //设置点击后取消Notification  
	       
	         Notification  notification = null;
	        
	        // Both the notification id and the PendingIntent request code are the list index. Each
	        // item therefore replaces the notification with the same index from an earlier poll.
	        // The distinct request codes keep each item's extras apart, and FLAG_UPDATE_CURRENT gives
	        // a reused request code the extras of the newest poll.
	        for (int i = 0; i < listshow.size(); i++) {
	        	 Intent intents = new Intent();       
					intents.setClass(this, ServiceInfo.class);
					// The intent carries the item's index plus its title, date, image and content
					// text for ServiceInfo to show.
					intents.putExtra("i", i );
					
					intents.putExtra("title",  listshow.get(i).getHtitle());
					intents.putExtra("date",  listshow.get(i).getHdate());
					intents.putExtra("img",  listshow.get(i).getHimg());
					intents.putExtra("info",  listshow.get(i).getHinfo());
				PendingIntent	pendingIntent = PendingIntent.getActivity(this, i, intents, PendingIntent.FLAG_UPDATE_CURRENT);   
            
	        builder1.setContentIntent(pendingIntent);  
	        // The same builder is reused, so every notification shares the fixed title, icon and
	        // defaults and differs only in its content intent.
	        notification = builder1.build();
         //发送通知  
        manager.notify(i, notification);  
	        }
		}
		
		
		
		/**
		 * Removes the notification with this id; notifyMe uses each item's list index as its id.
		 */
		public void cancelNotification(int num)
		{  
		NotificationManager manager = (NotificationManager)   
                this.getSystemService(NOTIFICATION_SERVICE);  
	
		    manager.cancel(num); 
		   
		}
		
		/**
		 * Builds the GetNewsAnnList request from userid and the last news time and passes it to
		 * getValue with num 3, which is above 2, the threshold getValue requires to act on a
		 * successful reply.
		 */
		public void getMsg() {
			System.out.println(""+format.format(new Date()));
			 
			// With no stored time the current time is used, so a first poll asks only for news
			// from now on.
			if (pres.getBoolean("isrmb", false)) {
				enddate=pres.getString("enddate", null);
			} else {
				enddate=""+format.format(new Date());
			}
			
			// No request is sent while the user id is empty.
			if(!userid.equals("")&&userid!=null) {
			// A stored time that is an empty string is also replaced by the current time.
			if (enddate.equals("")) {
				
				nameSpace = "http://tempuri.org/";
				methodName = "GetNewsAnnList";
			
				// 参数
				JSONObject param = new JSONObject();
				try {
					param.put("userid", userid);
					param.put("LastNewsTime", ""+format.format(new Date()));
					
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// 调用getValue方法
				System.out.println("现在时间："+format.format(new Date()));
				getValue(StaticBean.URL, nameSpace, methodName, param.toString(),3);
			} else {
				// For a stored value such as "/Date(1460000000000+0800)/", the digits between "("
				// and "+" are read as epoch milliseconds and reformatted as yyyy-MM-dd HH:mm:ss.
				// Any other text, including an already formatted date, is replaced by the current
				// time.
				if(enddate.indexOf("(") > 0&&enddate.indexOf("+") > 0){
					String millisText=enddate.substring(enddate.indexOf("(")+1,
							enddate.indexOf("+"));
					// A non-numeric span throws NumberFormatException, and neither getMsg nor the
					// poll loop catches it.
					long millis=Long.parseLong(millisText);
					Date d = new Date();
					
				
					 d.setTime(millis);
				 SimpleDateFormat DF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					  enddate=""+DF.format(d);			
					  
					  System.out.println("上次接收时间："+enddate);
				}else{
					enddate=""+format.format(new Date());
				}
			
			
				
				nameSpace = "http://tempuri.org/";
				methodName = "GetNewsAnnList";
			
				// 参数
				JSONObject param = new JSONObject();
				try {
					param.put("userid", userid);
					param.put("LastNewsTime", enddate);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				getValue(StaticBean.URL, nameSpace, methodName, param.toString(),3);
			
		
			}
			
			
		}
		}
		/**
		 * 发送请求获取返回值
		 * 
		 * @param nameSpaces
		 * @param jsonParam
		 */
		public void getValue(final String urls, final String nameSpaces,
				 final String methodNames, final String jsonParam,final int num) {
			// The web call runs on its own thread. reply, result, enddate and the preferences
			// are written from that thread.
			new Thread(new Runnable() {
				public void run() {
					try {
					
						// This call blocks the worker thread; a null reply skips all the handling
						// below.
						reply = WebServiceUtil.CallWebService(urls,
								nameSpaces, methodNames, jsonParam);
						String s1 = reply;
						JSONObject items = null;
						JSONObject item;
						try {
							if (s1 != null) {
								
								item = new JSONObject(reply);
								String suc = item.optString("IsSuccess");
								result = item.optString("ErrorMessage");
								// Only a reply with IsSuccess "true" and num above 2 updates the
								// stored time and raises notifications; ErrorMessage is kept in
								// result either way.
								if (suc.equals("true")&&num>2) {
									items = new JSONObject(reply);
									enddate = items	.optString("LastNewsTime");
									
									// An empty LastNewsTime leaves the stored time as it was, so
									// the next poll asks with the previous time again.
									if(!enddate.equals("")){
								
										pres.edit().putBoolean("isrmb", true)
										.putString("enddate", enddate).commit();
									}
									// Reloads from pres so that enddate matches what the next
									// getMsg will read.
									if (pres.getBoolean("isrmb", false)) {
										
									enddate = pres.getString("enddate", null);
									} else {
										enddate = "" + format.format(new Date());
									}
									// This runs on the network thread, so parsing and notifyMe
									// also run off the main thread.
									msgData(reply);
				
								}
							}

						} catch (Exception e) {

							e.printStackTrace();

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		public void msgData(String str) {
			
			// listshow is replaced by the parsed list, and notifyMe reads it right after.
			listshow = new ArrayList<HomeBean>();
			listshow.clear();
					try {
						
						// A reply without a List array throws JSONException here; listshow then
						// stays the empty list set above, and nothing is posted.
						listshow = HomeUtils.parseNewsList(str);
						// An empty list posts nothing and leaves notifications from earlier polls
						// in place.
						if (listshow.size() > 0) {
							notifyMe();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			
		}
		int one = 0;
}
