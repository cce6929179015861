/*
 * Static helpers for downloads: building a file name from a post title and ids, formatting a byte
 * count with decimal units, counting downloads per calendar day in SharedPreferences, and turning
 * byte counts into a whole percentage. The methods share no state, and the counter keeps its state
 * only in the preferences passed in.
 */
package com.lanrinia.tumblrvideodownloader.Utils;

import android.content.SharedPreferences;

import com.lanrinia.tumblrvideodownloader.constants.SharedPreferencesConstants;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DownloadHelper {

    /**
     * Builds "<mediaUrlPostTitleOrSlug> _id <tumblrPostId> _id <targetNumber>", e.g. (7, "abc", 2)
     * gives "abc _id 7 _id 2"; a title over 34 chars is cut to 34, or to 33 when char 34 is a low
     * surrogate.
     */
    public static String getFilename(long tumblrPostId, String mediaUrlPostTitleOrSlug, int targetNumber) {
        String filename;
        if (mediaUrlPostTitleOrSlug.length() > 34) {
            final int characterPortion = 34;
            // avoid cutting a surrogate pair in half
            boolean lowSurrogate = Character.isLowSurrogate(mediaUrlPostTitleOrSlug.charAt(characterPortion));
            int endIndex = lowSurrogate ? characterPortion - 1 : characterPortion;
            // substring(0, 34) keeps indexes 0 to 33; when index 34 is a low surrogate, index 33
            // is the high half of that same pair, so ending at 33 drops the whole pair.
            String text = mediaUrlPostTitleOrSlug.substring(0, Math.min(mediaUrlPostTitleOrSlug.length(), endIndex));
            filename = text + " _id " + tumblrPostId + " _id " + targetNumber;
        } else {
            filename = mediaUrlPostTitleOrSlug + " _id " + tumblrPostId + " _id " + targetNumber;
        }
        return filename;
    }

    /**
     * Units step by 1000, not 1024, with at most two decimals: 999 gives "999B", 1500 gives
     * "1.5KB" and 2500000 gives "2.5MB", while a billion bytes or more is shown in GB.
     */
    public static String fileSize(long size) {
        String stringSize;

        DecimalFormat format = new DecimalFormat(".##");
        if (size < 1000) {
            stringSize = format.format(size);
            stringSize += "B";
        } else {
            long newSize = size / 1000;
            if (newSize < 1000) {
                stringSize = format.format((double) size / 1000);
                stringSize += "KB";
            } else {
                newSize = newSize / 1000;
                if (newSize < 1000) {
                    stringSize = format.format((double) size / 1000000);
                    stringSize += "MB";
                } else {
                    stringSize = format.format((double) size / 1000000000);
                    stringSize += "GB";
                }
            }
        }
        return stringSize;
    }

    /**
     * The stored day is a day-of-month number kept next to the count, and only that number is
     * compared. With day 5 stored and a count of 3, another call on the 5th saves 4, while a call
     * on the 6th saves day 6 and a count of 1.
     */
    public static void handleDownloadCounter(SharedPreferences sharedPreferences) {
        int dayPref = sharedPreferences.getInt(SharedPreferencesConstants.DOWNLOAD_COUNTER_DAY_PREFERENCE_KEY, 0);
        int count = sharedPreferences.getInt(SharedPreferencesConstants.DOWNLOAD_COUNT_PREFERENCE_KEY, 0);

        Calendar calendar = Calendar.getInstance();
        // a new day resets the counter before this download is counted
        if (calendar.get(Calendar.DAY_OF_MONTH) != dayPref) {
            sharedPreferences.edit().putInt(SharedPreferencesConstants.DOWNLOAD_COUNTER_DAY_PREFERENCE_KEY, calendar.get(Calendar.DAY_OF_MONTH)).putInt(SharedPreferencesConstants.DOWNLOAD_COUNT_PREFERENCE_KEY, 0).apply();
            count = 0;
        }
        count = count + 1;
        sharedPreferences.edit().putInt(SharedPreferencesConstants.DOWNLOAD_COUNT_PREFERENCE_KEY, count).apply();

    }

    /**
     * Returns -1 when the total is below 1, 0 before any byte has arrived, 100 once the downloaded
     * bytes reach or pass the total, and otherwise the truncated percentage; for example, 333 of
     * 1000 gives 33.
     */
    public static int getProgress(long downloadedBytes, long totalBytes) {
        double progress = -1;
        if (totalBytes < 1) {
            progress = -1;
        } else if (downloadedBytes < 1) {
            progress = 0;
        } else {
            if (downloadedBytes >= totalBytes) {
                progress = 100;
            } else {
                double r = (double) downloadedBytes / totalBytes;
                progress = r * 100;
            }
        }
        return (int) progress;
    }
}
