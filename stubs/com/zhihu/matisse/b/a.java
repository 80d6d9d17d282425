package com.zhihu.matisse.b;

import android.content.Context;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

/** Stand-in for the media picker library's filter (com.zhihu.matisse, not served): a cause rejects the item, null passes. */
public abstract class a {
    public abstract IncapableCause a(Context context, Item item);
}
