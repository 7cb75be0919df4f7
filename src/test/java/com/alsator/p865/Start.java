/*
 * Runs the app once as a scripted session and prints what each screen shows. An optional folder is
 * copied first: its .xml files go into project/ and all other files into the files folder itself.
 * After the launch, screen 0 is reported; each tap text is then clicked and a numbered screen
 * follows. A report lists the visible texts in reading order, any newly started intents and the
 * latest new toast, then renders the window to a PNG.
 */
package com.alsator.p865;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start example: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dproject=folder] [-Dtap=text,text]. Robolectric is the Android host: it launches MainActivity,
 * taps the views that show the given texts, answers permission requests with a grant, and prints
 * and draws each screen to target/screen-n.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    /**
     * Counts the toasts seen so far, so a report prints a toast only when one was shown since the
     * previous report.
     */
    private int _toastCount;
    /**
     * Holds the last request already answered, since Robolectric keeps returning the latest
     * request after it has been handled.
     */
    private ShadowActivity.PermissionsRequest _request;

    @Test
    public void start() throws Exception {
        String project = System.getProperty("project");
        if (project != null) {
            File files = RuntimeEnvironment.getApplication().getFilesDir();
            // The project property must name an existing folder, because listFiles gives null for
            // anything else.
            for (File file : new File(project).listFiles()) {
                FileUtils.copyFile(file, new File(file.getName().endsWith(".xml") ? new File(files, "project") : files, file.getName()));
            }
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        report(activity, 0);

        String taps = System.getProperty("tap");
        // An absent or empty tap property means no taps, so only screen 0 is reported. split drops
        // trailing empty parts; for example, "Home,," gives a single tap.
        List<String> texts = taps != null && taps.length() > 0 ? Arrays.asList(taps.split(",")) : new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            View view = findText(texts.get(i));
            if (view == null) {
                System.out.println("tap " + (i + 1) + ": no visible view shows \"" + texts.get(i) + "\"");
                // A text that no visible view shows ends the session without failing the test, and
                // later taps are not tried.
                return;
            }
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
            System.out.println("tap " + (i + 1) + ": \"" + texts.get(i) + "\"");
            view.performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The identity comparison means only a request object not handled before gets
            // answered, never the same one twice.
            if (request != null && request != _request) {
                _request = request;
                // Grants at the application level so that later permission checks pass, then
                // delivers the result to the activity directly, as the system would after its
                // dialog.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                System.out.println("granted: " + String.join(", ", request.requestedPermissions));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // Reporting after the click and any grant makes screen n show the result of tap n.
            report(activity, i + 1);
        }
    }

    private void report(Activity activity, int number) throws Exception {
        // Idling first lets the click's queued work finish before the views are read.
        idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen " + number + ":");
        List<TextView> labels = new ArrayList<>();
        collectTexts(decor, labels);
        // Orders labels top to bottom, then left to right; for example, labels at (200,40) and
        // (10,40) print the one at x 10 first.
        labels.sort((a, b) -> top(a) != top(b) ? top(a) - top(b) : left(a) - left(b));
        for (TextView label : labels) System.out.println("  " + label.getText());
        // Drains the queue of started activities, so each intent is printed once, in the first
        // report after it started.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("  intent: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
        }
        if (ShadowToast.shownToastCount() > _toastCount) {
            _toastCount = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The bitmap takes the laid-out window's size; drawing real pixels relies on the native
        // graphics mode the class annotation selects.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Any image from an earlier run with the same number is overwritten.
        try (FileOutputStream output = new FileOutputStream("target/screen-" + number + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
    }

    private static void collectTexts(View view, List<TextView> labels) {
        // Empty texts are left out, so the printed list holds only labels a user could read.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) labels.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), labels);
        }
    }

    private static int top(View view) {
        int[] location = new int[2];
        // Uses screen coordinates, so views in different parents compare on one scale.
        view.getLocationOnScreen(location);
        return location[1];
    }

    private static int left(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }
}
