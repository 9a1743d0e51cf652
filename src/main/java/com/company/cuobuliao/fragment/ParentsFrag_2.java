/*
 * Shows the parent's error-library page, inflated once and returned again on later onCreateView
 * calls. Taps on its four areas open the find or input activity, switch the host's tab, or show a
 * toast.
 */
package com.company.cuobuliao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.base.BaseFragment;
import com.company.cuobuliao.main.MainParentsActivity;
import com.company.cuobuliao.ui.parents.errorlibrary.find.Parent_FindErrorActicity;
import com.company.cuobuliao.ui.parents.errorlibrary.input.Parent_ErrorInputActivity;

public class ParentsFrag_2 extends BaseFragment implements View.OnClickListener {
    private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home2_p,
                    container, false);
            initView();
        }
        return view;
    }

    //初始化控件
    private void initView() {
        // All four areas share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.lilyInput).setOnClickListener(this);
        view.findViewById(R.id.rllyMe).setOnClickListener(this);
        view.findViewById(R.id.lilyFind).setOnClickListener(this);
        view.findViewById(R.id.rllyEditKnowledge).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rllyMe:
                ((MainParentsActivity) getActivity()).onTabClicked(view.findViewById(R.id.rllyMe));
                break;
            case R.id.lilyFind:
                Intent intent_find = new Intent(getActivity(), Parent_FindErrorActicity.class);
                startActivity(intent_find);
                break;
            case R.id.lilyInput:
                Intent intent_input = new Intent(getActivity(), Parent_ErrorInputActivity.class);
                startActivity(intent_input);
                break;
            case R.id.rllyEditKnowledge:
                // Knowledge editing is refused here with a toast saying only teachers can add
                // knowledge points, and no screen is opened.
                AbToastUtil.showToast(getActivity(), "知识点只限老师添加");

                break;
        }
    }
}
