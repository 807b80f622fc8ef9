package com.melnodex.child.story.messagemgr.events;

/** QR login events (named QrcodeEvents in the subscriber index). */
public class LoginEvents2 {

    /** The login QR code was scanned by the phone. */
    public static class QrcodeScannedEvent {
    }
}
