// Stand-in for the app's HTTP backend: products, cart, addresses, orders and payment.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static backend.BackendServer.*;

final class Shop {
    static final long PAY_WINDOW = 30 * 60 * 1000L, CONFIRM_WINDOW = 7 * 24 * 3600 * 1000L;
    private static final String[] ADDRESS_FIELDS = {"receiver_name", "phone", "province", "city", "county", "county_code", "address"};
    private final BackendServer server;

    Shop(BackendServer server) {
        this.server = server;
    }

    private JsonObject data() {
        return server.data();
    }

    // ---- catalog ----

    /** {product, sku} of a sku id, or null. */
    static JsonObject[] skuOf(JsonObject d, String skuId) {
        for (JsonElement pe : arrayOf(d, "products")) {
            JsonObject sku = find(arrayOf(pe.getAsJsonObject(), "skus"), "sku_id", skuId);
            if (sku != null) return new JsonObject[]{pe.getAsJsonObject(), sku};
        }
        return null;
    }

    private JsonObject[] requireSku(String skuId) {
        JsonObject[] ps = skuOf(data(), skuId);
        if (ps == null) throw notFound("商品规格不存在");
        return ps;
    }

    /** 1 on sale, 2 removed, 11 sold out. */
    static int skuStatus(JsonObject p, JsonObject sku) {
        if ("2".equals(str(p, "status"))) return 2;
        int status = (int) num(sku, "status", 1);
        return status == 1 && (num(sku, "stock") <= 0 || "11".equals(str(p, "status"))) ? 11 : status;
    }

    static String productStatus(JsonObject p) {
        String status = str(p, "status") == null ? "1" : str(p, "status");
        if (!status.equals("1")) return status;
        for (JsonElement sku : arrayOf(p, "skus")) {
            if (skuStatus(p, sku.getAsJsonObject()) == 1) return "1";
        }
        return "11";
    }

    static JsonObject skuBean(JsonObject p, JsonObject sku) {
        return obj("sku_id", str(sku, "sku_id"), "product_id", str(p, "id"), "product_name", text(p, "name"),
                "specific", text(sku, "specific"), "image", sku.has("image") ? text(sku, "image") : text(p, "image"),
                "price", num(sku, "price"), "stock", num(sku, "stock"), "status", skuStatus(p, sku));
    }

    static JsonObject productBean(JsonObject p) {
        JsonArray skus = new JsonArray();
        long min = -1;
        for (JsonElement e : arrayOf(p, "skus")) {
            skus.add(skuBean(p, e.getAsJsonObject()));
            long price = num(e.getAsJsonObject(), "price", 0);
            if (min < 0 || price < min) min = price;
        }
        return obj("id", str(p, "id"), "name", text(p, "name"), "image", text(p, "image"),
                "price", String.format("%.2f", Math.max(min, 0) / 100.0), "status", productStatus(p), "detail", text(p, "detail"),
                "guarantee", arrayOf(p, "guarantee"), "skus", skus);
    }

    static JsonObject sellerBean(JsonObject d, String sellerId) {
        JsonObject s = find(arrayOf(d, "sellers"), "id", sellerId);
        return obj("id", sellerId, "name", text(s, "name"), "freight", num(s, "freight"), "free_freight", num(s, "free_freight"));
    }

    /** Freight unless nothing is bought or the seller's threshold (when it has one) is reached. */
    static int deliveryFee(JsonObject seller, long total) {
        int freeFrom = num(seller, "free_freight");
        return total <= 0 || (freeFrom > 0 && total >= freeFrom) ? 0 : num(seller, "freight");
    }

    JsonArray products(Req r) {
        String seller = r.q("vendor_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arrayOf(data(), "products")) {
            JsonObject p = e.getAsJsonObject();
            if ((seller == null || seller.equals(str(p, "seller_id"))) && !"2".equals(str(p, "status"))) list.add(productBean(p));
        }
        return slice(list, r.qi("page", 1), r.limit());
    }

    // ---- cart ----

    private JsonArray cartOf(String uid) {
        return arrayOf(objectOf(data(), "carts"), uid);
    }

