// Stand-in for BRVAH's (BaseRecyclerViewAdapterHelper 2.9) MultiItemEntity, written from the app's calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
