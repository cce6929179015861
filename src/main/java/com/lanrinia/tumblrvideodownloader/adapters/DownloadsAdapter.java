/*
 * Shows the active downloads as a RecyclerView list with one row per fetch2 Download. A caller
 * passes each progress event to updateDownload, which matches rows by download id. It drops
 * finished rows, appends unknown ones and replaces the rest in place. ViewHolder then draws the
 * title, thumbnail, percentage and byte counts, and wires a cancel button that sends
 * DownloadService that row's id.
 */
package com.lanrinia.tumblrvideodownloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrinia.tumblrvideodownloader.DownloadService;
import com.lanrinia.tumblrvideodownloader.R;
import com.lanrinia.tumblrvideodownloader.Utils.DownloadHelper;
import com.lanrinia.tumblrvideodownloader.constants.DownloadConstants;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to start DownloadService from the cancel button.
     */
    Context context;
    /**
     * Rows in display order; adapter positions are indexes into this list.
     */
    private List<Download> downloads = new ArrayList<>();

    public DownloadsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.downloads_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Download download = downloads.get(position);
            // Any exception from populateViews is swallowed, so one malformed download cannot
            // crash the whole list.
            try {
                holder.populateViews(download);
            } catch (Exception e) {
            }
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    public void addDownload(Download download) {
        if (downloads.contains(download)) return;
        downloads.add(download);
        notifyDataSetChanged();
    }

    public void removeDownload(Download download) {
        // The row index is found by id, so the passed object need not be the instance stored in
        // the list.
        int position = getPosition(download.getId());
        downloads.remove(position);
        notifyItemRemoved(position);
    }

    public void updateDownload(Download download) {
        // COMPLETED, CANCELLED and FAILED are treated as terminal: the row is dropped, and an
        // unknown id in one of these states is never added.
        if (download.getStatus() == Status.COMPLETED || download.getStatus() == Status.CANCELLED || download.getStatus() == Status.FAILED) {
            if (isDownloadPresent(download)) {
                removeDownload(download);
            }
            return;
        }
        if (!isDownloadPresent(download)) {
            addDownload(download);
            notifyItemInserted(downloads.size() - 1);
            return;
        }
        // For a known id, the newer snapshot takes the old one's index and only that row is
        // redrawn; id 7 at index 2 stays at index 2 with its fresh progress.
        int position = getPosition(download.getId());
        downloads.remove(position);
        downloads.add(position, download);
        notifyItemChanged(position);
    }

    private boolean isDownloadPresent(Download download) {
        for (Download listedDownload : downloads) {
            if (download.getId() == listedDownload.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts rows until the id matches, so ids [4, 9, 2] with downloadId 9 give 1; an absent id
     * runs the loop out and yields the list size.
     */
    private int getPosition(int downloadId) {
        int position = 0;
        for (Download download : downloads) {
            if (download.getId() == downloadId) {
                break;
            }
            position++;
        }
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView downloadTitle, downloaded, downloadPercent;
        private ImageButton cancelDownloadBtn;
        private ProgressBar downloadProgress;
        private SimpleDraweeView thumbnail;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            downloadTitle = itemView.findViewById(R.id.title);
            downloaded = itemView.findViewById(R.id.downloaded);
            cancelDownloadBtn = itemView.findViewById(R.id.cancel_button);
            downloadProgress = itemView.findViewById(R.id.download_progress_bar);
            downloadPercent = itemView.findViewById(R.id.download_percent);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }

        private void populateViews(Download download) {
            // The title is the text between the last '/' and the last '.', so '/Movies/clip.mp4'
            // shows 'clip'; a path with no '.' makes substring throw.
            String fileName = download.getFile().substring(download.getFile().lastIndexOf("/") + 1, download.getFile().lastIndexOf("."));
            downloadTitle.setText(fileName);
            int progress = DownloadHelper.getProgress(download.getDownloaded(), download.getTotal());
            // A missing key yields the empty default, and then no image is set.
            String thumbnailUrl = download.getExtras().getString(DownloadConstants.DOWNLOAD_THUMBNAIL_FETCH_EXTRA_KEY, "");
            if (!thumbnailUrl.isEmpty()) {
                Uri uri = Uri.parse(thumbnailUrl);
                thumbnail.setImageURI(uri);
            }
            // Progress at or below zero shows an indeterminate bar, 0% and no byte counts; above
            // zero the bar is determinate and animates to the new value.
            if (progress <= 0) {
                downloadProgress.setIndeterminate(true);
                downloadPercent.setText(String.format(Locale.getDefault(), "%d%%", 0));
                downloaded.setText("");
            } else {
                downloadProgress.setIndeterminate(false);
                downloadPercent.setText(String.format(Locale.getDefault(), "%d%%", progress));
                downloaded.setText(String.format("%s/%s", DownloadHelper.fileSize(download.getDownloaded()), DownloadHelper.fileSize(download.getTotal())));
                downloadProgress.setProgress(progress, true);
            }

            // The listener is replaced on every bind and captures this bind's download, so a
            // recycled row cancels the id it currently shows.
            cancelDownloadBtn.setOnClickListener(view -> {
                Intent cancelIntent = new Intent(context, DownloadService.class);
                cancelIntent.setAction(DownloadConstants.DOWNLOAD_SERVICE_CANCEL_ACTION);
                cancelIntent.putExtra(DownloadConstants.DOWNLOAD_SERVICE_DOWNLOAD_ID_EXTRA, download.getId());
                context.startService(cancelIntent);
            });
        }
    }
}
