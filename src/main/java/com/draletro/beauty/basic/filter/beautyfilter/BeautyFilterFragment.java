/*
 * Runs an adjustment panel: a horizontal group bar picks an entry from the inherited effects
 * array, loadGroupItems feeds that group's nodes to the item adapter, and item callbacks lead into
 * applyItemSelection, which points the level slider at one of three stores. Selected items use the
 * FaceAdjustConfigData levels of the mode held under key 90001 in faceLevels. Type-4 items use a
 * config keyed by their own id at slot 90001, and other items use FilterStrengthManager strengths.
 * Slider drags change values and notify listener, and onLevelStop persists them. Listeners
 * registered in onCreate and onCreateView are removed in onDestroy and onDestroyView.
 */
package com.draletro.beauty.basic.filter.beautyfilter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.config3.FaceAdjustConfigData;
import com.lemon.faceu.common.event.OriginalStyleEvent;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.common.storage.SelectableItems;
import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basic.filter.BaseFilterFragment;
import com.draletro.beauty.basic.filter.FilterOptions;
import com.draletro.beauty.basic.filter.FilterDataManager;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.DualFilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterItemData;
import com.draletro.beauty.camera.CameraFilterBase;
import com.draletro.beauty.effect.FilterManager;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;
import com.draletro.beauty.update.StyleUpdateExecutor;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//美颜滤镜fragment 滤镜效果对应的业务逻辑
public class BeautyFilterFragment extends BaseFilterFragment implements FilterOptions {
    private static final String TAG = "BeautyFilterFragment";

    //面板模式
    public static final int PANEL_MODE = 1;

    /**
     * Key and value put into every click report built by buildClickWayParams and
     * reportFinetuningEvent.
     */
    public static final String CLICK_WAY_KEY = "click_way";
    public static final String CLICK_WAY_NORMAL = "normal";

    /**
     * Reported when the compare button is released with ACTION_UP; a cancelled touch is not
     * reported.
     */
    public static final String ORIGINAL_COMPARE_EVENT = "click_original_comparision_setting";
    FragmentManager fragmentManager;
    //美颜滤镜列表
    DualFilterAdapter itemAdapter;
    //上次和当前的滤镜组类型
    long lastGroupType;
    /**
     * Both group fields hold a group id, not a position; loadGroupItems sets them to the same
     * value, and lastGroupType is what the EventBus listeners refresh. currentGroupType 1 selects
     * the "finetuning" report label and the strength re-cache, and any other value selects
     * "repair".
     */
    long currentGroupType;
    //当前滤镜项
    FilterEffect currentItem;
    //重置确认框
    ConfirmDialog resetDialog;
    //重置栏容器
    ViewGroup resetContainer;
    //重置滤镜按钮
    EffectsButton resetButton;
    //滤镜调整监听
    FaceAdjustListener adjustListener;
    /**
     * Hosts the item lists and the loading and error states; it is bound in onCreateView, so
     * methods that use it expect the view to exist.
     */
    BeautyPanelLayout beautyPanel;
    TextView resetTextView;
    //美颜滤镜选中的组Index
    int selectedGroupIndex = -1;
    /**
     * Resolved once, when the field is initialised, from the application context, so it does not
     * follow later configuration changes.
     */
    int barItemWidth = (int) AppCore.getInstance().getContext().getResources().getDimension(R.dimen.choose_filter_beauty_real_content_width);
    RelativeLayout emptyLayout;
    //组类型面板适配
    FilterBarAdapter typeAdapter;
    //订阅管理
    private io.reactivex.disposables.CompositeDisposable disposables;
    //滤镜组
    RecyclerView typeRecyclerView;
    //滤镜组布局
    LinearLayoutManager typeLayoutManager;
    //保存美颜滤镜详情配置的map
    HashMap<Long, Long> faceLevels = new HashMap<>();
    /**
     * Level set that onLevelChanged writes into for selected and type-4 items. It is null until
     * applyItemSelection, onEffectUpdated, onEffectSelected or onFragmentShown loads it, so the
     * slider must not reach those branches before an item is chosen.
     */
    FaceAdjustConfigData.FaceAdjustLevels faceLevelConfig;
    //收起按钮
    EffectsButton panelDownButton;
    //禁用提示view
    private TextView disableTipView;
    private View dividerView;
    private ImageButton originalButton;

    /**
     * Set by the adapter through setSelectionEnabled. While it is true, onItemSelected ignores
     * taps, and setPanelSelection passes it to centerItem.
     */
    private boolean isPanelBusy;
    /**
     * Seeded from StyleUpdateExecutor in onCreate, replaced by OriginalStyleEvent, and forced to
     * false by FilterSelectEvent. Combined with group id 2 it makes isOriginalActive true.
     */
    private boolean originalEnabled;
    // 是否尚未选中过滤镜项
    private boolean isInitialSelection = true;

