/*
 * Builds the app's content tree from the project XML files on disk and serves it to the navigation
 * layer. loadContentAndUpdateTimeline parses the tree through ContentHandler and prunes it by the
 * user's categories. It also resolves speakers, sessions, links, colors and resources, indexes the
 * surviving containers by identifier in _allContainers, and rewrites this handler's Timeline rows
 * in the database. The load, unload, canSelect and select overrides read that index to fill
 * containers on demand and to decide what a tap does, starting outside activities for phone, PDF,
 * map and web targets. Changes on the user and the project, and removals from the
 * missing-resources collection, trigger reloads or refresh notifications.
 */
package com.alsator.p865.controller;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.content.ContentContainer;
import com.content.ContentHandler;
import com.content.ContentProperty;
import com.content.ContentResource;
import com.content.IContentHandlerDataSource;
import com.alsator.p865.MainActivity;
import com.alsator.p865.R;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerAgreement;
import com.alsator.p865.valueObjects.ContainerArchievements;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerBeacon;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ContainerGallery;
import com.alsator.p865.valueObjects.ContainerHelp;
import com.alsator.p865.valueObjects.ContainerIPadHome;
import com.alsator.p865.valueObjects.ContainerLanguage;
import com.alsator.p865.valueObjects.ContainerLink;
import com.alsator.p865.valueObjects.ContainerLocation;
import com.alsator.p865.valueObjects.ContainerMap;
import com.alsator.p865.valueObjects.ContainerMoments;
import com.alsator.p865.valueObjects.ContainerNavigation;
import com.alsator.p865.valueObjects.ContainerPDF;
import com.alsator.p865.valueObjects.ContainerPhone;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerRoot;
import com.alsator.p865.valueObjects.ContainerSearch;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.valueObjects.ContainerTimeline;
import com.alsator.p865.valueObjects.ContainerTimelineBase;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Serves as the data source passed to ContentHandler, which calls createContainerForType while
 * parsing. It also listens to the user, the project and the project's missing-resources
 * collection, and all three listeners are attached in the constructor and removed in dispose.
 */
public class DataHandler extends BaseHandler implements IContentHandlerDataSource {
    /**
     * Settings key under which the project timestamp is saved, so that a reload can restore it.
     */
    private final static String SettingsKeyTimestamp = "ProjectTimestamp";

    /**
     * Identifier index of the containers that survive pruning; it is cleared and refilled on each
     * full load. A later container with the same identifier replaces an earlier one.
     */
    private HashMap<String, ContainerBase> _allContainers = new HashMap<>();
    /**
     * Language container chosen among the root's children; it supplies colors, sharing text,
     * navigation and the content copied into the model's content container.
     */
    private ContainerLanguage _languageContainer;
    /**
     * Container whose link name equals {survey}, ignoring case; if several match, the last one
     * visited is kept.
     */
    private ContainerBase _feedbackContainer;
    /**
     * Phone container waiting for the CALL_PHONE permission answer; baseHandlerPermissionResult
     * consumes it and clears it.
     */
    private ContainerPhone _phonePermissionIsRequestedFor;

    /**
     * User metadata value 5 as read at the last load, or null. propertyChange compares against it
     * to skip reloads when the value is unchanged.
     */
    private String _categoriesContentIsLoadedFor;

    public DataHandler() {
        super();
        // Loads before the listeners are attached, so the timestamp writes inside the load cannot
        // reach propertyChange yet. The timeline is rebuilt only if the data files have to be
        // seeded from assets.
        loadContentAndUpdateTimeline(false);
        _model.getUser().addPropertyChangeListener(this);
        // Removing before adding keeps a single registration on the project even if one was
        // already present.
        _model.getProject().removePropertyChangeListener(this);
        _model.getProject().addPropertyChangeListener(this);
        _model.getProject().getMissingResources().addListener(this);
    }

    public void dispose() {
        // Detaches the same three listeners the constructor attached, before the base class
        // disposes its own state.
        _model.getUser().removePropertyChangeListener(this);
        _model.getProject().removePropertyChangeListener(this);
        _model.getProject().getMissingResources().removeListener(this);
        super.dispose();
    }

    // private

