/*
 * Exposes resource ids as static final fields grouped by resource kind. Each nested class is read
 * on its own: there is no shared state and no call order. A field is set once, when its nested
 * class is initialized, and cannot change afterwards. The int[] fields point at the very arrays
 * held by the R fields they read, because assigning an array copies only the reference. An equal
 * name in holders of different kinds does not mean an equal value:
 * StateIds.f_downloaded_toggle_all reads an id, while LayoutResources.f_downloaded_toggle_all
 * reads a layout.
 */
package amazon.fluid;

/**
 * The widget library's resource ids under the names its code reads them by: R's nested classes
 * and their aliases (StateIds = id, PresentationStyles = attr, Strings and StringResources = string,
 * ...). Every field is the generated {@link R}'s value, so all names of one resource agree.
 */
public final class AppResources {
    /**
     * Private and empty, so AppResources itself is never instantiated and only its nested classes
     * carry values.
     */
    private AppResources() {
    }

    /**
     * View ids for the f_state_ badges and the volume slider. Every f_state_ entry here is
     * repeated in StateIds with the same R.id source, so id.f_state_alert and
     * StateIds.f_state_alert hold the same int and either may be used.
     */
    public static final class id {
        public static final int f_state_action_progress = R.id.f_state_action_progress;
        public static final int f_state_alert = R.id.f_state_alert;
        public static final int f_state_audible = R.id.f_state_audible;
        public static final int f_state_cancel = R.id.f_state_cancel;
        public static final int f_state_content_progress = R.id.f_state_content_progress;
        public static final int f_state_count = R.id.f_state_count;
        public static final int f_state_downloaded = R.id.f_state_downloaded;
        public static final int f_state_hd = R.id.f_state_hd;
        public static final int f_state_keep = R.id.f_state_keep;
        public static final int f_state_new = R.id.f_state_new;
        public static final int f_state_play = R.id.f_state_play;
        public static final int f_state_prime = R.id.f_state_prime;
        public static final int f_state_published_date = R.id.f_state_published_date;
        public static final int f_state_queued = R.id.f_state_queued;
        public static final int f_state_read = R.id.f_state_read;
        public static final int f_state_readable = R.id.f_state_readable;
        public static final int f_state_ready_now = R.id.f_state_ready_now;
        public static final int f_state_ready_to_use = R.id.f_state_ready_to_use;
        public static final int f_state_retry = R.id.f_state_retry;
        public static final int f_state_sample = R.id.f_state_sample;
        public static final int f_state_saved = R.id.f_state_saved;
        public static final int f_state_selected = R.id.f_state_selected;
        /**
         * The three volume entries are in id only and not in StateIds, so code that reads them
         * must go through this class.
         */
        public static final int f_volume_max_indicator = R.id.f_volume_max_indicator;
        public static final int f_volume_mute_indicator = R.id.f_volume_mute_indicator;
        public static final int volume_vertical_seekbar = R.id.volume_vertical_seekbar;
    }

