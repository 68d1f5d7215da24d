/*
 * Gathers the resource ids the gallery screens use into nested classes, one or more per resource
 * type, each field a copy of the matching R id. Callers refer to names such as
 * GalleryResources.Id.tv_title instead of R. The fields hold ids, not values, so each one still
 * has to go through Resources, a LayoutInflater or findViewById before use.
 */
package com.draletro.beauty.gallery;

import com.gorgeous.liteinternational.lite.R;

/**
 * The gallery screens' resource ids, by resource type (values from R).
 */
public final class GalleryResources {
    /**
     * Only static nested classes and constants live here, so the private constructor keeps the
     * class from being instantiated.
     */
    private GalleryResources() {
    }

    /**
     * Ids of view animations, in name order. AnimationUtils.loadAnimation(context, id) turns one
     * into an Animation. The video header and footer entries come in show and hide pairs, the
     * shape of the two animations FooterAnimator's constructor takes.
     */
    public static final class Anim {
        public static final int anim_down_out = R.anim.anim_down_out;
        public static final int anim_video_footer_hide = R.anim.anim_video_footer_hide;
        public static final int anim_video_footer_show = R.anim.anim_video_footer_show;
        public static final int anim_video_header_hide = R.anim.anim_video_header_hide;
        public static final int anim_video_header_show = R.anim.anim_video_header_show;
        /**
         * The fast faded in and out entries also form an in and out pair, which can serve as the
         * enter and exit animations of Activity.overridePendingTransition or of a fragment
         * transaction's setCustomAnimations.
         */
        public static final int fast_faded_in = R.anim.fast_faded_in;
        public static final int fast_faded_out = R.anim.fast_faded_out;
        public static final int foursquare_down = R.anim.foursquare_down;
        public static final int foursquare_up = R.anim.foursquare_up;
        public static final int fragment_left_in = R.anim.fragment_left_in;
        public static final int fragment_right_out = R.anim.fragment_right_out;
        public static final int push_down_out = R.anim.push_down_out;
        public static final int push_up_in = R.anim.push_up_in;
    }

    /**
     * These are color resource ids, not color values. Pass one through Resources.getColor or
     * ContextCompat.getColor first, because handing the id itself to something that expects an
     * ARGB int gives a wrong color with no error.
     */
    public static final class CommonRes {
        public static final int app_color = R.color.app_color;
        public static final int folder_item_divider = R.color.folder_item_divider;
    }

    /**
     * A dimension id. Resources.getDimensionPixelSize turns it into whole pixels for the device
     * density, so the padding it gives differs between screens.
     */
    public static final class Dimen {
        public static final int SmallPadding = R.dimen.SmallPadding;
    }

    /**
     * Drawable ids are split over three classes, Drawable, Drawable2 and Drawables, and all three
     * hold R.drawable values. A new drawable can go in any of them, and callers must name the
     * class that holds the entry.
     */
    public static final class Drawable {
        public static final int ic_video_play_small = R.drawable.ic_video_play_small;
        public static final int ic_video_stop_small = R.drawable.ic_video_stop_small;
    }

    /**
     * Drawable ids, as in Drawable. Resolve one with ContextCompat.getDrawable, or set it directly
     * with ImageView.setImageResource.
     */
    public static final class Drawable2 {
        public static final int ic_loading = R.drawable.ic_loading;
        public static final int pic_thumb_bg = R.drawable.pic_thumb_bg;
    }

    /**
     * Drawable ids again, under a third class name; see Drawable.
     */
    public static final class Drawables {
        public static final int ic_down = R.drawable.ic_down;
        public static final int ic_up = R.drawable.ic_up;
    }

