/*
 * Tests what the activity draws for the content root: its title, the bars, and a preview view for
 * each visible child. Each test builds content, starts the activity and searches the window's view
 * tree. It uses findText and tap by text, image by the drawable resource a view was created from,
 * and views by class in depth-first order. It then checks how the screens follow model changes:
 * pushes and pops of the opened-containers stack, a new navigation, user metadata, badge counts
 * and resources leaving the project's missing list.
 */
package com.alsator.p865.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsator.p865.AppTest;
import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerNavigation;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.controls.BadgeView;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.alsator.p865.view.templates.*;
import com.content.ContentResource;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The screens: the content root, its bars and the previews of its children. */
public class ScreensTest extends AppTest {

    @Test
    public void startShowsTitleAndVisiblePreviews() throws Exception {
        // The Gadget child gets no preview while the Phone child does, so the shown identifiers
        // are f and p only.
        start(language(property("Title", "Event") + container("Folder", "f", property("Title", "Program"))
                + container("Gadget", "x", property("Title", "Secret")) + container("Phone", "p", property("Title", "Call"))), null, null);
        assertFalse("home can't run at the root", findText("Event").hasOnClickListeners());
        List<String> shown = new ArrayList<>();
        // views walks depth first, so previews come back in screen order, matching the content
        // order f, p.
        for (ContainerPreviewBaseTemplate preview : views(ContainerPreviewBaseTemplate.class)) shown.add(preview.getContainer().getIdentifier());
        assertEquals(List.of("f", "p"), shown);
        assertNotNull(findText("Call"));
        assertNull(findText("Secret"));
        // No back button is drawn while only the root is open.
        assertNull(image(R.drawable.button_back));
    }

    @Test
    public void tappingPreviewSelectsItsContainerAndBarLeadsBack() throws Exception {
        start(language(property("Title", "Event") + container("Text", "n", property("Text", "Just text"))
                + container("Folder", "f", property("Title", "Program") + container("Folder", "g", property("Title", "Day 1") + container("Text", "t", property("Text", "Inside"))))), null, null);
        // Tapping a text preview pushes nothing; the stack stays at the root alone.
        tap("Just text");
        assertEquals(1, model.getOpenedContainers().size());
        tap("Program");
        assertEquals("f", model.getOpenedContainers().peek().getIdentifier());
        assertNotNull(findText("Day 1"));
        tap("Day 1");
        // root, f and g are open, so the size is 3.
        assertEquals(3, model.getOpenedContainers().size());
        assertNotNull(findText("Inside"));
        ((View) image(R.drawable.button_back).getParent()).performClick();
        idle();
        // The back button's parent takes the click and pops g, leaving root and f.
        assertEquals(2, model.getOpenedContainers().size());
        tap("Program");
        // With f open, its title in the bar takes clicks and returns to the root. This is the same
        // home action that has no listener at the root.
        assertEquals(1, model.getOpenedContainers().size());
        assertNotNull(findText("Event"));
    }

    @Test
    public void tabBarSelectsOpensMenuAndFollowsNavigation() throws Exception {
        // tMore is a folder among the tabs, so it opens a menu of its own links; the link to
        // "nowhere" has no target.
        String navigation = container("Navigation", "nav", link("tHome", "Start", "{home}") + link("tProg", "Agenda", "prog")
                + container("Folder", "tMore", property("Title", "More") + link("mProg", "Sessions", "prog") + link("mBad", "Broken", "nowhere"))
                + link("tInbox", "Inbox", "{inbox}"));
        start(language(navigation + container("Folder", "prog", property("Title", "Program") + container("Text", "t", property("Text", "Inside")))), null, null);
        // The tab bar is the grandparent of a tab's label.
        ViewGroup bar = (ViewGroup) findText("Agenda").getParent().getParent();
        List<View> tabs = new ArrayList<>();
        List<View> badges = new ArrayList<>();
        // The bar mixes tab views and badge views, so they are split by type: four tabs (Start,
        // Agenda, More, Inbox) and one badge.
        for (int i = 0; i < bar.getChildCount(); i++) (bar.getChildAt(i) instanceof BadgeView ? badges : tabs).add(bar.getChildAt(i));
        assertEquals(4, tabs.size());
        assertEquals(1, badges.size());
        int badgeX = ((CustomView) badges.get(0)).getCenter().x;
        // The badge sits on the right half of the fourth tab, the Inbox link, between the tab's
        // centre and its right edge.
        assertTrue(badgeX > ((CustomView) tabs.get(3)).getFrame().center().x && badgeX < ((CustomView) tabs.get(3)).getFrame().right());

        tap("Agenda");
        assertEquals("prog", model.getOpenedContainers().peek().getIdentifier());
        activity.onBackPressed();
        idle();

        // The bar is looked up again after going back before its third tab, the More folder, is
        // clicked.
        bar = (ViewGroup) findText("Agenda").getParent().getParent();
        bar.getChildAt(2).performClick();
        idle();
        assertNotNull(findText("More"));
        // The broken link is left out of the menu, so Sessions is the only clickable entry.
        assertNull(findText("Broken"));
        ViewGroup menu = (ViewGroup) findText("Sessions").getParent().getParent();
        int buttons = 0;
        for (int i = 0; i < menu.getChildCount(); i++) if (menu.getChildAt(i).hasOnClickListeners()) buttons++;
        assertEquals(1, buttons);
        tap("Sessions");
        assertEquals("prog", model.getOpenedContainers().peek().getIdentifier());
        activity.onBackPressed();
        idle();

        ContainerNavigation other = new ContainerNavigation();
        ContainerBase solo = new ContainerBase();
        solo.setTitle("Solo");
        other.getChildren().add(solo);
        // A new navigation set on the root rebuilds the bar at once, with no idle needed: the old
        // tabs go and the new one shows.
        model.getContainerContent().setNavigation(other);
        assertNull(findText("Agenda"));
        assertNotNull(findText("Solo"));
    }