    private void loadContentAndUpdateTimeline(boolean refreshTimeline) {
        // for clearing the values
        _model.getProject().removePropertyChangeListener(this);
        // The listener is detached while the timestamp is reset to 0. Otherwise propertyChange
        // would save 0 under SettingsKeyTimestamp and call this method again, recursing.
        _model.getProject().setTimestamp(0);
        _model.getProject().addPropertyChangeListener(this);
        // Clears derived state first, so an unauthenticated user or a failed parse leaves no stale
        // language, survey or navigation behind.
        _languageContainer = null;
        _feedbackContainer = null;
        _model.setNavigation(null);
        _categoriesContentIsLoadedFor = null;
        // For an unauthenticated user the method stops after the reset, and no files, database
        // rows or containers are touched.
        if (!_model.getUser().getIsAuthenticated()) return;

        // On first run the three XML files are seeded from bundled assets. A fresh database then
        // has no matching Timeline rows, so the timeline rebuild is forced.
        if (!_model.getProject().getFilePathDataXML().exists()) {
            Globals.copyAssetToFile(_model.getProject().getFilePathDataXML(), getContext());
            Globals.copyAssetToFile(_model.getProject().getFilePathSystemXML(), getContext());
            Globals.copyAssetToFile(_model.getProject().getFilePathProjectXML(), getContext());
            refreshTimeline = true;
        }
        // If no asset could supply the data file, there is nothing to parse.
        if (!_model.getProject().getFilePathDataXML().exists()) return;

        // The map pin icon is copied from assets only once, into the files directory.
        File mapPinFile = new File(Globals.directoryFiles(), "icon_map_pin");
        if (!mapPinFile.exists()) {
            Globals.copyAssetToFile(mapPinFile, getContext());
        }

        ContentHandler contentHandler = new ContentHandler(this);
        // A null root ends the load before the database transaction below begins, so no
        // transaction is left open.
        ContainerRoot container = (ContainerRoot)contentHandler.loadProjectFromDirectory(_model.getProject().getDirectoryProject());
        if(container == null) return;
        // The transaction opened here is closed at the end of the method, and no return lies in
        // between. Only rows whose delegate equals this class's simple name are deleted; they are
        // re-saved while the containers are initialized.
        if (refreshTimeline) {
            _database.beginTransaction();
            String filterTimeline = "delegate='" + getClass().getSimpleName() + "'";
            _database.remove("Timeline", filterTimeline);
        }
        // The index is emptied only after a successful parse, so a failed parse keeps the previous
        // index.
        _allContainers.clear();

        ArrayList<ContainerBase> allContainers = ContentHandler.getAllContainerFromParent(container, ContainerBase.class);
        _categoriesContentIsLoadedFor = _model.getUser().getValueForMetadata(5);
        // The user's categories are stored joined by "###", e.g. "A###B" becomes [A, B].
        List<String> categories = _categoriesContentIsLoadedFor != null ? Arrays.asList(TextUtils.split(_categoriesContentIsLoadedFor,"###")): null;
        // check for content categories and remove elements
        for (int i = 0; i < allContainers.size(); i++) {
            ContainerBase childContainer = allContainers.get(i);
            // Containers without a category string are always kept.
            if (childContainer.getCategoriesString() == null || childContainer.getCategoriesString().length() == 0) continue;
            // A categorized container is kept only if one of its comma-separated categories
            // appears in the user's list. For example "B,C" against [A, B] is kept. Every
            // categorized container is removed when the user has no category value.
            boolean toDelete = true;
            if (_categoriesContentIsLoadedFor != null) {
                String[] separated = TextUtils.split(childContainer.getCategoriesString(), ",");
                if (categories != null) {
                    for (String category : separated) {
                        if (categories.contains(category)) {
                            toDelete = false;
                            break;
                        }
                    }
                }
            }
            // Detaching the container drops its whole subtree from the tree. The flat list still
            // holds those descendants until it is rebuilt below.
            if (toDelete) {
                childContainer.getParent().getChildren().remove(childContainer);
                childContainer.setParent(null);
            }
        }

        // remove iPad home page
        for (ContainerBase childContainer : allContainers) {
            // iPad home pages are removed whatever their categories.
            if (childContainer instanceof ContainerIPadHome) {
                childContainer.getParent().getChildren().remove(childContainer);
                childContainer.setParent(null);
            }
        }

        // Re-flattened, so that the containers detached above and their descendants are no longer
        // processed or indexed.
        allContainers = ContentHandler.getAllContainerFromParent(container, ContainerBase.class);
        for (int i = 0; i < allContainers.size(); i++) {
            ContainerBase childContainer = allContainers.get(i);
            if (childContainer instanceof ContainerSpeaker) {
                ContainerSpeaker speaker = (ContainerSpeaker)childContainer;
                // A speaker carrying a user identifier is a placeholder. If another speaker has
                // that identifier, it takes the placeholder's slot in the parent's children, so
                // the same real speaker can end up under several parents.
                if (speaker.getUserIdentifierString() != null && speaker.getUserIdentifierString().length() > 0) {
                    // try to create an link
                    for (ContainerBase p : allContainers) {
                        if (p == speaker) continue; // skip

                        if (p instanceof ContainerSpeaker && p.getIdentifier().equals(speaker.getUserIdentifierString())) {
                            // replace virtual speaker with the real speaker
                            int idx = speaker.getParent().getChildren().indexOf(speaker);
                            speaker.getParent().getChildren().set(idx, p);

                            // The placeholder sits at index i, so removing it shifts the next
                            // element down into slot i; i-- makes the loop visit that element.
                            allContainers.remove(speaker);
                            // we deleted one element fix the index
                            i--;
                            break;
                        }
                    }
                    // If no real speaker was found, the placeholder stays and is indexed under the
                    // user identifier instead of its own.
                    if (allContainers.contains(speaker)) {
                        // if speaker is not deleted (no real user) set the users identifier
                        speaker.setIdentifier(speaker.getUserIdentifierString());
                    }
                }
            }
        }

        // Missing resources are keyed by hash, so a file shared by several containers is queued
        // only once.
        HashMap<String, ContentResource> resources = new HashMap<>();
        // Shared by the timeline and session parsing below; Locale.US keeps the digit parsing
        // independent of the device locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        // init children
        for (int i = 0; i < allContainers.size(); i++) {
            ContainerBase childContainer = allContainers.get(i);
            // Runs initializeContainer on all registered handlers before the container is indexed.
            BaseHandler.initializeContainerAll(childContainer);

            _allContainers.put(childContainer.getIdentifier(), childContainer);

            for (ContentProperty property : childContainer.getProperties()) {
                if (property instanceof ContentResource) {
                    ContentResource mediaResource = (ContentResource) property;
                    // The resource value is rewritten to a path in the files directory without the
                    // extension. For example "logo.png" becomes <files>/logo, which is the name
                    // the asset copy and the existence checks then use.
                    File file = new File(Globals.directoryFiles(), FilenameUtils.removeExtension(mediaResource.getValue()));
                    mediaResource.setValue(file.getPath());

                    if (!file.exists()) {
                        Globals.copyAssetToFile(file, getContext());
                    }

                    if (!file.exists()) {
                        // A file that is still missing is queued only if its declared size is
                        // above 0.
                        if (!resources.containsKey(mediaResource.getHash()) && mediaResource.getSize() > 0) {
                            resources.put(mediaResource.getHash(), mediaResource);
                        }
                    }
                }
            }

            if (childContainer.getColorPreviewString() != null) {
                childContainer.setColorPreview(convertStringToColor(childContainer.getColorPreviewString()));
            }

            // An exact class match: only plain ContainerTimelineBase entries are hidden and
            // treated as timeline entries, not its subclasses.
            if (childContainer.getClass() == ContainerTimelineBase.class) {
                childContainer.setIsHidden(true);
                ContainerTimelineBase virtualTimeline = (ContainerTimelineBase)childContainer;
                try {
                    // The date is stored in whole seconds, e.g. 1500000 ms becomes 1500. A missing
                    // or unparsable string leaves the previous value unchanged.
                    Date date = dateFormatter.parse(virtualTimeline.getTimelineDateShowString());
                    virtualTimeline.setTimelineDateShow((int)(date.getTime() / 1000));
                }
                catch (Exception e) {
                    // ignore
                }
                virtualTimeline.setTimelineResourceIcon((ContentResource)virtualTimeline.getPropertyWithName("TimelineIconFileHash"));
                virtualTimeline.setTimelineResourceImage((ContentResource)virtualTimeline.getPropertyWithName("TimelineImageFileHash"));

                // A row is written only when the date is positive, the timeline is being rebuilt,
                // and the parent is a concrete subclass. The row stores the parent's class name so
                // the timeline can tell what kind of content the entry belongs to.
                if (virtualTimeline.getTimelineDateShow() > 0) {
                    // add entry to timeline
                    if (refreshTimeline) {
                        ContainerBase parent = (ContainerBase)childContainer.getParent();
                        if (parent.getClass() != ContainerBase.class) {
                            ContentValues timelineData = new ContentValues();
                            timelineData.put("delegate", getClass().getSimpleName());
                            timelineData.put("identifier", childContainer.getIdentifier());
                            timelineData.put("containerClass", parent.getClass().getSimpleName());
                            timelineData.put("dateShow", virtualTimeline.getTimelineDateShow());
                            _database.save("Timeline", timelineData);
                        }
                    }
                }
            }

            // Every container is checked, so the last {survey} container visited becomes the
            // feedback target.
            if ("{survey}".equalsIgnoreCase(childContainer.getLinkName())) {
                _feedbackContainer = childContainer;
            }

            // A missing map string yields the origin point or a 0,0 coordinate instead of null.
            if (childContainer instanceof ContainerMap) {
                ContainerMap map = (ContainerMap)childContainer;
                map.setPinCenter(convertStringToPoint(map.getPinCenterString()));
                map.setCoordinateUpperLeft(convertStringToCoordinate(map.getUpperLeftCornerCoordinateString()));
                map.setCoordinateLowerRight(convertStringToCoordinate(map.getLowerRightCornerCoordinateString()));
            }

            if (childContainer instanceof ContainerWebsite) {
                ContainerWebsite website = (ContainerWebsite)childContainer;
                if (website.getPath() != null && !website.getPath().startsWith("http")) {
                    website.setPath("http://" + website.getPath());
                }
            }
            else if (childContainer instanceof ContainerSession) {
                ContainerSession session = (ContainerSession)childContainer;
                // Both dates share one try block, so an unparsable start date also skips parsing
                // the end date.
                try {
                    if (session.getStartsOnString() != null) {
                        session.setStartsOn(dateFormatter.parse(session.getStartsOnString()));
                    }
                    if (session.getEndsOnString() != null) {
                        session.setEndsOn(dateFormatter.parse(session.getEndsOnString()));
                    }
                }
                catch (Exception e) {
                    // ignore
                }

                 // create speaker links
                if (session.getSpeakerIdentifiersString() != null) {
                    // Each comma-separated identifier is matched against the indexed speakers and
                    // linked in both directions. Identifiers are compared exactly as split,
                    // without trimming. An identifier listed twice adds the speaker twice.
                    String[] speakers = session.getSpeakerIdentifiersString().split(",");
                    for (String identifier : speakers) {
                        for (ContainerBase p : allContainers) {
                            if (p instanceof ContainerSpeaker) {
                                ContainerSpeaker speaker = (ContainerSpeaker) p;
                                // link speakers
                                if (speaker.getIdentifier().equals(identifier)) {
                                    // add speaker to session
                                    if (session.getSpeakers() == null) session.setSpeakers(new ArrayList<ContainerSpeaker>());
                                    // add session to speaker
                                    if (speaker.getSessions() == null) speaker.setSessions(new ArrayList<ContainerSession>());
                                    session.getSpeakers().add(speaker);
                                    speaker.getSessions().add(session);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            else if (childContainer instanceof ContainerBeacon) {
                ContainerBeacon beacon = (ContainerBeacon)childContainer;
                // Values are parsed with Integer.parseInt and no catch, so a non-numeric minor or
                // major throws out of the whole load.
                beacon.setMinor(convertStringToInt(beacon.getMinorString()));
                beacon.setMajor(convertStringToInt(beacon.getMajorString()));
                // The beacon is hidden together with its parent container.
                beacon.setIsHidden(true);
                ((ContainerBase)(beacon.getParent())).setIsHidden(true);
            }
            else if (childContainer instanceof ContainerLink) {
                ContainerLink link = (ContainerLink)childContainer;
                // Every link starts as Unknown. Placeholders in braces map to fixed types, other
                // non-http targets are resolved by link name or identifier, and http targets
                // become Website. A target that matches nothing stays Unknown with no target
                // container.
                link.setType(ContainerLink.Types.Unknown);
                if (link.getTargetName() != null) {
                    if (link.getTargetName().equals("{logout}")) {
                        link.setType(ContainerLink.Types.Logout);
                    }
                    else if (link.getTargetName().equals("{qrcode}")) {
                        link.setType(ContainerLink.Types.QRCode);
                    }
                    else if (link.getTargetName().equals("{agenda}")) {
                        link.setType(ContainerLink.Types.Agenda);
                    }
                    else if (link.getTargetName().equals("{profile}")) {
                        link.setType(ContainerLink.Types.Profile);
                    }
                    else if (link.getTargetName().equals("{moments}")) {
                        link.setType(ContainerLink.Types.Moments);
                    }
                    else if (link.getTargetName().equals("{messages}") || link.getTargetName().equals("{inbox}")) {
                        link.setType(ContainerLink.Types.Inbox);
                    }
                    else if (link.getTargetName().equals("{home}")) {
                        link.setType(ContainerLink.Types.Home);
                    }
                    else if (link.getTargetName().equals("{dashboard}")) {
                        link.setType(ContainerLink.Types.Dashboard);
                    }
                    else if (link.getTargetName().equals("{search}")) {
                        link.setType(ContainerLink.Types.Search);
                    }
                    else if (link.getTargetName().equals("{bookmarks}")) {
                        link.setType(ContainerLink.Types.Bookmarks);
                    }
                    else if (link.getTargetName().equals("{gamification}")) {
                        link.setType(ContainerLink.Types.Gamification);
                    }
                    else if (!link.getTargetName().startsWith("http")) {
                        // search for the link target with attribute linkName
                        for (ContainerBase p : allContainers) {
                            if ((p.getLinkName() != null && p.getLinkName().equals(link.getTargetName()))
                                    || p.getIdentifier().equals(link.getTargetName())) {
                                link.setType(ContainerLink.Types.Container);
                                link.setTarget(p);
                                break;
                            }
                        }
                    } else {
                        link.setType(ContainerLink.Types.Website);
                    }
                }
            }
            else if (childContainer instanceof ContainerText) {
                ContainerText text = (ContainerText)childContainer;
                // Each style value is converted only when its string is present, so absent values
                // keep their defaults.
                if (text.getColorTextString() != null) {
                    text.setColorText(convertStringToColor(text.getColorTextString()));
                }
                if (text.getFontSizeString() != null) {
                    text.setFontSize(convertStringToFloat(text.getFontSizeString()));
                }
                if (text.getColorBackgroundString() != null) {
                    text.setColorBackground(convertStringToColor(text.getColorBackgroundString()));
                }
            }
            else if (childContainer instanceof ContainerAgreement) {
                ContainerAgreement agreement = (ContainerAgreement)childContainer;
                if (agreement.getMetadataIdString() != null && agreement.getMetadataIdString().length() > 0) {
                    // An empty, non-numeric or non-positive id leaves the agreement's metadata id
                    // unset.
                    Integer v = 0;
                    try {
                        v = Integer.valueOf(agreement.getMetadataIdString());
                    }
                    catch (NumberFormatException ex) {

                    }
                    if (v > 0) {
                        agreement.setMetadataId(v);
                    }
                }
            }
            else if (childContainer.getClass() == ContainerBase.class) {
                // undefined container types are hidden
                childContainer.setIsHidden(true);
            }
        }

        ArrayList<ContentResource> missingResourcesList = new ArrayList<ContentResource>(resources.values());
        if (missingResourcesList.size() > 0) {
            // Sorts by size ascending, e.g. sizes 300, 20 and 100 become 20, 100, 300.
            Collections.sort(missingResourcesList, new Comparator<ContentResource>() {
                public int compare(ContentResource resource1, ContentResource resource2) {
                    return (resource1.getSize() == resource2.getSize()) ? 0 : ((resource1.getSize() < resource2.getSize()) ? -1 : 1);
                }
            });
        }
        // The collection is cleared before it is refilled, so listeners see the old entries
        // removed before the new ones are added.
        _model.getProject().getMissingResources().clear();
        _model.getProject().getMissingResources().addAll(missingResourcesList);

        // pop to the last container with content type
        int index = 0;
        // The bound is evaluated again on each pass. The element at index 0 is never tested,
        // because index is incremented before each read.
        while(index < _model.getOpenedContainers().size() - 1) {
            ContainerBase p = _model.getOpenedContainers().get(++index);
            if (p.getContentType() != null) {
                _model.getOpenedContainers().popTo(p);
            }
        }

        // find language and navigation bar
        String languageCode = getContext().getResources().getString(R.string.LanguageCode);
        // The first language child is taken, and it is replaced later only by a language whose ISO
        // code matches R.string.LanguageCode. For example children [en, de] with code "de" pick
        // de, and with code "fr" they keep en.
        if (container.getChildren().size() > 0) {
            for (int i = 0; i < container.getChildren().size(); i++) {
                ContentContainer childContainer = container.getChildren().get(i);
                if (childContainer instanceof ContainerLanguage &&
                        (_languageContainer == null || languageCode.equals(((ContainerLanguage) childContainer).getTwoDigitISOCode()))) {
                    _languageContainer = (ContainerLanguage) childContainer;
                }
            }
        }
        if (_languageContainer != null) {
            // Colors go into the shared Styles. A missing color string converts to 0.
            Styles.setColor1(convertStringToColor(_languageContainer.getColor1String()));
            Styles.setColor2(convertStringToColor(_languageContainer.getColor2String()));
        }
        if (_languageContainer != null) {
            // Only top-level navigation containers are handled; nested ones stay inside their
            // parent menus. Each one found is moved out of the tree onto the model and the content
            // container, so the last one found wins.
            ArrayList<ContainerNavigation> navigationToDelete = ContentHandler.getAllContainerFromParent(_languageContainer, ContainerNavigation.class);
            for (ContainerNavigation navigation : navigationToDelete) {
                if (navigation.getParent() instanceof ContainerNavigation) continue;
                // remove navigation from xml container
                _model.setNavigation(navigation);
                navigation.getParent().getChildren().remove(navigation);
                navigation.setParent(null);
                _model.getContainerContent().setNavigation(navigation);
            }
        }

        if (_languageContainer != null) {
            // The content container takes the language's identifier and content. When no language
            // was found, the copy below does nothing.
            _model.getContainerContent().setIdentifier(_languageContainer.getIdentifier());
        }
        copyFromSourceContainerToTargetContainer(_languageContainer, _model.getContainerContent());

        // Closes the transaction only if it was opened above, which happens under the same
        // condition.
        if (refreshTimeline) _database.endTransaction();

        // load stored value
        _model.getProject().removePropertyChangeListener(this);
        // The saved timestamp is restored with the listener detached, so it is not saved again and
        // does not trigger a reload. A stored value that is not numeric makes Integer.valueOf
        // throw.
        String timestamp = baseHandlerSettingsLoad(SettingsKeyTimestamp);
        _model.getProject().setTimestamp(timestamp == null ? 0 :Integer.valueOf(timestamp));
        _model.getProject().addPropertyChangeListener(this);
    }

    /**
     * Copies the common fields, then the fields specific to speakers, sessions and timeline
     * entries when both sides share that type. Properties are merged by name with the source
     * winning: target [A, B] and source [B', C] give [A, B', C]. Either side being null makes the
     * call do nothing.
     */
    private void copyFromSourceContainerToTargetContainer(ContainerBase sourceContainer, ContainerBase targetContainer) {
        if (sourceContainer == null || targetContainer == null) return;

        targetContainer.setContentType(sourceContainer.getContentType());
        targetContainer.setTitle(sourceContainer.getTitle());
        targetContainer.setChildren(sourceContainer.getChildren());
        targetContainer.setColorPreview(sourceContainer.getColorPreview());

        if (targetContainer instanceof ContainerSpeaker && sourceContainer instanceof ContainerSpeaker) {
            ContainerSpeaker s = (ContainerSpeaker)sourceContainer;
            ContainerSpeaker t = (ContainerSpeaker)targetContainer;
            t.setSessions(s.getSessions());
            t.setUserId(s.getUserId());
        }
        if (targetContainer instanceof ContainerSession && sourceContainer instanceof ContainerSession) {
            ContainerSession s = (ContainerSession)sourceContainer;
            ContainerSession t = (ContainerSession)targetContainer;
            t.setStartsOn(s.getStartsOn());
            t.setEndsOn(s.getEndsOn());
            t.setSpeakers(s.getSpeakers());
        }
        if (targetContainer instanceof ContainerTimelineBase && sourceContainer instanceof ContainerTimelineBase) {
            ContainerTimelineBase s = (ContainerTimelineBase)sourceContainer;
            ContainerTimelineBase t = (ContainerTimelineBase)targetContainer;
            // Timeline values are copied only when the source has them, so an empty source does
            // not clear the target's own date or images.
            if (s.getTimelineDateShow() != 0) t.setTimelineDateShow(s.getTimelineDateShow());
            if (s.getTimelineResourceIcon() != null) t.setTimelineResourceIcon(s.getTimelineResourceIcon());
            if (s.getTimelineResourceImage() != null) t.setTimelineResourceImage(s.getTimelineResourceImage());
        }

        // The merge works on a new list and sets it at the end, so the target's current property
        // list is not modified while it is rebuilt.
        ArrayList<ContentProperty> list = new ArrayList<>(targetContainer.getProperties());
        for (ContentProperty item : sourceContainer.getProperties()) {
            for (int i = 0; i < list.size() ; i++) {
                if (list.get(i).getName().equals(item.getName())) {
                    list.remove(i);
                    break;
                }
            }
            list.add(item);
        }
        targetContainer.setProperties(list);
    }

    /**
     * Parses "a,r,g,b" or "r,g,b", e.g. "128,255,0,0" gives alpha 128 and "255,0,0" gives an
     * opaque color. Null or fewer than three parts return 0, a fully transparent black. Five or
     * more parts read r, g and b from the first three. Parts must be bare integers, because
     * parseInt rejects spaces.
     */
    protected int convertStringToColor(String template) {
        int a = 255;
        int r = 0;
        int g = 0;
        int b = 0;
        if (template != null) {
            String[] components = template.split(",");
            if (components.length >= 3) {
                int offset = 0;
                if (components.length == 4) {
                    a = Integer.parseInt(components[0]);
                    offset = 1;
                }
                r = Integer.parseInt(components[offset]);
                g = Integer.parseInt(components[offset + 1]);
                b = Integer.parseInt(components[offset + 2]);
                return Color.argb(a, r, g, b);
            }
        }

        return 0;
    }

    private Integer convertStringToInt(String template) {
        // Null or empty gives 0; any other non-numeric text makes parseInt throw.
        if (template == null || template.length() == 0) return 0;
        return Integer.parseInt(template);
    }

    private float convertStringToFloat(String template) {
        if (template == null) {
            return 0;
        }
        else {
            // Accepts a decimal comma, so "1,5" parses as 1.5. Null gives 0.
            template = template.replace(",", ".");
            return Float.parseFloat(template);
        }
    }

    private CustomView.Point convertStringToPoint(String template) {
        if (template == null) {
            return new CustomView.Point(0,0);
        }
        else {
            // Dots are turned into separators before splitting. "10,20" and "10.20" both give (10,
            // 20), while "10.5,20" splits into three parts and returns the origin.
            template = template.replace(".", ",");
            String[] components = template.split(",");
            if (components.length != 2) {
                return new CustomView.Point(0,0);
            }
            int x = (int) convertStringToFloat(components[0]);
            int y = (int) convertStringToFloat(components[1]);

            return new CustomView.Point(x, y);
        }
    }

    private ContainerMap.Coordinate convertStringToCoordinate(String template) {
        // The temporary map exists only to instantiate the inner Coordinate class.
        ContainerMap map = new ContainerMap();
        ContainerMap.Coordinate coordinate = map.new Coordinate();
        coordinate.setLatitude(0.0d);
        coordinate.setLongitude(0.0d);

        if (template == null) {
            return coordinate;
        }

        // Expects "latitude,longitude" with dot decimals, e.g. "48.1,11.5". The values pass
        // through float precision. Null or a part count other than two return 0, 0.
        String[] components = template.split(",");
        if (components.length != 2) {
            return coordinate;
        }

        double latitude = convertStringToFloat(components[0]);
        double longitude = convertStringToFloat(components[1]);

        coordinate.setLatitude(latitude);
        coordinate.setLongitude(longitude);

        return coordinate;
    }

    /**
     * Finds the indexed container with l's identifier and copies its data into l, unless l is that
     * same object. For a plain timeline entry, the entry's own values are copied first and then
     * its parent's, so the parent's title, children and same-named properties take precedence.
     */
    private void loadTimelineBase(ContainerTimelineBase l) {
        if (l.getIdentifier() == null) return;
        ContainerBase p = _allContainers.get(l.getIdentifier());
        if (p == null) return;
        if (p == l) return;

        ContainerBase parent = p;
        if (p.getClass() == ContainerTimelineBase.class) {
            parent = (ContainerBase)p.getParent();
        }
        if (p != parent) {
            copyFromSourceContainerToTargetContainer(p, l);
        }
        copyFromSourceContainerToTargetContainer(parent, l);
    }

    private void loadUsers(ContainerUsers l) {
        // Borrows a title from any indexed users container. The index is a HashMap, so when there
        // are several, which one is used is not defined.
        if (l.getTitle() == null) {
            for (ContainerBase p : _allContainers.values()) {
                if (p instanceof ContainerUsers) {
                    l.setTitle(p.getTitle());
                    break;
                }
            }
        }
    }

    private void unloadUsers(ContainerUsers l) {

    }

    private void loadHelp(ContainerHelp l) {
        // An indexed help container is left as it is. Any other help container is filled from one
        // indexed help container.
        if (_allContainers.values().contains(l)) return;
        for (ContainerBase p : _allContainers.values()) {
            if (p instanceof ContainerHelp) {
                copyFromSourceContainerToTargetContainer(p, l);
                break;
            }
        }
    }

    private void unloadHelp(ContainerHelp l) {

    }

    private void loadTimeline(ContainerTimeline l) {
        // Only a timeline container without an identifier is filled. It takes the indexed
        // timeline's values but restores its own children list afterwards.
        if (l.getIdentifier() != null) return;
        for (ContainerBase p : _allContainers.values()) {
            if (p instanceof ContainerTimeline) {
                ArrayList<ContentContainer> children = l.getChildren();
                copyFromSourceContainerToTargetContainer(p, l);
                l.setChildren(children);
                // we just update the values
                break;
            }
        }
    }

    private void loadText(ContainerText l) {
        // Rebuilds the text by replacing placeholders in the "Text" property each time the
        // container is loaded.
        l.setText(textByReplacingPlaceholdersForContainer(l, "Text"));
    }

    private void unloadTimelineBase(ContainerTimelineBase l) {
        // nothing todo
    }

    // public

    @Override
    protected void initializeContainer(ContainerBase info) {
        super.initializeContainer(info);
        // Every moments container gets the children list of one indexed moments container, so they
        // all show the same entries.
        if (info instanceof ContainerMoments) {
            for (ContentContainer p : _allContainers.values()) {
                if (p instanceof ContainerMoments) {
                    info.setChildren(p.getChildren());
                    break;
                }
            }
        }
    }

    protected void loadContainer(ContainerBase l) {
        super.loadContainer(l);
        // Applied to every loaded container: sharing text from the language, if any, and the
        // navigation detached during the last load.
        if (_languageContainer != null) {
            l.setSharingTextTwitter(_languageContainer.getSharingTextTwitter());
        }
        l.setNavigation(_model.getNavigation());
        // A separate if, so timeline filling also runs for a container that matches one of the
        // branches below.
        if (l instanceof ContainerTimelineBase) {
            loadTimelineBase((ContainerTimelineBase)l);
        }
        if (l instanceof ContainerUsers) {
            loadUsers((ContainerUsers)l);
        }
        else if (l instanceof ContainerHelp) {
            loadHelp((ContainerHelp)l);
        }
        else if (l instanceof ContainerTimeline) {
            loadTimeline((ContainerTimeline)l);
        }
        else if (l instanceof ContainerText) {
            loadText((ContainerText)l);
        }
    }

    protected void unloadContainer(ContainerBase l) {
        super.unloadContainer(l);
        // The timeline step is again a separate if, ahead of the type-specific unload.
        if (l instanceof ContainerTimelineBase) {
            unloadTimelineBase((ContainerTimelineBase)l);
        }
        if (l instanceof ContainerUsers) {
            unloadUsers((ContainerUsers)l);
        }
        else if (l instanceof ContainerHelp) {
            unloadHelp((ContainerHelp)l);
        }
    }

    public boolean canSelectContainer(ContainerBase container) {
        // A phone container is selectable only if its number matches the platform's phone pattern.
        if (container instanceof ContainerPhone) {
            ContainerPhone phone = (ContainerPhone)container;
            if (phone.getNumber() == null) return false;
            return Patterns.PHONE.matcher(phone.getNumber()).matches();
        }
        else if (container instanceof ContainerGallery) {
            return false;
        }
        else if (container instanceof ContainerMap) {
            return true;
        }
        else if (container instanceof ContainerLink) {
            ContainerLink link = (ContainerLink)container;
            // Most link types are disabled while the screen they would open is already at the top
            // of the opened-containers stack. Types without a case reach the checks after this
            // chain.
            switch (link.getType()) {
                case Logout:
                    return _model.getUser().getIsAuthenticated();
                case Website:
                    return true;
                case QRCode:
                case Agenda:
                    return !(_model.getOpenedContainers().peek() instanceof ContainerDashboard);
                case Profile:
                    return !(_model.getOpenedContainers().peek() instanceof ContainerProfile );
                case Moments: {
                    if (_model.getOpenedContainers().peek() instanceof ContainerMoments) {
                        return false;
                    }
                    else {
                        boolean result = false;
                        // Moments are selectable only if the first indexed moments container found
                        // has children.
                        for (ContentContainer holder : _allContainers.values()) {
                            if (holder instanceof ContainerMoments) {
                                result = holder.getChildren().size() > 0;
                                break;
                            }
                        }

                        return result;
                    }
                }
                case Inbox:
                    return _model.getContainerContent().getCommandInbox() != null && _model.getContainerContent().getCommandInbox().canExecute(null);
                case Unknown:
                    // Unknown links are selectable when any registered handler can create a
                    // container for the target name.
                    return link.getTargetName() != null && BaseHandler.createContainerWithIdentifierAll(link.getTargetName()) != null;
                case Container:
                    return BaseHandler.canSelectContainerAll(link.getTarget());
                case Home:
                    return _model.getContainerContent().getCommandHome() != null && _model.getContainerContent().getCommandHome().canExecute(null);
                case Dashboard:
                    return !(_model.getOpenedContainers().peek() instanceof ContainerDashboard);
                case Search:
                    return !(_model.getOpenedContainers().peek() instanceof ContainerSearch);
                case Bookmarks:
                    return !(_model.getOpenedContainers().peek() instanceof ContainerDashboard);
                case Gamification:
                    return (_model.getProject().getSupportsGamification() && !(_model.getOpenedContainers().peek() instanceof ContainerArchievements));
                default:
                    break;
            }
        }
        else if (container instanceof ContainerGallery) {
            return false;
        }
        else if (container instanceof ContainerLocation) {
            return true;
        }
        else if (container instanceof ContainerWebsite && ((ContainerWebsite)container).getPath() != null) {
            return true;
        }
        else if (container instanceof ContainerPDF) {
            // A PDF is selectable only if its file exists; otherwise it falls through to the
            // checks below.
            ContainerPDF pdfFile = (ContainerPDF)container;
            if (pdfFile.getFilePathPDF() != null) {
                File file = new File(pdfFile.getFilePathPDF());
                if (file.exists()) {
                    return true;
                }
            }
        }

        // Sessions need children, while subclasses of ContainerFolder are always selectable.
        if (container instanceof ContainerSession) {
            return container.getChildren().size() > 0;
        }
        else if (container instanceof ContainerFolder && container.getClass() != ContainerFolder.class) {
            return true;
        }

        // Containers outside the index, or without an identifier, are selectable. Indexed
        // containers are selectable only if they have children.
        return container.getIdentifier() == null || !_allContainers.containsKey(container.getIdentifier()) || container.getChildren().size() > 0;
    }

    public boolean selectContainer(ContainerBase container) {
        if (container instanceof ContainerPhone) {
            ContainerPhone phone = (ContainerPhone)container;
            String[] permissions = new String[]{
                    Manifest.permission.CALL_PHONE
            };
            // Each listed permission is checked. A missing one stores the phone and requests
            // permission, and the call is placed later from baseHandlerPermissionResult. The
            // method returns true either way.
            boolean granted = true;
            for (String perm : permissions) {
                if (!baseHandlerPermissionIsGranted(perm)) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                _phonePermissionIsRequestedFor = phone;
                baseHandlerPermissionRequest(permissions);
            }
            else {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phone.getNumber(), null));
                try {
                    MainActivity.getSharedActivity().startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return true;
        }
        else if (container instanceof ContainerPDF) {
            ContainerPDF pdf = (ContainerPDF)container;

            // The PDF is copied into the cache with ".pdf" appended, because the viewer is reached
            // through FileProvider with the authority packageName + ".provider".
            File pdfFile = new File(pdf.getFilePathPDF());
            File cachePdfFile = new File(Globals.directoryCache(), pdfFile.getName() + ".pdf");
            if (!cachePdfFile.exists()) Globals.copy(pdfFile, cachePdfFile);

            if (cachePdfFile.exists()) {
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cachePdfFile);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    MainActivity.getSharedActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.NoAppForPDF, Toast.LENGTH_LONG).show();
                    // no app assigned to pdf
                }

                // Pushed onto the opened-containers stack only when the cached copy exists, even
                // if no viewer app was found.
                _model.getOpenedContainers().push(pdf);
            }

            return true;
        }
        else if (container instanceof ContainerLink) {
            ContainerLink link = (ContainerLink)container;
            switch (link.getType()) {
                case QRCode:
                case Agenda:
                case Dashboard:
                case Bookmarks:
                    // These four types open a new dashboard, with the tab chosen by link type as
                    // its starting tab.
                    ContainerDashboard dashboardContainer = new ContainerDashboard();
                    BaseHandler.initializeContainerAll(dashboardContainer);
                    switch (link.getType()) {
                        case QRCode:
                            dashboardContainer.setTabVisibleAtStart(ContainerDashboard.Tabs.QRCode);
                            break;
                        case Agenda:
                            dashboardContainer.setTabVisibleAtStart(ContainerDashboard.Tabs.Agenda);
                            break;
                        case Bookmarks:
                            dashboardContainer.setTabVisibleAtStart(ContainerDashboard.Tabs.Likes);
                            break;
                        default:
                            dashboardContainer.setTabVisibleAtStart(ContainerDashboard.Tabs.Default);
                            break;
                    }
                    if (_model.getContainerContent().getCommandSelect() != null && _model.getContainerContent().getCommandSelect().canExecute(dashboardContainer)) {
                        _model.getContainerContent().getCommandSelect().execute(dashboardContainer);
                    }
                    return true;
                case Profile:
                    ContainerProfile profileContainer = new ContainerProfile();
                    BaseHandler.initializeContainerAll(profileContainer);
                    if (_model.getContainerContent().getCommandSelect() != null && _model.getContainerContent().getCommandSelect().canExecute(profileContainer)) {
                        _model.getContainerContent().getCommandSelect().execute(profileContainer);
                    }
                    return true;
                case Logout:
                    // A temporary profile container is created and loaded only to obtain its
                    // logout command.
                    ContainerProfile logoutContainer = new ContainerProfile();
                    BaseHandler.initializeContainerAll(logoutContainer);
                    BaseHandler.loadContainerAll(logoutContainer);
                    if (logoutContainer.getCommandLogout() != null && logoutContainer.getCommandLogout().canExecute(null)) {
                        logoutContainer.getCommandLogout().execute(null);
                    }
                    return true;
                case Unknown:
                    if (link.getTargetName() != null) {
                        ContainerBase target = BaseHandler.createContainerWithIdentifierAll(link.getTargetName());
                        if (target != null && _model.getContainerContent().getCommandSelect() != null && _model.getContainerContent().getCommandSelect().canExecute(target)) {
                            _model.getContainerContent().getCommandSelect().execute(target);
                            return true;
                        }
                    }
                    // An uncreatable target breaks out of the switch to the generic handling
                    // below. Website links have no case and also end up there.
                    break;
                case Container:
                    if (_model.getContainerContent().getCommandSelect() != null && _model.getContainerContent().getCommandSelect().canExecute(link.getTarget())) {
                        _model.getContainerContent().getCommandSelect().execute(link.getTarget());
                    }
                    return true;
                case Moments:
                    showContainerWithClass(ContainerMoments.class);
                    return true;
                case Inbox:
                    _model.getContainerContent().getCommandInbox().execute(null);
                    return true;
                case Home:
                    _model.getContainerContent().getCommandHome().execute(null);
                    return true;
                case Search: {
                    ContainerSearch searchContainer = new ContainerSearch();
                    BaseHandler.initializeContainerAll(searchContainer);
                    if (_model.getContainerContent().getCommandSelect().canExecute(searchContainer)) {
                        _model.getContainerContent().getCommandSelect().execute(searchContainer);
                    }
                    return true;
                }
                case Gamification: {
                    ContainerArchievements archievementContainer = new ContainerArchievements();
                    BaseHandler.initializeContainerAll(archievementContainer);
                    if (_model.getContainerContent().getCommandSelect().canExecute(archievementContainer)) {
                        _model.getContainerContent().getCommandSelect().execute(archievementContainer);
                    }
                    return true;
                }
            }
            // With no resolved target, the target name is opened as a URI by any app that can view
            // it.
            if (link.getTarget() != null) {
                if (!_model.getContainerContent().getCommandSelect().canExecute(link.getTarget())) {
                    return false;
                }
                _model.getContainerContent().getCommandSelect().execute(link.getTarget());
            } else {
                Uri uri = Uri.parse(link.getTargetName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    MainActivity.getSharedActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
        else if (container instanceof ContainerLocation) {
            ContainerLocation location = (ContainerLocation)container;
            // Builds a map query from latitude and longitude. Locale.US keeps a decimal point in
            // the %f values. Without location information the plain map page opens.
            Intent intent = location.hasLocationInformation() ? new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f", location.getLatitude(), location.getLongitude()))) : new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
            try {
                MainActivity.getSharedActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), R.string.NoAppForMap, Toast.LENGTH_LONG).show();
                // no app assigned for google maps
            }

            return true;
        }

        // All other container types are handled by the base class.
        return super.selectContainer(container);
    }

    protected ContainerBase createContainerWithIdentifier(String identifier) {
        // Looks only in the identifier index; returns null for unknown identifiers.
        if (_allContainers.containsKey(identifier)) {
            return _allContainers.get(identifier);
        }
        else {
            return null;
        }
    }

    @Override
    protected void baseHandlerPermissionResult(String permission, boolean isGranted) {
        super.baseHandlerPermissionResult(permission, isGranted);

        // The pending phone is cleared before it is selected again. On a grant the permission
        // check in selectContainer passes and the call is placed; on a denial the request is
        // dropped.
        if (_phonePermissionIsRequestedFor != null) {
            ContainerPhone phone = _phonePermissionIsRequestedFor;
            _phonePermissionIsRequestedFor = null;
            if (isGranted) {
                selectContainer(phone);
            }
        }
    }

    @Override
    public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object item) {
        super.observableCollectionDidRemoveObject(collection, item);

        // Runs when a resource leaves the missing list. If its file now exists, every indexed
        // property with the same hash notifies its container under the property's name, so views
        // showing that resource can refresh.
        if (collection == _model.getProject().getMissingResources()) {
            ContentResource resource = (ContentResource)item;
            File file = new File(resource.getValue());
            if (!file.exists()) return;

            for (ContainerBase container : _allContainers.values()) {
                for (ContentProperty property : container.getProperties()) {
                    if (property instanceof ContentResource) {
                        ContentResource propertyResource = (ContentResource)property;
                        if (propertyResource.getHash().equals(resource.getHash())) {
                            container.notify(propertyResource.getName());
                        }
                    }
                }
            }
        }
    }

    public ContentContainer createContainerForType(String type) {
        // Three type names map to fixed classes. Any other type is turned into a class name by
        // replacing "Base" in ContainerBase's qualified name, e.g. "Speaker" gives
        // com.alsator.p865.valueObjects.ContainerSpeaker.
        if (type.equals("Language")) {
            return new ContainerContent();
        }
        if ("GeoFencing".equals(type)) {
            return new ContainerBeacon();
        }
        if ("Photobooth".equals(type)) {
            return new ContainerMoments();
        }

        // get the container class
        Class<ContainerBase> clazz = null;
        try {
            clazz = (Class<ContainerBase>) Class.forName(ContainerBase.class.getName().replace("Base", type));
        }
        catch (Exception ex) {

        }

        // create the container
        ContainerBase container = null;
        if (clazz != null) {
            try {
                container = clazz.newInstance();
            }
            catch (Exception ex) {

            }
        }
        // Unknown types and classes that cannot be instantiated become a plain ContainerBase,
        // which the load then hides.
        if (container == null) {
            container = new ContainerBase();
        }

        return container;
    }

    // PropertyChangeListener

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        if (_model == null) return;

        if (event.getSource() == _model.getUser()) {
            // Reloads only if metadata value 5 actually changed. Two nulls, or two equal strings,
            // count as unchanged.
            if (event.getPropertyName().equals("metadatas")) {
                // handle "user.categories"
                String values = _model.getUser().getValueForMetadata(5);
                if (values == null && _categoriesContentIsLoadedFor == null) {
                    // equals
                    return;
                }
                if (values != null && _categoriesContentIsLoadedFor != null && values.equals(_categoriesContentIsLoadedFor)) {
                    // equals
                    return;
                }
                loadContentAndUpdateTimeline(true);
            }
            else if (event.getPropertyName().equals("isAuthenticated")) {
                // Reloads only when the user becomes unauthenticated, which clears the content
                // through the early return in the load.
                if (!_model.getUser().getIsAuthenticated()) {
                    loadContentAndUpdateTimeline(true);
                }
            }
            else if (event.getPropertyName().equals("state")) {
                int state = _model.getUser().getState();
                // User state 70 triggers a full reload with a timeline rebuild.
                if (state == 70) {
                    loadContentAndUpdateTimeline(true);
                }
            }
        }
        else if (event.getSource() == _model.getProject()) {
            if (event.getPropertyName().equals("timestamp")) {
                // The new timestamp is saved before the reload, so the reload restores the same
                // value it just saved.
                baseHandlerSettingsSave(SettingsKeyTimestamp, String.valueOf(_model.getProject().getTimestamp()));
                loadContentAndUpdateTimeline(true);
            }
        }
    }
}
