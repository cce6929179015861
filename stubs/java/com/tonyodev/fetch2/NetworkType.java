// Stand-in for Fetch's NetworkType (the library is not served here); any network is used.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL, WIFI_ONLY
}
