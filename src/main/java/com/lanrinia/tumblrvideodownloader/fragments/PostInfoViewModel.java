/*
 * Holds the latest post in LiveData so that observers such as PostInfoFragment receive it; setPost
 * uses setValue and must run on the main thread.
 */
package com.lanrinia.tumblrvideodownloader.fragments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lanrinia.tumblrvideodownloader.api.PostInfo;

public class PostInfoViewModel extends ViewModel {

    private MutableLiveData<PostInfo.Post> post = new MutableLiveData<>();

    public void setPost(PostInfo.Post post) {
        this.post.setValue(post);
    }

    LiveData<PostInfo.Post> getPost() {
        return post;
    }
}
