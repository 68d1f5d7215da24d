package com.draletro.beauty.uimodule.popup;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * PopupBuilder passes the entries in the order they were added.
 */
public interface ContainerFactory {

    /**
     * 容器构造器。
     * @param context 容器上下文
     * @param popupItems 一系列弹窗填充实体类。 @see PopupEntry
     * @return 容器View。
     */
    public ViewGroup createContainer(Context context, List<PopupEntry> popupItems);

}
