/*
 * Reuses FindErrorActivity with two parent pages, FragTeacher_P then FragStudent_P, creating new
 * instances on each call.
 */
package com.company.cuobuliao.ui.parents.errorlibrary.find;

import android.support.v4.app.Fragment;

import com.company.cuobuliao.ui.teacher.errorlibrary.find.FindErrorActivity;

/**
 * 家长版查找错题：老师发来的错题、孩子自己的错题
 */
public class Parent_FindErrorActicity extends FindErrorActivity {

    @Override
    protected Fragment[] createPages() {
        return new Fragment[]{new FragTeacher_P(), new FragStudent_P()};
    }
}
