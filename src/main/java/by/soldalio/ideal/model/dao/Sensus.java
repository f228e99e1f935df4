/*
 * Models a survey read from XML by the Simple framework as a tree: groups hold questions and
 * questions hold answers. Every walk in this class goes through that tree in group, then question,
 * then answer order. getItems flattens the tree into SensusItem entries, withPreparedFiles gathers
 * answer attachments as File objects, and the two find methods search it linearly. The nested
 * Condition type parses a text rule about another question and tests it against that question's
 * selected answer, while Dependency compares the numeric values of two answers. Each walk reads
 * groups, so the groups element must have been bound first.
 */
package by.soldalio.ideal.model.dao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip XML elements and attributes that have no matching field.
 * Only the annotated sid and groups are read; the other fields keep their defaults unless set in
 * code.
 */
@Root(name = "sensus", strict = false)
public class Sensus extends Entity {
    private long shopId;
    @Element(name = "id", required = true)
    private String sid;
    private String name;
    private String description;
    private boolean isRand;
    @Element(name = "groups", required = true)
    private SensusGroups groups;
    /**
     * Stays null until withPreparedFiles runs, so getAttachedFiles returns null before that call.
     */
    private List<File> attachedFiles;
    /**
     * Starts as an empty list; nothing in this class adds to it.
     */
    private List<SensusQuestion> conditionalQuestions = new ArrayList<>();

    /**
     * Builds a new list on each call, one item per question, in group order and then question
     * order, without changing the tree.
     */
    public List<SensusItem> getItems() {
        List<SensusItem> sensusItems = new ArrayList<>();
        for (SensusGroup group : groups.getGroups()) {
            List<SensusQuestion> questions = group.getQuestions().getQuestions();
            for (int i = 0; i < questions.size(); i++) {
                SensusItem sensusItem = new SensusItem(group, questions.get(i));
                sensusItems.add(sensusItem);
            }
        }

        // Collections.sort is stable and SensusItem compares only on whether the question has a
        // condition. Unconditional questions therefore move ahead of conditional ones, and each
        // kind keeps its order: A, B(cond), C becomes A, C, B.
        Collections.sort(sensusItems);

        return sensusItems;
    }

    public Sensus withPreparedFiles() {
        // Replacing the list on each call keeps repeated calls from adding the same file twice.
        attachedFiles = new ArrayList<>();
        for (SensusGroup group : groups.getGroups()) {
            List<SensusQuestion> questions = group.getQuestions().getQuestions();
            // Answers without an attached path are skipped; each path becomes a File without any
            // check that the file exists.
            for (SensusQuestion question : questions)
                for (SensusAnswer answer : question.getAnswers().getAnswers())
                    if (answer.getAttachedFile() != null)
                        attachedFiles.add(new File(answer.getAttachedFile()));
        }

        // Returns this so the call can be chained after loading.
        return this;
    }

    /**
     * Returns the first answer whose aid parses to id, or null if none matches. An aid that is not
     * a decimal long throws NumberFormatException out of the method and ends the search.
     */
    public SensusAnswer findAnswerById(long id){
        for (SensusGroup group : groups.getGroups()) {
            for (SensusQuestion question : group.getQuestions().getQuestions()) {
                for (SensusAnswer answer : question.getAnswers().getAnswers())
                    if (Long.parseLong(answer.getAid()) == id)
                        return answer;
            }
        }
        return null;
    }

