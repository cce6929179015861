/*
 * Request body whose single field, url, is serialized as the POST payload.
 */
package com.lanrinia.tumblrvideodownloader.api;

public class TVDFunctionsServiceBody {
    final String url;

    public TVDFunctionsServiceBody(String url) {
        this.url = url;
    }
}
