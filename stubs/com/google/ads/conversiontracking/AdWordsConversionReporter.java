// Stand-in for Google's AdWords conversion tracking, an ad service: it logs under the tag "AdWords"
// the conversion that it would report.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
        Log.i("AdWords", "conversion " + conversionId + " " + label + " " + value
                + (isRepeatable ? " repeatable" : " once"));
    }
}
