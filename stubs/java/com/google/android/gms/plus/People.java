// Stand-in for Google+'s People API: the profile of the signed-in user.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {
    // The signed-in user, or null when the client is not connected.
    Person getCurrentPerson(GoogleApiClient client);
}
