/*
 * Connection kinds and signal grades, each paired with a lowercase string name that getName
 * returns, such as wifi_low or 3g_full.
 */
package ru.raldazo.socketcore.network;

public enum NetState {
    OFF("off"),
    LOW_3G("3g_low"),
    MIDDLE_3G("3g_middle"),
    FULL_3G("3g_full"),
    LOW_WIFI("wifi_low"),
    MIDDLE_WIFI("wifi_middle"),
    FULL_WIFI("wifi_full"),
    LOW_4G("4g_low"),
    MIDDLE_4G("4g_middle"),
    FULL_4G("4g_full");

    private String name;

    NetState(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
