/*
 * A process-wide singleton reads the XML config "cypush_config", sets notification appearance and
 * server settings, and starts the request tracker and the request queue that other SDK calls use.
 * initialize must run first, because it stores the context that getResourceId and the preference
 * helpers read. The queue is created and started is set only when every step passes. registerPush,
 * setNotifyEnabled and sendEvent then pass PushRequest or EventRequest objects to that queue with
 * a third argument of 1. A received-notification callback and a tag set are also kept here for
 * other code to read.
 */
package jp.co.zenvanex.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

class PushManager {
	/**
	 * Set to true only at the end of an initialize that passed every step; nothing here sets it
	 * back to false.
	 */
	public static final AtomicBoolean started = new AtomicBoolean(false);
	private Context context;
	private RequestTracker tracker;
	private RequestQueue requestQueue;
	private PushPreferences prefs;
	private String launchActivityPackage;
	private String launchActivityName;

	/**
	 * Handler() binds to the looper of the thread that first triggers the holder. If that thread
	 * has no Looper, construction throws, getInstance catches it, and getInstance returns null.
	 */
	private Handler handler = new Handler();
	
	private Set<String> tags = new HashSet<String>();
	
	private IReceiveNotificationsCallback notificationCallback = null;
	
	private PushManager(){
	}
	
