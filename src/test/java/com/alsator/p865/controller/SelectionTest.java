/*
 * Tests the select command that the content root gives its children, against a running activity.
 * Each test builds project content from container and property strings and starts the activity. It
 * then either asks canExecute for a root child through can, or taps or selects the child and
 * checks what followed: the next started intent, the latest toast, or the top of the
 * opened-containers stack. All helpers share the base class's model and activity, so start must
 * run before any child is looked up. started() consumes the queue of launched intents, so
 * consecutive calls see consecutive launches.
 */
package com.alsator.p865.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alsator.p865.AppTest;
import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerArchievements;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ContainerMoments;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerSearch;
import com.content.ContentContainer;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SelectionTest extends AppTest {
    /**
     * Gives the container a Title equal to its identifier, so one string serves both child() and
     * the visible text that tap() looks for.
     */
    private static String titled(String type, String id, String more) {
        return container(type, id, property("Title", id) + more);
    }

    /**
     * Braced targets name built-in destinations; any other target is matched against a container's
     * LinkName or its identifier, as targetHomeAndWebLinks shows.
     */
    private static String link(String id, String target) {
        return titled("Link", id, property("TargetName", target));
    }

    /**
     * Passed as the third argument of start, or written over project/project.xml later to turn the
     * flag off.
     */
    private static String project(boolean gamification) {
        return container("Project", "project", property("SupportsGamification", String.valueOf(gamification)));
    }

    /**
     * Only direct children of the content root are searched. An unknown id fails the test with
     * that id instead of returning null.
     */
    private ContainerBase child(String id) {
        for (ContentContainer c : model.getContainerContent().getChildren()) {
            if (id.equals(c.getIdentifier())) return (ContainerBase) c;
        }
        throw new AssertionError(id);
    }

    /**
     * The command belongs to the root and takes the child as its parameter, so one command decides
     * for every child.
     */
    private boolean can(String id) {
        return model.getContainerContent().getCommandSelect().canExecute(child(id));
    }

    /**
     * Runs the command without going through any view, then idles so that work it posted has
     * finished before the asserts.
     */
    private void select(String id) {
        model.getContainerContent().getCommandSelect().execute(child(id));
        idle();
    }

    /**
     * The root itself is the bottom entry, so a stack of size 1 means only the root is open.
     */
    private ContainerBase top() {
        return model.getOpenedContainers().peek();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call gives the next launch,
     * and null once none are left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    /** Checks that the permission dialog was just started, then answers it. */
    private void answer(ShadowActivity.PermissionsRequest request, int result) {
        // The first launch must be the permission request, and nothing else may have been launched
        // before the result is fed back.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        assertNull(started());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    private void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    // job 1
    @Test
    public void phoneCallsOnlyOnceCallPermissionIsGranted() throws IOException {
        // The second phone's number is not a dialable number, and the command refuses it before
        // any permission is asked.
        String phones = language(titled("Phone", "Call", property("Number", "+4930123456"))
                + titled("Phone", "Bad", property("Number", "call me")));
        start(phones, null, null);
        assertFalse(can("Bad"));

        tap("Call");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // The shadow is denied as well, so a permission check in the result handler agrees with
        // the denied result and no call is started.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        answer(request, PackageManager.PERMISSION_DENIED);
        assertNull(started());

        // Activity takes one request at a time until the result comes through its own dispatch,
        // which calling onRequestPermissionsResult skips: the next request needs a new launch.
        start(phones, null, null);
        tap("Call");
        request = shadowOf(activity).getLastRequestedPermission();
        // Granted before answering, so the handler's own check passes and the ACTION_CALL intent
        // follows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answer(request, PackageManager.PERMISSION_GRANTED);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI carries the number exactly as written in the content.
        assertEquals(Uri.fromParts("tel", "+4930123456", null), call.getData());
    }

    // job 2
    @Test
    public void pdfIsCopiedOnceToTheCacheAndOpenedThroughTheProvider() throws IOException {
        write("doc", "one");
        start(language(titled("PDF", "Doc", resource("FileHash", "hDoc", 3, "doc.pdf"))
                + titled("PDF", "Gone", resource("FileHash", "hGone", 3, "gone.pdf"))), null, null);
        // "Gone" points at a file that was never written, so it cannot be selected.
        assertFalse(can("Gone"));

        tap("Doc");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("content://com.alsator.p865.provider/cache/doc.pdf"), view.getData());
        // The viewer app reads the PDF through the provider, so the intent must grant it read
        // access to the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.pdf");
        // The cache copy has the content of the source as it was at the first selection.
        assertEquals("one", FileUtils.readFileToString(cached, StandardCharsets.UTF_8));
        assertSame(child("Doc"), top());

        // no PDF app: a toast, the cached copy is reused and the PDF is still pushed
        write("doc", "two");
        // Makes Robolectric resolve intents against installed activities, so with no PDF viewer
        // the select ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select("Doc");
        assertToast(R.string.NoAppForPDF);
        // The cached file still reads "one" after the source was rewritten to "two", so an
        // existing copy is reused rather than refreshed.
        assertEquals("one", FileUtils.readFileToString(cached, StandardCharsets.UTF_8));
        // 3 = root + Doc from the tap + Doc again: the PDF is pushed a second time even though no
        // viewer opened it.
        assertEquals(3, model.getOpenedContainers().size());
        assertSame(child("Doc"), top());
    }

    // job 3
    @Test
    public void dashboardLinksOpenTheirTabUnlessADashboardIsOnTop() throws IOException {
        String[] targets = {"{qrcode}", "{agenda}", "{dashboard}", "{bookmarks}"};
        // Index i of targets maps to index i of tabs; for example "{dashboard}" opens the Default
        // tab and "{bookmarks}" the Likes tab.
        ContainerDashboard.Tabs[] tabs = {ContainerDashboard.Tabs.QRCode, ContainerDashboard.Tabs.Agenda,
                ContainerDashboard.Tabs.Default, ContainerDashboard.Tabs.Likes};
        StringBuilder links = new StringBuilder();
        for (int i = 0; i < targets.length; i++) links.append(link("Tab" + i, targets[i]));
        start(language(links.toString()), null, null);

        for (int i = 0; i < targets.length; i++) {
            tap("Tab" + i);
            assertEquals(tabs[i], ((ContainerDashboard) top()).getTabVisibleAtStart());
            // While any dashboard is on top no dashboard link can run, so back() pops it before
            // the next link is tried.
            assertFalse(can("Tab" + i));
            back();
        }
    }

    // job 3
    @Test
    public void profileSearchAndGamificationLinksPushTheirKindUnlessItIsOnTop() throws IOException {
        start(language(link("Me", "{profile}") + link("Find", "{search}") + link("Awards", "{gamification}")), null, project(true));
        String[] links = {"Me", "Find", "Awards"};
        Class<?>[] kinds = {ContainerProfile.class, ContainerSearch.class, ContainerArchievements.class};
        for (int i = 0; i < links.length; i++) {
            tap(links[i]);
            assertTrue(kinds[i].isInstance(top()));
            assertFalse(can(links[i]));
            back();
        }

        // Rewriting the project with gamification off is enough for the Awards link to turn
        // unselectable, without a new start.
        write("project/project.xml", project(false));
        assertFalse(can("Awards"));
    }

    // job 3
    @Test
    public void logoutLinkSignsTheUserOutOnce() throws IOException {
        start(language(link("Out", "{logout}")), null, null);
        tap("Out");
        assertFalse(model.getUser().getIsAuthenticated());
        // Once the user is signed out, the logout link can no longer run.
        assertFalse(can("Out"));
    }

    // job 3
    @Test
    public void momentsLinkShowsANewMomentsContainerWithTheLoadedChildren() throws IOException {
        start(language(container("Moments", "moments", titled("Text", "Shot", "")) + link("Wall", "{moments}")), null, null);
        ContainerBase loaded = child("moments");
        tap("Wall");
        assertTrue(top() instanceof ContainerMoments);
        // A new moments container is pushed rather than the loaded one, but it shares the very
        // same children list.
        assertNotSame(loaded, top());
        assertSame(loaded.getChildren(), top().getChildren());
        assertFalse(can("Wall"));

        // With an empty moments container in the content, the link cannot run.
        start(language(container("Moments", "moments", "") + link("Wall", "{moments}")), null, null);
        assertFalse(can("Wall"));
    }

    // job 3
    @Test
    public void targetHomeAndWebLinks() throws IOException {
        start(language(titled("Folder", "Agenda", property("LinkName", "agenda") + titled("Text", "A", ""))
                + titled("Folder", "Speakers", titled("Text", "B", ""))
                + titled("Folder", "Empty", "")
                + link("ByName", "agenda") + link("ById", "Speakers") + link("ToEmpty", "Empty")
                + link("ToNothing", "nothing") + link("Home", "{home}") + link("Web", "http://example.org/a")), null, null);
        // A target that resolves to an empty folder is refused, just like a target that resolves
        // to nothing.
        assertFalse(can("ToEmpty"));
        assertFalse(can("ToNothing"));
        // Home cannot run while the root alone is open.
        assertFalse(can("Home"));

        tap("ByName");
        assertSame(child("Agenda"), top());
        back();
        tap("ById");
        assertSame(child("Speakers"), top());
        // Speakers is on top, so its previews are showing; the Home link is a root child and is
        // selected directly. This pops the stack back to the root.
        select("Home");
        assertEquals(1, model.getOpenedContainers().size());
        assertSame(model.getContainerContent(), top());

        tap("Web");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A web target is opened with ACTION_VIEW on the URL as written.
        assertEquals(Uri.parse("http://example.org/a"), view.getData());
    }

    // job 4
    @Test
    public void locationOpensTheMapsUrlOrToastsWithoutAMapApp() throws IOException {
        start(language(titled("Location", "At", property("Latitude", "52.5") + property("Longitude", "13.25"))
                + titled("Location", "Somewhere", "")), null, null);
        tap("At");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Coordinates are formatted with six decimals: 52.5 becomes 52.500000 and 13.25 becomes
        // 13.250000.
        assertEquals(Uri.parse("http://maps.google.com/maps?q=52.500000,13.250000"), view.getData());
        tap("Somewhere");
        // With no coordinates the maps URL is still opened, only without the q query.
        assertEquals(Uri.parse("http://maps.google.com/maps"), started().getData());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap("At");
        assertToast(R.string.NoAppForMap);
        // With no map app there is a toast and no launch at all.
        assertNull(started());
    }

    // job 5
    @Test
    public void otherContainersAreSelectableByKindChildrenAndOrigin() throws IOException {
        start(language(titled("Gallery", "Gallery", titled("Text", "Photo", ""))
                + titled("Map", "Map", "") + titled("Location", "Location", "")
                + titled("Website", "Site", property("Path", "example.org")) + titled("Website", "NoPath", "")
                + titled("Session", "Talk", titled("Text", "Abstract", "")) + titled("Session", "Break", "")
                + titled("Users", "Users", "")
                + titled("Folder", "Full", titled("Text", "Item", "")) + titled("Folder", "Empty", "")), null, null);
        // A gallery is refused even with a child, while Map, Location and Users are accepted with
        // none.
        assertFalse(can("Gallery"));
        assertTrue(can("Map"));
        assertTrue(can("Location"));
        assertTrue(can("Site"));
        // A website needs a Path, a session needs children and a folder needs children; each empty
        // variant is refused.
        assertFalse(can("NoPath"));
        assertTrue(can("Talk"));
        assertFalse(can("Break"));
        assertTrue(can("Users"));
        assertTrue(can("Full"));
        assertFalse(can("Empty"));

        ContainerFolder made = new ContainerFolder();
        BaseHandler.initializeContainerAll(made);
        // A folder built in code and set up by initializeContainerAll is accepted by its own
        // command, though it has no children.
        assertTrue(made.getCommandSelect().canExecute(made));
    }
}
