// Stand-in for Twitter Kit's User model (twitter-core): the author of a tweet, with the two fields
// the tweet views show.
package com.twitter.sdk.android.core.models;

public class User {

    public final String name;
    public final String screenName;

    public User(String name, String screenName) {
        this.name = name;
        this.screenName = screenName;
    }
}
