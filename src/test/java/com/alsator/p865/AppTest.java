/*
 * Base for Robolectric tests that run the whole app on a 360 by 640 dp screen. A test builds
 * project XML with the string helpers. start writes that XML to the app's files folder, clears
 * FileProvider's cache and launches MainActivity. findText and tap then drive the shown views,
 * while idle advances the main looper. The activity and model fields are set by start, so they are
 * only meaningful after it has run.
 */
package com.alsator.p865;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsator.p865.model.Model;

import org.apache.commons.io.FileUtils;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/**
 * Starts the app as the device would, on project files that a test writes, and taps views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {
    protected MainActivity activity;
    protected Model model;

    /**
     * Writes the project files that are not null (with none, the bundled ones are copied) and
     * starts the app.
     */
    protected MainActivity start(String data, String system, String project) throws IOException {
        // A null text leaves any file already at that path alone, so a second start in one test
        // keeps the earlier files it does not overwrite.
        write("project/data.xml", data);
        write("project/system.xml", system);
        write("project/project.xml", project);
        // FileProvider keeps the folders of the first app it served; each test's app has its own.
        try {
            // Reads the private static field by reflection; if the field can't be reached, the
            // error is rethrown as IllegalStateException and the test fails.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        // setup takes the activity through create, start and resume, so it is showing before the
        // looper is idled.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        model = Model.getSharedModel();
        // Runs the tasks queued during launch, so loading and layout have finished before the test
        // asserts.
        idle();
        return activity;
    }

    protected static File write(String path, String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        // Commons IO creates missing parent folders, so the project folder need not exist
        // beforehand.
        if (text != null) FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
        return file;
    }

    /** A data.xml whose only language (code en) holds the given XML. */
    protected static String language(String content) {
        // The given content goes after the code property, inside the single language container
        // under the root.
        return "<container type=\"Root\"><container type=\"Language\" identifier=\"en\">" + property("TwoDigitISOCode", "en") + content + "</container></container>";
    }

    protected static String container(String type, String identifier, String content) {
        // Values are pasted in as they are, so callers must pass text that is already valid XML.
        return "<container type=\"" + type + "\" identifier=\"" + identifier + "\">" + content + "</container>";
    }

    protected static String property(String name, String value) {
        return "<property name=\"" + name + "\">" + value + "</property>";
    }

    protected static String resource(String name, String hash, int size, String value) {
        // Every resource gets the same pixel size, 320 by 180; only the name, hash, byte size and
        // file name vary.
        return "<resource name=\"" + name + "\" hash=\"" + hash + "\" size=\"" + size + "\" pixelWidth=\"320\" pixelHeight=\"180\">" + value + "</resource>";
    }

    protected static void idle() {
        // Advances the paused main looper by two seconds of scheduled time and runs every task
        // that falls due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The visible view that shows the text, or null. */
    protected View findText(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        // Compares the text after trimming, and isShown excludes views hidden themselves or
        // through an ancestor. The search is depth first in child order and returns the first
        // match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().trim().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view that shows the text, or the nearest parent that takes clicks. */
    protected void tap(String text) {
        View view = findText(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Lets the work started by the click settle before the caller inspects the screen.
        idle();
    }
}
