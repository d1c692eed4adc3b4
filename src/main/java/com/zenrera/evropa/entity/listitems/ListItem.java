package com.zenrera.evropa.entity.listitems;

/**
 * One row of a list: the view type code that picks its layout and the object the row shows.
 */
public class ListItem {

    private int viewType;
    private Object data;

    /**
     * The view type must be one the adapter showing the row knows how to create.
     */
    public ListItem(int viewType, Object data) {
        this.viewType = viewType;
        this.data = data;
    }

    public int getType() {
        return viewType;
    }

    public Object getData() {
        return data;
    }
}