	/**
	 * The holder class loads on first access, so one instance is created lazily under the JVM's
	 * class-initialization locking. Any failure during that is printed and null is returned.
	 */
	public static PushManager getInstance() {
		PushManager instance = null;
		try {
			instance = InstanceHolder.instance;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	public void initialize(Context context){
		this.context = context;

		// The context has to be stored first, because getResourceId reads it back through the
		// singleton.
		Map<String, String> configMap = ConfigReader.read(this.context, getResourceId("cypush_config", "xml"));
		
		String appId = configMap.get("ApplicationId");
		if(appId == null || appId.equals("")){
			Log.d("CyPush", "Can not get config(ApplicationId)");
			return;
		}
		
		String isTestString = configMap.get("IsTest");
		// IsTest must be exactly "true" or "false". Values such as "True" or "1" stop
		// initialization here.
		if(isTestString == null || isTestString.equals("") || (!isTestString.equals("true") && !isTestString.equals("false"))){
			Log.d("CyPush", "Can not get config(IsTest)");
			return;
		}
		
		String launchActivityPackage = configMap.get("NotificationLaunchActivityPackage");
		if(launchActivityPackage == null || launchActivityPackage.equals("")){
			Log.d("CyPush", "Can not get config(NotificationLaunchActivityPackage)");
			return;
		}
		
		String launchActivityName = configMap.get("NotificationLaunchActivityName");
		if(launchActivityName == null || launchActivityName.equals("")){
			Log.d("CyPush", "Can not get config(NotificationLaunchActivityName)");
			return;
		}
		
		String notificationTitle = configMap.get("NotificationTitle");
		if(notificationTitle == null || notificationTitle.equals("")){
			Log.d("CyPush", "Can not get config(NotificationTitle)");
			return;
		}
		
		String notificationIconName = configMap.get("NotificationIcon");
		if(notificationIconName == null || notificationIconName.equals("")){
			Log.d("CyPush", "Can not get config(NotificationIcon)");
			return;
		}
		
		// NotificationSmallIcon is the only optional key; without it, only a log line is written
		// and initialization continues.
		boolean smallIconExist = false;
		String notificationSmallIconName = configMap.get("NotificationSmallIcon");
		if(notificationSmallIconName != null && !notificationSmallIconName.equals("")){
			smallIconExist = true;
		}else{
			Log.d("CyPush", "Can not get config(NotificationSmallIcon)");
		}
		
		SdkLog.initialize();
		
		String packageId = this.context.getPackageName();
		boolean isTest = isTestString.equals("true");
		this.launchActivityPackage = launchActivityPackage;
		this.launchActivityName = launchActivityName;

		// getIdentifier gives 0 when no drawable has this name, and that value is passed on as is.
		final int notificationIconResourceId = getResourceId(notificationIconName, "drawable");
		
		this.tracker = new RequestTracker();
		this.tracker.start();
		
		CyPushNotificationsService.setTitle(notificationTitle);
		CyPushNotificationsService.setIconResourceId(notificationIconResourceId);
		if(smallIconExist){
			final int notificationSmallIconResourceId = getResourceId(notificationSmallIconName, "drawable");
			CyPushNotificationsService.setSmallIconResourceId(notificationSmallIconResourceId);
		}
		
		this.prefs = new PushPreferences(this.context);
		
		// All three hosts get the same base URL: the sandbox one when IsTest is "true", the
		// production one otherwise.
		ServerConfig.setHosts(isTest ? "https://sandbox.push-api.example" : "https://push-api.example", isTest ? "https://sandbox.push-api.example" : "https://push-api.example", isTest ? "https://sandbox.push-api.example" : "https://push-api.example");
		ServerConfig.setApplicationId(appId);
		ServerConfig.setPackageId(packageId);
		
		// With connections disabled, the tracker and prefs exist but no queue is created here and
		// started stays false.
		if(!CyPushAPI.isConnectionEnabled()){
			Log.i("CyPush", "Push Notification: Connection is disabled.");
			return;
		}
		
		if (isTest) {
			Toast.makeText(this.context, "Notification SDK サンドボックスに接続", Toast.LENGTH_SHORT).show();
		}
		
		this.requestQueue = new RequestQueue();
		this.requestQueue.start();
		
		PushManager.started.set(true);
	}
	
	/**
	 * Stops the tracker and the queue if initialize created them.
	 */
	@Override
	public void finalize() {
		if (this.tracker != null) {
			this.tracker.stop();
			this.tracker = null;
		}
		if (this.requestQueue != null) {
			this.requestQueue.stop();
		}
	}

	public Context getContext() {
		return this.context;
	}
	
	public RequestTracker getTracker() {
		return this.tracker;
	}
	
	public RequestQueue getRequestQueue() {
		return this.requestQueue;
	}
	
	public PushPreferences getPrefs() {
		return this.prefs;
	}
	
	public void registerPush(){
		// On API levels below Froyo (8), nothing is registered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			GcmHelper.checkDevice(this.context);
			GcmHelper.checkManifest(this.context);

			String registrationId = GcmHelper.getRegistrationId(this.context);
			
			// With no registration id yet, registration starts with the sender id. Otherwise the
			// id is saved to preferences and a PushRequest carrying the current notify flag is
			// queued with a ResponseListener.
			if (registrationId.equals("")) {
				String senderId = CyPushAPI.getSenderId(this.context);
				GcmHelper.register(this.context, new String[]{senderId});
			} else {
				PushPreferences prefs = new PushPreferences(this.context.getApplicationContext());
				prefs.setRegistrationId(registrationId);
				
				PushRequest pushRequest = new PushRequest(registrationId, prefs.isNotifyEnabled());
				PushManager.getInstance().getRequestQueue().enqueue(pushRequest, new ResponseListener(), 1);
			}
		}
	}
	
	/**
	 * Looks up a resource by name in the app's own package, for example ("cypush_config", "xml").
	 * It returns 0 when the name is absent and needs the context set by initialize.
	 */
	public static int getResourceId(String name, String resourceType){
		Context context = PushManager.getInstance().getApplicationContext();
		return context.getResources().getIdentifier(name, resourceType, context.getPackageName());
	}
	
	public Context getApplicationContext() {
		return this.context.getApplicationContext();
	}

	public String getLaunchActivityPackage(){
		return this.launchActivityPackage;
	}
	
	public String getLaunchActivityName(){
		return this.launchActivityName;
	}
	
	public void setNotifyEnabled(boolean enabled){
		try{
			PushPreferences prefs = new PushPreferences(this.context);
			String notificationsId = prefs.getNotificationsId();
			JSONObject requestData = new JSONObject();
			requestData.put("notifications_id", notificationsId);
			requestData.put("notify", enabled);
			
			// Queues the stored notifications id with the new flag and no listener; the local flag
			// is changed separately, by saveNotifyEnabled.
			PushRequest pushSettingRequest = new PushRequest(notificationsId, enabled);
			getRequestQueue().enqueue(pushSettingRequest, null, 1);
		}catch(JSONException e){
			SdkLog.logException(e);
		}
	}
	
	public boolean isNotificationEnabled(){
		PushPreferences prefs = new PushPreferences(this.context);
		return prefs.isNotifyEnabled();
	}
	
	public void sendEvent(String eventName, JSONObject param){
		EventRequest eventRequest = new EventRequest(eventName, param);
		PushManager.getInstance().getRequestQueue().enqueue(eventRequest, null, 1);
	}
	
	public void saveNotifyEnabled(boolean notifyValue){
		PushPreferences prefs = new PushPreferences(this.context);
		prefs.setNotifyEnabled(notifyValue);
	}
	
	public boolean isRegistered(){
		PushPreferences prefs = new PushPreferences(this.context);
		return prefs.isRegistered();
	}
	
	public void setReceiveNotificationsCallback(IReceiveNotificationsCallback callback) {
		notificationCallback = callback;
	}
	
	/**
	 * When no callback is registered, the data is dropped.
	 */
	public void notifyReceived(String data) {
		if (notificationCallback != null)
			notificationCallback.onReceiveNotifications(data);
	}
	
	/**
	 * Returns the live HashSet, so changes made by callers are seen by every other reader.
	 */
	public Set<String> getTags() {
		return tags;
	}
	
	private static class InstanceHolder {
		private static final PushManager instance = new PushManager();
	}
}
