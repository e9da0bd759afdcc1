/*
 * Stand-in for the video player library's standard player, which no registry serves: the
 * player with a cover image (ag), shown until the video plays, and a title line (n).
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
    public ImageView ag;
    /** The title line at the top. */
    public TextView n;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        ag = new ImageView(context);
        ag.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(ag, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        n = new TextView(context);
        n.setTextColor(Color.WHITE);
        addView(n, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public void a(String url, int screen, Object... objects) {
        super.a(url, screen, objects);
        n.setText(objects.length > 0 ? String.valueOf(objects[0]) : "");
    }

    @Override
    void setState(int state) {
        super.setState(state);
        if (state == STATE_PLAYING) {
            ag.setVisibility(GONE);
        } else if (state != STATE_PAUSE && state != STATE_PREPARING) {
            ag.setVisibility(VISIBLE);
        }
    }
}
