/*
 * Runs a WAP payment inside a WebView. onCreate wires up a back button, a JavaScript bridge named
 * "app" and a client that records each page URL as it starts, then calls init. init fetches the
 * order id and amount for the intent's currency id from the app server on a worker thread, and on
 * an ok status calls getToken. getToken obtains a request token from the Alipay gateway and loads
 * the resulting authorization page back on the UI thread. The payment pages later report the
 * outcome through the bridge's callback.
 */
package com.sybeno.superidol.pay.alipay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.BaseStoreActivity;
import com.sybeno.superidol.api.ApiConfig;
import com.sybeno.superidol.api.ApiInfo;
import com.sybeno.superidol.api.HttpClientConnector;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.Json;
import com.sybeno.superidol.base.LogInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WapPayActivity extends BaseStoreActivity {
	private final static String TAG = "WapPayActivity";
	private WebView web;
	/**
	 * Written by the WebViewClient when each page starts and read by the bridge callback, which
	 * the WebView invokes off the UI thread; volatile keeps the latest value visible across those
	 * threads.
	 */
	private volatile String currentPageUrl;
	String ALIPAY_GATEWAY_NEW = "http://wappaygw.alipay.com/service/rest.htm?";// 支付宝网关地址
	String format = "xml";// 返回格式
	String v = "2.0";// 接口版本号
	/**
	 * Default order number and amount; init replaces both with the server's _id and total_fee
	 * before getToken embeds them in req_data, and getToken never runs unless that server reply
	 * has status ok.
	 */
	String out_trade_no = "2013081913247";// 商户网站订单系统中唯一订单号
	String subject = "号外币";// 订单名字
	String total_fee = "0.01";// 付款金额
	/**
	 * call_back_url is also the reference for isCallbackPage, so changing its host or scheme
	 * changes which pages may trigger the payment callback.
	 */
	String notify_url = "http://api.idolapp.example/api/alipay/notify_url";// 服务器异步通知页面路径
	String call_back_url = "http://api.idolapp.example/api/alipay/call_back_url";// 页面跳转同步通知页面路径

	/**
	 * Starts the activity with the currency id that init later sends as the second store pay
	 * parameter.
	 */
	public static void actionShow(Context fromAct, String currencyId) {
		Intent intent = new Intent(fromAct, WapPayActivity.class);
		intent.putExtra("currency_id", currencyId);
		fromAct.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.alipay_web);
		web = (WebView) findViewById(R.id.web);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		web.getSettings().setJavaScriptEnabled(true);
		web.addJavascriptInterface(new Object() {
			// Called from page script as app.callback(status, gold) and ignored unless the current
			// page has the callback URL's host and scheme. "success" stores gold as the logged-in
			// user's currency and switches to the repository page; any other status, including
			// null, shows a failure toast and closes the activity.
			@JavascriptInterface
			public void callback(String param, int gold) {
				LogInfo.w("webTest", "status:" + param+",gold:"+gold);
				if (!isCallbackPage(currentPageUrl)) {
					return;
				}
				if("success".equals(param)) {
					Toast.makeText(WapPayActivity.this, "恭喜亲,支付成功!", Toast.LENGTH_LONG).show();
					if(Constant.currentUser!=null){
						Constant.currentUser.currency = gold;
					}
					switchMyRepositoryPage();
				} else {
					Toast.makeText(WapPayActivity.this, "亲,支付失败了,再试试吧!", Toast.LENGTH_LONG).show();
					finish();
				}
				
			}
		}, "app");
		web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded as each page begins loading, so callback can check which page invoked
				// it.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});
		init();
	}

	/**
	 * True only when the scheme and host of url both equal those of call_back_url, ignoring case;
	 * path and query are not compared. A null url, a url with no host or a different scheme
	 * returns false.
	 */
	private boolean isCallbackPage(String url) {
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri expected = Uri.parse(call_back_url);
		return expected.getHost() != null && expected.getHost().equalsIgnoreCase(page.getHost())
				&& expected.getScheme() != null && expected.getScheme().equalsIgnoreCase(page.getScheme());
	}

	public void init() {
		showProgress("正在进入支付页面");
		// Read on the UI thread before the worker starts; it is sent as STORE_PAY_PARAMS[1], with
		// the user's access token as [0].
		final String currencyId = this.getIntent().getStringExtra("currency_id");
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				ApiInfo apiInfo = new ApiInfo("http://api.idolapp.example/api", "/mall/pay",
						ApiConfig.STORE_PAY_PARAMS);
				Map<String, Object> params = new HashMap<String, Object>();
				// Requires a logged-in user, since the access token is read from
				// Constant.currentUser.
				params.put(ApiConfig.STORE_PAY_PARAMS[0], Constant.currentUser.accessToken);
				params.put(ApiConfig.STORE_PAY_PARAMS[1], currencyId);
				apiInfo.setParams(params);
				// Blocking request made on this worker thread; the reply bytes are decoded with
				// the platform default charset.
				byte bytes[] = HttpClientConnector.getInstance(_activity)
						.request(apiInfo.getSignatruedUrl(_activity), true);
				String result = new String(bytes);
				Json json = new Json(result);
				// Only an ok status continues to getToken; otherwise the progress is dismissed and
				// no page is loaded.
				if ("ok".equals(json.getString("status"))) {
					out_trade_no = json.getJson("data").getString("_id");
					total_fee = json.getJson("data").getString("total_fee");
					// getToken starts its own thread, so dismisProgress runs as soon as it is
					// launched, before the token round trip finishes.
					getToken();
				}
				dismisProgress();
			}
		};
		thread.start();
	}

	public void getToken() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// A fresh request id is generated for each token request; the second step below
				// sends none.
				String req_id = UtilDate.getOrderNum();
				// 请求业务参数详细
				String req_dataToken = "<direct_trade_create_req>" + "<notify_url>"
						+ notify_url + "</notify_url>" + "<call_back_url>"
						+ call_back_url + "</call_back_url>"
						+ "<seller_account_name>" + AlipayConfig.seller_email
						+ "</seller_account_name>" + "<out_trade_no>"
						+ out_trade_no + "</out_trade_no>" + "<subject>"
						+ subject + "</subject>" + "<total_fee>" + total_fee
						+ "</total_fee>" + "</direct_trade_create_req>";
				// 把请求参数打包成数组
				Map<String, String> sParaTempToken = new HashMap<String, String>();
				sParaTempToken.put("service", "alipay.wap.trade.create.direct");
				sParaTempToken.put("partner", AlipayConfig.partner);
				sParaTempToken.put("_input_charset",
						AlipayConfig.input_charset);
				sParaTempToken.put("sec_id", AlipayConfig.sign_type);
				sParaTempToken.put("format", format);
				sParaTempToken.put("v", v);
				sParaTempToken.put("req_id", req_id);
				sParaTempToken.put("req_data", req_dataToken);
				// 构造远程HTTP POST请求
				String request_token = "";
				try {
					// Step one is a signed call to the trade-create service. Its reply is
					// URL-decoded in input_charset and parsed by getRequestToken; if any step
					// throws, request_token stays empty and step two still runs with that empty
					// token.
					String sHtmlTextToken = AlipaySubmit.buildRequest(
							WapPayActivity.this, ALIPAY_GATEWAY_NEW, sParaTempToken);
					sHtmlTextToken = URLDecoder.decode(sHtmlTextToken,
							AlipayConfig.input_charset);

					LogInfo.d(TAG, "token html text:" + sHtmlTextToken);
					request_token = AlipaySubmit.getRequestToken(
							sHtmlTextToken);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 业务详细
				String req_data = "<auth_and_execute_req>" + "<request_token>"
						+ request_token + "</request_token>"
						+ "</auth_and_execute_req>";

				Map<String, String> sParaTemp = new HashMap<String, String>();
				// Step two wraps the token in auth_and_execute_req for the authAndExecute service,
				// and the text that buildRequest returns is shown in the WebView as the payment
				// page.
				sParaTemp.put("service", "alipay.wap.auth.authAndExecute");
				sParaTemp.put("partner", AlipayConfig.partner);
				sParaTemp.put("_input_charset",
						AlipayConfig.input_charset);
				sParaTemp.put("sec_id", AlipayConfig.sign_type);
				sParaTemp.put("format", format);
				sParaTemp.put("v", v);
				sParaTemp.put("req_data", req_data);
				// 建立请求
				final String sHtmlText = AlipaySubmit.buildRequest(
						ALIPAY_GATEWAY_NEW, sParaTemp, "get");
				// WebView calls must run on the UI thread, so the page load is posted there;
				// loadData gets an empty MIME type and input_charset as its encoding.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						web.loadData(sHtmlText, "",
								AlipayConfig.input_charset);
					}
				});
			}
		};
		thread.start();
	}
}
