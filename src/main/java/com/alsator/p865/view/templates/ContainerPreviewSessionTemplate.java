/*
 * Builds the list preview for a session: a column of time, duration and date labels, a round icon
 * on a vertical separator line, and a title and subtitle to the right. The start-time label is
 * sized once for the widest time of day that the device locale can print, so the time column keeps
 * one width for every session. loadView creates all views and ends with updateLayout. updateLayout
 * stacks the visible labels, places the circle, title and subtitle, and then sets the content and
 * template heights. setDateHidden chooses between the date and the duration and lays out again at
 * once. load puts the icon bitmap in and unload clears it.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// ----------------------------------------------------------------------------------------------------------------------------
public class ContainerPreviewSessionTemplate extends ContainerPreviewBaseTemplate
// ----------------------------------------------------------------------------------------------------------------------------
{
    // ----------------------------------------------------------------------------------------------------------------------------
    private ContainerSession _sessionContainer;

    private SimpleDateFormat _dateFormatterDate;

    /**
     * Static, so it is shared by every session preview: the widest-formatted time of day, found
     * once and reused for sizing each start-time label.
     */
    private static Date _dateStartsOnLayout;

    private TextView _labelDuration;
    private TextView _labelStartsOn;
    private TextView _labelDate;
    private TextView _labelTitle;
    private TextView _labelSubtitle;

    private CustomView _viewCircle;
    private ImageView _viewImage;
    private CustomView _viewSeparator;

    /**
     * When true, the duration shows in place of the date; when false, the date leads the column
     * and the duration is hidden.
     */
    private boolean _isDateHidden;

    // ----------------------------------------------------------------------------------------------------------------------------
    public ContainerPreviewSessionTemplate(ContainerBase containerBase, Context context)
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

        _sessionContainer = (ContainerSession) owner;

        // Day and month only, such as "24.06.", for the date label.
        _dateFormatterDate = new SimpleDateFormat("dd.MM.", Locale.getDefault());
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    private String getTextStartsOn(boolean forLayout)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        // A missing start returns null even for layout sizing, so the label is then sized for
        // empty text.
        if (_sessionContainer.getStartsOn() == null) return null;
        Date dateStartsOn = _sessionContainer.getStartsOn();

        if (forLayout)
        {
            // Measuring all 1440 minutes of a day is costly, so it runs only on the first call
            // that needs it and the result is kept in the static field.
            if (_dateStartsOnLayout == null)
            {
                int maxWidth = 0;
                // createLabelWithText adds this scratch label to _viewContent, which is why it is
                // removed again after the loop.
                TextView labelLayout = createLabelWithText("", Styles.fontDefault(), Color.WHITE);

                Calendar calendar = Calendar.getInstance();
                for (int hour = 0; hour <= 23; hour += 1)
                    for (int minute = 0; minute <= 59; minute += 1)
                    {
                        calendar.set(2017, 12, 31, hour, minute);
                        Date newDate = calendar.getTime();

                        labelLayout.setText(DateUtils.formatDateTime(getContext(), newDate.getTime(), DateUtils.FORMAT_SHOW_TIME));
                        // The very large max width keeps the text on one line, so the width is the
                        // true single-line width.
                        int currentWidth = customViewMeasureViewWithMaxWidth(labelLayout, 9999999).width;

                        // Strictly greater keeps the first of several equally wide times.
                        if (currentWidth > maxWidth)
                        {
                            maxWidth = currentWidth;
                            _dateStartsOnLayout = calendar.getTime();
                        }
                    }

                // Without this, the measuring label would stay in the content view as an empty,
                // invisible child.
                _viewContent.removeView(labelLayout);
            }

            dateStartsOn = _dateStartsOnLayout;
        }

        return DateUtils.formatDateTime(getContext(), dateStartsOn.getTime(), DateUtils.FORMAT_SHOW_TIME);
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    private String getTextDuration(boolean forLayout)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        // For layout, a fixed sample of two-digit hours and minutes stands in so the label is
        // sized for a long duration.
        if (forLayout) return String.format("8 %s 55 %s", getContext().getString(R.string.DateDurationShortHour), getContext().getString(R.string.DateDurationShortMinute));
        if (_sessionContainer.getStartsOn() == null || _sessionContainer.getEndsOn() == null) return null;

        String strDuration = "";
        Calendar dateDuration = Calendar.getInstance();
        dateDuration.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The span in milliseconds is read as a UTC time, so hour-of-day and minute fields give
        // hours and minutes. Example: 90 minutes is 5,400,000 ms, giving hour 1 and minute 30,
        // formatted as "1 <hour unit> 30 <minute unit>". Only those two fields are read, so a span
        // of 25 h 10 min gives hour 1, minute 10.
        dateDuration.setTimeInMillis(_sessionContainer.getEndsOn().getTime() - _sessionContainer.getStartsOn().getTime());

        if (dateDuration.get(Calendar.HOUR_OF_DAY) > 0) strDuration += String.format("%d %s", dateDuration.get(Calendar.HOUR_OF_DAY), getContext().getString(R.string.DateDurationShortHour));
        if (dateDuration.get(Calendar.MINUTE) > 0)
        {
            if (dateDuration.get(Calendar.HOUR_OF_DAY) > 0) strDuration += " ";
            strDuration += String.format("%d %s", dateDuration.get(Calendar.MINUTE), getContext().getString(R.string.DateDurationShortMinute));
        }

        // A span under one minute, including zero, builds no text and returns null, which
        // updateLayout treats as no duration.
        return strDuration.length() > 0 ? strDuration : null;
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    private void updateLayout()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        // The labels exist only after loadView, so a setDateHidden call before that returns here
        // and the layout is done by loadView later.
        if (_labelStartsOn == null) return;

        _labelDuration.setVisibility(_isDateHidden && _labelDuration.getText() != null && _labelDuration.getText().length() != 0 ? View.VISIBLE : View.GONE);
        // Exactly one of duration and date can be visible, and only when its text is non-empty.
        _labelDate.setVisibility(!_isDateHidden && _labelDate.getText() != null && _labelDate.getText().length() != 0 ? View.VISIBLE : View.GONE);

        List<View> labels = new ArrayList<View>();
        // The lists set the top-to-bottom order. Hidden date: time then duration. Shown date: date
        // then time. The third entry is always gone and is skipped in the loop.
        if (_isDateHidden)
        {
            _labelStartsOn.setTextColor(Styles.colorTextAlternative1());
            _labelDuration.setTextColor(Styles.color2());
            _labelDate.setTextColor(Styles.color1());
            labels.add(_labelStartsOn);
            labels.add(_labelDuration);
            labels.add(_labelDate);
        }
        else
        {
            _labelStartsOn.setTextColor(Styles.colorTextAlternative1());
            _labelDuration.setTextColor(Styles.color2());
            _labelDate.setTextColor(Styles.colorTextDefault());
            labels.add(_labelDate);
            labels.add(_labelStartsOn);
            labels.add(_labelDuration);
        }

        int currentY = Styles.marginDefault();
        int currentXLabel = 0;

        // Each visible label goes at the left margin just under the previous one. currentY ends at
        // the bottom of the stack and currentXLabel at the right edge of the widest label.
        for (View view : labels)
        {
            if (view.getVisibility() != View.VISIBLE) continue;

            CustomView.Rect frameView = CustomView.Rect.fromLayoutParams(view.getLayoutParams());
            frameView.origin.x = Styles.marginDefault();
            frameView.origin.y = currentY;
            view.setLayoutParams(frameView.toLayoutParams());

            currentY = frameView.bottom();
            currentXLabel = Math.max(currentXLabel, frameView.right());
        }

        int currentXLabels = currentXLabel + Styles.marginDefault();

        // The circle sits one margin right of the label column and one margin down. Example with
        // an 8 px margin and a 50 px widest label: currentXLabel 58, so the circle's left edge is
        // at 66.
        _viewCircle.setFrame(_viewCircle.getBounds().offset(currentXLabels, Styles.marginDefault()));

        // The title starts one margin past the circle and fills the width up to one margin from
        // the right edge. Continuing the example with a 40 px circle and a 320 px content: x is
        // 114 and width is 320 - 114 - 8 = 198.
        int frameXTitle = _viewCircle.getFrame().right() + Styles.marginDefault();
        CustomView.Rect frameTitle = new CustomView.Rect(frameXTitle, Styles.marginDefault(), _viewContent.getBounds().width() - frameXTitle - Styles.marginDefault(), 0);
        frameTitle.size.height = customViewMeasureViewWithMaxWidth(_labelTitle, frameTitle.width()).height;
        _labelTitle.setLayoutParams(frameTitle.toLayoutParams());
        // The subtitle starts at the title's bottom edge and has the same width; both heights come
        // from measuring at that width, so long text wraps.
        CustomView.Rect frameSubtitle = new CustomView.Rect(frameXTitle, frameTitle.bottom(), _viewContent.getBounds().width() - frameXTitle - Styles.marginDefault(), 0);
        frameSubtitle.size.height = customViewMeasureViewWithMaxWidth(_labelSubtitle, frameSubtitle.width()).height;
        _labelSubtitle.setLayoutParams(frameSubtitle.toLayoutParams());

        CustomView.Rect frameContent = _viewContent.getFrame();
        // Content height is the lowest of the label stack, the circle and the subtitle, plus a
        // bottom margin.
        frameContent.size.height = currentY;
        frameContent.size.height = Math.max(frameContent.height(), _viewCircle.getFrame().bottom());
        frameContent.size.height = Math.max(frameContent.height(), frameSubtitle.bottom());
        frameContent.size.height += Styles.marginDefault();

        _viewContent.setFrame(frameContent);
        // The 1 px-wide line starts at the circle's horizontal centre and runs the full content
        // height. It was added before the circle, so the circle is drawn over it.
        _viewSeparator.setFrame(new CustomView.Rect(_viewCircle.getFrame().left() + _viewCircle.getFrame().width() / 2, 0, _viewSeparator.getFrame().width(), _viewContent.getBounds().height()));

        CustomView.Rect frameSelf = getFrame();
        // The template's own height follows the content, so setting the content frame first is
        // required.
        frameSelf.size.height = _viewContent.getFrame().bottom();
        setFrame(frameSelf);
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void load()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.load();

        if (_sessionContainer.getFilePathIcon() != null)
        {
            // The icon is decoded at the image view's size; with no path, the image view is left
            // as it is.
            _viewImage.setImageBitmap(Styles.getBitmapFromFile(_sessionContainer.getFilePathIcon(), CustomView.Rect.fromLayoutParams(_viewImage.getLayoutParams()).size));
        }
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void unload()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.unload();

        // Replaces the bitmap so the decoded icon is no longer held while unloaded.
        _viewImage.setImageResource(android.R.color.transparent);
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected boolean previewBaseTemplateHasColoredBar()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        return false;
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void loadView()
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        super.loadView();

        // The label is created with the widest-time text so its frame gets that width. setText
        // then shows the real time without re-measuring, keeping the column width the same across
        // sessions.
        _labelStartsOn = createLabelWithText(getTextStartsOn(true), Styles.fontDefault(), Styles.colorTextAlternative1());
        _labelStartsOn.setText(getTextStartsOn(false));

        // Same sizing trick as the start label: the sample duration sets the width, then the real
        // duration, possibly null, replaces the text.
        _labelDuration = createLabelWithText(getTextDuration(true), Styles.fontDefault(), Styles.color2());
        _labelDuration.setText(getTextDuration(false));

        // With no start date, today's date is shown.
        _labelDate = createLabelWithText(_dateFormatterDate.format(_sessionContainer.getStartsOn() != null ? _sessionContainer.getStartsOn() : new Date()), Styles.fontDefault(), Styles.color1());

        _labelTitle = createLabelWithText(_sessionContainer.getTitle(), Styles.fontDefault(), Styles.colorTextDefault());
        _labelSubtitle = createLabelWithText(_sessionContainer.getPreviewSubtitle(), Styles.fontDefault(), Styles.colorTextAlternative1());

        // ---------------------------------------------------------------------------------------------------------
        _viewSeparator = new CustomView(getContext());
        // Added before the circle so the circle stacks above the line.
        _viewContent.addView(_viewSeparator);
        _viewSeparator.setFrame(new CustomView.Rect(0, 0, Styles.ConvertDPToPX(1), 0));
        _viewSeparator.setBackgroundColor(Styles.colorGray());

        // ---------------------------------------------------------------------------------------------------------
        _viewCircle = new CustomView(getContext());
        _viewContent.addView(_viewCircle);
        _viewCircle.setFrame(new CustomView.Rect(0, 0, Styles.ConvertDPToPX(40), Styles.ConvertDPToPX(40)));

        GradientDrawable drawableCircle = new GradientDrawable();
        // A corner radius of half the width turns the 40 dp square into a circle.
        drawableCircle.setCornerRadius(_viewCircle.getBounds().width() / 2);
        drawableCircle.setColor(Color.WHITE);
        drawableCircle.setStroke(0, Color.TRANSPARENT);
        _viewCircle.setBackgroundDrawable(drawableCircle);

        _viewImage = new ImageView(getContext());
        _viewCircle.addView(_viewImage);
        // The icon is inset 5 dp on each side inside the circle and scaled to fit without
        // cropping.
        _viewImage.setLayoutParams(_viewCircle.getBounds().inset(new CustomView.Size(Styles.ConvertDPToPX(5), Styles.ConvertDPToPX(5))).toLayoutParams());
        _viewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // ---------------------------------------------------------------------------------------------------------
        updateLayout();
    }

    // ----------------------------------------------------------------------------------------------------------------------------
    private TextView createLabelWithText(String text, Typeface font, int color)
    // ----------------------------------------------------------------------------------------------------------------------------
    {
        // Adds a one-line label to _viewContent, sized to its unwrapped text, at the origin of a
        // default Rect. Callers such as updateLayout set its position later.
        TextView textView = new TextView(getContext());
        _viewContent.addView(textView);
        textView.setTextColor(color);
        textView.setTypeface(font);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        textView.setText(text);
        CustomView.Rect frame = new CustomView.Rect();
        frame.size = customViewMeasureViewWithMaxWidth(textView, 9999999);
        textView.setLayoutParams(frame.toLayoutParams());

        return textView;
    }

    public boolean isDateHidden()
    {
        return _isDateHidden;
    }

    /**
     * Stores the choice and lays out at once, so the change is visible without another load.
     */
    public void setDateHidden(boolean hidden)
    {
        _isDateHidden = hidden;
        updateLayout();
    }
}
