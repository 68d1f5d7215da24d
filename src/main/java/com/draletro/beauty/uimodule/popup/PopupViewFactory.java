/*
 * Builds the row view for one data object of type Data.
 */
package com.draletro.beauty.uimodule.popup;

import android.content.Context;

public interface PopupViewFactory<Data extends PopupParams> {

    PopupItemView<? super Data> createView(Context context, Data data);

}
