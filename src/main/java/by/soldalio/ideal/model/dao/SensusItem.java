/*
 * Pairs one question with the group it came from, as built by Sensus.getItems, and carries a
 * SensusItemView and a first-in-group flag that this class only stores. Ordering looks only at
 * whether the question is conditional, so a stable sort places unconditional items ahead of
 * conditional ones.
 */
package by.soldalio.ideal.model.dao;

import by.soldalio.ideal.view.sensus.SensusItemView;

import java.util.List;

public class SensusItem implements Comparable<SensusItem> {
    private SensusGroup sensusGroup;
    private SensusQuestion sensusQuestion;
    private List<SensusAnswer> sensusAnswers;
    private SensusItemView view;
    /**
     * Sensus.getItems leaves this false.
     */
    private boolean firstInGroup = false;

    public SensusItem(SensusGroup sensusGroup, SensusQuestion sensusQuestion) {
        this.sensusGroup = sensusGroup;
        this.sensusQuestion = sensusQuestion;
        // Keeps the question's own answer list rather than a copy, so a change made through either
        // reference shows in both. The question must have answers, or this line throws
        // NullPointerException.
        this.sensusAnswers = sensusQuestion.getAnswers().getAnswers();
    }

    public SensusGroup getSensusGroup() {
        return sensusGroup;
    }

    public void setSensusGroup(SensusGroup sensusGroup) {
        this.sensusGroup = sensusGroup;
    }

    public SensusQuestion getSensusQuestion() {
        return sensusQuestion;
    }

    public void setSensusQuestion(SensusQuestion sensusQuestion) {
        this.sensusQuestion = sensusQuestion;
    }

    public List<SensusAnswer> getSensusAnswers() {
        return sensusAnswers;
    }

    public void setSensusAnswers(List<SensusAnswer> sensusAnswers) {
        this.sensusAnswers = sensusAnswers;
    }

    public SensusItemView getView() {
        return view;
    }

    public void setView(SensusItemView view) {
        this.view = view;
    }

    public boolean isFirstInGroup() {
        return firstInGroup;
    }

    public void setFirstInGroup(boolean firstInGroup) {
        this.firstInGroup = firstInGroup;
    }

    /**
     * An unconditional item compared with a conditional one sorts first; items of the same kind
     * compare equal, so the sort keeps their order.
     */
    @Override
    public int compareTo(SensusItem another) {
        return Boolean.compare(sensusQuestion.isConditional(), another.getSensusQuestion().isConditional());
    }
}
