/*
 * Wraps the question list for Simple XML. inline = true binds each question element directly under
 * a group's questions element, and the empty constructor lets the parser build the object.
 */
package by.soldalio.ideal.model.dao;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class SensusQuestions {
    @ElementList(entry = "question", inline = true, required = true)
    private List<SensusQuestion> questions;

    public SensusQuestions() {
    }

    public SensusQuestions(List<SensusQuestion> questions) {
        this.questions = questions;
    }

    public List<SensusQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<SensusQuestion> questions) {
        this.questions = questions;
    }
}
