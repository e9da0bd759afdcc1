/*
 * Runs one crop from start to result. newInstance stores the input and output Uris and the square
 * flag as arguments; onCreateView decodes the picture through read and builds the layout in code,
 * a CropView above a row of cancel and done buttons. CropView keeps two rectangles in view pixels,
 * where the picture is drawn and the frame; touches change only the frame, and crop maps the frame
 * back into picture pixels for save. Every outcome goes through finish to the hosting
 * ImageCropActivity.
 */
package com.welravo.ivchannels.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welravo.ivchannels.R;
import com.welravo.ivchannels.viewcontroller.ImageCropActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the picture at the input Uri, turned upright by its EXIF orientation: a frame over the
 * picture (square for a profile picture, else the whole picture at first) is moved by dragging
 * inside it and resized by dragging its lower right corner. Done writes the framed part as a JPEG
 * to the output Uri; cancel, or a picture that can't be read or written, answers as not cropped.
 */
public class CropFragment extends Fragment {

    private static final String KEY_INPUT = "input_uri", KEY_OUTPUT = "output_uri", KEY_PROFILE = "is_profile";
    /** The longest side a picture is read with, to keep its memory small. */
    private static final int MAX_SIDE = 2048;

    /**
     * Set only when the picture was decoded; the done button exists only then.
     */
    private CropView cropView;

