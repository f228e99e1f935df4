/*
 * Holds one survey question. The XML binding fills qid and answers; the other fields, including
 * the Condition and the selected answer, are set in code. Its two runtime fields tie it to
 * Sensus.Condition. A question with a non-null condition counts as conditional, and SensusItem
 * sorts it after plain questions. When a condition that refers to this question is checked, it
 * reads the aid of this question's selected answer.
 */
package by.soldalio.ideal.model.dao;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "question", strict = false)
public class SensusQuestion extends Entity {
    @Element(name = "id", required = true)
    private String qid;
    @Element(name = "answers", required = true)
    private SensusAnswers answers;
    private String description;
    private boolean isMulti;
    private boolean isRand;
    private int multiN;
    private int ord;
    private String text;
    private Sensus.Condition condition;
    /**
     * Stays null until an answer is chosen; Condition.checkCondition treats a null selection as a
     * failed check and returns false.
     */
    private SensusAnswer selectedAnswer;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public SensusAnswers getAnswers() {
        return answers;
    }

    public void setAnswers(SensusAnswers answers) {
        this.answers = answers;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public void setIsMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }

    public boolean isRand() {
        return isRand;
    }

    public void setIsRand(boolean isRand) {
        this.isRand = isRand;
    }

    public int getMultiN() {
        return multiN;
    }

    public void setMultiN(int multiN) {
        this.multiN = multiN;
    }

    public int getOrd() {
        return ord;
    }

    public void setOrd(int ord) {
        this.ord = ord;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Sensus.Condition getCondition() {
        return condition;
    }

    public void setCondition(Sensus.Condition condition) {
        this.condition = condition;
    }

    /**
     * Derived only from whether a condition is attached, so there is no separate flag to keep in
     * step.
     */
    public boolean isConditional(){
        return condition != null;
    }

    public SensusAnswer getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(SensusAnswer selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }
}
