/*
 * Retrofit GET of {blog}/posts, with the api key, the post id and the npf flag as query
 * parameters, parsed into PostInfo.
 */
package com.lanrinia.tumblrvideodownloader.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TumblrService {
    @GET("{blog}/posts")
    Call<PostInfo> getPost(@Path("blog") String blog,
                       @Query("api_key") String apiKey,
                       @Query("id") String id,
                       @Query("npf") boolean npf);
}
