/*
 * Checks how the app turns project XML into its content model, using full app starts from AppTest.
 * Each test writes data.xml with the builders and starts the app, then looks containers up by
 * identifier through BaseHandler. It asserts their classes, links, typed values, visibility and
 * reload behaviour. Some tests also change the user or the project through the shared model and
 * check what the model holds afterwards. The helpers keep the XML short: titled adds a Title equal
 * to the identifier.
 */
package com.alsator.p865.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import com.alsator.p865.AppTest;
import com.alsator.p865.model.Database;
import com.alsator.p865.valueObjects.ContainerAgreement;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerBeacon;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerHelp;
import com.alsator.p865.valueObjects.ContainerLink;
import com.alsator.p865.valueObjects.ContainerMap;
import com.alsator.p865.valueObjects.ContainerMoments;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.valueObjects.ContainerTimeline;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.view.styles.Styles;
import com.content.ContentContainer;
import com.content.ContentResource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DataHandlerTest extends AppTest {
    /**
     * Looks up the built container with this identifier in the loaded content; tests expect null
     * for containers filtered out.
     */
    private static ContainerBase loaded(String identifier) {
        return BaseHandler.createContainerWithIdentifierAll(identifier);
    }

    private static String titled(String type, String identifier, String more) {
        return container(type, identifier, property("Title", identifier) + more);
    }

    private static void load(ContainerBase container) {
        // Initializes through BaseHandler and then runs the container's load command with no
        // argument; every container type below is filled this way.
        BaseHandler.initializeContainerAll(container);
        container.getCommandLoad().execute(null);
    }

    private static List<String> identifiers(List<? extends ContentContainer> containers) {
        List<String> result = new ArrayList<>();
        // Keeps the list's order, so an order assertion checks the children's order too.
        for (ContentContainer container : containers) result.add(container.getIdentifier());
        return result;
    }

    private static void saveSetting(String key, String value) {
        // commit writes synchronously, so the value is stored before start launches the app and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("DataHandler", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void startWithoutProjectCopiesAndLoadsTheBundledProject() throws Exception {
        saveSetting("ProjectTimestamp", "42");
        start(null, null, null);

        // The bundled project.xml must exist on disk after the copy.
        assertTrue(model.getProject().getFilePathProjectXML().exists());
        ContainerContent content = model.getContainerContent();
        assertEquals("en", content.getIdentifier());
        assertEquals("Spring Conference", content.getTitle());
        assertNotNull(model.getNavigation());
        assertSame(model.getNavigation(), content.getNavigation());
        assertFalse(content.getChildren().contains(model.getNavigation()));
        assertTrue(identifiers(content.getChildren()).contains("program"));
        assertEquals(Color.rgb(30, 60, 110), Styles.color1());
        assertEquals(Color.rgb(230, 120, 20), Styles.color2());
        assertEquals(42, model.getProject().getTimestamp());
    }

    @Test
    public void languageWithTheAppsCodeIsTakenElseTheFirst() throws Exception {
        String de = container("Language", "de", property("TwoDigitISOCode", "de") + titled("Folder", "deChild", ""));
        String fr = container("Language", "fr", property("TwoDigitISOCode", "fr"));
        String en = container("Language", "en", property("TwoDigitISOCode", "en") + titled("Folder", "enChild", ""));
        start("<container type=\"Root\">" + de + en + fr + "</container>", null, null);
        assertEquals("en", model.getContainerContent().getIdentifier());
        assertEquals(Arrays.asList("enChild"), identifiers(model.getContainerContent().getChildren()));

        // A second start within one test replaces data.xml and reloads; with no en, the first
        // language, de, is expected to win over fr.
        start("<container type=\"Root\">" + de + fr + "</container>", null, null);
        assertEquals("de", model.getContainerContent().getIdentifier());
    }

    @Test
    public void categoriesOfTheUserFilterTheContentAndReloadOnlyWhenChanged() throws Exception {
        start(language(titled("Folder", "open", "")
                + titled("Folder", "tagged", property("Categories", "B,X") + titled("Text", "inTagged", ""))
                + titled("Folder", "other", property("Categories", "C") + titled("Text", "inOther", ""))), null, null);
        // Before any metadata is set, only the folder without Categories is shown.
        assertEquals(Arrays.asList("open"), identifiers(model.getContainerContent().getChildren()));

        model.getUser().setValueForMetadata(5, "A###B");
        ArrayList<ContentContainer> children = model.getContainerContent().getChildren();
        assertEquals(Arrays.asList("open", "tagged"), identifiers(children));
        assertNotNull(loaded("inTagged"));
        assertNull(loaded("inOther"));

        // Setting the same value again, or changing a different metadata field, must not rebuild
        // the content.
        model.getUser().setValueForMetadata(5, "A###B");
        model.getUser().setValueForMetadata(13, "other metadata");
        // assertSame proves the children list is the very object built before, so no reload
        // happened.
        assertSame(children, model.getContainerContent().getChildren());
    }

    @Test
    public void speakersAreLinkedToTheRealSpeakerAndTheirSessions() throws Exception {
        start(language(titled("Speaker", "anna", "")
                + titled("Folder", "talks", titled("Speaker", "virtual", property("UserIdentifier", "anna"))
                        + titled("Speaker", "unmatched", property("UserIdentifier", "user7")))
                + titled("Session", "keynote", property("SpeakerIdentifiers", "anna"))), null, null);

        ContainerSpeaker anna = (ContainerSpeaker) loaded("anna");
        ContainerBase talks = loaded("talks");
        assertSame(anna, talks.getChildren().get(0));
        assertEquals("user7", talks.getChildren().get(1).getIdentifier());
        ContainerSession keynote = (ContainerSession) loaded("keynote");
        assertEquals(Arrays.asList(anna), keynote.getSpeakers());
        assertEquals(Arrays.asList(keynote), anna.getSessions());
    }

    @Test
    public void timelineEntriesAreHiddenAndWrittenWhenANewTimestampReloads() throws Exception {
        // A TimelineBase with a show date is expected to be hidden at first, while the undated one
        // is expected to get no timeline row.
        start(language(titled("Session", "keynote", titled("TimelineBase", "soon", property("TimelineDateShow", "2026-12-16 08:45"))
                + titled("TimelineBase", "undated", ""))), null, null);
        assertTrue(loaded("soon").getIsHidden());
        Database database = new Database(activity);
        // Seeds one row under another delegate and one stale row under DataHandler, to show what a
        // reload keeps and removes.
        ContentValues row = new ContentValues();
        row.put("delegate", "OtherHandler");
        row.put("identifier", "foreign");
        database.save("Timeline", row);
        row.put("delegate", "DataHandler");
        row.put("identifier", "stale");
        database.save("Timeline", row);
        ArrayList<ContentContainer> children = model.getContainerContent().getChildren();

        // A new timestamp should be saved to preferences and should rebuild the content. It should
        // drop DataHandler's stale row, keep the other delegate's row, and write one row for soon
        // with its session class and show date.
        model.getProject().setTimestamp(7);

        assertEquals("7", RuntimeEnvironment.getApplication().getSharedPreferences("DataHandler", Context.MODE_PRIVATE).getString("ProjectTimestamp", null));
        assertNotSame(children, model.getContainerContent().getChildren());
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT delegate, identifier, containerClass, dateShow FROM Timeline ORDER BY identifier", null)) {
            while (cursor.moveToNext()) rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getLong(3));
        }
        database.close();
        // Dividing milliseconds by 1000 gives the seconds the row's dateShow column is expected to
        // hold.
        long seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2026-12-16 08:45").getTime() / 1000;
        assertEquals(Arrays.asList("OtherHandler foreign null 0", "DataHandler soon ContainerSession " + seconds), rows);
    }

    @Test
    public void missingResourcesAreListedAndTheirArrivalIsAnnounced() throws Exception {
        start(language(titled("Folder", "icon", resource("IconFileHash", "hA", 300, "a.png"))
                + titled("User", "photo", resource("Photo", "hA", 300, "a.png"))
                + titled("Folder", "small", resource("IconFileHash", "hB", 100, "b.png"))
                + titled("Folder", "empty", resource("IconFileHash", "hC", 0, "c.png"))
                + titled("Folder", "bundled", resource("IconFileHash", "hD", 50, "icon_home.png"))), null, null);
        List<Object> missing = model.getProject().getMissingResources();
        assertEquals(2, missing.size());
        assertEquals("hB", ((ContentResource) missing.get(0)).getHash());
        assertEquals("hA", ((ContentResource) missing.get(1)).getHash());
        assertTrue(new File(loaded("bundled").getFilePathIcon()).exists());

        List<String> events = new ArrayList<>();
        for (String identifier : new String[]{"icon", "photo", "small"}) {
            loaded(identifier).addPropertyChangeListener(event -> events.add(identifier + ":" + event.getPropertyName()));
        }
        // The test treats missing as the live list: this removes hB, whose file was never written,
        // and no listener is expected to fire.
        model.getProject().getMissingResources().remove(missing.get(0));
        assertTrue(events.isEmpty());
        write("a", "image");
        // After a file named a is written, removing the head of the list, now hA, is expected to
        // notify icon and photo with the property names that held the resource.
        model.getProject().getMissingResources().remove(missing.get(0));
        assertEquals(Arrays.asList("icon:IconFileHash", "photo:Photo"), events);
    }

    @Test
    public void linkTypesAndTargetsComeFromTheTargetName() throws Exception {
        String[] placeholders = {"{logout}", "{qrcode}", "{agenda}", "{profile}", "{moments}", "{messages}", "{inbox}", "{home}", "{dashboard}", "{search}", "{bookmarks}", "{gamification}"};
        StringBuilder links = new StringBuilder();
        for (int i = 0; i < placeholders.length; i++) links.append(container("Link", "p" + i, property("TargetName", placeholders[i])));
        start(language(links + titled("Folder", "program", property("LinkName", "agenda-page"))
                + container("Link", "byName", property("TargetName", "agenda-page"))
                + container("Link", "byIdentifier", property("TargetName", "program"))
                + container("Link", "web", property("TargetName", "https://example.org"))
                + container("Link", "nowhere", property("TargetName", "missing"))
                + container("Link", "none", "")), null, null);

        ContainerLink.Types[] types = {ContainerLink.Types.Logout, ContainerLink.Types.QRCode, ContainerLink.Types.Agenda, ContainerLink.Types.Profile,
                ContainerLink.Types.Moments, ContainerLink.Types.Inbox, ContainerLink.Types.Inbox, ContainerLink.Types.Home, ContainerLink.Types.Dashboard,
                ContainerLink.Types.Search, ContainerLink.Types.Bookmarks, ContainerLink.Types.Gamification};
        // The placeholder serves as the assertion message, so a failure names the entry that
        // broke.
        for (int i = 0; i < types.length; i++) assertEquals(placeholders[i], types[i], ((ContainerLink) loaded("p" + i)).getType());
        for (String identifier : new String[]{"byName", "byIdentifier"}) {
            assertEquals(ContainerLink.Types.Container, ((ContainerLink) loaded(identifier)).getType());
            assertSame(loaded("program"), ((ContainerLink) loaded(identifier)).getTarget());
        }
        assertEquals(ContainerLink.Types.Website, ((ContainerLink) loaded("web")).getType());
        assertEquals(ContainerLink.Types.Unknown, ((ContainerLink) loaded("nowhere")).getType());
        assertEquals(ContainerLink.Types.Unknown, ((ContainerLink) loaded("none")).getType());
    }

    @Test
    public void typedValuesAreComputedFromTheirStrings() throws Exception {
        // Covers how typed properties are parsed from their text, including the fallbacks for
        // malformed or short values, and how unknown types are handled.
        start(language(container("Website", "web", property("Path", "example.org"))
                + container("Website", "secure", property("Path", "https://example.org"))
                + container("Session", "talk", property("StartsOn", "2026-12-16 09:00") + property("EndsOn", "2026-12-16 10:30"))
                + container("Map", "map", property("PinCenter", "10,20") + property("UpperLeftCornerCoordinate", "48.1,11.5") + property("LowerRightCornerCoordinate", "1,2,3"))
                + container("Map", "mapDecimal", property("PinCenter", "10.5,20"))
                + container("Folder", "room", container("Beacon", "beacon", property("Minor", "3") + property("Major", "")))
                + container("Text", "text", property("ColorText", "128,255,0,0") + property("FontSize", "12,5") + property("ColorBackground", "1,2,3"))
                + container("Folder", "colors", property("ColorPreview", "10,20,30,40,50"))
                + container("Folder", "shortColor", property("ColorPreview", "10,20"))
                + container("Agreement", "agreement", property("MetadataId", "14"))
                + container("Agreement", "badAgreement", property("MetadataId", "x"))
                + container("Unheard", "unknown", "")), null, null);

        assertEquals("http://example.org", ((ContainerWebsite) loaded("web")).getPath());
        assertEquals("https://example.org", ((ContainerWebsite) loaded("secure")).getPath());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        assertEquals(format.parse("2026-12-16 09:00"), ((ContainerSession) loaded("talk")).getStartsOn());
        assertEquals(format.parse("2026-12-16 10:30"), ((ContainerSession) loaded("talk")).getEndsOn());
        ContainerMap map = (ContainerMap) loaded("map");
        // PinCenter "10,20" gives the point (10,20), and the two corner coordinates are read as
        // latitude then longitude.
        assertEquals(10, map.getPinCenter().x);
        assertEquals(20, map.getPinCenter().y);
        assertEquals(48.1, map.getCoordinateUpperLeft().getLatitude(), 0.0001);
        assertEquals(11.5, map.getCoordinateUpperLeft().getLongitude(), 0.0001);
        // A corner coordinate with three parts is expected to give latitude 0.
        assertEquals(0.0, map.getCoordinateLowerRight().getLatitude(), 0);
        // A decimal in PinCenter is expected to make the x value fall back to 0 instead of
        // rounding.
        assertEquals(0, ((ContainerMap) loaded("mapDecimal")).getPinCenter().x);
        ContainerBeacon beacon = (ContainerBeacon) loaded("beacon");
        assertEquals(3, beacon.getMinor());
        // An empty Major is expected to give 0, and both the beacon and the folder holding it to
        // be hidden.
        assertEquals(0, beacon.getMajor());
        assertTrue(beacon.getIsHidden());
        assertTrue(loaded("room").getIsHidden());
        ContainerText text = (ContainerText) loaded("text");
        // Four parts are read as alpha then red, green, blue: 128 is 0x80 and 255,0,0 is FF0000,
        // giving 0x80FF0000.
        assertEquals(0x80FF0000, text.getColorText());
        // A comma decimal, 12,5, is expected to be read as 12.5, and a three-part colour as opaque
        // RGB.
        assertEquals(12.5f, text.getFontSize(), 0);
        assertEquals(Color.rgb(1, 2, 3), text.getColorBackground());
        // With five parts, the first three are expected as RGB at full alpha and the rest ignored;
        // two parts are too few and give 0.
        assertEquals(Color.argb(255, 10, 20, 30), loaded("colors").getColorPreview());
        assertEquals(0, loaded("shortColor").getColorPreview());
        assertEquals(14, ((ContainerAgreement) loaded("agreement")).getMetadataId());
        // A MetadataId that is not a number is expected to give 0.
        assertEquals(0, ((ContainerAgreement) loaded("badAgreement")).getMetadataId());
        // An unknown type is expected to give a plain ContainerBase that starts hidden.
        assertEquals(ContainerBase.class, loaded("unknown").getClass());
        assertTrue(loaded("unknown").getIsHidden());
    }

    @Test
    public void containerTypesWithOtherClassNames() throws Exception {
        // The type names here differ from the class names: Language is expected to become
        // ContainerContent, GeoFencing a ContainerBeacon, and Photobooth a ContainerMoments.
        start("<container type=\"Root\">" + container("Language", "en", container("Folder", "f", container("GeoFencing", "fence", ""))
                + container("Photobooth", "booth", "") + container("Session", "s", "")) + "</container>", null, null);
        assertTrue(model.getContainerContent() instanceof ContainerContent);
        assertEquals("en", model.getContainerContent().getIdentifier());
        assertTrue(loaded("fence") instanceof ContainerBeacon);
        assertTrue(loaded("booth") instanceof ContainerMoments);
        assertTrue(loaded("s") instanceof ContainerSession);
    }

    @Test
    public void losingAuthenticationEmptiesTheContentAndState70ReloadsIt() throws Exception {
        saveSetting("ProjectTimestamp", "42");
        start(null, null, null);

        model.getUser().setIsAuthenticated(false);
        assertNull(model.getNavigation());
        assertEquals(0, model.getProject().getTimestamp());

        model.getUser().setIsAuthenticated(true);
        assertNull(model.getNavigation());
        model.getUser().setState(70);
        assertNotNull(model.getNavigation());
        assertEquals(42, model.getProject().getTimestamp());
    }

    @Test
    public void loadingAContainerFillsIt() throws Exception {
        // Covers the load command for several types, including fresh containers that draw their
        // values from the loaded content.
        start(language(property("SharingTextTwitter", "At the event")
                + titled("Text", "greeting", property("Text", "Hi {user.1}{user.99}!"))
                + titled("Users", "attendees", "")
                + titled("Help", "help", property("ContentType", "help"))
                + titled("Timeline", "timeline", property("ContentType", "timeline"))
                + titled("Moments", "moments", titled("Folder", "moment1", ""))
                + titled("Session", "keynote", property("PreviewSubtitle", "Hall") + titled("TimelineBase", "soon", property("PreviewSubtitle", "Soon")))), null, null);

        ContainerText greeting = (ContainerText) loaded("greeting");
        load(greeting);
        // The placeholders are expected to be replaced so that the text reads Hi Guest!, and the
        // language's SharingTextTwitter to reach the child Text.
        assertEquals("Hi Guest!", greeting.getText());
        assertEquals("At the event", greeting.getSharingTextTwitter());
        assertSame(model.getNavigation(), greeting.getNavigation());

        // Fresh Users, Help and Timeline containers without identifiers are expected to take their
        // title or content type from the one loaded container of their type.
        ContainerUsers users = new ContainerUsers();
        load(users);
        assertEquals("attendees", users.getTitle());
        ContainerHelp help = new ContainerHelp();
        load(help);
        assertEquals("help", help.getContentType());
        ContainerTimeline timeline = new ContainerTimeline();
        ArrayList<ContentContainer> ownChildren = timeline.getChildren();
        load(timeline);
        assertEquals("timeline", timeline.getContentType());
        // The timeline keeps its own children list object across the load.
        assertSame(ownChildren, timeline.getChildren());

        // A session given the timeline entry's identifier is expected to take the title, subtitle
        // and very children list of the session that holds that entry.
        ContainerSession entry = new ContainerSession();
        entry.setIdentifier("soon");
        load(entry);
        assertEquals("keynote", entry.getTitle());
        assertEquals("Hall", entry.getPreviewSubtitle());
        assertSame(loaded("keynote").getChildren(), entry.getChildren());

        ContainerMoments moments = new ContainerMoments();
        // For moments, initializing alone is expected to share the loaded Moments container's
        // children list.
        BaseHandler.initializeContainerAll(moments);
        assertSame(loaded("moments").getChildren(), moments.getChildren());
    }
}
