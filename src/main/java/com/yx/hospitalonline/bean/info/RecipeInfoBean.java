package com.yx.hospitalonline.bean.info;

import java.io.Serializable;

/**
 * One line of the prescription sheet sent for signing ("recipeInfo" of the sign request): the
 * drug or item with its specification, dose, usage and price, all as text. Java bean because
 * callers use both the property form and the setX(...) form.
 */
public class RecipeInfoBean implements Serializable {

    private String name;
    private String standard;
    private String dosage;
    private String unitOf;
    private String quantity;
    private String usage;
    private String frequency;
    private String days;
    private String price;
    private String unit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getUnitOf() {
        return unitOf;
    }

    public void setUnitOf(String unitOf) {
        this.unitOf = unitOf;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
