// Stand-in for the ERP3 output service (finished goods put in stock, /ic/outPut/saveToOutPut.ht on the host of the
// setting server.erp3.host), which cannot be reached here; channel_forecast/add_stock and the AutoOrgDispatch job
// post to it. POST /ic/outPut/saveToOutPut.ht with the form field params, a JSON array of
// {mat_id, store_id, iUnitQty, dcreatetime}: every row needs mat_id, store_id and a numeric iUnitQty, else
// nothing is kept and the answer is {"success":"false","Msg":"<row>: <what is wrong>"}; otherwise the rows are
// kept, each adds its quantity to the stock of its store / material / date, and the answer is
// {"success":"true","Msg":"..","count":<rows>}. Test control: GET /stub/outputs (rows and stock).
//   start: Erp3StandIn.start(port)   or   java stubs.erp3.Erp3StandIn <port>   (default 18190)
package stubs.erp3;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.jetty.server.Server;

import stubs.StandInBase;

public class Erp3StandIn extends StandInBase {

	private static final List<JsonNode> rows = new ArrayList<JsonNode>();
	/** "store_id/mat_id/dcreatetime" -> quantity */
	private static final Map<String, BigDecimal> stock = new LinkedHashMap<String, BigDecimal>();

	public static Server start(int port) throws Exception {
		return serve(port, new Erp3StandIn());
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18190).join();
	}

	private static Map<String, Object> fail(String msg) {
		return map("success", "false", "Msg", msg);
	}

	@Override
	protected synchronized void answer(String target, String body, Map<String, String> form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		if (target.equals("/stub/outputs")) {
			writeJson(res, map("rows", rows, "stock", stock));
			return;
		}
		if (!target.equals("/ic/outPut/saveToOutPut.ht")) {
			res.setStatus(404);
			writeJson(res, fail("unknown path " + target));
			return;
		}
		JsonNode list = json(form.get("params"));
		if (!list.isArray() || list.size() == 0) {
			writeJson(res, fail("params: a JSON array of rows is expected"));
			return;
		}
		List<BigDecimal> qty = new ArrayList<BigDecimal>();
		for (int i = 0; i < list.size(); i++) {
			JsonNode r = list.get(i);
			if (r.path("mat_id").asText("").isEmpty() || r.path("store_id").asText("").isEmpty()) {
				writeJson(res, fail("row " + (i + 1) + ": mat_id / store_id missing"));
				return;
			}
			try {
				qty.add(new BigDecimal(r.path("iUnitQty").asText("")));
			} catch (NumberFormatException e) {
				writeJson(res, fail("row " + (i + 1) + ": iUnitQty not a number"));
				return;
			}
		}
		for (int i = 0; i < list.size(); i++) {
			JsonNode r = list.get(i);
			String key = r.path("store_id").asText() + "/" + r.path("mat_id").asText() + "/" + r.path("dcreatetime").asText("");
			BigDecimal before = stock.containsKey(key) ? stock.get(key) : BigDecimal.ZERO;
			stock.put(key, before.add(qty.get(i)));
			rows.add(r);
		}
		writeJson(res, map("success", "true", "Msg", "入库" + list.size() + "条", "count", list.size()));
	}
}
