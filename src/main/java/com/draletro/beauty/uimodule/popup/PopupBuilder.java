/*
 * Collects an ordered list of PopupEntry objects, each pairing a data object with the view factory
 * that renders it, and turns them into one container view when attach or attachWithBackground is
 * called. The static create overloads assemble common dialogs from a title, an optional message,
 * buttons, options, progress or a no-remind switch. They wire each button to call the caller's
 * listener and then detach. The builder keeps the last attached container so detach can remove it,
 * or its background wrapper, from the activity's decor view. Items must be added before attaching,
 * because the container is built from the list at that moment.
 */
package com.draletro.beauty.uimodule.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draletro.beauty.uimodule.popup.checkbox.CheckBoxData;
import com.draletro.beauty.uimodule.popup.checkbox.CheckBoxPopupFactory;
import com.draletro.beauty.uimodule.popup.noremind.NoRemindItem;
import com.draletro.beauty.uimodule.popup.noremind.NoRemindViewFactory;
import com.draletro.beauty.uimodule.popup.close.CloseItem;
import com.draletro.beauty.uimodule.popup.close.CloseViewFactory;
import com.draletro.beauty.uimodule.popup.container.PopupLayoutBuilder;
import com.draletro.beauty.uimodule.popup.line.DefaultLineData;
import com.draletro.beauty.uimodule.popup.line.LinePopupFactory;
import com.draletro.beauty.uimodule.popup.styledtext.BoldTextPopupFactory;
import com.draletro.beauty.uimodule.popup.styledtext.TranslucentTextData;
import com.draletro.beauty.uimodule.popup.model.CheckBoxPopupData;
import com.draletro.beauty.uimodule.popup.model.CheckBoxPopupData.CheckBoxState;
import com.draletro.beauty.uimodule.popup.model.ClickablePopupItem;
import com.draletro.beauty.uimodule.popup.model.DefaultActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.LinePopupData;
import com.draletro.beauty.uimodule.popup.model.ListenerActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.OptionsPopupData;
import com.draletro.beauty.uimodule.popup.model.OptionsPopupData.OptionSelectedListener;
import com.draletro.beauty.uimodule.popup.model.PlainTextData;
import com.draletro.beauty.uimodule.popup.model.ProgressPopupData;
import com.draletro.beauty.uimodule.popup.model.ProgressPopupData.ProgressState;
import com.draletro.beauty.uimodule.popup.model.StyledTextData;
import com.draletro.beauty.uimodule.popup.model.SwitchPopupItem;
import com.draletro.beauty.uimodule.popup.model.SwitchPopupItem.SwitchListener;
import com.draletro.beauty.uimodule.popup.cancel.CancelItem;
import com.draletro.beauty.uimodule.popup.action.ActionViewFactory;
import com.draletro.beauty.uimodule.popup.options.OptionsData;
import com.draletro.beauty.uimodule.popup.options.OptionsPopupFactory;
import com.draletro.beauty.uimodule.popup.action.ConfirmItem;
import com.draletro.beauty.uimodule.popup.cancel.CancelViewFactory;
import com.draletro.beauty.uimodule.popup.progress.ProgressData;
import com.draletro.beauty.uimodule.popup.progress.ProgressPopupFactory;
import com.draletro.beauty.uimodule.popup.simpletext.SimpleTextData;
import com.draletro.beauty.uimodule.popup.simpletext.TextPopupFactory;

import java.util.ArrayList;
import java.util.List;

public class PopupBuilder {
    private Context context;
    /**
     * Items reach the container factory in the order they were added.
     */
    private List<PopupEntry> items = new ArrayList<>();
    private ContainerFactory containerFactory;

    /**
     * Each attach call sets this and detach reads it; it is null until the first attach.
     */
    private ViewGroup containerView;

