// Stand-in for Google Play services' Google+ account API: the signed-in account's name, and
// signing out.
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
        client.disconnect();
    }

    public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
        client.disconnect();
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS, "revoked"));
    }
}
