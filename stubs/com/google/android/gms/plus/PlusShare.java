// Stand-in for Google Play services' PlusShare: the share Intent for the Google+ app, with the
// extras that the builder is given.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlusShare {
    public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
    public static final String EXTRA_SENDER_ID = "com.google.android.apps.plus.SENDER_ID";
    public static final String EXTRA_RECIPIENT_IDS = "com.google.android.apps.plus.RECIPIENT_IDS";
    public static final String EXTRA_RECIPIENT_NAMES = "com.google.android.apps.plus.RECIPIENT_DISPLAY_NAMES";

    public static Person createPerson(String id, String displayName) {
        return new Person(id, displayName, false, null);
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

        public Builder(Context context) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            intent.putExtra(EXTRA_CONTENT_URL, url);
            return this;
        }

        public Builder setRecipients(Person from, List<Person> recipients) {
            ArrayList<String> ids = new ArrayList<>(), names = new ArrayList<>();
            for (Person person : recipients) {
                ids.add(person.getId());
                names.add(person.getDisplayName());
            }
            intent.putExtra(EXTRA_SENDER_ID, from == null ? null : from.getId());
            intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
            intent.putStringArrayListExtra(EXTRA_RECIPIENT_NAMES, names);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
