/*
 * Supplies pager pages from a fragment list that the caller fills through getFragments before the
 * adapter is attached. Each page gets a title chosen by the type of its fragment.
 */
package com.allalio.android.dpipro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allalio.android.dpipro.fragments.DownloadMarketFragment;
import com.allalio.android.dpipro.fragments.FixMarketFragment;
import com.allalio.android.dpipro.fragments.RestoreMarketFragment;
import com.viewpagerindicator.TitleProvider;

import java.util.Vector;

public class HomePagerAdapter extends FragmentPagerAdapter implements TitleProvider {
  private Vector<Fragment> fragments = new Vector<Fragment>();

  public HomePagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public int getCount() {
    return this.fragments.size();
  }

  public Vector<Fragment> getFragments() {
    return this.fragments;
  }

  /**
   * The position has to fall inside the filled list; the pager asks only for positions below
   * getCount.
   */
  public Fragment getItem(int position) {
    return this.fragments.get(position);
  }

  /**
   * Titles are chosen with instanceof, and a fragment of any other type gets an empty title.
   */
  public String getTitle(int position) {
    Fragment frag = fragments.get(position);
    String t = "";

    if (frag instanceof FixMarketFragment) {
      t = "临时修复";
    } else if (frag instanceof RestoreMarketFragment) {
      t = "恢复 Play 商店";
    } else if (frag instanceof DownloadMarketFragment) {
      t = "永久修改";
    }

    return t;
  }
}
