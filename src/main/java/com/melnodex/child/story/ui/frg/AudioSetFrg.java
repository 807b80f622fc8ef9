/*
 * Lists the child items of an album with an ItemListAdapter. Tapping an item copies the album's
 * origin tag and code onto it and opens AudioBookListFrg for that item in app_child_layout.
 * Favourite clicks are passed to ItemActionController.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.ItemListAdapter;
import com.melnodex.child.story.ui.controller.ItemActionController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.games.earlyedu.R;

public class AudioSetFrg extends DuoHomeListViewFrg {
  @Override
  protected BaseListAdapter<CommonBean> createAdapter() {
    // Built once and reused on later calls.
    if (adapter == null) {
      adapter = new ItemListAdapter(getHostActivity());
    }
    return adapter;
  }

  public static AudioSetFrg newInstance(CommonBean mShowInfo) {
    // Defaults to false for firstFlag and true for secondFlag.
    return newInstanceWithFlags(mShowInfo, false, true);
  }

  public static AudioSetFrg newInstanceWithFlags(CommonBean info, boolean flag, boolean flag2) {
    AudioSetFrg f = new AudioSetFrg();
    f.mShowInfo = info;
    f.firstFlag = flag;
    f.secondFlag = flag2;
    return f;
  }


  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.fav_btn) {
      ItemActionController.onFavClick(adapter, v, mShowInfo, listView, getHostActivity());
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    CommonBean item = adapter.getItem(i); //子专辑，音频书籍
    if (item == null) {
      return;
    }

    // The child keeps the parent's origin so later screens and stats see where it came from.
    if (mShowInfo != null) {
      item.fromTag = mShowInfo.fromTag;
      item.fromCode = mShowInfo.fromCode;
    }

    Fragment topic = AudioBookListFrg.newInstance(true, item); //音频列表页
    // The opened fragment's arguments come from the item's own bundle.
    topic.setArguments(item.toBundle());
    FragmentNavigator.showFragment(R.id.app_child_layout, topic);
  }
}