    /**
     * View ids under a second name. It holds the same f_state_ ids as id, plus backdrop, the three
     * badge containers, the row image and the two downloaded-toggle ids, none of which id has.
     */
    public static final class StateIds {
        public static final int backdrop = R.id.backdrop;
        /**
         * Reads R.id, not R.layout. This field and LayoutResources.f_downloaded_toggle_all share a
         * name but come from different resource tables, so their values need not match and neither
         * can stand in for the other.
         */
        public static final int f_downloaded_toggle_all = R.id.f_downloaded_toggle_all;
        public static final int f_downloaded_toggle_downloaded = R.id.f_downloaded_toggle_downloaded;
        /**
         * The primary, secondary and tertiary badge container ids are listed alphabetically, not
         * in any order the code keeps.
         */
        public static final int f_primary_badge_container = R.id.f_primary_badge_container;
        public static final int f_row_image = R.id.f_row_image;
        public static final int f_secondary_badge_container = R.id.f_secondary_badge_container;
        public static final int f_state_action_progress = R.id.f_state_action_progress;
        public static final int f_state_alert = R.id.f_state_alert;
        public static final int f_state_audible = R.id.f_state_audible;
        public static final int f_state_cancel = R.id.f_state_cancel;
        public static final int f_state_content_progress = R.id.f_state_content_progress;
        public static final int f_state_count = R.id.f_state_count;
        public static final int f_state_downloaded = R.id.f_state_downloaded;
        public static final int f_state_hd = R.id.f_state_hd;
        public static final int f_state_keep = R.id.f_state_keep;
        public static final int f_state_new = R.id.f_state_new;
        public static final int f_state_play = R.id.f_state_play;
        public static final int f_state_prime = R.id.f_state_prime;
        public static final int f_state_published_date = R.id.f_state_published_date;
        public static final int f_state_queued = R.id.f_state_queued;
        public static final int f_state_read = R.id.f_state_read;
        public static final int f_state_readable = R.id.f_state_readable;
        public static final int f_state_ready_now = R.id.f_state_ready_now;
        public static final int f_state_ready_to_use = R.id.f_state_ready_to_use;
        public static final int f_state_retry = R.id.f_state_retry;
        public static final int f_state_sample = R.id.f_state_sample;
        public static final int f_state_saved = R.id.f_state_saved;
        public static final int f_state_selected = R.id.f_state_selected;
        public static final int f_tertiary_badge_container = R.id.f_tertiary_badge_container;
    }

    /**
     * Attribute ids read from R.attr. An attribute names a slot in a theme or style, not a style
     * itself, so a caller resolves it through a theme to reach the style it points at.
     */
    public static final class attr {
        public static final int f_alertPresentationStyle = R.attr.f_alertPresentationStyle;
        public static final int f_audiblePresentationStyle = R.attr.f_audiblePresentationStyle;
        public static final int f_cancelPresentationStyle = R.attr.f_cancelPresentationStyle;
        public static final int f_contentProgressPresentationStyle = R.attr.f_contentProgressPresentationStyle;
        public static final int f_countPresentationStyle = R.attr.f_countPresentationStyle;
        public static final int f_downloadedPresentationStyle = R.attr.f_downloadedPresentationStyle;
        public static final int f_hdPresentationStyle = R.attr.f_hdPresentationStyle;
        /**
         * f_immersionPresentationStyle, f_sashTextPresentationStyle and f_volumeButtonStyle appear
         * in attr only, not in PresentationStyles, so a lookup by either class name must use the
         * class that has the entry.
         */
        public static final int f_immersionPresentationStyle = R.attr.f_immersionPresentationStyle;
        public static final int f_playPresentationStyle = R.attr.f_playPresentationStyle;
        public static final int f_primePresentationStyle = R.attr.f_primePresentationStyle;
        public static final int f_progressPresentationStyle = R.attr.f_progressPresentationStyle;
        public static final int f_publishedDatePresentationStyle = R.attr.f_publishedDatePresentationStyle;
        public static final int f_readablePresentationStyle = R.attr.f_readablePresentationStyle;
        public static final int f_readyNowPresentationStyle = R.attr.f_readyNowPresentationStyle;
        public static final int f_readyToUsePresentationStyle = R.attr.f_readyToUsePresentationStyle;
        public static final int f_retryPresentationStyle = R.attr.f_retryPresentationStyle;
        public static final int f_sashPresentationStyle = R.attr.f_sashPresentationStyle;
        public static final int f_sashTextPresentationStyle = R.attr.f_sashTextPresentationStyle;
        public static final int f_selectedPresentationStyle = R.attr.f_selectedPresentationStyle;
        public static final int f_volumeButtonStyle = R.attr.f_volumeButtonStyle;
    }