    /** CartResponse of cart entries {sku_id, product_id, video_id, count, selected}: sellers in first-seen order. */
    JsonObject cartResponse(JsonArray entries) {
        Map<String, JsonObject> sellers = new LinkedHashMap<>();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject[] ps = skuOf(data(), str(entry, "sku_id"));
            if (ps == null) continue;
            JsonObject item = skuBean(ps[0], ps[1]);
            item.addProperty("video_id", text(entry, "video_id"));
            item.addProperty("count", num(entry, "count"));
            item.addProperty("selected", entry.has("selected") && entry.get("selected").getAsBoolean() && num(item, "status") == 1);
            sellers.computeIfAbsent(str(ps[0], "seller_id"), id -> {
                JsonObject s = sellerBean(data(), id);
                s.add("items", new JsonArray());
                return s;
            }).getAsJsonArray("items").add(item);
        }
        long total = 0, fees = 0;
        JsonArray list = new JsonArray();
        for (JsonObject s : sellers.values()) {
            long sum = 0, count = 0;
            boolean all = true;
            for (JsonElement e : s.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("selected").getAsBoolean()) {
                    sum += num(item, "price") * (long) num(item, "count");
                    count += num(item, "count");
                } else if (num(item, "status") == 1) {
                    all = false;
                }
            }
            s.addProperty("selected", count > 0 && all);
            s.addProperty("item_count", count);
            s.addProperty("total", sum);
            s.addProperty("delivery_fee", deliveryFee(s, sum));
            total += sum;
            fees += deliveryFee(s, sum);
            list.add(s);
        }
        return obj("sellers", list, "total", total, "delivery_fee", fees);
    }

    private void requireOnSale(JsonObject[] ps, long count) {
        if (skuStatus(ps[0], ps[1]) != 1) throw fail("ProductUnavailable", "商品已下架或已售罄");
        if (count < 1) throw bad("数量必须大于 0");
        if (count > num(ps[1], "stock")) throw fail("StockLimit", "库存不足");
    }

    private JsonObject entryOf(JsonObject body, JsonObject[] ps, long count) {
        return obj("sku_id", str(ps[1], "sku_id"), "product_id", str(ps[0], "id"),
                "video_id", text(body, "video_id").isEmpty() ? "0" : text(body, "video_id"), "count", count, "selected", true);
    }

    JsonObject cart(Req r) {
        return cartResponse(cartOf(r.uid()));
    }

    JsonObject addToCart(Req r) {
        String uid = r.uid();
        JsonObject b = r.body();
        JsonObject[] ps = requireSku(text(b, "sku_id"));
        long count = num(b, "count", 1);
        JsonArray cart = cartOf(uid);
        JsonObject entry = find(cart, "sku_id", str(ps[1], "sku_id"));
        requireOnSale(ps, count + (entry == null ? 0 : num(entry, "count")));
        if (entry != null) {
            entry.addProperty("count", num(entry, "count") + count);
            entry.addProperty("selected", true);
        } else {
            JsonArray updated = new JsonArray();
            updated.add(entryOf(b, ps, count));
            updated.addAll(cart);
            objectOf(data(), "carts").add(uid, updated);
        }
        return cartResponse(cartOf(uid));
    }

    JsonObject selectCart(Req r) {
        JsonArray cart = cartOf(r.uid());
        for (Map.Entry<String, JsonElement> e : r.body().entrySet()) {
            JsonObject entry = find(cart, "sku_id", e.getKey());
            if (entry == null) continue;
            if (!e.getValue().isJsonPrimitive()) throw bad("选择状态必须是 true/false");
            entry.addProperty("selected", Boolean.parseBoolean(e.getValue().getAsString()));
        }
        return cartResponse(cart);
    }

    JsonObject countCart(Req r) {
        JsonArray cart = cartOf(r.uid());
        JsonObject entry = find(cart, "sku_id", r.path(1));
        if (entry == null) throw notFound("购物车里没有这件商品");
        long count = num(entry, "count") + num(r.body(), "count", 0);
        JsonObject[] ps = requireSku(r.path(1));
        if (skuStatus(ps[0], ps[1]) != 1) throw fail("ProductUnavailable", "商品已下架或已售罄");
        if (count < 1 || count > num(ps[1], "stock")) throw fail("StockLimit", count < 1 ? "数量不能少于 1" : "库存不足");
        entry.addProperty("count", count);
        return cartResponse(cart);
    }

    JsonObject removeCart(Req r) {
        JsonArray cart = cartOf(r.uid());
        JsonObject entry = find(cart, "sku_id", r.path(1));
        if (entry == null) throw notFound("购物车里没有这件商品");
        cart.remove(entry);
        return cartResponse(cart);
    }

    JsonObject buyNow(Req r) {
        r.uid();
        JsonObject b = r.body();
        JsonObject[] ps = requireSku(text(b, "sku_id"));
        long count = num(b, "count", 1);
        requireOnSale(ps, count);
        JsonArray single = new JsonArray();
        single.add(entryOf(b, ps, count));
        return cartResponse(single);
    }

    // ---- addresses ----

    private JsonArray addressesOf(String uid) {
        return arrayOf(objectOf(data(), "addresses"), uid);
    }

    private JsonObject requireAddress(String uid, String id) {
        JsonObject a = find(addressesOf(uid), "id", id);
        if (a == null) throw notFound("地址不存在");
        return a;
    }

    private static void makeDefault(JsonArray list, JsonObject a) {
        for (JsonElement e : list) e.getAsJsonObject().addProperty("type", 0);
        a.addProperty("type", 1);
    }

    private static void fill(JsonObject a, JsonObject body) {
        for (String key : ADDRESS_FIELDS) {
            if (body.has(key)) a.addProperty(key, text(body, key));
        }
        if (text(a, "receiver_name").isEmpty() || text(a, "phone").isEmpty() || text(a, "address").isEmpty()) {
            throw bad("请填写收货人、电话和详细地址");
        }
    }

    JsonArray addresses(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : addressesOf(r.uid())) {
            if (num(e.getAsJsonObject(), "type") == 1) list.add(0, e.getAsJsonObject());
            else list.add(e.getAsJsonObject());
        }
        return array(list);
    }

    JsonObject createAddress(Req r) {
        JsonArray list = addressesOf(r.uid());
        JsonObject a = new JsonObject();
        fill(a, r.body());
        a.addProperty("id", server.next("address"));
        a.addProperty("type", 0);
        list.add(a);
        if (list.size() == 1 || num(r.body(), "type") == 1) makeDefault(list, a);
        return a;
    }

    JsonObject defaultAddress(Req r) {
        JsonObject a = find(addressesOf(r.uid()), "type", "1");
        if (a == null) throw fail("AddressNotExists", "还没有收货地址");
        return a;
    }

    JsonObject setDefaultAddress(Req r) {
        JsonObject a = requireAddress(r.uid(), r.path(1));
        makeDefault(addressesOf(r.uid()), a);
        return a;
    }

    JsonObject updateAddress(Req r) {
        JsonObject a = requireAddress(r.uid(), r.path(1)), changed = a.deepCopy();
        fill(changed, r.body());
        for (String key : ADDRESS_FIELDS) a.add(key, changed.get(key));
        if (num(r.body(), "type") == 1) makeDefault(addressesOf(r.uid()), a);
        return a;
    }

    JsonObject deleteAddress(Req r) {
        JsonArray list = addressesOf(r.uid());
        JsonObject a = requireAddress(r.uid(), r.path(1));
        list.remove(a);
        if (num(a, "type") == 1 && list.size() > 0) makeDefault(list, list.get(0).getAsJsonObject());
        return a;
    }

    // ---- orders ----

    static boolean ofType(String type, int status) {
        switch (type == null ? "" : type) {
            case "": return true;
            case "unpaid": return status == 0 || status == 11;
            case "paid": return status == 70;
            case "exporting": return status == 20;
            case "delivered": return status == 30 || status == 40;
            default: throw bad("未知的订单类型: " + type);
        }
    }

    /** A new unpaid order of one seller's items (SkuBeans with count and video_id). */
    static JsonObject buildOrder(JsonObject d, String sn, String uid, String sellerId, JsonArray items, JsonElement address, long now) {
        JsonObject vendor = sellerBean(d, sellerId);
        long total = 0;
        for (JsonElement e : items) total += num(e.getAsJsonObject(), "price") * (long) num(e.getAsJsonObject(), "count");
        int fee = deliveryFee(vendor, total);
        return obj("order_sn", sn, "user_id", uid, "type", 0, "status", 0, "total_price", total, "delivery_fee", fee,
                "payment_method", 0, "payment_amount", total + fee, "balance_paid_amount", 0, "refund_status", 0,
                "create_at", now, "pay_at", 0, "deliver_at", 0, "complete_at", 0, "address", address, "vendor", vendor,
                "properties", obj("pay_deadline", now + PAY_WINDOW, "confirm_deadline", 0), "items", items);
    }

    private static JsonObject orderItem(JsonObject[] ps, long count, String videoId) {
        JsonObject item = skuBean(ps[0], ps[1]);
        item.addProperty("count", count);
        item.addProperty("video_id", videoId == null || videoId.isEmpty() ? "0" : videoId);
        return item;
    }

    /** Expands the seed's short orders ({order_sn, user_id, status, create_at, address_id, items}) into full ones. */
    static void normalizeSeedOrders(JsonObject d) {
        JsonArray orders = arrayOf(d, "orders");
        long now = System.currentTimeMillis();
        for (int i = 0; i < orders.size(); i++) {
            JsonObject seed = orders.get(i).getAsJsonObject();
            if (seed.has("vendor")) continue;
            JsonArray items = new JsonArray();
            String seller = null;
            for (JsonElement e : arrayOf(seed, "items")) {
                JsonObject[] ps = skuOf(d, str(e.getAsJsonObject(), "sku_id"));
                if (ps == null) continue;
                seller = str(ps[0], "seller_id");
                items.add(orderItem(ps, num(e.getAsJsonObject(), "count"), str(e.getAsJsonObject(), "video_id")));
            }
            String uid = str(seed, "user_id");
            JsonObject address = find(arrayOf(objectOf(d, "addresses"), uid), "id", str(seed, "address_id"));
            long at = num(seed, "create_at", now);
            int status = num(seed, "status");
            JsonObject o = buildOrder(d, str(seed, "order_sn"), uid, seller, items, address, at);
            o.addProperty("status", status);
            JsonObject props = o.getAsJsonObject("properties");
            if (status == 0 || status == 11) props.addProperty("pay_deadline", now + PAY_WINDOW);
            if (status == 20 || status == 30 || status == 40 || status == 60 || status == 70) {
                o.addProperty("pay_at", at + 600_000L);
                o.addProperty("payment_method", 1);
            }
            if (status == 20 || status == 30 || status == 40) o.addProperty("deliver_at", at + 86_400_000L);
            if (status == 20) props.addProperty("confirm_deadline", now + CONFIRM_WINDOW);
            if (status == 30 || status == 40) o.addProperty("complete_at", at + 4 * 86_400_000L);
            if (status == 60) o.addProperty("refund_status", 1);
            orders.set(i, o);
        }
    }

    private void restock(JsonObject o) {
        for (JsonElement e : arrayOf(o, "items")) {
            JsonObject[] ps = skuOf(data(), str(e.getAsJsonObject(), "sku_id"));
            if (ps != null) ps[1].addProperty("stock", num(ps[1], "stock") + num(e.getAsJsonObject(), "count"));
        }
    }

    /** An unpaid order past its pay deadline becomes 53 (超时未支付) and gives its stock back. */
    private void expire(JsonObject o) {
        int status = num(o, "status");
        long deadline = num(o.getAsJsonObject("properties"), "pay_deadline", 0);
        if ((status == 0 || status == 11) && deadline > 0 && deadline < System.currentTimeMillis()) {
            o.addProperty("status", 53);
            restock(o);
        }
    }

    private List<JsonObject> ordersOf(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arrayOf(data(), "orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!uid.equals(str(o, "user_id"))) continue;
            expire(o);
            list.add(o);
        }
        list.sort((a, b) -> {
            int c = Long.compare(num(b, "create_at", 0), num(a, "create_at", 0));
            return c != 0 ? c : str(b, "order_sn").compareTo(str(a, "order_sn"));
        });
        return list;
    }

    private JsonObject requireOrder(String uid, String sn) {
        JsonObject o = find(arrayOf(data(), "orders"), "order_sn", sn);
        if (o == null || !uid.equals(str(o, "user_id"))) throw notFound("订单不存在");
        expire(o);
        return o;
    }

    private static JsonObject view(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("user_id");
        return v;
    }

    JsonObject orderCounts(String uid) {
        JsonObject out = new JsonObject();
        for (String type : new String[]{"unpaid", "paid", "exporting", "delivered"}) {
            int n = 0;
            for (JsonObject o : ordersOf(uid)) n += ofType(type, num(o, "status")) ? 1 : 0;
            out.addProperty(type, n);
        }
        return out;
    }

    JsonArray orders(Req r) {
        String type = r.q("type");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : ordersOf(r.uid())) {
            if (ofType(type, num(o, "status"))) list.add(o);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : page(list, "order_sn", r.q("last_sn"), r.limit())) out.add(view(o));
        return out;
    }

    JsonObject order(Req r) {
        return view(requireOrder(r.uid(), r.path(1)));
    }

    JsonObject orderAction(Req r) {
        JsonObject o = requireOrder(r.uid(), r.path(1));
        int status = num(o, "status");
        String action = r.path(2);
        long now = System.currentTimeMillis();
        boolean allowed;
        switch (action) {
            case "cancel":
                allowed = status == 0 || status == 11;
                if (allowed) {
                    o.addProperty("status", 50);
                    restock(o);
                }
                break;
            case "confirm":
                allowed = status == 20;
                if (allowed) {
                    o.addProperty("status", 30);
                    o.addProperty("complete_at", now);
                }
                break;
            case "remind":
                allowed = status == 70;
                if (allowed) o.addProperty("remind_at", now);
                break;
            default:
                throw bad("未知的订单操作: " + action);
        }
        if (!allowed) throw fail("InvalidOrderStatus", "订单当前状态不能执行此操作");
        return view(o);
    }

    JsonObject createOrder(Req r) {
        String uid = r.uid();
        JsonObject b = r.body();
        JsonObject address = find(addressesOf(uid), "id", str(b, "address_id"));
        if (address == null) throw fail("AddressNotExists", "收货地址不存在");
        JsonArray wanted = arrayOf(b, "items");
        if (wanted.size() == 0) throw bad("没有要购买的商品");
        Map<String, Long> need = new LinkedHashMap<>();
        for (JsonElement e : wanted) {
            JsonObject w = e.getAsJsonObject();
            long count = num(w, "count", 1);
            if (count < 1) throw bad("数量必须大于 0");
            need.merge(text(w, "sku_id"), count, Long::sum);
        }
        for (Map.Entry<String, Long> e : need.entrySet()) requireOnSale(requireSku(e.getKey()), e.getValue());
        Map<String, JsonArray> bySeller = new LinkedHashMap<>();
        for (JsonElement e : wanted) {
            JsonObject w = e.getAsJsonObject();
            JsonObject[] ps = requireSku(text(w, "sku_id"));
            long count = num(w, "count", 1);
            bySeller.computeIfAbsent(str(ps[0], "seller_id"), k -> new JsonArray()).add(orderItem(ps, count, text(w, "video_id")));
            ps[1].addProperty("stock", num(ps[1], "stock") - count);
        }
        long now = System.currentTimeMillis(), total = 0;
        JsonArray sns = new JsonArray();
        for (Map.Entry<String, JsonArray> e : bySeller.entrySet()) {
            JsonObject o = buildOrder(data(), String.valueOf(server.next("order")), uid, e.getKey(), e.getValue(), address, now);
            arrayOf(data(), "orders").add(o);
            sns.add(str(o, "order_sn"));
            total += num(o, "payment_amount");
        }
        JsonArray cart = cartOf(uid);
        for (String sku : need.keySet()) {
            JsonObject entry = find(cart, "sku_id", sku);
            if (entry != null) cart.remove(entry);
        }
        return obj("total", total, "order_need_pay", sns);
    }

    // ---- payment ----

    JsonObject pay(Req r) {
        String uid = r.uid();
        JsonObject b = r.body();
        String channel = text(b, "channel");
        if (!channel.equals("wx") && !channel.equals("alipay")) throw bad("不支持的支付方式: " + channel);
        JsonArray sns = arrayOf(b, "order_need_pay");
        if (sns.size() == 0) throw bad("没有要支付的订单");
        long amount = 0;
        for (JsonElement sn : sns) {
            JsonObject o = requireOrder(uid, sn.getAsString());
            if (!ofType("unpaid", num(o, "status"))) throw fail("InvalidOrderStatus", "订单不是待付款状态");
            amount += num(o, "payment_amount");
        }
        JsonObject charge = obj("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24),
                "object", "charge", "created", System.currentTimeMillis() / 1000, "livemode", false, "paid", false,
                "app", "app_backend_stand_in", "channel", channel,
                "order_no", sns.size() == 1 ? sns.get(0).getAsString() : "P" + server.next("charge"),
                "client_ip", r.ex.getRemoteAddress().getAddress().getHostAddress(), "amount", amount, "currency", "cny",
                "subject", "订单支付", "body", "共" + sns.size() + "笔订单");
        JsonObject stored = charge.deepCopy();
        stored.add("orders", sns.deepCopy());
        objectOf(data(), "charges").add(str(charge, "id"), stored);
        return charge;
    }

    /** Provider callback: the charge succeeded, so its still-unpaid orders become 70 (待发货). */
    JsonObject payNotify(Req r) {
        JsonObject charge = objectOf(data(), "charges").getAsJsonObject(text(r.body(), "id"));
        if (charge == null) throw notFound("支付单不存在");
        long now = System.currentTimeMillis();
        for (JsonElement sn : arrayOf(charge, "orders")) {
            JsonObject o = find(arrayOf(data(), "orders"), "order_sn", sn.getAsString());
            if (o == null || !ofType("unpaid", num(o, "status"))) continue;
            o.addProperty("status", 70);
            o.addProperty("pay_at", now);
            o.addProperty("payment_method", "wx".equals(str(charge, "channel")) ? 1 : 2);
        }
        charge.addProperty("paid", true);
        charge.addProperty("time_paid", now / 1000);
        return charge;
    }
}
