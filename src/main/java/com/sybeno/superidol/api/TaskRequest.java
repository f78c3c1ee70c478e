/*
 * Turns a server JSON response into a TaskResult, shaped by the result type chosen at
 * construction: the raw string, one parsed bean, or a parsed list. For non-raw types, the
 * constructor creates the bean type through its no-argument constructor, and that instance then
 * parses the business part of the JSON. The outer envelope is read into returnMsg before parsing.
 * read() sets STATUS_OK only when no ErrorMsg was thrown.
 */
package com.sybeno.superidol.api;

import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.base.ReturnMsg;

import java.util.List;

public class TaskRequest <T extends IJsonAnalysis> 
{	
	private ApiInfo apiInfo;
	private int resultType;
	
	//json第一层的解释
	private ReturnMsg returnMsg;
	
	//json具体业务解释
	private T jsonAnalysis;
	
	public TaskRequest(ApiInfo apiInfo, Class<T> beanType, int resultType)
	{
		this.apiInfo = apiInfo;
		this.resultType = resultType;
		
		// Raw results never use jsonAnalysis, so no bean instance is created for TYPE_RAW.
		if(resultType != TaskResult.TYPE_RAW)
		{
			try {
				jsonAnalysis = beanType.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	public ApiInfo getApiInfo()
	{
		return this.apiInfo;
	}
	
	public TaskResult read(String jsonString) throws ErrorMsg
	{			
		TaskResult dryResult = new TaskResult();
		
		switch(resultType)
		{
		case TaskResult.TYPE_RAW:
			dryResult.rawData = jsonString;
			break;
			
		case TaskResult.TYPE_SINGLE:
			dryResult.singleData = readBean(jsonString);
			break;
			
		case TaskResult.TYPE_COLLECTION:			
			dryResult.collectionData = readList(jsonString);
			// collectionTotal comes from returnMsg, which readList filled as a side effect, so
			// readList must run before this line.
			dryResult.collectionTotal = returnMsg.dataTotal;
			break;
		}
		
		dryResult.status = TaskResult.STATUS_OK;
		return dryResult;
	}
		
	
	private List<? extends IJsonAnalysis> readList(String jsonString) throws ErrorMsg
	{
			parseGeneralInfo(jsonString);
			// A status other than "ok" throws ErrorMsg with the server's error code, and read()
			// then returns nothing.
			if(!returnMsg.retMsg.equals("ok")) 
			{
				throw new ErrorMsg(returnMsg.errorCode);
			}
			return jsonAnalysis.parseJsons(jsonString);
	}
	
	private IJsonAnalysis readBean(String jsonString) throws ErrorMsg
	{
			parseGeneralInfo(jsonString);
			if(!returnMsg.retMsg.equals("ok")) 
			{
				throw new ErrorMsg(returnMsg.errorCode);
			}
			return jsonAnalysis.parseJson(jsonString);
	}

	//解析最外层（返回状态、总条数）的json
	private ReturnMsg parseGeneralInfo(String jsonString){
		returnMsg = new ReturnMsg();
		returnMsg = parseRetInfo(jsonString);
		return returnMsg;
	}
	
	
	/**
	 * A null or empty string yields an empty ReturnMsg. A failed status copies msg.code and
	 * msg.desc. A success copies data.total, so {"status":"ok","data":{"total":42}} gives
	 * dataTotal 42.
	 */
	private static ReturnMsg parseRetInfo(String json) {
		ReturnMsg ret = new ReturnMsg();
		if (json != null && !("".trim().equals(json))) {
			Json rjson = new Json(json);
			ret.retMsg = rjson.getString("status");
			ret.succeed = "ok".equals(ret.retMsg);
			if (!ret.succeed) {
				Json errorJson = rjson.getJson("msg"); 
				if(errorJson!=null) {
					ret.errorCode = errorJson.getString("code");
					ret.errorMsg = errorJson.getString("desc");
				}
			}else{
				if(rjson.getJson("data")!=null) {
					ret.dataTotal = rjson.getJson("data").getLong("total");
				}
			}
			
		}
		return ret;
	}

}
