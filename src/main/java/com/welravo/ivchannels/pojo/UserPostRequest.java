/*
 * Holds one user post being composed and passes it between components as a Parcelable. A post has
 * a message type, a text annotation, local paths to audio (plus a PCM copy), video and image
 * files, a duration and a video thumbnail. The setters for audio path, duration, image path, video
 * path and thumbnail also switch typeDecision on, while the text, message type and PCM path
 * setters leave it alone. writeToParcel and the private Parcel constructor must keep the same
 * field order, because the parcel stores values by position, not by name.
 */
package com.welravo.ivchannels.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserPostRequest implements Parcelable {

    /**
     * The platform looks up this raw Creator to rebuild instances from a parcel.
     */
    public  static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new UserPostRequest(in);
        }

        @Override
        public Object[] newArray(int size) {
            // A negative size is clamped to zero, so the result is an empty array and no
            // NegativeArraySizeException is thrown.
            return new UserPostRequest[Math.max(size, 0)];
        }
    };
    private String msg_typ;
    private String text_annotation;
    private String audio_local_path;
    private String audio_local_pcm_path;
    private String video_local_path;
    private String image_local_path;
    private String audio_vidio_duration;
    private String video_thumnail_image;
    private boolean typeDecision;

    public UserPostRequest() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; any non-zero byte comes back
     * as typeDecision true.
     */
    private UserPostRequest(Parcel in) {
        this.msg_typ = in.readString();
        this.text_annotation = in.readString();
        this.audio_local_path = in.readString();
        this.audio_local_pcm_path = in.readString();
        this.video_local_path = in.readString();
        this.image_local_path = in.readString();
        this.audio_vidio_duration = in.readString();
        this.video_thumnail_image = in.readString();
        this.typeDecision = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public String getAudio_local_path() {
        return this.audio_local_path;
    }

    public String getAudio_local_pcm_path() {
        return this.audio_local_pcm_path;
    }

    public String getAudio_vidio_duration() {
        return this.audio_vidio_duration;
    }

    public String getImage_local_path() {
        return this.image_local_path;
    }

    public String getMsg_typ() {
        return this.msg_typ;
    }

    public String getText_annotation() {
        return this.text_annotation;
    }

    public String getVideo_local_path() {
        return this.video_local_path;
    }

    public String getVideo_thumnail_image() {
        return this.video_thumnail_image;
    }

    /**
     * A post counts as empty only when text, audio path and video path are all null or empty; for
     * example a post with only image_local_path set still returns true.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.text_annotation) && TextUtils.isEmpty(this.audio_local_path) && TextUtils.isEmpty(this.video_local_path);
    }

    public boolean isTypeDecision() {
        return this.typeDecision;
    }

    public void setAudio_local_path(String audio_local_path) {
        // The flag is set even when the value is null, so clearing a path does not reset
        // typeDecision.
        this.typeDecision = true;
        this.audio_local_path = audio_local_path;
    }

    public void setAudio_local_pcm_path(String audio_local_pcm_path) {
        this.audio_local_pcm_path = audio_local_pcm_path;
    }

    public void setAudio_vidio_duration(String audio_vidio_duration) {
        this.typeDecision = true;
        this.audio_vidio_duration = audio_vidio_duration;
    }

    public void setImage_local_path(String image_local_path) {
        this.typeDecision = true;
        this.image_local_path = image_local_path;
    }

    public void setMsg_typ(String msg_typ) {
        this.msg_typ = msg_typ;
    }

    public void setText_annotation(String text_annotation) {
        this.text_annotation = text_annotation;
    }

    public void setTypeDecision(boolean typeDecision) {
        this.typeDecision = typeDecision;
    }

    public void setVideo_local_path(String video_local_path) {
        this.typeDecision = true;
        this.video_local_path = video_local_path;
    }

    public void setVideo_thumnail_image(String video_thumnail_image) {
        this.typeDecision = true;
        this.video_thumnail_image = video_thumnail_image;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg_typ);
        dest.writeString(this.text_annotation);
        dest.writeString(this.audio_local_path);
        dest.writeString(this.audio_local_pcm_path);
        dest.writeString(this.video_local_path);
        dest.writeString(this.image_local_path);
        dest.writeString(this.audio_vidio_duration);
        dest.writeString(this.video_thumnail_image);
        // The boolean is written as a single byte, 1 or 0, which matches the non-zero check on
        // read.
        dest.writeByte(this.typeDecision ? (byte) 1 : (byte) 0);
    }
}
