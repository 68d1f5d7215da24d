/*
 * Runs a photo-editing screen with two horizontal lists, filters and beauty items, whose picks are
 * applied through an EffectEngineController while a level bar sets the strength of the current
 * pick. A pick flows from an adapter listener into applyEffect, which records it in appliedEffects
 * and pushes it to the engine. Level changes are stored either in faceModeLevelStore or in a
 * per-id FaceAdjustLevels cache and then pushed as float parameters by applyEffectByType or
 * applyDeformByType. hasUnsavedChanges compares these records to enable saving, and subclasses do
 * the saving and report back through onSaveSucceeded or onSaveFailed. Listeners are added in
 * onAttach and onContentViewCreated, and removed in onDetach and onDestroyView.
 */
package com.draletro.beauty.albumimport;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.SelectableItems;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.common.config3.FaceAdjustConfigData;
import com.lemon.faceu.common.config3.FaceAdjustConfigData.FaceAdjustLevels;
import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionActionListener;
import com.lemon.faceu.openglfilter.gpuimage.filtergroup.GPUImageFilterGroup;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.albumimport.listener.ActionListener;
import com.draletro.beauty.albumimport.listener.EmptyActionListener;
import com.draletro.beauty.albumimport.listener.SelectionListener;
import com.draletro.beauty.albumimport.report.AlbumEffectReporter;
import com.draletro.beauty.albumimport.report.EffectReportUtils;
import com.draletro.beauty.albumimport.report.EffectReportListener;
import com.draletro.beauty.albumimport.task.BeautyFilterTask;
import com.draletro.beauty.albumimport.task.FilterTask;
import com.draletro.beauty.albumimport.task.TaskManager;
import com.draletro.beauty.basic.filter.FilterOptions;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.FilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterItemData;
import com.draletro.beauty.basic.filter.list.FilterListAdapter;
import com.draletro.beauty.basic.filter.looks.LooksFilterAdapter;
import com.draletro.beauty.basic.filter.looks.LooksFilterControl;
import com.draletro.beauty.basic.filter.looks.LooksFilterToggle;
import com.draletro.beauty.basic.filter.FilterPanelFragment.ItemSelectListener;
import com.draletro.beauty.effect2.FilterTextView;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.request.PromptBundleConfig;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.draletro.beauty.view.TextCheckView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract: subclasses supply startSaving and releaseResources. The tab callbacks arrive from a
 * TabSwitchListener that MutexCheckTextHelper drives when one of the two check views is picked.
 */
public abstract class GalleryFragment extends BaseFragment implements SelectionListener, AlbumEffectHost, AlbumCheckableListener, TabSelectionListener, FilterOptions {
    private static final String TAG = "GalleryFragment";
    /**
     * Listener type ids passed to the storages' addListener and removeListener; onAttach and
     * onDetach use the same pair so each registration is undone.
     */
    public static final int EFFECT_LISTENER_TYPE = 2;
    public static final int BEAUTY_LISTENER_TYPE = 2;
    /**
     * Request code for the exit prompt opened by onBackClicked; onFragmentResult matches results
     * against it.
     */
    public static final int REQUEST_CODE_EXIT = 1024;
    /**
     * Initial capacity of effectCacheMap.
     */
    public static final int INITIAL_CACHE_SIZE = 10;
    /**
     * Initial capacity of selectedEffects.
     */
    public static final int INITIAL_CACHE_SIZE_SMALL = 4;
    /**
     * Passed as the duration argument of CustomToast.makeText for the save toasts.
     */
    public static final int TOAST_LENGTH_LONG = 1;
    public static final int MODE_BEAUTY_PANEL = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterMode {
    }

    /**
     * These mode values are stored in currentMode and also used as keys in selectedEffects:
     * MODE_FILTER for the filter tab, MODE_FACE_ADJUST for the beauty tab, MODE_BEAUTY_FILTER for
     * picks made through beautyFilterListener.
     */
    public static final int MODE_FILTER = 0;
    public static final int MODE_BEAUTY = 1;
    public static final int MODE_FACE_ADJUST = 2;
    public static final int MODE_BEAUTY_FILTER = 3;

    /**
     * Read from the "file_path" argument in onContentViewCreated.
     */
    protected String filePath;

    private TextCheckView filterCheckView;
    private TextCheckView beautyCheckView;
    private ImageView backButton;

    private RecyclerView filterRecyclerView;
    private RecyclerView beautyRecyclerView;

    private View effectBarLayout;
    private ImageView saveButton;

    /**
     * Root view of the layout; input interception is switched on when saving starts and only
     * onSaveSucceeded and onSaveFailed switch it off.
     */
    private InterceptionRelativeLayout interceptionLayout;
    private RadioGroup styleRadioGroup;

    private FilterTextView filterNameView;
    protected GLSurfaceView glDecorateView;

    private FilterListAdapter filterAdapter;
    private FilterAdapter beautyAdapter;
    /**
     * Keeps the filter and beauty check views mutually exclusive and forwards the choice to
     * albumImportPresenter.
     */
    private MutexCheckTextHelper switchPresenter;

    private TabSwitchListener albumImportPresenter;

    /**
     * Both loaders are created in the init*List methods and released in onDestroy.
     */
    private FilterTask filterDataLoader;
    private BeautyFilterTask beautyDataLoader;

    private FaceModeLevelAdjustBar faceModeLevelBar;
    private TextView beautyDisableTip;
    private GestureBgLayout gestureBgLayout;


    private FilterCallbackWrapper callbackAdapter;
    /**
     * Set to callbackAdapter on the filter tab and beautyGalleryCallback on the beauty tab; the
     * fling gestures call whichever is current.
     */
    private ActionListener currentCallback;
    private EmptyActionListener beautyGalleryCallback;

    /**
     * Last item picked in the beauty list; its isSelected flag and type choose the level bar route
     * in face-adjust mode.
     */
    private FilterEffect selectedEffect;

