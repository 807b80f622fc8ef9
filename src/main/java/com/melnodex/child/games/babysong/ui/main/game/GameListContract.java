/*
 * Defines the game-list paging contract: a loader requests a page of games for a parent id; the
 * view gets albums plus games, a later page, or an error for a page number.
 */
package com.melnodex.child.games.babysong.ui.main.game;

import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameAlbum;
import com.melnodex.child.games.babysong.ui.base.LoadView;

import java.util.List;

public class GameListContract {

	public interface View2 extends LoadView{
		public void showNavAndList(List<GameAlbum> classifies, List<Game> data, boolean is_reflash_cache, boolean hasmore);
		public void showList(List<Game> data, boolean hasmore);
		public void showError(int page);
	}

	public interface Loader{
		public void loadPage(int pid, boolean shownav, boolean is_reflash_cache);
	}
}
