/*
 * One answer option of a Sensus question. Simple XML writes it as an answer element that holds
 * only id and value. The other fields are plain Java state that Simple XML does not write. The two
 * transient fields link the answer to its view and its dependency at runtime, and Java
 * serialization drops them.
 */
package by.soldalio.ideal.model.dao;

import by.soldalio.ideal.view.sensus.answer.SensusItemAnswerView;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Only aid and value are written to XML; value is null for a plain ANSWER. The other fields are
 * parsed from the server or are runtime state.
 */
@Root(name = "answer", strict = false)
public class SensusAnswer extends Entity {

    /**
     * Set through setType. Nothing in this class checks that value fits the type or lies between
     * minValue and maxValue.
     */
    public enum AnswerType {
        ANSWER, INTEGER, STRING, AUDIO
    }

    /**
     * Written as the id element. Because it is required, Simple XML refuses to write an answer
     * whose aid is null. It is a String and separate from the numeric Entity id.
     */
    @Element(name = "id", required = true)
    private String aid;
    /**
     * Optional, so when value is null no value element is written; for ANSWER the chosen option's
     * aid alone identifies it.
     */
    @Element(name = "value", required = false)
    private String value;
    /**
     * These fields carry no annotation, so Simple XML leaves them out of the XML; strict false on
     * the root lets reading skip elements that have no matching field.
     */
    private AnswerType type;
    private String text;
    /**
     * Bounds are kept as strings, as received, and not parsed here.
     */
    private String minValue;
    private String maxValue;
    private String mask;
    private boolean multi;
    /**
     * Runtime selection state, kept apart from multi, which tells whether several answers of the
     * question may be selected.
     */
    private boolean selected;
    private String attachedFile;
    /**
     * Transient, so after Java deserialization the view and the dependency are null and must be
     * set again before use.
     */
    private transient SensusItemAnswerView answerView;
    private transient Sensus.Dependency dependency;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public AnswerType getType() {
        return type;
    }

    public void setType(AnswerType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAttachedFile() {
        return attachedFile;
    }

    public void setAttachedFile(String attachedFile) {
        this.attachedFile = attachedFile;
    }

    public SensusItemAnswerView getAnswerView() {
        return answerView;
    }

    public void setAnswerView(SensusItemAnswerView answerView) {
        this.answerView = answerView;
    }

    public Sensus.Dependency getDependency() {
        return dependency;
    }

    public void setDependency(Sensus.Dependency dependency) {
        this.dependency = dependency;
    }
}
