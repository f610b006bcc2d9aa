/*
 * Stand-in backend routes for the shop: the shop tab of a city (/recommend, a category's pages),
 * products (one, or a refresh of the cart's), the user's orders (create, list by status paged
 * before a cursor id, one, change the address, cancel, start a payment) and delivery addresses.
 * Prices and totals are computed here from the products and the chosen SKUs of each order line.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ShopRoutes {

    /** Products per page of a category. */
    static final int CATEGORY_PAGE = 2;
    /** Orders per page of /order. */
    static final int ORDER_PAGE = 10;

    static void register(final Backend b) {
        final State s = b.state;

        // The shop tab of a city: sections for every city (cityId 0) and for this one, each with
        // its content as JSON text; a category section holds its first page.
        b.on("GET", "/recommend", call -> {
            int cityId = call.qInt("cityId", 0);
            JSONArray answer = new JSONArray();
            for (Object o : s.list("shopSections")) {
                JSONObject section = (JSONObject) o;
                if (section.getIntValue("cityId") != 0 && section.getIntValue("cityId") != cityId) {
                    continue;
                }
                JSONObject item = new JSONObject();
                String type = section.getString("type");
                item.put("type", type);
                item.put("title", section.get("title"));
                if ("CAROUSEL".equals(type)) {
                    item.put("content", JSON.toJSONString(section.get("ads")));
                } else if ("ADVERTISEMENT".equals(type)) {
                    item.put("content", JSON.toJSONString(section.get("ad")));
                } else if ("FEATURED_PRODUCT".equals(type)) {
                    JSONArray products = new JSONArray();
                    for (Object id : section.getJSONArray("productIds")) {
                        JSONObject product = s.first("products", "id", id);
                        if (product != null && "ACTIVE".equals(product.getString("status"))) {
                            products.add(product(product));
                        }
                    }
                    item.put("content", products.toJSONString());
                } else {
                    JSONObject page = categoryPage(s, section.getIntValue("ref"), 0);
                    item.put("ref", section.get("ref"));
                    item.put("content", page.getJSONArray("content").toJSONString());
                    item.put("hasMore", page.get("hasMore"));
                }
                answer.add(item);
            }
            return answer;
        });

        b.on("GET", "/recommend/category/{id}", call -> {
            s.byId("categories", call.id("id"));
            return categoryPage(s, call.id("id"), call.qInt("page", 0));
        });

        b.on("GET", "/product/{id}", call -> product(s.byId("products", call.id("id"))));

        // The cart's products now, in the order of the ids sent; ids of no product are left out.
        b.on("POST", "/product/refresh", call -> {
            JSONArray ids = JSON.parseArray(new String(call.raw, StandardCharsets.UTF_8));
            JSONArray answer = new JSONArray();
            for (Object id : ids == null ? new JSONArray() : ids) {
                JSONObject product = s.first("products", "id", id);
                if (product != null) {
                    answer.add(product(product));
                }
            }
            return answer;
        });

        b.on("GET", "/address", call -> {
            JSONArray answer = new JSONArray();
            for (JSONObject address : s.all("addresses", "userId", call.needUser().get("id"))) {
                answer.add(address(s, address));
            }
            return answer;
        });

        b.on("POST", "/address", call -> {
            JSONObject address = new JSONObject();
            address.put("userId", call.needUser().get("id"));
            putAddress(s, address, call.body());
            return address(s, s.add("addresses", address));
        });

        b.on("PUT", "/address/{id}", call -> {
            JSONObject address = ownAddress(s, call);
            putAddress(s, address, call.body());
            return address(s, address);
        });

        b.on("DELETE", "/address/{id}", call -> {
            s.list("addresses").remove(ownAddress(s, call));
            return "";
        });

        b.on("POST", "/order", call -> {
            JSONObject user = call.needUser();
            JSONObject body = call.body();
            JSONObject address = new JSONObject();
            putAddress(s, address, body.getJSONObject("address"));
            JSONArray lines = body.getJSONArray("orderLines");
            if (lines == null || lines.isEmpty()) {
                throw new Backend.Fail(406, "请选择需要购买的商品");
            }
            JSONObject order = new JSONObject();
            order.put("userId", user.get("id"));
            order.put("status", "UNPAID");
            order.put("createdTime", s.now());
            order.put("remark", body.getString("remark"));
            order.put("payMethod", payMethod(body.getString("payMethod")));
            order.put("address", address);
            JSONArray orderLines = new JSONArray();
            for (Object o : lines) {
                JSONObject line = (JSONObject) o;
                JSONObject product = s.first("products", "id", line.get("productId"));
                if (product == null || !"ACTIVE".equals(product.getString("status"))) {
                    throw new Backend.Fail(406, "商品已失效");
                }
                if (line.getIntValue("quantity") < 1) {
                    throw new Backend.Fail(406, "商品数量不可小于1");
                }
                JSONObject orderLine = new JSONObject();
                orderLine.put("productId", product.get("id"));
                orderLine.put("quantity", line.getIntValue("quantity"));
                orderLine.put("items", line.getJSONArray("items"));
                price(s, orderLine, true);
                orderLines.add(orderLine);
            }
            order.put("orderLines", orderLines);
            return order(s, s.add("orders", order));
        });

        // The user's orders, newest first, of one status or all; a page ends before the cursor id.
        b.on("GET", "/order", call -> {
            JSONObject user = call.needUser();
            String status = call.q("status");
            long cursor = call.qLong("cursor", Long.MAX_VALUE);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject order : s.all("orders", "userId", user.get("id"))) {
                if ((status == null || status.equals(order.getString("status"))) && order.getLongValue("id") < cursor) {
                    found.add(order);
                }
            }
            found.sort((x, y) -> Long.compare(y.getLongValue("id"), x.getLongValue("id")));
            JSONArray result = new JSONArray();
            for (Object o : Backend.page(found, 0, ORDER_PAGE)) {
                result.add(order(s, (JSONObject) o));
            }
            JSONObject answer = new JSONObject();
            answer.put("result", result);
            answer.put("hasMore", found.size() > ORDER_PAGE);
            return answer;
        });

        b.on("GET", "/order/{id}", call -> order(s, ownOrder(s, call)));

        // A new delivery address for an order not yet paid.
        b.on("PUT", "/order/{id}", call -> {
            JSONObject order = unpaid(ownOrder(s, call), "订单已付款,不能修改地址");
            JSONObject address = new JSONObject();
            putAddress(s, address, call.body().getJSONObject("address"));
            order.put("address", address);
            return order(s, order);
        });

        // Cancels an order not yet paid.
        b.on("DELETE", "/order/{id}", call -> {
            unpaid(ownOrder(s, call), "订单不能取消").put("status", "CANCELLED");
            return "";
        });

        // A payment of an unpaid order: what the pay SDK of the method is handed. The order stays
        // unpaid until a payment is made (the pay stand-ins answer cancelled).
        b.on("POST", "/order/{id}/transaction", call -> {
            JSONObject order = order(s, unpaid(ownOrder(s, call), "订单无法支付"));
            String method = payMethod(call.body().getString("payMethod"));
            JSONObject transaction = new JSONObject();
            transaction.put("orderId", order.get("id"));
            transaction.put("payMethod", method);
            transaction.put("amount", order.get("totalAmount"));
            transaction.put("createdTime", s.now());
            s.add("transactions", transaction);
            // The sign is the low 32 bits of a Java String hash written in hex, so at most eight
            // characters. Alipay and WeChat Pay check signatures made with a merchant key, so this
            // value is not one they would accept.
            String sign = Long.toHexString((order.getString("orderNo") + method + transaction.get("id")).hashCode() & 0xffffffffL);
            JSONObject answer = new JSONObject();
            if ("ALIPAY".equals(method)) {
                // Alipay's app pay order string also carries app_id, method, sign_type and
                // biz_content among other fields. This one holds only the order number, the total,
                // the subject and the sign.
                answer.put("sign", "out_trade_no=" + order.getString("orderNo") + "&total_amount="
                        + order.get("totalAmount") + "&subject=" + order.getString("orderNo") + "&sign=" + sign);
            } else {
                answer.put("appid", "wx-stand-in");
                answer.put("partnerid", "stand-in");
                answer.put("prepayid", "wx" + transaction.get("id"));
                answer.put("noncestr", Long.toHexString(s.random.nextLong()));
                answer.put("timestamp", String.valueOf(transaction.getLongValue("createdTime") / 1000));
                answer.put("package", "Sign=WXPay");
                answer.put("sign", sign);
            }
            return answer;
        });
    }

    /** A product as the app reads it (GoodsDetailsBean, ShoppingBean), with its price range. */
    static JSONObject product(JSONObject product) {
        JSONObject answer = (JSONObject) product.clone();
        if ("SINGLE".equals(product.getString("productType"))) {
            // A single product costs the sum of one SKU of each of its items.
            BigDecimal min = BigDecimal.ZERO;
            BigDecimal max = BigDecimal.ZERO;
            for (Object o : product.getJSONArray("productItems")) {
                BigDecimal low = null;
                BigDecimal high = null;
                for (Object k : ((JSONObject) o).getJSONArray("itemSkus")) {
                    BigDecimal price = ((JSONObject) k).getBigDecimal("sellingPrice");
                    low = low == null || price.compareTo(low) < 0 ? price : low;
                    high = high == null || price.compareTo(high) > 0 ? price : high;
                }
                min = min.add(low == null ? BigDecimal.ZERO : low);
                max = max.add(high == null ? BigDecimal.ZERO : high);
            }
            answer.put("sellingPrice", min);
            answer.put("minSellingPrice", min);
            answer.put("maxSellingPrice", max);
        } else {
            answer.put("minSellingPrice", product.get("sellingPrice"));
            answer.put("maxSellingPrice", product.get("sellingPrice"));
        }
        return answer;
    }

    static JSONObject categoryPage(State s, int categoryId, int page) {
        List<JSONObject> products = new ArrayList<>();
        for (JSONObject product : s.all("products", "categoryId", categoryId)) {
            if ("ACTIVE".equals(product.getString("status"))) {
                products.add(product(product));
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("content", Backend.page(products, page * CATEGORY_PAGE, CATEGORY_PAGE));
        answer.put("hasMore", products.size() > (page + 1) * CATEGORY_PAGE);
        return answer;
    }

    /** Checks and takes name, mobile, address, zip and cityId from a body. */
    static void putAddress(State s, JSONObject address, JSONObject body) {
        if (body == null) {
            throw new Backend.Fail(406, "请选择收货地址");
        }
        String mobile = body.getString("mobile");
        if (blank(body.getString("name"))) {
            throw new Backend.Fail(406, "请输入收货人姓名");
        } else if (mobile == null || !mobile.trim().matches("1\\d{10}")) {
            throw new Backend.Fail(406, "请输入正确的手机号");
        } else if (blank(body.getString("address"))) {
            throw new Backend.Fail(406, "请输入详细地址");
        } else if (s.first("regions", "id", body.get("cityId")) == null) {
            throw new Backend.Fail(406, "请选择城市");
        }
        address.put("name", body.getString("name").trim());
        address.put("mobile", mobile.trim());
        address.put("address", body.getString("address").trim());
        address.put("zip", body.getString("zip"));
        address.put("cityId", body.getIntValue("cityId"));
    }

    /** An address as the app reads it (DelivertAddress): its city and province as regions. */
    static JSONObject address(State s, JSONObject address) {
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "name", "mobile", "address", "zip"}) {
            answer.put(key, address.get(key));
        }
        JSONObject city = s.byId("regions", address.get("cityId"));
        answer.put("city", HomeRoutes.region(city));
        answer.put("province", HomeRoutes.region(province(s, city)));
        return answer;
    }

    static JSONObject province(State s, JSONObject city) {
        for (Object o : s.list("provinces")) {
            if (((JSONObject) o).getJSONArray("cities").contains(city.get("id"))) {
                return (JSONObject) o;
            }
        }
        return city;
    }

    static JSONObject ownAddress(State s, Backend.Call call) {
        JSONObject address = s.byId("addresses", call.id("id"));
        if (!address.get("userId").equals(call.needUser().get("id"))) {
            throw new Backend.Fail(406, "地址不存在");
        }
        return address;
    }

    static JSONObject ownOrder(State s, Backend.Call call) {
        JSONObject order = s.byId("orders", call.id("id"));
        if (!order.get("userId").equals(call.needUser().get("id"))) {
            throw new Backend.Fail(406, "订单不存在");
        }
        return order;
    }

    static JSONObject unpaid(JSONObject order, String message) {
        if (!"UNPAID".equals(order.getString("status"))) {
            throw new Backend.Fail(406, message);
        }
        return order;
    }

    static String payMethod(String method) {
        if (!"ALIPAY".equals(method) && !"WXPAY".equals(method)) {
            throw new Backend.Fail(406, "不支持的支付方式");
        }
        return method;
    }

    /**
     * Prices a line from its product and chosen SKUs (one of each item): a single product costs
     * the sum of its SKUs, a bundle its own price; the detail names the choice. A new line needs
     * SKUs still sold.
     */
    static void price(State s, JSONObject line, boolean isNew) {
        JSONObject product = s.byId("products", line.get("productId"));
        JSONArray items = line.getJSONArray("items");
        JSONArray productItems = product.getJSONArray("productItems");
        if (items == null || items.size() != productItems.size()) {
            throw new Backend.Fail(406, "请选择商品 规格/颜色");
        }
        BigDecimal skuTotal = BigDecimal.ZERO;
        StringBuilder detail = new StringBuilder();
        for (Object o : productItems) {
            JSONObject item = (JSONObject) o;
            JSONObject sku = null;
            for (Object c : items) {
                if (item.getLongValue("id") == ((JSONObject) c).getLongValue("itemId")) {
                    for (Object k : item.getJSONArray("itemSkus")) {
                        if (((JSONObject) k).getLongValue("id") == ((JSONObject) c).getLongValue("itemSkuId")) {
                            sku = (JSONObject) k;
                        }
                    }
                }
            }
            if (sku == null || isNew && !"ACTIVE".equals(sku.getJSONObject("sku").getString("status"))) {
                throw new Backend.Fail(406, "商品规格已失效");
            }
            skuTotal = skuTotal.add(sku.getBigDecimal("sellingPrice"));
            String propDesc = sku.getJSONObject("sku").getString("propDesc");
            if ("SINGLE".equals(product.getString("productType"))) {
                detail.append(detail.length() == 0 ? propDesc : "");
            } else {
                detail.append(item.getString("name")).append("x").append(item.get("qtyForBundle")).append("-").append(propDesc).append(" ");
            }
        }
        line.put("productName", product.get("name"));
        line.put("preview", product.getJSONArray("covers").get(0));
        line.put("type", product.get("productType"));
        line.put("mode", product.get("payMode"));
        line.put("sellingPrice", "SINGLE".equals(product.getString("productType")) ? skuTotal : product.getBigDecimal("sellingPrice"));
        line.put("deposit", product.get("deposit"));
        line.put("detail", detail.toString().trim());
        line.put("unit", product.get("unit"));
    }

    /**
     * An order as the app reads it (OrderDetailBean, ResultOrderBean). A seeded order gets its
     * prices and number the first time it is read; they stay as they were then.
     */
    static JSONObject order(State s, JSONObject order) {
        BigDecimal total = BigDecimal.ZERO;
        JSONArray lines = new JSONArray();
        for (Object o : order.getJSONArray("orderLines")) {
            JSONObject line = (JSONObject) o;
            if (line.get("sellingPrice") == null) {
                price(s, line, false);
            }
            // A deposit is paid once for a line, whatever its quantity; else price times quantity.
            total = total.add("DEPOSIT".equals(line.getString("mode")) ? line.getBigDecimal("deposit")
                    : line.getBigDecimal("sellingPrice").multiply(new BigDecimal(line.getIntValue("quantity"))));
            JSONObject shaped = (JSONObject) line.clone();
            JSONObject product = new JSONObject();
            product.put("id", line.get("productId"));
            product.put("unit", line.get("unit"));
            shaped.put("product", product);
            lines.add(shaped);
        }
        if (order.get("orderNo") == null) {
            order.put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date(order.getLongValue("createdTime")))
                    + String.format("%06d", order.getIntValue("id")));
        }
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"id", "orderNo", "status", "createdTime", "remark", "payMethod"}) {
            answer.put(key, order.get(key));
        }
        answer.put("totalAmount", total);
        JSONObject address = (JSONObject) order.getJSONObject("address").clone();
        JSONObject city = s.byId("regions", address.get("cityId"));
        address.put("city", city.get("name"));
        address.put("province", province(s, city).get("name"));
        answer.put("address", address);
        answer.put("orderLines", lines);
        return answer;
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