    /**
     * Also R.attr values. It overlaps attr for most PresentationStyle names and adds further
     * attributes such as f_contentProgressDrawable, f_scrim_color and the f_market ones. Despite
     * their names these are attribute ids, not drawable or color ids, so they must be resolved
     * through a theme before a drawable or color can be loaded from them.
     */
    public static final class PresentationStyles {
        public static final int f_alertPresentationStyle = R.attr.f_alertPresentationStyle;
        /**
         * An attribute id like the rest: the drawable it refers to is whatever the current theme
         * sets for this attribute, not a fixed resource.
         */
        public static final int f_audibleAndContentProgressDrawable = R.attr.f_audibleAndContentProgressDrawable;
        public static final int f_audiblePresentationStyle = R.attr.f_audiblePresentationStyle;
        public static final int f_cancelPresentationStyle = R.attr.f_cancelPresentationStyle;
        public static final int f_contentProgressDrawable = R.attr.f_contentProgressDrawable;
        public static final int f_contentProgressPresentationStyle = R.attr.f_contentProgressPresentationStyle;
        public static final int f_countPresentationStyle = R.attr.f_countPresentationStyle;
        /**
         * The four f_coverStateContainer entries are attribute ids as well. This class only
         * supplies the ids and holds no default values for them.
         */
        public static final int f_coverStateContainerCornerRoundingMode = R.attr.f_coverStateContainerCornerRoundingMode;
        public static final int f_coverStateContainerRoundedCornerRadius = R.attr.f_coverStateContainerRoundedCornerRadius;
        public static final int f_coverStateContainerStyle = R.attr.f_coverStateContainerStyle;
        public static final int f_coverStateContainerUseRoundedCorners = R.attr.f_coverStateContainerUseRoundedCorners;
        public static final int f_downloadedPresentationStyle = R.attr.f_downloadedPresentationStyle;
        public static final int f_downloadedToggleStyle = R.attr.f_downloadedToggleStyle;
        public static final int f_floatingActionButtonRippleDarken = R.attr.f_floatingActionButtonRippleDarken;
        public static final int f_floatingActionButtonRippleLighten = R.attr.f_floatingActionButtonRippleLighten;
        public static final int f_floatingActionButtonStyle = R.attr.f_floatingActionButtonStyle;
        public static final int f_hdPresentationStyle = R.attr.f_hdPresentationStyle;
        /**
         * Each of the four f_market fields is just an attribute id, and nothing in this class
         * chooses among them.
         */
        public static final int f_marketDefault = R.attr.f_marketDefault;
        public static final int f_marketFrance = R.attr.f_marketFrance;
        public static final int f_marketJapan = R.attr.f_marketJapan;
        public static final int f_marketSpain = R.attr.f_marketSpain;
        public static final int f_playPresentationStyle = R.attr.f_playPresentationStyle;
        public static final int f_primePresentationStyle = R.attr.f_primePresentationStyle;
        public static final int f_progressPresentationStyle = R.attr.f_progressPresentationStyle;
        public static final int f_publishedDatePresentationStyle = R.attr.f_publishedDatePresentationStyle;
        public static final int f_readableAndContentProgressDrawable = R.attr.f_readableAndContentProgressDrawable;
        public static final int f_readablePresentationStyle = R.attr.f_readablePresentationStyle;
        public static final int f_readyNowPresentationIconStyle = R.attr.f_readyNowPresentationIconStyle;
        public static final int f_readyNowPresentationStyle = R.attr.f_readyNowPresentationStyle;
        public static final int f_readyNowPresentationTextStyle = R.attr.f_readyNowPresentationTextStyle;
        public static final int f_readyToUsePresentationStyle = R.attr.f_readyToUsePresentationStyle;
        public static final int f_retryPresentationStyle = R.attr.f_retryPresentationStyle;
        public static final int f_rowStateContainerStyle = R.attr.f_rowStateContainerStyle;
        public static final int f_sashPresentationStyle = R.attr.f_sashPresentationStyle;
        /**
         * Named in snake case, unlike its camel-case neighbours, but still an R.attr value read
         * the same way.
         */
        public static final int f_scrim_color = R.attr.f_scrim_color;
        public static final int f_selectableGridItemBackground = R.attr.f_selectableGridItemBackground;
        public static final int f_selectedPresentationStyle = R.attr.f_selectedPresentationStyle;
    }

