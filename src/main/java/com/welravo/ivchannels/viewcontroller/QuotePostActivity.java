/*
 * Shows a preview of an existing post, lets the user add a comment (with an emoji panel) and tag
 * users, and sends the result as a repost through a loader this activity observes. setupContent
 * reads the post from the intent, builds the input controls and inflates one preview layout chosen
 * by post type; the matching holder class binds that layout as soon as it is built. Tagging runs
 * in a separate activity started with request code 100, and its returned list replaces taggedUsers
 * and redraws the tag label. Sending shows a progress dialog and keeps the screen on until
 * update() gets a CommonResponse. On success the post's counts are refreshed and stored through
 * AppUtils, and finish() returns the post as a result when the screen was opened from a profile.
 */
package com.welravo.ivchannels.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.kirusa.components.LSCView;
import com.welravo.ivchannels.R;
import com.welravo.ivchannels.config.AppConfig;
import com.welravo.ivchannels.config.AppConstants;
import com.welravo.ivchannels.loader.BloggerSearchLoader;
import com.welravo.ivchannels.pojo.BlogsItemData;
import com.welravo.ivchannels.pojo.CommonResponse;
import com.welravo.ivchannels.pojo.DiscoverUser;
import com.welravo.ivchannels.utils.AppUtils;
import com.welravo.ivchannels.viewcontroller.base.BaseActivity;
import com.welravo.lib.ui.MessageUtils;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Acts as the click and long-click listener for its own views, receives emoji taps and backspaces
 * from the emoji fragment, and observes the repost loader so that responses arrive in update().
 */
public class QuotePostActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, Observer
{

    private EditText commentInput;
    private Context context;
    private ImageView tagIcon, tagImage;
    private TextView tagLabel;
    private InputMethodManager inputMethodManager;
    /**
     * Starts empty and is replaced as a whole by the list returned from tag selection.
     * getSerializableExtra returns null when the extra is absent, which is why readers of this
     * list check for null as well as size.
     */
    private ArrayList<DiscoverUser> taggedUsers = new ArrayList<>();
    private BlogsItemData blog;
    /**
     * Observable loader that sends the repost; this activity registers as its observer at the
     * start of setupContent.
     */
    private BloggerSearchLoader requestObservable = new BloggerSearchLoader();
    private FrameLayout emojiKeyboardContainer;
    private Drawable tagDrawable, tagDrawableSelected;
    private RelativeLayout quoteItemLayout, rootLayout;
    /**
     * Read from the intent. After a successful repost it picks which AppUtils store is updated,
     * and in finish() it picks whether this post or AppUtils.getUpdatedBlog() is returned.
     */
    private boolean followStatus;
    private ImageView closeButton;
    /**
     * finish() sets a result only when this is true.
     */
    private boolean openedFromProfile = false;
    /**
     * Created once per activity instance, so every send from this screen, retries included, passes
     * the same id to repost.
     */
    private final String repostRequestId = AppUtils.newRepostRequestId();

