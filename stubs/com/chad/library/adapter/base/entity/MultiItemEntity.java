// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), not served on Maven Central; names as the app calls them.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