    /**
     * FaceAdjustLevels entry for the default effect id, fetched again from effectCacheMap on each
     * beauty pick; level bar moves in face-adjust mode write into it.
     */
    private FaceAdjustLevels effectInfoCache;
    private DistortionActionListener distortionHandler;

    private TextView netRetryView;

    /**
     * Chooses the level bar route and which key of selectedEffects the bar reads.
     */
    private int currentMode;

    /**
     * When true, initialEffectId is the baseline for hasUnsavedChanges and the save report;
     * otherwise -1 is passed. Applying a filter sets it to false.
     */
    private boolean useSavedTime;

    /**
     * Set by the adapters through setSelectionEnabled; while true, onItemSelected returns early
     * and beauty picks also scroll to center.
     */
    private boolean isBusy;

    private String currentStyleTag;

    private EffectReportListener statisticsReporter = new AlbumEffectReporter();
    /**
     * Only used when useSavedTime is true.
     */
    protected long initialEffectId = -413L;
    /**
     * Appended to the style name by getStyleTag and the two style tag helpers.
     */
    public int styleIndex = -1;

    /**
     * Handed to the filter adapter as its filter config and reset to its default group on every
     * filter apply.
     */
    private LooksFilterControl filterSelection = new LooksFilterToggle();

    protected int currentTab = MODE_BEAUTY;

    protected GPUImageFilterGroupBase filterGroup = new GPUImageFilterGroup();

    /**
     * View groups for showOnly: both lists; the level bar in the bar group; the level bar and
     * disabled tip in the panel group; the retry text and effect bar in the network group.
     */
    private List<View> recyclerViews = new ArrayList<>(4);
    private List<View> beautyBarViews = new ArrayList<>(2);
    private List<View> beautyPanelViews = new ArrayList<>(2);
    private List<View> netErrorViews = new ArrayList<>(2);

    /**
     * While true, onStart selects the filter check view.
     */
    private boolean needsInit = true;
    /**
     * One FaceAdjustLevels per detail id, filled lazily by getDetailCache so edits to an id
     * survive later picks of other items.
     */
    private SparseArray<FaceAdjustLevels> effectCacheMap = new SparseArray<>(INITIAL_CACHE_SIZE);
    /**
     * Latest effect per mode key or per detail code; the level bar, updateLevelBar and the save
     * report read it.
     */
    private SparseArray<FilterEffect> selectedEffects = new SparseArray<>(INITIAL_CACHE_SIZE_SMALL);
    /**
     * Levels keyed by a string id plus a type, with per-key defaults used for the bar's hint mark.
     */
    private EffectParamStore faceModeLevelStore = new EffectParamStore();
    /**
     * Effects that went through applyEffect, keyed by detail code so a newer pick of the same
     * detail replaces the older one; hasUnsavedChanges compares it.
     */
    private SparseArray<FilterEffect> appliedEffects = new SparseArray<>();

