/*
 * Lets a teacher type knowledge points, pick a subject and a grade, and post the points to the
 * server. onCreate adds three input rows and starts an asynchronous fetch of the subject list into
 * listdata. Both pickers share one bottom dialog built by getChooseBox: it reads the shared list
 * of Pickers, tracks the highlighted entry in chooseId and chooseStr, and copies that into
 * lessonId or gradeid on confirm. Saving gathers the non-blank rows, refuses duplicate names, and
 * posts the rest as JSON; a status of 1 closes the screen.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.point;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.EditPointdata;
import com.company.cuobuliao.model.LessonList;
import com.company.cuobuliao.model.UserInfo;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditKnowledgePointActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both start empty and change only when a picker is confirmed; they are posted as they stand,
	 * so a choice never confirmed is sent as an empty value.
	 */
	private String lessonId = "",  gradeid ="";
	private MyApplication application;
	private List<EditPointdata> listPoint = new ArrayList<EditPointdata>();
	private List<LessonList> listdata = new ArrayList<LessonList>();
	/**
	 * Holds every inflated row in creation order; save reads each row's text from here rather than
	 * walking the layout.
	 */
	private List<View> addlist = new ArrayList<View>();
	// 已添加的知识点的数目
	private int im = 0;
	private UserInfo userInfo;
	// 弹窗选择控件
	private PickerScrollView pickerscrlllview;
	/**
	 * Follows the picker's current highlight; reset to the first entry each time a dialog opens,
	 * and copied into lessonId or gradeid only on confirm.
	 */
	private String chooseId;
	private String chooseStr;
	/**
	 * Shared by both pickers and cleared and refilled before each dialog, so it only reflects the
	 * picker opened last.
	 */
	private List<Pickers> list = new ArrayList<Pickers>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		application = (MyApplication) getApplication();
		initView();
		// The request is asynchronous; until it succeeds listdata stays empty and the subject
		// button shows a toast instead of a picker.
		getLesson();
	}
	private void initView() {
		back(R.id.rllyBack);
		application = (MyApplication) getApplication();
		userInfo = application.getUserInfo();
		// 添加3条知识点的EditText
		if (im == 0) {
			for (int x = 0; x < 3; x++) {
				addEditText();
			}
		}
		findViewById(R.id.lilyChooseLesson).setOnClickListener(this);// 选择科目
		findViewById(R.id.lilyChooseJie).setOnClickListener(this);// 选择年级
		findViewById(R.id.rllyAddBtn).setOnClickListener(this);
		findViewById(R.id.rllySave).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rllySave:
			// 通过for循环将addlist中所有非空EditText的内容赋值给集合listPoint
			listPoint.clear();
			for (View view : addlist) {
				String temp = ((EditText) view.findViewById(R.id.edtvPoint)).getText().toString();
				if (!temp.equals("")) {
					listPoint.add(new EditPointdata("0", temp));
				}
			}
			if (listPoint != null && listPoint.size() > 0) {
				boolean isSame = false;
				// Compares each pair i < j; for names ["a","b","a"] the match at i=0, j=2 sets
				// isSame and leaves both loops. The check is exact, so case or spacing differences
				// count as distinct names.
				loop: for (int i = 0; i < listPoint.size(); i++) {
					if (!isSame) {
						for (int j = i + 1; j < listPoint.size(); j++) {
							if (listPoint.get(i).getName().equals(listPoint.get(j).getName())) {
								isSame = true;
								break loop;
							}
						}
					} else {
						break;
					}
				}
				if (isSame) {
					Toast.makeText(v.getContext(), "cunzia知识点", Toast.LENGTH_SHORT).show();
				} else {
					editKnowledgePoint();
				}
			} else {
				// Reached only when every row is blank; the toast shows only if no subject was
				// chosen, otherwise the tap does nothing.
				if (lessonId.isEmpty()) {
					Toast.makeText(v.getContext(), "科目不能为空，请选择所属科目", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.lilyChooseLesson:
			// getChooseBox reads list.get(0), so the picker must not open with no subjects.
			if (listdata.size() == 0) {
				AbToastUtil.showToast(this, "暂无可选科目");
				return;
			}

			OpenChooseLesson(1);
			break;
		case R.id.lilyChooseJie:
			// The grade list is fixed and never empty, so no check is needed here.
			OpenChooseGrade(2);
			break;
		case R.id.rllyAddBtn:
			addEditText();
			break;
		}
	}
	private void OpenChooseLesson(final int i) {
		list.clear();
		/* 科目数据 */
		Pickers p;
		for (LessonList lessonList : listdata) {
			p = new Pickers(lessonList.getId(), lessonList.getName());
			list.add(p);
		}
		getChooseBox(i);
	}
	/**
	 * @param i
	 *            为1为选择科目,为2是选择年级
	 */
	private void OpenChooseGrade(int i) {
		list.clear();
		/* 年级的数据 */
		list.add(new Pickers("1", "一年级"));
		list.add(new Pickers("2", "二年级"));
		list.add(new Pickers("3", "三年级"));
		list.add(new Pickers("4", "四年级"));
		list.add(new Pickers("5", "五年级"));
		list.add(new Pickers("6", "六年级"));
		getChooseBox(i);
	}
	/**
	 * @param i
	 *            为1为选择科目,为2是选择年级
	 */
	private void getChooseBox(final int i) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The window's content is set after show(), because the dialog installs its own layout
		// when first shown; setting it earlier would be overwritten.
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);
		window.setContentView(R.layout.dialogview);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
		window.setGravity(Gravity.BOTTOM);
		window.findViewById(R.id.tvSet).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// i decides which field and label confirm writes; any other value only
						// closes the dialog.
						if (i == 1) {
							lessonId = chooseId;
							((TextView) findViewById(R.id.tvLessonName)).setText(chooseStr);
						} else if (i == 2) {
							gradeid = chooseId;
							((TextView) findViewById(R.id.tvJieName)).setText(chooseStr);
						}
						dialog.cancel();
					}
				});
		window.findViewById(R.id.tvCancel).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		// Any touch on view_none cancels the dialog; returning false lets the event continue to
		// other handlers.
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
		// Preset to the first entry because onSelect fires only when the user scrolls; confirming
		// without scrolling then yields item 0.
		chooseStr = list.get(0).getConetnt();
		chooseId = list.get(0).getId();
		pickerscrlllview.setSelected(0);
	}
	private void addEditText() {
		View view = LayoutInflater.from(this).inflate(R.layout.view_edittext_point, null);
		((EditText) view.findViewById(R.id.edtvPoint)).setHint("知识点" + (++im));
		view.setTag(im);
		addlist.add(view);
		((LinearLayout) findViewById(R.id.lilyAdd)).addView(view);
	}
	/**
	 * 添加知识点，提交到服务端
	 */
	private void editKnowledgePoint() {
		// The loading dialog opened here is closed in onFinish, which runs after success or
		// failure.
		application.openDialog(this);
		String text = AbJsonUtil.toJson(listPoint);
		String url = "http://www.service.example/api/app.ashx";
		AbRequestParams params = new AbRequestParams();
		params.put("action", "addknowledgePoints");
		// The token sent is the user id from the stored UserInfo.
		params.put("token", userInfo.getUserid());
		params.put("subjectID", lessonId);
		params.put("data", text);
		params.put("gradeid", gradeid);
		AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}
			@Override
			public void onFinish() {
				application.closeDialog();
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(EditKnowledgePointActivity.this, "请求失败");
			}
			@Override
			public void onSuccess(int statusCode, String str) {
				try {
					JSONObject object = new JSONObject(str);
					int status = object.getInt("status");
					String msg = object.getString("msg");
					// A status of 1 closes the activity; any other status shows the server's msg.
					// A body that fails to parse shows the same toast as a network failure.
					if (status == 1) {
						AbToastUtil.showToast(EditKnowledgePointActivity.this, "添加成功");
						finish();
					} else {
						AbToastUtil.showToast(EditKnowledgePointActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AbToastUtil.showToast(EditKnowledgePointActivity.this, "请求失败");
				}
			}
		});
	}
	private void getLesson() {
		application.openDialog(this);
		String url = "http://www.service.example/api/app.ashx?action=getsubjectlist&token="
				+ application.getUserInfo().getUserid();
		AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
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
						// Replaces listdata outright; on failure, a status other than 1 or bad
						// JSON it stays empty and no message is shown.
						listdata = (List<LessonList>) AbJsonUtil.fromJson(data, new TypeToken<List<LessonList>>() {
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
