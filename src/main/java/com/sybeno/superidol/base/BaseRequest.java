/*
 * Base for API requests. It holds the URL, which the constructors pass through
 * SecureUtils.getSignature, along with the method type, the parameters and the upload file fields.
 * read() parses the envelope into returnMsg and throws ErrorMsg with the server code unless the
 * status is "ok". Otherwise it hands the same string to the subclass's parseRemaingInfo and turns
 * a JSONException into ErrorMsg("json.exception"). Static helpers build the shared query string
 * and the upload parameters.
 */
package com.sybeno.superidol.base;

import android.content.Context;

import com.sybeno.superidol.BaseApplication;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.utils.SecureUtils;
import com.sybeno.superidol.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 
 * @Description: 各种请求父类,map值加载一起
 *
 */
public abstract class BaseRequest implements DataProcessor{
	public static final int REQ_GET = 0;
	public static final int REQ_POST = 1;
	public static final int REQ_PUT = 2;
	
	//返回的时候返回的信息存放到这里面
	protected HashMap<String, Object> retValue;
	//返回的状态信息
	public ReturnMsg returnMsg;
	//请求的地址
	private String requestUrl;
	/**
	 * Public flag, set through isForceUpdate(boolean).
	 */
	public boolean isForceUpdate = true;
	public boolean isNeedLogin = false;
	//请求的类型
	public int requestType;//0:get 1:post 2:put
	protected String reqGetValues;//只要包装post成类似get的字符串
	protected Map<String,String> requestMapValues;//post的请求如果为一个json则直接把json放到mapvalues中
	protected List<BasicNameValuePair> requestValues;//空判断是不是为null
	
	//上传时使用
	public File respondFile;//返回的二进制的文件存放位置
	public String filePath;//需要提交的本地的文件
	public String fileName;//如果不存在 可以根据传过来的文件名来
	
	public BaseRequest(){
	}
	
	public BaseRequest(String url ,int requestType){
		this.requestUrl = SecureUtils.getSignature(url);
		this.requestType = requestType;
	}
	
	//上传的请求
	public BaseRequest(String url ,int requestType,String filePath){
		this.requestUrl = SecureUtils.getSignature(url);
		this.requestType = requestType;
		this.filePath = filePath;
	}
	
	public String getUrl(){
		return this.requestUrl;
	}
	
	public void setUrl(String url ){
		// Stores the URL as given, without the signing the constructors apply.
		this.requestUrl = url;
	}
	
	public void setRequestType(int type){
		this.requestType = type;
	}
	
	/**
	 * 拿到公用参数
	 * @param context
	 * @return
	 */
	public static  String getGeneralInfo(Context context){
		// Builds "app_key=…", then the AndroidUtils fragments as returned, then &os=android, the
		// URL-encoded &channel and &access_token. The token is empty when there is no user or no
		// token. If any step throws, the part built so far is returned.
		StringBuilder params = new StringBuilder();
		params.append("app_key=").append("YOUR_APP_KEY");
		try {
			params.append(AndroidUtils.getVerCodeParam(context));
			params.append(AndroidUtils.getUUID(context));
			params.append("&").append("os=").append("android");
			
			params.append(AndroidUtils.getScreenSize(context));
			
			// The one-argument URLEncoder.encode uses the platform default charset.
			params.append("&").append("channel=").append(URLEncoder.encode(BaseApplication.app_channel));
			
			//添加access_token
			if(Constant.currentUser == null || StringUtils.isEmpty(Constant.currentUser.accessToken))
			{
				params.append("&").append("access_token=" ).append(""); 
			}else{
				params.append("&").append("access_token=" ).append(Constant.currentUser.accessToken); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
	/*拿到上传的文件基本内容*/
	public static  String getUploadInfo(String filePath)
	{
		// Returns "" for an empty path or a missing file, so callers can append the result without
		// checking it.
		if(StringUtils.isEmpty(filePath)){
			return "";
		}
		
		File file = new File(filePath);
		if (file == null || !file.exists())
		{
			return "";
		}
		
		StringBuilder fileInfo = new StringBuilder();
		int pos = filePath.lastIndexOf("/");//判断最后的字段
		String fileName = filePath.substring(pos + 1,filePath.length());
		try{
			//得到时间戳
			fileInfo.append("&").append("file_name=").append(System.currentTimeMillis() +"");
			fileInfo.append("&").append("file_bytes=").append(file.length()  );
			return fileInfo.toString();
		}catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	public void isForceUpdate(boolean isForceUpdate){
		this.isForceUpdate = isForceUpdate;
	}
	
	public void read(String readString) throws ErrorMsg {
		//判断是否有错误当为错误直接返回，值设为默认并初始化
		parseGeneralInfo(readString);
		// "ok".equals is null-safe, so a response with no status throws ErrorMsg with a null code.
		if(!"ok".equals(returnMsg.retMsg)){
			throw new ErrorMsg(returnMsg.errorCode);
		}
		//代码来到这里就判断是成功等信息
		try {
			parseRemaingInfo(readString);
			
		} catch(JSONException e){
			throw new ErrorMsg("json.exception");
		}
	}
	/**
	 * 空实现
	 */
	public boolean isHaveValueInLocal() {
		return false;
	}
	
	private ReturnMsg parseGeneralInfo(String jsonString){
		returnMsg = new ReturnMsg();
		returnMsg = parseRetInfo(jsonString);
		return returnMsg;
	}
	/*解析剩余的业务数据*/
	protected abstract void parseRemaingInfo(String jsonString) throws ErrorMsg,
			JSONException;

	/**
	 * Unlike TaskRequest's version, this never reads data.total. An empty status leaves succeed
	 * false and errorCode unset.
	 */
	public static ReturnMsg parseRetInfo(String json) {
		ReturnMsg ret = new ReturnMsg();
		if (json != null && !("".trim().equals(json))) {
			Json rjson = new Json(json);
			ret.retMsg = rjson.getString("status");
			//拿到状态-->即msg
			if(!StringUtils.isEmpty(ret.retMsg)){
				ret.succeed = ret.retMsg.equals("ok");
				if (!ret.succeed) {
					Json errorJson = rjson.getJson("msg"); 
					if (errorJson != null) {
						ret.errorCode = errorJson.getString("code");
						ret.errorMsg = errorJson.getString("desc");
					}
					//目前只拿的了状态
				}	
			}
		}
		return ret;
	}
}
