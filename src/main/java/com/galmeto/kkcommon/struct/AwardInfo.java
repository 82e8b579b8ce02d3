/*
 * Serializable record of one award, with a getter and setter pair for each of its ten fields.
 * Setters store values as given, with no validation and no effect on other fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class AwardInfo implements Serializable {

    /**
     * Fixed at 1. Changing it makes earlier serialized AwardInfo data unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Number fields start at 0 and string fields at null until their setters run.
     */
    private int id;
    private int awardId;
    private int awardType;
    private String name;
    private String icon;
    private String iconUrl;
    private String unit;
    /**
     * Amount, value and price are separate ints, and none is derived from another here.
     */
    private int amount;
    private int value;
    private int price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAwardId() {
        return awardId;
    }

    public void setAwardId(int awardId) {
        this.awardId = awardId;
    }

    public int getAwardType() {
        return awardType;
    }

    public void setAwardType(int awardType) {
        this.awardType = awardType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Zero and negative prices are stored unchanged.
     */
    public void setPrice(int price) {
        this.price = price;
    }
}