    @Test
    public void reloadedContentReplacesThePreviews() throws Exception {
        start(language(property("Title", "Event") + container("Folder", "f", property("Title", "Program"))
                + container("Folder", "vip", property("Title", "VIP lounge") + property("Categories", "vip,press"))), null, null);
        assertNull(findText("VIP lounge"));
        // Metadata 5 holds the user's values separated by ###. Here "press" matches one of the
        // folder's categories, so after the reload the folder is shown.
        model.getUser().setValueForMetadata(5, "press###gold");
        idle();
        assertNotNull(findText("VIP lounge"));
        // With only "gold" no category matches, and the folder is hidden again.
        model.getUser().setValueForMetadata(5, "gold");
        idle();
        assertNull(findText("VIP lounge"));
        // The reload replaced the previews rather than adding to them, leaving just f's preview.
        assertEquals(1, views(ContainerPreviewBaseTemplate.class).size());
    }

    @Test
    public void sessionPreviewShowsTimesTitleAndIcon() throws Exception {
        start(language(container("Session", "s", property("Title", "Keynote") + property("PreviewSubtitle", "Main hall")
                + property("StartsOn", "2026-03-05 09:00") + property("EndsOn", "2026-03-05 10:30") + resource("IconFileHash", "hI", 1, "icon_session.png"))), null, null);
        long startsOn = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2026-03-05 09:00").getTime();
        // The start time uses the device's time format, and the date shows as day and month,
        // "05.03.".
        assertNotNull(findText(DateUtils.formatDateTime(activity, startsOn, DateUtils.FORMAT_SHOW_TIME)));
        assertNotNull(findText("05.03."));
        // While the date is shown, the duration is not.
        assertNull(findText("1 h 30 min"));
        assertNotNull(findText("Keynote"));
        assertNotNull(findText("Main hall"));
        ContainerPreviewSessionTemplate preview = views(ContainerPreviewSessionTemplate.class).get(0);
        ImageView icon = views(preview, ImageView.class).get(0);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        // The icon is drawn on a parent with a GradientDrawable background.
        assertTrue(((View) icon.getParent()).getBackground() instanceof GradientDrawable);

        preview.setDateHidden(true);
        // Hiding the date shows the duration instead: 10:30 minus 09:00 is 90 minutes, shown as "1
        // h 30 min".
        assertNotNull(findText("1 h 30 min"));
        assertNull(findText("05.03."));
    }

    @Test
    public void textPreviewShowsHtmlInItsColoursAndSize() throws Exception {
        start(language(container("Text", "t", property("Text", "Hello &lt;b&gt;World&lt;/b&gt;") + property("ColorText", "255,0,0")
                + property("FontSize", "20") + property("ColorBackground", "0,0,255"))), null, null);
        // The escaped markup is unescaped and rendered as HTML, so the label reads "Hello World"
        // with a single bold span.
        TextView label = (TextView) findText("Hello World");
        assertEquals(1, ((Spanned) label.getText()).getSpans(0, label.length(), StyleSpan.class).length);
        // "255,0,0" is read as red, green and blue, giving Color.RED; "0,0,255" gives the blue
        // background set on the parent.
        assertEquals(Color.RED, label.getCurrentTextColor());
        // FontSize is in sp and is converted to pixels with Styles.ConvertSPToPX.
        assertEquals(Styles.ConvertSPToPX(20), label.getTextSize(), 0.01f);
        assertEquals(Color.BLUE, ((ColorDrawable) ((View) label.getParent()).getBackground()).getColor());
    }

