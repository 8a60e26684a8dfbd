package com.lanravo.util;

/**
 * Configurable game settings with their keys and default values
 */
public enum GameSetting {

    /**
     * Whether cash tournaments are enabled
     */
    CASH_ENABLED("cash.enabled","false"),

    HEARTBEAT_STATUS("heartbeat.status", "CASH"),

    /**
     * Interval in seconds between heartbeats
     */
    HEARTBEAT_SECONDS("heartbeat.seconds","5"),

    VERSUS_END_SECONDS("vs.endseconds","3"),

    /**
     * The maximum number of times a Z tournament can be played again.
     */
    VERSUS_MAX_PLAY_AGAIN_Z("vs.z_play_again.max","0"),

    /**
     * The maximum number of times a cash tournament can be played again.
     */
    VERSUS_MAX_PLAY_AGAIN_CASH("vs.play_again.max","1000000"),

    VERSUS_START_BUTTON_INSTANT("vs.start_button.instant","false"),

    VERSUS_TICKER_TIME("vs.tickertime","30");

    /**
     * Defaults are stored as strings and callers parse them to the type they need, e.g. "5" for
     * the heartbeat interval in seconds.
     */
    private final String key;
    private final String defaultValue;

    GameSetting(String key, String defaultValue){
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey(){
        return key;
    }

    public String getDefaultValue(){
        return defaultValue;
    }

}
