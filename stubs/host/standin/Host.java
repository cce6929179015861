// The host's part of a run under Robolectric: the posts server with the sample data, settings that
// point the app at it, and waiting on the main looper for what runs in the background.
package standin;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static final File DATA = new File("stubs/host/data");

    public static PostsServer startServer() throws IOException {
        return new PostsServer(new File(DATA, "posts.json"), new File(DATA, "media"), 0);
    }

    public static void pointSettingsAt(Context context, String url, String apiKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("tumblr_api_base_url", url)
                .putString("tvd_functions_base_url", url)
                .putString("tumblr_api_key", apiKey)
                .commit();
    }

    /** Runs the main looper's tasks one by one until the condition holds, for ten seconds at the most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) return true;
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        return false;
    }
}
