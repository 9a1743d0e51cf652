/*
 * Hosts the parent's three tab pages in flyContent and switches between them by hiding the current
 * fragment and showing the chosen one, so each page is created once and kept alive. fragments and
 * tabs are parallel arrays in the order home, share, me, and currentTabIndex indexes both.
 * currentTabIndex starts at 0 to match the first fragment added in onCreate.
 */
package com.company.cuobuliao.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.fragment.ParentsFrag_1;
import com.company.cuobuliao.fragment.ParentsFrag_2;
import com.company.cuobuliao.fragment.ParentsMeFrag;

/**
 * 家长主页：首页 / 错不了 / 我的
 */
public class MainParentsActivity extends BaseActivity {

    private Fragment[] fragments;
    private TextView[] tabs;
    private int index, currentTabIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_parents);

        fragments = new Fragment[]{new ParentsFrag_1(), new ParentsFrag_2(), new ParentsMeFrag()};
        tabs = new TextView[]{findViewById(R.id.tvTabHome),
                findViewById(R.id.tvTabShare), findViewById(R.id.tvTabMe)};

        // Only the first page is added here; the other pages are added the first time they are
        // selected.
        getSupportFragmentManager().beginTransaction().add(R.id.flyContent, fragments[0]).commit();
        setTab();
    }

    /* 底部tab切换；fragment里的rllyShare、rllyMe也调用这里*/
    public void onTabClicked(View v) {
        // An unmatched id leaves index at its previous value, which equals currentTabIndex, so
        // nothing changes.
        switch (v.getId()) {
            case R.id.rllyHome:
                index = 0;
                break;
            case R.id.rllyShare:
                index = 1;
                break;
            case R.id.rllyMe:
                index = 2;
                break;
        }
        // From home, tapping rllyMe sets index to 2. fragments[0] is hidden, and fragments[2] is
        // added because it was never added before, then shown. currentTabIndex then becomes 2.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.flyContent, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        currentTabIndex = index;
        setTab();
    }

    private void setTab() {
        for (int i = 0; i < tabs.length; i++) {
            // Colours the current tab orange and the others black_text; it runs once at start and
            // after every tap.
            tabs[i].setTextColor(getResources().getColor(i == currentTabIndex ? R.color.orange : R.color.black_text));
        }
    }
}
