/*
 * Holds one survey group read from XML. Simple binds the required id and questions elements; name,
 * description, isRand, maxCount and ord have no annotation, so the parser does not read them.
 * Sensus reaches a group's questions through getQuestions().getQuestions() and pairs the group
 * with each question in a SensusItem.
 */
package by.soldalio.ideal.model.dao;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "group", strict = false)
public class SensusGroup extends Entity {
    @Element(name = "id", required = true)
    private String gid;
    private String name;
    private String description;
    private boolean isRand;
    private int maxCount;
    private int ord;
    /**
     * Required, so a group parsed without a questions element fails to load, and later walks can
     * rely on this being set.
     */
    @Element(name = "questions", required = true)
    private SensusQuestions questions;

    public String getDescription() {
        return description;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRand() {
        return isRand;
    }

    public void setIsRand(boolean isRand) {
        this.isRand = isRand;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getOrd() {
        return ord;
    }

    public void setOrd(int ord) {
        this.ord = ord;
    }

    public SensusQuestions getQuestions() {
        return questions;
    }

    public void setQuestions(SensusQuestions questions) {
        this.questions = questions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
