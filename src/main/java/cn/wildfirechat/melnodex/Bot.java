/*
 * Holds one chat bot's profile and voice settings, created from a server CommonBean by fromBean
 * and passed between Android components as a Parcelable. The Compat getters read the optional
 * BotVoice first and fall back to the bot's own voice and audio fields, or to 1 for speed, volume
 * and pitch. writeToParcel and the Parcel constructor must write and read the same fields in the
 * same order. lastMsg and vlist are not part of that sequence, so they are null after a round
 * trip.
 */
package cn.wildfirechat.melnodex;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.BotVoice;

import java.util.List;

public class Bot implements Parcelable {
    /**
     * Android uses CREATOR to rebuild Bot instances, and arrays of them, from a Parcel through the
     * protected constructor.
     */
    public static final Creator<Bot> CREATOR = new Creator<Bot>() {
        @Override
        public Bot createFromParcel(Parcel in) {
            return new Bot(in);
        }

        @Override
        public Bot[] newArray(int size) {
            return new Bot[size];
        }
    };
    private int id;
    private String name;
    private String avatar;
    private String starpic;
    private String key;
    private String voice;
    private String welcome;
    private String pic;
    private String audio;

    /**
     * Optional; when null the Compat getters use voice, audio and the default of 1 instead.
     */
    private BotVoice botVoice;

    /**
     * Filled only through setLastMsg; neither fromBean nor parceling sets it.
     */
    private String lastMsg;

    //  该bot 支持的语音列表
    public List<BotVoice> vlist;

    /**
     * Copies every scalar field plus botVoice from the bean, while vlist and lastMsg stay null on
     * the new Bot.
     */
    public static Bot fromBean(CommonBean bean) {
        Bot bot = new Bot();
        bot.setId(bean.id);
        bot.setName(bean.name);
        bot.setAvatar(bean.avatar);
        bot.setStarpic(bean.starpic);
        bot.setKey(bean.key);
        bot.setVoice(bean.voice);
        bot.setWelcome(bean.welcome);
        bot.setPic(bean.pic);
        bot.setAudio(bean.audio);
        bot.setBotVoice(bean.botVoice);
        return bot;
    }

    public Bot() {

    }

    //   说话人ID
    public String getCompatId() {
        // Gives the BotVoice id when one is attached, otherwise the plain voice string, which may
        // itself be null.
        if (null != botVoice) {
            return botVoice.getId();
        } else {
            return voice;
        }
    }

    //    语速
    public double getCompatSpeed() {
        // Without a BotVoice the speed is 1, and volume and pitch below fall back to 1 the same
        // way.
        if (null != botVoice) {
            return botVoice.getSpeed();
        } else {
            return 1;
        }
    }

    //   音量
    public double getCompatVolume() {
        if (null != botVoice) {
            return botVoice.getVolume();
        } else {
            return 1;
        }
    }

    //   语调
    public double getCompatPitch() {
        if (null != botVoice) {
            return botVoice.getPitch();
        } else {
            return 1;
        }
    }

    /**
     * Welcome audio comes from the BotVoice's wel value when present, else from the audio field;
     * the welcome text field is never consulted here.
     */
    public String getCompatWel() {
        if (null != botVoice) {
            return botVoice.getWel();
        } else {
            return audio;
        }
    }

    /**
     * The order of these writes is the order the Parcel constructor reads them back, so adding a
     * field means changing both places together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(avatar);
        parcel.writeString(starpic);
        parcel.writeString(key);
        parcel.writeString(voice);
        parcel.writeString(welcome);
        parcel.writeString(pic);
        parcel.writeString(audio);
        parcel.writeParcelable(botVoice,i);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; BotVoice's class loader lets readParcelable
     * instantiate the nested object.
     */
    protected Bot(Parcel in) {
        id = in.readInt();
        name = in.readString();
        avatar = in.readString();
        starpic = in.readString();
        key = in.readString();
        voice = in.readString();
        welcome = in.readString();
        pic = in.readString();
        audio = in.readString();
        botVoice = in.readParcelable(BotVoice.class.getClassLoader());
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStarpic() {
        return starpic;
    }

    public void setStarpic(String starpic) {
        this.starpic = starpic;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getWelcome() {
        return welcome;
    }

    public void setWelcome(String welcome) {
        this.welcome = welcome;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public BotVoice getBotVoice() {
        return botVoice;
    }

    public void setBotVoice(BotVoice botVoice) {
        this.botVoice = botVoice;
    }
}
