/*
 * Callback reporting a selection by a string tag and a position.
 */
package listener;

public interface GameSelectListener {
    void onGameSelected(String tag, int pos);
}
