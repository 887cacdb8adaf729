/*
 * Connects the photo editor's decoration picker (boundings, frames, effects, filters, beautifiers)
 * to the card being edited and to the live OpenGL preview. The five select buttons switch a
 * horizontal list between modes, and the list is reloaded and scrolled back to where it was last
 * left for that mode. A tap on a list item writes a decoration id into the shared CardData, and
 * onCardParamsChanged then pushes every card field to the PreviewRenderer, the frame and filter
 * overlay views, the caption field and the adapter's highlighted items. Holding the show-original
 * button renders the picture with all renderer parameters at zero without changing the card.
 * Choosing a bounding plays a two-step highlight animation, 0 to 1 and then back to 0, through the
 * frame provider.
 */
package mobi.fenririx.mobile.ui.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import mobi.fenririx.common.AssertDebug;
import mobi.fenririx.common.Utils;
import mobi.fenririx.common.message.Handler;
import mobi.fenririx.mobile.common.R;
import mobi.fenririx.mobile.decorations.CardDecoration;
import mobi.fenririx.mobile.decorations.Decorations;
import mobi.fenririx.mobile.decorations.DecorationsSyncServiceAbstract;
import mobi.fenririx.mobile.decorations.Filter;
import mobi.fenririx.mobile.decorations.Frame;
import mobi.fenririx.mobile.gl.PreviewRenderer;
import mobi.fenririx.mobile.model.auth.Auth;
import mobi.fenririx.mobile.model.auth.StateChanged;
import mobi.fenririx.mobile.model.card.BgrBitmap;
import mobi.fenririx.mobile.model.card.CardData;
import mobi.fenririx.mobile.model.card.CardsUtils;
import mobi.fenririx.mobile.ui.common.CustomToast;
import mobi.fenririx.mobile.ui.edit.adapter.Mode;
import mobi.fenririx.mobile.ui.edit.adapter.OnItemClickListener;
import mobi.fenririx.mobile.ui.edit.adapter.ScrollingSelectorAdapter;
import mobi.fenririx.mobile.ui.edit.widget.CaptionEditText;
import mobi.fenririx.mobile.vending.ShoppingListActivity;

public class ScrollingSelectorController {
	
	private final Context context;
	private final PictureRendererFrameProvider frameProvider;
	private final TransformController transformController;
	private final CardData card;
	private final PreviewRenderer renderer;
	private final Decorations decorations;
	private final Auth auth;
	private final Class<? extends DecorationsSyncServiceAbstract> decorationSyncServiceClass;
	/**
	 * Optional. When it is null, a tap on a locked item does nothing at all.
	 */
	private OnButtonClickListener onLogInClickListener;
	private final android.view.animation.Animation fadeOutAnimation;
	
	private final View.OnTouchListener onShowOriginalButtonTouchListener;
	private final View.OnClickListener onToggleTextModeClickListener;
	private final OnItemClickListener onWheelSelectorItemSelectedListener;
	
	private Animation boundingStartAnimation;
	private Animation boundingStopAnimation;
	
	/**
	 * Current picker mode. OFF means the list is hidden and no select button is highlighted; only
	 * setMode changes it.
	 */
	private Mode mode = Mode.OFF;
	
	/**
	 * True only while the show-original button is held down. onCardParamsChanged then renders with
	 * zeroed parameters instead of the card's values.
	 */
	private boolean showOriginal;
	private boolean isEditingCaption;
	
	private final View selectCircleButton;
	private final View selectFrameButton;
	private final View selectEffectButton;
	private final View selectGloryButton;
	private final View selectBeautifierButton;
	private final View showOriginalButton;
	private final View toggleTextButton;
	private final View cardBackground;
	private final View cropResizeOverlay;
	
	private final ImageView filterView;
	private final CaptionEditText captionEditText;
	private final HListView scrollingSelector;
	private final GLSurfaceView glSurfaceView;
	
	private final ScrollingSelectorAdapter scrollingSelectorAdapter;
	
	private DecorationsSyncServiceAbstract.Binder decorationsSyncServiceBinder;
	
