/*
 * Shows a teacher the scan result for one class and exercise. It requests per-level counts and
 * per-student grades, draws up to sixteen progress rings from the counts, and lists the students
 * below a sortable header. onCreateView reads the typeId and classId arguments and starts
 * getStudentgrade. Its success handler fills listCount, listgrade and listgradeUnChange, then
 * applies the default status sort. listgradeUnChange keeps the received order and is the source
 * every sort rebuilds listgrade from, so the number and status toggles never drop students. A date
 * picked in ChooseTimeActivity returns through onActivityResult with request code 111 and updates
 * the header date.
 */
package com.company.cuobuliao.ui.teacher.scan;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.ScanResultAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.fragment.ContextHelper;
import com.company.cuobuliao.model.GetStudentGradeCount;
import com.company.cuobuliao.model.GetStudentGradeList;
import com.company.cuobuliao.ui.teacher.home.calendar.ChooseTimeActivity;
import com.company.cuobuliao.view.RoundPrograssBar;
import com.company.cuobuliao.view.ThinFontTextView;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师扫视结果界面
 */
public class ScanResultFragment extends Fragment implements View.OnClickListener {

	private View view;
	private ListView listView;
	private View headerView;
	private ScanResultAdapter adapter;
	private TextView tvStudentCount, tvClass;
	private LinearLayout lilyChooseClass;
	/**
	 * Both come from the fragment arguments and are sent as exerciseID and classID in the request.
	 */
	private String typeId , classId;//typeId生词Id   classId班级Id
	/**
	 * 数据源
	 */
	private List<GetStudentGradeCount> listCount = new ArrayList<>();
	/**
	 * Rows the adapter shows; the sorts refill this list in place rather than replacing it,
	 * because this list object is the one handed to the adapter.
	 */
	private List<GetStudentGradeList> listgrade = new ArrayList<>();
	/**
	 * 永不改变的list
	 */
	private List<GetStudentGradeList> listgradeUnChange = new ArrayList<>();
	/**
	 * Last computed ring value, an integer percent of students in a level; for example 3 of 12
	 * gives 3*100/12 = 25.
	 */
	private int prograss = 0;//进度条百分比
	/**
	 * RoundRlly, tvNum, tvLevel, tvPencent and pg are parallel: index j in each names the
	 * container, count, level name, percent and ring of the j-th level, so at most sixteen levels
	 * can be shown.
	 */
	private int[] RoundRlly = new int[]{R.id.rllyA, R.id.rllyB, R.id.rllyC, R.id.rllyD, R.id.rllyE, R.id.rllyF, R.id.rllyG, R.id.rllyH, R.id.rllyI, R.id.rllyJ, R.id.rllyK,
			R.id.rllyL, R.id.rllyM, R.id.rllyN, R.id.rllyO, R.id.rllyP};
	private int[] tvNum = new int[]{R.id.tvANum, R.id.tvBNum, R.id.tvCNum, R.id.tvDNum, R.id.tvENum, R.id.tvFNum, R.id.tvGNum, R.id.tvHNum, R.id.tvINum, R.id.tvJNum,
			R.id.tvKNum, R.id.tvLNum, R.id.tvMNum, R.id.tvNNum, R.id.tvONum, R.id.tvPNum};
	private int[] tvLevel = new int[]{R.id.tvALevel, R.id.tvBLevel, R.id.tvCLevel, R.id.tvDLevel, R.id.tvELevel, R.id.tvFLevel, R.id.tvGLevel, R.id.tvHLevel,
			R.id.tvILevel, R.id.tvJLevel, R.id.tvKLevel, R.id.tvLLevel, R.id.tvMLevel, R.id.tvNLevel, R.id.tvOLevel, R.id.tvPLevel};
	private int[] tvPencent = new int[]{R.id.tvAPencent, R.id.tvBPencent, R.id.tvCPencent, R.id.tvDPencent, R.id.tvEPencent, R.id.tvFPencent, R.id.tvGPencent,
			R.id.tvHPencent, R.id.tvIPencent, R.id.tvJPencent, R.id.tvKPencent, R.id.tvLPencent, R.id.tvMPencent, R.id.tvNPencent, R.id.tvOPencent, R.id.tvPPencent};
	private int[] pg = new int[]{R.id.pgA, R.id.pgB, R.id.pgC, R.id.pgD, R.id.pgE, R.id.pgF, R.id.pgG, R.id.pgH, R.id.pgI, R.id.pgJ, R.id.pgK, R.id.pgL, R.id.pgM,
			R.id.pgN, R.id.pgO, R.id.pgP};
	/**
	 * Ring colours for the graded levels, eight colours repeated twice; indexed by a counter that
	 * skips the 未计 level, not by slot.
	 */
	private int[] colorName = new int[]{R.color.progress_1, R.color.progress_2, R.color.progress_3, R.color.progress_4, R.color.progress_5, R.color.progress_6,
			R.color.progress_7, R.color.progress_8,R.color.progress_1, R.color.progress_2, R.color.progress_3, R.color.progress_4, R.color.progress_5, R.color.progress_6,
			R.color.progress_7, R.color.progress_8};
	private MyApplication application;
	/**
	 * Holds the date last shown in the header, either the picked one or today's.
	 */
	private String strChooseTime;
	/**
	 * 0----未计算排序    1----升序    2----降序    用于学生编号排序
	 */
	private int	numsortWay = 0;
	/**
	 * 0----未计算排序    1----升序    2----降序    用于学生状态排序
	 */
	private int	statussortWay = 2;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is built and loaded only once; later calls on the same fragment instance return
		// the cached view without a new request.
		if (null == view) {
			view = inflater.inflate(R.layout.fragment_lesson, container, false);
			application = (MyApplication)getActivity().getApplication();
			init();
			// Requires arguments carrying typeId and classId; they must be read before
			// getStudentgrade builds its request.
			Bundle bundle = getArguments();
			typeId = bundle.getString("typeId");
			classId = bundle.getString("classId");
            ContextHelper.getMyApplication().openDialog(getActivity());
			getStudentgrade();
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 111:
				if (null != data) {//选择完某个类
					String strTime = data.getStringExtra("time");
					// Only a non-empty time reaches setTime, so its fall-back to today's date is
					// never used from here.
					if (!strTime.isEmpty()) {
						setTime(strTime);
					}
				}
				break;
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		listView = view.findViewById(R.id.listView);
		// The header holds the date picker, the two sort toggles and their icons; its rllyTime row
		// is hidden.
		headerView = View.inflate(getActivity(), R.layout.listheard_lesson, null);
		headerView.findViewById(R.id.rllyTime).setVisibility(View.GONE);
		headerView.findViewById(R.id.lilyTime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 111 is the one matched in onActivityResult.
				startActivityForResult(new Intent(v.getContext(), ChooseTimeActivity.class), 111);
			}
		});
		// Added before setAdapter, which ListView requires on older Android versions.
		listView.addHeaderView(headerView);
		tvStudentCount = view.findViewById(R.id.tvStudentCount);
		lilyChooseClass = view.findViewById(R.id.lilyChooseClass);
		tvClass = view.findViewById(R.id.tvClassName);
		adapter = new ScanResultAdapter(getActivity(), listgrade);
		listView.setAdapter(adapter);
		headerView.findViewById(R.id.lilyNumSort).setOnClickListener(this);
		headerView.findViewById(R.id.lilyStatusSort).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lilyNumSort://升序降序
				// Choosing number sort clears the status sort state and icon, so only one toggle
				// is active at a time.
				statussortWay = 0;//0----未计算排序    1----升序    2----降序
				((ImageView)headerView.findViewById(R.id.ivStatusSort)).setImageResource(R.drawable.icon_sort_normal);
				// Unsorted or descending switches to ascending, and ascending switches to
				// descending, so the first click gives ascending.
				if (numsortWay == 0 || numsortWay == 2) {
					numsortWay = 1;
					((ImageView)headerView.findViewById(R.id.ivNumSort)).setImageResource(R.drawable.icon_sort_down);
				} else {
					numsortWay = 2;
					((ImageView)headerView.findViewById(R.id.ivNumSort)).setImageResource(R.drawable.icon_sort_p);
				}
				NumSort();
				break;
			case R.id.lilyStatusSort:
				numsortWay = 0;//0----未计算排序    1----升序    2----降序
				((ImageView)headerView.findViewById(R.id.ivNumSort)).setImageResource(R.drawable.icon_sort_normal);
				// Unsorted or ascending goes to descending, so the first click after a number sort
				// gives descending, matching the initial state 2.
				if (statussortWay == 0 || statussortWay == 1) {
					statussortWay = 2;
					((ImageView)headerView.findViewById(R.id.ivStatusSort)).setImageResource(R.drawable.icon_sort_down);
				} else {
					statussortWay = 1;
					((ImageView)headerView.findViewById(R.id.ivStatusSort)).setImageResource(R.drawable.icon_sort_p);
				}
				StatusSort();
				break;
		}
	}

	/**
	 * 获取学生的成绩
	 */
	private void getStudentgrade() {
		application.openDialog(getActivity());
		// Builds a GET request from the user id, class and exercise, with isNew fixed to 1.
		final String url = "http://www.school-service.example/api/app.ashx?action=getscaninfolist&token="
				+ application.getUserInfo().getUserid() + "&classID=" + classId + "&exerciseID=" + typeId +
				"&isNew=1";
		AbHttpUtil.getInstance(getActivity()).get(url, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int i, String s, Throwable throwable) {
				application.closeDialog();
				AbToastUtil.showToast(application, "获取数据失败");
			}

			@Override
			public void onSuccess(int i, String s) {
				// The response must carry status, count and data; a missing key throws
				// JSONException, which is only logged.
				try {
					JSONObject jsonObject = new JSONObject(s);
					int status = jsonObject.getInt("status");
					String countData = jsonObject.getString("count");
					String studentdata = jsonObject.getString("data");
					// Only status 1 changes the lists; any other status leaves the screen as it
					// was.
					if (status == 1) {
						listCount.clear();
						listgrade.clear();
						List<GetStudentGradeCount> counts = (List<GetStudentGradeCount>) AbJsonUtil.fromJson(countData, new TypeToken<List<GetStudentGradeCount>>() {
						});
						List<GetStudentGradeList> list = (List<GetStudentGradeList>) AbJsonUtil.fromJson(studentdata, new TypeToken<List<GetStudentGradeList>>() {
						});
						if (list == null) {
							list = new ArrayList<>();
						}
						// stateSort puts the 未计 level first and the rest by descending score,
						// which fixes the slot each level takes.
						listCount.addAll(stateSort(counts));
						listgrade.addAll(list);
						listgradeUnChange.addAll(list);
						// k counts only graded levels so they take colorName entries in order; for
						// example, levels [未计, A, B] put A in slot 1 with colour 0 and B in slot 2
						// with colour 1.
						int k = 0;
						for (int j = 0; j < listCount.size(); j++) {
							// Integer division truncates, so 2 of 3 students gives 66, not 67; no
							// students gives 0.
							prograss = list.isEmpty() ? 0 : listCount.get(j).getCount() * 100 / list.size();
							// Negative counts are shown as 0%.
							if (prograss < 0) {
								prograss = 0;
							}
							// Slots stay hidden until a level fills them, so unused rings are not
							// shown.
							view.findViewById(RoundRlly[j]).setVisibility(View.VISIBLE);
							((RoundPrograssBar) view.findViewById(pg[j])).setMax(100);
							((RoundPrograssBar) view.findViewById(pg[j])).setProgress(prograss);
							((ThinFontTextView) view.findViewById(tvPencent[j])).setText(prograss + "%");
							((ThinFontTextView) view.findViewById(tvNum[j])).setText(listCount.get(j).getCount() + "");
							((ThinFontTextView) view.findViewById(tvLevel[j])).setText(listCount.get(j).getName());
							// The 未计 level gets a black ring and label and does not use up a
							// colour.
							if (listCount.get(j).getName().equals("未计")) {
								((RoundPrograssBar) view.findViewById(pg[j])).setCricleProgressColor(view.getResources().getColor(R.color.black_text));
								((ThinFontTextView) view.findViewById(tvLevel[j])).setTextColor(view.getResources().getColor(R.color.black_text));
							} else {
								// Each student whose status names this level gets that level's
								// colour stored on its row, so list entries match their ring; 未计
								// students are set to black.
								for (int l = 0; l < listgradeUnChange.size(); l++) {
									if (listgradeUnChange.get(l).getStatus().equals("未计")) {
										listgradeUnChange.get(l).setColor(R.color.black_text);
									} else if (listgradeUnChange.get(l).getStatus().equals(listCount.get(j).getName())) {
										listgradeUnChange.get(l).setColor(colorName[k]);
									}
								}
								((RoundPrograssBar) view.findViewById(pg[j])).setCricleProgressColor(view.getResources().getColor(colorName[k]));
								((ThinFontTextView) view.findViewById(tvLevel[j])).setTextColor(view.getResources().getColor(colorName[k]));
								k++;
							}
						}
						// The student count is the number of rows in data, not the sum of the
						// level counts.
						tvStudentCount.setText(listgrade.size() + "（人）");
						// Applies the default descending status order to the new rows.
						StatusSort();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both the parsed path and the JSONException path.
				application.closeDialog();
			}
		});
	}
	/**
	 * 设置时间
	 * @param t
	 */
	private void setTime(String t) {//t   为选择好的时间   若为空  则取当前时间
		// Null or empty input falls back to today's date in yyyy-MM-dd form.
		if (null == t || t.isEmpty()) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
			String time = df.format(System.currentTimeMillis());
			((ThinFontTextView) headerView.findViewById(R.id.tvTime)).setText(time);
			strChooseTime = time;
		} else {
			((ThinFontTextView) headerView.findViewById(R.id.tvTime)).setText(t);
			strChooseTime = t;
		}
	}
	/**
	 * 对未计排在前面
	 */
	private List<GetStudentGradeCount> stateSort(List<GetStudentGradeCount> l) {
		// Builds a new list, but the input is also changed: it loses its first entry when that is
		// 未計 and is reordered.
		List<GetStudentGradeCount> l_ = new ArrayList<>();
		if (null != l && !l.isEmpty()) {
			// Only the first entry is checked for 未计; a 未计 level anywhere else is sorted with the
			// others by score.
			if (l.get(0).getName().equals("未计")) {
				l_.add(l.get(0));
				l.remove(0);
			}
			// Exchange sort by descending score: each pass swaps a higher score into position i,
			// so scores 60, 90, 75 become 90, 75, 60.
			for (int i = 0; i < l.size() - 1; i++) {
				for (int j = i + 1; j < l.size(); j ++) {
					if (l.get(i).getScore() < l.get(j).getScore()) {
						GetStudentGradeCount g = l.get(i);
						l.set(i, l.get(j));
						l.set(j, g);
					}
				}
			}
			l_.addAll(l);
		}
		// Null or empty input yields an empty list.
		return l_;
	}
	/**
	 * 升降序
	 */
	private void NumSort() {
		// Rebuilds from the received order each time, so repeated sorts start from the same base.
		listgrade.clear();
		listgrade.addAll(listgradeUnChange);
		// State 1 sorts by number ascending; any other state, including 0, sorts descending.
		if (numsortWay == 1) {//升序
			for (int i = 0; i < listgrade.size() - 1; i++) {
				for (int j = i + 1; j < listgrade.size(); j++) {
					if (listgrade.get(i).getNumber() > listgrade.get(j).getNumber()) {
						GetStudentGradeList g = listgrade.get(i);
						listgrade.set(i, listgrade.get(j));
						listgrade.set(j, g);
					}
				}
			}
		} else {
			for (int i = 0; i < listgrade.size() - 1; i++) {
				for (int j = i + 1; j < listgrade.size(); j++) {
					if (listgrade.get(i).getNumber() < listgrade.get(j).getNumber()) {
						GetStudentGradeList g = listgrade.get(i);
						listgrade.set(i, listgrade.get(j));
						listgrade.set(j, g);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 升降序
	 */
	private void StatusSort() {
		List<GetStudentGradeList> l_all = new ArrayList<>();
		List<GetStudentGradeList> l_qita = new ArrayList<>();
		// Students with status 未计 are taken out first and stay at the top in received order,
		// whatever the direction.
		listgrade.clear();
		l_all.addAll(listgradeUnChange);
		for(GetStudentGradeList student : l_all) {
			if (student.getStatus().equals("未计")) {
				listgrade.add(student);
			} else {
				l_qita.add(student);
			}
		}
		// Only the other students are ordered by score, ascending for state 1 and descending
		// otherwise; for example, scores 80, 95, 70 in descending order become 95, 80, 70.
		if (statussortWay == 1) {//升序
			for (int i = 0; i < l_qita.size() - 1; i++) {
				for (int j = i + 1; j < l_qita.size(); j++) {
					if (Integer.valueOf(l_qita.get(i).getScore()) > Integer.valueOf(l_qita.get(j).getScore())) {
						GetStudentGradeList g = l_qita.get(i);
						l_qita.set(i, l_qita.get(j));
						l_qita.set(j, g);
					}
				}
			}
		} else {
			for (int i = 0; i < l_qita.size() - 1; i++) {
				for (int j = i + 1; j < l_qita.size(); j++) {
					if (Integer.valueOf(l_qita.get(i).getScore()) < Integer.valueOf(l_qita.get(j).getScore())) {
						GetStudentGradeList g = l_qita.get(i);
						l_qita.set(i, l_qita.get(j));
						l_qita.set(j, g);
					}
				}
			}
		}
		// Graded students follow the 未计 block.
		listgrade.addAll(l_qita);
		adapter.notifyDataSetChanged();
	}
}
