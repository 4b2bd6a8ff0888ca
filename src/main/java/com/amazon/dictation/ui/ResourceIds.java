/*
 * Integer resource identifiers in two nested holders, Color2 for colors and Dimen for a fraction,
 * passed to Resources lookups by number. VoiceAnimation's constructor sets its paint color from
 * Color2.dark_foreground. Its onDraw reads Dimen.animation_distance_from_top with getFraction and
 * scales it by the view height. The lookup never uses the field names, so each value must equal
 * the identifier the packaged resource table gives that resource.
 */
package com.amazon.dictation.ui;

/**
 * Final class holding only static constants, so it is read through its nested classes and not
 * instantiated for state.
 */
public final class ResourceIds
{
    /**
     * Color identifiers for Resources.getColor. The values rise but skip numbers between some
     * entries, so a new entry cannot get its value by adding one to its neighbor; it has to match
     * the packaged table.
     */
    public static final class Color2
    {
        /**
         * Most entries come in _dark and _light pairs whose identifiers differ by one.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 2131034112;
        public static final int abc_background_cache_hint_selector_material_light = 2131034113;
        public static final int abc_input_method_navigation_guard = 2131034114;
        public static final int abc_primary_text_disable_only_material_dark = 2131034115;
        public static final int abc_primary_text_disable_only_material_light = 2131034116;
        public static final int abc_primary_text_material_dark = 2131034117;
        public static final int abc_primary_text_material_light = 2131034118;
        public static final int abc_search_url_text = 2131034119;
        public static final int abc_search_url_text_normal = 2131034120;
        public static final int abc_search_url_text_pressed = 2131034121;
        public static final int abc_search_url_text_selected = 2131034122;
        public static final int abc_secondary_text_material_dark = 2131034123;
        public static final int abc_secondary_text_material_light = 2131034124;
        public static final int accent_material_dark = 2131034125;
        public static final int accent_material_light = 2131034126;
        public static final int background_floating_material_dark = 2131034131;
        public static final int background_floating_material_light = 2131034132;
        public static final int background_material_dark = 2131034133;
        public static final int background_material_light = 2131034134;
        public static final int bright_foreground_disabled_material_dark = 2131034135;
        public static final int bright_foreground_disabled_material_light = 2131034136;
        public static final int bright_foreground_inverse_material_dark = 2131034137;
        public static final int bright_foreground_inverse_material_light = 2131034138;
        public static final int bright_foreground_material_dark = 2131034139;
        public static final int bright_foreground_material_light = 2131034140;
        public static final int button_material_dark = 2131034141;
        public static final int button_material_light = 2131034142;
        /**
         * The three color* entries are consecutive identifiers, like the pairs around them.
         */
        public static final int colorAccent = 2131034143;
        public static final int colorPrimary = 2131034144;
        public static final int colorPrimaryDark = 2131034145;
        /**
         * VoiceAnimation's constructor passes this to getColor for the default line color.
         * setForeground can replace that color later. A value that matches no packaged color makes
         * the lookup throw Resources.NotFoundException when the view is built.
         */
        public static final int dark_background = 2131034171;
        public static final int dark_foreground = 2131034172;
        public static final int dim_foreground_disabled_material_dark = 2131034173;
        public static final int dim_foreground_disabled_material_light = 2131034174;
        public static final int dim_foreground_material_dark = 2131034175;
        public static final int dim_foreground_material_light = 2131034176;
        public static final int highlighted_text_material_dark = 2131034391;
        public static final int highlighted_text_material_light = 2131034392;
        public static final int hint_foreground_material_dark = 2131034393;
        public static final int hint_foreground_material_light = 2131034394;
        public static final int link_text_material_dark = 2131034415;
        public static final int link_text_material_light = 2131034416;
        public static final int material_blue_grey_800 = 2131034417;
        public static final int material_blue_grey_900 = 2131034418;
        public static final int material_blue_grey_950 = 2131034419;
        public static final int material_deep_teal_200 = 2131034420;
        public static final int material_deep_teal_500 = 2131034421;
        public static final int primary_dark_material_dark = 2131034425;
        public static final int primary_dark_material_light = 2131034426;
        public static final int primary_material_dark = 2131034427;
        public static final int primary_material_light = 2131034428;
        public static final int primary_text_default_material_dark = 2131034429;
        public static final int primary_text_default_material_light = 2131034430;
        public static final int primary_text_disabled_material_dark = 2131034431;
        public static final int primary_text_disabled_material_light = 2131034432;
        public static final int ripple_material_dark = 2131034433;
        public static final int ripple_material_light = 2131034434;
        public static final int secondary_text_default_material_dark = 2131034435;
        public static final int secondary_text_default_material_light = 2131034436;
        public static final int secondary_text_disabled_material_dark = 2131034437;
        public static final int secondary_text_disabled_material_light = 2131034438;
        public static final int switch_thumb_disabled_material_dark = 2131034456;
        public static final int switch_thumb_disabled_material_light = 2131034457;
        public static final int switch_thumb_material_dark = 2131034458;
        public static final int switch_thumb_material_light = 2131034459;
        public static final int switch_thumb_normal_material_dark = 2131034460;
        public static final int switch_thumb_normal_material_light = 2131034461;
    }

    /**
     * Holds a value from a separate numeric range from Color2. It is read as a fraction, not as a
     * pixel size.
     */
    public static final class Dimen
    {
        /**
         * onDraw calls getFraction(id, 1, 1) and multiplies the result by the view height to place
         * the horizontal center line. Example: 0.5 on a 200 px view puts the center at 100 px.
         * This identifier must name a fraction resource for that call to succeed.
         */
        public static final int animation_distance_from_top = 2131230720;
    }

}
