/*
 * Inflates a three-option menu of album choice, photo taking and cancel into this LinearLayout,
 * and forwards each option's click to a MenuChooseListener. The listener is set after construction
 * through setListener; until one is set, clicks are ignored.
 */
package com.draletro.beauty.webjs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;

public class MenuChooseLayout extends LinearLayout implements View.OnClickListener {

    TextView albumChooseView;
    TextView photoTakeView;
    TextView cancelView;
    View contentView;

    private MenuChooseListener listener;

    public MenuChooseLayout(Context context) {
        this(context, null);
    }

    public MenuChooseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated with this as root, so inflate returns this view and the three text
     * views are found inside it.
     */
    public MenuChooseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_menu_choose_content,
                this);
        albumChooseView = contentView.findViewById(R.id.menu_album_choose_tv);
        photoTakeView = contentView.findViewById(R.id.menu_photo_take_tv);
        cancelView = contentView.findViewById(R.id.menu_cancle_tv);

        albumChooseView.setOnClickListener(this);
        photoTakeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setListener(MenuChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Dispatches on the clicked view's id. Each branch checks the listener for null, and any other
     * id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_album_choose_tv:
                if (listener != null) {
                    listener.onAlbumChoose();
                }
                break;
            case R.id.menu_photo_take_tv:
                if (listener != null) {
                    listener.onPhotoTake();
                }
                break;
            case R.id.menu_cancle_tv:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A click on an option calls the one method that matches it.
     */
    public interface MenuChooseListener {
        void onAlbumChoose();

        void onPhotoTake();

        void onCancel();
    }


}
