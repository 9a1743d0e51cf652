/*
 * Holds app-wide state for one process. At startup it starts push messaging and image loading,
 * loads a shared font, and rebuilds two user profiles from a private preferences file. The update
 * methods replace a profile in memory and write its fields back to that file, and logout clears
 * the file. One static loading dialog is shown and dismissed through a counter. A shared list of
 * scan records is uploaded by addScanInfo, which retries after failures and removes the batch's
 * first record from the list when the server accepts it.
 */
package com.company.cuobuliao.application;

import static com.company.cuobuliao.connection.NetWork.CONFIG_AGE;
import static com.company.cuobuliao.connection.NetWork.CONFIG_ALIAS;
import static com.company.cuobuliao.connection.NetWork.CONFIG_BIRTHDAY_P;
import static com.company.cuobuliao.connection.NetWork.CONFIG_CLASSNAME_P;
import static com.company.cuobuliao.connection.NetWork.CONFIG_IDSTUDENT_P;
import static com.company.cuobuliao.connection.NetWork.CONFIG_ID_P;
import static com.company.cuobuliao.connection.NetWork.CONFIG_NAME_P;
import static com.company.cuobuliao.connection.NetWork.CONFIG_PHONE_P;
import static com.company.cuobuliao.connection.NetWork.CONFIG_PICURL_P;
import static com.company.cuobuliao.connection.NetWork.CONFIG_ROLE_ID;
import static com.company.cuobuliao.connection.NetWork.CONFIG_SCHOOL;
import static com.company.cuobuliao.connection.NetWork.CONFIG_SEX;
import static com.company.cuobuliao.connection.NetWork.CONFIG_SEXNAME_P;
import static com.company.cuobuliao.connection.NetWork.CONFIG_SUBJECT;
import static com.company.cuobuliao.connection.NetWork.CONFIG_TYPE;
import static com.company.cuobuliao.connection.NetWork.CONFIG_USER_ID;
import static com.company.cuobuliao.connection.NetWork.ISFIRSTSTART;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.company.cuobuliao.R;
import com.company.cuobuliao.model.ScanInfo;
import com.company.cuobuliao.model.UserInfo;
import com.company.cuobuliao.model.UserInfo_P;
import com.company.cuobuliao.view.DIOU;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
	/**
	 * Filled from preferences in onCreate and replaced by updataLoginParams; clearLoginParams sets
	 * it to null, so getUserInfo can return null after logout.
	 */
	private UserInfo userInfo;
	private UserInfo_P userInfo_p;
	/**
	 * Loaded once in onCreate and kept static so any screen can apply the same font without
	 * reading the asset again.
	 */
	public static Typeface texttypeface = null;
	/**
	 * One loading dialog shared by every caller; CreateLoadingDialog creates it on demand, and
	 * closeDialog resets it to null once the counter reaches zero.
	 */
	private static Dialog dialog;
	private SharedPreferences mSharedPreferences;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public UserInfo_P getUserInfo_p() {
		return userInfo_p;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setUserInfo_p(UserInfo_P userInfo_p) {
		this.userInfo_p = userInfo_p;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// 极光推送
		JPushInterface.setDebugMode(true);
		JPushInterface.init(MyApplication.this);
		DIOU.imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		texttypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/fonttype.ttf");

		mSharedPreferences =PreferenceManager.getDefaultSharedPreferences(this); //设置共享配置

		userInfo = new UserInfo();
		userInfo_p = new UserInfo_P();
		// All reads here and all later writes use the private preferences file named userInfo. A
		// missing key reads as an empty string, so on a fresh install every profile field is
		// empty.
		mSharedPreferences= getSharedPreferences("userInfo", MODE_PRIVATE);
        userInfo.setUserid(mSharedPreferences.getString(CONFIG_USER_ID, ""));
        userInfo.setType(mSharedPreferences.getString(CONFIG_TYPE,""));
        userInfo.setAge(mSharedPreferences.getString(CONFIG_AGE,""));
        userInfo.setRoleid(mSharedPreferences.getString(CONFIG_ROLE_ID,""));
        userInfo.setSchool(mSharedPreferences.getString(CONFIG_SCHOOL,""));     
        userInfo.setSex(mSharedPreferences.getString(CONFIG_SEX, ""));
        userInfo.setSubject(mSharedPreferences.getString(CONFIG_SUBJECT, ""));
        userInfo.setIsAlias(mSharedPreferences.getString(CONFIG_ALIAS, ""));
        
        // CONFIG_TYPE, CONFIG_SCHOOL and CONFIG_ALIAS are read into both profiles, so the two
        // share those stored values.
        userInfo_p.setType(mSharedPreferences.getString(CONFIG_TYPE,""));
        userInfo_p.setId(mSharedPreferences.getString(CONFIG_ID_P, ""));
        userInfo_p.setID(mSharedPreferences.getString(CONFIG_IDSTUDENT_P, ""));
        userInfo_p.setName(mSharedPreferences.getString(CONFIG_NAME_P, ""));
        userInfo_p.setSchoolName(mSharedPreferences.getString(CONFIG_SCHOOL, ""));
        userInfo_p.setClassName(mSharedPreferences.getString(CONFIG_CLASSNAME_P, ""));
        userInfo_p.setSexName(mSharedPreferences.getString(CONFIG_SEXNAME_P, ""));
        userInfo_p.setBirthday(mSharedPreferences.getString(CONFIG_BIRTHDAY_P, ""));
        userInfo_p.setPhone(mSharedPreferences.getString(CONFIG_PHONE_P, ""));
        userInfo_p.setPicUrl(mSharedPreferences.getString(CONFIG_PICURL_P, ""));
        userInfo_p.setIsAlias(mSharedPreferences.getString(CONFIG_ALIAS, ""));
 
	}

	/**
	 * 保存用户数据
	 * @param userInfo
	 */
	public void updataLoginParams(UserInfo userInfo) {
		// A null argument is ignored, leaving the current profile and the stored values unchanged.
		if (userInfo != null) {		
			this.userInfo=userInfo;
			//保存数据
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(CONFIG_USER_ID, this.userInfo.getUserid());
			editor.putString(CONFIG_ROLE_ID, this.userInfo.getRoleid());
			editor.putString(CONFIG_TYPE, this.userInfo.getType());
			editor.putString(CONFIG_SCHOOL, this.userInfo.getSchool());
			
			editor.putString(CONFIG_SUBJECT, this.userInfo.getSubject());
			editor.putString(CONFIG_AGE, this.userInfo.getAge());
			editor.putString(CONFIG_SEX, this.userInfo.getSex());
			editor.putString(CONFIG_ALIAS, this.userInfo.getIsAlias());
			// commit writes synchronously, so the values are stored by the time this method
			// returns.
			editor.commit();
		}
	}
	/**
	 * Same pattern for the second profile. Type, school and alias use the same keys as the first
	 * profile, so saving here overwrites those three stored values for both profiles.
	 */
	public void updataLoginParams_p(UserInfo_P userInfo_p) {
		if (userInfo_p != null) {		
			this.userInfo_p=userInfo_p;
			//保存数据
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(CONFIG_TYPE, userInfo_p.getType());
			editor.putString(CONFIG_ID_P, userInfo_p.getId());
			editor.putString(CONFIG_IDSTUDENT_P, userInfo_p.getID());			
			editor.putString(CONFIG_NAME_P, userInfo_p.getName());
			editor.putString(CONFIG_SCHOOL, userInfo_p.getSchoolName());
			editor.putString(CONFIG_CLASSNAME_P, userInfo_p.getClassName());
			editor.putString(CONFIG_SEXNAME_P, userInfo_p.getSexName());
			editor.putString(CONFIG_BIRTHDAY_P, userInfo_p.getBirthday());
			editor.putString(CONFIG_PHONE_P, userInfo_p.getPhone());
			editor.putString(CONFIG_PICURL_P, userInfo_p.getPicUrl());
			editor.putString(CONFIG_ALIAS, userInfo_p.getIsAlias());
			editor.commit();
		}
	}
	/**
	 *注销登陆时清空信息
	 */
	public void clearLoginParams(){
        // On commit, the editor applies clear before the puts, so the first-start flag survives as
        // "0" while every other key is removed.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.putString(ISFIRSTSTART, "0");
        editor.commit();
		userInfo = null;
	}
	
	// loading框
	public void openDialog(Context cxt) {
		// Only a call made while no dialog exists goes through CreateLoadingDialog, which raises
		// dialogNum; a call made while the dialog exists just shows it again.
		if (dialog == null) CreateLoadingDialog(cxt, "加载中…").show();
		else dialog.show();
	}
	/**
	 * Counts calls that went through CreateLoadingDialog, and closeDialog dismisses only when it
	 * falls to zero. Example: one open and then one close takes it from 1 to 0 and dismisses the
	 * dialog.
	 */
	private static int dialogNum = 0;
	public void closeDialog() {
		if (dialog != null) {
			dialogNum--;
			if (dialogNum == 0) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}
	/**
	 * Raises the counter on every call, then builds the dialog only when none exists. It inflates
	 * the loading layout, starts the animation on its image, and makes the dialog non-cancellable,
	 * so the back key cannot close it and it stays until closeDialog dismisses it.
	 */
	private static Dialog CreateLoadingDialog(Context context, String msg) {
			dialogNum++;
			if (dialog == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
				LinearLayout layout = v.findViewById(R.id.dialog_view);// 加载布局
				// loading_dialog中的ImageView
				ImageView spaceshipImage = v.findViewById(R.id.img);
				// 加载动画
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
				// 使用ImageView显示动画
				spaceshipImage.startAnimation(hyperspaceJumpAnimation);
				dialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
				dialog.setCancelable(false);// 不可以用“返回键”取消
				dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
			return dialog;
			}
			else
			{
				return dialog;
			}
	}
	
	//url编码
	public String cleanURL(String url) {

	    // Parses the string as a URL and rebuilds it with the multi-argument URI constructor,
	    // which percent-encodes characters that are illegal in the path and query. For example, a
	    // space in the path comes back as %20. No fragment is passed on.
	    URI uri = null;

	    try {
	        URL parsedUrl = new URL(url);
	        try {
	            uri = new URI(parsedUrl.getProtocol(), parsedUrl.getHost(), parsedUrl.getPath(), parsedUrl.getQuery(), null);
	        }
	        catch (URISyntaxException e) {
	            e.printStackTrace();
	        }
	    }
	    catch (MalformedURLException e) {
	        e.printStackTrace();
	    }
	    // If either parse fails, the input string is returned unchanged.
	    return uri == null ? url : uri.toString();
	}
	
	/**
	 * Upload queue of scan records shared across screens. setList swaps in a whole new list
	 * object, and addScanInfo removes from whichever list is current when a response arrives.
	 */
	private List<ScanInfo> list = new ArrayList<ScanInfo>();
	public List<ScanInfo> getList() {
		return list;
	}
	//清空上传队列
	public  void clearList(){
		list.clear();
	}
	
	public void setList(List<ScanInfo> list) {
		this.list = list;
	}
	
	//手动上传扫描信息，失败时10秒后重试
	public void addScanInfo(final List<ScanInfo> scanInfos) {
		String url="http://www.host.example/api/app.ashx";
		AbRequestParams abRequestParams=new AbRequestParams();
		abRequestParams.put("action", "addscaninfo");
		// The user id of the current profile is sent as the token, and the whole batch goes as
		// JSON in the data field.
		abRequestParams.put("token", getUserInfo().getUserid());
		abRequestParams.put("data", AbJsonUtil.toJson(scanInfos));
		AbHttpUtil.getInstance(MyApplication.this).post(url, abRequestParams, new AbStringHttpResponseListener(){
			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				// Any HTTP failure posts the same batch again after 10000 ms (10 s), and the same
				// happens after each later failure.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						addScanInfo(scanInfos);
					}
				}, 10000);

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject=new JSONObject(content);
					// Status 1 means the server accepted the batch. Only the batch's first record
					// is matched by number against the queue.
					if(jsonObject.getInt("status")==1)
					{
						for (ScanInfo ss : list) {
							if(ss.getNumber().equals(scanInfos.get(0).getNumber())) {
								list.remove(scanInfos.get(0));
								// Leaving the loop right after the removal stops the for-each from
								// advancing over a list it has just changed, which would throw
								// ConcurrentModificationException.
								break;
							}
						}
					}else {
						// Any other status shows the server's msg text as a toast, and the batch
						// is not sent again.
						String msg=jsonObject.getString("msg");
						AbToastUtil.showToast(getApplicationContext(),msg);
					}
				} catch (JSONException e) {
					// A response that is not valid JSON or has no status is only logged, and the
					// queue is left as it was.
					e.printStackTrace();
				}
			}
		});
	}
}
