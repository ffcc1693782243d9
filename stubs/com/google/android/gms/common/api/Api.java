// Stand-in for Google Play services' Api: the service that a client is built for.
package com.google.android.gms.common.api;

public class Api {
}
