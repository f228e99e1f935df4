/*
 * Wraps the answer list for Simple XML. inline = true binds each answer element directly under the
 * question's answers element, and the empty constructor lets the parser create the object.
 */
package by.soldalio.ideal.model.dao;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class SensusAnswers {
    @ElementList(entry = "answer", inline = true, required = true)
    private List<SensusAnswer> answers;

    public SensusAnswers() {
    }

    public SensusAnswers(List<SensusAnswer> answers) {
        this.answers = answers;
    }

    public List<SensusAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<SensusAnswer> answers) {
        this.answers = answers;
    }
}
