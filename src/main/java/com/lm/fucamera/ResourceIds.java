/*
 * Groups integer resource identifiers into nested constant-holder classes, one per kind: styleable
 * attributes, styles, strings, layouts, integers, view ids, drawables, dimensions, colors,
 * booleans and attributes. No class here can be instantiated, so code reads the constants
 * statically. Attr is the one holder with structure: its two int arrays are filled once in a
 * static initializer, and the int constants beside them are positions into those arrays, not
 * identifiers. Every plain int field is a compile-time constant, so Java inlines its value into
 * the code that reads it, and a changed value only reaches callers after they are recompiled.
 */
package com.lm.fucamera;

public final class ResourceIds {
    /**
     * The private constructor keeps this outer class a pure namespace, and each nested holder
     * repeats the same pattern.
     */
    private
    ResourceIds()
    {
    }

    /**
     * Index constants pair with the arrays by name prefix: FontFamilyFont_* index FontFamilyFont
     * and FontFamily_* index FontFamily. An index constant must match the slot the static block
     * fills, or a lookup reads the wrong entry.
     */
    public static final class Attr
    {
        /**
         * Filled by the static block from fontFamilyIds, its six entries equal the six
         * fontProvider* values in FontAttr, in the same order.
         */
        public static final int[] FontFamily;
        /**
         * The android_* indexes are not declared in slot order: android_font is 0,
         * android_fontWeight is 1 and android_fontStyle is 2, so go by the number, not the listing
         * order.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
         * Slots 3 to 5 hold the same values as FontAttr.font, FontAttr.fontStyle and
         * FontAttr.fontWeight, so FontFamilyFont_fontWeight = 5 reads fontFamilyFontIds[5], which
         * equals FontAttr.fontWeight.
         */
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * Assigned only in the static block below, and because it is final it must be set exactly
         * once there.
         */
        public static final int[] FontFamilyFont;
        /**
         * Worked example: FontFamily_fontProviderQuery = 5 selects fontFamilyIds[5], the same
         * value as FontAttr.fontProviderQuery, and indexes 0 to 5 follow FontAttr's fontProvider*
         * order from Authority to Query.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private Attr()
        {
        }

        /**
         * Runs once, when Attr is first initialized and before any read of the arrays. Each array
         * is built in a local and published to its final field only once it is complete. Both
         * arrays have length 6, which fits the highest index constant of 5.
         */
        static
        {
            int[] fontFamilyFontIds = new int[6];
            fontFamilyFontIds[0] = 16844082;
            fontFamilyFontIds[1] = 16844083;
            fontFamilyFontIds[2] = 16844095;
            // The last three slots repeat FontAttr.font, fontStyle and fontWeight, so changing one
            // side without the other makes the two classes disagree.
            fontFamilyFontIds[3] = 2130903215;
            fontFamilyFontIds[4] = 2130903223;
            fontFamilyFontIds[5] = 2130903224;
            FontFamilyFont = fontFamilyFontIds;
            int[] fontFamilyIds = new int[6];
            // Entries follow FontAttr's fontProvider* values in declaration order, Authority
            // through Query.
            fontFamilyIds[0] = 2130903217;
            fontFamilyIds[1] = 2130903218;
            fontFamilyIds[2] = 2130903219;
            fontFamilyIds[3] = 2130903220;
            fontFamilyIds[4] = 2130903221;
            fontFamilyIds[5] = 2130903222;
            FontFamily = fontFamilyIds;
        }
    }

    /**
     * Style identifiers; the two Widget_ entries are kept in this holder even though they are not
     * TextAppearance names.
     */
    public static final class TextAppearance
    {
        public static final int TextAppearance_Compat_Notification = 2131689722;
        public static final int TextAppearance_Compat_Notification_Info = 2131689723;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689724;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689725;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689726;
        public static final int TextAppearance_Compat_Notification_Media = 2131689727;
        public static final int TextAppearance_Compat_Notification_Time = 2131689728;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689729;
        public static final int TextAppearance_Compat_Notification_Title = 2131689730;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689731;
        public static final int Widget_Compat_NotificationActionContainer = 2131689850;
        public static final int Widget_Compat_NotificationActionText = 2131689851;

        private TextAppearance()
        {
        }
    }

    public static final class StringRes
    {
        public static final int app_name = 2131623967;
        public static final int status_bar_notification_info_overflow = 2131624072;

        private StringRes()
        {
        }
    }

    public static final class LayoutRes
    {
        public static final int notification_action = 2131361970;
        public static final int notification_action_tombstone = 2131361971;
        public static final int notification_media_action = 2131361972;
        public static final int notification_media_cancel_action = 2131361973;
        public static final int notification_template_big_media = 2131361974;
        public static final int notification_template_big_media_custom = 2131361975;
        public static final int notification_template_big_media_narrow = 2131361976;
        public static final int notification_template_big_media_narrow_custom = 2131361977;
        public static final int notification_template_custom_big = 2131361978;
        public static final int notification_template_icon_group = 2131361979;
        public static final int notification_template_lines_media = 2131361980;
        public static final int notification_template_media = 2131361981;
        public static final int notification_template_media_custom = 2131361982;
        public static final int notification_template_part_chronometer = 2131361983;
        public static final int notification_template_part_time = 2131361984;