    public static CropFragment newInstance(Uri inputUri, Uri outputUri, boolean isProfile) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_INPUT, inputUri);
        args.putParcelable(KEY_OUTPUT, outputUri);
        args.putBoolean(KEY_PROFILE, isProfile);
        CropFragment fragment = new CropFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final Uri input = getArguments().getParcelable(KEY_INPUT);
        // The Uri is read by its path as a file, so it must name one.
        Bitmap picture = input == null ? null : read(input.getPath());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (picture == null) {
            // Posted so the result is sent after onCreateView returns, instead of from inside it.
            root.post(new Runnable() {
                @Override
                public void run() {
                    finish(false, input);
                }
            });
            return root;
        }
        cropView = new CropView(context, picture, getArguments().getBoolean(KEY_PROFILE));
        // Height 0 with weight 1 lets the crop view take all the room the button row leaves.
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false, input);
            }
        });
        Button done = new Button(context);
        done.setText(R.string.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri output = getArguments().getParcelable(KEY_OUTPUT);
                boolean saved = output != null && save(cropView.crop(), output.getPath());
                // A missing output or a failed save answers with the input Uri and not cropped,
                // like cancel.
                finish(saved, saved ? output : input);
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return root;
    }

    private void finish(boolean cropped, Uri uri) {
        // The result reaches only an ImageCropActivity host; any other host gets nothing.
        if (getActivity() instanceof ImageCropActivity) {
            ((ImageCropActivity) getActivity()).finishWithResult(cropped, uri);
        }
    }

    /** The picture at the path, scaled down to MAX_SIDE and turned upright; null if unreadable. */
    private static Bitmap read(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass reads only the size into bounds and decodes no pixels.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while halving again would still leave the longest side at or
        // above MAX_SIDE, so the decoded side stays below twice that: a 5000 by 3000 picture gets
        // 2 (2500 is still at or above 2048, 1250 is not) and decodes at 2500 by 1500. An
        // unreadable file reports no size, so the loop is skipped and the decode below returns
        // null.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three plain rotations turn the picture; other orientation values leave it
            // as decoded.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            // no EXIF: shown as decoded
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A quarter turn swaps width and height; filtering smooths the turned pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static boolean save(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Quality 90; the result is what compress reports, and an error opening, writing or
            // closing the file gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The picture with the crop frame over it; outside the frame it is shaded. */
    static final class CropView extends View {

        /**
         * Drag modes; 0 means no drag.
         */
        private static final int MOVE = 1, RESIZE = 2;

        private final Bitmap picture;
        private final boolean square;
        /**
         * Where the picture is drawn, in view pixels, fitted and centred.
         */
        private final RectF shown = new RectF();
        /**
         * The crop frame in the same pixels, kept inside shown by the touch handling.
         */
        private final RectF frame = new RectF();
        private final Paint shade = new Paint();
        private final Paint border = new Paint();
        /**
         * 48 dp: how near the corner a touch must land to resize, and the smallest side the frame
         * can shrink to.
         */
        private final float touchSize;
        private int dragging;
        private float lastX, lastY;

        CropView(Context context, Bitmap picture, boolean square) {
            super(context);
            this.picture = picture;
            this.square = square;
            touchSize = 48 * context.getResources().getDisplayMetrics().density;
            // Black at alpha 160 of 255 darkens the picture outside the frame.
            shade.setColor(Color.argb(160, 0, 0, 0));
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the picture whole in the view: a 2000 by 1500 picture in a 1080 by 1600 view
            // takes scale 0.54 and is drawn 1080 by 810, 395 pixels from the top. A square frame
            // is then inset by (1080 - 810) / 2 = 135 on each side, giving 810 by 810 in the
            // middle.
            float scale = Math.min((float) w / picture.getWidth(), (float) h / picture.getHeight());
            float width = picture.getWidth() * scale, height = picture.getHeight() * scale;
            shown.set((w - width) / 2, (h - height) / 2, (w + width) / 2, (h + height) / 2);
            frame.set(shown);
            if (square) {
                float side = Math.min(width, height);
                frame.inset((width - side) / 2, (height - side) / 2);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(picture, null, shown, null);
            // Four bands: top and bottom span the whole width, left and right only the frame's
            // height, so no area is shaded twice.
            canvas.drawRect(shown.left, shown.top, shown.right, frame.top, shade);
            canvas.drawRect(shown.left, frame.bottom, shown.right, shown.bottom, shade);
            canvas.drawRect(shown.left, frame.top, frame.left, frame.bottom, shade);
            canvas.drawRect(frame.right, frame.top, shown.right, frame.bottom, shade);
            canvas.drawRect(frame, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The corner test comes first, so a touch near the corner resizes even inside
                    // the frame; a touch neither near it nor inside starts no drag.
                    dragging = Math.abs(x - frame.right) < touchSize && Math.abs(y - frame.bottom) < touchSize
                            ? RESIZE : frame.contains(x, y) ? MOVE : 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging == MOVE) {
                        // Clamps the step so the frame stops at the picture's edges: with 10
                        // pixels left to the right edge, a drag of 30 moves it 10.
                        float dx = Math.max(shown.left - frame.left, Math.min(shown.right - frame.right, x - lastX));
                        float dy = Math.max(shown.top - frame.top, Math.min(shown.bottom - frame.bottom, y - lastY));
                        frame.offset(dx, dy);
                    } else if (dragging == RESIZE) {
                        // The corner follows the finger but not past the picture, and the side
                        // never drops below touchSize.
                        float width = Math.max(touchSize, Math.min(shown.right, x) - frame.left);
                        float height = Math.max(touchSize, Math.min(shown.bottom, y) - frame.top);
                        if (square) {
                            // A square frame takes the larger side, capped by the room to the
                            // right and below so it stays on the picture.
                            width = height = Math.min(Math.max(width, height),
                                    Math.min(shown.right - frame.left, shown.bottom - frame.top));
                        }
                        frame.right = frame.left + width;
                        frame.bottom = frame.top + height;
                    }
                    invalidate();
                    break;
                default:
                    // Lifting or cancelling ends the drag.
                    dragging = 0;
                    break;
            }
            // Saved on every event so each move measures from the one before.
            lastX = x;
            lastY = y;
            return true;
        }

        /** The framed part of the picture, in the picture's own pixels. */
        Bitmap crop() {
            // One factor serves both axes, as the picture is drawn at its own aspect ratio.
            float scale = picture.getWidth() / shown.width();
            Rect part = new Rect(Math.round((frame.left - shown.left) * scale), Math.round((frame.top - shown.top) * scale),
                    Math.round((frame.right - shown.left) * scale), Math.round((frame.bottom - shown.top) * scale));
            // Rounding can reach one pixel past the picture; intersecting keeps the rectangle
            // inside it.
            part.intersect(0, 0, picture.getWidth(), picture.getHeight());
            // At least 1 by 1, as createBitmap needs a positive size.
            return Bitmap.createBitmap(picture, part.left, part.top, Math.max(1, part.width()), Math.max(1, part.height()));
        }
    }
}
