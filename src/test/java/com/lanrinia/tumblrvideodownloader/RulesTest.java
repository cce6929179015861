package com.lanrinia.tumblrvideodownloader;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanrinia.tumblrvideodownloader.Utils.DownloadHelper;
import com.lanrinia.tumblrvideodownloader.io.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules that downloads rest on: file names, progress, sizes, the day's count, the folder result. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void filenamesAreCutAt34CharactersWithoutSplittingASurrogatePair() {
        assertEquals("short _id 7 _id ", DownloadService.getFilename(7, "short"));
        String long50 = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwx";
        assertEquals(long50.substring(0, 34) + " _id 123 _id ", DownloadService.getFilename(123, long50));
        String emojiAt33 = long50.substring(0, 33) + "\uD83D\uDE00" + "tail";
        assertEquals(long50.substring(0, 33) + " _id 1 _id ", DownloadService.getFilename(1, emojiAt33));
    }

    @Test
    public void progressAndSizesAreShownAsTheDownloadGoes() {
        assertEquals(-1, DownloadHelper.getProgress(10, 0));
        assertEquals(0, DownloadHelper.getProgress(0, 3));
        assertEquals(33, DownloadHelper.getProgress(1, 3));
        assertEquals(100, DownloadHelper.getProgress(5, 3));
        assertEquals("1.5KB", DownloadHelper.fileSize(1500));
        assertEquals("1.23MB", DownloadHelper.fileSize(1234567));
    }

    @Test
    public void theDayCountStartsAgainOnANewDay() {
        SharedPreferences tmd = app.getSharedPreferences("tmd", 0);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        tmd.edit().putInt("DOWNLOAD_COUNTER_DAY_PREFERENCE_KEY", today).putInt("DOWNLOAD_COUNT_PREFERENCE_KEY", 4).commit();
        DownloadHelper.handleDownloadCounter(tmd);
        assertEquals(5, tmd.getInt("DOWNLOAD_COUNT_PREFERENCE_KEY", 0));
        tmd.edit().putInt("DOWNLOAD_COUNTER_DAY_PREFERENCE_KEY", today % 28 + 1).commit();
        DownloadHelper.handleDownloadCounter(tmd);
        assertEquals(1, tmd.getInt("DOWNLOAD_COUNT_PREFERENCE_KEY", 0));
    }

    @Test
    public void aPickerResultWithoutAFolderChoosesNothing() {
        SharedPreferences tmd = app.getSharedPreferences("tmd", 0);
        FileHelper.documentSelectionPostProcess(app, new Intent(), tmd);
        assertFalse(tmd.contains("hasFilePermission"));
    }
}
