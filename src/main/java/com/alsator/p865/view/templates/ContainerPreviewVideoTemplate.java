/*
 * Shows a video preview that plays muted inline while the template is visible and opens the file
 * in an external player through a fullscreen button. loadView drops the base content view and
 * sizes the template to the video's aspect ratio, with the button at the bottom-right. updateVideo
 * runs on load, show, hide, unload and a "FileHash" change. It removes the video view when not
 * visible and, when loaded, visible and the file exists, creates or reuses it and starts playback.
 * The prepared callback mutes the player and clears the placeholder background.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.VideoView;

import com.content.ContentResource;
import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerVideo;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.io.File;

/**
 * Listens for its own button through buttonClicked, and for the VideoView's prepared and
 * completion callbacks, which updateVideo registers.
 */
public class ContainerPreviewVideoTemplate extends ContainerPreviewBaseTemplate implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
    // ----------------------------------------------------------------------------------------------------------------------------
    private ContainerVideo _videoContainer;
    /**
     * The container property whose value is the video path; it also gives the pixel size used in
     * loadView.
     */
    private ContentResource _resourceVideo;

    private VideoView _videoView;

    private CustomView _buttonFullscreen;

    // ----------------------------------------------------------------------------------------------------------------------------
    public ContainerPreviewVideoTemplate(ContainerBase containerBase, Context context)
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

        _videoContainer = (ContainerVideo) owner;
        // Looked up once, so loadView's height and the fullscreen path both come from this
        // resource.
        _resourceVideo = (ContentResource) _videoContainer.getPropertyWithValue(_videoContainer.getFilePathVideo());
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void buttonClicked(View view)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.buttonClicked(view);

        if (view == _buttonFullscreen)
        {
            if (_videoView != null)
            {
                // Inline playback pauses before the external player opens.
                _videoView.pause();
            }

            if (_resourceVideo != null && _resourceVideo.getValue() != null)
            {
                File fileVideo = new File(_resourceVideo.getValue());

                if (fileVideo.exists())
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Shares the file through a FileProvider whose authority is the app package
                    // name plus ".provider", with read permission granted to the receiving app.
                    intent.setDataAndType(FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", fileVideo), "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    getContext().startActivity(intent);
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    public void updateVideo()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        // Any state that is not visible tears down the video view. The prepared listener is
        // cleared first so the dropped view no longer calls back into this template.
        if (!getIsVisible())
        {
            if (_videoView != null)
            {
                removeView(_videoView);
                _videoView.setOnPreparedListener(null);
                _videoView = null;
            }
        }

        // Not loaded, no path or a missing file: nothing is played, and a view removed above stays
        // removed.
        if (!getIsLoaded()) return;

        if (_videoContainer.getFilePathVideo() == null) return;
        File fileVideo = new File(_videoContainer.getFilePathVideo());
        if (!fileVideo.exists()) return;

        if (getIsVisible())
        {
            // Created only when none exists. The path is set on every call, so a changed file is
            // loaded into an existing view too.
            if (_videoView == null)
            {
                _videoView = new VideoView(getContext());
                addView(_videoView);
                _videoView.setLayoutParams(getBounds().toLayoutParams());
                _videoView.setBackgroundColor(Color.WHITE);
                _videoView.setOnPreparedListener(this);
                _videoView.setOnCompletionListener(this);
            }
            _videoView.setVideoPath(fileVideo.getPath());

            // The video view is added after the button, so the button is raised again to stay
            // clickable above it.
            _buttonFullscreen.bringToFront();
            _videoView.start();
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void load()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.load();

        updateVideo();
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void show()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.show();

        updateVideo();
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void hide()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.hide();

        updateVideo();
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void unload()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.unload();

        updateVideo();
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void loadView()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.loadView();

        // The video fills the whole template, so the base content view is not shown.
        _viewContent.removeFromSuperview();

        CustomView.Rect frameSelf = getFrame();
        int videoHeight = 0;
        if (_resourceVideo != null && _resourceVideo.getPixelWidth() != 0)
        {
            // Height keeps the video's aspect ratio at the template's width. Example: 1920x1080
            // pixels at a width of 360 gives 1080 * 360 / 1920 = 202.5, truncated to 202. With no
            // resource or zero width, the height is 0.
            videoHeight = (int) (_resourceVideo.getPixelHeight() * ((float) frameSelf.width() / (float) _resourceVideo.getPixelWidth()));
        }

        frameSelf.size.height = videoHeight;
        setFrame(frameSelf);

        // ---------------------------------------------------------------------------------------------------------
        _buttonFullscreen = baseViewCreateButtonWithImage(R.drawable.button_fullscreen);
        addView(_buttonFullscreen);
        // Places the button one margin in from the bottom-right corner. This uses the bounds just
        // set, so it must come after setFrame.
        _buttonFullscreen.setFrame(_buttonFullscreen.getFrame().offset(getBounds().width() - _buttonFullscreen.getFrame().width() - Styles.marginDefault(), getBounds().height() - _buttonFullscreen.getFrame().height() - Styles.marginDefault()));
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void propertyChange(PropertyChangeEvent event)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.propertyChange(event);

        if (event.getSource() == _videoContainer)
        {
            // Only a change of the file hash reloads the video.
            if (event.getPropertyName().equals("FileHash"))
            {
                updateVideo();
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    // ----------------------------------------------------------------------------------------------------------------------------
    {

    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        // Inline previews play silently. The white background set at creation covers the view
        // until the player is ready, and clearing it lets the video show.
        mediaPlayer.setVolume(0.0f, 0.0f);
        _videoView.setBackgroundColor(Color.TRANSPARENT);
    }
}