        private LayoutRes()
        {
        }
    }

    public static final class IntegerRes
    {
        public static final int cancel_button_image_alpha = 2131296261;
        public static final int status_bar_notification_info_maxnum = 2131296266;

        private IntegerRes()
        {
        }
    }

    /**
     * View identifiers, used directly as values and not as positions into an array like the Attr
     * indexes.
     */
    public static final class Id
    {
        public static final int action0 = 2131230729;
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int async = 2131230757;
        public static final int blocking = 2131230769;
        public static final int cancel_action = 2131230836;
        public static final int chronometer = 2131230847;
        public static final int end_padder = 2131230879;
        public static final int forever = 2131230926;
        public static final int icon = 2131230955;
        public static final int icon_group = 2131230956;
        public static final int info = 2131230966;
        public static final int italic = 2131230968;
        public static final int line1 = 2131231079;
        public static final int line3 = 2131231080;
        public static final int media_actions = 2131231112;
        public static final int normal = 2131231139;
        public static final int notification_background = 2131231140;
        public static final int notification_main_column = 2131231141;
        public static final int notification_main_column_container = 2131231142;
        public static final int right_icon = 2131231197;
        public static final int right_side = 2131231198;
        public static final int status_bar_latest_event_content = 2131231353;
        public static final int text = 2131231370;
        public static final int text2 = 2131231371;
        public static final int time = 2131231386;
        public static final int title = 2131231389;

        private Id()
        {
        }
    }

    public static final class DrawableRes
    {
        public static final int notification_action_background = 2131165576;
        public static final int notification_bg = 2131165577;
        public static final int notification_bg_low = 2131165578;
        public static final int notification_bg_low_normal = 2131165579;
        public static final int notification_bg_low_pressed = 2131165580;
        public static final int notification_bg_normal = 2131165581;
        public static final int notification_bg_normal_pressed = 2131165582;
        public static final int notification_icon_background = 2131165583;
        public static final int notification_template_icon_bg = 2131165584;
        public static final int notification_template_icon_low_bg = 2131165585;
        public static final int notification_tile_bg = 2131165586;
        public static final int notify_panel_notification_icon_bg = 2131165589;

        private DrawableRes()
        {
        }
    }

    public static final class DimenRes
    {
        public static final int compat_button_inset_horizontal_material = 2131099736;
        public static final int compat_button_inset_vertical_material = 2131099737;
        public static final int compat_button_padding_horizontal_material = 2131099738;
        public static final int compat_button_padding_vertical_material = 2131099739;
        public static final int compat_control_corner_material = 2131099740;
        public static final int notification_action_icon_size = 2131099809;
        public static final int notification_action_text_size = 2131099810;
        public static final int notification_big_circle_margin = 2131099811;
        public static final int notification_content_margin_start = 2131099812;
        public static final int notification_large_icon_height = 2131099813;
        public static final int notification_large_icon_width = 2131099814;
        public static final int notification_main_column_padding_top = 2131099815;
        public static final int notification_media_narrow_margin = 2131099816;
        public static final int notification_right_icon_size = 2131099817;
        public static final int notification_right_side_padding_top = 2131099818;
        public static final int notification_small_icon_background_padding = 2131099819;
        public static final int notification_small_icon_size_as_large = 2131099820;
        public static final int notification_subtext_size = 2131099821;
        public static final int notification_top_pad = 2131099822;
        public static final int notification_top_pad_large_text = 2131099823;

        private DimenRes()
        {
        }
    }

    public static final class ColorRes
    {
        public static final int notification_action_color_filter = 2131034239;
        public static final int notification_icon_bg_color = 2131034240;
        public static final int notification_material_background_media_default_color = 2131034241;
        public static final int primary_text_default_material_dark = 2131034253;
        public static final int ripple_material_light = 2131034265;
        public static final int secondary_text_default_material_dark = 2131034266;
        public static final int secondary_text_default_material_light = 2131034267;

        private ColorRes()
        {
        }
    }

    public static final class BoolRes
    {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private BoolRes()
        {
        }
    }

    /**
     * Holds as named constants the same values stored inside Attr's arrays, so both must change
     * together.
     */
    public static final class FontAttr
    {
        public static final int font = 2130903215;
        public static final int fontProviderAuthority = 2130903217;
        public static final int fontProviderCerts = 2130903218;
        public static final int fontProviderFetchStrategy = 2130903219;
        public static final int fontProviderFetchTimeout = 2130903220;
        public static final int fontProviderPackage = 2130903221;
        public static final int fontProviderQuery = 2130903222;
        public static final int fontStyle = 2130903223;
        public static final int fontWeight = 2130903224;

        private FontAttr()
        {
        }
    }
}
