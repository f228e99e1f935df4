/*
 * A plain holder for one question: its name, its answer type, the current value and the value last
 * recorded in sendedValues, plus the stage it belongs to. Identity and equality come from the
 * Entity id.
 */
package by.soldalio.ideal.model.dao;

/**
 * One report question of a stage. The value is text whose format depends on the answer type.
 */
public class Anketa extends Entity {

    public enum AnswerType {
        PHOTO, VIDEO, AUDIO, REPORT, MARK, DOVOZ, UTIL, GOODS, SENSUS, JSON
    }

    private String name;
    private AnswerType answerType;
    private String value;
    /**
     * Stored next to value as a separate string; nothing in this class links the two.
     */
    private String sendedValues;
    /**
     * Back-reference to the owning stage, whose report list holds this question, so the two
     * objects point at each other.
     */
    private Stage stage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AnswerType getAnswerType() {
        return answerType;
    }

    public void setAnswerType(AnswerType answerType) {
        this.answerType = answerType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSendedValues() {
        return sendedValues;
    }

    public void setSendedValues(String sendedValues) {
        this.sendedValues = sendedValues;
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }
}