	private final Handler<StateChanged> authStateChangedhandler = new Handler<StateChanged>(StateChanged.class) {
		@Override
		protected void handle(final StateChanged message) {
			// Login state decides which items the adapter shows as locked.
			scrollingSelectorAdapter.setLoggedIn(message.isLoggedIn);
		}
	};
	
	private final Handler<DecorationsSyncServiceAbstract.DecorationsUpdated> decorationsUpdatedHandler =
	new Handler<DecorationsSyncServiceAbstract.DecorationsUpdated>(DecorationsSyncServiceAbstract.DecorationsUpdated.class) {
		@Override
		protected void handle(DecorationsSyncServiceAbstract.DecorationsUpdated message) {
			// The adapter and renderer are refreshed before updateViews so the list rebuilt for
			// the current mode uses the new decorations.
			onDecorationsUpdated();
			updateViews();
		}
	};

	/**
	 * One packed scroll position per mode, written as the user leaves a mode and read back by
	 * setMode. A mode with no entry starts scrolled to 0.
	 */
	private final EnumMap<Mode, Long> savedScrollPosition = new EnumMap<Mode, Long>(Mode.class);
	
	private View.OnClickListener onSelectButtonClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The scroll position is saved under the mode being left, which can be OFF, before the
			// mode changes.
			final long index = scrollingSelector.getFirstVisiblePosition();
			final View v = scrollingSelector.getChildAt(0);
			final long offset = v == null ? 0 : v.getLeft();
			// first visible position in the high 32 bits, its left offset in the low 32 bits
			final long pos = (index << 32) | (0xFFFFFFFFL & offset);
			savedScrollPosition.put(mode, pos);
			
