/*
 * Draws a horizontal bar of like, share and comment icons, each with a count label. The
 * constructors call applyAttributes, which reads XML attributes over the resource defaults,
 * inflates the row, wires one shared click listener to all six child views and refreshes all three
 * states. Each state pairs a checked flag with a drawable and an optional tint, and the count
 * setters clamp at zero and hide empty labels. Each label gets a leading oval when a label before
 * it is visible. toggleLike detaches the like click listener while its animation runs, and only
 * endLikeAnimation or resetState attaches it again.
 */
package com.android.kirusa.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.kirusa.components.util.ViewHelper;
import com.welravo.ivchannels.R;

public class LSCView extends LinearLayout {

    /**
     * Receives taps forwarded by clickListener: one method per icon and one per count label,
     * chosen by the tapped view's id.
     */
    public interface Callback {

        void onLikeClick();

        void onShareClick();

        void onCommentClick();

        void onLikeCountClick();

        void onShareCountClick();

        void onCommentCountClick();

    }

    //--------------------------------BEGIN of DEFAULT_COLOR----------------------------
    private final int defaultBackgroundColor = ContextCompat.getColor(getContext(), R.color.default_background);
    /**
     * Java runs field initializers after the superclass constructor returns, so getContext() is
     * already set here. These colors are resolved once per instance and act as defaults for the
     * fields below.
     */
    private final int defaultDividerColor = ContextCompat.getColor(getContext(), R.color.default_divider);
    private final int defaultIconColor = ContextCompat.getColor(getContext(), R.color.default_icon);
    private final int checkedIconColor = ContextCompat.getColor(getContext(), R.color.checked_icon);
    private final int defaultTextColor = ContextCompat.getColor(getContext(), R.color.default_text);
    //--------------------------------END of DEFAULT_COLOR------------------------------

    //--------------------------------BEGIN of LSC PROPERTIES---------------------------
    private int backgroundColor = defaultBackgroundColor;
    private int dividerColor = defaultDividerColor;
    private boolean headDividerEnable = false;

    private int defaultLikeColor = defaultIconColor;
    private int defaultShareColor = defaultIconColor;
    private int defaultCommentColor = defaultIconColor;

    private int checkedLikeColor = checkedIconColor;
    /**
     * Only like gets a distinct checked tint by default; checked share and comment keep the
     * default icon color unless the XML overrides them.
     */
    private int checkedShareColor = defaultIconColor;
    private int checkedCommentColor = defaultIconColor;
    /**
     * When false, every state change clears the tint, so the drawables show their own colors and
     * the eight color fields above have no visible effect.
     */
    private boolean colorFilterEnable = false;

    private Drawable backgroundDrawable;
    private Drawable likeDrawable = ViewHelper.getDrawable(getContext(), R.drawable.ic_favorite_border_black_24dp);
    private Drawable shareDrawable = ViewHelper.getDrawable(getContext(), R.drawable.ic_share_black_24dp);
    private Drawable commentDrawable = ViewHelper.getDrawable(getContext(), R.drawable.ic_mode_comment_black_24dp);
    /**
     * The checked drawables default to the same images as the unchecked ones. Without XML or
     * setter overrides, checking an icon changes its look only through the tint, and only when
     * colorFilterEnable is true.
     */
    private Drawable likeCheckedDrawable = ViewHelper.getDrawable(getContext(), R.drawable.ic_favorite_border_black_24dp);
    private Drawable shareCheckedDrawable = ViewHelper.getDrawable(getContext(), R.drawable.ic_share_black_24dp);
    private Drawable commentCheckedDrawable = ViewHelper.getDrawable(getContext(), R.drawable.ic_mode_comment_black_24dp);

    private boolean checkedLike = false;
    private boolean checkedShare = false;
    private boolean checkedComment = false;

    private int likeCount = 0;
    private int shareCount = 0;
    /**
     * Comment count is a long while the other two counts are ints, which is why the comment
     * methods take long parameters.
     */
    private long commentCount = 0;

    private int likeCountTextColor = defaultTextColor;
    private int shareCountTextColor = defaultTextColor;
    private int commentCountTextColor = defaultTextColor;
    //--------------------------------END of LSC PROPERTIES-----------------------------

    //--------------------------------BEGIN of ANIMATION--------------------------------
    Animation likeAnimation = null;
    //--------------------------------END of ANIMATION----------------------------------

