package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside payment gateway (its "/service/rest.htm", which server.url points here like every host),
 * and the merchant's call-back page the gateway sends the buyer back to ("/api/alipay/call_back_url").
 * The gateway creates a trade for a request (answering a request_token) but takes no payment: its cashier page sends
 * the buyer straight back to the call-back page, which reports the order as it stands, unpaid. It never calls the
 * notify URL, and the signature made with the app's placeholder keys is not taken as a merchant's.
 */
final class PayGateway {

	private PayGateway() {
	}

	/** Answers the gateway's and the call-back page's paths; false for any other path. */
	static boolean serve(HttpExchange ex, State state, String path) throws IOException {
		if (!path.equals("/service/rest.htm") && !path.equals("/api/alipay/call_back_url")) return false;
		Map<String, String> params = new LinkedHashMap<String, String>();
		StubServer.Params.query(ex.getRequestURI().getRawQuery(), params);
		StubServer.Params.body(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), params,
				new ArrayList<Call.Part>());
		String reqData = params.getOrDefault("req_data", "");
		synchronized (state) {
			if (path.startsWith("/api/")) {
				send(ex, 200, "text/html; charset=utf-8", MallApi.callBackPage(state, params.getOrDefault("out_trade_no", "")));
			} else if ("alipay.wap.trade.create.direct".equals(params.get("service"))) {
				String back = tag(reqData, "call_back_url");
				String order = tag(reqData, "out_trade_no");
				if (back.isEmpty() || order.isEmpty()) {
					send(ex, 200, "text/plain; charset=utf-8", "res_error=" + enc("<err><code>0001</code><detail>missing parameter</detail></err>"));
				} else {
					String token = state.newToken();
					state.mall.trades.put(token, back + (back.contains("?") ? "&" : "?") + "out_trade_no=" + order);
					send(ex, 200, "text/plain; charset=utf-8", "res_data=" + enc("<direct_trade_create_res><request_token>" + token
							+ "</request_token></direct_trade_create_res>"));
				}
			} else {
				// the cashier: no payment can be made here, the buyer goes back to the merchant's page
				String back = state.mall.trades.get(tag(reqData, "request_token"));
				if (back == null) {
					send(ex, 200, "text/html; charset=utf-8", "<html><body>支付请求无效</body></html>");
				} else {
					ex.getResponseHeaders().set("Location", back);
					send(ex, 302, "text/html; charset=utf-8", "");
				}
			}
		}
		return true;
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		StubServer.send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}
}
