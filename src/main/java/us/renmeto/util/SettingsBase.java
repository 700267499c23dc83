/*
 * Empty base class that ThemePrefs extends; it adds no state or behavior.
 */
package us.renmeto.util;

public class SettingsBase {
}
