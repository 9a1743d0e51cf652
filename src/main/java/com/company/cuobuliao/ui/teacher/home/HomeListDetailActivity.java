/*
 * Shows a class's exercise types as swipeable tabs, one HomeListDetailFragment each. The intent
 * supplies classId, benId (the tab to preselect) and time. onCreate loads the class list, labels
 * the current class, then chains into fucGetExercise, which rebuilds every tab. Choosing another
 * class in the bottom dialog replaces classId and reloads the tabs, and the scan button opens a
 * capture screen for a result. The loading dialog opened in fucGetClassList stays up until the
 * chained exercise request finishes or the class request fails.
 */
package com.company.cuobuliao.ui.teacher.home;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.GetClassDate;
import com.company.cuobuliao.model.GetExercise;
import com.company.cuobuliao.ui.teacher.scan.MyCapture2Activity;
import com.company.cuobuliao.view.MyAbSlidingTabView;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeListDetailActivity extends BaseActivity {
	private MyAbSlidingTabView mAbSlidingTabView;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private List<String> tabTypeTexts = new ArrayList<String>();
	private List<GetExercise> listExercise = new ArrayList<GetExercise>();
	private List<GetClassDate> listClass = new ArrayList<GetClassDate>();
	/**
	 * classId starts from the intent and is overwritten by the class picker; every later
	 * fucGetExercise call uses its current value.
	 */
	private String classId = "", benId = "";
	private MyApplication application;
	private String strChooseTime = "";
	// 扫描二维码
	private static final int REQUEST_CODE_SCAN = 0x0000;
	private LinearLayout lilyChooseClass;
	// 弹窗选择控件
	private PickerScrollView pickerscrlllview;
	private String chooseId;
	private String chooseStr;
	private List<Pickers> list = new ArrayList<Pickers>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homelistdetail);
		// These three extras set the starting class, the tab to preselect and the time handed to
		// each fragment.
		classId = getIntent().getStringExtra("classId");
		benId = getIntent().getStringExtra("benId");
		strChooseTime = getIntent().getStringExtra("time");
		application = (MyApplication) getApplication();
		init();
		fucGetClassList();
	}

	private void init() {
		back(R.id.rllyBack);
		findViewById(R.id.rllyScan).setVisibility(View.VISIBLE);
		findViewById(R.id.rllyScan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开扫描界面扫描条形码或二维码
				Intent intent = new Intent(HomeListDetailActivity.this, MyCapture2Activity.class);
				startActivityForResult(intent, REQUEST_CODE_SCAN);
			}
		});
		lilyChooseClass = findViewById(R.id.lilyChooseClass);
		lilyChooseClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出选择班级
				list.clear();
				/* 班级数据 */
				Pickers p;
				// Rebuilt from listClass on every tap; listClass is filled only after
				// fucGetClassList succeeds, so before that the toast shows instead of the picker.
				for (GetClassDate getClassDate : listClass) {
					p = new Pickers(getClassDate.getID(), getClassDate.getName());
					list.add(p);
				}
				if (list.size() > 0) {
					OpenChooseUnitMenu();
				} else {
					AbToastUtil.showToast(HomeListDetailActivity.this, "");
				}
			}
		});
		mAbSlidingTabView = findViewById(R.id.mAbSlidingTabView);
		// Keeps up to three pages on each side of the current one alive while swiping.
		mAbSlidingTabView.getViewPager().setOffscreenPageLimit(3);
		mAbSlidingTabView.setTabTextColor(getResources().getColor(R.color.black));
		mAbSlidingTabView.setTabTextSize(25);
		mAbSlidingTabView.setTabSelectColor(getResources().getColor(R.color.orange));
		mAbSlidingTabView.setTabLayoutBackgroundResource(R.color.white);
		mAbSlidingTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void OpenChooseUnitMenu() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);
		window.setContentView(R.layout.dialogview);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
		window.setGravity(Gravity.BOTTOM);
		// Confirm applies the highlighted class, updates the label and reloads the tabs for it
		// before closing.
		window.findViewById(R.id.tvSet).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				classId = chooseId;
				((TextView) findViewById(R.id.tvClassName)).setText(chooseStr);
				fucGetExercise();
				dialog.cancel();
			}
		});
		window.findViewById(R.id.tvCancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		window.findViewById(R.id.view_none).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.cancel();
				return false;
			}
		});
		pickerscrlllview = window.findViewById(R.id.pickerscrlllview);
		pickerscrlllview.setVisibility(View.VISIBLE);
		pickerscrlllview.setOnSelectListener(new PickerScrollView.onSelectListener() {
			@Override
			public void onSelect(final Pickers pickers) {
				chooseStr = pickers.getConetnt();
				chooseId = pickers.getId();
			}
		});
		pickerscrlllview.setData(list);
		// Preset to the first class because onSelect fires only on scroll; the caller has already
		// checked that list is not empty.
		chooseStr = list.get(0).getConetnt();
		chooseId = list.get(0).getId();
		pickerscrlllview.setSelected(0);
	}

	private void fucGetClassList() {
		// Cleared first so calling again does not duplicate classes.
		listClass.clear();
		application.openDialog(this);
		String url = "http://www.service.example/api/app.ashx?action=getclasslist&token="
				+ application.getUserInfo().getUserid();
		AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}
			// Left empty on purpose: after success the dialog stays open until fucGetExercise's
			// onFinish closes it; only failure closes it here.
			@Override
			public void onFinish() {

			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				application.closeDialog();
			}
			@Override
			public void onSuccess(int statusCode, String str) {
				try {
					JSONObject object = new JSONObject(str);
					int status = object.getInt("status");
					String data = object.getString("data");
					if (status == 1) {
						List<GetClassDate> listdata = (List<GetClassDate>) AbJsonUtil.fromJson(data,
								new TypeToken<List<GetClassDate>>() {});
						listClass.addAll(listdata);
						// Finds the class whose id matches classId and shows its name; if none
						// matches the label is left as it was.
						for (GetClassDate getClassDate : listClass) {
							if (getClassDate.getID().equals(classId)) {
								((ThinFontTextView) findViewById(R.id.tvClassName))
										.setText(getClassDate.getName());
								break;
							}
						}
					}
					// Runs whatever the status, as long as the body parses, so tabs still load
					// when the class list was not returned.
					fucGetExercise();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void fucGetExercise() {
		listExercise.clear();
		String url = "http://www.service.example/api/app.ashx?action=getexercise&token="
				+ application.getUserInfo().getUserid() + "&classid=" + classId;
		// classid travels in the query string; the post carries no body parameters.
		AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				application.closeDialog();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}
			@Override
			public void onSuccess(int statusCode, String str) {
				try {
					JSONObject object = new JSONObject(str);
					int status = object.getInt("status");
					String data = object.getString("data");
					if (status == 1) {
						List<GetExercise> listdata = (List<GetExercise>) AbJsonUtil.fromJson(data,
								new TypeToken<List<GetExercise>>() {});
						// Cleared again when the response arrives, just before being refilled.
						listExercise.clear();
						listExercise.addAll(listdata);
						// Defaults to tab 0; the loop does not break, so the last matching index
						// wins. With ids "3","7","9" and benId "7", tab 1 is selected.
						int selectedTab = 0;
						mFragments.clear();
						tabTypeTexts.clear();
						for (int j = 0; j < listExercise.size(); j++) {
							Bundle bundle = new Bundle();
							HomeListDetailFragment frag = new HomeListDetailFragment();
							// Each fragment gets its exercise type id, the current class and the
							// time from the intent.
							bundle.putString("typeId", listExercise.get(j).getId() + "");
							bundle.putString("classId", classId);
							bundle.putString("time", strChooseTime);
							frag.setArguments(bundle);
							mFragments.add(frag);
							tabTypeTexts.add(listExercise.get(j).getName());
							if (benId.equals(listExercise.get(j).getId())) {
								selectedTab = j;
							}
						}
						// Old tabs are removed before adding, so choosing another class replaces
						// the tabs instead of appending to them.
						mAbSlidingTabView.removeAllItemViews();
						mAbSlidingTabView.addItemViews(tabTypeTexts, mFragments);
						mAbSlidingTabView.setCurrentItem(selectedTab);
					} else {
						// A status other than 1 leaves the current tabs unchanged and only shows a
						// toast.
						Toast.makeText(getApplication(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
