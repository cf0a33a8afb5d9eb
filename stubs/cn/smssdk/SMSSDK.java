package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SMS verification SDK (its service cannot be had here). getVerificationCode makes
 * a random 4-digit code and "sends" it: a log line, and {@link #lastCode()} for the driver and tests;
 * submitVerificationCode checks it. Each event goes to every registered EventHandler with
 * RESULT_COMPLETE, or RESULT_ERROR and a Throwable.
 */
public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static String lastCode;

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", RANDOM.nextInt(10000));
		synchronized (SMSSDK.class) {
			codes.put(country + phone, code);
			lastCode = code;
		}
		Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": code " + code);
		System.out.println("SMS to +" + country + " " + phone + ": code " + code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean ok;
		synchronized (SMSSDK.class) {
			ok = code != null && code.equals(codes.get(country + phone));
			if (ok)
				codes.remove(country + phone);
		}
		if (ok)
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		else
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("verification code wrong: " + phone));
	}

	/** The last code sent (the driver's $sms). */
	public static synchronized String lastCode() {
		return lastCode;
	}

	private static void afterEvent(int event, int result, Object data) {
		List<EventHandler> list;
		synchronized (SMSSDK.class) {
			list = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : list)
			h.afterEvent(event, result, data);
	}
}
