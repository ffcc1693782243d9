// Stand-in for Google Play services' Google+ people API: the signed-in account's person and the
// people it sees, as the run or test gave them in the account's user data.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class People {
    public interface LoadPeopleResult {
        Status getStatus();

        PersonBuffer getPersonBuffer();
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        String person = client.accountData("person");
        try {
            return person == null ? null : Person.fromJson(new JSONObject(person));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The page token is ignored here, and every visible person comes in one result. The real
     * LoadPeopleResult also has getNextPageToken for paging.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        List<Person> people = new ArrayList<>();
        String visible = client.accountData("visible");
        try {
            JSONArray array = new JSONArray(visible == null ? "[]" : visible);
            for (int i = 0; i < array.length(); i++) people.add(Person.fromJson(array.getJSONObject(i)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Status status = client.isConnected() ? new Status(CommonStatusCodes.SUCCESS, null)
                : new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "not signed in");
        PersonBuffer buffer = new PersonBuffer(people);
        return new PendingResult<>(new LoadPeopleResult() {
            public Status getStatus() {
                return status;
            }

            public PersonBuffer getPersonBuffer() {
                return buffer;
            }
        });
    }
}
