/*
 * Shows the teacher's second tab as a static menu. Its four click targets either switch the host's
 * tab or open the error-entry, error-search and knowledge-point editing screens, and it keeps no
 * state besides the cached root view.
 */
package com.company.cuobuliao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.company.cuobuliao.R;
import com.company.cuobuliao.base.BaseFragment;
import com.company.cuobuliao.main.MainTeacherActivity;
import com.company.cuobuliao.ui.teacher.errorlibrary.find.FindErrorActivity;
import com.company.cuobuliao.ui.teacher.errorlibrary.input.ErrorInputActivity;
import com.company.cuobuliao.ui.teacher.errorlibrary.point.EditKnowledgePointActivity;

/**
 * 错不了
 */
public class TeacherFrag_2 extends BaseFragment implements View.OnClickListener {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and listener setup happen only once; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home2, container, false);
            initView();
        }
        return view;
    }

    private void initView() {
        view.findViewById(R.id.lilyInput).setOnClickListener(this);
        view.findViewById(R.id.rllyMe).setOnClickListener(this);
        view.findViewById(R.id.lilyFind).setOnClickListener(this);
        view.findViewById(R.id.ivEditKnowledge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllyMe:
                ((MainTeacherActivity) getActivity()).onTabClicked(view.findViewById(R.id.rllyMe));
                break;
            case R.id.lilyFind:  //查找错题录入
                startActivity(new Intent(getActivity(), FindErrorActivity.class));
                break;
            case R.id.lilyInput:  //跳转录入页面
                startActivity(new Intent(getActivity(), ErrorInputActivity.class));
                break;
            case R.id.ivEditKnowledge:
                startActivity(new Intent(getActivity(), EditKnowledgePointActivity.class));
                break;
        }
    }
}
