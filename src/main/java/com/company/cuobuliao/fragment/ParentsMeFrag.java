/*
 * Shows a parent's view of a student: profile fields, a list of learning goals, and a head image
 * signed through Alibaba OSS. Each onResume fires three independent HTTP requests whose callbacks
 * write into shared fields: the profile reply fills the text views and updates the application's
 * stored user, the goal reply refills listAim behind a single adapter, and the STS reply replaces
 * aliSTS before initOSS builds a client that reads it. Tapping a goal opens one of three dialogs
 * chosen from its status and isMy strings, and every dialog action ends by reloading the goal
 * list.
 */
package com.company.cuobuliao.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.company.cuobuliao.R;
import com.company.cuobuliao.adapter.AimInfoAdapter;
import com.company.cuobuliao.application.MyApplication;
import com.company.cuobuliao.base.BaseFragment;
import com.company.cuobuliao.model.AimInfo;
import com.company.cuobuliao.model.AliSTS;
import com.company.cuobuliao.model.UserInfo_P;
import com.company.cuobuliao.ui.parents.me.ReSetStudentInfoActivity;
import com.company.cuobuliao.ui.useroperation.login.LoginActivity;
import com.company.cuobuliao.view.DIOU;
import com.company.cuobuliao.view.ThinFontTextView;
import com.company.cuobuliao.view.roundedImageview.RoundedImageView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsMeFrag extends BaseFragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private View view;
	/**
	 * Backing list shared with the adapter; it is only cleared and refilled in place, never
	 * reassigned, so the adapter keeps seeing it, and each change needs notifyDataSetChanged to
	 * show.
	 */
	private List<AimInfo> listAim = new ArrayList<AimInfo>();
	private ThinFontTextView tvName, tvAge, tvSchool, tvLesson, tvSex;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private AimInfoAdapter adapter;
	private MyApplication application;
	/**
	 * Adds no behaviour of its own; onRefresh uses it only as a target for post, so queued work
	 * runs on the looper of the thread that built the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ContextHelper.init((MyApplication) getActivity().getApplication());
		// The inflated view is cached, so a later onCreateView returns it unchanged and initView,
		// the listeners and the application field are set up only once.
		if (view == null){
			view = inflater.inflate(R.layout.fragment_parentsme, container, false);
			application = (MyApplication) getActivity().getApplication();
			initView();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// All three requests read application.getUserInfo_p(), which relies on onCreateView having
		// set application before the first resume; they run in parallel and finish in any order.
		getPersonInfo_p();
		getAimList();
		fucGetSTS();
	}

	private void initView() {
		swipeRefreshLayout = view
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout
				.setColorSchemeColors(getActivity().getResources().getColor(
						R.color.orange));
		swipeRefreshLayout
				.setBackgroundColor(getActivity().getResources().getColor(
						R.color.gray_bg));
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setOnRefreshListener(this);
		// A pull of 100 pixels triggers a refresh, and the spinner settles 200 pixels down without
		// scaling.
		swipeRefreshLayout.setDistanceToTriggerSync(100);
		swipeRefreshLayout.setProgressViewEndTarget(false, 200);

		tvName = view.findViewById(R.id.tvName);
		tvAge = view.findViewById(R.id.tvAge);
		tvSchool = view.findViewById(R.id.tvSchool);
		tvLesson = view.findViewById(R.id.tvClass);
		tvSex = view.findViewById(R.id.tvSex);

		view.findViewById(R.id.rllyReSet).setOnClickListener(this);
		view.findViewById(R.id.rllyRight).setOnClickListener(this);
		view.findViewById(R.id.tvInfo).setOnClickListener(this);
		view.findViewById(R.id.tvClassName).setOnClickListener(this);

		listView = view.findViewById(R.id.lvClasslist);
		// The adapter receives this fragment and the same listAim instance, so in-place changes
		// plus notifyDataSetChanged are what refresh the rows.
		adapter = new AimInfoAdapter(this, listAim);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Routing by status and isMy: status 0 with isMy 0 opens the agree/disagree
				// dialog; status 2 with isMy other than 0 opens the request-again dialog; status
				// 1, status 0 with isMy 1, and status 2 with isMy 0 open the delete dialog. Any
				// other status does nothing on tap.
				if (listAim.get(position).getStatus().equals("0")
						&& listAim.get(position).getIsMy().equals("0")) {
					aimDialog_sure(listAim.get(position).getName(),
							listAim.get(position).getDescription(), listAim
									.get(position).getID());
				} else if (listAim.get(position).getStatus().equals("0")
						&& listAim.get(position).getIsMy().equals("1")) {
					aimDialog_delete(listAim.get(position).getName(),
							listAim.get(position).getDescription(), listAim
									.get(position).getID());
				} else if (listAim.get(position).getStatus().equals("1")) {
					aimDialog_delete(listAim.get(position).getName(),
							listAim.get(position).getDescription(), listAim
									.get(position).getID());
				} else if (listAim.get(position).getStatus().equals("2")
						&& !listAim.get(position).getIsMy().equals("0")) {
					aimDialog_beg(listAim.get(position).getName(),
							listAim.get(position).getDescription(), listAim
									.get(position).getID());
				} else if (listAim.get(position).getStatus().equals("2")
						&& listAim.get(position).getIsMy().equals("0")) {
					aimDialog_delete(listAim.get(position).getName(),
							listAim.get(position).getDescription(), listAim
									.get(position).getID());
				}
			}
		});

		((ThinFontTextView) view.findViewById(R.id.tvVersionName)).setText("错不了 V"+getVersionName(getContext()));

	}

	@Override
	public void onClick(View v) {
		// The two tab labels swap the orange shades of their indicator bars and show either the
		// profile include or the class include, hiding the other.
		switch (v.getId()) {
		case R.id.tvClassName:
			view.findViewById(R.id.vInfo).setBackgroundResource(R.color.orange);
			view.findViewById(R.id.vClass).setBackgroundResource(R.color.orange2);
			view.findViewById(R.id.includeInfo).setVisibility(View.GONE);
			view.findViewById(R.id.includeClass).setVisibility(View.VISIBLE);
			break;
		case R.id.rllyRight:
			confirmExit();
			break;
		case R.id.tvInfo:
			view.findViewById(R.id.vInfo).setBackgroundResource(R.color.orange2);
			view.findViewById(R.id.vClass).setBackgroundResource(R.color.orange);
			view.findViewById(R.id.includeInfo).setVisibility(View.VISIBLE);
			view.findViewById(R.id.includeClass).setVisibility(View.GONE);
			break;
		case R.id.rllyReSet:
			startActivity(new Intent(getActivity(),
					ReSetStudentInfoActivity.class));
			break;

		default:
			break;
		}
	}

	private void getPersonInfo_p() {
		// The token parameter is the stored user's getId value; the same token is appended to
		// every request in this class.
		String url = "http://www.app-server.example/api/"
				+ "app.ashx?action=getstudentinfo&token="
				+ application.getUserInfo_p().getId();
		AbHttpUtil.getInstance(getActivity()).post(url,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String result) {
						try {
							// A null body, or a status other than 1, leaves the text views
							// unchanged with no message to the user.
							if (result != null) {
								JSONObject jsonObject = new JSONObject(result);
								int status = jsonObject.getInt("status");
								if (status == 1) {
									String data = jsonObject.getString("data");
									UserInfo_P userInfo_p = (UserInfo_P) AbJsonUtil
											.fromJson(data, UserInfo_P.class);
									// Id and type on the parsed object are overwritten with the
									// values already stored, so updataLoginParams_p below keeps
									// the current login identity whatever the reply contained.
									userInfo_p.setId(application.getUserInfo_p()
											.getId());
									userInfo_p.setType(application
											.getUserInfo_p().getType());
									// Longer birthday strings keep only their first 10 characters:
									// a 19-character value is cut to 10, while a value of 10
									// characters or fewer is shown whole.
									if (userInfo_p.getBirthday().length() > 10) {
										tvAge.setText("出生年月："
												+ userInfo_p.getBirthday()
														.substring(0, 10));
									} else {
										tvAge.setText("出生年月："
												+ userInfo_p.getBirthday());
									}

									tvSchool.setText("学校："
											+ userInfo_p.getSchoolName());
									tvSex.setText("性别："
											+ userInfo_p.getSexName());
									tvLesson.setText("班级："
											+ userInfo_p.getClassName());
									tvName.setText("姓名："
											+ userInfo_p.getName());

									application
											.updataLoginParams_p(userInfo_p);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Log.e("httptest", "请求失败");
					}
				});
	}

	private void confirmExit() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("警告");
		dialog.setMessage("即将退出系统，并清空登陆信息是否确定？");
		dialog.setCancelable(true);
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.setPositiveButton("确定退出",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Login data is cleared before LoginActivity starts, and the host activity
						// is finished so Back cannot return to this screen.
						application.clearLoginParams();
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
						getActivity().finish();
					}
				});
		dialog.show();
	}

	private void getAimList() {
		// Here id takes getID while token takes getId; the two getters are different values on the
		// same user object.
		String url = "http://www.app-server.example/api/" + "app.ashx?action=getlearninggoals&id="
				+ application.getUserInfo_p().getID() + "&token="
				+ application.getUserInfo_p().getId();
		AbHttpUtil.getInstance(getActivity()).post(url,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Ends the spinner started by the pull gesture; the request is also made
						// from onResume and after every update or delete, where this call has no
						// visible effect.
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, String result) {
						try {
							// The list is cleared before parsing, so a reply whose status is not 1
							// leaves it empty and shows a toast instead.
							listAim.clear();
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							String data = jsonObject.getString("data");
							if (status == 1) {
								// A TypeToken is needed because a plain class literal cannot carry
								// the List<AimInfo> element type for deserialization.
								List<AimInfo> listdata = (List<AimInfo>) AbJsonUtil.fromJson(
										data, new TypeToken<List<AimInfo>>() {
										});
								listAim.addAll(listdata);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getActivity(), "获取班级数据失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void getOperationDelete(String id) {
		String url = "http://www.app-server.example/api/" + "app.ashx?action=dellearninggoals&id="
				+ id + "&token=" + application.getUserInfo_p().getId();
		AbHttpUtil.getInstance(getActivity()).post(url,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, String result) {
						// Skips the reply once the fragment is detached, since the toast and the
						// reload below both need getActivity.
						if (!isAdded()) return;
						try {
							// Rows are emptied at once, then both branches reload from the server,
							// so the screen always reflects the server's list; the toast shows the
							// server's msg either way.
							listAim.clear();
							adapter.notifyDataSetChanged();
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							String msg = jsonObject.getString("msg");
							if (status == 1) {
								listAim.clear();
								getAimList();
							} else {
								getAimList();
							}
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void getOperationUpdate(String id, String type) {
		// The status value comes from the dialogs: 1 for agree, 2 for disagree, 0 for asking
		// again.
		String url = "http://www.app-server.example/api/" + "app.ashx?action=updatelearninggoals&token="
				+ application.getUserInfo_p().getId() + "&id=" + id
				+ "&status=" + type;
		AbHttpUtil.getInstance(getActivity()).post(url,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, String result) {
						if (!isAdded()) return;
						try {
							listAim.clear();
							adapter.notifyDataSetChanged();
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							String msg = jsonObject.getString("msg");
							if (status == 1) {
								listAim.clear();
								getAimList();
							} else {
								getAimList();
							}
							Toast.makeText(getActivity(), msg,
									Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// The worker thread waits one second, then posts getAimList back through handler so the
		// request and the adapter changes in its callback do not start on the worker thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					handler.post(new Runnable() {
						public void run() {
							getAimList();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void aimDialog_delete(String name, String content,
			final String id) {

		// The dialog is shown before setContentView, so its window exists when the custom layout
		// replaces the default content; a null background removes the default frame around that
		// layout.
		final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext())
				.create();
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);
		window.setContentView(R.layout.dialog_aim_delete);
		window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		((ThinFontTextView) window.findViewById(R.id.tvName)).setText(name);
		((ThinFontTextView) window.findViewById(R.id.tvContent))
				.setText(content);

		// Delete sends the request, then dismisses at once; the list refresh happens later in
		// getOperationDelete's callback.
		window.findViewById(R.id.tvDelete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getOperationDelete(id);
						dialog.dismiss();
					}
				});

		window.findViewById(R.id.tvCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Built the same way as the delete dialog, but offers a request-again action alongside delete.
	 */
	private void aimDialog_beg(String name, String content, final String id) {

		final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext())
				.create();
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);
		window.setContentView(R.layout.dialog_aim_beg);
		window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		((ThinFontTextView) window.findViewById(R.id.tvName)).setText(name);
		((ThinFontTextView) window.findViewById(R.id.tvContent))
				.setText(content);

		window.findViewById(R.id.tvBeg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending status 0 moves the goal back to the state that, for isMy 0, opens the
				// agree/disagree dialog on the next tap.
				getOperationUpdate(id, "0");
				dialog.dismiss();
			}
		});

		window.findViewById(R.id.tvDelete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getOperationDelete(id);
						dialog.dismiss();
					}
				});

		window.findViewById(R.id.tvCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Offers agree, disagree and cancel; the first two only differ in the status they send.
	 */
	private void aimDialog_sure(String name, String content, final String id) {

		final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext())
				.create();
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(null);
		window.setContentView(R.layout.dialog_aim_sure);
		window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		((ThinFontTextView) window.findViewById(R.id.tvName)).setText(name);
		((ThinFontTextView) window.findViewById(R.id.tvContent))
				.setText(content);

		window.findViewById(R.id.tvAgree).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Agree sets status 1; once reloaded, such goals open the delete dialog.
						getOperationUpdate(id, "1");
						dialog.dismiss();
					}
				});

		window.findViewById(R.id.tvDisagree).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Disagree sets status 2, which the item routing treats as eligible for a
						// new request when isMy is not 0.
						getOperationUpdate(id, "2");
						dialog.dismiss();
					}
				});

		window.findViewById(R.id.tvCancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	// 获取oss 阿里云OSS权限类
	// 拿到accessKeyId，accessKeySecret， securityToken，通过阿里云提供凭证转换的回调来实现权限
	private AliSTS aliSTS = new AliSTS();

	private void fucGetSTS() {
		// A blocking progress dialog is opened here and closed in onFinish, so it stays up until
		// this request ends.
		application.openDialog(getContext());
		String url = "http://www.app-server.example/api/" + "app.ashx?action=assumerole&token="
				+ application.getUserInfo_p().getId();
		AbHttpUtil.getInstance(getContext()).get(url,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						application.closeDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							String data = jsonObject.getString("data");
							if (status == 1) {
								// aliSTS is replaced only on status 1; initOSS runs after it so
								// the new credentials are in place before any token is requested.
								aliSTS = (AliSTS) AbJsonUtil.fromJson(data, AliSTS.class);
								initOSS();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Both are rebuilt on every successful STS reply, so a new client and a newly signed head URL
	 * come with each resume.
	 */
	private OSS oss;
	private String headUrl;

	/**
	 * Must run after aliSTS holds credentials, and after view is inflated, because it loads the
	 * signed image into ivHead.
	 */
	public void initOSS() {
		String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";

		// 凭证来自后台返回的 STS 临时授权
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken getFederationToken() {
				// A token is built from the current aliSTS fields each time the SDK asks, so a
				// later STS reply is picked up without changing the provider; if construction
				// throws, null is returned.
				OSSFederationToken token = null;
				try {
					token = new OSSFederationToken(aliSTS.getAccessKeyId(),
							aliSTS.getAccessKeySecret(), aliSTS
									.getSecurityToken(), aliSTS.getSecurityToken());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return token;
			}
		};

		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

		// The client takes the fixed endpoint and the credential provider above; signing then uses
		// whatever token the provider returns.
		oss = new OSSClient(getContext(), endpoint, credentialProvider);
		OSSLog.enableLog();

		try {
			// 头像地址签名有效期30分钟
			headUrl = oss.presignConstrainedObjectURL("cuobl",
					application.getUserInfo_p().getPicUrl(), 30 * 60);
			// The URL signed just above, valid for 30 * 60 = 1800 seconds, is handed to the shared
			// image loader; if signing throws ClientException, no image is loaded.
			DIOU.imageLoader.displayImage(headUrl,
					((RoundedImageView) view.findViewById(R.id.ivHead)),
					DIOU.headerImageOption);

		} catch (ClientException e) {
			e.printStackTrace();
		}
	}
}
