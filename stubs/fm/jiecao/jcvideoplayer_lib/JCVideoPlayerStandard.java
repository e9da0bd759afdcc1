/*
 * Stand-in for the video player library's standard player, which no registry serves: the
 * player with a cover image (thumbImageView), shown until the video plays, and a title line
 * (titleTextView).
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

    /** The cover image over the video surface. */
    public ImageView thumbImageView;
    /** The title line at the top. */
    public TextView titleTextView;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleTextView.setText(objects.length > 0 ? String.valueOf(objects[0]) : "");
    }

    @Override
    void setState(int state) {
        super.setState(state);
        if (state == CURRENT_STATE_PLAYING) {
            thumbImageView.setVisibility(GONE);
        } else if (state != CURRENT_STATE_PAUSE && state != CURRENT_STATE_PREPARING) {
            thumbImageView.setVisibility(VISIBLE);
        }
    }
}
