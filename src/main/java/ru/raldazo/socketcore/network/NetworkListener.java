/*
 * Callback that receives the new NetState when the network changes.
 */
package ru.raldazo.socketcore.network;

public interface NetworkListener {

    void onNetworkChange(NetState newNetState);
}
