/* Part of the stand-in shop server (see ShopServer): products, categories, home page, search and details. */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Catalog {

	/** The flag of a successful answer with nothing in it (the app only tells "I0001" from the rest). */
	public static final String NO_DATA = "I0002";
	/** The flag for a product that does not exist: DetailsPageActivity shows "该商品不可购买" for any flag
	 *  but I0001 and 05020005 (its union-membership refusal). */
	public static final String NO_PRODUCT = "05020001";

	private final ShopServer server;
	/** Seeded products: productId, productNo, mainId, name, adword, categoryId, brandId, color, size,
	 *  price, basePrice, stock, sold, pic, isUnion, unionRate. */
	public final List<JsonObject> products = new ArrayList<>();
	/** When the flash sale ends (ms since the epoch), counted from the server's start. */
	private final long flashSaleEnds;

	Catalog(ShopServer server) {
		this.server = server;
		for (JsonElement p : server.seed.getAsJsonArray("products")) {
			products.add(p.getAsJsonObject());
		}
		flashSaleEnds = System.currentTimeMillis()
				+ 1000L * server.seed.getAsJsonObject("flashSale").get("endsInSeconds").getAsLong();
		server.route("home/bs", this::banners);
		server.route("home/opps", this::flashSale);
		server.route("home/seps", this::choice);
		server.route("c/catbs", this::categories);
		server.route("s/list", this::list);
		server.route("s/search", this::search);
		server.route("s/shot", this::hot);
		server.route("p/gpno", this::details);
	}

	/** The product with this productNo, or null. */
	public JsonObject product(String productNo) {
		return ShopServer.find(products, "productNo", productNo);
	}

	/** The product with this productId, or null. */
	public JsonObject productById(String productId) {
		return ShopServer.find(products, "productId", productId);
	}

	private static String str(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static JsonObject answer(JsonElement datas) {
		return ShopServer.ok("datas", datas);
	}

	/** A list answer: the datas, or the NO_DATA flag when there are none (the app shows "nothing" then). */
	private static JsonObject listAnswer(JsonArray datas) {
		return datas.size() == 0 ? ShopServer.fail(NO_DATA, "没有数据") : answer(datas);
	}

	/** home/bs: the banners (piclink1, link, title). */
	private Object banners(ShopServer.Call call) {
		JsonArray datas = new JsonArray();
		for (JsonElement e : server.seed.getAsJsonArray("banners")) {
			JsonObject b = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			row.addProperty("piclink1", str(b, "pic"));
			row.addProperty("link", str(b, "link"));
			row.addProperty("title", str(b, "title"));
			datas.add(row);
		}
		return answer(datas);
	}

	/** home/opps: the flash-sale products (porductno, piclink1, unitPrice, group.timeDiff = ms left). */
	private Object flashSale(ShopServer.Call call) {
		JsonObject group = new JsonObject();
		group.addProperty("timeDiff", Math.max(0, flashSaleEnds - System.currentTimeMillis()));
		JsonArray datas = new JsonArray();
		for (JsonElement e : server.seed.getAsJsonObject("flashSale").getAsJsonArray("products")) {
			JsonObject sale = e.getAsJsonObject();
			JsonObject p = product(str(sale, "productNo"));
			JsonObject row = new JsonObject();
			row.addProperty("porductno", str(p, "productNo"));
			row.addProperty("piclink1", str(p, "pic"));
			row.addProperty("unitPrice", sale.get("price").getAsDouble());
			row.add("group", group);
			datas.add(row);
		}
		return answer(datas);
	}

	/** home/seps: the choice list from start, size at a time (porductno, title, description, tag, piclink1, price, unitPrice). */
	private Object choice(ShopServer.Call call) {
		List<JsonObject> choice = new ArrayList<>();
		for (JsonElement e : server.seed.getAsJsonArray("choice")) {
			choice.add(product(e.getAsString()));
		}
		JsonArray datas = new JsonArray();
		for (JsonObject p : page(choice, call.intParam("start", 0), call.intParam("size", 10))) {
			JsonObject row = new JsonObject();
			row.addProperty("porductno", str(p, "productNo"));
			row.addProperty("title", str(p, "name"));
			row.addProperty("description", str(p, "adword"));
			row.addProperty("tag", p.get("isUnion").getAsInt() == 1 ? "工会福利" : "");
			row.addProperty("piclink1", str(p, "pic"));
			row.addProperty("price", p.get("basePrice").getAsDouble());
			row.addProperty("unitPrice", p.get("price").getAsDouble());
			datas.add(row);
		}
		return listAnswer(datas);
	}

	/** c/catbs: categoryid=1 gives the top categories; another id gives that category's subcategories and brands. */
	private Object categories(ShopServer.Call call) {
		String id = call.param("categoryid");
		JsonObject datas = new JsonObject();
		JsonArray appCategory = new JsonArray();
		datas.add("appCategory", appCategory);
		for (JsonElement e : server.seed.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			if ("1".equals(id)) {
				appCategory.add(category(c));
			} else if (str(c, "categoryId").equals(id)) {
				for (JsonElement sub : c.getAsJsonArray("subs")) {
					appCategory.add(category(sub.getAsJsonObject()));
				}
				JsonArray appBrands = new JsonArray();
				for (JsonElement b : c.getAsJsonArray("brands")) {
					JsonObject row = new JsonObject();
					row.addProperty("title", str(b.getAsJsonObject(), "title"));
					row.addProperty("piclink1", "/upload/brand/" + str(b.getAsJsonObject(), "brandId") + ".jpg");
					appBrands.add(row);
				}
				datas.add("appBrands", appBrands);
				return answer(datas);
			}
		}
		return "1".equals(id) ? answer(datas) : ShopServer.fail(NO_DATA, "没有此分类");
	}

	private static JsonObject category(JsonObject c) {
		JsonObject row = new JsonObject();
		row.addProperty("categoryid", str(c, "categoryId"));
		row.addProperty("title", str(c, "title"));
		row.addProperty("piclink1", "/upload/category/" + str(c, "categoryId") + ".jpg");
		return row;
	}

	/** s/list: the products of a category (or of a top category's subcategories), sorted and paged. */
	private Object list(ShopServer.Call call) {
		return searchAnswer(call, "");
	}

	/** s/search: the products whose name, advert, brand or category holds q, in category_id, sorted and paged. */
	private Object search(ShopServer.Call call) {
		return searchAnswer(call, call.param("q").trim());
	}

	private Object searchAnswer(ShopServer.Call call, String q) {
		String categoryId = call.param("category_id");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject p : products) {
			if ((categoryId.isEmpty() || inCategory(p, categoryId)) && (q.isEmpty() || matches(p, q))) {
				found.add(p);
			}
		}
		// "total_sold|desc", "price|asc"...; or sort_field and order; empty: the seed's order
		String sort = call.param("sort").isEmpty() ? call.param("sort_field") + "|" + call.param("order") : call.param("sort");
		String[] by = sort.split("\\|", -1);
		Comparator<JsonObject> order = null;
		if (by[0].equals("total_sold")) {
			order = Comparator.comparingInt(p -> p.get("sold").getAsInt());
		} else if (by[0].equals("price")) {
			order = Comparator.comparingDouble(p -> p.get("price").getAsDouble());
		}
		if (order != null) {
			found.sort(by.length > 1 && by[1].equals("desc") ? order.reversed() : order);
		}
		return listAnswer(searchRows(page(found, call.intParam("start", 0), call.intParam("pageSize", 20))));
	}

	/** s/shot: the hot products. */
	private Object hot(ShopServer.Call call) {
		List<JsonObject> hot = new ArrayList<>();
		for (JsonElement e : server.seed.getAsJsonArray("hot")) {
			hot.add(product(e.getAsString()));
		}
		return listAnswer(searchRows(hot));
	}

	private static List<JsonObject> page(List<JsonObject> all, int start, int size) {
		return all.subList(Math.min(Math.max(start, 0), all.size()), Math.min(Math.max(start, 0) + Math.max(size, 0), all.size()));
	}

	/** The category itself or its top category. */
	private boolean inCategory(JsonObject p, String categoryId) {
		String own = str(p, "categoryId");
		if (own.equals(categoryId)) {
			return true;
		}
		for (JsonElement e : server.seed.getAsJsonArray("categories")) {
			JsonObject top = e.getAsJsonObject();
			if (str(top, "categoryId").equals(categoryId)) {
				for (JsonElement sub : top.getAsJsonArray("subs")) {
					if (str(sub.getAsJsonObject(), "categoryId").equals(own)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean matches(JsonObject p, String q) {
		String text = str(p, "name") + " " + str(p, "adword");
		for (JsonElement e : server.seed.getAsJsonArray("categories")) {
			JsonObject top = e.getAsJsonObject();
			for (JsonElement b : top.getAsJsonArray("brands")) {
				if (str(b.getAsJsonObject(), "brandId").equals(str(p, "brandId"))) {
					text += " " + str(b.getAsJsonObject(), "title");
				}
			}
			for (JsonElement sub : top.getAsJsonArray("subs")) {
				if (str(sub.getAsJsonObject(), "categoryId").equals(str(p, "categoryId"))) {
					text += " " + str(sub.getAsJsonObject(), "title");
				}
			}
		}
		return text.toLowerCase().contains(q.toLowerCase());
	}

	/** Rows as SearchData reads them: product_no, name, medium_picture, price, unitPrice, union fields. */
	private static JsonArray searchRows(List<JsonObject> found) {
		JsonArray datas = new JsonArray();
		for (JsonObject p : found) {
			JsonObject row = new JsonObject();
			row.addProperty("product_no", str(p, "productNo"));
			row.addProperty("name", str(p, "name"));
			row.addProperty("medium_picture", str(p, "pic").substring(1));
			row.addProperty("price", p.get("basePrice").getAsDouble());
			row.addProperty("unitPrice", p.get("price").getAsDouble());
			row.addProperty("isUnionProduct", p.get("isUnion").getAsInt());
			row.addProperty("unionSatatus", 1);
			row.addProperty("unionStartTime", "2024-01-01 00:00:00");
			datas.add(row);
		}
		return datas;
	}

	/** p/gpno: a product by productNo, or the variant of mainid with color and size; NO_PRODUCT when none. */
	private Object details(ShopServer.Call call) {
		JsonObject p = null;
		if (!call.param("productNo").isEmpty()) {
			p = product(call.param("productNo"));
		} else {
			for (JsonObject v : products) {
				if (str(v, "mainId").equals(call.param("mainid")) && str(v, "color").equals(call.param("color"))
						&& str(v, "size").equals(call.param("size"))) {
					p = v;
				}
			}
		}
		if (p == null) {
			return ShopServer.fail(NO_PRODUCT, "商品不存在");
		}
		JsonArray colors = new JsonArray();
		JsonArray sizes = new JsonArray();
		colors.add("颜色");
		sizes.add("尺码");
		for (JsonObject v : products) {
			if (str(v, "mainId").equals(str(p, "mainId"))) {
				if (!colors.contains(v.get("color"))) {
					colors.add(v.get("color"));
				}
				if (!sizes.contains(v.get("size"))) {
					sizes.add(v.get("size"));
				}
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("productId", str(p, "productId"));
		d.addProperty("productNo", str(p, "productNo"));
		d.addProperty("main_product_id", str(p, "mainId"));
		d.addProperty("productName", str(p, "name"));
		d.addProperty("adword", str(p, "adword"));
		d.addProperty("picture", str(p, "pic"));
		d.addProperty("unitPrice", p.get("price").getAsDouble());
		d.addProperty("basePrice", p.get("basePrice").getAsDouble());
		d.addProperty("buyTotalcount", p.get("sold").getAsInt());
		d.addProperty("buyFlag", p.get("stock").getAsInt() > 0 ? "" : "1");
		d.addProperty("quantity", p.get("stock").getAsInt());
		d.addProperty("specName1", "颜色");
		d.addProperty("specName2", "尺码");
		d.addProperty("specValue1", str(p, "color"));
		d.addProperty("specValue2", str(p, "size"));
		d.add("colorList", colors);
		d.add("sizeList", sizes);
		d.addProperty("isUnionProduct", p.get("isUnion").getAsInt());
		d.addProperty("unionSatatus", 1);
		d.addProperty("unionDiscountRate", p.get("unionRate").getAsDouble());
		d.addProperty("unionStartTime", "2024-01-01 00:00:00");
		d.addProperty("unionEndTime", "2099-12-31 23:59:59");
		return answer(d);
	}
}