    /**
     * 创建带有标题、消息和关闭按钮的弹窗。
     * @param title 弹窗标题。
     * @param message 弹窗消息。
     * @param boldMessage 是否加粗显示消息。
     */
    public static PopupBuilder create(Context context, String title, String message, boolean boldMessage) {
        // Entries go in as title, message, default line and close button. The close button only
        // detaches and reports nothing to the caller.
        final PopupBuilder popupBuilder =
                new PopupBuilder(context).setTitle(title)
                        .setMessage(message, boldMessage)
                        .addDefaultButtons();
        popupBuilder.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupBuilder.detach();
            }
        });
        return popupBuilder;
    }

    public static PopupBuilder create(Context context, String title, String message, boolean boldMessage,
                                      final OnChoiceListener choiceListener) {
        final PopupBuilder popupBuilder =
                new PopupBuilder(context).setTitle(title);

        // An empty or null message adds no message entry, unlike the four-argument create.
        if (!TextUtils.isEmpty(message))
            popupBuilder.setMessage(message, boldMessage);

        // Cancel is added before confirm. Each button reports its choice to choiceListener before
        // removing the popup, so the listener runs while the popup is still attached.
        popupBuilder.addDefaultButtons()
                .setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceListener.onChoice(false);
                        popupBuilder.detach();
                    }
                })
                .setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceListener.onChoice(true);
                        popupBuilder.detach();
                    }
                });
        return popupBuilder;
    }

    /**
     * Records the last state reported by the no-remind switch; confirmed stays false until the
     * switch toggles.
     */
    public static class ChoiceResult implements SwitchListener{
        public boolean confirmed;

        @Override
        public void onToggle(boolean checked) {
            confirmed = checked;
        }
    }

    public static PopupBuilder create(Context context, String title, String message, boolean boldMessage,
                                      final OnChoiceWithDataListener choiceListener) {
        // The switch entry and both button listeners share this object, so the buttons read
        // whatever the switch last reported.
        final ChoiceResult choiceResult = new ChoiceResult();
        final PopupBuilder popupBuilder =
                new PopupBuilder(context).setTitle(title);

        if (!TextUtils.isEmpty(message))
            popupBuilder.setMessage(message, boldMessage);

        // The switch entry comes right after the message and above the buttons. Both buttons pass
        // the switch state as the second argument; for example, cancel after ticking gives
        // onChoiceWithData(false, true).
        popupBuilder.addItem(choiceResult).addDefaultButtons()
                .setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceListener.onChoiceWithData(false, choiceResult.confirmed);
                        popupBuilder.detach();
                    }
                })
                .setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceListener.onChoiceWithData(true, choiceResult.confirmed);
                        popupBuilder.detach();
                    }
                });
        return popupBuilder;
    }

    public static PopupBuilder create(Context context, String title, String message, boolean boldMessage,
                                      String[] options, final OptionSelectedListener optionSelectedListener) {
        final PopupBuilder popupBuilder =
                new PopupBuilder(context).setTitle(title);

        if (!TextUtils.isEmpty(message))
            popupBuilder.setMessage(message, boldMessage);

        // No buttons or close entry are added. Picking an option forwards its index and title,
        // then detaches.
        popupBuilder.addItem(options, new OptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int index, String title) {
                        optionSelectedListener.onOptionSelected(index, title);
                        popupBuilder.detach();
                    }
                });
        return popupBuilder;
    }

    public static PopupBuilder create(Context context, String title, String message, boolean boldMessage,
                                      ProgressState progressState) {
        // The progress entry is added right after the title, so it sits above any message. A check
        // box entry follows the cancel button, and cancel is the only button wired here; it
        // detaches.
        CheckBoxPopupData.CheckBoxState state = new CheckBoxPopupData.CheckBoxState();
        final PopupBuilder popupBuilder =
                new PopupBuilder(context).setTitle(title).addItem(progressState);

        if (!TextUtils.isEmpty(message))
            popupBuilder.setMessage(message, boldMessage);

        popupBuilder.addDefaultButtons()
                .setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupBuilder.detach();
                    }
                }).addItem(state);
        return popupBuilder;
    }

    public PopupBuilder(Context context) {
        this.context = context;
    }

    /**
     * 使用自定义的ContainerFactory构造最终容器View。
     * @param factory 容器视图构造器。
     */
    public PopupBuilder setContainerFactory(ContainerFactory factory) {
        containerFactory = factory;
        return this;
    }

    /**
     * The decor view is cast to FrameLayout. The container is centred at WRAP_CONTENT size unless
     * the factory gave it layout params, in which case their width and height are copied.
     */
    public void attach(Activity activity) {
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        containerView = createContainerView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams containerViewLayoutParams = containerView.getLayoutParams();
        if (containerViewLayoutParams != null) {
            params.width = containerViewLayoutParams.width;
            params.height = containerViewLayoutParams.height;
        }
        params.gravity = Gravity.CENTER;

        // On Lollipop and later, the maximum elevation draws the popup above its sibling views in
        // the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            containerView.setZ(Float.MAX_VALUE);
        }

        rootView.addView(containerView, params);
    }

    public void attachWithBackground(Activity activity) {
        // Uses the same sizing and elevation rules as attach, but the container goes inside a
        // backdrop instead of straight into the decor view.
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        containerView = createContainerView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams containerViewLayoutParams = containerView.getLayoutParams();
        if (containerViewLayoutParams != null) {
            params.width = containerViewLayoutParams.width;
            params.height = containerViewLayoutParams.height;
        }
        params.gravity = Gravity.CENTER;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            containerView.setZ(Float.MAX_VALUE);
        }

        // The container is wrapped in a full-screen frame tagged "background" so that detach can
        // recognise the wrapper and remove it as a whole.
        FrameLayout backgroundLayout = new FrameLayout(activity.getApplicationContext());
        backgroundLayout.setTag("background");
        backgroundLayout.setBackgroundColor(0x8F000000);

        FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundParam.gravity = Gravity.CENTER;

        // Being clickable, the backdrop consumes taps, so views underneath do not receive them
        // while the popup is shown.
        backgroundLayout.setClickable(true);
        backgroundLayout.addView(containerView, params);
        rootView.addView(backgroundLayout, backgroundParam);
    }

    /**
     * Only the most recently attached container is known here, so views from an earlier attach on
     * the same builder are not removed by this call.
     */
    public void detach() {
        if (containerView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup)containerView.getParent();

        if (parent == null) {
            return;
        }
        // After attachWithBackground the parent is the tagged backdrop, which is removed from the
        // decor view together with the container inside it.
        if ("background".equals(parent.getTag())) {
            ((ViewGroup)parent.getParent()).removeView(parent);
        } else {
            parent.removeView(containerView);
        }
    }

    /**
     * Falls back to PopupLayoutBuilder when no factory was set, and keeps that default for later
     * calls. Each call builds a new container from the current items.
     */
    public ViewGroup createContainerView() {
        if (containerFactory == null) {
            containerFactory = new PopupLayoutBuilder();
        }
        return containerFactory.createContainer(context, items);
    }

    /**
     * Title and message are ordinary entries in the list, so their position follows the call order
     * rather than a fixed slot.
     */
    public PopupBuilder setTitle(String title) {
        return addItem(new SimpleTextData(title));
    }

    /**
     * 添加消息文本。
     */
    public PopupBuilder setMessage(String message, boolean bold) {
        return addItem(new TranslucentTextData(message, bold));
    }

    /**
     * 为弹窗设置确认按钮。
     * @param listener 确认按钮点击回调。。
     */
    public PopupBuilder setPositiveButton(View.OnClickListener listener) {
        return addItem(new ConfirmItem(listener));
    }

    /**
     * 为弹窗设置取消按钮。。
     * @param listener 取消按钮点击回调。
     */
    public PopupBuilder setNegativeButton(View.OnClickListener listener) {
        return addItem(new CancelItem(listener));
    }

    /**
     * 为弹窗设置关闭按钮。
     */
    public PopupBuilder setCloseButton(View.OnClickListener listener) {
        return addItem(new CloseItem(listener));
    }

    /**
     * Each of these wraps a state object or listener in its data class and passes it to the
     * addItem overload chosen by that class's static type.
     */
    public PopupBuilder addItem(ProgressState progressState) {
        return addItem(new ProgressData(progressState));
    }

    public PopupBuilder addItem(CheckBoxState checkBoxState) {
        return addItem(new CheckBoxData(checkBoxState));
    }

    public PopupBuilder addItem(ChoiceResult choiceResult) {
        return addItem(new NoRemindItem(choiceResult));
    }

    public PopupBuilder addItem(String[] options, OptionSelectedListener listener) {
        return addItem(new OptionsData(options, listener));
    }

    /**
     * Adds the default line entry; the create overloads call this before adding their buttons.
     */
    public PopupBuilder addDefaultButtons() {
        return addItem(new DefaultLineData());
    }

    public PopupBuilder addItem(PlainTextData titleData) {
        //TextPopupFactory是构造简单文本View的视图构造器。
        //需要通过具体的视图构造器和具体的数据实体类构造一个PopupEntry。
        PopupEntry<PlainTextData> item = new PopupEntry<>(titleData, new TextPopupFactory());
        items.add(item);
        return this;
    }

    /**
     * Each typed addItem fixes the factory that will render its data; for example, StyledTextData
     * always goes through BoldTextPopupFactory. A new factory instance is created for each entry.
     */
    public PopupBuilder addItem(StyledTextData styledTextData) {
        PopupEntry<StyledTextData> item = new PopupEntry<>(styledTextData, new BoldTextPopupFactory());
        items.add(item);
        return this;
    }

    public PopupBuilder addItem(ClickablePopupItem clickablePopupItem) {
        PopupEntry<ClickablePopupItem> item = new PopupEntry<>(clickablePopupItem, new CancelViewFactory());
        items.add(item);
        return this;
    }

    public PopupBuilder addItem(ListenerActionPopupItem actionPopupItem) {
        PopupEntry<ListenerActionPopupItem> item = new PopupEntry<>(actionPopupItem, new ActionViewFactory());
        items.add(item);
        return this;
    }

    public PopupBuilder addItem(DefaultActionPopupItem defaultActionPopupItem) {
        PopupEntry<DefaultActionPopupItem> item = new PopupEntry<>(defaultActionPopupItem, new CloseViewFactory());
        items.add(item);
        return this;
    }

    public PopupBuilder addItem(ProgressPopupData progressPopupData) {
        PopupEntry<ProgressPopupData> item = new PopupEntry<>(progressPopupData, new ProgressPopupFactory());
        items.add(item);
        return this;
    }

    public PopupBuilder addItem(CheckBoxPopupData checkBoxPopupData) {
        PopupEntry<CheckBoxPopupData> item = new PopupEntry<>(checkBoxPopupData, new CheckBoxPopupFactory());
        items.add(item);
        return this;
    }

    public PopupBuilder addItem(SwitchPopupItem switchPopupItem) {
        PopupEntry<SwitchPopupItem> item = new PopupEntry<>(switchPopupItem, new NoRemindViewFactory());
        items.add(item);
        return this;
    }

    public PopupBuilder addItem(OptionsPopupData data) {
        PopupEntry<OptionsPopupData> item = new PopupEntry<>(data, new OptionsPopupFactory());
        items.add(item);
        return this;
    }

    public PopupBuilder addItem(LinePopupData data) {
        PopupEntry<LinePopupData> item = new PopupEntry<>(data, new LinePopupFactory());
        items.add(item);
        return this;
    }

    /**
     * Receives true for the confirm button and false for cancel.
     */
    public interface OnChoiceListener {
        public void onChoice(final boolean positive);
    }

    /**
     * positive is the button pressed; confirm is the no-remind switch state at that moment.
     */
    public interface OnChoiceWithDataListener {
        public void onChoiceWithData(final boolean positive, final boolean confirm);
    }
}
