/*
 * Base for list models, so an adapter can read and toggle any row's selection without knowing its
 * kind.
 */
package com.valsator.cleanmaster.model;

/**
 * The selected flag every list row has.
 */
public class BaseModel {
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