    @Test
    public void userPreviewShowsPhotoMetadataAndBadgeAndFollowsChanges() throws Exception {
        start(language(container("User", "a", property("Title", "Anna") + property("Metadata12", "Head") + property("Metadata13", "Labs")
                + resource("Photo", "hA", 1, "photo_speaker.png")) + container("User", "b", property("Title", "Ben") + resource("Photo", "hB", 1, "ben.png"))), null, null);
        assertNotNull(findText("Anna"));
        // Metadata12 is drawn in Styles.color2 and Metadata13 in the default colour.
        assertEquals(Styles.color2(), ((TextView) findText("Head")).getCurrentTextColor());
        assertNotNull(findText("Labs"));
        List<ContainerPreviewUserTemplate> previews = views(ContainerPreviewUserTemplate.class);
        Bitmap standard = ((BitmapDrawable) activity.getDrawable(R.drawable.icon_user_default)).getBitmap();
        assertFalse(photo(previews.get(0)).sameAs(standard));
        // Ben's photo file is missing, so his preview falls back to the default user icon.
        assertTrue(photo(previews.get(1)).sameAs(standard));
        ImageView overlay = views(previews.get(0), ImageView.class).get(1);
        // A second ImageView lies over the photo with the icon_layer drawable.
        assertEquals(R.drawable.icon_layer, shadowOf(overlay.getDrawable()).getCreatedFromResId());

        ContainerUser ben = (ContainerUser) previews.get(1).getContainer();
        FileUtils.copyFile(new File(activity.getFilesDir(), "photo_speaker"), new File(ben.getPhoto().getValue()));
        // Copying Anna's stored photo to Ben's path changes nothing until notify("Photo") makes
        // the preview reload.
        ben.notify("Photo");
        assertFalse(photo(previews.get(1)).sameAs(standard));

        assertNull(findText("4"));
        ben.setBadgeCount(4);
        // Setting a badge count of 4 shows the preview's badge with that number.
        assertTrue(views(previews.get(1), BadgeView.class).get(0).isShown());
        assertNotNull(findText("4"));
    }

    @Test
    public void videoPreviewPlaysMutedWhileShownAndFollowsItsFile() throws Exception {
        start(language(container("Video", "v", resource("FileHash", "hV", 1, "clip.mp4"))
                + container("Folder", "f", property("Title", "Program") + container("Text", "t", property("Text", "Inside")))), null, null);
        ContainerPreviewVideoTemplate preview = views(ContainerPreviewVideoTemplate.class).get(0);
        // The height keeps a 320 by 180 ratio, cut to int; for example, a width of 640 gives a
        // height of 360.
        assertEquals((int) (180 * (preview.getFrame().width() / 320f)), preview.getFrame().height());
        // While the clip is in the missing list, no VideoView is created.
        assertTrue(views(preview, VideoView.class).isEmpty());

        write("clip", "video");
        // Writing the file alone is not enough; taking the resource out of the missing list is
        // what makes the preview add a VideoView.
        model.getProject().getMissingResources().remove(model.getProject().getMissingResources().get(0));
        VideoView video = views(preview, VideoView.class).get(0);
        assertEquals(new File(activity.getFilesDir(), "clip").getPath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        MediaPlayer player = new MediaPlayer();
        player.setVolume(1f, 1f);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        // The prepared listener sets both volumes to 0, so playback is muted.
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);

        ((View) image(R.drawable.button_fullscreen).getParent()).performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.alsator.p865.provider/files/clip", intent.getData().toString());
        assertEquals("video/*", intent.getType());

        ContentResource file = (ContentResource) preview.getContainer().getPropertyWithName("FileHash");
        file.setValue(new File(activity.getFilesDir(), "clip2").getPath());
        write("clip2", "new video");
        // Adding the resource to the missing list and removing it again makes the preview rebuild
        // from the new path.
        model.getProject().getMissingResources().add(file);
        model.getProject().getMissingResources().remove(file);
        assertEquals(file.getValue(), shadowOf(views(preview, VideoView.class).get(0)).getVideoPath());

        tap("Program");
        // Once another container is pushed, the preview drops its VideoView.
        assertTrue(views(preview, VideoView.class).isEmpty());
    }

    /**
     * Unlike SelectionTest's link, the identifier and the title are given separately.
     */
    private static String link(String identifier, String title, String target) {
        return container("Link", identifier, property("Title", title) + property("TargetName", target));
    }

    private static Bitmap photo(ContainerPreviewUserTemplate preview) {
        // The photo is the preview's first ImageView.
        return ((BitmapDrawable) views(preview, ImageView.class).get(0).getDrawable()).getBitmap();
    }

    private ImageView image(int drawable) {
        for (ImageView view : views(ImageView.class)) {
            // Views whose drawable is null are skipped. The resource id comes from the Robolectric
            // shadow, and null is returned when no view matches.
            if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == drawable) return view;
        }
        return null;
    }

    private <T> List<T> views(Class<T> clazz) {
        // Starts from the decor view, so the whole window is searched, bars included.
        return views(activity.getWindow().getDecorView(), clazz);
    }

    /** The views of that class in the tree, depth first. */
    private static <T> List<T> views(View view, Class<T> clazz) {
        List<T> found = new ArrayList<>();
        // The view itself is checked before its children, which gives the depth-first order.
        if (clazz.isInstance(view)) found.add(clazz.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), clazz));
        }
        return found;
    }
}
