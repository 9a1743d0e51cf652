/*
 * Lays out the scan result screen from activity_scanresult, with back handling on rllyBack, a
 * class picker row and a student list. Taps on the picker are routed to OpenChooseUnitMenu.
 */
package com.company.cuobuliao.ui.teacher.scan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.ScanResultAdapter;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.ClassStudent;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师扫视结果界面
 */
@SuppressWarnings("ConstantConditions")
public class ScanResultOldActivity extends BaseActivity {

	private ListView listView;
	private ScanResultAdapter adapter;
	private LinearLayout lilyChooseClass;
	private TextView tvClassName;
	/*数据*/
	private List<ClassStudent> list = new ArrayList<>();
	private List<String> listpop = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanresult);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// back comes from BaseActivity and receives the id of the back button row.
		back(R.id.rllyBack);
		lilyChooseClass = findViewById(R.id.lilyChooseClass);
		tvClassName = findViewById(R.id.tvClassName);
		listView = findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Clicks anywhere on the picker row, not only on the class name text, go to
		// OpenChooseUnitMenu.
		lilyChooseClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenChooseUnitMenu();
			}
		});
	}

	private void OpenChooseUnitMenu() {
	}

}
