/*
 * Loads one page of mall products and splits the reply into general products and idol products,
 * along with the user's gold balance and a unit price. parseJson is public and the no-argument
 * constructor builds no URL, so a caller can run parseJson on JSON it already holds, such as a
 * saved strJsonProducts.
 */
package com.sybeno.superidol.request;

import android.content.Context;

import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.ErrorMsg;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.metadata.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StorePurchaseRequest extends BaseRequest {
	public List<Product> products;
	public List<Product> idolProducts;
    /**
     * Raw response text, assigned before parsing so it stays set even if parseJson throws.
     */
    public String strJsonProducts;
    public int currentGold;
    public String unit_price;
    
    public static final String PROPS_TYPE =  "props_type";
    public static final String PROPS_TYPE_SPECIAL_NAME =  "name_colors";     //名称颜色
    public static final String PROPS_TYPE_SPECIAL_MEDAL =  "featured_medal";   //体现个人成就的勋章数据
    public static final String PROPS_TYPE_IDOL_MEDAL =  "idol_medal";          //偶像勋章数据
    public static final String PROPS_TYPE_REMIND =  "remind";                  //提醒所有人
    public static final String PROPS_TYPE_SUPER_PUBLISH =  "super_post";       //置顶发布
    public static final String PROPS_TYPE_SUPER_COMMENT =  "super_sofa";       //沙发评论
    public static final String PROPS_TYPE_PRIVATE =  "private_message";                 //发私信
    public static final String PROPS_TYPE_PRIVATE_TOP =  "top_private";                 //置顶私信

	public StorePurchaseRequest(Context context, String props, String parent_id, int page) {
		// Page size is fixed at 20; props, parent_id and page are appended unencoded.
		super("http://api.fanhub.example/api/mall/get_product?" + getGeneralInfo(context) + "&props=" + props + "&parent_id=" + parent_id + "&count=20" + "&page=" + page, REQ_POST);
	}
	
	public StorePurchaseRequest() {
	}

	@Override
	protected void parseRemaingInfo(String strjson) throws ErrorMsg, JSONException {
		strJsonProducts = strjson;
		parseJson(strjson);
	}
	
	public List<Product> parseJson(String strjson)
	{
		// Both lists are replaced on every call, so a missing or empty products or idols array
		// leaves an empty list rather than the results of an earlier call.
		products = new ArrayList<Product>();
		idolProducts = new ArrayList<Product>();
		
		Json jsonData = new Json(strjson).getJson("data");
		
		currentGold = jsonData.getInt("gold");
		unit_price = jsonData.getString("unit_price");
		
		Json[] jsonProducts = jsonData.getJsonArray("products");
		if (jsonProducts != null && jsonProducts.length != 0)
		{
			for (int i = 0; i < jsonProducts.length; i++)
			{
				Product product = new Product(jsonProducts[i]);
				products.add(product);
			}
		}

		Json[] jsonIdols = jsonData.getJsonArray("idols");
		if (jsonIdols != null && jsonIdols.length != 0)
		{
			for (int i = 0; i < jsonIdols.length; i++)
			{
				Product product = new Product(jsonIdols[i]);
				idolProducts.add(product);
			}
		}
		// Only the general list is returned; idol products are read from idolProducts.
		return products;
	}
}
