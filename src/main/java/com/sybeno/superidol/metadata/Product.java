/*
 * Holds a shop product read from a Json object. The no-argument constructor and a null Json both
 * leave every field at its default. isChecked and quantity are never set from JSON.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.base.Json;

public class Product {
    public String id;
    public int gold;
    public String parent_id;
    public String props;
    public String desc;
    public String type;
    public String idol_id;
    public String idol_medal;
    public String name_colors;
    public boolean isChecked = false;
    public int quantity;

    public Product() {
    }

    public Product(Json json) {
        if (json != null) {
            id = json.getString("_id");
            gold = json.getInt("gold");
            parent_id = json.getString("parent_id");
            props = json.getString("props");
            desc = json.getString("desc");
            type = json.getString("type");
            idol_id = json.getString("idol_id");
            // idol_medal is filled from the "mall_medal" key, not from "idol_medal".
            this.idol_medal = json.getString("mall_medal");
            this.name_colors = json.getString("name_colors");

        }
    }

}
