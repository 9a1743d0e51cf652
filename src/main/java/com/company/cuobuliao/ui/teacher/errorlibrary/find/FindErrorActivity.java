/*
 * Hosts two fragment pages in one container, with the teacher's wrong questions on one page and
 * the students' on the other, and switches between them with two title views. Both pages are added
 * once and then shown or hidden, so each keeps its own state while the user switches.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.company.cuobuliao.R;
import com.company.cuobuliao.base.BaseActivity;

/**
 * 查找错题：老师错题、学生错题两页
 */
public class FindErrorActivity extends BaseActivity implements View.OnClickListener {

    private Fragment[] pages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finderror);
        back(R.id.rllyBack);
        findViewById(R.id.tvTeacher).setOnClickListener(this);
        findViewById(R.id.tvStudent).setOnClickListener(this);
        pages = createPages();
        // Both pages are added in a single transaction; showPage only toggles visibility and never
        // re-adds them.
        getSupportFragmentManager().beginTransaction().add(R.id.flyContent, pages[0])
                .add(R.id.flyContent, pages[1]).commit();
        showPage(0);
    }

    // 两页的Fragment，家长版替换成自己的两页
    protected Fragment[] createPages() {
        // A subclass can override this, but it must return exactly two fragments, because showPage
        // uses pages[i] and pages[1 - i].
        return new Fragment[]{new FragTeacher(), new FragStudent()};
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on tvTeacher, in practice tvStudent, selects page 1.
        showPage(v.getId() == R.id.tvTeacher ? 0 : 1);
    }

    private void showPage(int i) {
        getSupportFragmentManager().beginTransaction().show(pages[i]).hide(pages[1 - i]).commit();
        // orange2 marks the selected title's underline view and orange marks the other.
        findViewById(R.id.vTeacher).setBackgroundResource(i == 0 ? R.color.orange2 : R.color.orange);
        findViewById(R.id.vStudent).setBackgroundResource(i == 1 ? R.color.orange2 : R.color.orange);
    }
}
