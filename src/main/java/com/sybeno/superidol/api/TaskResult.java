/*
 * Holds the outcome of TaskRequest.read: a status plus a single payload field, chosen by the
 * TYPE_* constant.
 */
package com.sybeno.superidol.api;

import java.util.List;

public class TaskResult 
{
	public static final int TYPE_RAW = 101;
	public static final int TYPE_SINGLE = 102;
	public static final int TYPE_COLLECTION = 103;
	
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_OK = 1;
	
	public int status;
	
	public String rawData;
	
	public IJsonAnalysis singleData;
	
	public List<? extends IJsonAnalysis> collectionData;
	/**
	 * Set only for TYPE_COLLECTION reads; otherwise it stays 0.
	 */
	public long collectionTotal=0;	
	
	public TaskResult(int status)
	{
		this.status = status;
	}
	
	public TaskResult()
	{
		
	}	
}
