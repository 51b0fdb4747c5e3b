/*
 * Shows a rotating image ad strip attached to an activity's content view, at the top or bottom
 * edge. The constructor runs init, which fixes the pixel width, builds a RelativeLayout holding a
 * ViewFlipper and two badge images, starts a one-second daemon timer and adds the container to the
 * activity. setItems and addItem store AdInfo entries, then refresh rebuilds one flipper page per
 * cached image. Flipper animation callbacks tell pages they are shown or hidden and report an
 * impression on the last page. The timer flips pages on the UI thread unless paused, and destroy
 * tears all of it down.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Banner {
    private Activity activity;
    private ViewFlipper flipper;
    private Timer timer;
    /**
     * Default only; the constructor recomputes it from mode.
     */
    private int gravity = Gravity.BOTTOM | Gravity.CENTER;
    private TimerTask timerTask;
    /**
     * While true, the next onItemsReady fires the listener's onCreate callback and then clears it,
     * so the callback happens at most once per true value.
     */
    private boolean firstLoad = true;
    private RelativeLayout container;
    private boolean paused = false;
    private PopupWindow popupWindow;
    private Mode mode = Mode.BOTTOM;
    private Size size = Size.ADAPTIVE;
    /**
     * Banner width in pixels, used for the layout params and to derive each page's height.
     */
    private int width = 0;
    /**
     * Mirrors isBadgeVisible of the first remaining item and drives the visibility of badgeView.
     */
    private boolean badgeVisible = false;
    private ImageView badgeView;
    /**
     * Whole seconds counted by the timer thread toward the next flip; the constructor lets a new
     * banner continue an earlier count, which getElapsedSeconds exposes.
     */
    private int elapsedSeconds = 0;
    private int bannerId = 0;
    private String placement = "";
    private ArrayList<AdInfo> items = new ArrayList<>();

    Banner(Activity activity, Mode mode, Size size, int elapsedSeconds, boolean firstLoad) {

        this.activity = activity;
        this.mode = mode;
        this.size = size;
        // Layout gravity follows mode only. The rotation count starts from elapsedSeconds.
        this.gravity = Mode.TOP == mode ?  Gravity.TOP | Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER;
        this.elapsedSeconds = elapsedSeconds;
        this.firstLoad = firstLoad;


        init();

    }

    /**
     * Wraps one ad in an AdImageView and appends it to the flipper, so pages appear in the order
     * they are created.
     */
    private ImageView createPageView(AdInfo item) {

        AdImageView pageView = new AdImageView(activity, item);

        pageView.setScaleType(ImageView.ScaleType.FIT_XY);
        pageView.setAdjustViewBounds(true);

        flipper.addView(pageView);

        return pageView;
    }

    private void updateWidth() {
        // ADAPTIVE spans the full screen width; FIXED uses 320dp converted to pixels.
        this.width = (Size.ADAPTIVE == size) ? DisplayUtil.getScreenWidth() : (int) DisplayUtil.dpToPx(320);
    }

    /**
     * Tells the page at index that it is now showing; a missing child is ignored.
     */
    private void refreshPage(int index) {

        AdImageView pageView = (AdImageView) flipper.getChildAt(index);

        if (null != pageView) {
            pageView.onShow();
        }

    }

    private void setupFlipper(ViewGroup container) {

        // The new page slides in from one full width to the right while the old one slides out to
        // the left, both over the configured animation duration.
        Animation rightIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );

        rightIn.setDuration(TimeConfig.getAnimationDuration());

        Animation leftOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );

        leftOut.setDuration(TimeConfig.getAnimationDuration());

        flipper = new ViewFlipper(activity);
        flipper.setInAnimation(rightIn);
        flipper.setOutAnimation(leftOut);


        flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The displayed child is already the incoming page when the in-animation starts.
                refreshPage(flipper.getDisplayedChild());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Passes the index of the page that just left. After wrapping from the last page
                // to the first this is -1, which onPageChanged ignores.
                onPageChanged(flipper.getDisplayedChild() - 1);
                reportImpression();
            }
        });

        container.addView(flipper);
    }

    private void addLogo(ViewGroup view, View relativeTo) {

        // Stored in the badgeView field, so this image, not the one from addAdBadge, is the one
        // whose visibility follows badgeVisible.
        badgeView = ViewFactory.getInstance().createImageView(activity, R.drawable.xpla_48x48);

        view.addView(badgeView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Right-aligned with a 19dp right margin so it sits beside the ad badge, which is
        // right-aligned with no margin.
        params.setMargins(0, 0, DisplayUtil.dpToPxInt(19), 0);

        // LayoutParams width is in pixels, so this is 48px rather than 48dp.
        params.width = 48;
    }

    private void setImage(ImageView imageView, File imageFile) {

        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Pages keep a 6:1 aspect, e.g. a 1080px width gives a 180px height.
        int height = width / 6;

        imageView.getLayoutParams().height = height;
        imageView.getLayoutParams().width = width;

    }

    private ImageView addAdBadge(ViewGroup container) {

        ImageView badgeView = ViewFactory.getInstance().createImageView(activity, R.drawable.zenaad_48x48);

        // Gets a generated id so it can be referenced inside the RelativeLayout.
        badgeView.setId(DisplayUtil.generateViewId());

        container.addView(badgeView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        params.width = 48;

        return badgeView;
    }

    private void setupContainer() {

        container = new RelativeLayout(activity);
        container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setupFlipper(container);
        // The timer starts before any pages exist; its tick skips flipping while the flipper has
        // one child or none.
        startTimer();

        ImageView adBadge = addAdBadge(container);

        addLogo(container, adBadge);

        badgeView.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);

        activity.addContentView(container, createLayoutParams());

    }

    private void onPageChanged(int index) {

        // Negative means the flipper wrapped around; no page is hidden in that case.
        if (index < 0) return;

        AdImageView pageView = (AdImageView) flipper.getChildAt(index);

        AdInfo info = pageView.getReadyInfoObj();

        // One-shot ads leave items here, but their pages stay in the flipper until the next
        // refresh.
        if (info.isRemoveAfterShown()) {
            items.remove(info);
        }

        pageView.onHide();

        // With no items left the badge is hidden.
        badgeVisible = (0 < items.size()) ? items.get(0).isBadgeVisible() : false;

        if (null != badgeView) {
            badgeView.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
        }
    }

    private FrameLayout.LayoutParams createLayoutParams() {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;

        HashMap<String,Integer> inset = getSafeInsets();

        // Cutout safe insets become margins so the banner is not drawn under a notch.
        params.leftMargin = inset.get("left");
        params.topMargin = inset.get("top");
        params.bottomMargin = inset.get("bottom");
        params.rightMargin = inset.get("right");

        // A top banner drops the top inset and sits flush with the top edge.
        if (Mode.TOP == mode) {
            params.topMargin = 0;
        }

        return params;
    }

    private void loadImages(AdInfo info) {

        ArrayList<String> images = info.getImagePaths();

        if (null == images) return;

        int imageCount = info.getImageCount();
        int pathCount = images.size();

        // Takes only the last imageCount paths, e.g. 5 paths with imageCount 2 load indices 3 and
        // 4. If imageCount exceeds the path count the first index is negative and the loop stops
        // at once, loading nothing.
        for (int i = pathCount - imageCount; i < pathCount; i++) {

            if (i < 0|| images.size() <= i) {
                break;
            }

            File file = FileCache.getFile(activity, images.get(i));

            // A path with no cached file produces no page.
            if (null != file) {
                setImage(createPageView(info), file);
            }

        }
    }

    private HashMap<String,Integer> getSafeInsets() {

        HashMap<String,Integer> insets = new HashMap<>();
        insets.put("top", 0);
        insets.put("left", 0);
        insets.put("bottom", 0);
        insets.put("right", 0);

        // Display cutouts exist only from API 28; earlier versions and any missing window, insets
        // or cutout give all-zero insets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return insets;
        }

        Window activityWindow = activity.getWindow();

        if (null == activityWindow) return insets;

        View decorView = activityWindow.getDecorView();

        WindowInsets windowInsets = decorView.getRootWindowInsets();

        if (null == windowInsets) return insets;

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();

        if (null == displayCutout) return insets;

        insets.put("top", displayCutout.getSafeInsetTop());
        insets.put("left", displayCutout.getSafeInsetLeft());
        insets.put("bottom", displayCutout.getSafeInsetBottom());
        insets.put("right", displayCutout.getSafeInsetRight());

        return insets;
    }

    private void init() {
        updateWidth();
        setupContainer();
    }

    private void refresh() {

        // Every refresh rebuilds all pages from items.
        flipper.removeAllViews();

        for (AdInfo item : this.items) {
            loadImages(item);
        }

        reportImpression();
        onItemsReady();
    }

    /**
     * Reports only when the last page is displayed, so with a single page this fires as soon as it
     * is shown.
     */
    private void reportImpression() {
        if (flipper.getDisplayedChild() != flipper.getChildCount() - 1) return;

        Zena2d.getInstance().onLastPageShown(bannerId, placement, true);
    }

    private void onItemsReady() {

        // Requires items to be non-empty, otherwise get(0) throws.
        badgeVisible = this.items.get(0).isBadgeVisible();

        if (null != badgeView) {
            badgeView.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
        }

        if (!firstLoad) return;

        firstLoad = false;

        refreshPage(flipper.getDisplayedChild());
        SdkHolder.getInstance().getBannerListener().onCreate(bannerId, true, "SUCCESS");
    }

    private void startTimer() {

        // Converts the millisecond interval to whole seconds, e.g. 5000 becomes 5; each tick adds
        // one second, and on the fifth tick the count reaches 5, resets and flips. An interval
        // under 2000 flips on every tick.
        final int intervalSeconds = TimeConfig.getRotationInterval() / 1000;

        // A daemon timer runs ticks on a background thread, so the flip itself is posted to the UI
        // thread.
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // While paused the count freezes instead of resetting.
                if (paused) return;

                elapsedSeconds++;

                if (intervalSeconds > elapsedSeconds) return;

                elapsedSeconds = 0;

                if (null == flipper || 1 >= flipper.getChildCount()) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // destroy may have nulled the flipper before this posted flip runs.
                        if (null != flipper) {
                            flipper.showNext();
                        }
                    }
                });
            }
        };

        timer.schedule(timerTask, 1000, 1000);
    }

    // Getter & Setter

    void setItems(ArrayList<AdInfo> items) {

        // Placement and banner id come from the first entry, so the list must be non-empty.
        this.placement = items.get(0).getPlacement();
        this.bannerId = items.get(0).getBannerId();
        this.items = items;

        refresh();
    }
    void addItem(AdInfo item) {

        // The latest added item sets placement and banner id for all later reports.
        this.placement = item.getPlacement();
        this.bannerId = item.getBannerId();
        this.items.add(item);

        refresh();
    }

    String getPlacement() {
        return this.placement;
    }

    Mode getMode() {
        return this.mode;
    }

    ArrayList<AdInfo> getItems() { return this.items;}

    Size getSize() {
        return this.size;
    }

    int getElapsedSeconds() {
        return this.elapsedSeconds;
    }

    void destroy() {

        if(null != timer) {
            timer.cancel();
        }

        if(null != timerTask) {
            timerTask.cancel();
        }

        if (null != flipper) {
            flipper.setAutoStart(false);
            flipper.clearAnimation();
            flipper.removeAllViews();
        }

        if(null != popupWindow) {
            popupWindow.dismiss();
        }

        if(null != container)
        {
            ViewGroup parent = (ViewGroup) container.getParent();

            if (null != parent) {
                parent.removeView(container);
            }
        }

        // Clearing these makes any flip still queued on the UI thread a no-op and lets the views
        // be collected.
        timer = null;
        timerTask = null;
        flipper = null;
        popupWindow = null;
        container = null;
    }

    /**
     * Only stops the timer count; a flip already posted to the UI thread still runs.
     */
    void pause() {
        Log.d("zena2d", "bannerPaused");
        paused = true;
    }

    void resume() {
        Log.d("zena2d", "bannerResumed");
        paused = false;
    }

    /**
     * 배너 위치 정의
     */
    public enum Mode {
        BOTTOM, TOP;
    }

    /**
     * ADAPTIVE sizes the banner to the screen width; FIXED to 320dp.
     */
    public enum Size {
        ADAPTIVE, FIXED;
    }
}