    @Override
    public final void setupContent(final Bundle savedInstanceState) {
        try {
            requestObservable.addObserver(QuotePostActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        setContentView(R.layout.activity_quote_post);
        context = QuotePostActivity.this;
        inputMethodManager = (InputMethodManager) QuotePostActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The post arrives as a Serializable under "blog_data"; follow_status defaults to false
        // when absent.
        if (getIntent().hasExtra("blog_data")) {
            blog = (BlogsItemData) getIntent().getExtras().getSerializable("blog_data");
            followStatus = getIntent().getBooleanExtra("follow_status", false);
            if (getIntent().hasExtra("open_through_view_profile")) {
                openedFromProfile = getIntent().getBooleanExtra("open_through_view_profile", false);
            }
        } else {
            finish();
        }

        closeButton = (ImageView) findViewById(R.id.iv_close);
        quoteItemLayout = (RelativeLayout) findViewById(R.id.rl_quotes_item);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_quote_root);
        commentInput = (EditText) findViewById(R.id.et_comment_message);
        tagLabel = (TextView) findViewById(R.id.iv_add_tag);
        emojiKeyboardContainer = (FrameLayout) findViewById(R.id.ek_keyboard);

        tagDrawable = AppUtils.getDrawable(QuotePostActivity.this, R.drawable.ic_tag_single);
        tagDrawableSelected = AppUtils.getDrawable(QuotePostActivity.this, R.drawable.ic_tag_single_hvr);

        // Caps the comment at the max_quote_length integer resource and applies the emojicon
        // filter type to it.
        AppUtils.applyInputFilters(commentInput, getResources().getInteger(R.integer.max_quote_length),
                new int[]{AppUtils.InputFilterType.EMOJICONS});
        // The emoji fragment is attached now but its container is hidden at once;
        // hideEmojiKeyboard only sets it back to GONE.
        getSupportFragmentManager().beginTransaction().replace(R.id.ek_keyboard, EmojiconsFragment.newInstance(false)).commit();
        emojiKeyboardContainer.setVisibility(View.GONE);
        AppUtils.setupKeyboardLayout(rootLayout, emojiKeyboardContainer);

        // With the list still empty this shows the plain tag icon, and buildTaggedText returns
        // null for the label text.
        updateTagLabel();

        closeButton.setOnClickListener(this);
        findViewById(R.id.iv_send).setOnClickListener(this);
        commentInput.setOnClickListener(this);
        commentInput.setOnLongClickListener(this);
        tagLabel.setOnClickListener(this);

        commentInput.setHint(R.string.type_to_comment);
        // Type codes: "t" text, "i" and "a" share one layout, "v" video. Any other code leaves
        // view null, so no preview is added. Each holder binds the post inside its constructor and
        // is not kept. The layout is inflated with attachToRoot false, so addView below is needed
        // to show it.
        View view = null;
        switch (blog.getBlogType()) {
            //Text Blog
            case "t":
                view = QuotePostActivity.this.getLayoutInflater().inflate(R.layout.item_text_blog, quoteItemLayout, false);
                new TextBlogHolder(view);
                break;

            case "i":
            case "a":

                view = QuotePostActivity.this.getLayoutInflater().inflate(R.layout.item_image_audio_text_blog, quoteItemLayout, false);
                new AudioImageHolder(view, blog.getBlogType());
                break;

            case "v":

                view = QuotePostActivity.this.getLayoutInflater().inflate(R.layout.item_video_text_blog, quoteItemLayout, false);
                new VideoBlogHolder(view);
                break;
        }
        if (view != null) {
            quoteItemLayout.addView(view);
        }
    }

    @Override
    public final void onEmojiconClicked(final Emojicon emojicon) {
        EmojiconsFragment.input(commentInput, emojicon);
    }

    // Shows the tag icon state and the summary of tagged users.
    private void updateTagLabel() {
        // The highlighted icon is used when at least one user is tagged.
        Drawable drawable;
        if ((taggedUsers != null) && (taggedUsers.size() > 0)) {
            drawable = tagDrawableSelected;
        } else {
            drawable = tagDrawable;
        }
        tagLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        AppUtils.setSpannedText(tagLabel, buildTaggedText());
    }

    @Override
    public void finish() {
        // When opened from a profile, the result carries the post under "blog_data". With
        // followStatus it is this activity's own blog object, which update() has already changed
        // after a successful repost; otherwise it is AppUtils.getUpdatedBlog(), added only when
        // non-null. The extra keyed by the quote_post string marks that the result came from this
        // screen.
        if (openedFromProfile) {
            Intent i = new Intent();
            if (followStatus) {
                i.putExtra("blog_data", blog);
            } else {
                if (AppUtils.getUpdatedBlog() != null)
                    i.putExtra("blog_data", AppUtils.getUpdatedBlog());
            }
            i.putExtra(QuotePostActivity.this.getString(R.string.quote_post), true);
            setResult(AppConfig.RESULT_BLOG_UPDATED, i);
        }

        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the tag-selection launch in onClick; the returned list replaces
        // the current one entirely.
        if ((data != null) && (resultCode == Activity.RESULT_OK)) {
            if (requestCode == 100) {
                taggedUsers = (ArrayList<DiscoverUser>) data.getSerializableExtra("discover_data_list");
                updateTagLabel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel if it is open, and only a second press leaves the
        // screen.
        if (emojiKeyboardContainer.getVisibility() == View.VISIBLE) {
            hideEmojiKeyboard();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Builds a label from the first tagged name, an optional "and" part, an optional second name
     * or count, and the is/are-tagged string. Names and counts are coloured black and the joining
     * words grey, using spans whose bounds are the running lengths of the joined parts. With three
     * users whose first is "Ann", the text is "Ann ", then the and-string, then "2 " plus the
     * lower-cased others-string, then the are-tagged string. Returns null when nobody is tagged.
     */
    private SpannableString buildTaggedText() {
        String others = "";
        String labelText;
        StringBuilder builder;
        if ((taggedUsers != null) && (taggedUsers.size() > 0)) {
            SpannableString taggedText = new SpannableString("");
            final int strongColor = ResourcesCompat.getColor(context.getResources(), R.color.black, null);
            final int lightColor = ResourcesCompat.getColor(context.getResources(), R.color.gray, null);
            final String name = taggedUsers.get(0).getUserName() + " ";

            String and = "";
            if (taggedUsers.size() > 2) {
                and = getString(R.string.and) + " ";
                builder = new StringBuilder();
                // The count excludes the first user, whose name is already shown, so four tagged
                // users give 3.
                others = builder.append(taggedUsers.size() - 1).append(" ").append(getString(R.string.others).toLowerCase()).append(" ").toString();
            } else if (taggedUsers.size() > 1) {
                and = getString(R.string.and) + " ";
                builder = new StringBuilder();
                others = builder.append(taggedUsers.get(1).getUserName()).append(" ").toString();
            }

            if (taggedUsers.size() > 1) {
                labelText = QuotePostActivity.this.getString(R.string.are_tagged);
            } else {
                labelText = QuotePostActivity.this.getString(R.string.is_tagged);
            }
            taggedText = new SpannableString(name + and + others + labelText);
            // name always ends in a space, so it is never empty and the first span is always
            // applied.
            if (!TextUtils.isEmpty(name)) {
                taggedText.setSpan(new ForegroundColorSpan(strongColor), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(and)) {
                taggedText.setSpan(new ForegroundColorSpan(lightColor), name.length(), (name + and).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(others)) {
                taggedText.setSpan(new ForegroundColorSpan(strongColor), (name + and).length(), (name + and + others).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(labelText)) {
                taggedText.setSpan(new ForegroundColorSpan(lightColor), (name + and + others).length(), (name + and + others + labelText).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return taggedText;
        }

        return null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; views with other ids do nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.iv_send:
                sendQuote();
                break;

            case R.id.iv_add_tag:
                // Both the soft keyboard and the emoji panel are closed before the tag picker
                // opens. The current list goes out under the same key the result is read back
                // from.
                AppUtils.hideKeyboard(this);
                hideEmojiKeyboard();
                Intent discoverIntent = new Intent(context, TagSelectionActivity.class);
                discoverIntent.putExtra("discover_data_list", taggedUsers);
                startActivityForResult(discoverIntent, 100);
                break;

            case R.id.et_comment_message:
                // A tap on the comment field hides the emoji panel when the soft keyboard is
                // taking input.
                if (inputMethodManager.isAcceptingText()) {
                    hideEmojiKeyboard();
                }
                break;
        }
    }


    // Reposts the post with the comment and the tagged bloggers; the answer comes to update as 101.
    private void sendQuote() {
        // Without a network only a message is shown: no progress dialog, no keep-screen-on and no
        // request.
        if (!AppUtils.isNetworkAvailable(context)) {
            showMessageIfResumed(getString(R.string.string_check_internet_connection));
            return;
        }
        AppUtils.hideKeyboard(this);
        hideEmojiKeyboard();
        // Keep-screen-on stays set until update() receives a CommonResponse.
        quoteItemLayout.setKeepScreenOn(true);
        MessageUtils.showProgress(context, getString(R.string.string_re_posting));
        // The comment is sent exactly as typed, which may be an empty string, together with the
        // current tagged list.
        requestObservable.repost(repostRequestId, blog.getBlogId(), commentInput.getText().toString(), taggedUsers);
    }

    @Override
    public void onEmojiconBackspaceClicked(final View view) {
        EmojiconsFragment.backspace(commentInput);
    }

    private void hideEmojiKeyboard() {
        emojiKeyboardContainer.setVisibility(View.GONE);
    }

    /**
     * Inner class, so it reads the enclosing activity's blog. It finds the header views shared by
     * all three preview layouts.
     */
    public class BloggerHolder {
        public CircleImageView sharerImage;
        public TextView sharerLabel, nameText, timeLocationText;
        public RelativeLayout bloggerLayout;
        public CircleImageView profileImage;
        public LSCView lscView;

        public BloggerHolder(View view) {
            bloggerLayout = (RelativeLayout) view.findViewById(R.id.rl_blogger_details);
            profileImage = (CircleImageView) view.findViewById(R.id.civ_profile_pic);
            nameText = (TextView) view.findViewById(R.id.tv_display_name);
            timeLocationText = (TextView) view.findViewById(R.id.tv_time_location);
            sharerImage = (CircleImageView) view.findViewById(R.id.civ_sharer_profile_pic);
            sharerLabel = (TextView) view.findViewById(R.id.tv_sharer_display_label);
            lscView = (LSCView) view.findViewById(R.id.lsc_view);
        }

        /**
         * Shows the post author's name and formatted date. It hides the author picture and shows
         * the current user's own picture and label from AppConfig in the sharer slot instead. The
         * cast below requires rl_blogger_details to sit inside a FrameLayout in every preview
         * layout; otherwise it throws ClassCastException.
         */
        public void bindBloggerHeader() {
            AppUtils.setText(nameText, blog.getBloggerName());
            AppUtils.setText(timeLocationText, AppUtils.formatBlogDate(blog.getBlogDate()));

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bloggerLayout.getLayoutParams();
            layoutParams.leftMargin = (int) QuotePostActivity.this.getResources().getDimension(R.dimen.activity_horizontal_margin);
            bloggerLayout.setLayoutParams(layoutParams);
            profileImage.setVisibility(View.GONE);

            AppUtils.loadProfileImage(AppConfig.getProfilePicLocalUrl(), AppConfig.getProfilePicServerUrl(), sharerImage);
            AppUtils.setText(sharerLabel, AppConfig.getDisplayLabel());

            // Each of like, share and comment is drawn checked or unchecked from the matching self
            // flag, with its count.
            if (blog.isSelfLiked()) {
                lscView.checkLike(blog.getLikeCnt());
            } else {
                lscView.uncheckLike(blog.getLikeCnt());
            }
            if (blog.isSelfShared()) {
                lscView.checkShare(blog.getShareCnt());
            } else {
                lscView.uncheckShare(blog.getShareCnt());
            }
            if (blog.isSelfCommented()) {
                lscView.checkComment(blog.getCommentCnt());
            } else {
                lscView.uncheckComment(blog.getCommentCnt());
            }
        }
    }

    /**
     * Its constructor calls bindBloggerHeader only after finding its own views, because the
     * override below uses textBackground and textBlog.
     */
    public final class TextBlogHolder extends BloggerHolder {
        public ImageView textBackground;
        public TextView textBlog;

        public TextBlogHolder(View view) {
            super(view);
            textBackground = (ImageView) view.findViewById(R.id.iv_text_background);
            textBlog = (TextView) view.findViewById(R.id.tv_text_blog);
            bindBloggerHeader();
        }

        @Override
        public final void bindBloggerHeader() {
            super.bindBloggerHeader();
            AppUtils.loadPic(blog.getPicLocalUrl(), blog.getPicServerUrl(), textBackground, R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image, false);
            AppUtils.setText(textBlog, blog.getTextBlog());
        }
    }

    /**
     * Does not override bindBloggerHeader. It calls the base binding directly and then binds by
     * the type code passed in.
     */
    public final class AudioImageHolder extends BloggerHolder {
        public ImageView audioImage, annotationImage;
        public TextView textAnnotation;

        public AudioImageHolder(View view, String blogType) {
            super(view);
            audioImage = (ImageView) view.findViewById(R.id.iv_audio_blog);
            annotationImage = (ImageView) view.findViewById(R.id.iv_image_annotation);
            textAnnotation = (TextView) view.findViewById(R.id.tv_text_annotation);
            super.bindBloggerHeader();
            // For "i" the image server URL is used, falling back to the pic server URL when it is
            // empty. The audio icon is VISIBLE only when an audio URL exists, and is otherwise
            // INVISIBLE, so it keeps its space. For "a" the post picture is loaded instead and the
            // audio icon keeps its layout visibility.
            if (blogType.equalsIgnoreCase("i")) {
                AppUtils.loadImage(blog.getImageLocalUrl(), TextUtils.isEmpty(blog.getImageServerUrl()) ? blog.getPicServerUrl() : blog.getImageServerUrl(),
                        annotationImage, R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image);
                if (!TextUtils.isEmpty(blog.getTextAnnotation())) {
                    textAnnotation.setVisibility(View.VISIBLE);
                    AppUtils.setText(textAnnotation, blog.getTextAnnotation());
                } else {
                    textAnnotation.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(blog.getAudioServerUrl())) {
                    audioImage.setVisibility(View.VISIBLE);
                } else {
                    audioImage.setVisibility(View.INVISIBLE);
                }
            } else {
                AppUtils.loadPic(blog.getPicLocalUrl(), blog.getPicServerUrl(),
                        annotationImage, R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image, false);
                if (!TextUtils.isEmpty(blog.getTextAnnotation())) {
                    textAnnotation.setVisibility(View.VISIBLE);
                    AppUtils.setText(textAnnotation, blog.getTextAnnotation());
                } else {
                    textAnnotation.setVisibility(View.GONE);
                }
            }
        }
    }

    public final class VideoBlogHolder extends BloggerHolder {
        public ImageView videoImage, thumbnailImage;
        public TextView textAnnotation;

        /**
         * Like TextBlogHolder, its views are found before bindBloggerHeader runs, because the
         * override reads thumbnailImage and textAnnotation.
         */
        public VideoBlogHolder(View view) {
            super(view);
            videoImage = (ImageView) view.findViewById(R.id.iv_video_blog);
            thumbnailImage = (ImageView) view.findViewById(R.id.iv_video_thumbnail);
            textAnnotation = (TextView) view.findViewById(R.id.tv_text_annotation);
            bindBloggerHeader();
        }

        @Override
        public final void bindBloggerHeader() {
            super.bindBloggerHeader();
            // The thumbnail uses the same fallback as image posts: the pic server URL when the
            // image server URL is empty.
            AppUtils.loadImage(blog.getImageLocalUrl(), TextUtils.isEmpty(blog.getImageServerUrl()) ? blog.getPicServerUrl() : blog.getImageServerUrl(),
                    thumbnailImage, R.drawable.ic_empty_bg_image, R.drawable.ic_empty_bg_image);
            if (!TextUtils.isEmpty(blog.getTextAnnotation())) {
                textAnnotation.setVisibility(View.VISIBLE);
                AppUtils.setText(textAnnotation, blog.getTextAnnotation());
            } else {
                textAnnotation.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the EditText's own long-press
        // handling still runs.
        if ((v.getId() == R.id.et_comment_message) && (inputMethodManager.isAcceptingText())) {
            hideEmojiKeyboard();
        }
        return false;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The progress dialog is hidden for every notification, but keep-screen-on is cleared only
        // when the data is a CommonResponse.
        MessageUtils.hideProgress();
        if (!(data instanceof CommonResponse)) {
            return;
        }
        quoteItemLayout.setKeepScreenOn(false);
        CommonResponse response = (CommonResponse) data;
        if (!response.isError()) {
            // Only request code 101, the repost, is handled; other codes are ignored on both the
            // success and error paths.
            switch (response.getRequestCode()) {
                case 101:
                    JSONObject jsonResponse = response.getJsonObject();
                    if (AppUtils.isSuccess(jsonResponse)) {
                        commentInput.setText(null);

                        // Counts arrive as Long values and are narrowed to int with intValue.
                        blog.setLikeCnt(AppUtils.getLongValue(jsonResponse, AppConstants.KEY_LIKE_COUNT).intValue());
                        blog.setShareCnt(AppUtils.getLongValue(jsonResponse, AppConstants.KEY_SHARE_COUNT).intValue());
                        blog.setCommentCnt(AppUtils.getLongValue(jsonResponse, AppConstants.KEY_COMMENT_COUNT).intValue());
                        // The post is marked as shared by the user, then written to the followed
                        // or unfollowed store according to followStatus.
                        blog.setIsSelfShared(true);
                        if (followStatus) {
                            AppUtils.updateFollowedBlog(blog);
                        } else {
                            AppUtils.updateUnfollowedBlog(blog);
                        }
                        showMessageIfResumed(getString(R.string.message_repost));
                        // Closing here runs finish(), which returns the updated post when the
                        // screen was opened from a profile.
                        finish();
                    } else {
                        String errorMessage = AppUtils.getErrorMessage(jsonResponse);
                        showMessageIfResumed(errorMessage);
                        // When the server message means the post no longer exists, the local copy
                        // is deleted by id and the screen closes. Any other failure keeps the
                        // screen open, so a later send reuses the same request id.
                        if (AppUtils.isBlogUnavailable(errorMessage)) {
                            AppUtils.deleteBlogs(new Long[]{blog.getBlogId()});
                            finish();
                        }
                    }
                    break;
            }
        } else {
            switch (response.getRequestCode()) {
                case 101:
                    // A transport failure only shows the message derived from the Volley error;
                    // the screen stays open.
                    showMessageIfResumed(AppUtils.getVolleyErrorMessage(response.getVolleyError()));
                    break;
            }
        }
    }
}
