package cn.wildfirechat.message;

/** Stand-in for WildfireChat IM's text payload. */
public class TextMessageContent extends MessageContent {
    private String content;

    public TextMessageContent() {
    }

    public TextMessageContent(String content) {
        this.content = content;
    }

    /** The text (the SDK's getContent, under the name the app calls). */
    public String m() {
        return content;
    }
}
