/*
 * Holds two observable values for screens sharing this view model: an initialisation flag that
 * starts false, and a download-completion integer that has no value until it is first set.
 */
package com.lanrinia.tumblrvideodownloader;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class AppViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> isMoPubInitialised = new MutableLiveData<>();
    private final MutableLiveData<Integer> downloadCompleted = new MutableLiveData<>();

    public AppViewModel(Application application) {
        super(application);
        isMoPubInitialised.setValue(false);
    }

    /**
     * setValue is a main-thread call under LiveData's rules, so both setters must run on that
     * thread.
     */
    public void setIsMoPubInitialised(Boolean flag) {
        isMoPubInitialised.setValue(flag);
    }

    public void setDownloadCompleted(int flag) {
        downloadCompleted.setValue(flag);
    }

    public MutableLiveData<Integer> getDownloadCompleted() {
        return downloadCompleted;
    }

    public MutableLiveData<Boolean> getIsMoPubInitialised() {
        return isMoPubInitialised;
    }

}
