// Stand-in for Fetch's FetchConfiguration (the library is not served here).
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    final Context context;

    FetchConfiguration(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Only the context is kept; Fetch's builder also takes download settings.
         */
        public FetchConfiguration build() {
            return new FetchConfiguration(context.getApplicationContext());
        }
    }
}