    /**
     * String resource ids for the f_state_container_ labels. Strings repeats all seven with the
     * same sources, so string.f_state_container_new and Strings.f_state_container_new are equal.
     */
    public static final class string {
        public static final int f_state_container_keep = R.string.f_state_container_keep;
        public static final int f_state_container_new = R.string.f_state_container_new;
        /**
         * A string resource id, not the text. The text is loaded through Resources, so the sign
         * shown can differ by locale.
         */
        public static final int f_state_container_percent_sign = R.string.f_state_container_percent_sign;
        public static final int f_state_container_queued = R.string.f_state_container_queued;
        public static final int f_state_container_read = R.string.f_state_container_read;
        public static final int f_state_container_sample = R.string.f_state_container_sample;
        public static final int f_state_container_saved = R.string.f_state_container_saved;
    }

    /**
     * A superset of string: the same seven f_state_container_ ids plus the state utterance ids,
     * f_ready_now_state_text and f_multiple_focusable_select_item.
     */
    public static final class Strings {
        public static final int f_audible_state_utterance = R.string.f_audible_state_utterance;
        public static final int f_multiple_focusable_select_item = R.string.f_multiple_focusable_select_item;
        /**
         * The two prime utterances with es and fr in their names are separate string ids, next to
         * the plain f_prime_state_utterance. This class holds no logic picking among the three.
         */
        public static final int f_prime_es_state_utterance = R.string.f_prime_es_state_utterance;
        public static final int f_prime_fr_state_utterance = R.string.f_prime_fr_state_utterance;
        public static final int f_prime_state_utterance = R.string.f_prime_state_utterance;
        public static final int f_readable_state_utterance = R.string.f_readable_state_utterance;
        public static final int f_ready_now_state_text = R.string.f_ready_now_state_text;
        public static final int f_ready_to_use_state_utterance = R.string.f_ready_to_use_state_utterance;
        public static final int f_state_container_keep = R.string.f_state_container_keep;
        public static final int f_state_container_new = R.string.f_state_container_new;
        public static final int f_state_container_percent_sign = R.string.f_state_container_percent_sign;
        public static final int f_state_container_queued = R.string.f_state_container_queued;
        public static final int f_state_container_read = R.string.f_state_container_read;
        public static final int f_state_container_sample = R.string.f_state_container_sample;
        public static final int f_state_container_saved = R.string.f_state_container_saved;
    }

    /**
     * More string ids, kept apart from Strings. f_multiple_focusable_select_option and
     * f_multiple_focusable_select_row each read their own R.string field, distinct from
     * Strings.f_multiple_focusable_select_item.
     */
    public static final class StringResources {
        public static final int f_floating_action_button_default_content_description = R.string.f_floating_action_button_default_content_description;
        public static final int f_multiple_focusable_select_option = R.string.f_multiple_focusable_select_option;
        public static final int f_multiple_focusable_select_row = R.string.f_multiple_focusable_select_row;
    }

    /**
     * dimen and DimenResources share no names, so each dimension can be reached through one holder
     * only.
     */
    public static final class dimen {
        public static final int f_fab_focus_stroke_width = R.dimen.f_fab_focus_stroke_width;
    }

    public static final class DimenResources {
        /**
         * A dimension resource id. The pixel value comes from Resources at run time and depends on
         * the device's display.
         */
        public static final int f_cover_state_container_corner_radius = R.dimen.f_cover_state_container_corner_radius;
        public static final int f_preferenceListPaddingTop = R.dimen.f_preferenceListPaddingTop;
    }

    /**
     * integer and IntegerResources each hold only f_fab_disabled_alpha, read from the same
     * R.integer field, so the two are interchangeable.
     */
    public static final class integer {
        public static final int f_fab_disabled_alpha = R.integer.f_fab_disabled_alpha;
    }

