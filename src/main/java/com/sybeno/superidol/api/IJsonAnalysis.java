/*
 * Contract for model types that build themselves from a JSON string, one object through parseJson
 * or a list through parseJsons.
 */
package com.sybeno.superidol.api;

import java.util.List;

public interface IJsonAnalysis
{
	public IJsonAnalysis parseJson(String json);
	
	public List<? extends IJsonAnalysis> parseJsons(String json);
}
