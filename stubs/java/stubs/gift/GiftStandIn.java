// Stand-in for the mall's user-wealth / gift-card service (the setting mirifen.gift.url), which
// cannot be reached here. Answers as that service does: {"code":"10000","data":{"code":0,...}};
// amounts ("wealth") are in cents. Balances live in memory, keyed by the id the caller sends
// (userId, or sign for the balance-payment calls).
//   /user/changeWealth?userId&wealth&addOrMinus=add|minus, /user/bindReward?userId&wealth,
//   /user/getWealth?sign, /user/useWealth?sign&orderNo&wealth, /user/returnWealth?sign&orderNo&wealth,
//   /user/mergeWealth?fromId&toId, /user/evaluate/isapply|apply|applyProduct, /wealth/* (info, lists).
// Evaluations: apply?orderNo (applyProduct?orderNo&productId) keeps the application, once per order
// (product); isapply?orderNo answers flag "1" once the order has one, else "0".
// Gift cards: /wealth/buy/gift/wechat?userId&wealth keeps a purchase (its orderNo answered), unpaid until a
// test pays it (POST /stub/paid?orderNo=..), which adds its wealth to the buyer's balance; /wealth/gift/list
// answers the user's paid cards, /wealth/log/buycard all the user's purchases, /wealth/recharge/active the
// unpaid ones, /wealth/info the balance and the number of cards.
// Test controls: POST /stub/wealth?key=..&wealth=.. sets a balance (cents); GET /stub/wealth lists them;
// POST /stub/paid?orderNo=.. pays a gift-card purchase.
//   start: GiftStandIn.start(port)   or   java stubs.gift.GiftStandIn <port>   (default 18125)
package stubs.gift;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class GiftStandIn extends StandInBase {

	private static final Map<String, Long> wealth = new LinkedHashMap<String, Long>();
	/** evaluation applications: orderNo (or orderNo/productId) -> the parameters */
	private static final Map<String, Map<String, String>> applications = new LinkedHashMap<String, Map<String, String>>();
	/** gift-card purchases: orderNo -> {orderNo, userId, wealth, paid} */
	private static final Map<String, Map<String, Object>> purchases = new LinkedHashMap<String, Map<String, Object>>();

	public static Server start(int port) throws Exception {
		return serve(port, new GiftStandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18125).join();
	}

	public static synchronized void setWealth(String key, long cents) {
		wealth.put(key, cents);
	}

	private static long num(String s) {
		try {
			return s == null || s.isEmpty() ? 0 : (long) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> ok(Object... data) {
		Map<String, Object> d = map(data);
		if (!d.containsKey("code")) {
			d.put("code", 0);
		}
		return map("code", "10000", "msg", "ok", "data", d);
	}

	@Override
	protected void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		synchronized (GiftStandIn.class) {
			if (target.equals("/stub/wealth")) {
				if (form.containsKey("key")) {
					wealth.put(form.get("key"), num(form.get("wealth")));
				}
				writeJson(res, wealth);
				return;
			}
			if (target.equals("/stub/paid")) {
				Map<String, Object> p = purchases.get(form.get("orderNo"));
				if (p != null && !(Boolean) p.get("paid")) {
					p.put("paid", true);
					String buyer = (String) p.get("userId");
					wealth.put(buyer, (wealth.containsKey(buyer) ? wealth.get(buyer) : 0) + (Long) p.get("wealth"));
				}
				writeJson(res, p == null ? map("error", "no purchase " + form.get("orderNo")) : p);
				return;
			}
			String user = form.containsKey("userId") ? form.get("userId") : form.get("sign");
			long have = user == null || !wealth.containsKey(user) ? 0 : wealth.get(user);
			long w = num(form.get("wealth"));
			if (target.equals("/user/changeWealth") || target.equals("/user/bindReward")) {
				boolean minus = "minus".equals(form.get("addOrMinus"));
				if (minus && have < w) {
					writeJson(res, ok("code", 1, "msg", "余额不足"));
					return;
				}
				wealth.put(user, minus ? have - w : have + w);
				writeJson(res, ok("wealth", wealth.get(user)));
			} else if (target.equals("/user/getWealth")) {
				writeJson(res, ok("wealth", have));
			} else if (target.equals("/user/useWealth")) {
				if (have < w) {
					writeJson(res, ok("code", 1, "msg", "余额不足"));
					return;
				}
				wealth.put(user, have - w);
				writeJson(res, ok("wealth", have - w, "orderNo", form.get("orderNo")));
			} else if (target.equals("/user/returnWealth")) {
				wealth.put(user, have + w);
				writeJson(res, ok("wealth", have + w, "orderNo", form.get("orderNo")));
			} else if (target.equals("/user/mergeWealth")) {
				String from = form.get("fromId");
				String to = form.get("toId");
				long moved = from == null || !wealth.containsKey(from) ? 0 : wealth.remove(from);
				long before = to == null || !wealth.containsKey(to) ? 0 : wealth.get(to);
				wealth.put(to, before + moved);
				writeJson(res, ok("wealth", before + moved));
			} else if (target.equals("/user/evaluate/isapply")) {
				writeJson(res, ok("flag", applications.containsKey(form.get("orderNo")) ? "1" : "0"));
			} else if (target.equals("/user/evaluate/apply") || target.equals("/user/evaluate/applyProduct")) {
				String orderNo = form.containsKey("orderNo") ? form.get("orderNo") : "";
				boolean product = target.endsWith("Product");
				String key = product ? orderNo + "/" + form.get("productId") : orderNo;
				if (orderNo.isEmpty() || (product && form.get("productId") == null)) {
					writeJson(res, ok("code", 1, "msg", product ? "orderNo / productId required" : "orderNo required"));
				} else if (applications.containsKey(key)) {
					writeJson(res, ok("code", 1, "msg", "已评价"));
				} else {
					applications.put(key, new LinkedHashMap<String, String>(form));
					writeJson(res, ok("flag", "1"));
				}
			} else if (target.equals("/wealth/buy/gift/wechat")) {
				if (user == null || user.isEmpty() || w <= 0) {
					writeJson(res, ok("code", 1, "msg", "userId / wealth required"));
					return;
				}
				String orderNo = next("GC");
				Map<String, Object> p = map("orderNo", orderNo, "userId", user, "wealth", w, "paid", false);
				purchases.put(orderNo, p);
				writeJson(res, ok("orderNo", orderNo, "wealth", w, "paid", false));
			} else if (target.startsWith("/wealth/")) {
				List<Object> cards = new ArrayList<Object>();
				List<Object> unpaid = new ArrayList<Object>();
				List<Object> all = new ArrayList<Object>();
				for (Map<String, Object> p : purchases.values()) {
					if (p.get("userId").equals(user)) {
						all.add(p);
						((Boolean) p.get("paid") ? cards : unpaid).add(p);
					}
				}
				if (target.equals("/wealth/gift/list")) {
					writeJson(res, ok("list", cards));
				} else if (target.equals("/wealth/log/buycard")) {
					writeJson(res, ok("list", all));
				} else if (target.equals("/wealth/recharge/active")) {
					writeJson(res, ok("list", unpaid));
				} else {
					writeJson(res, ok("wealth", have, "cards", cards.size()));
				}
			} else {
				writeJson(res, ok());
			}
		}
	}
}
