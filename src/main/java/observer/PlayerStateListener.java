package observer;

/** Observer registered under MessageKeys.OBSERVER_PLAY. */
public interface PlayerStateListener {
    void onPlayStateChanged(boolean state);
}
