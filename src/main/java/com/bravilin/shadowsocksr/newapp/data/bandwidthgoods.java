/*
 * Immutable pack record. The constructor takes every field in the same order as basicgoods's
 * properties, so a basic pack's values pass straight across. Only id, name and price have getters,
 * and PayGoodsAdapter reads the last two.
 */
package com.bravilin.shadowsocksr.newapp.data;

/** A pack as the goods list shows it; basic packs are turned into these too. */
public class bandwidthgoods {
    private final String id, sku, name, logo, traffic;
    private final int type;
    private final String price, iosid, desc, days, color;
    private final int sort, is_limit, is_hot, is_vip, status;
    private final String created_at, updated_at, deleted_at;

    /**
     * Many neighbouring parameters share a type, so swapping two of them, such as name and logo,
     * still compiles.
     */
    public bandwidthgoods(String id, String sku, String name, String logo, String traffic, int type, String price,
                          String iosid, String desc, String days, String color, int sort, int is_limit, int is_hot,
                          int is_vip, int status, String created_at, String updated_at, String deleted_at) {
        this.id = id;
        this.sku = sku;
        this.name = name;
        this.logo = logo;
        this.traffic = traffic;
        this.type = type;
        this.price = price;
        this.iosid = iosid;
        this.desc = desc;
        this.days = days;
        this.color = color;
        this.sort = sort;
        this.is_limit = is_limit;
        this.is_hot = is_hot;
        this.is_vip = is_vip;
        this.status = status;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.deleted_at = deleted_at;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    /**
     * The price stays text and is shown exactly as received.
     */
    public String getPrice() { return price; }
}
