/*
 * Shows the post that is put into the activity-scoped PostInfoViewModel and lets the user download
 * its video. onCreateView binds the views before onActivityCreated subscribes, so the observer
 * finds them set. Each post is searched for its first video content, then for one in the first
 * trail entry. populateViews fills the title, blog and poster and arms the download button, which
 * starts DownloadService and then removes this fragment.
 */
package com.lanrinia.tumblrvideodownloader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lanrinia.tumblrvideodownloader.DownloadService;
import com.lanrinia.tumblrvideodownloader.MainActivity;
import com.lanrinia.tumblrvideodownloader.R;
import com.lanrinia.tumblrvideodownloader.api.PostInfo;
import com.lanrinia.tumblrvideodownloader.constants.DownloadConstants;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PostInfoFragment extends Fragment {

    Button downloadBtn;
    SimpleDraweeView thumbnailIV;
    TextView blog;
    TextView title;

    public static PostInfoFragment newInstance() {
        return new PostInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_info_fragment, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // The ViewModel is scoped to the activity, so a setPost on the activity's instance
            // reaches this observer.
            PostInfoViewModel viewModel = new ViewModelProvider(activity).get(PostInfoViewModel.class);
            // Observing with the view's lifecycle stops updates once the view is destroyed, and
            // LiveData delivers the current post to a new observer.
            viewModel.getPost().observe(getViewLifecycleOwner(), post -> {
                List<PostInfo.Content> contentList = post.getContent();
                for (PostInfo.Content content : contentList) {
                    // The first content of type "video" wins and ends the search.
                    if (content.getType().equals("video")) {
                        populateViews(post, content);
                        return;
                    }
                }
                // Reblogged posts carry the video in the first trail entry; a post that is not a
                // reblog has an empty trail and leaves the views unpopulated.
                if (post.getTrail().isEmpty()) return;
                for (PostInfo.Content content : post.getTrail().get(0).getContent()) {
                    if (!content.getType().equals("video")) continue;
                    populateViews(post, content);
                    return;
                }
            });
        }
    }

    private void bindViews(View view) {
        downloadBtn = view.findViewById(R.id.btn_download);
        thumbnailIV = view.findViewById(R.id.thumbnail);
        blog = view.findViewById(R.id.blog);
        title = view.findViewById(R.id.title);
    }

    private void populateViews(PostInfo.Post post, PostInfo.Content content) {
        try {
            title.setText(post.getSummary());
            blog.setText(post.getBlogName());
            try {
                // A missing poster only leaves the thumbnail empty and, unlike the media lookup
                // below, does not raise the toast.
                Uri uri = Uri.parse(content.getPoster().get(0).getUrl());
                thumbnailIV.setImageURI(uri);
            } catch (Exception ignore) {

            }
            // A video embedded from another site has no media to download; the catch below says so.
            String mediaUrl = content.getMedia().get(0).getUrl();
            downloadBtn.setOnClickListener(view -> {
                Intent startIntent = new Intent(getContext(), DownloadService.class);
                startIntent.putExtra(DownloadConstants.DOWNLOAD_SERVICE_DOWNLOAD_URL, mediaUrl);
                // A video without a poster is downloaded with no thumbnail.
                List<PostInfo.Media> poster = content.getPoster();
                startIntent.putExtra(DownloadConstants.DOWNLOAD_SERVICE_THUMBNAIL_URL, poster == null || poster.isEmpty() ? "" : poster.get(0).getUrl());
                // The post id must parse as a long; getFilename builds the name from it and the
                // summary when the button is clicked.
                startIntent.putExtra(DownloadConstants.DOWNLOAD_SERVICE_DOWNLOAD_FILENAME, DownloadService.getFilename(Long.parseLong(post.getId()), post.getSummary()));
                if (getContext() != null) {
                    // From Android O a background app may not call startService, so
                    // startForegroundService is used, and the service must then enter the
                    // foreground promptly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getContext().startForegroundService(startIntent);
                    } else {
                        getContext().startService(startIntent);
                    }
                    if (getActivity() != null) {
                        // The fragment removes itself once the download is handed off; commit runs
                        // asynchronously.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the post has no media entry or any other step in this block throws.
            Toast.makeText(getContext(), R.string.invalid_tumblr_video_link_error_message, Toast.LENGTH_LONG).show();
        }
    }
}
