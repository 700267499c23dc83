/*
 * Collects the resource ids that the us.renmeto classes use into nested holder classes, one for
 * each resource kind, so callers write AppResources.layout.x instead of reaching into the
 * generated R. Each field copies a single R id, and the class holds no logic or state beyond that.
 * Several names point at the same resource, so retargeting one R entry changes every name that
 * points at it.
 */
package us.renmeto;

import us.renmeto.app2sdappmgr.R;

/**
 * The resources the us.renmeto classes use, by the names they use them under. Each constant
 * points at the app's generated R.
 */
public final class AppResources {

    /**
     * The private constructor means no AppResources instance is ever made, and only the static
     * holders are used.
     */
    private AppResources() {
    }

    /** Layouts of the shared screens. */
    public static final class layout {
        /**
         * The Java name is camelCase while the layout is toolbar_drawer_activity, so renaming the
         * layout file only means editing the right-hand side here.
         */
        public static final int toolbarDrawerActivity = R.layout.toolbar_drawer_activity;
        public static final int fragment_recycler = R.layout.fragment_recycler;
        public static final int fragment_view_pager = R.layout.fragment_view_pager;
        public static final int drawer_list_dark = R.layout.drawer_list_dark;
        public static final int drawer_list_light = R.layout.drawer_list_light;
    }

    /** View ids those layouts carry. */
    public static final class id {
        public static final int toolbar = R.id.toolbar;
        public static final int statusBar = R.id.statusBar;
        public static final int mainContent = R.id.mainContent;
        public static final int drawerLayout = R.id.drawerLayout;
        public static final int drawerContainer = R.id.drawerContainer;
        public static final int fragmentContainer = R.id.fragmentContainer;
        public static final int cab_stub = R.id.cab_stub;
        public static final int container = R.id.container;
        public static final int recycler_view = R.id.recycler_view;
        public static final int loading_view = R.id.loading_view;
        public static final int empty_text = R.id.empty_text;
        public static final int view_pager = R.id.view_pager;
        public static final int tab_layout = R.id.tab_layout;
        public static final int tab_header = R.id.tab_header;
    }

    /** Texts: titles, the storage permission dialog, the share chooser. */
    public static final class string {
        public static final int appName = R.string.app_name;
        /**
         * settingsTitle reads R.string.menu_setting, not a string of its own name, so editing that
         * text also changes this title.
         */
        public static final int settingsTitle = R.string.menu_setting;
        public static final int theme_settings_title = R.string.theme_settings_title;
        public static final int share_via = R.string.share_via;
        public static final int permission_title = R.string.permission_title;
        public static final int permission_message = R.string.permission_message;
        public static final int permission_positive = R.string.permission_positive;
        public static final int permission_negative = R.string.permission_negative;
        public static final int permission_settings_hint = R.string.permission_settings_hint;
    }

    /** The light and dark themes and the popup themes of toolbars and the action mode bar. */
    public static final class style {
        public static final int lightTheme = R.style.light_theme;
        public static final int darkTheme = R.style.dark_theme;
        public static final int lightPopup = R.style.light_popup;
        public static final int darkPopup = R.style.dark_popup;
        /**
         * cab_popup_light and cab_popup_dark are the same styles as lightPopup and darkPopup.
         * Action mode bar popups and toolbar popups stay identical unless these two lines are
         * pointed at other styles.
         */
        public static final int cab_popup_light = R.style.light_popup;
        public static final int cab_popup_dark = R.style.dark_popup;
    }

    /** Default theme colours and screen backgrounds. */
    public static final class color {
        public static final int primary = R.color.primary;
        public static final int accent = R.color.accent;
        public static final int tab_text = R.color.tab_text;
        public static final int background_light = R.color.background_light;
        public static final int background_dark = R.color.background_dark;
    }

    /** Icons, the drawer shadow and the app icon placeholder. taskIcon and ic_close are bitmaps. */
    public static final class drawable {
        /**
         * taskIcon is the launcher icon resource, ic_launcher.
         */
        public static final int taskIcon = R.drawable.ic_launcher;
        public static final int app_icon_placeholder = R.drawable.app_icon_placeholder;
        public static final int black_semi_transparent = R.drawable.black_semi_transparent;
        public static final int ic_navigation_menu = R.drawable.ic_navigation_menu;
        public static final int ic_close = R.drawable.ic_close;
        /**
         * ic_cab_close is the same drawable as ic_close, so giving the action mode bar its own
         * close icon needs a new R entry here.
         */
        public static final int ic_cab_close = R.drawable.ic_close;
    }

    /** Activity transitions. */
    public static final class anim {
        public static final int enter = R.anim.enter;
        public static final int exit = R.anim.exit;
    }

    /** Dimensions. */
    public static final class dimen {
        public static final int cab_content_inset = R.dimen.cab_content_inset;
    }

    /** Preference screens. */
    public static final class xml {
        public static final int theme_preferences = R.xml.theme_preferences;
    }

    /** Titles of the colour dialogs. */
    public static final class picker {
        /**
         * picker is not a resource kind of its own. Its four titles are R.string entries with a
         * picker_ prefix.
         */
        public static final int themeTitle = R.string.picker_theme_title;
        public static final int accentTitle = R.string.picker_accent_title;
        public static final int customThemeTitle = R.string.picker_custom_theme_title;
        public static final int customAccentTitle = R.string.picker_custom_accent_title;
    }
}
