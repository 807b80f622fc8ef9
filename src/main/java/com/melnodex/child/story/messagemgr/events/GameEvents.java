/*
 * Holds the event that asks for a game to be played, carrying the Game given to its constructor.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.games.babysong.model.Game;

/** Game events. */
public class GameEvents {

    public static class PlayGameEvent {
        private final Game game;

        public PlayGameEvent(Game game) {
            this.game = game;
        }

        public Game getGame() {
            return game;
        }
    }
}
