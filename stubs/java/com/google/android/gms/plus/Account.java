// Stand-in for Google+'s Account API: the account that the client signs in with.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    // Forgets the signed-in account, so the next connect asks the user again.
    void clearDefaultAccount(GoogleApiClient client);
}
