// Stand-in for Google Play services' status codes: the ones that the sign-in stand-in answers.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
}
