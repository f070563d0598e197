// Stand-in for the tweet composer: it starts a send intent with the text and link.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private URL url;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            // This stub sends a generic share intent, while the SDK opens the Twitter app or its
            // web composer.
            context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url));
        }
    }
}