			// A tap on the button that is already highlighted closes the picker. updateViews sets
			// the highlight, so it matches the current mode.
			if (view.isSelected()) {
				setMode(Mode.OFF);
			} else if (view.getId() == R.id.selectCircles_button) {
				setMode(Mode.BOUNDINGS);
			} else if (view.getId() == R.id.selectFrame_button) {
				setMode(Mode.FRAMES);
			} else if (view.getId() == R.id.selectEffect_button) {
				setMode(Mode.EFFECTS);
			} else if (view.getId() == R.id.selectGlory_button) {
				setMode(Mode.FILTERS);
			} else if (view.getId() == R.id.selectBeautifiers_button) {
				setMode(Mode.BEAUTIFIERS);
			} else {
				AssertDebug.fail();
			}
		}
	};
	
	public ScrollingSelectorController(final Activity activity,
			final PreviewRenderer renderer,
			final PictureRendererFrameProvider frameProvider,
			final TransformController transformController,
			final CardData card,
			final Decorations decorations,
			final Auth auth,
			final Class<? extends DecorationsSyncServiceAbstract> decorationSyncServiceClass
	) {
		
		// Fields are assigned first, listeners next and views last. The calls at the end read all
		// of them, so they must stay last.
		this.context = activity;
		this.frameProvider = frameProvider;
		this.transformController = transformController;
		this.card = card;
		this.renderer = renderer;
		this.decorations = decorations;
		this.auth = auth;
		this.decorationSyncServiceClass = decorationSyncServiceClass;
		
		onShowOriginalButtonTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					showOriginal = true;
					onCardParamsChanged();
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					showOriginal = false;
					onCardParamsChanged();
				}
				// Returning true consumes ACTION_DOWN, so this listener also gets the UP or CANCEL
				// event that clears showOriginal.
				return true;
			}
		};
		onToggleTextModeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the card's caption flag. It also closes the picker, and a caption that
				// comes into view gets the edit-field background.
				ScrollingSelectorController.this.card.withCaption = !ScrollingSelectorController.this.card.withCaption;
				exitSelectMode();
				setEditingCaption(ScrollingSelectorController.this.card.withCaption);
				onCardParamsChanged();
			}
		};
		
		onWheelSelectorItemSelectedListener = new OnItemClickListener() {
			public void onDecorationItemClick(Mode mode, CardDecoration item) {
				// Locked items leave the card unchanged and only ask the host to start a log-in.
				if (item.logInToUnlock && !auth.isLoggedInNotPhantom()) {
					if (onLogInClickListener != null) {
						onLogInClickListener.onButtonClick();
					}
					return;
				}
				
				switch (mode) {
					case BOUNDINGS:
						// Picking a bounding hides the crop/resize overlay with a fade-out, but
						// only if it is still showing.
						if (ScrollingSelectorController.this.cropResizeOverlay.getVisibility() == View.VISIBLE) {
							ScrollingSelectorController.this.cropResizeOverlay.setVisibility(View.GONE);
							ScrollingSelectorController.this.cropResizeOverlay.startAnimation(fadeOutAnimation);
						}
						
						// Choosing the item already applied clears it back to 0. For example,
						// bounding 4 tapped at 4 becomes 0, while tapping 7 makes it 7. Every case
						// below toggles the same way.
						if (ScrollingSelectorController.this.card.bounding != item.id) {
						ScrollingSelectorController.this.card.bounding = item.id;
					} else {
						ScrollingSelectorController.this.card.bounding = 0;
					}
					// The renderer is told at once so the highlight animation draws the new
					// bounding. Any running animation is stopped before a new one starts, and none
					// starts when the bounding was cleared.
					ScrollingSelectorController.this.renderer.useBounding(ScrollingSelectorController.this.card.bounding);
					ScrollingSelectorController.this.stopAnimation();
					if (ScrollingSelectorController.this.card.bounding != 0) {
						ScrollingSelectorController.this.startAnimation();
					}
					break;
					case EFFECTS:
						if (ScrollingSelectorController.this.card.effect != item.id) {
						ScrollingSelectorController.this.card.effect = item.id;
					} else {
						ScrollingSelectorController.this.card.effect = 0;
					}
					// An effect whose shader fails to load stays selected; the user only sees a
					// toast.
					if (!ScrollingSelectorController.this.renderer.isShaderValid(ScrollingSelectorController.this.card.effect)) {
						Toast.makeText(ScrollingSelectorController.this.context, R.string.loadShaderFailed_toastText, Toast.LENGTH_LONG).show();
					}
					break;
					case FILTERS:
						if (ScrollingSelectorController.this.card.filter != item.id) {
						ScrollingSelectorController.this.card.filter = item.id;
					} else {
						ScrollingSelectorController.this.card.filter = 0;
					}
					break;
					case FRAMES:
						if (ScrollingSelectorController.this.card.frame != item.id) {
						ScrollingSelectorController.this.card.frame = item.id;
					} else {
						ScrollingSelectorController.this.card.frame = 0;
					}
					break;
					case BEAUTIFIERS:
						if (ScrollingSelectorController.this.card.beautifier != item.id) {
						ScrollingSelectorController.this.card.beautifier = item.id;
					} else {
						ScrollingSelectorController.this.card.beautifier = 0;
					}
					break;
					default:
				}
				// Runs for every mode, so the preview, overlays and highlighted items always
				// follow the card.
				onCardParamsChanged();
			}
			
			public void onGroupItemClick(int index, boolean isExpanded) {
				if (isExpanded) {
					// An expanded group is scrolled to the left edge so its children come into
					// view.
					scrollingSelector.scrollItemToLeft(index);
				}
			}
			
			public void onRetryClick() {
				// A retry needs a bound sync service that is idle. If the network is down, the
				// user gets a toast and the service is not started.
				if (decorationsSyncServiceBinder != null && !decorationsSyncServiceBinder.isRunning()) {
					if (Utils.isNetworkAvailable(context)) {
						final Intent serviceIntent = new Intent(context, decorationSyncServiceClass);
						context.startService(serviceIntent);
					} else {
						CustomToast.create(context, R.string.network_not_available).show();
					}
				}
			}
		};
		
		fadeOutAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
		
		selectCircleButton = activity.findViewById(R.id.selectCircles_button);
		selectFrameButton = activity.findViewById(R.id.selectFrame_button);
		activity.findViewById(R.id.shop_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(context, ShoppingListActivity.class);
				// context is the Activity given to the constructor, so the cast below holds.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((Activity)context).startActivityForResult(intent, 0); 
			}
		});
		selectEffectButton = activity.findViewById(R.id.selectEffect_button);
		selectGloryButton = activity.findViewById(R.id.selectGlory_button);
		selectBeautifierButton = activity.findViewById(R.id.selectBeautifiers_button);
		showOriginalButton = activity.findViewById(R.id.showOriginal_button);
		showOriginalButton.setOnTouchListener(onShowOriginalButtonTouchListener);
		captionEditText = (CaptionEditText)activity.findViewById(R.id.edittext);
		scrollingSelector = (HListView)activity.findViewById(R.id.filterSelector);
		// The adapter reads the login state here; after that only the auth handler updates it.
		scrollingSelectorAdapter = new ScrollingSelectorAdapter(context, decorations);
		scrollingSelectorAdapter.setOnItemClickListener(onWheelSelectorItemSelectedListener);
		scrollingSelectorAdapter.setLoggedIn(auth.isLoggedInNotPhantom());
		scrollingSelector.setAdapter(scrollingSelectorAdapter);
		selectCircleButton.setOnClickListener(onSelectButtonClickListener);
		selectFrameButton.setOnClickListener(onSelectButtonClickListener);
		selectEffectButton.setOnClickListener(onSelectButtonClickListener);
		selectGloryButton.setOnClickListener(onSelectButtonClickListener);
		selectBeautifierButton.setOnClickListener(onSelectButtonClickListener);
		toggleTextButton = activity.findViewById(R.id.toggleTextMode_button);
		toggleTextButton.setOnClickListener(onToggleTextModeClickListener);
		cardBackground = activity.findViewById(R.id.cardBackground);
		filterView = (ImageView)activity.findViewById(R.id.filterView);
		cropResizeOverlay = activity.findViewById(R.id.cropResizeOverlay);
		glSurfaceView = (GLSurfaceView)activity.findViewById(R.id.preview);
		
		// The renderer loads effect definitions before onCardParamsChanged asks it to use
		// card.effect.
		renderer.updateEffects(decorations);
		updateViews();
		onCardParamsChanged();
	}
	
	/**
	 * Capture methods returned by getCaptureMethod. captureImage does nothing for any other value.
	 */
	public static final int CAPTURE_NORMAL = 0;
	public static final int CAPTURE_UI = 1;
	public static final int CAPTURE_SCREEN = 2;
	
	public static boolean needsGalaxyYHack() {
		// Matches by prefix of Build.DEVICE, so any device whose name starts with one of these
		// strings counts.
		return Build.DEVICE.startsWith("GT-S5360")
		|| Build.DEVICE.startsWith("GT-S5830")
		|| Build.DEVICE.startsWith("GT-S5570I")
		|| Build.DEVICE.startsWith("GT-S5300")
		|| Build.DEVICE.startsWith("V768")
		|| Build.DEVICE.startsWith("GT-S5363")
		|| Build.DEVICE.startsWith("GT-S6802")
		|| Build.DEVICE.startsWith("GT-B5512")
		|| Build.DEVICE.startsWith("GT-S6102")
		|| Build.DEVICE.startsWith("cayman")
		|| Build.DEVICE.startsWith("warp2");
	}
	
	/**
	 * Looks up a decoration by id and falls back to the entry at id 0 when the id is unknown. It
	 * returns null only when both keys are missing.
	 */
	private static <T extends CardDecoration> T getItemByDecorationIdOrDefault(final Map<Integer, T> items, final int decorationId) {
		T item = items.get(decorationId);
		if (item == null) {
			item = items.get(0);
		}
		return item;
	}

	public void setOnLogInClickListener(OnButtonClickListener onLogInClickListener) {
		this.onLogInClickListener = onLogInClickListener;
	}
	
	public Mode getMode() {
		return mode;
	}
	
	public void setMode(Mode newMode) {
		// Setting the current mode again does nothing, and the saved scroll position is not
		// reapplied.
		if (mode != newMode) {
			mode = newMode;
			updateViews();
			
			switch (newMode) {
				case BOUNDINGS:
				case EFFECTS:
				case FILTERS:
				case FRAMES:
				case BEAUTIFIERS:
					// The stored value is the packed index and offset from
					// onSelectButtonClickListener. OFF has no list to scroll, so it skips the
					// restore.
					final Long position = savedScrollPosition.get(newMode);
					if (position != null) {
						scrollingSelector.setScrollTo(position);
					} else {
						scrollingSelector.setScrollTo(0L);
					}
				break;
				default:
				break;
			}
		}
	}
	
	public void exitSelectMode() {
		setMode(Mode.OFF);
	}
	
	public void exitSelectMode(boolean hardWay) {
		// A hard exit captures the image first and resets the adapter to OFF, then hides the
		// picker through setMode.
		if (hardWay) {
			captureImage();
			scrollingSelectorAdapter.switchTo(Mode.OFF);
		}
		setMode(Mode.OFF);
	}
	
	private void captureImage() {
		switch (getCaptureMethod()) {
			case CAPTURE_UI:
				captureOnUIThread();
				break;
			case CAPTURE_SCREEN:
				captureScreen();
				break;
			default:
		}
	}
	
	private int getCaptureMethod() {
		// Devices matched by needsGalaxyYHack get screen capture and all others capture through
		// the UI path; CAPTURE_NORMAL is never returned here.
		int result = CAPTURE_UI;
		
		if (needsGalaxyYHack()) {
			result = CAPTURE_SCREEN;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			result = CAPTURE_UI;
		}
		
		return result;
	}

	private void captureOnUIThread() {
		// enableCapturing is paired with stopCapturing on each exit path, including the
		// IOException return.
		PreviewRenderer.enableCapturing();
		final int imageSize = 640;
		BgrBitmap frame;
		try {
			// Source type 0 is built with borders and any other type without them; both give a
			// 640-pixel square.
			if (card.sourceType == 0)
				frame = CardsUtils.createRendererFrameWithBorders(card, imageSize);
			else
				frame = CardsUtils.createRendererFrame(card, imageSize);
		} catch (IOException e) {
			PreviewRenderer.stopCapturing();
			return;
		}
		int w = imageSize;
		int h = imageSize;
		// Applies the card's effect, beautifier, sharpness and bounding settings to the captured
		// frame, using its orientation and mirroring.
		CardsUtils.applyEffect(
			frame,
			w,
			h,
			this.card.effect,
			this.card.beautifier,
			this.card.sharpness,
			this.card.bounding,
			this.card.boundingRadius, 
			this.card.boundingX,
			this.card.boundingY,
			this.card.sourceOrientation,
			this.card.isMirrored,
			this.decorations,
			this.context
		);
		PreviewRenderer.stopCapturing();
	}

	private void captureScreen() {
		PreviewRenderer.enableCapturing();
		// Asks the GL thread for a frame, then polls every 50 ms until the renderer has stored a
		// bitmap in SAVED_BITMAP.
		glSurfaceView.requestRender();
		while (PreviewRenderer.SAVED_BITMAP == null) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		// The captured bitmap is replaced by a 640 by 640 copy, the same size as the UI capture
		// path.
		PreviewRenderer.SAVED_BITMAP = Bitmap.createScaledBitmap(PreviewRenderer.SAVED_BITMAP, 640, 640, true);
		PreviewRenderer.stopCapturing();
	}
	
	public void setDecorationsSyncServiceBinder(DecorationsSyncServiceAbstract.Binder decorationsSyncServiceBinder) {
		// The same binder goes to the adapter and is checked later by onRetryClick, which does
		// nothing until it is set.
		this.decorationsSyncServiceBinder = decorationsSyncServiceBinder;
		scrollingSelectorAdapter.setDecorationsSyncServiceBinder(decorationsSyncServiceBinder);
	}
	
	public void onResume() {
		// Re-reads which items are locked, since the login or purchase state may have changed
		// while the screen was away.
		scrollingSelectorAdapter.updateLocked();
	}
	
	public void onCardParamsChanged() {
		if (showOriginal) {
			// Only the renderer is zeroed; the card keeps its values, so releasing the button
			// restores them. Caption visibility is left as it is.
			renderer.useBeautifier(0);
			renderer.useEffect(0);
			renderer.useBounding(0);
			renderer.useSharpness(0);
			glSurfaceView.requestRender();
			cardBackground.setVisibility(View.INVISIBLE);
			filterView.setVisibility(View.INVISIBLE);
		} else {
			cardBackground.setVisibility(View.VISIBLE);
			filterView.setVisibility(View.VISIBLE);
			
			// Unknown frame or filter ids fall back to the id 0 entry, so a decoration removed
			// from the catalogue still renders.
			final Frame frame = getItemByDecorationIdOrDefault(decorations.getFrames(), card.frame);
			if (card.withCaption) {
				captionEditText.setVisibility(View.VISIBLE);
				captionEditText.setTextStyleFromFrame(frame);
			} else {
				captionEditText.setVisibility(View.GONE);
			}
			final Filter filter = getItemByDecorationIdOrDefault(decorations.getFilters(), card.filter);
			
			// The overlays are square, sized from the pictureSize dimension.
			final int w = context.getResources().getDimensionPixelSize(R.dimen.pictureSize);
			final int h = w;
			
			// The old drawables are dropped before the new bitmaps are built.
			cardBackground.setBackgroundDrawable(null);
			filterView.setImageDrawable(null);
			filterView.setImageBitmap(filter.getImage(context, w, h));
			
			renderer.useEffect(card.effect);
			renderer.useBeautifier(card.beautifier);
			renderer.useBounding(card.bounding);
			renderer.useSharpness(card.sharpness);
			glSurfaceView.requestRender();
			// A compound frame is drawn from a top image and a bottom image combined in a
			// FrameDrawable; any other frame is a single bitmap.
			if (frame.isCompound()) {
				final Bitmap topBitmap = frame.getImage(context, w, h);
				final Bitmap bottomBitmap = frame.getBottomImage(context, w, h);
				cardBackground.setBackgroundDrawable(new FrameDrawable(topBitmap, bottomBitmap));
			} else {
				cardBackground.setBackgroundDrawable(new BitmapDrawable(frame.getImage(context, w, h)));
			}
			
			// The show-original button appears only when some parameter differs from 0, since
			// otherwise the original looks the same. The caption flag is not counted.
			final boolean hasOriginalParams =
			card.filter != 0
					|| card.effect != 0
					|| card.beautifier != 0
					|| card.bounding != 0
					|| card.sharpness != 0
					|| card.frame != 0
			;
			
			showOriginalButton.setVisibility(hasOriginalParams ? View.VISIBLE : View.INVISIBLE);
			
			toggleTextButton.setSelected(card.withCaption);
			
			// Each mode's list highlights the item the card now uses, including 0 after a
			// toggle-off.
			scrollingSelectorAdapter.setCurrentItem(Mode.BOUNDINGS, card.bounding);
			scrollingSelectorAdapter.setCurrentItem(Mode.EFFECTS, card.effect);
			scrollingSelectorAdapter.setCurrentItem(Mode.FILTERS, card.filter);
			scrollingSelectorAdapter.setCurrentItem(Mode.FRAMES, card.frame);
			scrollingSelectorAdapter.setCurrentItem(Mode.BEAUTIFIERS, card.beautifier);
		}
	}
	
	public void setEditingCaption(boolean value) {
		// Stored in a field. The edit background is shown only while value is true.
		isEditingCaption = value;
		if (value) {
			final Drawable background = context.getResources().getDrawable(R.drawable.edit_card_edittext_background);
			captionEditText.setBackgroundDrawable(background);
		} else {
			captionEditText.setBackgroundDrawable(null);
		}
	}

	private void onDecorationsUpdated() {
		scrollingSelectorAdapter.decorationsChanged(decorations);
		renderer.updateEffects(decorations);
	}
	
	private void updateViews() {
		// OFF clears every highlight and hides the list; each picker mode below highlights exactly
		// one button and loads its own list.
		if (mode == Mode.OFF) {
			selectCircleButton.setSelected(false);
			selectFrameButton.setSelected(false);
			selectEffectButton.setSelected(false);
			selectGloryButton.setSelected(false);
			selectBeautifierButton.setSelected(false);
			scrollingSelector.setVisibility(View.GONE);
		} else {
			scrollingSelector.setVisibility(View.VISIBLE);
		}

		switch (mode) {
			case BOUNDINGS:
				// Any picker mode ends caption editing. The transform controller is in bounding
				// mode only under BOUNDINGS and in scale mode everywhere else.
				setEditingCaption(false);
				transformController.setBoundingMode(true);
				transformController.setScaleMode(false);
				selectCircleButton.setSelected(true);
				selectFrameButton.setSelected(false);
				selectEffectButton.setSelected(false);
				selectGloryButton.setSelected(false);
				selectBeautifierButton.setSelected(false);
				scrollingSelectorAdapter.switchTo(Mode.BOUNDINGS);
			break;
			case EFFECTS:
				setEditingCaption(false);
				transformController.setBoundingMode(false);
				transformController.setScaleMode(true);
				selectCircleButton.setSelected(false);
				selectFrameButton.setSelected(false);
				selectEffectButton.setSelected(true);
				selectGloryButton.setSelected(false);
				selectBeautifierButton.setSelected(false);
				scrollingSelectorAdapter.switchTo(Mode.EFFECTS);
			break;
			case FILTERS:
				setEditingCaption(false);
				transformController.setBoundingMode(false);
				transformController.setScaleMode(true);
				selectCircleButton.setSelected(false);
				selectFrameButton.setSelected(false);
				selectEffectButton.setSelected(false);
				selectGloryButton.setSelected(true);
				selectBeautifierButton.setSelected(false);
				scrollingSelectorAdapter.switchTo(Mode.FILTERS);
			break;
			case FRAMES:
				setEditingCaption(false);
				transformController.setBoundingMode(false);
				transformController.setScaleMode(true);
				selectCircleButton.setSelected(false);
				selectFrameButton.setSelected(true);
				selectEffectButton.setSelected(false);
				selectGloryButton.setSelected(false);
				selectBeautifierButton.setSelected(false);
				scrollingSelectorAdapter.switchTo(Mode.FRAMES);
			break;
			case BEAUTIFIERS:
				setEditingCaption(false);
				transformController.setBoundingMode(false);
				transformController.setScaleMode(true);
				selectCircleButton.setSelected(false);
				selectFrameButton.setSelected(false);
				selectEffectButton.setSelected(false);
				selectGloryButton.setSelected(false);
				selectBeautifierButton.setSelected(true);
				scrollingSelectorAdapter.switchTo(Mode.BEAUTIFIERS);
			break;
			// Leaving the picker does not switch the adapter, so the list keeps its last contents
			// while hidden.
			case OFF:
				transformController.setBoundingMode(false);
				transformController.setScaleMode(true);
			break;
		}
	}
	
	private void startAnimation() {
		// The value runs from 0 to 1; onBoundingStartAnimationListener then chains the reverse
		// run.
		boundingStartAnimation = new Animation(onBoundingStartAnimationListener);
		boundingStartAnimation.start(0.0f, 1.0f, 5.0f);
	}
	
	private void stopAnimation() {
		// startAnimation is only called right after this, and the start callback clears its own
		// field before it creates the stop animation, so at most one of the two is non-null here.
		if (boundingStartAnimation != null) {
			boundingStartAnimation.stop();
			boundingStartAnimation = null;
		} else if (boundingStopAnimation != null) {
			boundingStopAnimation.stop();
			boundingStopAnimation = null;
		}
	}
	
	private Animation.Callback onBoundingStopAnimationListener = new Animation.Callback() {
		
		public void onAnimationComplete() {
			// Ends on exactly 0 so the highlight is fully gone whatever the last animated step
			// was.
			frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY, 0.0f);
			glSurfaceView.requestRender();
		}
		
		public void onAnimatedPropertyChanged(float value) {
			frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY, value);
			glSurfaceView.requestRender();
		}
	};
	
	private Animation.Callback onBoundingStartAnimationListener = new Animation.Callback() {
		
		public void onAnimationComplete() {
			// Sets exactly 1 and clears the start field, then plays the same range backwards so
			// the highlight fades out again.
			frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY, 1.0f);
			glSurfaceView.requestRender();
			
			boundingStartAnimation = null;
			
			boundingStopAnimation = new Animation(onBoundingStopAnimationListener);
			boundingStopAnimation.start(1.0f, 0.0f, 5.0f);
		}
		
		public void onAnimatedPropertyChanged(float value) {
			frameProvider.setBounding(card.boundingRadius, card.boundingX, card.boundingY, value);
			glSurfaceView.requestRender();
		}
	};

	/**
	 * Callback through which a locked-item tap asks the host screen to start a log-in.
	 */
	public static interface OnButtonClickListener {
		public void onButtonClick();
	}
	
}
