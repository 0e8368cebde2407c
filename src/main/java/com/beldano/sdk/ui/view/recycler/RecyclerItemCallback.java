package com.beldano.sdk.ui.view.recycler;

/**
 * Item click callback of the list adapters. The adapter passes the position, the item, a tag that
 * tells which part of the item was used (0 for the item itself; the recharge lists use 1 for the
 * free-input cell) and the holder of the item.
 *
 * @param <T> item type
 * @param <H> holder type
 */
public abstract class RecyclerItemCallback<T, H> {

    /**
     * Called by the adapter on an item click. The base does nothing, so subclasses may call super
     * and then react.
     */
    public void onItemClick(int position, T model, int tag, H holder) {
    }
}
