package com.appsflyer;

/** Stand-in for the AppsFlyer ad-tracking SDK: holds the listener told the link made, or why none could be. */
public class CreateOneLinkHttpTask {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }
}
