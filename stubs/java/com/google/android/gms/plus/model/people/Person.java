// Stand-in for Google+'s Person: the signed-in user's profile.
package com.google.android.gms.plus.model.people;

public interface Person {
    interface Name {
        String getFormatted();
    }

    String getId();

    String getDisplayName();

    Name getName();

    String getNickname();

    String getAboutMe();
}
