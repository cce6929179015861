// Stand-in for Fetch's Request (the library is not served here): a URL and the file it goes to.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Extras;

import java.util.HashMap;

public class Request {
    final String url;
    final String file;
    Extras extras = new Extras(new HashMap<>());

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public int getId() {
        return url.hashCode() * 31 + file.hashCode();
    }

    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }
}
