/*
 * Hosts a swipeable pager of three market fragments under a title indicator. It opens on the
 * middle page and reopens the last viewed page after the activity is recreated.
 */
package com.allalio.android.dpipro.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.allalio.android.dpipro.R;
import com.allalio.android.dpipro.adapters.HomePagerAdapter;
import com.allalio.android.dpipro.fragments.DownloadMarketFragment;
import com.allalio.android.dpipro.fragments.FixMarketFragment;
import com.allalio.android.dpipro.fragments.RestoreMarketFragment;
import com.allalio.android.dpipro.helpers.ViewHelper;
import com.viewpagerindicator.TitlePageIndicator;

public class MarketFragmentActivity extends FragmentActivity {
  private TitlePageIndicator titles;
  private ViewPager viewPager;
  private HomePagerAdapter adapter;
  private DownloadMarketFragment fragmentDownload;
  private FixMarketFragment fragmentFixMarket;
  private RestoreMarketFragment fragmentRestoreMarket;

  /**
   * Returns the instance created in onCreate, so it is null before onCreate runs.
   */
  public RestoreMarketFragment getRestoreFragment() {
    return fragmentRestoreMarket;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.market_fragment_activity);

    // The page is saved as its position plus one, so subtracting one turns a missing key (getInt
    // gives 0) into -1, the default; a saved 3 restores page 2.
    int index;
    if (savedInstanceState == null) {
      index = -1;
    } else {
      index = savedInstanceState.getInt("index") - 1;
    }

    this.titles = ViewHelper.getView(this, R.id.titles);
    this.viewPager = ViewHelper.getView(this, R.id.viewPager);
    this.adapter = new HomePagerAdapter(getSupportFragmentManager());

    this.fragmentDownload = new DownloadMarketFragment();
    this.fragmentFixMarket = new FixMarketFragment();
    this.fragmentRestoreMarket = new RestoreMarketFragment();

    // Insertion order sets the page order: restore is 0, download is 1 and fix is 2.
    adapter.getFragments().add(fragmentRestoreMarket);
    adapter.getFragments().add(fragmentDownload);
    adapter.getFragments().add(fragmentFixMarket);

    viewPager.setAdapter(adapter);
    titles.setViewPager(viewPager);

    if (index == -1) {
      // With no saved state the pager opens on the download page.
      viewPager.setCurrentItem(1);
    } else {
      viewPager.setCurrentItem(index);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    if (outState == null) {
      outState = new Bundle();
    }
    // Stored offset by one so that page 0 can be told apart from an absent value.
    outState.putInt("index", viewPager.getCurrentItem() + 1);
  }
}
