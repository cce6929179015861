/*
 * Retrofit POST to a path named by the function argument, with the JSON body, parsed into
 * PostInfo.
 */
package com.lanrinia.tumblrvideodownloader.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TVDFunctionsService {
    @POST("{function}")
    Call<PostInfo> getPost(@Path("function") String function, @Body TVDFunctionsServiceBody tvdFunctionsServiceBody);
}
