/*
 * Receives upload progress: speed in bytes per second and percent done.
 */
package ru.raldazo.socketcore.core;

public interface StatusListener {

    public void setSpeed(long speed);

    public void setPercent(int percent);

}
