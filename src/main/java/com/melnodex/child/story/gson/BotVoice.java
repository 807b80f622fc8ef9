/*
 * Parcelable bundle of voice settings: a source code, an id, pitch, volume and speed multipliers,
 * and a wel string. It can be passed between Android components, and the field order written to
 * the parcel must match the order the parcel constructor reads.
 */
package com.melnodex.child.story.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class BotVoice implements Parcelable {
    private int src;
    private String id; //音色号
    /**
     * The defaults of 1 and the empty wel apply only through the no-arg constructor; the other
     * constructors overwrite every field.
     */
    private double pitch = 1; //音调
    private double volume = 1; //音量
    private double speed = 1; //语速
    private String wel = "";
    public BotVoice() {
    }

    public BotVoice(int src, String id, double pitch, double volume, double speed, String wel) {
        this.src = src;
        this.id = id;
        this.pitch = pitch;
        this.volume = volume;
        this.speed = speed;
        this.wel = wel;
    }

    public String getId() {
        return id;
    }

    public double getPitch() {
        return pitch;
    }

    public double getSpeed() {
        return speed;
    }

    public int getSrc() {
        return src;
    }

    public double getVolume() {
        return volume;
    }

    public String getWel() {
        return wel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setWel(String wel) {
        this.wel = wel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is src, id, pitch, volume, speed, wel. Changing it without changing the
        // reader shifts every later field.
        dest.writeInt(src);
        dest.writeString(id);
        dest.writeDouble(pitch);
        dest.writeDouble(volume);
        dest.writeDouble(speed);
        dest.writeString(wel);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected BotVoice(Parcel in) {
        this.src = in.readInt();
        this.id = in.readString();
        this.pitch = in.readDouble();
        this.volume = in.readDouble();
        this.speed = in.readDouble();
        this.wel = in.readString();
    }

    /**
     * Android requires a public static field named CREATOR to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<BotVoice> CREATOR = new Parcelable.Creator<BotVoice>() {
        @Override
        public BotVoice createFromParcel(Parcel source) {
            return new BotVoice(source);
        }

        @Override
        public BotVoice[] newArray(int size) {
            return new BotVoice[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
}
