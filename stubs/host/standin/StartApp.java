// Starts the app under Robolectric, its host here: the posts server on a free port of this
// machine, the documents provider over a new folder, then MainActivity through the manifest's
// launcher intent. Answers the folder picker, looks up the sample post, and prints what the screen
// shows (and saves it as target/screen-*.png). Run: mvn test -Dtest=StartApp
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinia.tumblrvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PostsServer server = Host.startServer();
        Host.pointSettingsAt(app, server.getUrl(), "sample-key");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("The app asks for a folder: " + picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.register(app, Files.createTempDirectory("Videos").toFile())));
        show(activity, "start");

        String link = "https://sample-blog.tumblr.com/post/700000000000000001/a-cat";
        ((TextView) activity.findViewById(R.id.link_input)).setText(link);
        activity.findViewById(R.id.search_button).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.btn_download) != null);
        show(activity, "post");
        server.stop();
    }

    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("--- screen: " + name + " (" + activity.getTitle() + ")");
        print(screen, "");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