    /**
     * Storage callbacks are posted to uiHandler, so the adapter updates run there. filterAdapter
     * and beautyAdapter are null-checked because this listener is registered in onAttach, before
     * the adapters exist.
     * Effects that are missing or of an excluded type are ignored.
     */
    private LongKeyCache.Listener effectChangeListener = new LongKeyCache.Listener() {
        // Only effectId is read; the lookup happens inside the posted runnable, so it sees the
        // storage as it is when the runnable runs.
        @Override
        public void onChanged(int listenerType, final long effectId, long oldId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterEffect newEffect = AppCore.getInstance().getFilterStorageV2().getEffectById(effectId);
                    if (newEffect == null) {
                        return;
                    }
                    if (isExcludedType(newEffect)) {
                        return;
                    }

                    if (filterAdapter != null) {
                        filterAdapter.selectById(effectId);
                        filterAdapter.notifyDataSetChanged();
                    }
                    if (beautyAdapter != null) {
                        beautyAdapter.updateEffect(newEffect, beautyRecyclerView.isAnimating());
                    }
                }
            });
        }
    };

    /**
     * Added and removed with the effect storage alongside effectChangeListener; its callback does
     * nothing.
     */
    private LongKeyCache.Listener noopListener = new LongKeyCache.Listener() {
        @Override
        public void onChanged(int listenerType, long effectId, long oldId) {

        }
    };

    private ItemSelectListener filterItemListener = new ItemSelectListener() {

        @Override
        public void onItemSelected(long effectId, int position) {

        }

        @Override
        public void onEditRequested(int position) {

        }

        // Filter pick: the bar leaves two-way mode, position 0 hides the bar while any other
        // position first unloads engine effect 15 and shows it, then the level for the effect id
        // (type 5) is shown and the effect is applied. Storing under MODE_FILTER lets the level
        // bar and updateLevelBar find it on the filter tab.
        @Override
        public void onFilterApplied(int position, long effectId, FilterEffect effect) {
            faceModeLevelBar.setIsTwoWayMode(false);
            filterSelection.useDefaultGroup();
            updateStyleTag(effect.getType());

            // Centers the picked item in the filter list; see scrollToCenter for the arithmetic.
            scrollToCenter(filterRecyclerView, position);
            if (position != 0) {
                cameraMiddleware.unloadEffect(15);
                faceModeLevelBar.setVisibility(View.VISIBLE);
            } else {
                faceModeLevelBar.setVisibility(View.GONE);
            }
            notifyFilterSwitch(effect.getDisplayName(), AppCore.getInstance().getContext().getString(R.string.str_filter));

            // Type 5 is used as the level type for every filter pick here, whatever the effect's
            // own type.
            faceModeLevelBar.setLevelHint(true, faceModeLevelStore.getDefault(String.valueOf(effect.getEffectId()), 5));
            faceModeLevelBar.setFaceModelLevel(faceModeLevelStore.get(String.valueOf(effect.getEffectId()), 5));
            applyEffect(effect);
            selectedEffects.put(MODE_FILTER, effect);

            currentStyleTag = getInternalTag(5);
            // A fresh filter pick drops the initialEffectId baseline before the save button is
            // rechecked.
            useSavedTime = false;
            updateSaveButton();
        }

        @Override
        public void onFilterChanged(FilterEffect effect) {
            // Only reports the change; applying happens in onFilterApplied.
            statisticsReporter.reportFilter(effect.getEffectId(), effect.getDisplayName());
        }
    };

    protected EffectEngineController cameraMiddleware = new EffectEngineController(AppCore.getInstance().getContext());

    /**
     * Identity mapping used wherever a level type is passed to faceModeLevelStore.
     */
    int getType(int type) {
        return type;
    }

    /**
     * Picks set two-way mode for centered items, load hint and level from faceModeLevelStore,
     * apply the effect, and store it under MODE_BEAUTY_FILTER.
     */
    private BaseFilterAdapter.FilterItemListener beautyFilterListener = new BaseFilterAdapter.FilterItemListener() {
        @Override
        public void onEffectSelected(int position, long effectId, FilterEffect effect, long t) {
            faceModeLevelBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem((int) effect.getEffectId()));
            faceModeLevelBar.setLevelHint(true, faceModeLevelStore.getDefault(String.valueOf(effect.getEffectId()), getType(effect.getType())));
            faceModeLevelBar.setFaceModelLevel(faceModeLevelStore.get(String.valueOf(effect.getEffectId()), getType(effect.getType())));

            applyEffect(effect);
            // Ids found among the values of the detail type map get no level bar; all other picks
            // show it.
            if (FilterConfig.getDetailTypeMap().containsValue((int) effect.getEffectId())) {
                faceModeLevelBar.setVisibility(View.GONE);
            } else {
                faceModeLevelBar.setVisibility(View.VISIBLE);
            }

            updateSaveButton();
            selectedEffects.put(MODE_BEAUTY_FILTER, effect);
            updateStyleTag(effect.getType());
        }

        @Override
        public void onItemSelected(int position, long effectId, SelectableItems bindData) {
            if (isBusy) {
                return;
            }
        }

        @Override
        public void onEffectRemoved(FilterEffect effect) {
            statisticsReporter.reportRepair(effect.getEffectId(), effect.getDisplayName());
        }

        @Override
        public void setSelectionEnabled(boolean busy) {
            // The adapter toggles this around its own busy phases; onItemSelected checks it.
            isBusy = busy;
        }

        @Override
        public void onPositionChanged(int position) {

        }

        @Override
        public void onPositionCleared(int position) {

        }

        // A null effect leaves the bar's visibility as it was.
        @Override
        public void onEffectUpdated(long effectId, FilterEffect effect) {
            if (effect != null) {
                if (FilterConfig.getDetailTypeMap().containsValue((int) effect.getEffectId())){
                    faceModeLevelBar.setVisibility(View.GONE);
                }else {
                    faceModeLevelBar.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Listener of the beauty list adapter built by createBeautyAdapter; its picks feed
     * selectedEffect and the per-detail slots of selectedEffects.
     */
    private BaseFilterAdapter.FilterItemListener beautyItemListener = new BaseFilterAdapter.FilterItemListener() {
        @Override
        public void onEffectSelected(int position, long effectId, FilterEffect effect, long t) {
            // Comes from the beauty loader's extras, or 0 when it has none; effectInfoCache is
            // looked up under this id.
            long defaultId = getDefaultEffectId();
            // While busy, the picked item is centered here because onItemSelected returns early
            // and does no scrolling.
            if (isBusy) {
                scrollToCenter(beautyRecyclerView, position);
            }

            faceModeLevelBar.setVisibility(View.VISIBLE);
            selectedEffect = effect;
            // Reloaded on each pick so the level bar writes go to the cache entry of the default
            // id.
            effectInfoCache = getDetailCache((int) defaultId);
            faceModeLevelBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem((int) effect.getEffectId()));
            // Same three routes as the level bar: face-adjust with a selected item shows its
            // cached level without applying anything; type 4 shows slot 90001 and applies;
            // anything else reads faceModeLevelStore and applies.
            if (currentMode == MODE_FACE_ADJUST && selectedEffect != null && selectedEffect.isSelected) {
                faceModeLevelBar.setLevelHint(true, effectInfoCache.getCenterDefault((int) effect.getEffectId()));
                faceModeLevelBar.setFaceModelLevel(effectInfoCache.getLevel((int) effect.getEffectId()));

            } else if (selectedEffect != null && selectedEffect.type == 4) {
                faceModeLevelBar.setLevelHint(true, FaceAdjustConfigData.getCenterDefault(90001));
                faceModeLevelBar.setFaceModelLevel(effectInfoCache.getLevel(90001));
                applyEffect(effect);
            } else if (effect != null) {
                faceModeLevelBar.setLevelHint(true, faceModeLevelStore.getDefault(String.valueOf(effect.getEffectId()), getType(effect.getType())));
                faceModeLevelBar.setFaceModelLevel(faceModeLevelStore.get(String.valueOf(effect.getEffectId()), getType(effect.getType())));
                applyEffect(effect);
            }

            updateStyleTag(effect.getType());
            // Keyed by detail code so each detail kind keeps its own latest pick, which the save
            // report reads.
            selectedEffects.put(BeautyDetailUtils.detailIdToCode(effect.getDetailType()), effect);
        }

        @Override
        public void onItemSelected(int position, long effectId, SelectableItems bindData) {
            if (isBusy) {
                return;
            }
            // The adapter must bind FilterItemData here, or the cast throws.
            FilterItemData data = (FilterItemData) bindData;
            scrollToFilteredItem(position, effectId, data, beautyRecyclerView);
        }

        @Override
        public void onEffectRemoved(FilterEffect effect) {
            // Reports the removed item under its detail name and id.
            statisticsReporter.reportFinetuning(BeautyDetailUtils.getDetailName(effect), String.valueOf(effect.getEffectId()), effect.getEffectId());
        }

        @Override
        public void setSelectionEnabled(boolean busy) {
            isBusy = busy;
        }

        @Override
        public void onPositionChanged(int position) {

        }

        @Override
        public void onPositionCleared(int position) {

        }

        @Override
        public void onEffectUpdated(long effectId, FilterEffect effect) {

        }
    };

    /**
     * When the first child of the group is picked, scrolls the list to the item before it.
     */
    private void scrollToFilteredItem(final int position, long effectId, FilterItemData data, final RecyclerView recyclerView) {
        // The children list must not be empty, since its first entry is read.
        List<FilterEffect> list = data.getChildren();
        list.size();
        // Example: picking the first child of a group at position 5 scrolls to position 4 after 60
        // ms, so the entry before the group comes into view.
        if (effectId == list.get(0).effectId.longValue()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(recyclerView, position - 1);
                }
            }, 60L);
        }
    }

    /**
     * The level bar has three routes. In face-adjust mode with a selected item, the level goes
     * into effectInfoCache under that item's id and only its deform parameter is pushed. For a
     * type 4 item, the level goes into slot 90001 and the whole eye deform set is reapplied.
     * Otherwise, the level is stored in faceModeLevelStore under the effect id (prefixed with the
     * style name for type 15) and type.
     * onLevelStop repeats this and also refreshes the save button.
     */
    private FaceModeLevelAdjustBar.OnLevelChangeListener levelChangeListener = new FaceModeLevelAdjustBar.OnLevelChangeListener() {
        @Override
        public void onLevelChanged(int level) {
            if (currentMode == MODE_FACE_ADJUST && selectedEffect != null && selectedEffect.isSelected) {
                // The distortion handler is optional; when set, it hears the level before the
                // cache is written.
                if (distortionHandler != null) {
                    distortionHandler.onAction((int) selectedEffect.getEffectId(), level);
                }
                effectInfoCache.setLevel((int) selectedEffect.getEffectId(), level);
                applyDeformByType((int) selectedEffect.getEffectId(), level);
            } else if (currentMode == MODE_FACE_ADJUST && selectedEffect != null && selectedEffect.type == 4) {
                if (distortionHandler != null) {
                    distortionHandler.onAction(90001, level);
                }
                effectInfoCache.setLevel(90001, level);
                applyEffectByType(4, (int) getDefaultEffectId());
            } else {
                FilterEffect effect;
                // On the filter tab this reads the effect stored under MODE_FILTER; in face-adjust
                // mode without a selected item, it reads selectedEffect itself.
                if (currentMode == MODE_FACE_ADJUST && selectedEffect != null) {
                    effect = selectedEffect;
                } else {
                    effect = selectedEffects.get(currentMode);
                }
                if (effect != null) {
                    // Example: effect id 12 of type 3 at level 70 stores 70 under "12" and type 3;
                    // applyEffectByType(3, 12) then reads that key and sets Internal_Beauty. For
                    // type 15 the key gets the style name prefix, e.g. "Sytle_Makeup12", matching
                    // what applyEffectByType reads.
                    faceModeLevelStore.put(effect.getType() == 15 ? getStyleName() + effect.getEffectId() : String.valueOf(effect.getEffectId()), effect.getType(), level);
                    applyEffectByType(effect.getType(), (int) effect.getEffectId());
                }
            }
            faceModeLevelBar.setTextVisible(View.VISIBLE);
        }

        @Override
        public void onLevelTouchEnd() {

        }

        @Override
        public void onLevelStop(int level) {
            // Same writes as onLevelChanged for the final level of the drag.
            if (currentMode == MODE_FACE_ADJUST && selectedEffect != null && selectedEffect.isSelected) {
                if (distortionHandler != null) {
                    distortionHandler.onAction((int) selectedEffect.getEffectId(), level);
                }
                effectInfoCache.setLevel((int) selectedEffect.getEffectId(), level);
                applyDeformByType((int) selectedEffect.getEffectId(), level);
            } else if (currentMode == MODE_FACE_ADJUST && selectedEffect != null && selectedEffect.type == 4) {
                if (distortionHandler != null) {
                    distortionHandler.onAction(90001, level);
                }
                effectInfoCache.setLevel(90001, level);
                applyEffectByType(4, (int) getDefaultEffectId());
            } else {
                FilterEffect effect;
                if (currentMode == MODE_FACE_ADJUST && selectedEffect != null) {
                    effect = selectedEffect;
                } else {
                    effect = selectedEffects.get(currentMode);
                }
                if (effect != null) {
                    faceModeLevelStore.put(effect.getType() == 15 ? getStyleName() + effect.getEffectId() : String.valueOf(effect.getEffectId()), effect.getType(), level);
                    applyEffectByType(effect.getType(), (int) effect.getEffectId());
                }
            }
            faceModeLevelBar.setTextVisible(View.VISIBLE);
            // The save button is refreshed only when the drag stops, not on each step.
            updateSaveButton();
        }
    };

    /**
     * A left fling confirms and a right fling dismisses through currentCallback: on the filter tab
     * that moves the filter selection forward or back, on the beauty tab the empty listener takes
     * it.
     */
    private GestureBgLayout.GestureListener gestureListener = new AbstractGestureListener() {
        @Override
        public void onFlingLeft() {
            currentCallback.onConfirm();
        }

        @Override
        public void onFlingRight() {
            currentCallback.onDismiss();
        }
    };

    EventListener filterSwitchListener = new EventListener() {
        //滤镜切换事件监听器
        @Override
        public boolean onEvent(EventData data) {
            // Events posted on the "FilterSwitchEvent" key are cast to FilterSwitchEvent.
            final FilterSwitchEvent switchEvent = (FilterSwitchEvent) data;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (filterNameView != null) {
                        filterNameView.showFilterAndGroupName(switchEvent.filterName, switchEvent.groupName, switchEvent.direction);
                    }
                }
            });
            // Returning false leaves the event for other listeners. The name is shown on
            // mainHandler.
            return false;
        }
    };

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run first, since every later step uses the fields it sets.
        initViews(view);
        beautyBarViews.add(faceModeLevelBar);

        // Saving stays disabled until updateSaveButton finds a change.
        saveButton.setEnabled(false);
        beautyPanelViews.add(faceModeLevelBar);
        beautyPanelViews.add(beautyDisableTip);
        // getArguments must be non-null here; a missing "file_path" leaves filePath null.
        filePath = getArguments().getString("file_path");
        recyclerViews.add(filterRecyclerView);
        recyclerViews.add(beautyRecyclerView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        netErrorViews.add(netRetryView);
        netErrorViews.add(effectBarLayout);

        // Loading is reloaded before the lists are built; setView at the end makes this fragment
        // receive setToggled.
        TaskManager.getInstance().reload();
        initFilterList();
        initBeautyList();

        faceModeLevelBar.setOnLevelChangeListener(levelChangeListener);
        gestureBgLayout.setGestureLsn(gestureListener);

        // Must follow initFilterList, because the wrapper keeps the filter adapter given to it.
        callbackAdapter = new FilterCallbackWrapper(filterAdapter);
        beautyGalleryCallback = new EmptyActionListener();

        albumImportPresenter = new TabSwitchListener(this);
        switchPresenter = new MutexCheckTextHelper(albumImportPresenter);
        switchPresenter.addView(filterCheckView);
        switchPresenter.addView(beautyCheckView);

        EventBus.getInstance().addListener("FilterSwitchEvent", filterSwitchListener);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is blocked before saving starts so no edits land while the save runs.
                interceptionLayout.setIntercept(true);
                startSaving();
            }
        });

        netRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries loading; setToggled later switches between the retry text and the effect
                // bar.
                TaskManager.getInstance().load();
            }
        });

        // Replaces the reporter created at field initialization.
        statisticsReporter = new AlbumEffectReporter();
        TaskManager.getInstance().setView(this);
    }

    private void initViews(View view) {
        // The layout's root must be an InterceptionRelativeLayout or this cast throws.
        interceptionLayout = (InterceptionRelativeLayout) view;
        glDecorateView = (GLSurfaceView) view.findViewById(R.id.gl_decorate_picture);
        filterCheckView = (TextCheckView) view.findViewById(R.id.tv_filter);
        beautyCheckView = (TextCheckView) view.findViewById(R.id.tv_beauty);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        saveButton = (ImageView) view.findViewById(R.id.btn_save);
        faceModeLevelBar = (FaceModeLevelAdjustBar) view.findViewById(R.id.gallery_facemodeleveladjustbar);
        filterNameView = (FilterTextView) view.findViewById(R.id.tv_choose_filter_filter_name);
        filterRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_filter);
        beautyRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_beauty);
        styleRadioGroup = (RadioGroup) view.findViewById(R.id.style_radio_group);
        gestureBgLayout = (GestureBgLayout) view.findViewById(R.id.gallery_gesturebglayout);
        beautyDisableTip = (TextView) view.findViewById(R.id.tip_beautymakeups_disable);
        netRetryView = (TextView) view.findViewById(R.id.tv_net_retry);
        effectBarLayout = view.findViewById(R.id.flayout_effect_bar);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_gallery;
    }

    @Override
    protected void onPageResumed() {
        super.onPageResumed();
        // The host activity must be a FuActivity for the fullscreen call.
        Activity activity = getActivity();
        if (activity != null) {
            FuActivity.setFullscreen((FuActivity) activity);
        }
    }

    /**
     * With unsaved changes, an exit prompt opens and the result is handled in onFragmentResult;
     * otherwise the screen closes at once and a "return" edit option is reported.
     */
    private void onBackClicked() {
        if (hasUnsavedChanges()) {
            PromptBundleConfig config = new PromptBundleConfig();
            config.setContent(getString(R.string.str_tips_edit_exit));
            config.setPositive(getString(R.string.str_conform_sure));
            config.setCancelText(getString(R.string.str_cancel));
            config.setNeedAnim(false);
            startFragmentRequest(REQUEST_CODE_EXIT, config);
            return;
        }
        onFinish();
        statisticsReporter.reportEditOption(EffectReportUtils.createEditParams("return").getMap());
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle args, Bundle request) {
        super.onFragmentResult(requestCode, resultCode, args, request);
        if (REQUEST_CODE_EXIT == requestCode) {
            // -1 is Activity.RESULT_OK: the exit is confirmed, so the screen closes and both the
            // return option and the choice are reported; any other result only reports the
            // declined choice.
            if (-1 == resultCode) {
                onFinish();
                statisticsReporter.reportEditOption(EffectReportUtils.createEditParams("return").getMap());
                statisticsReporter.reportChoice(true);
            } else {
                statisticsReporter.reportChoice(false);
            }
        }
    }

    protected void onFinish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    protected abstract void startSaving();

    /**
     * Reports selectedEffects, the face cache and the level store with the same baseline rule as
     * hasUnsavedChanges; the toast and finish need an attached activity, but interception is
     * cleared either way.
     */
    protected void onSaveSucceeded() {
        statisticsReporter.reportEditOption(
                EffectReportUtils.buildReportParams(
                        selectedEffects, effectInfoCache, faceModeLevelStore,
                        useSavedTime ? initialEffectId : -1L)
        );
        FragmentActivity activity = getActivity();
        if (activity != null) {
            CustomToast.makeText(activity,
                    AppCore.getInstance().getContext().getString(R.string.str_save_file_success),
                    TOAST_LENGTH_LONG
            ).show();
            onFinish();
        }
        interceptionLayout.setIntercept(false);

    }

    /**
     * Shows the failure toast when attached and unblocks input so the user can retry.
     */
    protected void onSaveFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            CustomToast.makeText(activity,
                    AppCore.getInstance().getContext().getString(R.string.str_save_failed),
                    TOAST_LENGTH_LONG
            ).show();
        }
        interceptionLayout.setIntercept(false);
    }

    protected abstract void releaseResources();

    /**
     * The event listener is removed before subclasses release their resources.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().removeListener("FilterSwitchEvent", filterSwitchListener);
        releaseResources();
    }

    @Override
    public void onStart() {
        // The first tab selection happens here, after onContentViewCreated has built the switch
        // helper.
        super.onStart();
        if (needsInit) {
            switchPresenter.init(R.id.tv_filter);
        }
        onFragmentStarted();
    }

    /**
     * The page is its activity's only page (the activity marks it in screen), so it becomes visible
     * once started.
     */
    private void onFragmentStarted() {
        setFragmentVisible();
    }

    /**
     * Releases the loaders created in onContentViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        beautyDataLoader.release();
        filterDataLoader.release();
    }

    private void initBeautyList() {
        beautyRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        beautyAdapter = createBeautyAdapter();
        beautyAdapter.setRefreshOnLoad(false);
        // Removing the item animator keeps updates without change animations.
        beautyAdapter.setDisplayMode(1);
        beautyRecyclerView.setAdapter(beautyAdapter);
        beautyRecyclerView.setAnimation(null);
        beautyRecyclerView.setItemAnimator(null);

        // The loader's extras later supply getDefaultEffectId.
        beautyDataLoader = new BeautyFilterTask(1L, beautyAdapter, getActivity(), this);
        beautyDataLoader.init();
    }

    /**
     * Goes straight to the engine without recording in appliedEffects, so it does not count toward
     * hasUnsavedChanges.
     */
    @Override
    public void notifySelected(FilterEffect filterEffect) {
        cameraMiddleware.applyEffect(filterEffect);
    }

    private void initFilterList() {
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = createFilterAdapter();
        filterAdapter.setForceEnabled(true);
        filterAdapter.setDisplayMode(1);
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.setAnimation(null);

        filterAdapter.setFilterConfig(filterSelection);
        // With nothing selected, the adapter falls back to its first item.
        filterAdapter.setSelectFirstOnEmpty(true);

        filterDataLoader = new FilterTask(3L, filterAdapter);
        filterDataLoader.init();
    }

    private BaseFilterAdapter createBeautyBaseAdapter() {
        return new com.draletro.beauty.basic.filter.beautyfilter.adapter.FilterListAdapter(getContext(), beautyFilterListener);
    }

    /**
     * Adapter for the beauty list, wired to beautyItemListener.
     */
    @NonNull
    private FilterAdapter createBeautyAdapter() {
        return new FilterAdapter(getContext(), beautyItemListener);
    }

    private FilterListAdapter createFilterAdapter() {
        return new LooksFilterAdapter(
                getContext(), filterItemListener,  null
        );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppCore.getInstance().getFilterStorageV2().addListener(EFFECT_LISTENER_TYPE, effectChangeListener);
        AppCore.getInstance().getEffectStorageV1().addListener(BEAUTY_LISTENER_TYPE, noopListener);
    }

    @Override
    public void onDetach() {
        // Removes the same listener pair registered in onAttach.
        super.onDetach();
        AppCore.getInstance().getFilterStorageV2().removeListener(EFFECT_LISTENER_TYPE, effectChangeListener);
        AppCore.getInstance().getEffectStorageV1().removeListener(BEAUTY_LISTENER_TYPE, noopListener);
    }

    /**
     * 判断是否需要剔除特效类型
     *
     * @param effect 特效
     * @return true:剔除
     */
    private boolean isExcludedType(FilterEffect effect) {
        int type = effect.type;
        return type == 6 ||
                type == 7 |
                        type == 8 ||
                type == 9;
    }

    /**
     * Shows the filter list and routes flings to the filter adapter. The bar is hidden when
     * nothing is selected, the first item is selected, or the item is not selectable.
     */
    @Override
    public void onFilterTabSelected() {
        currentCallback = callbackAdapter;
        showOnly(recyclerViews, filterRecyclerView);
        showOnly(beautyPanelViews, faceModeLevelBar);
        showOnly(beautyBarViews, faceModeLevelBar);
        // currentMode must be set before updateLevelBar so later bar moves take the filter route.
        currentMode = MODE_FILTER;
        if (filterAdapter.isNothingSelected()
                || filterAdapter.getSelectedPosition() == 0
                || !filterAdapter.isItemSelectable()) {
            faceModeLevelBar.setVisibility(View.GONE);
        } else {
            faceModeLevelBar.setVisibility(View.VISIBLE);
        }
        statisticsReporter.reportFilterOption();
        updateLevelBar(MODE_FILTER);
    }

    /**
     * Loads the bar's hint, level and two-way mode for a mode key: a selected face-adjust item
     * reads effectInfoCache under its id, a type 4 selectedEffect reads slot 90001, else the
     * effect stored under the key reads faceModeLevelStore. Nothing changes when none of these
     * match.
     */
    private void updateLevelBar(int index) {
        FilterEffect effect = selectedEffects.get(index);
        if (index == MODE_FACE_ADJUST && selectedEffect != null && selectedEffect.isSelected) {
            faceModeLevelBar.setLevelHint(true, effectInfoCache.getCenterDefault((int) selectedEffect.getEffectId()));
            faceModeLevelBar.setFaceModelLevel(effectInfoCache.getLevel((int) selectedEffect.getEffectId()));
            faceModeLevelBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem((int) selectedEffect.getEffectId()));

        } else if (selectedEffect != null && selectedEffect.type == 4) {
            faceModeLevelBar.setLevelHint(true, FaceAdjustConfigData.getCenterDefault(90001));
            faceModeLevelBar.setFaceModelLevel(effectInfoCache.getLevel(90001));
            faceModeLevelBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem((int) selectedEffect.getEffectId()));

        } else if (effect != null) {
            faceModeLevelBar.setLevelHint(true, faceModeLevelStore.getDefault(String.valueOf(effect.getEffectId()), getType(effect.getType())));
            faceModeLevelBar.setFaceModelLevel(faceModeLevelStore.get(String.valueOf(effect.getEffectId()), getType(effect.getType())));
            faceModeLevelBar.setIsTwoWayMode(FaceAdjustConfigData.isCenteredItem((int) effect.getEffectId()));
        }
        // The style tag moves only when the mode has a stored effect.
        if (effect != null) {
            currentStyleTag = getInternalTag(effect.getType());
        }
    }

    @Override
    public void onBeautyTabSelected() {
        // Beauty flings go to the empty listener, and the bar appears only after a beauty item has
        // been picked.
        currentCallback = beautyGalleryCallback;
        showOnly(recyclerViews, beautyRecyclerView);
        showOnly(beautyPanelViews, faceModeLevelBar);
        showOnly(beautyBarViews, faceModeLevelBar);
        currentMode = MODE_FACE_ADJUST;
        if (selectedEffect == null) {
            faceModeLevelBar.setVisibility(View.GONE);
        } else {
            faceModeLevelBar.setVisibility(View.VISIBLE);
        }
        statisticsReporter.reportFinetuningOption();
        updateLevelBar(MODE_FACE_ADJUST);
    }

    /**
     * Shows target and hides every other view in the list; views outside the list are untouched.
     * Off the main thread the change is posted to mainHandler so views are only touched on the UI
     * thread.
     */
    private void showOnly(final List<View> views, final View target) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (View view : views) {
                    if (view == target) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled like the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClicked();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The record in appliedEffects is what hasUnsavedChanges compares; applyEffectDirect skips it.
     */
    public void applyEffect(FilterEffect effect) {
        appliedEffects.put(BeautyDetailUtils.detailIdToCode(effect.getDetailType()), effect);
        cameraMiddleware.applyEffect(effect);
    }

    /**
     * 直接设置滤镜,不记录管理
     */
    public void applyEffectDirect(FilterEffect effect) {
        cameraMiddleware.applyEffect(effect);
    }

    /**
     * Assumes all items share the first child's width. Example: width 100, position 3, scrolled
     * 150 gives item center 300 + 50 - 150 = 200; a 600-wide list has center 300, so it scrolls by
     * -100. With no children, nothing happens.
     */
    public void scrollToCenter(final RecyclerView recyclerView, int position) {
        if (recyclerView != null) {
            if (recyclerView.getChildAt(0) != null) {
                View itemView = recyclerView.getChildAt(0);
                int itemWidth = itemView.getWidth();
                int offsetWidth =
                        position * itemWidth + itemWidth / 2 - getCenterOffset((LinearLayoutManager) recyclerView.getLayoutManager());
                int offSetToCenterOfView = recyclerView.getWidth() / 2;
                if (offsetWidth != offSetToCenterOfView) {
                    int bias = offsetWidth - offSetToCenterOfView;
                    recyclerView.smoothScrollBy(bias, 0);
                }
            }
        }
    }

    /**
     * Scroll distance from the list start, assuming equal item widths: first visible item 2 of
     * width 100 with left -30 gives 200 + 30 = 230. Needs a laid-out first visible item.
     */
    public int getCenterOffset(LinearLayoutManager manager) {
        final int firstVisibleItemIndex = manager.findFirstVisibleItemPosition();
        View firstItem = manager.findViewByPosition(firstVisibleItemIndex);
        return firstVisibleItemIndex * firstItem.getWidth() - firstItem.getLeft();
    }

    /**
     * Uses the same baseline rule as the save report: initialEffectId only when useSavedTime is
     * true, otherwise -1.
     */
    public boolean hasUnsavedChanges() {
        return EffectReportUtils.hasChangedEffects(
                appliedEffects,
                effectInfoCache,
                faceModeLevelStore,
                useSavedTime ? initialEffectId : -1L
        );
    }

    @Override
    public void setToggled(boolean toggleEffectTab) {
        // True shows the effect bar and hides the retry text; false does the reverse.
        if (toggleEffectTab) {
            showOnly(netErrorViews, effectBarLayout);
        } else {
            showOnly(netErrorViews, netRetryView);
        }
    }

    private void updateSaveButton() {
        saveButton.setEnabled(hasUnsavedChanges());
    }

    private void notifyFilterSwitch(String name, String type) {
        // The event takes the type first and then the name; filterSwitchListener receives it and
        // shows both.
        EventBus.getInstance().post(new FilterSwitchEvent(type, name));
    }

    private void updateStyleTag(int type) {
        currentStyleTag = getInternalTag(type);
    }

    private String getStyleName() {
        // The checked radio button picks the prefix used for style level keys.
        return styleRadioGroup.getCheckedRadioButtonId() == R.id.radio_beauty ? "Sytle_Makeup" : "Sytle_Filter";
    }

    @NonNull
    public String getStyleTag() {
        return getStyleName() + styleIndex;
    }

    private String getFilterStyleTag() {
        return "Sytle_Filter" + styleIndex;
    }

    private String getMakeupStyleTag() {
        return "Sytle_Makeup" + styleIndex;
    }

    /**
     * Maps confirm to the adapter's next item and dismiss to its previous one.
     */
    private static class FilterCallbackWrapper implements ActionListener {

        private com.draletro.beauty.basic.filter.BaseFilterAdapter delegate;

        public FilterCallbackWrapper(com.draletro.beauty.basic.filter.BaseFilterAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onConfirm() {
            delegate.selectNext();
        }

        @Override
        public void onDismiss() {
            delegate.selectPrevious();
        }
    }

    @Override
    public void setDistortionFilter(DistortionActionListener listenerWrapper) {
        // Called by the level bar before levels are written, when set.
        distortionHandler = listenerWrapper;
    }


    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isDistortionActive() {
        return false;
    }

    @Override
    public FaceAdjustLevels getDistortionParam(int detailTypeId) {
        // Returns the same cached instance the level bar writes into.
        return getDetailCache(detailTypeId);
    }

    /**
     * Creates the default config for an id on first use and keeps it, so later calls return the
     * same object with its edits.
     */
    private FaceAdjustLevels getDetailCache(int detailTypeId) {
        FaceAdjustLevels energy = effectCacheMap.get(detailTypeId);
        if (energy == null) {
            energy = FaceAdjustConfigData.getDefaultConfig(detailTypeId);
            effectCacheMap.put(detailTypeId, energy);
        }
        return energy;
    }

    @Override
    public void setDistortionActive(boolean active) {

    }

    private long getDefaultEffectId() {
        // Reads the entry for 90001 from the loader's extras; without extras the id is 0.
        long wholeEffectId = beautyDataLoader.getExtras() != null ?
                beautyDataLoader.getExtras().get(Long.valueOf(90001L)).longValue() : 0L;
        return wholeEffectId;
    }

    public void onItemChanged(long effectId) {
    }

    /**
     * Example: with items 2 to 6 visible, position 4 is child 2; scrolling by that child's left
     * edge brings item 4 to the list's start. Positions at or before the first visible one, or
     * past the last, use smoothScrollToPosition.
     */
    public void scrollToPosition(RecyclerView recyclerView, int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        Logger.i(TAG, "firstItem lastItem " + firstItem + "  " + lastItem);
        if (position <= firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int index = position - firstItem;
            int left = recyclerView.getChildAt(index).getLeft();
            recyclerView.smoothScrollBy(left, 0);
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    protected void applyEffectByType(int type, int id) {
        // A type of -1 is logged and nothing is applied.
        if (type == -1) {
            Logger.e(TAG, "EffectInfo can't obtainDetailId!!");
            return;
        }
        // Type 15 sets both style parameters from keys that carry the style prefix, the same keys
        // the level bar writes.
        if (type == 15) {
            int makeupValue = faceModeLevelStore.get("Sytle_Makeup" + id, type);
            cameraMiddleware.setFloatParam("Sytle_Makeup", makeupValue);

            int filterValue = faceModeLevelStore.get("Sytle_Filter" + id, type);
            cameraMiddleware.setFloatParam("Sytle_Filter", filterValue);
        } else if (type == 4) {
            applyEyeDeform(id);
        } else {
            // Known types map to one engine tag and use the plain id as key: type 13 with id 7
            // reads key "7" and sets Internal_Complexion. Unknown types leave the tag null and do
            // nothing.
            String tag = null;
            switch (type) {
                case 3:
                    tag = "Internal_Beauty";
                    break;
                case 18:
                    tag = "Internal_WhiteningFilter";
                    break;
                case 13:
                    tag = "Internal_Complexion";
                    break;
                case 7:
                    tag = "Internal_Blusher";
                    break;
                case 6:
                    tag = "Internal_Lips";
                    break;
                case 9:
                    tag = "Internal_Features";
                    break;
                case 8:
                    tag = "Internal_Brow";
                    break;
                case 14:
                    tag = "Internal_LegDistortion";
                    break;
                case 5:
                    tag = "Internal_Filter";
                    break;
                default:
                    break;
            }
            if (!StringUtils.isEmpty(tag)) {
                int value = faceModeLevelStore.get("" + id, type);
                cameraMiddleware.setFloatParam(tag, value);
            }
        }
    }

    private String getInternalTag(int type) {
        return "Internal_Filter";
    }

    /**
     * Pushes all fourteen deform levels of the cached entry for this id at once, so a change to
     * one is sent along with the rest.
     */
    private void applyEyeDeform(long id) {
        FaceAdjustLevels energy = getDetailCache((int) id);
        cameraMiddleware.setFloatParam("Internal_Deform_Eye", energy.bigEyeLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_Face", energy.thinFaceLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_Chin", energy.jawLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_Nose", energy.thinNoseLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_Forehead", energy.foreheadLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_CutFace", energy.cutFaceLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_SmallFace", energy.smallFaceLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_MovNose", energy.longNoseLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_ZoomMouth", energy.mouthLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_CornerEye", energy.eyeCornersLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_MouthCorner", energy.mouthCornersLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_Zoom_Cheekbone", energy.thinCheekBoneLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_Zoom_Jawbone", energy.thinMandibleLevel);
        cameraMiddleware.setFloatParam("Internal_Deform_MovMouth", energy.shrunkLevel);
    }

    /**
     * Maps a single deform id to its engine tag and sends the raw level: 90004 with level 40 sets
     * Internal_Deform_Eye to 40. Unknown ids are ignored.
     */
    protected void applyDeformByType(int type, int value) {
        String tag = null;
        switch (type) {
            case 90004:
                tag = "Internal_Deform_Eye";
                break;
            case 90007:
                tag = "Internal_Deform_Forehead";
                break;
            case 90006:
                tag = "Internal_Deform_Chin";
                break;
            case 90002:
                tag = "Internal_Deform_CutFace";
                break;
            case 90001:
                tag = "Internal_Deform_Face";
                break;
            case 90008:
                tag = "Internal_Deform_MovNose";
                break;
            case 90014:
                tag = "Internal_Deform_MovMouth";
                break;
            case 90005:
                tag = "Internal_Deform_Nose";
                break;
            case 90003:
                tag = "Internal_Deform_SmallFace";
                break;
            case 90012:
                tag = "Internal_Deform_Zoom_Cheekbone";
                break;
            case 90013:
                tag = "Internal_Deform_Zoom_Jawbone";
                break;
            case 90010:
                tag = "Internal_Deform_MouthCorner";
                break;
            case 90011:
                tag = "Internal_Deform_CornerEye";
                break;
            case 90009:
                tag = "Internal_Deform_ZoomMouth";
                break;
            default:
                tag = null;
                break;
        }
        if (!TextUtils.isEmpty(tag)) {
            cameraMiddleware.setFloatParam(tag, value);
        }
    }
}
