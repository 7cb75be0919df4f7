/*
 * Builds the common screen frame for a view backed by a ContainerBase. The frame has an optional
 * navigation bar at the top, an optional tab bar at the bottom, a scroll view between them that
 * holds a content view, and an optional social bar placed inside that content. loadView creates
 * the bars and the scroll area. load then lays out the navigation title or search field, builds
 * one tab entry per navigation child, subscribes to the container's property changes and refreshes
 * the social counts; unload removes that subscription. Every click goes through buttonClicked,
 * which matches the sender to one of the container's commands. Tab entries whose child has its own
 * children open an animated popup menu whose buttons store a child index in their view tag.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerLink;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.view.BaseView;
import com.alsator.p865.view.controls.BadgeView;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.CustomView.Point;
import com.alsator.p865.view.controls.CustomView.Rect;
import com.alsator.p865.view.controls.CustomView.Size;
import com.alsator.p865.view.controls.FrameAnimation;
import com.alsator.p865.view.controls.IObservableScrollView;
import com.alsator.p865.view.controls.IObservableScrollViewListener;
import com.alsator.p865.view.controls.ObservableScrollView;
import com.alsator.p865.view.controls.SimplifiedAnimationListener;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Several of the implemented listener interfaces have empty bodies at the end of the class, so
 * they do nothing unless a subclass overrides them.
 */
