/*
 * Sends one POST per call to the fixed httpUrl on a new background thread and reports the outcome
 * to the Handler given at construction. Reqest builds the body on the caller's thread, and the
 * worker sends it as the single form field postData. setMessage then packs the outcome into a
 * Message whose arg1 is 1 for a 200 body, 2 for another status and 3 for an exception. Reqest
 * needs the Handler constructor, since setMessage sends through that handler.
 */
package com.ixtevel.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Network {
public static String httpUrl="http://192.168.1.101:8080/comTrace/";
	private Handler mhandler;
	
	public Network(Handler handler) {
		mhandler=handler;
	}

public Network() {
}

/**
 * 
 * @Title: Reqest 
 * @Description: 请求网络数据
 * @param msgType 消息标志
 * @param data 请求参数
 * @return void
 */
	public void Reqest(final int msgType,JSONObject data){
		// The body is built before the thread starts, so requestTime records when Reqest was
		// called rather than when the request goes out.
		final String requestMeg=creatRequestJson(msgType, data);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpPost httpRequest=new HttpPost(httpUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("postData", requestMeg));
				try{
					HttpEntity httpEntity=new UrlEncodedFormEntity(params, "utf-8");
					httpRequest.setEntity(httpEntity);
					// A fresh client is created for every request, separate from the shared one in
					// LssHttpClient, with no timeouts set here.
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient .execute(httpRequest);
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						

						String result = EntityUtils.toString( httpResponse.getEntity());

						setMessage(msgType, result,1);
					}else{
						setMessage(msgType,"服务器返回值错误!!",2);
					}
					
				}catch (Exception e){
					e.printStackTrace();
					setMessage(msgType,"网络异常，请检查网络!!",3);
				}
			}
		}).start();
	}
	
	/**
	 * 
	 * @Title: setMessage 
	 * @Description: 设置handler的消息
	 * @param flag 消息标志
	 * @param result 请求返回信息
	 * @param arg 请求返回标志
	 * @return void
	 */
	public void setMessage(int flag,String result,int arg){
		Message message=new Message();
		// arg1 carries the outcome code and the bundle's flag carries msgType, so the handler can
		// tell which request a reply answers.
		message.arg1=arg;
		Bundle data=new Bundle();
		data.putString("result", result);
		data.putInt("flag", flag);
		message.setData(data);
		mhandler.sendMessage(message);
	}
	
	/**
	 * 
	 * @Title: creatRequestJson 
	 * @Description: 生成查询的json结构
	 * @param msgType
	 * @param data
	 * @return String
	 */
	public String creatRequestJson(int msgType,JSONObject data){
		
		// Only requestmeg, holding msgType, requestTime and data, is returned. The postData
		// wrapping comes from the form field name in Reqest.
		JSONObject requestmeg =new JSONObject();
		JSONObject datameg =new JSONObject();
		
		try {
			requestmeg.put("msgType", msgType);
			requestmeg.put("requestTime", getCurrentTime());
			requestmeg.put("data", data);
			datameg.put("postData", requestmeg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return requestmeg.toString();
	}
	
	/**
	 * 
	 * @Title: getCurrentTime 
	 * @Description: 获取当前时间
	 * @return String
	 */
	public String getCurrentTime(){
		SimpleDateFormat   formatter   =   new SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");     
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
		return formatter.format(curDate);
	}
}
