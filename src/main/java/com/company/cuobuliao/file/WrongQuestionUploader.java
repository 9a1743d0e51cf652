/*
 * Posts a wrong-question entry as one multipart request made of seven text parts, starting with
 * the action name, plus the two files held in pfile and vfile. The JSON reply is read for status
 * and msg, and for an id when status is 1. A new DefaultHttpClient is created for each call and
 * shut down after the reply. ClientProtocolException and IOException from building or sending the
 * request pass to the caller, while a malformed JSON reply is only printed.
 */
package com.company.cuobuliao.file;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongQuestionUploader {
	/**
	 * Every request goes to this one endpoint, with the operation named in the action part.
	 */
	String url = "http://www.host.example/api/app.ashx";
	private File pfile;
	private File vfile;
	private void upLoadByHttpClient4(String title_, String knowledgePointsID_,
			String description_, String operatorID_, String gradeid_,
			String classid_) throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		// Forces HTTP/1.1 on this client before the request is built.
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(url);
		StringBody action = new StringBody("addwrongquestionbank");
		StringBody title = new StringBody(title_);
		StringBody knowledgePointsID = new StringBody(knowledgePointsID_);
		StringBody description = new StringBody(description_);
		StringBody operatorID = new StringBody(operatorID_);
		StringBody gradeid = new StringBody(gradeid_);
		StringBody classid = new StringBody(classid_);
		// pfile and vfile must refer to existing files before this method runs, since their
		// content becomes the two file parts.
		FileBody pFile = new FileBody(pfile);
		FileBody vFile = new FileBody(vfile);
		MultipartEntity entity = new MultipartEntity();
		// 添加参数
		entity.addPart("action", action);
		entity.addPart("title", title);
		entity.addPart("knowledgePointsID", knowledgePointsID);
		entity.addPart("description", description);
		entity.addPart("operatorID", operatorID);
		entity.addPart("gradeid", gradeid);
		entity.addPart("classid", classid);
		entity.addPart("pfile", pFile);
		entity.addPart("vfile", vFile);
		httppost.setEntity(entity);
		// 执行发送

		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();
		
		if (resEntity != null) {
			try {
				// The whole body is read as one JSON object; a missing status or msg key throws
				// JSONException, which the catch below prints.
				JSONObject jsonObject=new JSONObject(EntityUtils.toString(resEntity));
				int status=jsonObject.getInt("status");
				String msg=jsonObject.getString("msg");
				if (status==1) {
					String id=jsonObject.getString("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Consuming the entity frees the underlying stream, even when parsing failed, before the
		// connection manager is shut down.
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		httpclient.getConnectionManager().shutdown();
	}

    
}
