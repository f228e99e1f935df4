/*
 * Map item that carries a Stage and a display state; the state decides which base marker the
 * overlay draws for it.
 */
package by.soldalio.ideal.map;

import android.util.Pair;

import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class StateOverlayItem extends OverlayItem {

    public static final String EXECUTION_STATE_STARTED = "started";
    public static final String EXECUTION_STATE_UNCOMPLETED = "uncompleted";
    public static final String EXECUTION_STATE_COMPLETED = "completed";
    private State state;
    private Stage model;

    /**
     * Builds an item with no Stage attached, so getModel returns null; it starts ACTIVE.
     */
    public StateOverlayItem(String aUid, String aTitle, String aDescription, GeoPoint aGeoPoint) {
        super(aUid, aTitle, aDescription, aGeoPoint);
        this.state = State.ACTIVE;
    }

    public StateOverlayItem(String aTitle, String aSnippet, Stage stage) {
        // Position comes from the shop's stored latitude and longitude.
        super(aTitle, aSnippet, new GeoPoint(stage.getShop().getLocation().getLat(), stage.getShop().getLocation().getLon()));
        this.model = stage;
        // Closed tasks show as INACTIVE and all others as ACTIVE; LATE is reached only through
        // setState.
        if (model.getStatus() == Task.Status.TASK_CLOSED) {
            setState(State.INACTIVE);
        } else {
            setState(State.ACTIVE);
        }
    }

    public StateOverlayItem(String aTitle, String aSnippet, Stage stage, Pair<Double, Double> location) {
        // Position comes from the given pair, first as latitude and second as longitude, rather
        // than from the shop.
        super(aTitle, aSnippet, new GeoPoint(location.first, location.second));
        this.model = stage;
        if (model.getStatus() == Task.Status.TASK_CLOSED) {
            setState(State.INACTIVE);
        } else {
            setState(State.ACTIVE);
        }
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Stage getModel() {
        return model;
    }

    public enum State {
        ACTIVE, INACTIVE, LATE
    }
}
