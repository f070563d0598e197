// Stand-in for the Twitter account service: verifyCredentials answers with the user of the session,
// and fails for a session without one.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public class Call {
        public void enqueue(Callback<User> callback) {
            if (session == null || session.getUserId() == null) {
                callback.failure(new TwitterException("No user for this session"));
            } else {
                callback.success(new Result<>(new User(session.getUserId(), session.getUserName(), null)));
            }
        }
    }

    /**
     * All three flags are ignored in this stub, so the email always stays null.
     */
    public Call verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call();
    }
}
