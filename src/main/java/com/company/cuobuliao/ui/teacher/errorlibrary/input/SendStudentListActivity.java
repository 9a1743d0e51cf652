/*
 * Lets a teacher pick students in a class and send them the wrong question named by the "wqid"
 * extra. onCreate loads the class list, selects the first class and loads its students, and a
 * bottom picker dialog switches the class and reloads. listStudent holds the whole class and
 * listVisiable the subset matching the search text, and both hold the same StudentList objects.
 * The header's select-all box flags every student in listStudent, while isSend flips a single
 * visible row. Sending collects the flagged visible students into JSON, and a status of 1 opens
 * the success screen.
 */
package com.company.cuobuliao.ui.teacher.errorlibrary.input;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.SendStudentAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseActivity;
import com.company.cuobuliao.model.GetClassDate;
import com.company.cuobuliao.model.JsonForSendStudent;
import com.company.cuobuliao.model.StudentList;
import com.company.cuobuliao.view.PickerScrollView;
import com.company.cuobuliao.view.Pickers;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendStudentListActivity extends BaseActivity implements View.OnClickListener {

	private View headerView;
	private PickerScrollView pickerscrlllview;
	private ListView listView;
	private SendStudentAdapter adapter;
	private MyApplication application;
	/**
	 * The current class, also compared in the getStudentData callback so that replies for an
	 * earlier class are dropped.
	 */
	private String classId = "";
	/**
	 * chooseStr and chooseId hold the picker's current selection, which becomes classId only when
	 * tvSet is pressed.
	 */
	private String chooseStr;
	private String chooseId;
	private CheckBox cbSend;
	private String sendList;
	private List<Pickers> listPickers = new ArrayList<Pickers>();
	private List<GetClassDate> listClass = new ArrayList<GetClassDate>();
	private List<StudentList> listStudent = new ArrayList<StudentList>();
	/**
	 * Adapter backing list, only ever cleared and refilled in place.
	 */
	private List<StudentList> listVisiable = new ArrayList<StudentList>();
	private List<JsonForSendStudent> listForJosn = new ArrayList<>();
	private String wqid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendstudent);
		application = (MyApplication) getApplication();
		// Keeps the soft keyboard hidden on entry even though the header has a search field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		wqid = getIntent().getStringExtra("wqid");
		initView();
		getClassData();
	}

	public void initView() {
		back(R.id.rllyBack);
		headerView = LayoutInflater.from(this).inflate(R.layout.head_view_sendstudent, null);
		listView = findViewById(R.id.listView);
		listView.addHeaderView(headerView);
		adapter = new SendStudentAdapter(SendStudentListActivity.this, listVisiable);
		listView.setAdapter(adapter);
		cbSend = headerView.findViewById(R.id.cbSend);

		cbSend.setOnClickListener(this);
		findViewById(R.id.rllySend).setOnClickListener(this);
		headerView.findViewById(R.id.lilyChooseClass).setOnClickListener(this);
		// This row only flips the cbSort checkbox.
		headerView.findViewById(R.id.lilySort).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((CheckBox) findViewById(R.id.cbSort)).setChecked(!((CheckBox) findViewById(R.id.cbSort)).isChecked());
					}
				});
		EditText edtvFind = ((EditText) headerView.findViewById(R.id.edtvFind));
		edtvFind.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Filtering is a plain substring match on name or number; for example, "12"
				// matches number "2012", and empty text shows everyone.
				String message = ((EditText) headerView.findViewById(R.id.edtvFind)).getText().toString();
				listVisiable.clear();
				if (!message.isEmpty()) {
					for (StudentList studentList : listStudent) {
						if (studentList.getName().contains(message) || studentList.getNumber().contains(message)) {
							listVisiable.add(studentList);
						}
					}
				} else {
					listVisiable.addAll(listStudent);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rllySend:
				// Only flagged students in the filtered list are sent; flagged students hidden by
				// the filter are left out.
				listForJosn.clear();
				for (StudentList student : listVisiable) {
					if (student.isSend()) {
						listForJosn.add(new JsonForSendStudent(student.getID()));
					}
				}

				if (listForJosn.size() == 0 || listForJosn == null) {
					AbToastUtil.showToast(this, "请勾选要发送的学生");
				} else {
					// sendList is the JSON array that sendData passes as SID.
					sendList = AbJsonUtil.toJson(listForJosn);
					sendData();
				}
				break;
			case R.id.lilyChooseClass:
				// The picker dialog reads listPickers.get(0), so it needs at least one class.
				if (listClass.size() == 0 || listClass == null) {
					AbToastUtil.showToast(this, "没有可选择的班级");
				} else {
					chooseClass(2);
				}

				break;
			case R.id.cbSend:
				// Select-all changes listStudent, and because listVisiable holds the same objects,
				// the visible rows update too.
				if (cbSend.isChecked()) {
					for (int i = 0; i < listStudent.size(); i++) {
						listStudent.get(i).setSend(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < listStudent.size(); i++) {
						listStudent.get(i).setSend(false);
					}
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * type 2 is the class choice, the only value the confirm handler acts on.
	 */
	private void chooseClass(int type) {
		listPickers.clear();
		for (GetClassDate m : listClass) {
			listPickers.add(new Pickers(m.getID(), m.getName()));
		}
		getChooseBox(type);
	}

	private void getChooseBox(final int type) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);
		window.setContentView(R.layout.dialogview);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
		window.setGravity(Gravity.BOTTOM);

		window.findViewById(R.id.tvSet).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (type == 2) {
							// Both lists are cleared before the fetch, so the previous class's
							// students disappear while the new ones load.
							classId = chooseId;
							((ThinFontTextView) findViewById(R.id.tvClassName)).setText(chooseStr);
							listStudent.clear();
							listVisiable.clear();
							getStudentData();
						}
						dialog.cancel();
					}
				});
		window.findViewById(R.id.tvCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.cancel();
					}
				});
		window.findViewById(R.id.view_none)
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						dialog.cancel();
						// Returning false leaves the touch unconsumed after cancelling.
						return false;
					}
				});
		pickerscrlllview = window.findViewById(R.id.pickerscrlllview);
		pickerscrlllview.setVisibility(View.VISIBLE);
		pickerscrlllview.setOnSelectListener(new PickerScrollView.onSelectListener() {
			@Override
			public void onSelect(Pickers pickers) {
				chooseStr = pickers.getConetnt();
				chooseId = pickers.getId();
			}
		});
		pickerscrlllview.setData(listPickers);
		// Preselects index 0, so confirming without scrolling picks the first class.
		chooseStr = listPickers.get(0).getConetnt();
		chooseId = listPickers.get(0).getId();
		pickerscrlllview.setSelected(0);
	}

	/**
	 * 获取班级列表
	 */
	private void getClassData() {
		// The loading dialog opened here is closed in onFinish.
		application.openDialog(this);
		String url = "http://www.errorbook.example/api/app.ashx?action=getclasslist&token=" + application.getUserInfo().getUserid();
		AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				application.closeDialog();
			}

			@Override
			public void onFailure(int i, String s, Throwable throwable) {

			}

			@Override
			public void onSuccess(int i, String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int status = jsonObject.getInt("status");
					// data is read before the status check, so a reply without "data" throws
					// JSONException, which is caught and printed.
					String data = jsonObject.getString("data");
					if (status == 1) {

						listClass = (List<GetClassDate>) AbJsonUtil.fromJson(data, new TypeToken<List<GetClassDate>>() {
						});
						// The first class becomes the default and its students are loaded straight
						// away.
						if (listClass != null && listClass.size() > 0) {
							classId = listClass.get(0).getID();
							((ThinFontTextView) findViewById(R.id.tvClassName)).setText(listClass.get(0).getName());
							getStudentData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取班级下面的学生列表
	 */
	private void getStudentData() {
		// Snapshot of the class at request time; if the user switches from class A to B and A's
		// reply arrives late, cid no longer equals classId and that reply is ignored.
		final String cid = classId;
		String url = "http://www.errorbook.example/api/app.ashx?action=getstudentlist&token=" + application.getUserInfo().getUserid() + "&classid=" + classId;
		AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int i, String s, Throwable throwable) {

			}

			@Override
			public void onSuccess(int i, String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int status = jsonObject.getInt("status");
					String data = jsonObject.getString("data");
					if (status == 1 && cid.equals(classId)) { // 只显示最后选的班级
						// listStudent is replaced by the new list, and listVisiable is refilled
						// with the same objects, which clears any search filter.
						listStudent = (List<StudentList>) AbJsonUtil.fromJson(data, new TypeToken<List<StudentList>>() {
						});
						listVisiable.clear();
						listVisiable.addAll(listStudent);
						((ThinFontTextView) headerView.findViewById(R.id.tvStudentCount)).setText(listStudent.size() + "(人)");
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void sendData() {
		application.openDialog(this);
		String url = "http://www.errorbook.example/api/app.ashx?action=addsendwrongquestion&WQID=" + wqid + "&SID=" + sendList + "&token=" + application.getUserInfo().getUserid();
		url = application.cleanURL(url);

		AbHttpUtil.getInstance(this).get(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {
				application.closeDialog();
			}

			@Override
			public void onFailure(int i, String s, Throwable throwable) {
				AbToastUtil.showToast(SendStudentListActivity.this, "请求失败");
			}

			@Override
			public void onSuccess(int i, String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int status = jsonObject.getInt("status");
					String msg = jsonObject.getString("msg");
					// On status 1 the success screen opens and this activity finishes; the server
					// message is toasted in every parsed case.
					if (status == 1) {
						startActivity(new Intent(SendStudentListActivity.this, SendSuccessActivity.class));
						finish();
					}
					AbToastUtil.showToast(SendStudentListActivity.this, msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Takes an index into listVisiable, clears the select-all box and flips that one student's
	 * flag; no adapter refresh is made here.
	 */
	public void isSend(int position) {
		cbSend.setChecked(false);
		listVisiable.get(position).setSend(!listVisiable.get(position).isSend());
	}
}