    /**
     * View ids, in name order, for findViewById on an inflated view tree. findViewById returns
     * null when the tree has no view with that id, so an id has to exist in the layout it is
     * looked up in.
     */
    public static final class Id {
        public static final int btn_choose_publish_type_camera = R.id.btn_choose_publish_type_camera;
        public static final int btn_choose_publish_type_gallery = R.id.btn_choose_publish_type_gallery;
        public static final int civ_crop_image_view = R.id.civ_crop_image_view;
        public static final int container_folder_list = R.id.container_folder_list;
        public static final int folder_count = R.id.folder_count;
        public static final int folder_name = R.id.folder_name;
        public static final int folder_selected_iv = R.id.folder_selected_iv;
        public static final int folder_thumb = R.id.folder_thumb;
        public static final int gallery_footer_delete_confirm = R.id.gallery_footer_delete_confirm;
        public static final int gallery_image_footer = R.id.gallery_image_footer;
        public static final int gallery_image_goback = R.id.gallery_image_goback;
        public static final int gallery_image_header = R.id.gallery_image_header;
        public static final int gallery_image_share = R.id.gallery_image_share;
        public static final int gallery_thumb_footer = R.id.gallery_thumb_footer;
        public static final int gallery_video_conatiner = R.id.gallery_video_conatiner;
        public static final int gallery_video_footer = R.id.gallery_video_footer;
        public static final int gallery_video_goback = R.id.gallery_video_goback;
        public static final int gallery_video_header = R.id.gallery_video_header;
        public static final int gallery_video_play_btn = R.id.gallery_video_play_btn;
        public static final int gallery_video_progress = R.id.gallery_video_progress;
        public static final int gallery_video_time_begin = R.id.gallery_video_time_begin;
        public static final int gallery_video_time_end = R.id.gallery_video_time_end;
        public static final int hov_hollow_out = R.id.hov_hollow_out;
        public static final int image_previews = R.id.image_previews;
        public static final int iv_delete = R.id.iv_delete;
        public static final int iv_folder_name_arrow = R.id.iv_folder_name_arrow;
        public static final int iv_go_back = R.id.iv_go_back;
        public static final int iv_share = R.id.iv_share;
        public static final int iv_video_play_btn = R.id.iv_video_play_btn;
        public static final int ll_choose_publish_type = R.id.ll_choose_publish_type;
        public static final int media_cbx = R.id.media_cbx;
        public static final int media_cbx_clickarea = R.id.media_cbx_clickarea;
        public static final int media_delete_mask = R.id.media_delete_mask;
        public static final int media_folder_view = R.id.media_folder_view;
        public static final int media_mask = R.id.media_mask;
        public static final int media_thumb = R.id.media_thumb;
        public static final int no_thumb_photo_container = R.id.no_thumb_photo_container;
        public static final int rl_gallery_root_container = R.id.rl_gallery_root_container;
        public static final int rl_processing_cover = R.id.rl_processing_cover;
        public static final int root_view = R.id.root_view;
        public static final int thumb_preview_list_view = R.id.thumb_preview_list_view;
        public static final int tv_cancel_delete = R.id.tv_cancel_delete;
        public static final int tv_confirm_delete = R.id.tv_confirm_delete;
        public static final int tv_header = R.id.tv_header;
        public static final int tv_header_cancel = R.id.tv_header_cancel;
        public static final int tv_save_crop_result = R.id.tv_save_crop_result;
        public static final int tv_select_all = R.id.tv_select_all;
        public static final int tv_title = R.id.tv_title;
        public static final int video_mask = R.id.video_mask;
        public static final int vs_gallery_choose_publish_type = R.id.vs_gallery_choose_publish_type;
    }

    /**
     * Layout ids for LayoutInflater.inflate or Activity.setContentView. Each inflation builds a
     * new view tree, so a view found in one tree through an Id entry belongs to that tree only.
     */
    public static final class Layout {
        public static final int activity_gallery_entry = R.layout.activity_gallery_entry;
        public static final int big_pic_preview = R.layout.big_pic_preview;
        public static final int frag_gallery_video = R.layout.frag_gallery_video;
        public static final int media_crop_image = R.layout.media_crop_image;
        public static final int media_folder_preview = R.layout.media_folder_preview;
        public static final int media_folder_preview_item = R.layout.media_folder_preview_item;
        public static final int media_pager_item = R.layout.media_pager_item;
        public static final int medial_folder_item = R.layout.medial_folder_item;
    }

    /**
     * Plural string ids for Resources.getQuantityString(id, count, args), which picks the form
     * from count by the locale's plural rules; in English a count of 1 takes the one form and 3
     * the other form. count only selects the form, so when the text shows the number it must also
     * be passed among args.
     */
    public static final class Plurals {
        public static final int gallery_delete_pic = R.plurals.gallery_delete_pic;
        public static final int gallery_delete_video = R.plurals.gallery_delete_video;
        public static final int gallery_pic_limit = R.plurals.gallery_pic_limit;
        public static final int gallery_pic_or_video_limit = R.plurals.gallery_pic_or_video_limit;
        public static final int gallery_video_limit = R.plurals.gallery_video_limit;
    }

    /**
     * String ids, in name order. Resources.getString(id) gives the text, and getString(id, args)
     * fills the format arguments of strings that take any; the number and types of those arguments
     * are fixed by the string resource itself.
     */
    public static final class Strings {
        public static final int app_send = R.string.app_send;
        public static final int gallery_all_pic = R.string.gallery_all_pic;
        public static final int gallery_all_pic_and_video = R.string.gallery_all_pic_and_video;
        public static final int gallery_all_video = R.string.gallery_all_video;
        public static final int gallery_delete_one_pic = R.string.gallery_delete_one_pic;
        public static final int gallery_delete_one_video = R.string.gallery_delete_one_video;
        public static final int gallery_format_limit = R.string.gallery_format_limit;
        public static final int gallery_pic_or_video_selected = R.string.gallery_pic_or_video_selected;
        public static final int gallery_pic_selected = R.string.gallery_pic_selected;
        public static final int gallery_video_duration_limit = R.string.gallery_video_duration_limit;
        public static final int gallery_video_frame_limit = R.string.gallery_video_frame_limit;
        public static final int gallery_video_selected = R.string.gallery_video_selected;
        public static final int gallery_video_time_limit = R.string.gallery_video_time_limit;
        public static final int image_share = R.string.image_share;
        public static final int over_x_years = R.string.over_x_years;
        public static final int share_tip_no_enough_media = R.string.share_tip_no_enough_media;
        public static final int share_tip_too_many_media = R.string.share_tip_too_many_media;
        public static final int str_confirm_delete_pic_video = R.string.str_confirm_delete_pic_video;
        public static final int str_cstm_send_img_chatting = R.string.str_cstm_send_img_chatting;
        public static final int str_select_all = R.string.str_select_all;
        public static final int str_unselect_all = R.string.str_unselect_all;
        public static final int str_uploaded_avatar_failed = R.string.str_uploaded_avatar_failed;
        public static final int video_share = R.string.video_share;
        public static final int x_days = R.string.x_days;
        public static final int x_months = R.string.x_months;
        public static final int yesterday = R.string.yesterday;
    }
}
