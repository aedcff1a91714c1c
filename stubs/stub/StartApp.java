/*
 * Prints the action bar title, the navigation entries and the visible rows' titles and authors
 * once the first list fills. Among the helpers the tests share, show waits for a new RecyclerView,
 * not just for rows, and idleUntil also sleeps in real time between looper turns.
 */
package stub;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalteno.djnonstop.R;
import com.dalteno.djnonstop.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the app: starts the stand-in API server, gives the device an
 * ANDROID_ID, launches MainActivity under Robolectric and prints what the screen shows. Run it with
 * mvn -q test -Dtest=StartApp; its idleUntil is the host's main loop for the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch("device-0001");
        idleUntil(() -> list(activity) != null && list(activity).getChildCount() > 0);
        RecyclerView list = list(activity);

        System.out.println("Action bar: " + activity.getTitle());
        Spinner navigation = (Spinner) activity.findViewById(R.id.spinner_navigation);
        for (int i = 0; i < navigation.getCount(); i++) {
            System.out.println("Navigation " + i + ": " + navigation.getItemAtPosition(i));
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("Row " + i + ": " + ((TextView) row.findViewById(R.id.txt_title)).getText()
                    + " / " + ((TextView) row.findViewById(R.id.txt_author)).getText());
        }
    }

    /**
     * Starts the stand-in API server once for this JVM, gives the device its ANDROID_ID and
     * launches the app's launcher activity.
     */
    public static MainActivity launch(String androidId) throws Exception {
        ApiServer.startForApp();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The track list that the activity shows now, or null before the first list is created.
     */
    public static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.lvPosts);
    }

    /**
     * Chooses position in the navigation spinner and waits until the new list shows rows.
     */
    public static void show(Activity activity, int position) throws Exception {
        RecyclerView shown = list(activity);
        ((Spinner) activity.findViewById(R.id.spinner_navigation)).setSelection(position);
        idleUntil(() -> list(activity) != shown && list(activity).getChildCount() > 0);
    }

    /**
     * Runs the main looper, 16 ms of device time a turn, until condition holds; fails after 500 turns.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        if (!condition.call()) {
            throw new AssertionError("The app did not get there in time");
        }
    }
}
