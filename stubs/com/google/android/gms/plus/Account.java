// Stand-in for Google Play services' Google+ account API: the signed-in account's name, and
// signing out. connect always takes the device's first account, so there is no default to clear.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Account {
    public String getAccountName(GoogleApiClient client) {
        return client.accountName();
    }

    public void clearDefaultAccount(GoogleApiClient client) {
    }

    public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "not connected"));
        }
        client.disconnect();
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS, "revoked"));
    }
}
