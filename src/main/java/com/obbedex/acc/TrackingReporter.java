/*
 * Builds tracking events and broadcasts them through sendTracking, each as an event name plus
 * parallel arrays of parameter names and values, where index i in one matches index i in the
 * other. Each reporting method here puts the device uuid and engine from DeviceHelper last.
 * reportSpeedResult maps a state code to a result label, and for failures with an app name it
 * attaches the tail of today's newest feedback log from GameHelper. reportEmulatorLaunches sends a
 * switch report for each installed user app whose map value passes PackageSwitchDao.isSwitchOn.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obbedex.acc.device.DeviceHelper;
import com.obbedex.acc.persistence.PackageSwitchDao;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrackingReporter {
	

	/**
	 * State codes accepted by reportSpeedResult; any other value sends nothing.
	 */
	public static final int ERROR_SDK=2;
	public static final int ERROR_NET=3;
	public static final int ERROR_VPN=4;
	public static final int ERROR_TEST=5;
	public static final int ERROR_CANCEL=-1;
	public static final int SUCCESS=0;
	
	/**
	 * 上报加速面板显示事件
	 * @param context
	 */
	public static void showBoostPanel(Context context,String action){
		String engine=DeviceHelper.getEngine();
		String[] pnames={"动作","uuid","engine"};
		String[] pvalues={action,DeviceHelper.getUuid(),engine};
		sendTracking(context, "显示加速面板", pnames, pvalues);
	}
	
	/**
	 * 上报加速框启动
	 * @param context
	 */
	public static void reportBoostFrame(Context context,String appName,boolean state){
		String[] pnames={"名字","开关","uuid","engine"};
		String[] pvalues={appName,String.valueOf(state?1:0),
				DeviceHelper.getUuid(),DeviceHelper.getEngine()};
		sendTracking(context, "加速框启动", pnames, pvalues);
	}
	
	/**
	 * 上报状态改变
	 * @param context
	 */
	public static void reportSwitch(Context context,String prefix,String appName,boolean state){
		String[] pnames={"名字","开关","uuid","engine"};
		// A null app name sends nothing at all.
		if(appName==null) return;
		String[] pvalues={appName,String.valueOf(state?1:0),
				DeviceHelper.getUuid(),DeviceHelper.getEngine()};
		sendTracking(context, prefix==null?"切换开关":prefix+"开关状态", pnames, pvalues);
	}
	
	/**
	 * 模拟器启动需要上报已开启加速的游戏
	 * @param context
	 * @param map
	 */
	public static void reportEmulatorLaunches(Context context,Map<String,Integer> map){
		// An empty map returns before installed packages are queried.
		if(map.isEmpty()) return;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> infos=PackageFilter.getUserPackages(pm);
		if(infos==null||infos.isEmpty()) return;
		Iterator<PackageInfo> it=infos.iterator();
		while(it.hasNext()){
			PackageInfo info=it.next();
			if(!map.containsKey(info.packageName)){
				// Removal goes through the iterator, so it changes the list that getUserPackages
				// returned, leaving only packages present in the map.
				it.remove();
			}
		}
		for(PackageInfo info:infos){
			// Each remaining package's map value goes to PackageSwitchDao.isSwitchOn; for those it
			// accepts, a switch event is sent with the launch prefix and the app's label as the
			// name.
			if(PackageSwitchDao.isSwitchOn(map.get(info.packageName))){
				reportSwitch(context, "模拟器启动", pm.getApplicationLabel(info.applicationInfo).toString(), true);
			}
		}
		
	}
	
	/**
	 * 
	 * @param context
	 * @param state  {@link ERROR_CANCEL} {@link ERROR_SDK} {@link ERROR_NET} {@link ERROR_VPN} 
	 * {@link ERROR_TEST} {@link SUCCESS}
	 */
	public static void reportSpeedResult(Context context,int state,String action,
			String appname,String sdkMessage){
		String event="加速结果";
		String result=null;
		// ERROR_CANCEL changes the event name and leaves result null, the other known codes set a
		// result label, and an unknown code leaves both unchanged.
		switch(state){
		case ERROR_TEST:result="测速错误";break;
		case ERROR_CANCEL:event="加速未开启";break;
		case ERROR_SDK:result="sdk错误";break;
		case ERROR_NET:result="网络错误";break;
		case ERROR_VPN:result="vpn错误";break;
		case SUCCESS:result="成功";break;
		}
		// This branch catches the cancel event and unknown codes: cancel sends a short action
		// report, and an unknown code, which keeps the default event but has no result, returns
		// without sending.
		if(!event.equals("加速结果")||result==null){
			if(event.equals("加速未开启")){
				String[] pnames={"动作","uuid","engine"};
				String[] pvalues={action,DeviceHelper.getUuid(),DeviceHelper.getEngine()};
				sendTracking(context, event, pnames, pvalues);
			}
			
			return;
		}
		String[] pnames=null;
		String[] pvalues=null;
		// Success never attaches the log. For example, ERROR_NET with app name "X" sends seven
		// fields when a log is found, and falls to the six-field form below when none is.
		if(state!=SUCCESS&&appname!=null){
			String sdkLog=GameHelper.findLatestFeedback(context);
			if(sdkLog!=null){
				pnames=new String[]{"结果","动作","名字","sdk信息","sdk.Log","uuid",
						"engine"};
				// A null sdkMessage becomes "" so every name keeps a value at the same index.
				pvalues=new String[]{result,action,appname,sdkMessage==null?"":sdkMessage,
						sdkLog,DeviceHelper.getUuid(),DeviceHelper.getEngine()};
			}
			
		}
		// Reached on success, when no app name is given, or when no log was found.
		if(pnames==null){
			if(appname!=null) {
				pnames=new String[]{"结果","动作","名字","sdk信息","uuid",
						"engine"};
				pvalues=new String[]{result,action,appname,sdkMessage==null?"":sdkMessage,
						DeviceHelper.getUuid(),DeviceHelper.getEngine()};
			}
			else {
				// Without an app name, the sdk message is dropped as well.
				pnames=new String[]{"结果","动作","uuid","engine"};
				pvalues=new String[]{result,action,
						DeviceHelper.getUuid(),DeviceHelper.getEngine()};
			}
			
		}

		sendTracking(context, event, pnames, pvalues);
	}
	
	/**
	 * 上报事件
	 * @param context
	 * @param event
	 */
	public static void reportEvent(Context context,String event){
		String engine=DeviceHelper.getEngine();
		String[] pnames={"uuid","engine"};
		String[] pvalues={DeviceHelper.getUuid(),engine};
		sendTracking(context, event, pnames, pvalues);
	}
	
	
	/**
	 * 上报事件
	 * @param context
	 * @param event
	 * @param pnames
	 * @param pvalues
	 */
	public static void sendTracking(Context context,String event,String[] pnames,
			String[] pvalues){
		// The broadcast is limited to one target package, so only that app receives it.
		Intent intent = new Intent("com.obbedex.store.action.TRACKING");
        intent.setPackage("com.obbedex.store");
        intent.putExtra("module","MuMu加速");
        intent.putExtra("event", event);
        // Null arrays are left out of the intent rather than sent as empty extras.
        if(pnames!=null){
        	 intent.putExtra("pnames", pnames);
        }
        if(pvalues!=null){
        	intent.putExtra("pvalues", pvalues);
        }
        
        context.sendBroadcast(intent);
	}
}
