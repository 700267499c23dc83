package us.renmeto.util;

/**
 * The theme styles ThemePrefs knows; DEFAULT is its starting style.
 */
public enum ThemeStyle {
    DEFAULT
}
