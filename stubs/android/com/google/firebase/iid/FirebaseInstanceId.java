/*
 * Stand-in for Firebase's instance id (com.google.firebase.iid): the real one needs Google's servers.
 * Without them a device has no push token yet, so getToken() answers null, as the real one does
 * before its first registration completes.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
