// Stand-in for Google Play services' Google+ Person: id, name, whether a Google+ user, and image.
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

public class Person {
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final boolean plusUser;
    private final Image image;

    public Person(String id, String displayName, boolean plusUser, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.plusUser = plusUser;
        image = new Image(imageUrl);
    }

    /** A person as a run or test gives it: {"id", "displayName", "isPlusUser", "image"}. */
    public static Person fromJson(JSONObject json) {
        return new Person(json.optString("id", null), json.optString("displayName", null),
                json.optBoolean("isPlusUser"), json.optString("image", null));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isPlusUser() {
        return plusUser;
    }

    public Image getImage() {
        return image;
    }
}
