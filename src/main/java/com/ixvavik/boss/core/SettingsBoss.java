/*
 * Static typed accessors over the preferences that SettingsManager supplies, one key per setting.
 * Reads return defaults when a key is absent: sound and music on, controller input, auto login and
 * the lol difficulty off, no cached username, and -1 for the current game. Setters store values
 * through putValue.
 */
package com.ixvavik.boss.core;

public class SettingsBoss extends SettingsManager {
    private static final String KEY_OPTIONS_SOUND = "options_sound";
    private static final String KEY_OPTIONS_MUSIC = "options_music";
    private static final String KEY_OPTIONS_CONTROLLER = "options_controller";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_CACHE_USERNAME = "cache_username";
    private static final String KEY_CURRENT_GAME = "current_game";
    private static final String KEY_DIFFICULTY_LOL = "difficulty_lol";

    public static boolean isAutoLogin() {
        return getPreferences().getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void setAutoLogin(boolean value) {
        putValue(KEY_AUTO_LOGIN, value);
    }

    public static String getCacheUsername() {
        return getPreferences().getString(KEY_CACHE_USERNAME, null);
    }

    public static void setCacheUsername(String value) {
        putValue(KEY_CACHE_USERNAME, value);
    }

    /**
     * -1 means no game is chosen; SaveGame compares this value with its slot id to set the current
     * flag in its byte form.
     */
    public static int getCurrentGame() {
        return getPreferences().getInt(KEY_CURRENT_GAME,-1);
    }

    public static void setCurrentGame(int value) {
        putValue(KEY_CURRENT_GAME, value);
    }

    /**
     * Gates the third choice in SaveGame.cycleDifficulty.
     */
    public static boolean isDifficultyLolAvailable() {
        return getPreferences().getBoolean(KEY_DIFFICULTY_LOL, false);
    }

    public static void setDifficultyLolAvailable(boolean value) {
        putValue(KEY_DIFFICULTY_LOL, value);
    }

    public static boolean isOptionSound() {
        return getPreferences().getBoolean(KEY_OPTIONS_SOUND, true);
    }

    public static void setOptionSound(boolean value) {
        putValue(KEY_OPTIONS_SOUND, value);
    }

    public static boolean isOptionMusic() {
        return getPreferences().getBoolean(KEY_OPTIONS_MUSIC, true);
    }

    public static void setOptionMusic(boolean value) {
        putValue(KEY_OPTIONS_MUSIC, value);
    }

    /**
     * Screen reads this on every input dispatch to pick the controller or touch handler.
     */
    public static boolean isOptionController() {
        return getPreferences().getBoolean(KEY_OPTIONS_CONTROLLER, false);
    }

    public static void setOptionController(boolean value) {
        putValue(KEY_OPTIONS_CONTROLLER, value);
    }

}
