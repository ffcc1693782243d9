// Stand-in for Google Play services' GoogleApiClient (sign-in is not rebuilt). connect signs in the
// first Google account ("com.google") that the run or test put on the device through
// AccountManager; with none it fails with SIGN_IN_REQUIRED and the account picker as resolution,
// and with no network it fails with NETWORK_ERROR and no resolution.
// The account's user data holds what Google would know of it: "person" and "visible" (JSON).
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private Account account;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public boolean isConnected() {
        return account != null;
    }

    public void connect() {
        NetworkInfo network = ((ConnectivityManager) builder.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
            return;
        }
        Account[] accounts = AccountManager.get(builder.context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            Intent picker = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"},
                    null, null, null, null);
            builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, picker));
            return;
        }
        account = accounts[0];
        builder.callbacks.onConnected(null);
    }

    public void disconnect() {
        account = null;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    /** The signed-in account's name, or null when signed out. */
    public String accountName() {
        return account == null ? null : account.name;
    }

    /** The signed-in account's user data under the key, or null when signed out. */
    public String accountData(String key) {
        return account == null ? null : AccountManager.get(builder.context).getUserData(account, key);
    }
}