    private boolean animating;

    /**
     * These are null until applyAttributes inflates the layout; every state and count method
     * dereferences them.
     */
    private AppCompatImageView likeImage;
    public AppCompatImageView shareImage;
    private AppCompatImageView commentImage;

    private TextView likeCountText;
    private TextView shareCountText;
    private TextView commentCountText;
    private View dividerView;

    /**
     * Callback
     */
    private Callback callback;

    /**
     * The two-argument constructor passes 0 as defStyleAttr, so no theme default style is
     * consulted.
     */
    public LSCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public LSCView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, defStyleAttr);
    }

    /**
     * Initialize properties
     *
     * @param attrs        . {@link AttributeSet}
     * @param defStyleAttr . def style attr
     */
    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        // Attributes come from the XML, then from the style named by defStyleAttr. The TypedArray
        // is recycled in the finally block even if inflation or a lookup throws.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LSCView, defStyleAttr, 0);
        try {
            // Background
            backgroundColor = a.getColor(R.styleable.LSCView_backgroundColor, backgroundColor);
            // hasValue guards the replacement so that an absent attribute keeps the existing
            // value. Registering this view as the drawable's callback lets the drawable's
            // invalidation requests reach the view.
            if (a.hasValue(R.styleable.LSCView_backgroundDrawable)) {
                backgroundDrawable = a.getDrawable(R.styleable.LSCView_backgroundDrawable);
                backgroundDrawable.setCallback(this);
            }

            dividerColor = a.getColor(R.styleable.LSCView_dividerColor, dividerColor);

            // Default color of like, share and comment
            defaultLikeColor = a.getColor(R.styleable.LSCView_defaultLikeColor, defaultLikeColor);
            defaultShareColor = a.getColor(R.styleable.LSCView_defaultShareColor, defaultShareColor);
            defaultCommentColor = a.getColor(R.styleable.LSCView_defaultCommentColor, defaultCommentColor);

            // Checked color of like, share and comment
            checkedLikeColor = a.getColor(R.styleable.LSCView_checkedLikeColor, checkedLikeColor);
            checkedShareColor = a.getColor(R.styleable.LSCView_checkedShareColor, checkedShareColor);
            checkedCommentColor = a.getColor(R.styleable.LSCView_checkedCommentColor, checkedCommentColor);
            // The default here is false, not the field's current value as with the colors, though
            // both are false.
            colorFilterEnable = a.getBoolean(R.styleable.LSCView_colorFilterEnable, false);

            if (a.hasValue(R.styleable.LSCView_likeDrawable)) {
                likeDrawable = a.getDrawable(R.styleable.LSCView_likeDrawable);
                likeDrawable.setCallback(this);
            }

            if (a.hasValue(R.styleable.LSCView_shareDrawable)) {
                shareDrawable = a.getDrawable(R.styleable.LSCView_shareDrawable);
                shareDrawable.setCallback(this);
            }

            if (a.hasValue(R.styleable.LSCView_commentDrawable)) {
                commentDrawable = a.getDrawable(R.styleable.LSCView_commentDrawable);
                commentDrawable.setCallback(this);
            }

            if (a.hasValue(R.styleable.LSCView_likeCheckedDrawable)) {
                likeCheckedDrawable = a.getDrawable(R.styleable.LSCView_likeCheckedDrawable);
                likeCheckedDrawable.setCallback(this);
            }

            if (a.hasValue(R.styleable.LSCView_shareCheckedDrawable)) {
                shareCheckedDrawable = a.getDrawable(R.styleable.LSCView_shareCheckedDrawable);
                shareCheckedDrawable.setCallback(this);
            }

            if (a.hasValue(R.styleable.LSCView_commentCheckedDrawable)) {
                commentCheckedDrawable = a.getDrawable(R.styleable.LSCView_commentCheckedDrawable);
                commentCheckedDrawable.setCallback(this);
            }

            // These flags and counts are only stored here. refreshLikeState and its siblings later
            // drop a checked flag whose count is zero, so checkedLike=true with likeCount=0 ends
            // up unchecked.
            checkedLike = a.getBoolean(R.styleable.LSCView_checkedLike, false);
            checkedShare = a.getBoolean(R.styleable.LSCView_checkedShare, false);
            checkedComment = a.getBoolean(R.styleable.LSCView_checkedComment, false);
            likeCount = a.getInt(R.styleable.LSCView_likeCount, 0);
            shareCount = a.getInt(R.styleable.LSCView_shareCount, 0);
            commentCount = a.getInt(R.styleable.LSCView_commentCount, 0);

            likeCountTextColor = a.getColor(R.styleable.LSCView_likeCountTextColor, likeCountTextColor);
            shareCountTextColor = a.getColor(R.styleable.LSCView_shareCountTextColor, shareCountTextColor);
            commentCountTextColor = a.getColor(R.styleable.LSCView_commentCountTextColor, commentCountTextColor);

            headDividerEnable = a.getBoolean(R.styleable.LSCView_headDividerEnable, headDividerEnable);

            //Inflate layout
            setOrientation(HORIZONTAL);
            setGravity(android.view.Gravity.CENTER_VERTICAL);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot=true adds the layout's children directly to this LinearLayout. That is
            // what lets the findViewById calls below find them, so it must come first.
            inflater.inflate(R.layout.lrc_view, this, true);

            // Background color and background drawable
            setBackgroundColor(backgroundColor);
            if (backgroundDrawable != null) {
                setBackground(backgroundDrawable);
            }

            likeImage = (AppCompatImageView) findViewById(R.id.lrc_img_like);
            shareImage = (AppCompatImageView) findViewById(R.id.lrc_img_share);
            commentImage = (AppCompatImageView) findViewById(R.id.lrc_img_comment);

            // clickListener is a field initializer, so it already exists when this
            // constructor-time code attaches it.
            likeImage.setOnClickListener(clickListener);
            shareImage.setOnClickListener(clickListener);
            commentImage.setOnClickListener(clickListener);

            likeCountText = (TextView) findViewById(R.id.lrc_tv_like_count);
            shareCountText = (TextView) findViewById(R.id.lrc_tv_share_count);
            commentCountText = (TextView) findViewById(R.id.lrc_tv_comment_count);
            dividerView = findViewById(R.id.lrc_divider0);

            likeCountText.setOnClickListener(clickListener);
            shareCountText.setOnClickListener(clickListener);
            commentCountText.setOnClickListener(clickListener);

            // Runs only after every child view is found. Share's oval reads likeCount and
            // commentCount, which were both set from attributes above, so it is correct before
            // refreshCommentState runs.
            refreshLikeState();
            refreshShareState();
            refreshCommentState();
            updateDividerVisibility();
        } finally {
            a.recycle();
        }
    }

    /**
     * One listener serves all six views and dispatches on view id. A tap before setCallback is
     * called is ignored.
     */
    private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.lrc_img_like) {
                if (callback != null) {
                    callback.onLikeClick();
                }
            } else if (id == R.id.lrc_img_share) {
                if (callback != null) {
                    callback.onShareClick();
                }
            } else if (id == R.id.lrc_img_comment) {
                if (callback != null) {
                    callback.onCommentClick();
                }
            } else if (id == R.id.lrc_tv_like_count) {
                if (callback != null) {
                    callback.onLikeCountClick();
                }
            } else if (id == R.id.lrc_tv_share_count) {
                if (callback != null) {
                    callback.onShareCountClick();
                }
            } else if (id == R.id.lrc_tv_comment_count) {
                if (callback != null) {
                    callback.onCommentCountClick();
                }
            }
        }

    };

    private void updateDividerVisibility() {
        // GONE, not INVISIBLE, so a hidden divider takes no space in the row.
        dividerView.setVisibility(headDividerEnable ? VISIBLE : GONE);
    }

    /**
     * Writes the flag, the image and the tint together, keeping checkedLike in step with what is
     * drawn. The setters below follow the same pattern.
     */
    private void setLikeChecked() {
        checkedLike = true;
        likeImage.setImageDrawable(likeCheckedDrawable);
        if (colorFilterEnable) {
            likeImage.setColorFilter(checkedLikeColor);
        } else {
            likeImage.clearColorFilter();
        }
    }

    private void setLikeUnchecked() {
        checkedLike = false;
        likeImage.setImageDrawable(likeDrawable);
        if (colorFilterEnable) {
            likeImage.setColorFilter(defaultLikeColor);
        } else {
            likeImage.clearColorFilter();
        }
    }

    private void setShareChecked() {
        checkedShare = true;
        shareImage.setImageDrawable(shareCheckedDrawable);
        if (colorFilterEnable) {
            shareImage.setColorFilter(checkedShareColor);
        } else {
            shareImage.clearColorFilter();
        }
    }

    private void setShareUnchecked() {
        checkedShare = false;
        shareImage.setImageDrawable(shareDrawable);
        if (colorFilterEnable) {
            shareImage.setColorFilter(defaultShareColor);
        } else {
            shareImage.clearColorFilter();
        }
    }

    /**
     * Loads the animation on first use and reuses the same instance for every later toggle.
     */
    private Animation getLikeAnimation() {
        if (likeAnimation == null) {
            likeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_like);
        }

        return likeAnimation;
    }

    private void setCommentChecked() {
        checkedComment = true;
        commentImage.setImageDrawable(commentCheckedDrawable);
        if (colorFilterEnable) {
            commentImage.setColorFilter(checkedCommentColor);
        } else {
            commentImage.clearColorFilter();
        }
    }

    private void setCommentUnchecked() {
        checkedComment = false;
        commentImage.setImageDrawable(commentDrawable);
        if (colorFilterEnable) {
            commentImage.setColorFilter(defaultCommentColor);
        } else {
            commentImage.clearColorFilter();
        }
    }

    /**
     * Re-applies the count first, which clamps it. The icon then shows checked only if the flag is
     * set and the count is positive, and otherwise setLikeUnchecked resets the flag to false.
     */
    private void refreshLikeState() {
        setLikeCount(likeCount);
        if (checkedLike && likeCount > 0) {
            setLikeChecked();
        } else {
            setLikeUnchecked();
        }
    }

    private void refreshShareState() {
        setShareCount(shareCount);
        // Both operands are evaluated here, but the result matches the like and comment versions:
        // checked only when flagged and the count is above zero.
        if (checkedShare & shareCount > 0) {
            setShareChecked();
        } else {
            setShareUnchecked();
        }
    }

    private void refreshCommentState() {
        setCommentCount(commentCount);
        if (checkedComment && commentCount > 0) {
            setCommentChecked();
        } else {
            setCommentUnchecked();
        }
    }

    /**
     * Re-runs the comment and share count setters because their leading ovals depend on whether
     * likeCount is positive. Changing likes from 0 to 1 must add those ovals.
     */
    public final void checkLike(int likeCount) {
        setLikeChecked();
        setLikeCount(likeCount);
        setCommentCount(commentCount);
        setShareCount(shareCount);
    }

    /**
     * Only share is re-run, because the comment oval depends on likes alone while the share oval
     * also depends on commentCount.
     */
    public final void checkComment(long commentCount) {
        setCommentChecked();
        setCommentCount(commentCount);
        setShareCount(shareCount);
    }

    public final boolean toggleLike() {
        checkedLike = !checkedLike;
        // Example: unchecked with 5 likes becomes checked with 6. Checked with 6 becomes unchecked
        // with 5. Unchecking at 0 stays at 0 instead of going to -1. A newly checked like always
        // has a count of at least 1, so refreshLikeState keeps it checked.
        this.likeCount = checkedLike ? likeCount + 1 : getLikeCount() > 0 ? likeCount - 1 : 0;
        refreshLikeState();
        // Comment and share are refreshed because the like count change can add or remove their
        // leading ovals.
        refreshCommentState();
        refreshShareState();

        // Animating
        animating = true;
        // The listener is removed so that repeated taps during the animation do not reach
        // onLikeClick. It stays detached until endLikeAnimation is called.
        likeImage.setOnClickListener(null);
        likeImage.startAnimation(getLikeAnimation());

        return checkedLike;
    }

    public final void uncheckLike(int likeCount) {
        setLikeUnchecked();
        setLikeCount(likeCount);
        setCommentCount(commentCount);
        setShareCount(shareCount);
    }

    public final void uncheckComment(long commentCount) {
        setCommentUnchecked();
        setCommentCount(commentCount);
        setShareCount(shareCount);
    }

    /**
     * Returns true only if a toggleLike animation was pending, after re-attaching the listener and
     * stopping the animation. Otherwise it changes nothing and returns false.
     */
    public final boolean endLikeAnimation() {
        if (animating) {
            likeImage.setOnClickListener(clickListener);
            animating = false;
            likeImage.clearAnimation();
            return true;
        }
        return false;
    }

    /** Ends the like animation, as endLikeAnimation, before the row is redrawn. */
    public final void resetState() {
        endLikeAnimation();
    }

    public final boolean isLiked() {
        return checkedLike;
    }

    /**
     * Share is the last label in the row, so no other separator depends on its count and nothing
     * else is refreshed.
     */
    public final void checkShare(int shareCount) {
        setShareChecked();
        setShareCount(shareCount);
    }

    public final void uncheckShare(int shareCount) {
        setShareUnchecked();
        setShareCount(shareCount);
    }

    public long getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The drawable setters only store the value. It appears at the next call that draws that icon
     * in the matching state, such as checkComment or refreshCommentState.
     */
    public void setCommentCheckedDrawable(Drawable commentCheckedDrawable) {
        this.commentCheckedDrawable = commentCheckedDrawable;
    }

    public void setCommentCount(long commentCount) {
        // Negative input is stored as 0. Below 1 the label is hidden and its text, oval and color
        // are left unchanged.
        this.commentCount = commentCount <= 0 ? 0 : commentCount;

        if (this.commentCount < 1) {
            commentCountText.setVisibility(GONE);
        } else {
            // The oval separates this label from a visible like label. Example: 3 likes and 2
            // comments gives an oval followed by the formatted count and the comment unit text,
            // while 0 likes gives the text with no oval.
            if (likeCount > 0) {
                commentCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_oval_black_24dp, 0, 0, 0);
            } else {
                commentCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            commentCountText.setVisibility(VISIBLE);
            commentCountText.setText(ViewHelper.formatCount(commentCount) + " " + ViewHelper.formatCount(getContext(), commentCount, ViewHelper.CountUnit.COMMENT));

            // Re-applies the stored color every time the label is shown.
            setCommentCountTextColor(commentCountTextColor);
        }
    }

    public void setCommentCountTextColor(int commentCountTextColor) {
        this.commentCountTextColor = commentCountTextColor;
        commentCountText.setTextColor(commentCountTextColor);
    }

    public void setCommentDrawable(Drawable commentDrawable) {
        this.commentDrawable = commentDrawable;
    }

    public void setLikeCheckedDrawable(Drawable likeCheckedDrawable) {
        this.likeCheckedDrawable = likeCheckedDrawable;
    }

    public void setLikeCount(int likeCount) {
        // Like is the first label, so it never gets a leading oval. A count of 0 or less hides the
        // label.
        this.likeCount = likeCount <= 0 ? 0 : likeCount;

        if (this.likeCount <= 0) {
            likeCountText.setVisibility(GONE);
        } else {
            likeCountText.setVisibility(VISIBLE);
            likeCountText.setText(ViewHelper.formatCount(this.likeCount) + " " + ViewHelper.formatCount(getContext(), this.likeCount, ViewHelper.CountUnit.LIKE));
            setLikeCountTextColor(likeCountTextColor);
        }
    }

    public void setLikeCountTextColor(int likeCountTextColor) {
        this.likeCountTextColor = likeCountTextColor;
        likeCountText.setTextColor(likeCountTextColor);
    }

    public void setLikeDrawable(Drawable likeDrawable) {
        this.likeDrawable = likeDrawable;
    }

    public void setShareCheckedDrawable(Drawable shareCheckedDrawable) {
        this.shareCheckedDrawable = shareCheckedDrawable;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount <= 0 ? 0 : shareCount;

        if (this.shareCount <= 0) {
            shareCountText.setVisibility(GONE);
        } else {
            // An oval appears if either earlier label (like or comment) is visible. Example: 0
            // likes, 4 comments and 2 shares still gets an oval before the share text.
            if (likeCount > 0 || commentCount > 0) {
                shareCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_oval_black_24dp, 0, 0, 0);
            } else {
                shareCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            shareCountText.setVisibility(VISIBLE);
            shareCountText.setText(ViewHelper.formatCount(this.shareCount) + " " + ViewHelper.formatCount(getContext(), this.shareCount, ViewHelper.CountUnit.SHARE));
            setShareCountTextColor(shareCountTextColor);
        }
    }

    /**
     * Updates the stored color and the label right away, even when the label is currently hidden.
     */
    public void setShareCountTextColor(int shareCountTextColor) {
        this.shareCountTextColor = shareCountTextColor;
        shareCountText.setTextColor(shareCountTextColor);
    }

    public void setShareDrawable(Drawable shareDrawable) {
        this.shareDrawable = shareDrawable;
    }

}