    public static final class IntegerResources {
        public static final int f_fab_disabled_alpha = R.integer.f_fab_disabled_alpha;
    }

    /**
     * Color resource ids for the floating action button. These are R.color ids, so getting the
     * actual color value still takes a Resources or Context lookup.
     */
    public static final class color {
        public static final int f_fab_focus_outline = R.color.f_fab_focus_outline;
        public static final int f_fab_hover_darken = R.color.f_fab_hover_darken;
        public static final int f_fab_hover_lighten = R.color.f_fab_hover_lighten;
        public static final int f_fab_pressed_darken = R.color.f_fab_pressed_darken;
        public static final int f_fab_pressed_lighten = R.color.f_fab_pressed_lighten;
        public static final int f_fab_shadow_end_color = R.color.f_fab_shadow_end_color;
        public static final int f_fab_shadow_start_color = R.color.f_fab_shadow_start_color;
    }

    /**
     * layout holds the volume popup layout and LayoutResources holds the two downloaded-toggle
     * layouts. Neither repeats the other's names.
     */
    public static final class layout {
        public static final int f_volume_slider_popup = R.layout.f_volume_slider_popup;
    }

    public static final class LayoutResources {
        public static final int f_downloaded_toggle_all = R.layout.f_downloaded_toggle_all;
        public static final int f_downloaded_toggle_downloaded = R.layout.f_downloaded_toggle_downloaded;
    }

    /**
     * Drawable resource ids. They differ from attribute ids such as
     * PresentationStyles.f_floatingActionButtonRippleDarken, which name attributes rather than
     * drawables.
     */
    public static final class Drawables {
        public static final int f_fab_background_darken_dark = R.drawable.f_fab_background_darken_dark;
        public static final int f_fab_background_lighten_dark = R.drawable.f_fab_background_lighten_dark;
    }

    public static final class ArrayResources {
        /**
         * An array resource id, not the array itself. Its items are read through Resources at run
         * time.
         */
        public static final int f_badgeZOrder = R.array.f_badgeZOrder;
    }

    public static final class Styles {
        /**
         * A style resource id that names a style directly, unlike the attr ids above, which reach
         * a style only through a theme.
         */
        public static final int Widget_Fluid_CoverStateContainer = R.style.Widget_Fluid_CoverStateContainer;
    }

    /**
     * Styleable arrays and their indexes, following Android's generated styleable layout. Each
     * int[] lists the attributes a view reads together. Each int after it is the position of one
     * attribute within the array whose name it extends.
     */
    public static final class styleable {
        /**
         * Holds the same array object as R.styleable.f_AnchorLayout, since only the reference is
         * copied, so writing into either array changes both.
         */
        public static final int[] f_AnchorLayout = R.styleable.f_AnchorLayout;
        /**
         * An index, not an attribute id. It picks the android:layout_height slot from values
         * obtained with f_AnchorLayout, so it means something only alongside that array.
         */
        public static final int f_AnchorLayout_android_layout_height = R.styleable.f_AnchorLayout_android_layout_height;
        public static final int f_AnchorLayout_android_layout_marginBottom = R.styleable.f_AnchorLayout_android_layout_marginBottom;
        public static final int f_AnchorLayout_android_layout_marginEnd = R.styleable.f_AnchorLayout_android_layout_marginEnd;
        public static final int f_AnchorLayout_android_layout_marginLeft = R.styleable.f_AnchorLayout_android_layout_marginLeft;
        public static final int f_AnchorLayout_android_layout_marginRight = R.styleable.f_AnchorLayout_android_layout_marginRight;
        public static final int f_AnchorLayout_android_layout_marginStart = R.styleable.f_AnchorLayout_android_layout_marginStart;
        public static final int f_AnchorLayout_android_layout_marginTop = R.styleable.f_AnchorLayout_android_layout_marginTop;
        public static final int f_AnchorLayout_android_layout_width = R.styleable.f_AnchorLayout_android_layout_width;
        public static final int f_AnchorLayout_f_layout_horizontalAlignment = R.styleable.f_AnchorLayout_f_layout_horizontalAlignment;
        public static final int f_AnchorLayout_f_layout_verticalAlignment = R.styleable.f_AnchorLayout_f_layout_verticalAlignment;
        /**
         * The two f_ToggleGroup indexes that follow are positions within this array and are used
         * only with it.
         */
        public static final int[] f_ToggleGroup = R.styleable.f_ToggleGroup;
        public static final int f_ToggleGroup_android_checkedButton = R.styleable.f_ToggleGroup_android_checkedButton;
        public static final int f_ToggleGroup_android_orientation = R.styleable.f_ToggleGroup_android_orientation;
        /**
         * The six f_VolumeButton indexes that follow are positions within this array, not within
         * the f_AnchorLayout or f_ToggleGroup arrays.
         */
        public static final int[] f_VolumeButton = R.styleable.f_VolumeButton;
        public static final int f_VolumeButton_android_height = R.styleable.f_VolumeButton_android_height;
        public static final int f_VolumeButton_f_highDrawable = R.styleable.f_VolumeButton_f_highDrawable;
        public static final int f_VolumeButton_f_lowDrawable = R.styleable.f_VolumeButton_f_lowDrawable;
        public static final int f_VolumeButton_f_mediumDrawable = R.styleable.f_VolumeButton_f_mediumDrawable;
        public static final int f_VolumeButton_f_muteDrawable = R.styleable.f_VolumeButton_f_muteDrawable;
        public static final int f_VolumeButton_f_popupBackground = R.styleable.f_VolumeButton_f_popupBackground;
    }

