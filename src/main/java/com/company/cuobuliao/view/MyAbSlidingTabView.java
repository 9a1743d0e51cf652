/*
 * Builds a vertical layout with a horizontally scrolling row of TextView titles above a ViewPager
 * whose pages are android.app.Fragment objects. The fragments and tabs lists are kept parallel by
 * index. addItemViews rebuilds both and the inner FragmentAdapter turns pager callbacks into
 * FragmentManager transactions, adding, attaching or detaching fragments in the pager's container.
 * Every change of page, by swipe or by tap, goes through selectTab. selectTab recolours the titles
 * and scrolls the chosen one to the middle of the row. Pager events are also passed on to an
 * optional outside listener.
 */
package com.company.cuobuliao.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles over a ViewPager of android.app.Fragment pages (hosted by the Activity's
 * FragmentManager). Tapping a title shows its page; the current title takes the select colour.
 */
public class MyAbSlidingTabView extends LinearLayout {
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private FragmentAdapter adapter;
    /**
     * fragments and tabs share indexes: tab i selects page i.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<TextView> tabs = new ArrayList<TextView>();
    /**
     * The outside listener gets every pager event after the view's own handling.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int tabTextColor = Color.BLACK;
    private int tabSelectColor = Color.BLACK;
    /**
     * The value is in pixels and is also used for the tab padding.
     */
    private int tabTextSize = 30;

    public MyAbSlidingTabView(Context context) {
        this(context, null);
    }

    public MyAbSlidingTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The context must be an Activity, or this cast throws. The fragments belong to that
        // Activity's FragmentManager.
        fragmentManager = ((Activity) context).getFragmentManager();
        tabScrollView = new HorizontalScrollView(context);
        tabScrollView.setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabScrollView.addView(tabLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(context);
        // A generated id is needed because the adapter adds fragments to the container by that id.
        viewPager.setId(View.generateViewId());
        adapter = new FragmentAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The titles are recoloured before the outside listener hears of the new page.
                selectTab(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Height 0 with weight 1 makes the pager take all the height the tab row leaves.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setTabTextColor(int color) {
        tabTextColor = color;
        // The colour is re-applied at once to the current titles.
        selectTab(viewPager.getCurrentItem());
    }

    public void setTabSelectColor(int color) {
        tabSelectColor = color;
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Title size in pixels.
     */
    public void setTabTextSize(int size) {
        tabTextSize = size;
        for (TextView tab : tabs) {
            // Existing titles are resized here, and titles added later pick the size up in
            // addItemViews.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTabLayoutBackgroundResource(int resId) {
        tabScrollView.setBackgroundResource(resId);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setCurrentItem(int index) {
        viewPager.setCurrentItem(index);
        // selectTab is called directly as well, because the pager fires onPageSelected only when
        // the index really changes.
        selectTab(index);
    }

    /**
     * Removes every page (its fragment too) and every title.
     */
    public void removeAllItemViews() {
        // Fragments that are added or detached are removed in one transaction. The transaction
        // runs at once, so the manager no longer holds them when the adapter adds the next set.
        if (!fragments.isEmpty()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment.isAdded() || fragment.isDetached()) {
                    ft.remove(fragment);
                }
            }
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        fragments.clear();
        tabs.clear();
        tabLayout.removeAllViews();
        // After the lists are emptied, this makes the pager drop its pages; getItemPosition
        // reports them as gone.
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces all pages and titles with these.
     */
    public void addItemViews(List<String> titles, List<Fragment> pages) {
        removeAllItemViews();
        // titles and pages are paired by index, so both lists should be the same length.
        fragments.addAll(pages);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            // The padding follows the text size: size 30 gives 30px on the left and right and 15px
            // at the top and bottom.
            tab.setPadding(tabTextSize, tabTextSize / 2, tabTextSize, tabTextSize / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabs.add(tab);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        adapter.notifyDataSetChanged();
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == position ? tabSelectColor : tabTextColor);
        }
        // Titles are always recoloured, but only a valid position scrolls. -1 or an index past the
        // end leaves the scroll where it is.
        if (position >= 0 && position < tabs.size()) {
            final View tab = tabs.get(position);
            // The scroll is posted so that it runs after layout, when getLeft and the widths are
            // known.
            tabScrollView.post(new Runnable() {
                @Override
                public void run() {
                    // This centres the tab: with left 400, tab width 100 and row width 300, it
                    // scrolls to 400 - (300 - 100) / 2 = 300.
                    tabScrollView.smoothScrollTo(tab.getLeft() - (tabScrollView.getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    /**
     * Pages are added to the ViewPager by the FragmentManager, detached when out of range.
     */
    private class FragmentAdapter extends PagerAdapter {
        /**
         * One transaction collects every add, attach and detach of a pager update, and
         * finishUpdate commits it.
         */
        private FragmentTransaction transaction;

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            Fragment fragment = fragments.get(position);
            // A fragment that was detached when it left the pager's range is re-attached, and a
            // fragment never added is added to the pager.
            if (fragment.isDetached()) {
                transaction.attach(fragment);
            } else if (!fragment.isAdded()) {
                transaction.add(container.getId(), fragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A fragment already dropped from the list was removed by removeAllItemViews, so it is
            // not detached here.
            if (fragments.contains(object)) {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.detach((Fragment) object);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
                transaction = null;
                // The pending work runs at once, so the fragment views exist before
                // isViewFromObject compares them.
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy a page whose fragment is no longer in the list
            // after notifyDataSetChanged.
            return fragments.contains(object) ? fragments.indexOf(object) : POSITION_NONE;
        }
    }
}
