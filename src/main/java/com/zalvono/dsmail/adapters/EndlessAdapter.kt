package com.zalvono.dsmail.adapters

/**
 * * Adapter supports with/without load more for Endless List.
 *
 * How to use
 *
 *  1.  Let adapter implements this<br>
 *
 *  2.  Interface implementation
 *      * getItemViewType(position) - Provide different view type to this [EndlessAdapter.ITEM_VIEW_TYPE__LOADING] for load more item view type
 *      * onCreateViewHolder(parent, viewType) - Return different view holder according to viewType is [EndlessAdapter.ITEM_VIEW_TYPE__LOADING] or not.
 *      * getItemCount() - Return item count (item count + if load more)
 *
 *  3.  Override onBindViewHolder(holder, position) to bind view according to position is load more item or not.
 *      In else case, should operate holder.itemView casting holder to XXViewHolder().
 *
 */
interface EndlessAdapter {

    companion object {
        /**
         * View type reserved for the load-more row. It must differ from every other view type the
         * implementing adapter returns.
         */
        const val ITEM_VIEW_TYPE__LOADING = 128265534
    }

    fun isWithLoadMore(): Boolean

    fun isLoadMore(position: Int): Boolean
}