    public void setAdjustListener(FaceAdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    @Override
    public boolean isAvailable() {
        // Reports the current original-mode flag, not whether data is loaded.
        return originalEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        itemAdapter = new DualFilterAdapter(getActivity(), itemCallback);
        itemAdapter.setFilterOptions(this);
        itemAdapter.setDisplayMode(cameraRatio);
        fragmentManager = getChildFragmentManager();
        // Snapshot taken at creation; later changes arrive only through the two EventBus listeners
        // registered next.
        originalEnabled = StyleUpdateExecutor.getInstance().isValid();
        EventBus.getInstance().register("OriginalStyleEvent", originalStyleListener);
        EventBus.getInstance().register("FilterSelectEvent", filterSelectListener);
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        // Clearing the disposables stops pending error-handling subscriptions from touching the
        // panel. The listeners are removed under the same names and instances used in onCreate.
        super.onDestroy();
        disposables.clear();
        EventBus.getInstance().unregister("OriginalStyleEvent", originalStyleListener);
        EventBus.getInstance().unregister("FilterSelectEvent", filterSelectListener);
    }

    @Override
    public void onDestroyView() {
        // Removes the storage listener under the same key, 2, that onCreateView used when adding
        // it.
        AppCore.getInstance().getFilterStorageV2().removeListener(2, effectUpdateListener);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bottomPanel = inflater.inflate(R.layout.fragment_beauty_filter, container, false);
        Logger.i(TAG, "fragment BeautyFilterFragment create view");
        beautyPanel = (BeautyPanelLayout) bottomPanel.findViewById(R.id.pl_panel);
        backgroundView = bottomPanel.findViewById(R.id.filter_container);
        emptyLayout = (RelativeLayout) bottomPanel.findViewById(R.id.rl_choose_filter_empty_layout);
        disableTipView = (TextView) bottomPanel.findViewById(R.id.tip_beautymakeups_disable);
        beautyPanel.setAdapter(itemAdapter);
        typeAdapter = new FilterBarAdapter(getActivity(), groupCallback);
        typeAdapter.setCameraRatio(cameraRatio);
        levelAdjustBar = (FaceModeLevelAdjustBar) bottomPanel.findViewById(R.id.lv_face_model_adjustor_bar);
        typeRecyclerView = (RecyclerView) bottomPanel.findViewById(R.id.recyclerview_choose_type_bar);
        typeRecyclerView.setLayoutManager(typeLayoutManager);
        typeRecyclerView.setAdapter(typeAdapter);
        typeRecyclerView.setHasFixedSize(false);
        resetButton = (EffectsButton) bottomPanel.findViewById(R.id.btn_face_adjust_reset);
        resetContainer = (ViewGroup) bottomPanel.findViewById(R.id.rl_face_adjust_reset);
        resetTextView = (TextView) bottomPanel.findViewById(R.id.tv_face_adjust_reset);
        //初始化收起按钮
        panelDownButton = (EffectsButton) bottomPanel.findViewById(R.id.btn_panel_down);
        originalButton = (ImageButton) bottomPanel.findViewById(R.id.ib_original);
        // Must follow the lookups of disableTipView and originalButton, because the override reads
        // both and guards only the first.
        setBottomOffset(bottomOffset);
        beautyPanel.showLoading();
        //滤镜组合为空
        if (effectInfo == null || effectInfo.getFirsts() == null) {
            beautyPanel.showLoading();
            typeAdapter.setBeautyMode();
            FilterDataManager.getInstance().loadWithoutCallback();
        } else {
            //查找默认分组
            selectedGroupIndex = findDefaultGroupIndex();
            beautyPanel.setPanelType(0);
            //更新美颜滤镜数据
            onDataUpdated();
        }
        //调节强度
        levelAdjustBar.setOnLevelChangeListener(new FaceModeLevelAdjustBar.OnLevelChangeListener() {
            @Override
            public void onLevelChanged(int progress) {
                levelAdjustBar.setTextVisible(View.VISIBLE);
                levelAdjustBar.fadeIn();
                //调节滤镜的程度
                if (currentItem != null && currentItem.isSelected) {
                    // Writes only to the in-memory level set; persisting waits for onLevelStop.
                    faceLevelConfig.setLevel((int) currentItem.getEffectId(), progress);
                    if (listener != null) {
                        listener.onLevelChanged( (int)currentItem.getEffectId(), progress );
                    }
                }
                else if (currentItem != null && currentItem.type == 4) {
                    faceLevelConfig.setLevel( 90001, progress );
                    if (listener != null) {
                        listener.onLevelChanged( 90001, progress );
                    }
                }
                else if (currentItem != null && currentItem.effectId != null) {
                    // The false flag marks an intermediate value; onLevelStop saves the final one
                    // with true. The "" + effectId form gives the same decimal key that
                    // String.valueOf produces when strengths are read.
                    FilterStrengthManager.getInstance().saveStrength("" + currentItem.effectId,
                            currentItem.type, progress, false);
                    if (listener != null) {
                        listener.onFilterChanged(currentItem.type, currentItem.effectId.intValue());
                    }
                }
            }

            @Override
            public void onLevelStop(int size) {
                if (currentItem != null && currentItem.isSelected) {
                    //保存美颜参数
                    FaceAdjustConfigData.saveConfigItem( faceLevels.get( 90001L ).longValue() ,
                            (int) (currentItem.getEffectId()), faceLevelConfig);
                }
                else if (currentItem != null &&  currentItem.type == 4) {
                    FaceAdjustConfigData.saveConfigItem( currentItem.getEffectId() ,
                            90001, faceLevelConfig);
                }
                else if (currentItem != null && currentItem.effectId != null) {
                    //保存滤镜详情Size
                    FilterStrengthManager.getInstance().saveStrength("" + currentItem.effectId,
                            currentItem.type, size, true);
                    // Only group 1 refreshes FilterManager.cachedFilterType after a strength
                    // change.
                    if (currentGroupType == 1) {
                        cacheDetailStrength();
                    }
                    if (listener != null) {
                        listener.onFilterChanged(currentItem.type, currentItem.effectId.intValue());
                    }
                }
            }

            @Override
            public void onLevelTouchEnd() {

            }
        });
        //收起按钮背景
        panelDownButton.setBackgroundResource(cameraRatio == 0 ? R.drawable.ic_fold_n : R.drawable.ic_fold_n_w);
        //点击收起面板
        panelDownButton.setOnClickEffectButtonListener(new EffectsButton.EffectClickListener() {
            @Override
            public void onClickEffect() {
                // Same label mapping as onEffectDownloaded: group 1 gives "finetuning", anything
                // else gives "repair".
                onPutawayClicked(currentGroupType == 1 ? "finetuning" : "repair");
            }
        });
        // The reset icon uses the opposite pairing to the fold icon: ratio 0 takes ic_retry_n_w.
        resetButton.setBackgroundResource(cameraRatio == 0 ? R.drawable.ic_retry_n_w : R.drawable.ic_retry_n);
        resetButton.setOnClickEffectButtonListener(new EffectsButton.EffectClickListener() {
            @Override
            public void onClickEffect() {
                showResetDialog();
            }
        });
        // Tapping the label and tapping the icon both open the same confirmation dialog.
        resetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });
        // Press-and-hold compare: ACTION_DOWN calls setBeautyEnabled(true) on the parent, and UP
        // or CANCEL calls setBeautyEnabled(false). Returning false leaves the event unconsumed, so
        // the button's own touch handling still runs.
        originalButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The parent is null when this fragment is not nested, and the touch is then
                // ignored.
                CameraFilterBase filterBase = (CameraFilterBase) getParentFragment();
                if (filterBase == null) {
                    return false;
                }
                // getAction is compared whole, so pointer actions from extra fingers fall to
                // default and change nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        filterBase.setBeautyEnabled(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        filterBase.setBeautyEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        filterBase.setBeautyEnabled(false);
                        StatsReporter.reportEvent( ORIGINAL_COMPARE_EVENT );
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Registered last so that effect updates only arrive once itemAdapter and beautyPanel
        // exist.
        AppCore.getInstance().getFilterStorageV2().addListener(2, effectUpdateListener);
        // Bound after the initial setBottomOffset call; setCameraRatio null-checks it.
        dividerView = bottomPanel.findViewById(R.id.view_divider);
        return bottomPanel;
    }

    /**
     * 调节美颜滤镜
     */
    public interface FaceAdjustListener {
        void onFaceModeChanged( long mode, int type );

        void onFaceLevelChanged( long mode, int type, int level );
    }

    /**
     * 查找ID为1的滤镜组位置
     */
    private int findDefaultGroupIndex() {
        // Linear scan for the first group whose id is 1. For example, ids [2, 1, 3] give 1, and
        // ids with no 1, or a null or empty array, give -1.
        if (effects == null || effects.length <= 0) {
            return -1;
        }
        for (int i = 0; i < effects.length; ++i) {
            if (effects[i].id == 1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 当数据更新了 进行滤镜数据的更新
     */
    @Override
    public void onDataUpdated() {
        // itemAdapter is created in onCreate, so an earlier call does nothing.
        if (itemAdapter == null) {
            return;
        }
        //滤镜文件前缀
        filterPrefix = effectInfo.urlPrefix;
        //找到了默认分组
        if (selectedGroupIndex >= 0) {
            Logger.i(TAG, "init bar and item");
            beautyPanel.setPanelType(0);
            // Item nodes are loaded by group id, so the group id doubles as the item type passed
            // to the adapter.
            currentGroupType = effects[selectedGroupIndex].id;
            //特效初始化每个Item的数据 选择的类型实际上就是ID
            List<FilterItemData> list = FilterConfig.loadEffectNodes(getContext(),
                    effectInfo.getFirsts(), currentGroupType);
            // The adapter is given the items before cacheFilterStates registers their id-to-type
            // map with FilterStrengthManager.
            itemAdapter.setItems(currentGroupType, list);
            //数据缓存到滤镜管理对象
            cacheFilterStates(list);
            // An empty faceLevels map is replaced with the defaults map from FilterDataManager, so
            // faceLevels then refers to whatever object getDefaultFilterMap returns.
            if (faceLevels.size() <= 0) {
                //默认设置值
                FilterDataManager.getInstance().fillDefaultFilterMap();
                //设置到美颜滤镜项中
                faceLevels = FilterDataManager.getInstance().getDefaultFilterMap();
            }
            // When the clear-upgrade tag is set, group 1's remembered choice is overwritten with
            // -1 before the adapter reads filterIdMap.
            if( AppCore.getInstance().isClearUpgradeTag() ){
                filterIdMap.put(1L, -1L);
            }
            // The adapter receives the group together with both selection maps, so it can mark
            // each group's remembered item and the face-level choices.
            itemAdapter.setFilterContent(filterPrefix, effects[selectedGroupIndex].id, effects[selectedGroupIndex],
                    filterIdMap, faceLevels);
            //Bar组数据
            typeAdapter.setFilterGroup(effectInfo);
            //选中特效初始化位置
            itemAdapter.select(90001L);
            //显示重置栏容器
            resetContainer.setVisibility(View.VISIBLE);
            // Sets the same id as before and then re-caches group 1's detail strengths so the
            // cached value matches the stored ones.
            currentGroupType = effects[selectedGroupIndex].id;
            cacheDetailStrength();
        }
        else {
            //滤镜效果为空
            typeAdapter.setBeautyMode();
            // Reached when no group with id 1 was found or effects was empty.
            Logger.e(TAG, "filter groups and item is null ");
        }
    }

    /**
     * 加载错误
     *
     * @param rid
     */
    @Override
    public void onEffectLoadError(int rid) {
        super.onEffectLoadError( rid );
        // Only resource id 1001 passes the filter; any other id just gets the base handling. The
        // UI work is moved to the main thread.
        io.reactivex.disposables.Disposable subscription =
                Observable.just(rid)
                        .filter(new Predicate<Integer>() {
                            @Override
                            public boolean test(Integer integer) throws Exception {
                                return integer.intValue() == 1001;
                            }
                        })
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // The view may already be gone when the event is delivered, and a
                                // load that has since succeeded leaves the panel as it is.
                                if (beautyPanel == null) {
                                    return;
                                }
                                //数据已存在 不需要处理了
                                if (effectInfo != null) {
                                    return;
                                }
                                beautyPanel.showError();
                                // Retry returns to the loading state and requests the data again;
                                // success arrives through the normal data-update path.
                                beautyPanel.setRetryClickLsn(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        beautyPanel.showLoading();
                                        FilterDataManager.getInstance().loadWithoutCallback();
                                    }
                                });
                            }
                        });
        // disposables exists from onCreate on; adding the subscription lets onDestroy cancel it.
        if (disposables != null) {
            disposables.add(subscription);
        }
    }

    @Override
    public void loadPrefix() {
        super.loadPrefix();
        // The test is strictly greater than 0, so a default group at index 0, or no group yet
        // (-1), is looked up again and the panel repopulated on every call.
        if (selectedGroupIndex > 0) {
            return;
        }
        selectedGroupIndex = findDefaultGroupIndex();
        onDataUpdated();
    }

    @Override
    public int getBottomHeight() {
        // Fixed panel height of 180 dp; setBottomOffset measures the extra offset against it.
        return MiscUtil.dpToPxApp(180.0F);
    }

    @Override
    protected long[] getEffectIds() {
        // Only group id 1 is requested.
        return new long[]{1L};
    }

    /**
     * 应用滤镜选中
     */
    private void applyItemSelection(int groupPos, long groupType, FilterEffect effect, long subPos) {
        // Routes a chosen item to the matching slider store. A null effect returns before
        // isInitialSelection is cleared, so onEffectError still treats the panel as untouched.
        if (effect == null) {
            return;
        }
        // Once this is false, onEffectError may fade the slider back in.
        isInitialSelection = false;
        // A subPos of -1 is sent to centerItem as the second flag set to true.
        setPanelSelection(groupPos, subPos == -1);
        // 选中美颜项目
        if (effect.isSelected) {
            // The mode comes from faceLevels under 90001. The hint is that mode's default for this
            // effect id, and the slider shows the stored level for the effect id.
            long ration = faceLevels.get(90001L);
            faceLevelConfig = FaceAdjustConfigData.loadConfig(ration);
            levelAdjustBar.setLevelHint(true, FaceAdjustConfigData.getDefaultValue((int) ration, (int) effect.getEffectId()));
            levelAdjustBar.fadeIn();
            levelAdjustBar.setFaceModelLevel(faceLevelConfig.getLevel((int) effect.getEffectId()));
            levelAdjustBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem((int) effect.getEffectId()));
            updateFaceLevelMap(groupType, effect.effectId);
        }
        //选中的是形状的面板详情
        else if (currentItem.type == 4) {
            // Type-4 items keep their own config, keyed by their effect id, with the level at slot
            // 90001. In original mode for this group the slider stays hidden, and the choice is
            // recorded in faceLevels under subPos.
            faceLevelConfig = FaceAdjustConfigData.loadConfig(effect.getEffectId());
            levelAdjustBar.setLevelHint(true, FaceAdjustConfigData.getDefaultValue((int) effect.getEffectId(), 90001));
            //只有当前没有开启原片的时候 才显示seekBar
            if (!isOriginalActive(groupType)) {
                levelAdjustBar.fadeIn();
            }
            levelAdjustBar.setFaceModelLevel(faceLevelConfig.getLevel(90001));
            levelAdjustBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem(90001));
            // Records the choice under subPos and passes the five face-level ids to
            // removeFavorites.
            updateBeautyLevelMap(subPos, effect.getEffectId());
            if (listener != null) {
                //美颜滤镜
                listener.onEffectApplied(effect);
            }
        }
        else {
            //设置参数的程度
            applyItemLevel(groupType, effect);
            // Non-type-4 items in group 1 are remembered in filterIdMap and added to favourites.
            // Everything else goes into faceLevels under subPos.
            if (groupType == 1 && effect.getType() != 4) {
                updateFaceLevelMap(groupType, effect.effectId);
            }
            else {
                updateBeautyLevelMap(subPos, effect.getEffectId());
            }
            // seekbar不要双向的
            levelAdjustBar.setIsTwoWayMode(false);
            //如果美颜Listener不等于null 更新滤镜参数
            if (listener != null) {
                listener.onEffectApplied(effect);
            }
        }
    }

    @Override
    public void onEffectDownloaded() {
        // filterClicked comes from the base class; when no item was tapped, the download is
        // reported as a collapse from "click_screen".
        super.onEffectDownloaded();
        //如果滤镜项没有被点击过
        if (!filterClicked) {
            //上报收起事件
            reportPutaway(currentGroupType == 1 ? "finetuning" : "repair", "click_screen");
        }
    }

    @Override
    public void setBottomOffset(int bottomOffset) {
        super.setBottomOffset(bottomOffset);
        if (disableTipView == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) disableTipView.getLayoutParams();
        if (bottomOffset <= getBottomHeight()) {
            layoutParams.bottomMargin = MiscUtil.dpToPxApp(60.0F);
        }
        else {
            layoutParams.bottomMargin = bottomOffset - getBottomHeight() + MiscUtil.dpToPxApp(60.0F);
        }
        disableTipView.setLayoutParams(layoutParams);

        // Same rule with a 3 dp base. originalButton is not null-checked, so it relies on
        // onCreateView binding it before calling this.
        layoutParams = (RelativeLayout.LayoutParams) originalButton.getLayoutParams();
        if (bottomOffset <= getBottomHeight()) {
            layoutParams.bottomMargin = MiscUtil.dpToPxApp(3.0F);
        }
        else {
            layoutParams.bottomMargin = bottomOffset - getBottomHeight() + MiscUtil.dpToPxApp(3.0F);
        }
        originalButton.setLayoutParams(layoutParams);
    }

    /**
     * 特效Item选中
     */
    BaseFilterAdapter.FilterItemListener itemCallback = new BaseFilterAdapter.FilterItemListener() {
        //更新选中的Item
        @Override
        public void onEffectSelected(final int position, long groupType, FilterEffect effect, long subPos ) {
            //选中的是形状类型
            if (effect.type == 4) {
                // Type-4 items get their slider set up before the storage lookup, and 90001 is
                // recorded in filterIdMap for the group.
                faceLevelConfig = FaceAdjustConfigData.loadConfig(effect.getEffectId());
                levelAdjustBar.setLevelHint(true, FaceAdjustConfigData.getDefaultValue((int) effect.getEffectId(), 90001));
                levelAdjustBar.fadeIn();
                levelAdjustBar.setFaceModelLevel(faceLevelConfig.getLevel(90001));
                levelAdjustBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem(90001));
                updateFaceLevelMap(groupType, 90001L);
            }
            // The storage copy of the effect is preferred over the adapter's instance. When
            // storage has none, the adapter's effect is used, so currentItem is never null after
            // this.
            currentItem = AppCore.getInstance().getFilterStorageV2().getEffectById(effect.getEffectId());
            if (currentItem == null) {
                currentItem = effect;
            }
            //应用滤镜
            applyItemSelection(position, groupType, currentItem, subPos );
        }


        @Override
        public void onItemSelected(final int position, long groupId, SelectableItems item) {
            //如果滑动栏 忙碌 return
            if (isPanelBusy) {
                return;
            }
            // item must be a FilterItemData with at least one child, because the first child's id
            // is compared to groupId.
            List<FilterEffect> children = ((FilterItemData)item).getChildren();
            int secondPosition = children.size();
            //如果点击的是第一个子项 延迟滚动到前一个位置
            if (groupId == children.get(0).effectId.longValue()) {
                // After a 60 ms delay the panel scrolls to the previous position; position 0 asks
                // for -1.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyPanelItem(position - 1);
                    }
                }, 60L);
            }
        }

        // Removing an item only reports it; no slider or map state changes.
        @Override
        public void onEffectRemoved(FilterEffect effect) {
            //上报滤镜的数据
            reportFinetuningEvent(effect);
        }

        @Override
        //滑动栏忙碌设置
        public void setSelectionEnabled(boolean panelBusy) {
            // Written by the adapter while its list scrolls; read by onItemSelected and
            // setPanelSelection.
            isPanelBusy = panelBusy;
        }

        @Override
        //滤镜详情被选中了
        public void onEffectUpdated(long type, FilterEffect effect) {
            // Updates the slider for a changed item without touching the selection maps or
            // notifying listener. A null effect fades the slider out.
            if (levelAdjustBar == null) {
                return;
            }
            //滤镜未被选中
            if (effect == null) {
                //滤镜详情-取消显示
                levelAdjustBar.fadeOut();
                return;
            }
            //Map中包含大类的
            boolean contained = FilterConfig.getDetailTypeMap().containsValue((int) effect.getEffectId());
            if (contained) {
                //不可见
                levelAdjustBar.setVisibility(View.GONE);
                return;
            }
            currentItem = effect;
            //滤镜效果被选中了
            if (effect.isSelected) {
                long ration = faceLevels.get(90001L);
                faceLevelConfig = FaceAdjustConfigData.loadConfig(ration);
                levelAdjustBar.setLevelHint(true, FaceAdjustConfigData.getDefaultValue((int) ration, (int) effect.getEffectId()));
                levelAdjustBar.fadeIn();
                levelAdjustBar.setFaceModelLevel(faceLevelConfig.getLevel((int) effect.getEffectId()));
                levelAdjustBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem((int) effect.getEffectId()));
            }
            //如果是形状
            else if (currentItem.type == 4) {
                faceLevelConfig = FaceAdjustConfigData.loadConfig(effect.getEffectId());
                levelAdjustBar.setLevelHint(true, FaceAdjustConfigData.getDefaultValue((int) effect.getEffectId(), 90001));
                levelAdjustBar.fadeIn();
                levelAdjustBar.setFaceModelLevel(faceLevelConfig.getLevel(90001));
                levelAdjustBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem(90001));
            }
            else {
                //获取滤镜详情的的实例对象
                FilterStrengthManager filterStrengthManager = FilterStrengthManager.getInstance();
                //获取特效Strength
                int strength = filterStrengthManager.get(String.valueOf(effect.getEffectId()), effect.type);
                // The default strength becomes the hint and the stored strength the level, with
                // two-way mode off.
                levelAdjustBar.setLevelHint(true, filterStrengthManager.getDefaultStrength(String.valueOf(effect.getEffectId()), effect.type));
                levelAdjustBar.setIsTwoWayMode(false);
                levelAdjustBar.setFaceModelLevel(strength);
                levelAdjustBar.fadeIn();
            }
        }

        // Centres the new position with the second flag false.
        @Override
        public void onPositionChanged(int current) {
            //设置面板选择
            BeautyFilterFragment.this.setPanelSelection(current, false);
        }

        // Centres the cleared item with flags false and true.
        @Override
        public void onPositionCleared(int index) {
            //滑动至中心位置
            beautyPanel.centerItem( index, false, true );
        }
    };

    FilterBarAdapter.ItemSelectListener groupCallback = new FilterBarAdapter.ItemSelectListener() {
        @Override
        public void onItemSelected(int position, boolean scroll) {
            // The panel type is set to the bar position before the group's items are loaded.
            beautyPanel.setPanelType(position);
            onGroupSelected(position, scroll);
        }
    };

    LongKeyCache.Listener effectUpdateListener = new LongKeyCache.Listener() {
        @Override
        public void onChanged(int type, final long effectId, long flags) {
            // Only changes with bit 0x10 set go on; for example, flags 0x11 pass and 0x01 return
            // here.
            if ((flags & 0x10L) <= 0L) {
                return;
            }
            // Posting to mainHandler runs the lookup and adapter update on that handler's thread,
            // and a missing effect is dropped.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterEffect effect = AppCore.getInstance().getFilterStorageV2().getEffectById(effectId);
                    if (effect == null) {
                        return;
                    }
                    // Types 6 to 9 update group 2, checking the beauty list's layout state. All
                    // other types except 5 and 15 update group 1, checking the makeups list.
                    if (isMakeupItem(effect)) {
                        itemAdapter.updateEffect(2L, effect, beautyPanel.getBeautyRv().isComputingLayout());
                    } else if (!isExcludedType(effect.type)) {
                        itemAdapter.updateEffect(1L, effect, beautyPanel.getMakeupsRv().isComputingLayout());
                    }
                }
            });
        }
    };

    /**
    * 当滤镜详情被选中
    * */
    private boolean isItemSelectedInMap(long type, FilterEffect item) {
        // True only when type is 2 and the item's effect id equals the value the detail-type map
        // holds for the item's type. For example, with the map {7 → 301}, an item of type 7 with
        // id 301 matches and one with id 302 does not.
        if (item == null) {
            return false;
        }
        if (type == 2) {
            Map<Integer, Integer> map = FilterConfig.getDetailTypeMap();
            if (map != null) {
                Integer integer = map.get(item.type);
                //该类型对应的EffectID相等时返回true
                if (integer != null && integer == item.getEffectId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records the choice per group id, then collects every group's remembered id in group order
     * for addFavorites. For example, with groups [1, 2, 3] and the map {1 → 501, 3 → 77}, the list
     * is [501, 77].
     */
    private void updateFaceLevelMap(long type, long effectId) {
        if (filterIdMap == null) {
            filterIdMap = new HashMap<Long, Long>();
        }
        filterIdMap.put(type, effectId);
        List<Long> favoritesIds = new ArrayList<>();
        for (FilterGroupInfo group : effects) {
            if (filterIdMap.get(group.id) != null) {
                favoritesIds.add(filterIdMap.get(group.id));
            }
        }
        addFavorites(favoritesIds);
    }

    /**
     * The list always has five entries, in the order 201, 203, 202, 204, 90001, and holds null for
     * any key that is missing.
     */
    private void updateBeautyLevelMap(long faceId, long effectId) {
        if (faceLevels == null) {
            faceLevels = new HashMap<>();
        }
        //设置美颜滤镜
        faceLevels.put(faceId, effectId);
        List<Long> favoritesIds = new ArrayList<>();
        favoritesIds.add(faceLevels.get( 201L ));
        favoritesIds.add(faceLevels.get( 203L ));
        favoritesIds.add(faceLevels.get( 202L ));
        favoritesIds.add(faceLevels.get( 204L ));
        favoritesIds.add(faceLevels.get( 90001L ));
        removeFavorites(favoritesIds);
    }

    /**
     * 获取Bar选中的Width
     * */
    public int getBarItemWidth(long type) {
        // type is ignored; every group gets the dimension width plus 10 dp.
        return barItemWidth + MiscUtil.dpToPxApp(10.0F);
    }

    /**
     * Brings the item list and slider in line with original mode for a group. With the mode on,
     * selection for the type is cleared with -1. Only group 2 then reloads its items, shows the
     * disabled tip, and blocks the slider.
     */
    private void refreshItemList(long type) {
        if (effectInfo == null){
            return;
        }
        //如果开启了原始效果
        if (originalEnabled) {
            List<FilterItemData> itemDatas = FilterConfig.loadEffectNodes(getContext(),
                    effectInfo.getFirsts(), 2L);
            for (SelectableItems checkItem : itemDatas) {
                if (checkItem instanceof FilterItemData) {
                    ((FilterItemData) checkItem).setSelected(false);
                }
            }
            itemAdapter.selectForType(type, -1);
        }
        //是原始的激活效果
        if (isOriginalActive(type)) {
            List<FilterItemData> list = FilterConfig.loadEffectNodes(getContext(),
                    effectInfo.getFirsts(), 2L);
            itemAdapter.setItems(type, list);
            itemAdapter.notifyAdapterChanged(type);
            disableTipView.setVisibility(View.VISIBLE);
            // clearAnimation cancels any running fade so the INVISIBLE state holds.
            levelAdjustBar.clearAnimation();
            levelAdjustBar.setVisibility(View.INVISIBLE);
            levelAdjustBar.setCanShow(false);
        }
        else {
            disableTipView.setVisibility(View.GONE);
            // Leaving original mode or another group hides the tip and lets the slider show again.
            levelAdjustBar.setCanShow(true);
        }
    }

    /**
     * Group选中 切换当前滤镜效果
     */
    public void onGroupSelected(int index, boolean scroll) {
        //如果底部滤镜特效组合 隐藏的
        if (typeRecyclerView.getVisibility() != View.VISIBLE) {
            typeRecyclerView.setVisibility(View.VISIBLE);
        }
        // effects[index] is read here, before the bounds test below, so index must already be
        // valid.
        refreshItemList(effects[index].id);
        selectGroupPosition(index, scroll);
        if (index >= 0 && index < effects.length) {
            long type = effects[index].id;
            if (type == 3) {
                return;
            }
        }
    }

    /**
     * 加载分组数据
     *
     * @param position
     * @param scroll
     * @param manual
     */
    private void loadGroupItems(int position, boolean scroll, boolean manual) {
        // A position outside the array skips loading, yet the listener block below still reads
        // effects[position].
        if (effects != null && position < effects.length) {
            //获取group
            FilterGroupInfo group = effects[position];
            //获取选中的类型
            List<FilterItemData> itemDatas = FilterConfig.loadEffectNodes(getContext(),
                    effectInfo.getFirsts(), group.id);
            itemAdapter.setItems(group.id, itemDatas);
            cacheFilterStates(itemDatas);
            //设置到特效Map中
            if (faceLevels.size() <= 0) {
                FilterDataManager.getInstance().fillDefaultFilterMap();
                faceLevels = FilterDataManager.getInstance().getDefaultFilterMap();
            }
            //设置滤镜项目的内容
            itemAdapter.setFilterContent( filterPrefix, group.id, group, filterIdMap, faceLevels );
            // Both fields take the new group id, which the EventBus listeners later use to refresh
            // the list.
            lastGroupType = effects[position].id;
            currentGroupType = lastGroupType;
            if (lastGroupType == 3 && filterIdMap.containsKey(lastGroupType)) {
                filterIdMap.get(lastGroupType).longValue();
            }
            // Group 2 has no reset bar; every other group shows it.
            if (group.id == 2) {
                resetContainer.setVisibility(View.GONE);
            }
            else {
                resetContainer.setVisibility(View.VISIBLE);
            }
            // selectGroupPosition passes false, so switches to group 1 or 2 are reported from
            // there.
            if (!manual) {
                if (lastGroupType == 1) {
                    StatsReporter.reportMap("click_special_effect_finetuning_option",
                            buildClickWayParams(), new ReportChannel[]{ReportChannel.TOUTIAO});
                }
                else if (lastGroupType == 2) {
                    StatsReporter.reportMap("click_special_effect_repair_option",
                            buildClickWayParams(), new ReportChannel[]{ReportChannel.TOUTIAO});
                }
            }
        }
        //监听器
        if (listener != null && effects != null) {
            // The listener learns of the group switch and the bar highlights the same position.
            listener.onEffectToggled(effects[position], scroll);
            typeAdapter.selectPosition(position);
        }
    }

    /**
    * Click事件上报Params
     * */ 
    private Map<String, String> buildClickWayParams() {
        // Sized for the single click-way entry.
        Map<String, String> params = new HashMap<>(1);
        params.put(CLICK_WAY_KEY, CLICK_WAY_NORMAL);
        return params;
    }

    private void selectGroupPosition(int position, boolean scroll) {
        loadGroupItems(position, scroll, false);
    }

    /**
     * 根据类型判断是否激活Original
     */
    private boolean isOriginalActive(long type) {
        // Original mode only affects group id 2.
        return originalEnabled && type == 2;
    }

    private EventListener originalStyleListener = new EventListener() {
        @Override
        public boolean onEvent(EventData data) {
            // Acts only on a real change, refreshing the last group's list and redrawing the
            // type-2 adapter.
            OriginalStyleEvent event = (OriginalStyleEvent) data;
            if (originalEnabled != event.isOriginal()) {
                originalEnabled = event.isOriginal();
                refreshItemList(lastGroupType);
                itemAdapter.notifyAdapterChanged(2L);
            }
            return false;
        }
    };

    private EventListener filterSelectListener = new EventListener() {
        @Override
        public boolean onEvent(EventData data) {
            // Any filter selection turns original mode off and refreshes, even when it was already
            // off.
            originalEnabled = false;
            refreshItemList(lastGroupType);
            //全量Adapter通知更新
            itemAdapter.notifyAdapterChanged(2L);
            return false;
        }
    };

    /**
     * 面板显示时更新调节条
     */
    @Override
    public void onFragmentShown() {
        //美颜滤镜
        if (currentGroupType == 1 && currentItem != null) {
            //当前美颜滤镜特效项效果被选择了
            if (currentItem.isSelected) {
                // Restores the slider for a selected group-1 item from its mode's levels.
                // Unselected items are re-applied through applyItemLevel and the listener.
                long ratio = faceLevels.get(90001L);
                faceLevelConfig = FaceAdjustConfigData.loadConfig(ratio);
                levelAdjustBar.setLevelHint(true, FaceAdjustConfigData.getDefaultValue((int) ratio, (int) currentItem.getEffectId()));
                levelAdjustBar.fadeIn();
                levelAdjustBar.setFaceModelLevel(faceLevelConfig.getLevel((int) currentItem.getEffectId()));
                levelAdjustBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem((int) currentItem.getEffectId()));
            } else if(currentItem != null) {
                // Re-sends the current item so the preview matches the slider after the panel
                // returns.
                applyItemLevel( currentGroupType, currentItem );
                if (listener != null) {
                    listener.onEffectApplied( currentItem );
                }
            }
        }
        else if (currentGroupType == 2 && currentItem != null &&
                (currentItem.type < 6 || currentItem.type > 9)) {
            //隐藏调节条
            levelAdjustBar.fadeOut();
            // Group 2 items outside types 6 to 9 hide the slider; any other case leaves it as it
            // is.
            return;
        }
    }

    /**
     * Hides the slider for type-2 items that isItemSelectedInMap reports; otherwise it loads
     * either the type-4 level set or the stored strength.
     */
    private void applyItemLevel( long type, FilterEffect effect) {
        if (isItemSelectedInMap(type, effect)) {
            levelAdjustBar.fadeOut();
        }
        else if (effect.type == 4) {
            faceLevelConfig = FaceAdjustConfigData.loadConfig(effect.getEffectId());
            levelAdjustBar.setLevelHint(true, FaceAdjustConfigData.getDefaultValue((int) effect.getEffectId(), 90001));
            levelAdjustBar.fadeIn();
            levelAdjustBar.setFaceModelLevel(faceLevelConfig.getLevel(90001));
            levelAdjustBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem(90001));
        } else {
            // The strength path leaves two-way mode unchanged; applyItemSelection sets it
            // afterwards.
            FilterStrengthManager filterStrengthManager = FilterStrengthManager.getInstance();
            int strength = filterStrengthManager.get(String.valueOf(effect.getEffectId()), effect.type);
            levelAdjustBar.setLevelHint(true, filterStrengthManager.getDefaultStrength(String.valueOf(effect.getEffectId()), effect.type));
            levelAdjustBar.setFaceModelLevel(strength);
            levelAdjustBar.fadeIn();
        }
    }

    private void showResetDialog() {
        // Any earlier dialog is cancelled so that only one is ever open.
        if (resetDialog != null) {
            resetDialog.cancel();
        }
        resetDialog = new ConfirmDialog(getContext());
        resetDialog.setDialogTitle( getContext().getString(R.string.str_conform_reset_face_adjust_content) );
        resetDialog.setOkText(getContext().getString(R.string.str_conform_sure));
        resetDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                resetDialog.cancel();
            }
        });
        resetDialog.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming resets the whole level set of the mode under 90001 and saves it. The
                // slider is updated only when the current item reads from that set, and the
                // listener gets type 4 with the mode id.
                if (faceLevels != null && faceLevels.containsKey( 90001L )) {
                    long ratio = faceLevels.get(90001L);
                    FaceAdjustConfigData.FaceAdjustLevels config = FaceAdjustConfigData.loadConfig(ratio);
                    config.reset();
                    FaceAdjustConfigData.saveConfig(ratio, config);
                    if (currentItem != null && (currentItem.isSelected || currentItem.type == 4)) {
                        if (levelAdjustBar != null) {
                            levelAdjustBar.setFaceModelLevel(config.getLevel((int) currentItem.getEffectId()));
                        }
                    }
                    if (listener != null) {
                        listener.onFilterChanged( 4, (int) ratio );
                    }
                }
                // Strengths for types 18 and 14 are saved as 0 under an empty id with the final
                // flag. The slider drops to 0 only when the current item has that type, and
                // listeners receive -1 as the effect id.
                FilterStrengthManager.getInstance().saveStrength("", 18, 0, true);
                if (currentItem != null && currentItem.type == 18) {
                    if (levelAdjustBar != null) {
                        levelAdjustBar.setFaceModelLevel(0);
                    }
                }
                if (listener != null) {
                    listener.onFilterChanged(18, -1);
                }
                FilterStrengthManager.getInstance().saveStrength("", 14, 0, true);
                if (currentItem != null && currentItem.type == 14) {
                    if (levelAdjustBar != null) {
                        levelAdjustBar.setFaceModelLevel(0);
                    }
                }
                if (listener != null) {
                    listener.onFilterChanged(14, -1);
                }
                resetDialog.cancel();
            }
        });
        // Only the two buttons can close the dialog.
        resetDialog.setCanceledOnTouchOutside(false);
        // Reported each time the dialog opens, before the user chooses.
        StatsReporter.reportChannelEvent( "click_special_effect_finetuning_restore", ReportChannel.TOUTIAO );
        resetDialog.show();
    }


    /**
     * 设置相机比例
     * @param ratio
     * */ 
    @Override
    public void setCameraRatio(int ratio) {
        // Each view is null-checked, so views not yet bound are skipped; onCreateView applies the
        // same ratio choices when it binds them.
        super.setCameraRatio(ratio);
        if (resetButton != null) {
            resetButton.setBackgroundResource(cameraRatio == 0 ? R.drawable.ic_retry_n_w : R.drawable.ic_retry_n);
        }
        if( resetTextView != null ){
            final int color = cameraRatio == 0
                    ? ContextCompat.getColor( getContext(), R.color.white)
                    : ContextCompat.getColor( getContext(), R.color.main_not_fullscreen_reset_color);
            resetTextView.setTextColor( color );
        }
        if( dividerView != null ){
            final int color = cameraRatio == 0
                    ? ContextCompat.getColor( getContext(), R.color.white_twenty_percent)
                    : ContextCompat.getColor( getContext(), R.color.black_twenty_percent);
            dividerView.setBackgroundColor( color );
        }
        if (panelDownButton != null) {
            panelDownButton.setBackgroundResource(cameraRatio == 0 ? R.drawable.ic_fold_n : R.drawable.ic_fold_n_w);
        }
        if (itemAdapter != null) {
            itemAdapter.setDisplayMode(cameraRatio);
        }
        if (typeAdapter != null) {
            typeAdapter.setCameraRatio(ratio);
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 上报滤镜特效和调整数据
     */
    private void reportFinetuningEvent(FilterEffect effect) {
        //如果类型为2
        if (currentGroupType == 2) {
            Map<String, String> params = new HashMap<>(3);
            params.put( "repair", effect.getDisplayName());
            params.put(CLICK_WAY_KEY, CLICK_WAY_NORMAL);
            params.put( "repair_id", String.valueOf(effect.getEffectId()));
            StatsReporter.reportMap("click_special_effect_repair", params, new ReportChannel[]{ReportChannel.TOUTIAO});
        }
        else {
            String text = "";
            if (effect.isSelected) {
                long faceMode = effect.getEffectId();
                text = getFinetuningName( (int) faceMode );
            }
            else {
                int detailType = -1;
                // Missing or malformed meta leaves detailType at -1, which gives an empty label.
                if (effect != null && !StringUtils.isNullOrEmpty(effect.getMeta())) {
                    try {
                        JSONObject jsonObject = new JSONObject(effect.getMeta());
                        detailType = jsonObject.optInt("detail_type", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (detailType == 3) {
                    text = "buffing";
                }
                else if (detailType == 13) {
                    text = "complexion";
                }
            }
            // The id is sent as a decimal string.
            long id = effect.getEffectId();
            Map<String, String> params = new HashMap<>();
            params.put( "finetuning_id", id + "");
            params.put( "finetuning", text );
            params.put(CLICK_WAY_KEY, CLICK_WAY_NORMAL);
            StatsReporter.reportMap("click_special_effect_finetuning", params, new ReportChannel[]{ReportChannel.TOUTIAO});
        }
    }

    /**
     * 缓存滤镜数据
     */
    private void cacheDetailStrength() {
        // Walks the children of the group with id 1 and stores the strength of each child whose
        // meta has detail_type 3 or 13 in FilterManager.cachedFilterType. Each match overwrites
        // the last, so the last matching child in order wins.
        if (effects == null || effects.length <= 0) {
            return;
        }
        for (int i = 0; i < effects.length; ++i) {
            if (effects[i].id != 1) {
                continue;
            }
            // children must be non-null for the group with id 1; null entries and entries without
            // meta are skipped.
            for (FilterEffect item : effects[i].children) {
                if (item == null || StringUtils.isNullOrEmpty(item.getMeta())) {
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(item.getMeta());
                    int detailType = jsonObject.optInt("detail_type", -1);
                    if (detailType == 3) {
                        FilterManager.cachedFilterType = FilterStrengthManager.getInstance().get(String.valueOf(item.getEffectId()), item.getType());
                    }
                    else if (detailType == 13) {
                        FilterManager.cachedFilterType = FilterStrengthManager.getInstance().get(String.valueOf(item.getEffectId()), item.getType());
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //获取效果名称
    private String getFinetuningName(int faceMode) {
        // Maps face-mode ids 90001 to 90014 to report labels; any other id gives an empty string.
        String text = "";
        switch (faceMode) {
            case 90001:
                text = "thinface";
                break;
            case 90002:
                text = "peelface";
                break;
            case 90003:
                text = "smallface";
                break;
            case 90004:
                text = "bigeye";
                break;
            case 90005:
                text = "thinnose";
                break;
            case 90006:
                text = "jaw";
                break;
            case 90007:
                text = "forehead";
                break;
            case 90008:
                text = "longnose";
                break;
            case 90009:
                text = "mouth";
                break;
            case 90010:
                text = "smile";
                break;
            case 90011:
                text = "canthus";
                break;
            case 90012:
                text = "cheekbone";
                break;
            case 90013:
                text = "jawbone";
                break;
            case 90014:
                text = "philtrum";
                break;
        }
        return text;
    }

    /**
     * 滑动至对应的位置
     * */ 
    private void notifyPanelItem( int position ){
        // Used after a 60 ms delay by onItemSelected.
        beautyPanel.scrollToItem(position);
    }

    //设置面板选择Index
    public void setPanelSelection(int position, boolean players) {
        // The busy flag goes along so centerItem can tell a user scroll from a programmatic one.
        beautyPanel.centerItem( position, players, isPanelBusy );
    }

    /**
     * 缓存滤镜特效类型
     * */ 
    private void cacheFilterStates(List<? extends SelectableItems> groupData) {
        // Builds an effect id to type map: nodes with no children add their own id, and parent
        // nodes add each child's id. A later duplicate id overwrites an earlier one. Every element
        // must be a FilterItemData.
        HashMap<Integer, Integer> items = new HashMap<Integer, Integer>();
        for (SelectableItems item : groupData) {
            FilterItemData data = (FilterItemData)item;
            if( item.getItemCount() == 0 ){
                items.put(Integer.parseInt(data.getEffectId() + ""),
                        data.getEffectInfo().getType());
            }
            else {
                List<FilterEffect> children = data.getItems();
                for (FilterEffect effect : children) {
                    items.put( (int)effect.getEffectId() , effect.getType());
                }
            }
        }
        //设置滤镜特效的类型信息
        FilterStrengthManager.getInstance().setCustomStrengths(items);
    }

    /**
     * 需要时重新显示Seekbar
     */
    @Override
    public void onEffectError() {
        // Re-shows the slider only after at least one selection, and not for a type-2 item that
        // isItemSelectedInMap reports.
        if (levelAdjustBar == null) {
            return;
        }
        if (!isInitialSelection) {
            if (!isItemSelectedInMap(currentGroupType, currentItem)) {
                levelAdjustBar.fadeIn();
            }
        }
    }

    private boolean isMakeupItem(FilterEffect effect) {
        int type = effect.type;
        // Types 6 to 9 inclusive; effectUpdateListener routes these to group 2.
        return type == 6
                || type == 7
                || type == 8
                || type == 9;
    }

    /**
     * 滤镜隐藏监听
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged( hidden );
        // Hiding fades the slider out; showing does not bring it back here.
        if( hidden && levelAdjustBar != null ){
            levelAdjustBar.fadeOut();
        }
    }

    /**
     * 处理Fragment结果
     *
     * @param path
     * @param newData
     */
    @Override
    public void handleFragmentResult(String path, Bundle newData) {
        super.handleFragmentResult(path, newData);
    }

    private boolean isExcludedType(int type) {
        // Types 15 and 5 are skipped by effectUpdateListener's group-1 update.
        return type == 15 || type == 5;
    }

    @Override
    public void onFilterSelected(long effectId) {
    }

}
