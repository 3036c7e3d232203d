// Stand-in for Google+'s Plus entry point: the API and scope for GoogleApiClient.Builder, and the
// People and Account APIs. The person is built from the signed-in com.google account: id = the
// account name, display name = the part before '@'.
package com.google.android.gms.plus;

import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return null;
            }
            String account = SignInActivity.signedInAccount();
            return account == null ? null : new AccountPerson(account);
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            SignInActivity.signOut();
        }
    };

    private Plus() {
    }

    private static class AccountPerson implements Person, Person.Name {
        private final String mId;
        private final String mDisplayName;

        AccountPerson(String accountName) {
            // In Google+, a Person's id is the profile id rather than the account name.
            mId = accountName;
            int at = accountName.indexOf('@');
            mDisplayName = at >= 0 ? accountName.substring(0, at) : accountName;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getDisplayName() {
            return mDisplayName;
        }

        @Override
        public Name getName() {
            return this;
        }

        @Override
        public String getFormatted() {
            return mDisplayName;
        }

        @Override
        public String getNickname() {
            return null;
        }

        @Override
        public String getAboutMe() {
            return null;
        }

        @Override
        public String toString() {
            return mDisplayName;
        }
    }
}