public class ContainerBaseTemplate extends BaseView implements 
		PropertyChangeListener, ICommand.ICommandListener, ObservableCollection.IObservableCollectionListener<Object>, IObservableScrollViewListener, 
		ObservableStack.IObservableStackListener<ContainerBase>, View.OnFocusChangeListener, TextWatcher, CustomView.ICustomViewListener 
{
	/**
	 * Assigned in initialize from the data object. Every command, count and title lookup in this
	 * class reads it, so it must not be null by the time load, click or dispose runs.
	 */
	protected ContainerBase _container;
	
	/**
	 * Fills the space between the bottom of the navigation bar and the top of the tab bar. The
	 * keyboard callbacks shrink and grow its layout height by the same formula.
	 */
	protected ObservableScrollView _viewScroll;
	/**
	 * Sole child of the scroll view. Its listener is this object, so every bounds change reaches
	 * customViewDidUpdateBounds and triggers baseTemplateUpdateLayout again.
	 */
	protected CustomView _viewContent;
	/**
	 * Lives inside _viewContent rather than in this view, so it scrolls with the content. It is
	 * null when no like, comment or share command could execute at load time.
	 */
	protected CustomView _barSocial;
	/**
	 * Each social button is only created when its command could execute at load time. updateState
	 * and buttonClicked therefore treat a null button as a feature that is switched off.
	 */
	protected SocialButton _barSocialButtonLike;
	protected SocialButton _barSocialButtonComment;
	protected SocialButton _barSocialButtonReply;
	protected SocialButton _barSocialButtonShare;
	protected CustomView _barNavigation;
	protected CustomButton _barNavigationButtonBack;
	protected TextView _barNavigationLabelTitle;
	protected CustomButton _barNavigationButtonNotifications;
	/**
	 * Added to this view rather than to the navigation bar. Its position is derived from the
	 * notifications button frame.
	 */
	protected BadgeView _barNavigationButtonNotificationsBadge;
	protected EditText _barNavigationTextFieldSearch;
	protected CustomView _barTab;
	/**
	 * Holds one entry per navigation child, in the same order, so an entry's list index is also
	 * the index of its child. Leaf children get a TabButton; children that have children of their
	 * own get a plain CustomView that opens the menu.
	 */
	protected List<CustomView> _barTabButtons;
	protected BadgeView _barTabButtonInboxBadge;
	/**
	 * Non-null only while the popup menu is open or opening. menuToggle uses that null test to
	 * decide whether to show or hide.
	 */
	protected CustomView _barTabMenu;
	/**
	 * The tab entry that opened the menu. Its index in _barTabButtons locates the parent container
	 * whose children the menu lists.
	 */
	protected View _barTabMenuSource;
	protected TextView _barTabMenuLabelTitle;
	/**
	 * Buttons of the open menu. Each stores, in its tag, the index of its child in the parent
	 * container. The list is cleared as soon as hiding starts.
	 */
	protected List<CustomView> _barTabMenuButtons;
	/**
	 * Set by onFocusChange when a CustomTextField gains focus and cleared when any watched view
	 * loses focus. baseTemplateKeyboardHide does nothing while it is null.
	 */
	protected CustomTextField _textFieldCurrent;
	/**
	 * Guards the keyboard callbacks so that repeated show or hide events resize the scroll view
	 * only once per transition.
	 */
	private boolean _isKeyboardVisible;
	
	public ContainerBaseTemplate(ContainerBase container, Context context) {
		super(context, container);
	}
	
	/* initialize
	 * initializes the view and loads all necessary data
	 */
	@Override
	protected void initialize(Object data) {
		// _container is only assigned after this call returns, so any code reached from
		// super.initialize that reads _container still sees null.
		super.initialize(data);
		
		/* Store the container */
		_container = (ContainerBase)data;
		
		/* Initialize the lists */
		_barTabButtons = new ArrayList<CustomView>();
		// Both lists must exist before any click or load. buttonClicked and updateNavigation call
		// contains, indexOf and clear on them without a null check.
		_barTabMenuButtons = new ArrayList<CustomView>();
		
		/* If the container has a load command then execute it */
		if (_container.getCommandLoad() != null) {
			// The load command runs only when it reports it can execute with a null parameter. A
			// null command is skipped.
			if (_container.getCommandLoad().canExecute(null)) {
				_container.getCommandLoad().execute(null);
			}
		}
	}
	
	
	/* dispose
	 * unloads the view
	 */
	@Override
	public void dispose() {
		/* If the container has a unload command then execute it */
		if (_container.getCommandUnload() != null) {
			// Mirrors the load command in initialize, and runs before super.dispose so the
			// container is notified while the view still exists.
			if (_container.getCommandUnload().canExecute(null)) {
				_container.getCommandUnload().execute(null);
			}
		}
		
		/* Dispose the super class */
		super.dispose();
	}	
	
	/* updateState
	 * updates the state of the view
	 */
	@Override
	protected void updateState() {
		// Each block below is guarded by a null check, because a button or badge exists only if
		// its bar and command were available when the view was built.
		super.updateState();
		
		if (_barSocialButtonLike != null) {
			/* Likes + Is Liked */
			String likes = "";
			
			// Zero and one use fixed strings. Any other count, including a negative one, goes to
			// the plural format. For example, a count of 7 is passed to String.format as its only
			// argument.
			if (_container.getLikesCount() == 0) {
				likes = getContext().getString(R.string.SocialLikeZero);
			}
			else if (_container.getLikesCount() == 1) {
				likes = getContext().getString(R.string.SocialLikeSingular);
			}
			else {
				likes = String.format(getContext().getString(R.string.SocialLikesPlural), _container.getLikesCount());
			}
			
			_barSocialButtonLike.setTitle(likes);
			// The like button's active state follows the container's liked flag. The comment and
			// share buttons below count as active whenever their count is above zero.
			_barSocialButtonLike.setIsActive(_container.getLikesIsLiked());
		}
		
		if (_barSocialButtonComment != null) {
			/* Comments */
			String comments = "";
			
			if (_container.getCommentsCount() == 0) {
				comments = getContext().getString(R.string.SocialCommentZero);
			}
			else if (_container.getCommentsCount() == 1) {
				comments = getContext().getString(R.string.SocialCommentSingular);
			}
			else {
				comments = String.format(getContext().getString(R.string.SocialCommentPlural), _container.getCommentsCount());
			}
			
			_barSocialButtonComment.setTitle(comments);
			_barSocialButtonComment.setIsActive(_container.getCommentsCount() > 0);
		}
		
		if (_barSocialButtonShare != null) {
			/* Shares */
			String shares = "";
			
			if (_container.getSharesCount() == 0) {
				shares = getContext().getString(R.string.SocialShareZero);
			}
			else if (_container.getSharesCount() == 1) {
				shares = getContext().getString(R.string.SocialShareSingular);
			}
			else {
				shares = String.format(getContext().getString(R.string.SocialSharePlural), _container.getSharesCount());
			}
			
			_barSocialButtonShare.setTitle(shares);
			_barSocialButtonShare.setIsActive(_container.getSharesCount() > 0);
		}
		
		/* Notifications */
		if (_barNavigationButtonNotificationsBadge != null) {
			// Shows the container's unread notification count on the badge attached to the
			// notifications button.
			_barNavigationButtonNotificationsBadge.setCount(_container.getNotificationsUnread());
		}
		
		/* Messages */
		if (_barTabButtonInboxBadge != null) {
			_barTabButtonInboxBadge.setCount(_container.getMessagesUnread());
		}
	}
	
	/* buttonClicked
	 * handles the button clicked event
	 */
	@Override
	protected void buttonClicked(View sender) {
		// The base class handles the click first; the keyboard is then dismissed before any
		// command runs.
		super.buttonClicked(sender);

		/* Dismiss the keyboard */
		if (_textFieldCurrent != null) {
			// Any click while a text field has focus hides the keyboard and moves focus back to
			// this view.
			baseTemplateKeyboardHide();
		}

		/* Check whether sender is text view */
		if (sender instanceof TextView) {
			TextView senderTextView = (TextView)sender;

			/* Check whether text view is links enabled */
			if ((senderTextView.getMovementMethod() != null)
					&& (senderTextView.getSelectionStart() == -1)
					&& (senderTextView.getSelectionEnd() == -1)) {

				View currentView = senderTextView;

				/* Walk parent views */
				while ((currentView != null) && (currentView.getParent() instanceof View)) {
					// The walk stops at the first parent that is not a View, which is the window
					// root. buttonClicked is called on every clickable ancestor, not only the
					// nearest one.
					currentView = (View)currentView.getParent();

					/* Check whether view is clickable */
					if (currentView.isClickable()) {
						/* Call clicked method */
						buttonClicked(currentView);
					}
				}
			}
		}

		
		/* Handle custom button event */
		if (sender == _barNavigationButtonBack) {
			// Runs without a canExecute check. The back button is only created when the back
			// command could execute at load time.
			_container.getCommandBack().execute(null);
		}
		else if (sender == _barNavigationButtonNotifications) {
			// Goes through executeCommand, which ignores a null command and one that refuses to
			// execute.
			executeCommand(_container.getCommandNotifications(), null);
		}
		else if (sender == _barNavigationLabelTitle) {
			// The title only receives clicks when the home command could execute while the
			// navigation bar was built.
			_container.getCommandHome().execute(null);
		}
		else if (_barTabButtons.contains(sender)) {
			// This index equals the navigation child index, because updateNavigation adds exactly
			// one entry per child, in order.
			int index = _barTabButtons.indexOf(sender);
			
			// A TabButton stands for a leaf child and selects that child directly. Any other entry
			// has children of its own, so it becomes the menu source and toggles the popup menu.
			if (sender instanceof TabButton) {
				ContainerBase container = (ContainerBase)_container.getNavigation().getChildren().get(index);
				
				if (_container.getCommandSelect() != null) {
					if (_container.getCommandSelect().canExecute(container)) {
						_container.getCommandSelect().execute(container);    
					}
				}
			}
			else {
				// The source must be set before menuToggle, because menuShow finds the parent
				// container through this view's index.
				_barTabMenuSource = sender;
				menuToggle();
			}
		}
		else if (_barTabMenuButtons.contains(sender)) {
			// A menu button click resolves the path tab entry, parent container, child. The path
			// stops silently if any step is missing or out of range.
			if (_barTabMenuSource == null) {
				return;
			}
			
			if (_container.getNavigation() == null) {
				return;
			}
			
			if (_container.getNavigation().getChildren() == null) {
				return;
			}
			
			int index = _barTabButtons.indexOf(_barTabMenuSource);
			if (index == -1) {
				return;
			}
			
			ContainerBase parentContainer = (ContainerBase)_container.getNavigation().getChildren().get(index);
			
			if (parentContainer.getChildren() == null) {
				return;
			}
			
			if (parentContainer.getChildren().size() == 0) {
				return;
			}
			
			// The tag holds the child's index in the parent's children, not the button's position
			// in the menu. If child 1 was refused by the select command, the second button carries
			// tag 2.
			int childIndex = (Integer)sender.getTag();
			
			// Guards against the parent's children having shrunk since the menu was built.
			if (childIndex >= parentContainer.getChildren().size()) {
				return;
			}
			
			ContainerBase container = (ContainerBase)parentContainer.getChildren().get(childIndex);
			
			if (_container.getCommandSelect() != null) {
				if (_container.getCommandSelect().canExecute(container)) {
					_container.getCommandSelect().execute(container); 
				}
			}
		}
		else if (sender == _barSocialButtonLike) {
			_container.getCommandLike().execute(null);
		}
		else if (sender == _barSocialButtonComment) {
			_container.getCommandComment().execute(null);
		}
		else if (sender == _barSocialButtonReply) {
			_container.getCommandReply().execute(null);
		}
		else if (sender == _barSocialButtonShare) {
			_container.getCommandShare().execute(null);
		}
		
		/* Hide menu unless a menu tab button was touched */
		if ((!_barTabButtons.contains(sender)) || (sender instanceof TabButton)) {
			menuHideAnimated(true);
		}
	}
	
	/* executeCommand
	 * executes an command with a parameter
	 */
	protected void executeCommand(ICommand command, Object parameter) {
		// Shared helper: a null command, or one whose canExecute returns false for the parameter,
		// is ignored with no error.
		if (command == null) {
			return;
		}
		
		if (!command.canExecute(parameter)) {
			return;
		}
		
		command.execute(parameter);
	}
	

    
    /* menuToggle
     * show or hides the popup button menu
     */
    private void menuToggle() {
    	// An open menu is recognised only by _barTabMenu being non-null; the source field is not
    	// consulted.
    	if (_barTabMenu == null) {
        	menuShow();
    	}
    	else {
    		menuHideAnimated(true); 
    	}
    }
    
    /* menuShow
     * shows the popup button menu
     */
    private void menuShow() {
		// Every guard returns before anything is added, so a failed check leaves the view
		// unchanged and _barTabMenu still null.
		if (_barTabMenuSource == null) {
			return;
		}
		
    	int index = _barTabButtons.indexOf(_barTabMenuSource);
    	if (index == -1) {
    		return;
    	}
    	
		if (_container.getNavigation() == null) {
			return;
		}
		
		if (_container.getNavigation().getChildren() == null) {
			return;
		}
		
		if (index >= _container.getNavigation().getChildren().size()) {
			return;
		}
		
		ContainerBase container = (ContainerBase)_container.getNavigation().getChildren().get(index);
		
		if (container.getChildren() == null) {
			return;
		}
		
		if (container.getChildren().size() == 0) {
			return;
		}
		
    	/* Add bar tab menu view */
    	_barTabMenu = new CustomView(getContext());
    	// Inserted at the tab bar's child index, so the overlay sits just below the tab bar in
    	// drawing order. The tab bar and the rotated source entry stay visible and clickable above
    	// the dimmed overlay.
    	addView(_barTabMenu, indexOfChild(_barTab));
    	// The overlay covers the whole of this view, so it catches taps outside the menu buttons.
    	_barTabMenu.setFrame(getBounds());
    	
    	/* Add all the buttons */
    	for (int i = 0; i < container.getChildren().size(); i++) {
    		// Children the select command refuses get no button, yet the loop index is still
    		// stored as the tag. Each new button is stacked above the previous one.
    		ContainerBase child = (ContainerBase)container.getChildren().get(i);
    		
			if (_container.getCommandSelect() != null) {
				if (_container.getCommandSelect().canExecute(child)) {
		    		CustomView button = baseTemplateLoadBarTabMenuButtonWithTitle(child.getTitle(), child.getFilePathIcon());
		    		_barTabMenuButtons.add(button);
		    		// The tag is read back in buttonClicked as an Integer to pick the child.
		    		button.setTag(i);
				}
			}
    		
    	}
    	
    	// When the select command accepted no child, the empty overlay is removed and the menu
    	// stays closed.
    	if (_barTabMenuButtons.size() == 0) {
    		_barTabMenu.removeFromSuperview();
    		_barTabMenu = null;
    		return;
    	}
    	
    	/* Disable this view */
    	setEnabled(false);
    	
    	/* Add label */
    	_barTabMenuLabelTitle = new TextView(getContext());
    	// The title shows the parent container's title above the stack of buttons.
    	_barTabMenu.addView(_barTabMenuLabelTitle);
    	_barTabMenuLabelTitle.setTypeface(Styles.fontName1());
    	_barTabMenuLabelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize1());
    	_barTabMenuLabelTitle.setGravity(Gravity.CENTER);
    	_barTabMenuLabelTitle.setTextColor(Styles.colorWhite());
    	_barTabMenuLabelTitle.setText(container.getTitle());
    	
    	/* Position label */
    	int width = _barTabMenu.getBounds().width();
    	Size size = customViewMeasureViewWithMaxWidth(_barTabMenuLabelTitle, width);
    	// The last button added is the topmost, so the label is placed three default margins above
    	// its top edge and spans the full overlay width.
    	_barTabMenuLabelTitle.setLayoutParams(new Rect(0, _barTabMenuButtons.get(_barTabMenuButtons.size() - 1).getFrame().top() - size.height - Styles.marginDefault() * 3, width, size.height).toLayoutParams());
    	
    	/* Hide label & buttons */
    	_barTabMenuLabelTitle.setAlpha(0);
    	// The buttons and the label start fully transparent; the step 1 and step 2 animations fade
    	// them in.
    	for (CustomView button : _barTabMenuButtons) {
    		button.setAlpha(0);
    	}
    	
    	/* Rotation animation of menu button */
        RotateAnimation anim = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        // Rotates the source tab entry 45 degrees around its centre over 500 ms. Fill-after keeps
        // it rotated until menuHideAnimated rotates it back.
        anim.setDuration(500);
        anim.setFillAfter(true);
        _barTabMenuSource.startAnimation(anim);
    	
        /* Background color animation */
        _barTabMenu.setBackgroundColor(Color.BLACK);
        // An alpha of 178 out of 255 makes the black overlay about 70 percent opaque.
        _barTabMenu.getBackground().setAlpha(178);
        
        /* Start animation sequence */
        menuShowAnimateStep1();
    }
    
    /* menuShowAnimateStep1
     * animates all buttons to their final position and shows them
     */
    private void menuShowAnimateStep1() {
    	// Each button is moved to the bottom edge of the overlay and animated back up to its
    	// stacked position. For example, with an overlay height of 800, a button height of 60 and
    	// y 500, offset is 240: the frame is set to y 740 and FrameAnimation gets the rectangle
    	// shifted up by 240.
    	for (int i = 0; i < _barTabMenuButtons.size(); i++) {
    		CustomView view = _barTabMenuButtons.get(i);
    		Rect rect = view.getFrame();
    		
    		int offset = _barTabMenu.getBounds().height() - view.getFrame().height() - rect.origin.y;
    		rect.origin.y = _barTabMenu.getBounds().height() - view.getFrame().height();
    		view.setFrame(rect);
    		
			AnimationSet set = new AnimationSet(false);
			set.setFillEnabled(true);
			
			FrameAnimation anim = new FrameAnimation(view, rect.offset(0, -offset));
			set.addAnimation(anim);
    		anim.setDuration(1000);
    		// Starts are staggered by 100 ms per button, so the buttons nearest the tab bar rise
    		// first.
    		anim.setStartOffset(i * 100);
    		// OvershootInterpolator with tension 0.8 lets each button pass its target slightly
    		// before settling.
    		anim.setInterpolator(new OvershootInterpolator(0.8f));
    		
    		// Only the last button gets the end listener. It starts last and every button has the
    		// same 1000 ms duration, so its end marks the end of the whole step.
    		if (i == _barTabMenuButtons.size() - 1) {
    			anim.setAnimationListener(new SimplifiedAnimationListener() {
					@Override
					public void onAnimationEnd(Animation anim) {
						/* Go to step 2 of the animation when the animation ended */
						menuShowAnimateStep2();
					}
    			});
    		}
    		
    		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
    		set.addAnimation(alphaAnim);
    		alphaAnim.setDuration(1000);
    		alphaAnim.setStartOffset(0);
    		// The fade runs for 1000 ms from the start with no offset, so it overlaps the
    		// staggered movement.
    		alphaAnim.setFillAfter(true);
    		
    		view.startAnimation(set);
        	// Resets the alpha set to 0 in menuShow. While the fade-in runs, the animation
        	// controls the button's appearance.
        	view.setAlpha(1);
    	}
    }
    
    /* menuShowAnimateStep2
     * animates the label of the menu to be visible with the alpha value
     */
    private void menuShowAnimateStep2() {
		// Fades the title in over 200 ms once every button has arrived. The view, disabled since
		// menuShow, is only re-enabled after this fade, so taps are blocked during the whole show
		// sequence.
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim.setDuration(200);
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(new SimplifiedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation anim) {
				/* Enable this view */
				setEnabled(true);
			}
		});		
		_barTabMenuLabelTitle.startAnimation(alphaAnim);
    	_barTabMenuLabelTitle.setAlpha(1);
    }
    
    /* menuHideAnimated
     * hides the popup menu
     */
    private void menuHideAnimated(boolean animated) {
    	// Calling this with the menu closed does nothing, which is why buttonClicked can call it
    	// after every click.
    	if (_barTabMenu == null) {
    		return;
    	}
    	
    	// The overlay and its source are copied to locals and the fields are cleared at once. A
    	// new toggle then sees the menu as closed while the old overlay is still fading out.
    	final CustomView barTabMenu = _barTabMenu;
    	View barTabMenuSource = _barTabMenuSource;
    	_barTabMenu = null;
    	_barTabMenuSource = null;
    	// Clearing the list means buttons still visible in the fading overlay no longer match in
    	// buttonClicked.
    	_barTabMenuButtons.clear();
    	
    	setEnabled(false);

    	/* Animate back */
        RotateAnimation anim = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        // With animated false the duration is zero, but removal still happens through the end
        // listener below.
        anim.setDuration(animated ? 300 : 0);
        anim.setFillAfter(true);
        // Rotates the source entry from 45 degrees back to 0, undoing the rotation from menuShow.
        barTabMenuSource.startAnimation(anim);
        
        /* Fade out menu background */
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(!animated ? 0 : 300);
		alphaAnim.setFillAfter(true);
		alphaAnim.setAnimationListener(new SimplifiedAnimationListener() {
			@Override
			public void onAnimationEnd(Animation anim) {
		    	// The captured overlay is removed and the view re-enabled only after the fade
		    	// ends. The view stays disabled for the length of the fade.
		    	barTabMenu.removeFromSuperview();
		    	setEnabled(true);
			}
		});
		barTabMenu.startAnimation(alphaAnim);
    }
	
	/* baseTemplateUpdateLayout
	 * updates the layout based on the visibility of social bar
	 */
	protected void baseTemplateUpdateLayout() {
		// Called from load and from customViewDidUpdateBounds. It does nothing before loadView has
		// created the content view.
		if (_viewContent == null) {
			return;
		}
		
		/* Update social */
		int contentHeight = _viewContent.getFrame().bottom();
		// A visible social bar is moved to y equal to the content's current height, which places
		// it along the content's bottom edge.
		if ((_barSocial != null) && (_barSocial.getVisibility() == View.VISIBLE)) {
			Rect rect = _barSocial.getFrame();
			rect.origin.y = _viewContent.getFrame().height();
			_barSocial.setFrame(rect);
			contentHeight = rect.bottom();
		}
		
		/* If social is not visible resize content */
		if ((_barSocial != null) && (_barSocial.getVisibility() != View.VISIBLE) && (_viewContent != null) && (_viewContent.indexOfChild(_barSocial) >= 0)) {
			Rect rect = _viewContent.getFrame();
			rect.size.height = contentHeight;
			// The listener is detached while the frame changes, so setFrame does not re-enter this
			// method through customViewDidUpdateBounds, then reattached.
			_viewContent.setListener(null);
			_viewContent.setFrame(rect);
			_viewContent.setListener(this);
		}
	}
	
	/* load
	 * run once right before the view will be shown
	 */
	@Override
	public void load() {
		// Layout happens here rather than in loadView because the navigation title has to be set
		// and measured first.
		super.load();
		
		/* Set background colors */
		if (_barNavigation != null) {
			_barNavigation.setBackgroundColor(Styles.color1());
		}
		
		/* Special layout logic for navigation bar height -> search field can get wider */
		if (_barNavigation != null) {
			if (_barNavigationLabelTitle != null) {
				// Sets the title text before the space calculation below decides the title frame.
				baseTemplateSetNavigationTitle();
			}
			
			/* Shrink title frame */
			int leftMax = 0;
			// Scans the navigation bar's children other than the title and the search field,
			// skipping separator lines (views exactly marginSeparator thick). leftMax becomes the
			// right edge of the rightmost view in the left half, and rightMin the left edge of the
			// leftmost view in the right half.
			int rightMin = _barNavigation.getBounds().width();
			for (int i = 0; i < _barNavigation.getChildCount(); i++) {
				View view = _barNavigation.getChildAt(i);
				
				if (view == _barNavigationLabelTitle) {
					continue;
				}

				if (view == _barNavigationTextFieldSearch) {
					continue;
				}
				
				Rect frame = Rect.fromLayoutParams(view.getLayoutParams());
				
				if (frame.height() == Styles.marginSeparator()) {
					continue;
				}
				
				if (frame.width() == Styles.marginSeparator()) {
					continue;
				}
				
				int left = frame.left();
				int right = frame.right();
				
				// A view whose right edge lies left of the bar's midpoint counts as a left-side
				// view; every other view counts as a right-side view.
				if (right < _barNavigation.getBounds().width() / 2) {
					if (right > leftMax) {
						leftMax = right; 
					}
				}
				else {
					if (left < rightMin) {
						rightMin = left;
					}
				}
			}
			
			leftMax += Styles.marginDefault();
			rightMin -= Styles.marginDefault();

			// leftX takes the larger of the two insets so the title is centred with equal margins.
			// For example, width 400, leftMax 60 and rightMin 330 give 400 − 330 = 70, so the
			// title starts at x 70 and is 400 − 140 = 260 wide.
			int leftX = _barNavigation.getBounds().width() - rightMin;
			if (leftMax > leftX) {
				leftX = leftMax;
			}
			
			// When the left-side and right-side views overlap, there is no room, so the title and
			// the search field are both hidden.
			if (leftMax > rightMin) {
				if (_barNavigationLabelTitle != null) {
					_barNavigationLabelTitle.setVisibility(View.GONE);
				}
				
				if (_barNavigationTextFieldSearch != null) {
					_barNavigationTextFieldSearch.setVisibility(View.GONE);
				}
			}
			else {
				if (_barNavigationLabelTitle != null) {
					_barNavigationLabelTitle.setLayoutParams(new Rect(leftX, 0, _barNavigation.getBounds().width() - leftX * 2, _barNavigation.getBounds().height()).toLayoutParams());
				}
				
				if (_barNavigationTextFieldSearch != null) {
					Rect rect = Rect.fromLayoutParams(_barNavigationTextFieldSearch.getLayoutParams());
					rect.origin.x = leftX;
					rect.size.width = _barNavigation.getBounds().width() - leftX * 2;
					// Keeps the search field's own height and centres it vertically in the bar.
					rect.origin.y = (_barNavigation.getBounds().height() - rect.size.height) / 2;

					_barNavigationTextFieldSearch.setLayoutParams(rect.toLayoutParams());
				}
			}
		}
		
		/* Update navigation */
		updateNavigation();
		
		/* Add event listener */
		_container.addPropertyChangeListener(this);
		
		/* Update layout */
		baseTemplateUpdateLayout();
		
		/* Update current state */
		updateState();
	}
	
	/* hide
	 * run once right before the view will be hidden
	 */
	@Override
	public void hide() {
		// Hiding the keyboard here means a focused text field does not keep the soft keyboard open
		// over the next screen.
		super.hide();
		
		/* Dismiss the keyboard */
		baseTemplateKeyboardHide();
	}
	
	/* unload
	 * run once a view will be destroyed
	 */
	@Override
	public void unload() {
		// Pairs with addPropertyChangeListener in load, so the container stops notifying this view
		// once it is unloaded.
		super.unload();
		
		/* Remove event listeners */
		_container.removePropertyChangeListener(this);
	}
	
	/* loadView
	 * initializes all subviews of the view
	 */
	@Override
	protected void loadView() {
		// The bars are built first because the scroll view's frame is derived from their frames.
		super.loadView();
		
		/* Bar navigation */
		if (baseTemplateLoadsBarNavigation()) {
			baseTemplateLoadBarNavigation();
		}
		
		/* Bar tab */
		if (baseTemplateLoadsBarTab()) {
			baseTemplateLoadBarTab();
		}
		
		/* Scroll view */
		Rect rect = getBounds();
		
		/* Update frame */
		if (_barTab != null) {
			// Height starts as the tab bar's top edge (the lower limit), origin y is set to the
			// navigation bar's bottom edge, and height then subtracts origin y. For example, tab
			// top 740 and navigation bottom 60 give y 60 and height 680.
			rect.size.height = _barTab.getFrame().top();
		}
		
		if (_barNavigation != null) {
			rect.origin.y = _barNavigation.getFrame().bottom();
		}
		else if (_barTab != null) {
			rect.origin.y = _barTab.getFrame().bottom();
		}
		
		rect.size.height -= rect.origin.y;
		
		_viewScroll = new ObservableScrollView(getContext());
		// Added at index 0 so the scroll view is drawn behind the bars.
		addView(_viewScroll, 0);
		_viewScroll.setLayoutParams(rect.toLayoutParams());
		
		_viewScroll.setScrollbarFadingEnabled(false);
		_viewScroll.setVerticalFadingEdgeEnabled(false);
		_viewScroll.setVerticalScrollBarEnabled(false);
		_viewScroll.setHorizontalFadingEdgeEnabled(false);
		_viewScroll.setHorizontalScrollBarEnabled(false);
		
		/* Scroll view child */
		_viewContent = new CustomView(getContext());
		_viewScroll.addView(_viewContent);
		// The content starts at exactly the scroll viewport size. Subclasses resize it, and those
		// changes trigger baseTemplateUpdateLayout through the listener.
		_viewContent.setFrame(new Rect(0, 0, _viewScroll.getLayoutParams().width, _viewScroll.getLayoutParams().height));
		// Bottom padding of one default margin.
		_viewContent.setPadding(0, 0, 0, Styles.marginDefault());
		_viewContent.setListener(this);
		
		/* Bar social */
		if (baseTemplateLoadsBarSocial()) {
			// The social bar is created last because it is added into _viewContent, which has to
			// exist first.
			baseTemplateLoadBarSocial();
		}
	}
	
	/* loadViewCompleted
	 * informs the views that all subviews have been loaded
	 */
	@Override
	protected void loadViewCompleted() {
		super.loadViewCompleted();
		
		/* Update layer positions */
		if (_barTab != null) {
			// Puts the tab bar in front of sibling views added before this point, including the
			// scroll view and any subclass content.
			bringChildToFront(_barTab);
		}
	}
	
	/* baseTemplateLoadBarNavigation
     * loads the navigation bar widgets
     */
    protected void baseTemplateLoadBarNavigation() {
        /* Create bar */
        _barNavigation = new CustomView(getContext());
        addView(_barNavigation);
        // Spans the full width with the style's default bar height, at the top of this view.
        _barNavigation.setFrame(new Rect(0, 0, getBounds().width(), Styles.heightDefault1()));
        
        /* Create search field */
        if (baseTemplateLoadsBarNavigationSearch()) {
        	// The navigation bar gets either a search field or a title, never both. Code that
        	// touches the title therefore checks it for null.
        	_barNavigationTextFieldSearch = baseTemplateCreateTextField();
        	_barNavigation.addView(_barNavigationTextFieldSearch);
        	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)_barNavigationTextFieldSearch.getLayoutParams();
        	// Only the height changes; the x position and width are set later in load.
        	layoutParams.height = Styles.ConvertDPToPX(30);
        	_barNavigationTextFieldSearch.setLayoutParams(layoutParams);
        }
        else {
            /* Create title */
            _barNavigationLabelTitle = new TextView(getContext());
            _barNavigation.addView(_barNavigationLabelTitle);
            _barNavigationLabelTitle.setSingleLine();
            _barNavigationLabelTitle.setTextColor(Styles.colorWhite());
            _barNavigationLabelTitle.setGravity(Gravity.CENTER);
            _barNavigationLabelTitle.setTypeface(Styles.fontName1());
            _barNavigationLabelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize3());
        }
        
        // The title is only made clickable when the home command can execute right now. Later
        // changes to that command do not update it.
        if (_container.getCommandHome().canExecute(null)) {
        	if (_barNavigationLabelTitle != null) {
        		_barNavigationLabelTitle.setClickable(true);
            	_barNavigationLabelTitle.setOnClickListener(this);
        	}
        }
        
        /* Create notification button */
        if ((_container.getCommandNotifications() != null) && (_container.getCommandNotifications().canExecute(null))) {
            // Notifications and back share the left slot: the back button is created only when the
            // notifications command is missing or refuses to execute.
            _barNavigationButtonNotifications = baseViewCreateButtonWithImage(R.drawable.nav_notification);
            _barNavigation.addView(_barNavigationButtonNotifications);
            // Centred vertically in the bar, with its left edge one default margin in from the
            // bar's left edge.
            _barNavigationButtonNotifications.setCenter(new Point(Styles.marginDefault() + (_barNavigationButtonNotifications.getFrame().width() / 2), _barNavigation.getBounds().height() / 2));
            
            /* Badge */
            _barNavigationButtonNotificationsBadge = new BadgeView(getContext());
            // The badge is a child of this view, yet its centre is computed from the button's
            // frame in bar coordinates. The two match because the navigation bar sits at origin
            // (0, 0).
            addView(_barNavigationButtonNotificationsBadge);
            _barNavigationButtonNotificationsBadge.setCenter(new Point(_barNavigationButtonNotifications.getFrame().right() - _barNavigationButtonNotificationsBadge.getFrame().width() / 2, _barNavigationButtonNotifications.getFrame().top() + _barNavigationButtonNotificationsBadge.getFrame().height() / 2));
        }
        else if (_container.getCommandBack().canExecute(null)) {
        	/* Create back button */
        	_barNavigationButtonBack = baseViewCreateButtonWithImage(R.drawable.button_back);
            _barNavigation.addView(_barNavigationButtonBack);
            // The back button sits flush with the left edge, centred vertically.
            _barNavigationButtonBack.setCenter(new Point(_barNavigationButtonBack.getFrame().width() / 2, _barNavigation.getBounds().height() / 2));
        }
    }
	
	/* baseTemplateLoadBarTab
     * loads the tab bar
     */
    protected void baseTemplateLoadBarTab() {
        /* Create bar */
        _barTab = new CustomView(getContext());
        addView(_barTab);
        // A 45 dp bar at full width. The next line shifts it down so its bottom edge meets the
        // bottom of this view.
        _barTab.setFrame(new Rect(0, 0, getBounds().width(), Styles.ConvertDPToPX(45)));
        _barTab.setFrame(_barTab.getFrame().offset(0, getBounds().size.height - _barTab.getBounds().size.height));
        
        /* Color */
        _barTab.setBackgroundColor(Color.rgb(90, 100, 100));
        
        /* Clipping */
        _barTab.setClipChildren(false);
        // Clipping is turned off on both the bar and this view so menu entries, which extend 10 dp
        // above the bar in updateNavigation, are drawn outside it.
        setClipChildren(false);
    }
	
	/* updateNavigation
	 * updates tab bar menu
	 */
	protected void updateNavigation() {
		/* Check whether menu must be loaded */
		if (_barTab == null) {
			// Without a tab bar, navigation changes are ignored.
			return;
		}
		
		/* Remove all tab menu buttons */
		for (CustomView button : _barTabButtons) {
			// The tab bar is rebuilt from scratch on every call, so earlier entries and their
			// click handling are dropped before new ones are made.
			button.removeFromSuperview();
		}
		
		_barTabButtons.clear();
		
		/* Remove menu */
		if (_barTabMenu != null) {
			// An open menu is discarded immediately, without the hide animation, because its
			// source entry is about to be removed.
			_barTabMenu.removeFromSuperview();
			((ViewGroup)_barTabMenuLabelTitle.getParent()).removeView(_barTabMenuLabelTitle);
			
			_barTabMenu = null;
			_barTabMenuLabelTitle = null;
			_barTabMenuSource = null;
		}
		
		/* Remove inbox badge */
		if (_barTabButtonInboxBadge != null) {
			_barTabButtonInboxBadge.removeFromSuperview();
			_barTabButtonInboxBadge = null;
		}
		
		// These checks come after the teardown, so a navigation that is null or empty still leaves
		// an empty tab bar.
		if (_container.getNavigation() == null) {
			return;
		}
		
		if (_container.getNavigation().getChildren() == null) {
			return;
		}
		
		if (_container.getNavigation().getChildren().size() == 0) {
			return;
		}
		
		int containerCount = _container.getNavigation().getChildren().size();
		// Each child gets an equal slot. For example, a 400 px bar with 4 children gives slots 100
		// px wide; integer division drops any remainder pixels.
		Rect frame = new Rect(0, 0, _barTab.getBounds().width() / containerCount, _barTab.getBounds().height());
		
		for (int i = 0; i < _container.getNavigation().getChildren().size(); i++) {
			ContainerBase child = (ContainerBase)_container.getNavigation().getChildren().get(i);
			// A child with null or empty children is a leaf and becomes a TabButton; otherwise it
			// becomes a menu-opening entry.
			boolean isTabButton = (child.getChildren() == null) || (child.getChildren().size() == 0);
			
			/* If child is a menu then create custom view as button, otherwise a tab button */
			CustomView tabButton = null;
			
			if (isTabButton) {
				// A leaf the select command accepts, or any leaf when there is no select command,
				// is drawn unselected. A leaf the command refuses is drawn in the selected state.
				if ((_container.getCommandSelect() == null) || (_container.getCommandSelect().canExecute(child))) {
					tabButton = baseTemplateLoadBarTabButtonWithFrame(frame, child.getTitle(), child.getFilePathIcon(), false);
				}
				else {
					tabButton = baseTemplateLoadBarTabButtonWithFrame(frame, child.getTitle(), child.getFilePathIcon(), true);
				}
				
				// Shifts the button into slot i; the frame passed in always starts at x 0.
				tabButton.setFrame(tabButton.getFrame().offset(frame.width() * i, 0));
			}
			else {
				tabButton = new CustomView(getContext());
				_barTab.addView(tabButton);
				
				// A 50 dp square starting 10 dp above the bar's top edge, so the entry protrudes
				// above the bar.
				tabButton.setFrame(new Rect(0, -Styles.ConvertDPToPX(10), Styles.ConvertDPToPX(50), Styles.ConvertDPToPX(50)));
				// Centres the entry horizontally in slot i while keeping the y position set above.
				tabButton.setCenter(new Point(frame.size.width * i + frame.size.width / 2, tabButton.getCenter().y));
				tabButton.setOnClickListener(this);
				
				// When the icon file yields no bitmap, the entry stays an empty clickable square.
				Bitmap image = Styles.getBitmapFromFile(child.getFilePathIcon(), tabButton.getBounds().size);
				
				if (image != null) {
			    	ImageView imageView = new ImageView(getContext());
			    	tabButton.addView(imageView);
			    	
			    	imageView.setLayoutParams(tabButton.getBounds().toLayoutParams());
			    	imageView.setImageBitmap(image);
			    	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
			
			_barTabButtons.add(tabButton);
			
			// An inbox link gets a badge; updateState fills in its unread message count.
			if (child instanceof ContainerLink) {
				ContainerLink childLink = (ContainerLink)child;
				if (childLink.getType() == ContainerLink.Types.Inbox) {
					_barTabButtonInboxBadge = new BadgeView(getContext());
					_barTab.addView(_barTabButtonInboxBadge);
	
					// Places the badge's top edge 4 dp below the top of the tab bar.
					int y = Styles.ConvertDPToPX(4) + _barTabButtonInboxBadge.getFrame().height() / 2;
					// Aligns the badge centre with the right edge of the entry's icon. For
					// example, an entry spanning x 100 to 200 with its icon ending at x 60 inside
					// it gives 200 − (100 − 60) = 160. The cast requires the inbox child to be a
					// leaf, since only leaves get a TabButton.
					int x = tabButton.getFrame().right() - (tabButton.getBounds().width() - Rect.fromLayoutParams(((TabButton)tabButton).getImageView().getLayoutParams()).right());
					
					_barTabButtonInboxBadge.setCenter(new Point(x, y));
				}
			}
		}
	}
	
	/* baseTemplateLoadBarTabButtonWithFrame
	 * loads a bar tab button with frame
	 */
	private CustomButton baseTemplateLoadBarTabButtonWithFrame(Rect frame, String title, String pathImage, boolean markAsSelected) {
		// Every tab button routes its clicks to this view's buttonClicked.
		CustomButton button = new TabButton(getContext(), frame, title, pathImage, markAsSelected);
		_barTab.addView(button);
		button.setOnClickListener(this);
		return button;
	}
	
	/* baseTemplateLoadBarTabMenuButtonWithTitle
     * loads a bar tab menu button with title
     */
    private CustomView baseTemplateLoadBarTabMenuButtonWithTitle(String title, String pathImage) {
    	Size size;
    	
    	// The first menu button sits one default margin above the tab bar. Each later button is
    	// placed directly above the previous child of the overlay, which at this point is always a
    	// button because the title label is added after the loop.
    	int frameTop = 0;
    	if (_barTabMenu.getChildCount() == 0) {
    		frameTop = _barTab.getFrame().top() - Styles.marginDefault();
    	}
    	else {
        	View last = _barTabMenu.getChildAt(_barTabMenu.getChildCount() - 1);
        	Rect lastFrame = Rect.fromLayoutParams(last.getLayoutParams());
        	frameTop = lastFrame.top();
    	}
    	
    	int tabButtonSize = Styles.ConvertDPToPX(50);
    	
    	CustomView button = new CustomView(getContext());
    	_barTabMenu.addView(button);
    	button.setOnClickListener(this);
    	
    	Rect rectSource = Rect.fromLayoutParams(_barTabMenuSource.getLayoutParams());
    	
    	/* Frame */
    	Rect frame = new Rect(rectSource.center().x - tabButtonSize, 0, 0, 0);
    	// The button runs from its x position to one default margin before the overlay's right
    	// edge.
    	frame.size.width = _barTabMenu.getBounds().width() - frame.origin.x - Styles.marginDefault();
    	button.setFrame(frame);
    	
    	/* Image */
    	ImageView imageView = new ImageView(getContext());
    	button.addView(imageView);
    	imageView.setLayoutParams(new Rect(0, 0, tabButtonSize, tabButtonSize).toLayoutParams());
    	imageView.setEnabled(false);
    	
    	Bitmap image = Styles.getBitmapFromFile(pathImage, Rect.fromLayoutParams(imageView.getLayoutParams()).size);
    	imageView.setImageBitmap(image);
    	
    	CustomView imageHelper = new CustomView(getContext());
    	button.addView(imageHelper, 0);
    	// A 36 dp disc centred on the 50 dp icon. It is inserted at index 0 so it is drawn behind
    	// the icon, and a corner radius of half its width makes it round.
    	imageHelper.setFrame(new Rect(0, 0, Styles.ConvertDPToPX(36), Styles.ConvertDPToPX(36)));
    	imageHelper.setCenter(Rect.fromLayoutParams(imageView.getLayoutParams()).center());
    	imageHelper.setEnabled(false);
    	
    	GradientDrawable drawable = new GradientDrawable();
    	drawable.setCornerRadius(imageHelper.getBounds().width() / 2);
    	drawable.setColor(Styles.color2());
    	imageHelper.setBackground(drawable);
    	
    	/* Text */
    	TextView labelTitle = new TextView(getContext());
    	button.addView(labelTitle);
    	labelTitle.setTypeface(Styles.fontName1());
    	labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize4());
    	labelTitle.setGravity(Gravity.LEFT);
    	labelTitle.setTextColor(Styles.colorWhite());
    	labelTitle.setText(title);
    	labelTitle.setEnabled(false);
    	
    	// The label starts half a default margin right of the icon. The height of 99999 only
    	// leaves the height open until measuring, and the measured size then replaces it.
    	frame = new Rect(Rect.fromLayoutParams(imageView.getLayoutParams()).right() + Styles.marginDefault() / 2, 0, 0, 99999);
    	frame.size.width = _barTabMenu.getBounds().width() - frame.origin.x;
    	size = customViewMeasureViewWithMaxWidth(labelTitle, frame.width());
    	frame.size = size;
    	labelTitle.setLayoutParams(frame.toLayoutParams());
    	
    	/* Final adjustment */
    	frame = button.getFrame();
    	// Button height is the taller of the icon and the label. Origin y is frameTop minus that
    	// height, so the button's bottom edge sits on frameTop.
    	frame.size.height = Math.max(imageView.getLayoutParams().height, labelTitle.getLayoutParams().height);
    	frame.origin.y = frameTop - frame.size.height;
    	button.setFrame(frame);
    	
    	// Centres every child, the disc included, vertically inside the final button height.
    	for (int i = 0; i < button.getChildCount(); i++) {
    		View view = button.getChildAt(i);
    		frame = Rect.fromLayoutParams(view.getLayoutParams());
    		frame.origin.y = (button.getBounds().height() - frame.height()) / 2;
    		view.setLayoutParams(frame.toLayoutParams());
    	}
    	
    	return button;
    }
	
	/* baseTemplateLoadBarSocial
     * loads the social bar widgets
     */
    protected void baseTemplateLoadBarSocial() {
    	/* Create bar */
    	_barSocial = new CustomView(getContext());
    	// The social bar is a child of the content view, so it scrolls with the content and
    	// baseTemplateUpdateLayout positions it.
    	_viewContent.addView(_barSocial);
    	_barSocial.setBackgroundColor(Styles.colorWhite());
    	
    	/* Create buttons */
        if ((_container.getCommandLike() != null) && (_container.getCommandLike().canExecute(null))) {
        	// The share button below passes the same drawable for both states, so its active state
        	// does not change its image.
        	_barSocialButtonLike = baseTemplateLoadBarSocialButton(R.drawable.sharing_bookmark, R.drawable.sharing_bookmark_active);
        }
        
        if ((_container.getCommandComment() != null) && (_container.getCommandComment().canExecute(null))) {
        	_barSocialButtonComment = baseTemplateLoadBarSocialButton(R.drawable.sharing_comment, R.drawable.sharing_comment_active);
        }
        
        if ((_container.getCommandShare() != null) && (_container.getCommandShare().canExecute(null))) {
        	_barSocialButtonShare = baseTemplateLoadBarSocialButton(R.drawable.sharing_social, R.drawable.sharing_social);
        }
        
        /* Remove from superview */
        if (_barSocial.getChildCount() == 0) {
        	((ViewGroup)_barSocial.getParent()).removeView(_barSocial);
        	// With no buttons the bar is removed from the content view and the field nulled.
        	// updateState and baseTemplateUpdateLayout then skip it.
        	_barSocial = null;
        	return;
        }
        
        /* Get all the subviews with social buttons as type */
        List<SocialButton> subviewsSocialButton = new ArrayList<SocialButton>();
        
        for (int i = 0; i < _barSocial.getChildCount(); i++) {
        	// Every child can be cast here because only SocialButtons have been added so far; the
        	// border view is added after this loop.
        	subviewsSocialButton.add((SocialButton)_barSocial.getChildAt(i));        	
        }
        
        /* Hide the social bar if no buttons are available */
        if (subviewsSocialButton.size() == 0) {
        	_barSocial.setVisibility(View.GONE);
        	_barSocial.setFrame(new Rect(0, 0, 0, 0));
        	return;
        }
        
        _barSocial.setVisibility(View.VISIBLE);
        
    	/* Layout the social buttons */
    	Rect frame = new Rect(0, 0, Rect.fromLayoutParams((_viewScroll != null ? _viewScroll : this).getLayoutParams()).width() - Styles.marginDefault(), 0);
    	// Buttons are spaced evenly with equal gaps at both ends. For example, width 390 with 2
    	// buttons gives space 130 and centres at 130 and 260.
    	int space = frame.width() / (subviewsSocialButton.size() + 1);
    	
    	for (int i = 0; i < subviewsSocialButton.size(); i++) {
    		CustomView button = subviewsSocialButton.get(i);
    		Rect buttonFrame = button.getFrame();
    		// Each button is centred on its slot and moved down by one default margin.
    		button.setFrame(buttonFrame.offset(space * (i + 1) - button.getFrame().width() / 2, Styles.marginDefault()));
    	}
    	
    	/* Set the frame of the social bar based on the position of the social buttons */
    	SocialButton lastButton = subviewsSocialButton.get(subviewsSocialButton.size() - 1);
    	Rect rect = lastButton.getFrame();  
    	// Height is the last button's bottom plus its top, so the space below the buttons equals
    	// the margin above them.
    	frame.size.height = rect.bottom() + rect.top();
    	_barSocial.setFrame(frame);
    	
    	/* Social border */
    	CustomView border = new CustomView(getContext());
    	_barSocial.addView(border);
    	// A 1 dp gray line across the top of the bar, starting one default margin in from the
    	// left.
    	border.setFrame(new Rect(Styles.marginDefault(), 0, _barSocial.getFrame().width() - Styles.marginDefault(), Styles.ConvertDPToPX(1)));
    	border.setBackgroundColor(Styles.colorGray());
    }
    
    /* baseTemplateLoadBarSocialButton
     * loads a social button
     */
    protected SocialButton baseTemplateLoadBarSocialButton(int imageResIdDefault, int imageResIdActive) {
    	SocialButton button = new SocialButton(getContext(), imageResIdDefault, imageResIdActive);
    	// Added to _barSocial, so _barSocial must exist before this is called.
    	_barSocial.addView(button);
    	button.setOnClickListener(this);
    	return button;
    }
    
    /* baseTemplateKeyboardHide
     * hides the keyboard if focus on text field
     */
    protected void baseTemplateKeyboardHide() {
        /* Check whether text field exists */
        if (_textFieldCurrent == null) {
            // Nothing happens unless a text field has focus, so calling this on every click or on
            // hide is harmless.
            return;
        }
        
        /* Hide keyboard */
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(_textFieldCurrent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
       
        /* Remove focus */
        setFocusable(true);
        // Making this view focusable and requesting focus takes focus from the text field, and
        // onFocusChange then clears _textFieldCurrent.
        setFocusableInTouchMode(true);
        requestFocus();
    }
    
    /* baseTemplateKeyboardShow
     * shows the keyboard for the specific text field
     */
    protected void baseTemplateKeyboardShow(final EditText textField) {
    	// After a 100 ms delay, sends a synthetic touch down and up at (0, 0) to the field so the
    	// platform shows the soft keyboard the same way it does for a real tap.
    	textField.postDelayed(new Runnable() {
			@Override
			public void run() {
		    	/* Dispatch a touch event to get the keyboard to apear on touch device */
		    	textField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		    	textField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
			}
		}, 100);
	}
	
	/* baseTemplateLoadsBarNavigation
	 * returns a value whether navigation bar should be loaded
	 */
    protected boolean baseTemplateLoadsBarNavigation() {
    	// The navigation bar is on by default; subclasses override these hooks to change which
    	// bars loadView builds.
    	return true;
    }
    
    /* baseTemplateLoadsBarNavigationSearch
     * returns a value whether navigation bar search field should be loaded
     */
	protected boolean baseTemplateLoadsBarNavigationSearch() {
		return false;
	}	
	
	/* baseTemplateLoadsBarTab
	 * returns a value whether tab bar should be loaded
	 */
    protected boolean baseTemplateLoadsBarTab() {
    	// The tab bar appears only when the container has a user whose state equals 70.
    	return (_container.getUser() != null) && (_container.getUser().getState() == 70);
    }
	
	/* baseTemplateLoadsBarSocial
	 * returns a value whether social bar should be loaded
	 */
    protected boolean baseTemplateLoadsBarSocial() {
		return false;
	}
	
	/* baseTemplateSetNavigationTitle
	 * sets the navigation title based on the container title
	 */
    protected void baseTemplateSetNavigationTitle() {
    	if (_barNavigationLabelTitle != null) {
        	// A null title is shown as an empty string.
        	_barNavigationLabelTitle.setText((_container.getTitle() != null ? _container.getTitle() : ""));
    	}
    }
    
    /* baseTemplateCreateTextField
     * creates a new text field of the ContainerBase
     */
	protected CustomTextField baseTemplateCreateTextField() {
		CustomTextField textField = new CustomTextField(getContext());
		// The field is inset one default margin on each side of the content view's width, or of
		// this view's width before content exists, and keeps its existing layout height.
		textField.setLayoutParams(new Rect(Styles.marginDefault(), 0, (_viewContent != null ? _viewContent : this).getBounds().width() - Styles.marginDefault() * 2, textField.getLayoutParams().height).toLayoutParams());
		// Focus changes and text edits report to this view. onFocusChange tracks the current
		// field; the TextWatcher methods are empty here.
		textField.setOnFocusChangeListener(this);
		textField.addTextChangedListener(this);
		return textField;
	}
	
	/* baseTemplateCreateLabelHTML
	 * create a label with text in HTML
	 */
	protected TextView baseTemplateCreateLabelHTML(ViewGroup parent, String text) {
		// Uses the default margin; the next overload adds the default font size and text color.
		return baseTemplateCreateLabelHTML(parent, text, Styles.marginDefault());
	}
	
	/* baseTemplateCreateLabelHTML
	 * create a label with text in HTML
	 */
	protected TextView baseTemplateCreateLabelHTML(ViewGroup parent, String text, int margin) {
		return baseTemplateCreateLabelHTML(parent, text, Styles.fontSizeDefault(), Styles.colorTextDefault(), margin);
	}
	
	/* baseTemplateCreateLabelHTML
	 * create a label with text in HTML
	 */
	protected TextView baseTemplateCreateLabelHTML(ViewGroup parent, String text, float fontSize, int color, int margin) {
		/* Sub title */
		TextView subview = new TextView(getContext());
		parent.addView(subview);
		subview.setTypeface(Styles.fontDefault());
		subview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		subview.setTextColor(color);
		subview.setLinkTextColor(Styles.color2());
		// Makes links in the HTML clickable. buttonClicked also uses a non-null movement method to
		// pass taps on non-link text up to clickable parents.
		subview.setMovementMethod(LinkMovementMethod.getInstance());
		
		String value = text;
		// Newlines become <br/> so they survive HTML parsing, which treats raw newlines as
		// whitespace. Tabs are dropped, and each <li>item</li> becomes a bullet followed by a line
		// break.
		value = value.replace("\n", "<br/>");
		value = value.replace("\t", "");
		value = value.replace("<li>", "\u2022 ");
		value = value.replace("</li>", "<br/>");
		value = value + " ";
		
		subview.setText(Html.fromHtml(value));

		// The width is read from the parent's layout params, so the parent must already have them
		// set. The label is measured to that width minus the margin on both sides.
		Rect rect = Rect.fromLayoutParams(parent.getLayoutParams());
		Size size = customViewMeasureViewWithMaxWidth(subview, rect.size.width - margin * 2);
		// The label is sized to its measured text and offset left by the margin; the top margin
		// stays 0, so callers position it vertically.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size.width, size.height);
		layoutParams.topMargin = 0;
		layoutParams.leftMargin = margin;
		subview.setLayoutParams(layoutParams);
		
		return subview;
	}
	
	/* baseViewKeyboardDidShowWithHeight
	 * informs the view that keyboard did show
	 */
	@Override
	public void baseViewKeyboardDidShowWithHeight(int height) {
		// The base class is notified before the visibility guard, so it sees every event, repeats
		// included.
		super.baseViewKeyboardDidShowWithHeight(height);
		
		/* Only handle event if keyboard was hidden */
		if (_isKeyboardVisible) {
			return;
		}
		
		// Setting the flag before resizing lets a second show event without a hide in between
		// return early.
		_isKeyboardVisible = true;
		
		/* Shrink scroll view */
		if (baseViewHandlesKeyboard()) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)_viewScroll.getLayoutParams();
			// The scroll view shrinks by the keyboard height minus the tab bar height, because the
			// tab bar's area is already outside the scroll view. For example, a 300 px keyboard
			// over a 45 px tab bar shrinks it by 255 px.
			layoutParams.height -= height - (_barTab != null ? _barTab.getBounds().height() : 0);
			_viewScroll.setLayoutParams(layoutParams);
		}
	}
	
	/* baseViewKeyboardDidHideWithHeight
	 * informs the view that keyboard did hide
	 */
	@Override
	public void baseViewKeyboardDidHideWithHeight(int height) {
		super.baseViewKeyboardDidHideWithHeight(height);
		
		/* Only handle event if keyboard was shown */
		if (!_isKeyboardVisible) {
			return;
		}
		
		_isKeyboardVisible = false;
		
		/* Grow scroll view */
		if (baseViewHandlesKeyboard()) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)_viewScroll.getLayoutParams();
			// Applies the reverse of the show formula, so a hide with the same height restores the
			// original size exactly.
			layoutParams.height += height - (_barTab != null ? _barTab.getBounds().height() : 0);
			_viewScroll.setLayoutParams(layoutParams);
		}
	}
	
	/* propertyChange
	 * informs the view that a property of the container has changed
	 */
	@Override 
	public void propertyChange(PropertyChangeEvent event) {
		// Events from other sources are ignored. The property names are compared as plain strings.
		if (event.getSource() == _container) {
			// A navigation change rebuilds the tab bar, closing any open menu.
			if (event.getPropertyName().equals("navigation")) {
				updateNavigation();
			}
			else if (event.getPropertyName().equals("title")) {
				baseTemplateSetNavigationTitle();
			}
			else if (event.getPropertyName().equals("likesIsLiked")) {
				// The like, share and comment count properties all refresh every social button
				// through updateState. Unread notification and message counts are only refreshed
				// by the other updateState callers.
				updateState();
			}
			else if (event.getPropertyName().equals("sharesCount")) {
				updateState();
			}
			else if (event.getPropertyName().equals("likesCount")) {
				updateState();
			}
			else if (event.getPropertyName().equals("commentsCount")) {
				updateState();
			}
		}
	}
	
	/* commandCanExecuteChanged
	 * informs the view that the can execute state of a command has changed
	 */
	@Override
	public void commandCanExecuteChanged(ICommand command) {
		// Any command whose can-execute state changes triggers a full refresh. Buttons are not
		// created or removed; only titles, active states and badge counts change.
		updateState();
	}
	
	/* onFocusChange
	 * informs the view that an text field has changed the focus
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		/* Remove current text field */
		if (hasFocus == false) {
			// Losing focus clears the current field no matter which view lost it.
			_textFieldCurrent = null;
			return;
		}

		/* Ignore views that are not custom text fields */
		if ((view != null) && ((view instanceof CustomTextField) == false)) {
			return;
		}
		
		/* Set current text field */
		_textFieldCurrent = (CustomTextField)view;
	}
	
	/* customViewDidUpdateBounds
	 * informs the view that an custom view has updated its bounds
	 */
	@Override
	public void customViewDidUpdateBounds(CustomView customView) {
		// Only bounds changes of the content view re-run the layout; other custom views reporting
		// here are ignored.
		if (customView == _viewContent) {
			baseTemplateUpdateLayout();
		}
	}
	
	/* listeners */
	@Override
	public void observableCollectionDidAddObjects(ObservableCollection<Object> collection, Collection<? extends Object> objects) {
	}

	/**
	 * These collection, stack, scroll and text callbacks all have empty bodies, so they do nothing
	 * unless a subclass overrides them.
	 */
	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
	}

	@Override
	public void observableCollectionDidReplaceObjects(ObservableCollection<Object> collection, Collection<? extends Object> oldObjects, Collection<? extends Object> newObjects) {
	}

	@Override
	public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
	}

	@Override
	public void observableCollectionDidClear(ObservableCollection<Object> collection) {
	}

	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
	}

	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> objects)
	{
	}

	@Override
	public void stackDidClear(ObservableStack<ContainerBase> stack) {
	}

	@Override
	public void scrollChanged(IObservableScrollView scrollView, int left, int top) {
	}

	@Override
	public void scrollEnded(IObservableScrollView scrollView, boolean scrolledToEnd) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int after) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}
	
	/* Getter */
	public ContainerBase getContainer() {
		// Returns the container stored by initialize; it is null until initialize has run.
		return _container;
	}
	
	/* TabButton - bar tab button class  */
	private class TabButton extends CustomButton {
		/**
		 * Boxed Boolean; it is only set by the full constructor and by setSelected.
		 */
		private Boolean _isSelected;
		private ImageView _viewImage;
		private TextView _labelTitle;
		private CustomView _viewBar;
		
		public TabButton(Context context) {
			super(context);
		}
		
		/* constructor - initializer constructor */
		public TabButton(Context context, Rect frame, String title, String pathImage, boolean isSelected) {
			super(context);
			
			/* Selected state */
			_isSelected = isSelected;
			
	    	/* Frame */
	    	setFrame(frame);
	    	
	    	/* Background "default" */
	    	setBackgroundColor(Color.TRANSPARENT);
	    	
	    	/* Image */
	    	_viewImage = new ImageView(getContext());
	    	addView(_viewImage);
	    	
	    	// The icon is a 20 dp square; its position is fixed once the label height is known.
	    	Rect rect = new Rect(0, 0, Styles.ConvertDPToPX(20), Styles.ConvertDPToPX(20));
	    	_viewImage.setImageBitmap(Styles.getBitmapFromFile(pathImage, rect.size));
	    	
	    	/* Label Title */
	    	_labelTitle = new TextView(getContext());
	    	addView(_labelTitle);
	    	_labelTitle.setText(title);
	    	_labelTitle.setTypeface(Styles.fontName2());
	    	_labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize4());
	    	_labelTitle.setGravity(Gravity.CENTER);
	    	_labelTitle.setTextColor(Styles.colorWhite());
	    	
	    	// The label is measured at the button's full width so its height is known before the
	    	// icon and label are centred as a group.
	    	Rect labelRect = new Rect(0, 0, getBounds().size.width, 0);
	    	Size size = customViewMeasureViewWithMaxWidth(_labelTitle, labelRect.size.width);
	    	labelRect.size.height = size.height;
	    	
	    	/* Set origin to center image and label */
	    	int height = rect.size.height + labelRect.size.height;
	    	// The icon plus the label are centred vertically as one block, each centred
	    	// horizontally.
	    	int y = (getBounds().size.height - height) / 2;
	    	
	    	rect.origin.x = (getBounds().size.width - rect.size.width) / 2;
	    	rect.origin.y = y;
	    	_viewImage.setLayoutParams(rect.toLayoutParams());
	    	labelRect.origin.x = (getBounds().size.width - labelRect.size.width) / 2;
	    	// The label starts right at the icon's bottom edge.
	    	labelRect.origin.y = rect.bottom();
	    	_labelTitle.setLayoutParams(labelRect.toLayoutParams());
	    	
	    	/* Bar - box under bar tab button */
	    	_viewBar = new CustomView(context);
	    	addView(_viewBar);
	    	
	    	// A 4 dp strip along the bottom edge of the button, colored only when the button is
	    	// selected.
	    	_viewBar.setFrame(new Rect(0, 0, getBounds().size.width, Styles.ConvertDPToPX(4)));
	    	_viewBar.setFrame(_viewBar.getFrame().offset(0, getBounds().size.height - _viewBar.getBounds().size.height));
	    	
	    	/* Load the custom appearance of tab-bar buttons depending on the current state */
	    	updateState();
		}
		
		/* updateState - updates the appearance of tab-bar button depending on the selected state */
		public void updateState() {
			// Selected buttons get a lighter gray background and a colored bottom strip;
			// unselected ones stay transparent.
			setBackgroundColor(_isSelected ? Color.rgb(149, 159, 159) : Color.TRANSPARENT);
			_viewBar.setBackgroundColor(_isSelected ? Styles.color2() : Color.TRANSPARENT);
		}
		
		/* setSelected - set Boolean selected and updates state */
		@Override
		public void setSelected(boolean isSelected) {
			// Overrides the View method so the selected state updates this button's own colors
			// instead of the default View handling.
			_isSelected = isSelected;
			updateState();
		}
		
		/* getImageView - get reference to image */
		public ImageView getImageView() {
			return _viewImage;
		}
	}
	
	private class SocialButton extends CustomView {
		private ImageView _viewImage;
		private TextView _labelTitle;
		private boolean _isActive;
		private int _imageResIdDefault;
		private int _imageResIdActive;
		
		public SocialButton(Context context, int imageResIdDefault, int imageResIdActive) {
			super(context);
			// 100 dp wide and zero high; the final height is set once the label and image are
			// placed.
			setFrame(new Rect(0, 0, Styles.ConvertDPToPX(100), 0));
			
			_imageResIdDefault = imageResIdDefault;
			_imageResIdActive = imageResIdActive;
			
			/* Label title */
			_labelTitle = new TextView(getContext());
			addView(_labelTitle);
			// The text is only there so the label measures as one line; setTitle later replaces
			// it.
			_labelTitle.setText("MEASURE");
			_labelTitle.setTypeface(Styles.fontDefault());
			_labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSize4());
			_labelTitle.setTextColor(Styles.colorWhite());
			_labelTitle.setGravity(Gravity.CENTER);
			
			Rect labelTitleFrame = new Rect(Styles.marginDefault(), 0, getBounds().size.width - Styles.marginDefault() * 2, 0);
			Size size = customViewMeasureViewWithMaxWidth(_labelTitle, labelTitleFrame.size.width);
			labelTitleFrame.size.height = size.height;
			_labelTitle.setLayoutParams(labelTitleFrame.toLayoutParams());
			
			/* Image view */
			_viewImage = new ImageView(getContext());
			addView(_viewImage);
			
			// A 20 dp image centred horizontally right below the label.
			Rect imageViewFrame = new Rect((getBounds().width() - Styles.ConvertDPToPX(20)) / 2, labelTitleFrame.bottom(), Styles.ConvertDPToPX(20), Styles.ConvertDPToPX(20));
			_viewImage.setLayoutParams(imageViewFrame.toLayoutParams());
			
			Rect rect = getFrame();
			// The button's height ends at the image's bottom edge.
			rect.size.height = imageViewFrame.bottom();
			setFrame(rect);
			
			/* Update state */
			updateState();
		}
		
		public void updateState() {
			// The title color is the same in both states; only the drawable changes between active
			// and default.
			_labelTitle.setTextColor(Styles.color2());
			Drawable image = getContext().getResources().getDrawable((_isActive ? _imageResIdActive : _imageResIdDefault));
			if (image != null) {
				_viewImage.setImageDrawable(image);
			}
		}
		
		public void setIsActive(boolean active) {
			// The image is reloaded only when the active state actually changes.
			if (active != _isActive) {
				_isActive = active;
				updateState();
			}
		}
		
		public void setTitle(String title) {
        	// Compares the current text with the new title using TextUtils.equals, so a null title
        	// needs no separate check. Unchanged titles skip the update. The label is not measured
        	// again, so it keeps the one-line height from construction.
        	if (!TextUtils.equals(_labelTitle.getText().toString(), title)) {
            	_labelTitle.setText(title);
            	updateState();
        	}			
		}
	}
}