    /**
     * More styleable arrays and indexes. None of their names overlap with styleable, so each
     * styleable belongs to exactly one holder.
     */
    public static final class StyleableResources {
        public static final int[] f_BadgedRowPresentation = R.styleable.f_BadgedRowPresentation;
        public static final int f_BadgedRowPresentation_android_layout_height = R.styleable.f_BadgedRowPresentation_android_layout_height;
        public static final int f_BadgedRowPresentation_android_layout_width = R.styleable.f_BadgedRowPresentation_android_layout_width;
        public static final int f_BadgedRowPresentation_f_layout_anchorRegion = R.styleable.f_BadgedRowPresentation_f_layout_anchorRegion;
        public static final int[] f_DownloadedToggle = R.styleable.f_DownloadedToggle;
        /**
         * Shares the attribute name android_enabled with f_FloatingActionButton_android_enabled,
         * but each is a position in its own array, so one cannot index the other's array.
         */
        public static final int f_DownloadedToggle_android_enabled = R.styleable.f_DownloadedToggle_android_enabled;
        public static final int f_DownloadedToggle_f_layoutAllToggleButton = R.styleable.f_DownloadedToggle_f_layoutAllToggleButton;
        public static final int f_DownloadedToggle_f_layoutDownloadedToggleButton = R.styleable.f_DownloadedToggle_f_layoutDownloadedToggleButton;
        public static final int[] f_FloatingActionButton = R.styleable.f_FloatingActionButton;
        public static final int f_FloatingActionButton_android_enabled = R.styleable.f_FloatingActionButton_android_enabled;
        public static final int f_FloatingActionButton_android_icon = R.styleable.f_FloatingActionButton_android_icon;
        public static final int f_FloatingActionButton_f_circleColor = R.styleable.f_FloatingActionButton_f_circleColor;
        public static final int f_FloatingActionButton_f_diameter = R.styleable.f_FloatingActionButton_f_diameter;
        public static final int f_FloatingActionButton_f_fabElevation = R.styleable.f_FloatingActionButton_f_fabElevation;
        public static final int f_FloatingActionButton_f_iconHeight = R.styleable.f_FloatingActionButton_f_iconHeight;
        public static final int f_FloatingActionButton_f_iconWidth = R.styleable.f_FloatingActionButton_f_iconWidth;
    }
}
