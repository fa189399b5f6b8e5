/*
 * Purchase description the game fills through setters. Of its ten fields, only goods_id has a
 * getter, and SPGameSdk.purchasing hands just that id to billing. Every value is kept as a string,
 * amounts and levels included.
 */
package com.zaldenia.sdk.bean;

/**
 * One purchase as the game describes it.
 */
public class PurchasingParam {
    private String amount;
    private String game_order_id;
    private String game_role_id;
    private String game_role_name;
    private String game_role_level;
    /**
     * The product id that purchasing reads and passes to the billing client, so set it before
     * calling purchasing.
     */
    private String goods_id;
    private String goods_name;
    private String server_id;
    private String server_name;
    /**
     * Free-form string the game attaches to the purchase.
     */
    private String extension;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGame_order_id(String game_order_id) {
        this.game_order_id = game_order_id;
    }

    public void setGame_role_id(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    public void setGame_role_name(String game_role_name) {
        this.game_role_name = game_role_name;
    }

    public void setGame_role_level(String game_role_level) {
        this.game_role_level = game_role_level;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
