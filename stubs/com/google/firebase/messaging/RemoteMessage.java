// Stand-in for a Firebase message.
package com.google.firebase.messaging;

public class RemoteMessage {
    public static class Notification {
    }
}
