/*
 * Renders a questionnaire as a vertical stack of item views and shows or hides conditional items
 * as the answers they depend on change. setSensus builds one view per item and groups conditional
 * items by the question id they depend on. Each item view reports updates back through
 * onQuestionUpdated, which rechecks only that question's dependents.
 */
package by.soldalio.ideal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.dao.Sensus;
import by.soldalio.ideal.model.dao.SensusItem;
import by.soldalio.ideal.model.dao.SensusQuestion;
import by.soldalio.ideal.view.sensus.SensusItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensusView extends LinearLayout implements SensusItemView.OnSelectQuestionUpdateListener {

    private Sensus sensus;
    private List<SensusItem> items;
    /**
     * Maps a condition id to the conditional items that depend on it; each setSensus rebuilds it
     * from scratch.
     */
    private Map<String, List<SensusItem>> hiddenItems = new HashMap<>();

    public SensusView(Context context) {
        super(context);
    }

    public SensusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Sensus getSensus() {
        return sensus;
    }

    public void setSensus(Sensus sensus) {
        this.sensus = sensus;
        items = sensus.getItems();
        // Clearing the old views and groups first means a second setSensus replaces the previous
        // questionnaire instead of appending to it.
        removeAllViews();
        hiddenItems.clear();
        View v;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (SensusItem sensusItem : sensus.getItems()) {
            v = inflater.inflate(R.layout.sensus_item, null);
            ((SensusItemView)v).setItem(sensusItem);
            ((SensusItemView)v).setQuestionUpdateListener(this);
            addView(v);
            // Conditional items start hidden, whatever the current answers are, until their
            // question reports an update.
            if (sensusItem.getSensusQuestion().isConditional()) {
                v.setBackgroundResource(R.drawable.background_box_bordered);
                v.setVisibility(View.GONE);
                String condId = sensusItem.getSensusQuestion().getCondition().getConditionId();
                if (hiddenItems.get(condId) == null) {
                    hiddenItems.put(condId, new ArrayList<SensusItem>());
                }
                hiddenItems.get(condId).add(sensusItem);
            }
        }
    }

    @Override
    public void onQuestionUpdated(SensusQuestion question) {
        try {
            // A question with no dependents yields null here; the resulting exception is caught
            // below and only printed, leaving every view as it was.
            for (SensusItem item : hiddenItems.get(question.getQid())) {
                if (item == null) {
                    continue;
                }
                // Visibility follows checkCondition on every update, so a dependent item can be
                // shown and hidden repeatedly.
                if (item.getSensusQuestion().getCondition().checkCondition()) {
                    item.getView().setVisibility(View.VISIBLE);
                } else {
                    item.getView().setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
