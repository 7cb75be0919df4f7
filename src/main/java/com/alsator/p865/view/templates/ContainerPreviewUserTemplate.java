/*
 * Shows a user preview: a photo under a frame overlay, a title and up to two metadata lines to its
 * right, and a badge on the photo's top-right corner. The overlay image is loaded once for all
 * instances, and its natural size sets the photo area. loadView builds and places the views and
 * sets the heights. The photo bitmap is loaded in show, or again on a "Photo" change, and cleared
 * in hide. The badge count is set in load and on a "badgeCount" change.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.controls.BadgeView;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.io.File;

// ----------------------------------------------------------------------------------------------------------------------------
public class ContainerPreviewUserTemplate extends ContainerPreviewBaseTemplate
// ----------------------------------------------------------------------------------------------------------------------------
{
    // ----------------------------------------------------------------------------------------------------------------------------
    private static BitmapDrawable _imageOverlay;

    private ContainerUser _userContainer;

    private ImageView _imageViewPhoto;
    private ImageView _imageViewPhotoOverlay;
    private BadgeView _viewBadge;

    // ----------------------------------------------------------------------------------------------------------------------------
    public ContainerPreviewUserTemplate(ContainerBase containerBase, Context context)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super(containerBase, context);
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void initialize(Object owner)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.initialize(owner);

        _userContainer = (ContainerUser) owner;

        if (_imageOverlay == null)
        {
            // Must be loaded before loadView, which reads its intrinsic size to size the photo.
            _imageOverlay = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_layer);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void updateState()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.updateState();

        // Uses the badge created in loadView.
        _viewBadge.setCount(_userContainer.getBadgeCount());
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    protected void showPhoto()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        Bitmap imageUser = null;
        // The stored photo path is used only if the file exists. If it is missing or cannot be
        // decoded, the bundled default user icon is shown.
        if (_userContainer.getPhoto() != null && _userContainer.getPhoto().getValue() != null)
        {
            File imageFile = new File(_userContainer.getPhoto().getValue());

            if (imageFile.exists())
            {
                // Decoded at the photo view's size to avoid holding a full-size bitmap.
                imageUser = Styles.getBitmapFromFile(imageFile, CustomView.Rect.fromLayoutParams(_imageViewPhoto.getLayoutParams()).size);
            }
        }

        if (imageUser == null)
        {
            imageUser = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_user_default)).getBitmap();
        }

        _imageViewPhoto.setImageBitmap(imageUser);
        // The overlay is set again here because hide clears it along with the photo.
        _imageViewPhotoOverlay.setImageDrawable(_imageOverlay);
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void load()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.load();

        updateState();
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void show()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.show();

        showPhoto();
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void hide()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.hide();

        // Both images go transparent while hidden so the bitmaps are not held; show restores them
        // through showPhoto.
        _imageViewPhoto.setImageResource(android.R.color.transparent);
        _imageViewPhotoOverlay.setImageResource(android.R.color.transparent);
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void loadView()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.loadView();

        TextView label;
        CustomView.Rect frame;
        CustomView.Rect frameContent = _viewContent.getFrame();

        int margin = Styles.marginDefault();

        // The photo area takes the overlay's natural size at the origin. The photo is inset by one
        // margin inside it, and the overlay covers the full area.
        CustomView.Rect frameImagePhoto = new CustomView.Rect(0, 0, _imageOverlay.getIntrinsicWidth(), _imageOverlay.getIntrinsicHeight());

        _imageViewPhoto = new ImageView(getContext());
        _viewContent.addView(_imageViewPhoto);
        _imageViewPhoto.setLayoutParams(frameImagePhoto.inset(new CustomView.Size(margin, margin)).toLayoutParams());
        _imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

        _imageViewPhotoOverlay = new ImageView(getContext());
        _viewContent.addView(_imageViewPhotoOverlay);
        _imageViewPhotoOverlay.setLayoutParams(frameImagePhoto.toLayoutParams());

        // The title starts at the photo area's right edge, one margin down, and fills the rest of
        // the width minus a right margin.
        frame = new CustomView.Rect(frameImagePhoto.right(), margin, 0, 0);
        frame.size.width = frameContent.width() - frame.left() - margin;
        label = createLabelWithFont(Styles.fontMedium(), frame, _userContainer.getTitle());
        // Overrides the secondary color that createLabelWithFont sets by default.
        label.setTextColor(Styles.colorTextDefault());
        frame = CustomView.Rect.fromLayoutParams(label.getLayoutParams());

        // After this, frame describes the next line under the title at the same left edge.
        frame.origin.y = frame.bottom();
        frame.size.width = frameContent.width() - frame.left() - margin;

        String metadata;
        TextView labelMetadata = null;
        TextView labelMetadataSecond = null;

        // ---------------------------------------------------------------------------------------------------------
        metadata = _userContainer.getValueForMetadata(12);
        if (metadata != null && metadata.length() > 0)
        {
            // A copy is passed because createLabelWithFont replaces the size of the frame it gets;
            // frame keeps its width for the second line.
            labelMetadata = createLabelWithFont(Styles.fontDefault(), new CustomView.Rect(frame), metadata);
            labelMetadata.setTextColor(Styles.color2());

            CustomView.Rect frameText = CustomView.Rect.fromLayoutParams(labelMetadata.getLayoutParams());
            // The next line moves below this one. Without a first metadata value, the second line
            // sits directly under the title.
            frame.origin.y = frameText.bottom();
        }

        // ---------------------------------------------------------------------------------------------------------
        metadata = _userContainer.getValueForMetadata(13);
        if (metadata != null && metadata.length() > 0)
        {
            // Keeps the secondary text color from createLabelWithFont.
            labelMetadataSecond = createLabelWithFont(Styles.fontDefault(), new CustomView.Rect(frame), metadata);
        }

        // ---------------------------------------------------------------------------------------------------------
        frameContent.size.height = Math.max(frameImagePhoto.bottom(), CustomView.Rect.fromLayoutParams(label.getLayoutParams()).bottom());
        // Content height is the lowest of the photo area, the title and any metadata labels, plus
        // a bottom margin.
        if (labelMetadata != null) frameContent.size.height = Math.max(frameContent.height(), CustomView.Rect.fromLayoutParams(labelMetadata.getLayoutParams()).bottom());
        if (labelMetadataSecond != null) frameContent.size.height = Math.max(frameContent.height(), CustomView.Rect.fromLayoutParams(labelMetadataSecond.getLayoutParams()).bottom());
        frameContent.size.height += Styles.marginDefault();
        _viewContent.setFrame(frameContent);

        // ---------------------------------------------------------------------------------------------------------
        _viewBadge = new BadgeView(getContext());
        _viewContent.addView(_viewBadge);
        // Centring the badge at half its size in from the photo's top-right corner puts its
        // top-right corner on the photo's corner. It is added last, so it draws above the photo
        // and overlay.
        _viewBadge.setCenter(new CustomView.Point(CustomView.Rect.fromLayoutParams(_imageViewPhoto.getLayoutParams()).right() - _viewBadge.getFrame().width() / 2, CustomView.Rect.fromLayoutParams(_imageViewPhoto.getLayoutParams()).top() + _viewBadge.getFrame().height() / 2));

        // ---------------------------------------------------------------------------------------------------------
        CustomView.Rect frameSelf = getFrame();
        frameSelf.size.height = _viewContent.getFrame().bottom();
        setFrame(frameSelf);
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    private TextView createLabelWithFont(Typeface font, CustomView.Rect frame, String text)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        // Adds a label in the secondary color. The given frame's size is replaced by the measured
        // size at the frame's width, so the passed Rect is changed.
        TextView label = new TextView(getContext());
        _viewContent.addView(label);
        label.setTextColor(Styles.colorTextAlternative1());
        label.setTypeface(font);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        label.setText(text);
        frame.size = customViewMeasureViewWithMaxWidth(label, frame.width());
        label.setLayoutParams(frame.toLayoutParams());

        return label;
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void propertyChange(PropertyChangeEvent event)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.propertyChange(event);

        // Only changes from this preview's own container are handled; other property names are
        // ignored here.
        if (event.getSource() == _userContainer)
        {
            if (event.getPropertyName().equals("Photo"))
            {
                showPhoto();
            }
            else if (event.getPropertyName().equals("badgeCount"))
            {
                updateState();
            }
        }
    }
}
