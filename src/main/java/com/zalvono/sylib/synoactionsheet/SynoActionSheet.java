/*
 * Shows a full-screen popup holding an action sheet whose content is filled in by setHeader,
 * setImageButtonGroups and setTextButtonGroups before it is shown. On phones, as
 * DeviceUtil.isMobile reports, the content is a bottom sheet inside a scroll view. That sheet is
 * expanded on show and dismisses the popup when swiped hidden. On other devices the content block
 * is placed beside the anchor view, kept within the screen, given elevation and animated from an
 * origin derived from the anchor. While shown on those devices, a configuration-change receiver
 * dismisses the popup if the orientation changes, and onDismiss unregisters it.
 */
package com.zalvono.sylib.synoactionsheet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalvono.sylib.util.DeviceUtil;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class SynoActionSheet extends BasePopupWindow {
  /**
   * Distances in dp; init converts this one and the elevation below to pixels once, so on a screen
   * with density 2.0 each 8 dp becomes 16 px in mOffsetToAnchor and mRestingElevation.
   */
  private float OFFSET_TO_ANCHOR_DP = 8.0f;
  private float POPUP_WINDOW_ELEVATION_DP = 8.0f;
  private float mOffsetToAnchor;
  private float mRestingElevation;
  private Context mContext;
  /**
   * Set only while registered: created on the first tablet show, reused by later shows through the
   * null check, and cleared in onDismiss after unregistering.
   */
  private BroadcastReceiver mOrientationChangedReceiver = null;

  public SynoActionSheet(Context context) {
    // Both dimensions match the parent, so the popup window covers the screen and the visible
    // sheet is positioned inside it.
    super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    mContext = context;
    init();
  }

  private void init() {
    DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
    mOffsetToAnchor = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, OFFSET_TO_ANCHOR_DP, displayMetrics);
    mRestingElevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, POPUP_WINDOW_ELEVATION_DP, displayMetrics);

    // The hidden-state callback is wired only on phones, where the content is shown as a bottom
    // sheet.
    if (DeviceUtil.isMobile(getContext())) {
      setScrollViewCallBackOnPhone();
    }
  }

  private void setScrollViewCallBackOnPhone() {
    NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.action_container);
    if (scrollView != null) {
      // The cast chain requires the scroll view to be a CoordinatorLayout child whose layout
      // params carry a BottomSheetBehavior.
      CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) scrollView.getLayoutParams();
      BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) params.getBehavior();
      bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                // The sheet has already slid off screen, so the popup is closed without playing
                // the exit animation again.
                dismissWithOutAnima();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
      });
    }
  }

  private void setupOrientationChangedReceiverOnTablet() {
    if (mOrientationChangedReceiver != null) return;
    // The orientation at registration time is captured, so configuration changes that keep the
    // orientation, such as a locale change, leave the popup open.
    final int orientation = getContext().getResources().getConfiguration().orientation;
    mOrientationChangedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (orientation != getContext().getResources().getConfiguration().orientation) {
          dismiss();
        }
      }
    };

    getContext().registerReceiver(mOrientationChangedReceiver,
            new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
  }

  @Override
  public View getClickToDismissView() {
    // The full-screen root view is returned as the view whose clicks dismiss the popup.
    return getPopupWindowView();
  }

  @Override
  public View onCreatePopupView() {
    return LayoutInflater.from(getContext()).inflate(R.layout.action_sheet, null);
  }

  @Override
  public View initAnimaView() {
      // Phones animate the bottom-sheet scroll view; tablets animate the floating content block,
      // whose position setupDisplayConfigForTablets sets.
      if (DeviceUtil.isMobile(getContext())) return findViewById(R.id.action_container);
      else return findViewById(R.id.popup_content);
  }

  @Override
  protected Animation initShowAnimation() {
    // Tablets get null here; their animations are set on each show by setAnimationForTablet,
    // because their origin depends on the anchor.
    if (DeviceUtil.isMobile(getContext())) return AnimationUtil.getMediumPopupShowForMobile();
    else return null;
  }

  @Override
  protected Animation initExitAnimation() {
    if (DeviceUtil.isMobile(getContext())) return AnimationUtil.getMediumPopupExitForMobile();
    else return null;
  }

  @Override
  public void showPopupWindow(View v) {
    showPopupWindow(v, true);
  }

  /**
   * When shouldCheckIsOverWidth is false, the content's right edge is placed just right of the
   * anchor's right edge. When it is true, the content's left edge sits just left of the anchor,
   * unless that would push it past the screen's right edge.
   */
  public void showPopupWindow(View v, boolean shouldCheckIsOverWidth) {
    if (DeviceUtil.isMobile(getContext())) {
      NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.action_container);
      if (scrollView != null) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) scrollView.getLayoutParams();
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) params.getBehavior();
        if (bottomSheetBehavior != null) {
          // Expanding on every show opens the sheet fully even if it was left collapsed before.
          bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
      }
    }
    else {
      // Positioning runs before showAtLocation, and the animations it sets are the ones read by
      // getShowAnimation below.
      setupDisplayConfigForTablets(v, shouldCheckIsOverWidth);
      setupOrientationChangedReceiverOnTablet();
    }
    View view = v.getRootView();
    getPopupWindow().showAtLocation(view, getPopupGravity(), getOffsetX(), getOffsetY());

    // A view Animation takes precedence; the Animator runs only when no Animation is set, so at
    // most one of them starts.
    if (getShowAnimation() != null && mAnimaView != null) {
      mAnimaView.clearAnimation();
      mAnimaView.startAnimation(getShowAnimation());
    }

    if (getShowAnimation() == null && getShowAnimator() != null && mAnimaView != null) {
      getShowAnimator().start();
    }
  }

  /**
   * Centers the content with CENTER_IN_PARENT and uses a 0,0 animation origin instead of
   * anchor-based placement. Unlike showPopupWindow, the animation starts before the window is
   * shown. Does nothing on phones.
   */
  public void showPopupWindowInCenterForTablet(View v) {
    if (DeviceUtil.isMobile(getContext())) return;
    setupOrientationChangedReceiverOnTablet();
    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.popup_content);
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    linearLayout.setLayoutParams(layoutParams);
    setShowAnimation(AnimationUtil.getMediumPopupShowForTablets(0, 0));
    setExitAnimation(AnimationUtil.getMediumPopupExitForTablets(0, 0));
    if (getShowAnimation() != null && mAnimaView != null) {
      mAnimaView.clearAnimation();
      mAnimaView.startAnimation(getShowAnimation());
    }

    if (getShowAnimation() == null && getShowAnimator() != null && mAnimaView != null) {
      getShowAnimator().start();
    }
    View view = v.getRootView();
    getPopupWindow().showAtLocation(view, getPopupGravity(), getOffsetX(), getOffsetY());
  }

  @Override
  public void onDismiss() {
      // Unregistering before super.onDismiss and nulling the field lets a later show register a
      // fresh receiver with the then-current orientation.
      if (mOrientationChangedReceiver != null) {
          getContext().unregisterReceiver(mOrientationChangedReceiver);
          mOrientationChangedReceiver = null;
      }
      super.onDismiss();
  }

  public void setBackgroundColorForTablet(int color) {
      // Only tablets are affected; on other devices the call is ignored.
      if (!DeviceUtil.isTablet(getContext())) return;
      RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
      if (background != null) {
          background.setBackgroundColor(color);
      }
  }

  private void setupDisplayConfigForTablets(View v, boolean shouldCheckIsOverWidth) {
      if (DeviceUtil.isMobile(getContext())) return;
      View popupContent = findViewById(R.id.popup_content);
      int[] viewLocation = new int[2];
      v.getLocationOnScreen(viewLocation);
      popupContent.measure(getScreenWidth(), getScreenHeight());

    int popupContentWidth = getWidth();
    int popupContentHeight = popupContent.getMeasuredHeight();
    // With the anchor at x 100, width 48 and a 16 px offset, this is 164; a 300 px wide popup then
    // gets x -136, putting its right edge 16 px right of the anchor's right edge.
    final float HORIZONTAL_MARGIN_FROM_ANCHOR = viewLocation[0] + v.getWidth() + mOffsetToAnchor;
    float horizontalOffset = HORIZONTAL_MARGIN_FROM_ANCHOR - popupContentWidth;
    float animationTranslationX = HORIZONTAL_MARGIN_FROM_ANCHOR;

    float verticalOffset = calculateOffsetY(viewLocation[1], v.getHeight(), popupContentHeight);
    float animationTranslationY = verticalOffset;

    // The vertical animation origin starts at the content's top and moves to its bottom edge when
    // the content is aligned upward from the anchor's bottom.
    if (isShowFromBottom(viewLocation[1], popupContentHeight)) {
      animationTranslationY += popupContentHeight;
    }


    if (shouldCheckIsOverWidth) {
        if (isOverWidth(viewLocation[0])) {
            // Pinned so the right edge stays one elevation inside the screen; the animation origin
            // keeps its anchor-based value.
            horizontalOffset = (getScreenWidth() - mRestingElevation) - popupContentWidth;
        } else {
            // Left-aligned one offset to the left of the anchor, and the animation grows from that
            // same point.
            horizontalOffset = viewLocation[0] - mOffsetToAnchor;
            animationTranslationX = horizontalOffset;
        }
    }

    popupContent.setX(horizontalOffset);
    popupContent.setY(verticalOffset);
    // Views support elevation only from Lollipop on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        popupContent.setElevation(mRestingElevation);
    }

    setAnimationForTablet(animationTranslationX, animationTranslationY);
  }

  protected void setAnimationForTablet(float xPos, float yPos) {
      if (DeviceUtil.isTablet(getContext())) {
          setShowAnimation(AnimationUtil.getMediumPopupShowForTablets(xPos,yPos));
          setExitAnimation(AnimationUtil.getMediumPopupExitForTablets(xPos,yPos));
      }
  }

  /**
   * Top-aligns the content one offset above the anchor unless isShowFromBottom says it would
   * overflow. In that case it is bottom-aligned one offset below the anchor's bottom, or pinned
   * one elevation above the screen bottom when even that would not fit. Take a screen height of
   * 1000, anchor y 800, anchor height 48, content height 400, and 16 px for both offset and
   * elevation. The overflow test sees 1200 > 1000, while 880 still fits, so the offset is 464
   * before the status bar is subtracted.
   */
  private float calculateOffsetY(int anchorY, int anchorHeight, int popupContentHeight) {
      int screenHeight = getScreenHeight();
    float offset = anchorY - mOffsetToAnchor;

    if (isShowFromBottom(anchorY, popupContentHeight)) {
      if (anchorY + anchorHeight + mOffsetToAnchor + mRestingElevation > screenHeight) {
        offset = screenHeight - mRestingElevation - popupContentHeight;
      }
      else {
        offset = anchorY + anchorHeight + mOffsetToAnchor - popupContentHeight;
      }
    }

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        // Subtracted for both alignments, shifting the screen-based result up by the status bar
        // height on versions newer than Lollipop.
        offset -= ViewUtil.getStatusBarHeight(getContext());
    }
    return offset;
  }

  private boolean isShowFromBottom(int anchorY, int popupContentHeight) {
      // True when top-aligning would leave the content's bottom plus its elevation below the
      // screen height.
      return getScreenHeight() < (anchorY - mOffsetToAnchor + popupContentHeight + mRestingElevation);
  }

  private boolean isOverWidth(int anchorX) {
      // True when left-aligning the popup, using its getWidth value, would push its right edge
      // plus elevation past the screen width.
      return anchorX - mOffsetToAnchor + mRestingElevation + getWidth() > getScreenWidth();
  }

  /**
   * Fills and shows the header block, displaying each part only when the header supplies it. Only
   * the drawable or text of the given views is copied, not the views themselves. A null header
   * leaves the block untouched.
   */
  public void setHeader(final Header header) {
    if (header == null) return;

    LinearLayout header_block = (LinearLayout) findViewById(R.id.header);
    ImageView header_icon = (ImageView) findViewById(R.id.header_icon);
    TextView header_title = (TextView) findViewById(R.id.header_title);
    TextView header_description = (TextView) findViewById(R.id.header_description);
    ImageView header_accessory = (ImageView) findViewById(R.id.header_accessory);
    View header_divider = (View) findViewById(R.id.header_divider);

    header_block.setVisibility(View.VISIBLE);

    // icon. Show if there is a icon.
    if (header.icon != null && header.icon.getDrawable() != null) {
      header_icon.setVisibility(View.VISIBLE);
      header_icon.setImageDrawable(header.icon.getDrawable());
    } else {
      header_icon.setVisibility(View.GONE);
    }

    //title
    if (header.title != null) {
      header_title.setVisibility(View.VISIBLE);
      header_title.setText(header.title.getText());
    } else {
      header_title.setVisibility(View.GONE);
    }

    // description
    if (header.description != null) {
      header_description.setVisibility(View.VISIBLE);
      header_description.setText(header.description.getText());
    } else {
      header_description.setVisibility(View.GONE);
    }

    // accessory. Show if there is an accessory.
    if (header.accessory != null && header.accessory.getDrawable() != null) {
      // Without a listener, the accessory keeps any listener set by an earlier call.
      if(header.accessoryOnClickListener != null){
        header_accessory.setOnClickListener(header.accessoryOnClickListener);
      }
      header_accessory.setVisibility(View.VISIBLE);
      header_accessory.setImageDrawable(header.accessory.getDrawable());
    } else {
      header_accessory.setVisibility(View.GONE);
    }

    // divider
    header_divider.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the image-button row and its divider, then appends one block per button in list order.
   * Calling it again appends more buttons rather than replacing them. A null list changes nothing.
   */
  public void setImageButtonGroups(List<ImageButton> imageButton_list) {
    if (imageButton_list == null) return;

    LinearLayout image_button_block = (LinearLayout) findViewById(R.id.image_button_group_parent);
    View info_block_divider = (View) findViewById(R.id.image_button_divider);

    image_button_block.setVisibility(View.VISIBLE);
    info_block_divider.setVisibility(View.VISIBLE);

    for(int i=0; i<imageButton_list.size(); i++) {
      addImageButtonBlock(imageButton_list.get(i));
    }
  }

  private void addImageButtonBlock(final ImageButton imageButton) {
    LinearLayout imageButton_block = (LinearLayout) findViewById(R.id.image_button_group_parent);

    LinearLayout imageButton_group = new LinearLayout(mContext);
    imageButton_group.setOrientation(LinearLayout.VERTICAL);
    // Zero width with weight 1 lets each button take an equal share of a horizontal parent.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.weight = 1.0f;
    imageButton_group.setLayoutParams(params);
    if(imageButton.onClickListener != null) imageButton_group.setOnClickListener(imageButton.onClickListener);

    ImageView imageView = new ImageView(mContext);
    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(convertDpToPixel(40), convertDpToPixel(40));
    imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
    imageView.setLayoutParams(imageViewParams);
    // Only the drawable is copied from the supplied ImageView; a missing drawable leaves the icon
    // empty.
    if (imageButton.imageView.getDrawable() != null) imageView.setImageDrawable(imageButton.imageView.getDrawable());
    // The disabled state is set on the icon only; the group stays clickable when it has a
    // listener.
    imageView.setEnabled(!imageButton.isDisable);
    imageButton_group.addView(imageView);

    TextView text = new TextView(mContext);
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    textParams.setMargins(0, convertDpToPixel(4), 0, 0);
    textParams.gravity = Gravity.CENTER_HORIZONTAL;
    // Labels wrap to at most three lines and are cut with an ellipsis at the end.
    text.setMaxLines(3);
    text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
    text.setLayoutParams(textParams);
    text.setText(imageButton.text);
    text.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    // Before Marshmallow, only the overload that also takes a Context is available.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        text.setTextAppearance(mContext, R.style.fontBlueSecondary);
    } else {
        text.setTextAppearance(R.style.fontBlueSecondary);
    }

    imageButton_group.addView(text);
    imageButton_block.addView(imageButton_group);
  }

  /**
   * A null list changes nothing, and new buttons are appended to what is already there. Every
   * inner list, even an empty one, still adds a divider, so there is one after the last group too.
   */
  public void setTextButtonGroups(List<List<TextButton>> textButtonGroups) {
    if (textButtonGroups == null) return;

    LinearLayout text_button_block = (LinearLayout) findViewById(R.id.text_button_group_parent);
    text_button_block.setVisibility(View.VISIBLE);

    // textButtonGroups is used to show 1 level textButton-block. Each textButtons in textButtonGroups is a 2 level block.
    // A divider is added after each group of text buttons.
    for (int textButtons_index = 0; textButtons_index < textButtonGroups.size(); textButtons_index++) {
      List<TextButton> textButtons = textButtonGroups.get(textButtons_index);
      for (int bUTTONS_index = 0; bUTTONS_index < textButtons.size(); bUTTONS_index++) {
        addTextButtonBlock(textButtons.get(bUTTONS_index));
      }

      addDividerInTextButton();
    }
  }

  private void addTextButtonBlock(final TextButton textButton) {
    LinearLayout text_buttons = (LinearLayout) findViewById(R.id.text_button_group_parent);

    TextView text = new TextView(mContext);
    LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, convertDpToPixel(50));
    text_params.setMargins(convertDpToPixel(16), 0, convertDpToPixel(16), 0);
    text.setLayoutParams(text_params);
    text.setText(textButton.text);
    text.setGravity(Gravity.CENTER_VERTICAL);
    if (textButton.onClickListener != null) text.setOnClickListener(textButton.onClickListener);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        text.setTextAppearance(mContext, textButton.textAppearanceStyleId);
    } else {
        text.setTextAppearance(textButton.textAppearanceStyleId);
    }
    // The click listener stays attached; only the enabled flag changes.
    text.setEnabled(!textButton.isDisable);
    text_buttons.addView(text);
  }

  private void addDividerInTextButton() {
    LinearLayout textButton_block = (LinearLayout) findViewById(R.id.text_button_group_parent);
    LayoutInflater inflater = LayoutInflater.from(mContext);
    // Passing the container as root attaches the inflated divider to it, after the buttons already
    // added.
    inflater.inflate(R.layout.item_divider_over_light, textButton_block);
  }

  /**
   * Converts dp to pixels and truncates, so 4 dp at density 1.33 gives 5.32 and becomes 5.
   */
  private int convertDpToPixel(float dp) {
      Resources r = mContext.getResources();
      float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
      return (int) px;
  }

  /**
   * Carries the header's parts; only icon or accessory drawables and title or description text are
   * read from it, and missing parts are hidden.
   */
  public static class Header {
    private ImageView icon;
    private TextView title;
    private TextView description;
    private ImageView accessory;
    private View.OnClickListener accessoryOnClickListener;

    public Header(ImageView icon, TextView title, TextView description) {
      this.icon = icon;
      this.title = title;
      this.description = description;
    }

    public Header(ImageView icon,
                  TextView title,
                  TextView description,
                  ImageView accessory,
                  View.OnClickListener accessoryOnClickListener) {
      this.icon = icon;
      this.title = title;
      this.description = description;
      this.accessory = accessory;
      this.accessoryOnClickListener = accessoryOnClickListener;
    }

    public Header(TextView title, TextView description) {
      this.title = title;
      this.description = description;
    }

    public Header(TextView title) {
      this.title = title;
    }
  }

  /**
   * One icon-with-label button; it stays enabled unless setDisable(true) is called before
   * setImageButtonGroups builds its views.
   */
  public static class ImageButton {
    private ImageView imageView;
    private String text;
    private View.OnClickListener onClickListener;
    private boolean isDisable = false;// default value set to show enable status

    public ImageButton(ImageView imageView, String text, View.OnClickListener onClickListener) {
      this.imageView = imageView;
      this.text = text;
      this.onClickListener = onClickListener;
    }

    public void setDisable(boolean disable) {
      isDisable = disable;
    }
  }

  /**
   * One text row with its style resource; as with ImageButton, the disabled flag is read only when
   * the row is built.
   */
  public static class TextButton {
    private String text;
    private int textAppearanceStyleId;
    private View.OnClickListener onClickListener;
    private boolean isDisable = false;// default value set to show enable status

    public TextButton(String text, int textAppearanceStyleId, View.OnClickListener onClickListener) {
      this.text = text;
      this.textAppearanceStyleId = textAppearanceStyleId;
      this.onClickListener = onClickListener;
    }

    public TextButton(String text, View.OnClickListener onClickListener) {
      this.text = text;
      // Without a style argument, the fontBluePrimary style is used.
      this.textAppearanceStyleId = R.style.fontBluePrimary;
      this.onClickListener = onClickListener;
    }

    public void setDisable(boolean disable) {
      isDisable = disable;
    }
  }
}
