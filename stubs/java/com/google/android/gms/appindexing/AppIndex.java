// A plain stand-in of the Google App Indexing service: start()/end() record the action being
// viewed to the log (nothing is sent anywhere) and answer success only on a connected client.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class AppIndex {
    public static final String API = "AppIndex.API";
    public static final IndexApi AppIndexApi = new IndexApi();

    public static class IndexApi {
        /**
         * Returns a Status at once; the real API returns a PendingResult.
         */
        public Status start(GoogleApiClient client, Action action) {
            if (!client.isConnected()) {
                return new Status(CommonStatusCodes.API_NOT_CONNECTED);
            }
            Log.d("AppIndex", "start " + action.type + " " + action.object.name + " " + action.object.url);
            return Status.RESULT_SUCCESS;
        }

        public Status end(GoogleApiClient client, Action action) {
            if (!client.isConnected()) {
                return new Status(CommonStatusCodes.API_NOT_CONNECTED);
            }
            Log.d("AppIndex", "end " + action.type + " " + action.status);
            return Status.RESULT_SUCCESS;
        }
    }
}