    /**
     * Returns the first question whose qid equals id, or null if none matches. Because equals is
     * called on qid, each question needs one; the required id element ensures this for parsed
     * data.
     */
    public SensusQuestion findQuestionById(String id){
        for (SensusGroup group : groups.getGroups()) {
            for (SensusQuestion question : group.getQuestions().getQuestions()) {
                if(question.getQid().equals(id))
                    return question;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getSid() {
        return sid;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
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

    public SensusGroups getGroups() {
        return groups;
    }

    public void setGroups(SensusGroups groups) {
        this.groups = groups;
    }

    public List<File> getAttachedFiles() {
        return attachedFiles;
    }

    public List<SensusQuestion> getConditionalQuestions() {
        return conditionalQuestions;
    }

    public void setConditionalQuestions(List<SensusQuestion> conditionalQuestions) {
        this.conditionalQuestions = conditionalQuestions;
    }

    /**
     * Parses rules such as "#q5 == 3" or "#q7 between 2 and 4" once, at construction. setQuestion
     * must link the referenced question before checkCondition is called.
     */
    public static class Condition {
        private enum Type{
            MORE, LESS, EQUAL, BETWEEN;
        }
        private Type type;
        private String conditionId;
        private String value;
        private SensusQuestion question;

        public Condition(String conditionString){
            // Removing all whitespace lets the splits below match "between" and "==" whatever the
            // spacing: "#q7 between 2 and 4" becomes "#q7between2and4".
            String cond = conditionString.replaceAll("\\s+","");
            type = parseType(cond);
            String[] parts;
            switch (type){
                case MORE:
                    parts = cond.split(">"); break;
                case LESS:
                    parts = cond.split("<"); break;
                case BETWEEN:
                    parts = cond.split("between"); break;
                default:
                    parts = cond.split("=="); break;
            }

            // Strips the "#q" marker so conditionId holds the bare id, for example "7". A string
            // with no operator splits into one part, and then parts[1] throws
            // ArrayIndexOutOfBoundsException.
            conditionId = parts[0].replace("#q","");
            value = parts[1];
        }

        private Type parseType(String conditionString){
            // Checks ">" first, then "<", then "between", so the first match in that order wins;
            // anything else, including "==", counts as EQUAL.
            return conditionString.contains(">") ? Type.MORE
                    : conditionString.contains("<") ? Type.LESS
                    : conditionString.contains("between") ? Type.BETWEEN
                    : Type.EQUAL;
        }

        public String getConditionId() {
            return conditionId;
        }

        public SensusQuestion getQuestion(){
            return question;
        }

        public void setQuestion(SensusQuestion sensusQuestion){
            this.question = sensusQuestion;
        }

        /**
         * Reads the selected answer's aid from the linked question. EQUAL compares the aid to
         * value as text. BETWEEN parses the aid and both bounds as ints and tests the inclusive
         * range: value "2and4" with aid "3" gives bounds 2 and 4 and returns true. Any other type
         * returns false. A missing question or selection, or a non-numeric value, is caught,
         * printed and reported as false.
         */
        public boolean checkCondition(){
            try {
                String selectedAnswerId = question.getSelectedAnswer().getAid();
                switch (type) {
                    case EQUAL: {
                        return selectedAnswerId.equals(value);
                    }
                    case BETWEEN: {
                        int questionValue = Integer.parseInt(selectedAnswerId);
                        String[] bounds = value.split("and");
                        int down = Integer.parseInt(bounds[0]);
                        int up = Integer.parseInt(bounds[1]);
                        return down <= questionValue && questionValue <= up;

                    }
                    default:
                        return false;
                }
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Links two answers so that compare can test the slave's numeric value against the master's.
     */
    public static class Dependency{
        public enum DependencyType{
            MIN, MAX
        }

        private DependencyType type;
        private SensusAnswer slave;
        private SensusAnswer master;

        public Dependency(SensusAnswer slave, SensusAnswer master) {
            this.slave = slave;
            this.master = master;
        }

        public SensusAnswer getMaster() {
            return master;
        }

        public SensusAnswer getSlave() {
            return slave;
        }

        public DependencyType getType() {
            return type;
        }

        public void setType(DependencyType type) {
            this.type = type;
        }

        /**
         * With MIN the result is true only when slave is greater than master; with MAX, or with no
         * type set, it is true only when slave is less. For example, slave 5 and master 3 give
         * true for MIN and false for MAX. Values that do not parse as ints give false.
         */
        public boolean compare(){
            try{
                boolean result = true;
                int slaveValue = Integer.parseInt(slave.getValue());
                int masterValue = Integer.parseInt(master.getValue());

                if(type == DependencyType.MIN){
                    if(slaveValue <= masterValue)
                        result = false;
                }else if(slaveValue >= masterValue)
                    result = false;

                return result;
            }
            catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
    }
}
