/*
 * Process-wide holder of the current primary and accent colors and a dark-theme flag, shared
 * through a lazily created singleton. Setters return the stored value, which lets
 * ThemePrefs.getThemeColor save and return a color in one expression.
 */
package us.renmeto.util;

public final class ThemeColors {

    private static ThemeColors instance;

    public boolean darkTheme = false;

    public final int getPrimaryColor() {
        return this.primaryColor;
    }

    /**
     * Copied from ThemePrefs.defaultThemeColor when the instance is created, so it holds the
     * resource color only if ThemePrefs was created first.
     */
    private int primaryColor = ThemePrefs.defaultThemeColor;

    public final int setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return primaryColor;
    }

    public final int getAccentColor() {
        return this.accentColor;
    }

    private int accentColor = ThemePrefs.defaultAccentColor;

    public final int setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return accentColor;
    }

    public static ThemeColors getInstance() {
        if (instance == null) {
            instance = new ThemeColors();
        }

        return instance;
    }
}
