/*
 * Runs a barcode scanner screen that records homework scans under a chosen status tag. On each
 * resume it fetches the user's scan settings, applies the group holding the default entry, shows
 * up to 15 of its tags as tappable views and keeps chooseStatus on one tag's ID. When a code is
 * decoded, dealDecode expects JSON text with number and exerciseID. It builds a ScanInfo from
 * these, the current chooseStatus and the date taken at creation, and adds it to the application's
 * list and store unless an equal entry is already there. Buttons open the settings list, the
 * change screen for the current group, and the scan results.
 */
package com.company.cuobuliao.ui.teacher.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.model.ListScansettingDate;
import com.company.cuobuliao.model.ScanInfo;
import com.company.cuobuliao.model.ScansettingDate;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCapture2Activity extends BaseCaptureActivity implements View.OnClickListener {
	private static final String TAG = MyCapture2Activity.class.getSimpleName();
	private MyApplication application;
	private SurfaceView surfaceView;
	private AutoScannerView autoScannerView;

	private String characterSet;
	private ImageButton imageButton_back;
	private TextView tvSet;
	/**
	 * Fixed 15 slots matching tvstatus1 to tvstatus15; tags past the fifteenth get no view.
	 */
	private TextView[] listtv = new TextView[15];
	/**
	 * ID of the selected tag; empty until settings load, and written into each ScanInfo that
	 * dealDecode builds.
	 */
	private String chooseStatus = "";
	/**
	 * Set once in onCreate, so every scan in one session shares the same day string.
	 */
	private String time = "";
	/**
	 * Group that held the default entry in the last settings reply; sent to
	 * ScanChangeSettingActivity as the "item" extra.
	 */
	private ListScansettingDate scandata = new ListScansettingDate();
	private int k = 1;
	
	@Override
	protected void onCreate(  Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Keeps the screen awake while the camera scans.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		setContentView( R.layout.activity_mycapture );

		surfaceView = findViewById( R.id.preview_view );
		autoScannerView = findViewById( R.id.autoscanner_view );
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		time = df.format(System.currentTimeMillis());
		application = (MyApplication) getApplication();
		tvSet = findViewById(R.id.tvSet);
		listtv[0] = findViewById(R.id.tvstatus1);
		listtv[1] = findViewById(R.id.tvstatus2);
		listtv[2] = findViewById(R.id.tvstatus3);
		listtv[3] = findViewById(R.id.tvstatus4);
		listtv[4] = findViewById(R.id.tvstatus5);
		listtv[5] = findViewById(R.id.tvstatus6);
		listtv[6] = findViewById(R.id.tvstatus7);
		listtv[7] = findViewById(R.id.tvstatus8);
		listtv[8] = findViewById(R.id.tvstatus9);
		listtv[9] = findViewById(R.id.tvstatus10);
		listtv[10] = findViewById(R.id.tvstatus11);
		listtv[11] = findViewById(R.id.tvstatus12);
		listtv[12] = findViewById(R.id.tvstatus13);
		listtv[13] = findViewById(R.id.tvstatus14);
		listtv[14] = findViewById(R.id.tvstatus15);

		findViewById(R.id.capture_imageview_back).setOnClickListener(this);
		findViewById(R.id.lilySet).setOnClickListener(this);
		findViewById(R.id.ivChange).setOnClickListener(this);
		findViewById(R.id.tvScanResult).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.capture_imageview_back:
				finish();
				break;
			case R.id.lilySet:
				//选择扫描类型
				Intent intent1 = new Intent(MyCapture2Activity.this, ScanSettingListActivity.class);
				startActivity(intent1);
				break;
			case R.id.ivChange:
				//跳转类型设置
				Intent intent2 = new Intent(MyCapture2Activity.this,ScanChangeSettingActivity.class);
				intent2.putExtra("item",scandata);
				startActivity(intent2);

				break;
			case R.id.tvScanResult:
				//跳转结果列表
				Intent intent3 = new Intent(MyCapture2Activity.this,ScanResultActivity.class);
				startActivity(intent3);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// cameraManager comes from BaseCaptureActivity; settings reload on every resume, so
		// changes made in the settings screens show up on return.
		autoScannerView.setCameraManager( cameraManager );
		getScanSetting();
	}
	
	
	@Override
	public SurfaceView getSurfaceView() {
		// Falls back to a fresh lookup if asked before onCreate stored the view.
		return ( surfaceView == null ) ? findViewById( R.id.preview_view ) : surfaceView;
	}
	


	@Override
	public void dealDecode( Result rawResult, Bitmap barcode, float scaleFactor ) {
		Log.i( TAG, "dealDecode ~~~~~ " + rawResult.getText() + " " + barcode + " " + scaleFactor );
		playBeepSoundAndVibrate( true , true );
		Toast.makeText(this,"扫描成功",Toast.LENGTH_SHORT).show();
		// Scanning resumes before the text is handled, whatever the text holds.
		reScan();
		// The substring test is only a quick filter: if the keys appear only inside values,
		// getString throws and the catch drops the scan.
		if(rawResult.getText().toString().contains("number") && rawResult.getText().toString().contains("exerciseID")){
			try {
				JSONObject jsonObject = new JSONObject(rawResult.getText());
				String number = jsonObject.getString("number");
				String eid = jsonObject.getString("exerciseID");

				ScanInfo scanInfo = new ScanInfo(number,chooseStatus,eid,time);

				if(application.getList().size()>0) {
					// A match on number, status and exerciseID ends the loop without saving;
					// reaching the last index with no match appends and stores. The new entry then
					// matches itself at the next index, e.g. size 2, added at i=1, size becomes 3,
					// i=2 matches and breaks.
					for (int i = 0; i < application.getList().size(); i++) {
						//如果number、status和作业本都相同则不存储
						if (application.getList().get(i).getNumber().equals(scanInfo.getNumber()) && application.getList().get(i).getStatus().equals(scanInfo.getStatus())
								&& application.getList().get(i).getExerciseID().equals(scanInfo.getExerciseID())) {
							break;
						}

						if (i + 1 == application.getList().size()) {
							application.getList().add(scanInfo);
							//这里选择存储到数据库
							List<ScanInfo> l = new ArrayList<>();
							l.add(scanInfo);
							// addScanInfo takes a list, so the single scan is wrapped in one.
							application.addScanInfo(l);

						}
					}
				}else {
					// Empty list: the first scan is always stored.
					application.getList().add(scanInfo);
					//这里选择存储到数据库
					List<ScanInfo> l = new ArrayList<>();
					l.add(scanInfo);
					application.addScanInfo(l);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			Toast.makeText(this,"请扫描作业本后二维码",Toast.LENGTH_SHORT).show();
		}

	}

	//获取扫描设置
	private void getScanSetting(){
		// The user id is sent as the token parameter.
		String url = "http://www.homework-api.example/api/app.ashx?action=getscansettings&token=" + application.getUserInfo().getUserid();
		AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(this);
		abHttpUtil.post(url, new AbStringHttpResponseListener() {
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
					if (status == 1) {
						List<ListScansettingDate> listData = AbJsonUtil.fromJson(data, new TypeToken<List<ListScansettingDate>>(){});

						// Every non-null group is checked; any group with an entry whose isDefault
						// is 1 is applied, so if several have one, the last applied wins.
						for (ListScansettingDate ls : listData) {
							if (ls!=null) {
								for (ScansettingDate scans : ls.getSdata()) {
									if (scans.getIsDefault() == 1) {
										scandata = ls;
										tvSet.setText(ls.getName());
										//先隐藏所有
										List<String> tagslist = new ArrayList<>();
										// All 15 views are cleared and hidden first so tags from
										// an earlier group do not linger.
										for (TextView tv : listtv) {
											tv.setText("");
											tv.setVisibility(View.GONE);
										}
										for (ScansettingDate scansettingDate : ls.getSdata()){
											tagslist.add(scansettingDate.getTags());
										}
										// Entries past index 14 are skipped because listtv has
										// only 15 views.
										for (int j = 0; j < ls.getSdata().size(); j++) {
											if (j < 15) {
												String tag = ls.getSdata().get(j).getTags();
												String ID = ls.getSdata().get(j).getID();
												listtv[j].setText(tag);
												listtv[j].setVisibility(View.VISIBLE);
												// tag and ID are new locals on each pass, so each
												// listener keeps its own tag's values; a tap resets
												// all backgrounds, highlights the tapped view and
												// makes its ID current.
												listtv[j].setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														//同级中只有自己高亮,其他全部低色
														for (TextView tv : listtv) {
															tv.setBackgroundResource(R.drawable.bg_corner_scan1);
														}
														view.setBackgroundResource(R.drawable.bg_corner_scan3);
														AbToastUtil.showToast(MyCapture2Activity.this, tag);
														chooseStatus = ID;
													}
												});
											}


										}
										//选中的状态不属于当前默认设置时改选第一个
										boolean chosen = false;
										// Keeps an earlier selection if its ID is in this group,
										// such as after returning from a settings screen;
										// otherwise the first tag is selected. The group cannot be
										// empty here because it held the default entry.
										for (ScansettingDate sd : ls.getSdata()) {
											chosen = chosen || sd.getID().equals(chooseStatus);
										}
										if (!chosen) {
											for (TextView tv : listtv) {
												tv.setBackgroundResource(R.drawable.bg_corner_scan1);
											}
											chooseStatus = ls.getSdata().get(0).getID();
											listtv[0].setBackgroundResource(R.drawable.bg_corner_scan3);
										}
										// Stops scanning this group's entries once it is applied;
										// the outer loop moves on to the next group.
										break;
									}
								}
							}
						}
					} else {
						// Shown when status is not 1; the previous tags and selection stay as they
						// were.
						Toast.makeText(getApplication(), "获取扫描设置数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
