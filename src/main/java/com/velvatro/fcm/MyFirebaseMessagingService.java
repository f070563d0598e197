/*
 * Acts as the app's Firebase Cloud Messaging service: the platform calls onMessageReceived for
 * each incoming message and onNewToken whenever the device's registration token is refreshed, and
 * each new token is logged under TAG and then handed to sendRegistrationToServer.
 */
package com.velvatro.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";
	private int numMessages = 0;
	private String tmpFrom;
	RemoteMessage.Notification notificationCache = null;

	public MyFirebaseMessagingService() {
		tmpFrom = "";
	}
	/**
	 * Called when message is received.
	 *
	 * @param message Remote message that has been received.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public void onNewToken(String token) {
		// The full token text is written to the debug log before it is forwarded.
		Log.d(TAG, "Refreshed token: " + token);



		sendRegistrationToServer(token);
	}



	private void scheduleJob() {

	}

	private void handleNow() {
		Log.d(TAG, "Short lived task is done.");
	}

	private void sendRegistrationToServer(String token) {
	}
}
