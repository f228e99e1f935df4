/*
 * Fetches a survey from the server and posts survey answers. getSensus sends a GetSensusEntry,
 * checks the reply for errors and turns the first sensus element into a tree of groups, questions
 * and answers. Each level of the tree is built by its own parse method, which maps child tags by
 * name. saveSensus sends a SaveSensusEntry with its attached files and returns the checked
 * response document. Empty groups and questions are dropped on the way up, and after the tree is
 * built each conditional question is linked to the question its condition names.
 */
package by.soldalio.ideal.service.net;

import android.content.Context;

import by.soldalio.ideal.model.dao.Sensus;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.model.dao.SensusAnswers;
import by.soldalio.ideal.model.dao.SensusGroup;
import by.soldalio.ideal.model.dao.SensusGroups;
import by.soldalio.ideal.model.dao.SensusQuestion;
import by.soldalio.ideal.model.dao.SensusQuestions;
import by.soldalio.ideal.model.net.Data;
import by.soldalio.ideal.model.net.GetSensusEntry;
import by.soldalio.ideal.model.net.SaveSensusEntry;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SensusService extends QueryService {

    public SensusService(Context context) {
        super(context);
    }

    /**
     * The token is stored by createResponseDocument before handleErrors can throw. Parsing runs
     * only when no matching entry fails.
     */
    public Sensus getSensus(GetSensusEntry getSensusEntry) throws Exception {
        Data data = createData(getSensusEntry);

        InputStream response = executeQuery(data);

        Document document = createResponseDocument(response);

        handleErrors(getSensusEntry.getEntryId(), document);

        return parseSensus(document);
    }

    /**
     * Returns the raw DOM so callers can read the server output themselves. A failing state for
     * this entry id, or for entry 0, raises ServerResonseException.
     */
    public Document saveSensus(SaveSensusEntry saveSensusEntry) throws Exception {
        Data data = createData(saveSensusEntry);

        InputStream response = executeQuery(data, saveSensusEntry.getAttachedFiles());

        Document document = createResponseDocument(response);
        document.toString();

        handleErrors(saveSensusEntry.getEntryId(), document);

        return document;
    }

    /**
     * Reads only the first sensus element; if there is none, item(0) is null and this throws
     * NullPointerException. Each non-groups child is stored as text by tag name, and the groups
     * child becomes SensusGroups. is_rand must be present and is true only for exactly "TRUE".
     */
    private Sensus parseSensus(Document document) throws ParseException {

        Sensus sensus = new Sensus();

        NodeList sensuses = document.getElementsByTagName("sensus");

        Map<String, String> mapValues = new HashMap<>();

        NodeList sensusContent = sensuses.item(0).getChildNodes();

        for (int j = 0; j < sensusContent.getLength(); j++) {
            Node node = sensusContent.item(j);

            if (!node.getNodeName().equals(AnswerTag.GROUPS)) {
                mapValues.put(node.getNodeName(), node.getTextContent());
            } else {
                NodeList groups = node.getChildNodes();
                List<SensusGroup> groupList = new ArrayList<>();

                // Each child of groups is passed to parseGroup, and null results (groups left
                // without questions) are skipped.
                for (int k = 0; k < groups.getLength(); k++) {
                    SensusGroup group = parseGroup(groups.item(k).getChildNodes());
                    if (group != null) {
                        groupList.add(group);
                    }
                }

                sensus.setGroups(new SensusGroups(groupList));
            }
        }

        sensus.setName(mapValues.get(AnswerTag.NAME));
        sensus.setDescription(mapValues.get(AnswerTag.DESCRIPTION));
        sensus.setSid(mapValues.get(AnswerTag.ID));
        sensus.setIsRand(mapValues.get(AnswerTag.RAND).equals("TRUE"));

        // This second pass runs after all groups exist, so a condition can point at a question in
        // a later group. The referenced question is added to conditionalQuestions once for every
        // condition that names it.
        for (SensusGroup group : sensus.getGroups().getGroups()) {
            for (SensusQuestion question : group.getQuestions().getQuestions()) {
                if (question.isConditional()) {
                    Sensus.Condition conditions = question.getCondition();

                    SensusQuestion conditional = sensus.findQuestionById(conditions.getConditionId());
                    conditions.setQuestion(conditional);
                    sensus.getConditionalQuestions().add(conditional);
                }
            }
        }

        return sensus;
    }

    /**
     * Returns null when the questions element yields no usable question, which drops the group. A
     * group with no questions element is kept. max_cnt and ord default to -1 when missing or
     * empty: <ord/> gives -1 and <ord>3</ord> gives 3. is_rand is required and is true only for
     * "TRUE".
     */
    private SensusGroup parseGroup(NodeList nodeList) throws ParseException {

        SensusGroup group = new SensusGroup();
        Map<String, String> mapValues = new HashMap<>();
        for (int j = 0; j < nodeList.getLength(); j++) {
            Node node = nodeList.item(j);

            if (!node.getNodeName().equals(AnswerTag.QUESTIONS)) {
                mapValues.put(node.getNodeName(), node.getTextContent());
            } else {
                NodeList questions = node.getChildNodes();
                List<SensusQuestion> questionList = new ArrayList<>();

                for (int k = 0; k < questions.getLength(); k++) {
                    SensusQuestion question = parseQuestion(questions.item(k).getChildNodes());
                    if (question != null) {
                        questionList.add(question);
                    }
                }

                if (questionList.isEmpty()) {
                    return null;
                }

                group.setQuestions(new SensusQuestions(questionList));
            }
        }
        group.setDescription(mapValues.get(AnswerTag.GROUP_DESCRIPTION));
        group.setName(mapValues.get(AnswerTag.GROUP_NAME));
        group.setGid(mapValues.get(AnswerTag.GROUP_ID));
        group.setIsRand(mapValues.get(AnswerTag.GROUP_RAND).equals("TRUE"));

        String maxCountValue = mapValues.get(AnswerTag.GROUP_MAX);

        group.setMaxCount(maxCountValue == null || maxCountValue.isEmpty() ? -1 : Integer.parseInt(maxCountValue));

        String ordValue = mapValues.get(AnswerTag.GROUP_ORD);

        group.setOrd(ordValue == null || ordValue.isEmpty() ? -1 : Integer.parseInt(ordValue));

        return group;
    }

    /**
     * Works like parseGroup one level down. A question whose answers element gives no usable
     * answer returns null. A condition is built only from non-empty conditions text. ord and
     * multi_n default to -1 when missing or empty, while is_multi and is_rand must be present.
     */
    private SensusQuestion parseQuestion(NodeList nodeList) throws ParseException {

        SensusQuestion question = new SensusQuestion();

        Map<String, String> mapValues = new HashMap<>();

        for (int j = 0; j < nodeList.getLength(); j++) {
            Node node = nodeList.item(j);
            if (!node.getNodeName().equals(AnswerTag.ANSWERS)) {
                mapValues.put(node.getNodeName(), node.getTextContent());
            } else {
                NodeList answers = node.getChildNodes();
                List<SensusAnswer> answerList = new ArrayList<>();

                for (int k = 0; k < answers.getLength(); k++) {
                    SensusAnswer answer = parseAnswer(answers.item(k).getChildNodes());

                    if (answer != null) {
                        answerList.add(answer);
                    }
                }

                if (answerList.isEmpty()) {
                    return null;
                }

                question.setAnswers(new SensusAnswers(answerList));
            }
        }

        question.setText(mapValues.get(AnswerTag.QUESTION_TEXT));
        question.setQid(mapValues.get(AnswerTag.QUESTION_ID));
        question.setDescription(mapValues.get(AnswerTag.QUESTION_DESCRIPTION));

        String conditions = mapValues.get(AnswerTag.QUESTION_CONDITIONS);

        if (conditions != null && !conditions.isEmpty()) {
            question.setCondition(new Sensus.Condition(conditions));
        }

        // Multi-select is true only for exactly "t", unlike the "TRUE" used for the is_rand flags.
        question.setIsMulti(mapValues.get(AnswerTag.QUESTION_MULTI).equals("t"));

        // Must run after setIsMulti. The answers were parsed earlier in the loop, so each of them
        // is marked multi here.
        if (question.isMulti()) {
            for (SensusAnswer answer : question.getAnswers().getAnswers()) {
                answer.setMulti(true);
            }
        }

        question.setIsRand(mapValues.get(AnswerTag.QUESTION_RAND).equals("TRUE"));

        String ordValue = mapValues.get(AnswerTag.QUESTION_ORD);

        question.setOrd(ordValue == null || ordValue.isEmpty() ? -1 : Integer.parseInt(ordValue));

        String multiN = mapValues.get(AnswerTag.QUESTION_MULTI_N);

        question.setMultiN(multiN == null || multiN.isEmpty() ? -1 : Integer.parseInt(multiN));

        return question;
    }

    /**
     * Flat level: every child becomes a map entry. Only INTEGER, AUDIO, STRING and ANSWER answers
     * are returned; any other type returns null, and the parent question drops it.
     */
    private SensusAnswer parseAnswer(NodeList nodeList) throws ParseException {

        Map<String, String> mapValues = new HashMap<>();

        for (int j = 0; j < nodeList.getLength(); j++) {
            Node node = nodeList.item(j);
            mapValues.put(node.getNodeName(), node.getTextContent());
        }

        SensusAnswer answer = new SensusAnswer();
        answer.setMask(mapValues.get(AnswerTag.ANSWER_MASK));
        answer.setMaxValue(mapValues.get(AnswerTag.ANSWER_MAX));
        answer.setMinValue(mapValues.get(AnswerTag.ANSWER_MIN));
        answer.setText(mapValues.get(AnswerTag.ANSWER_TEXT));
        try {
            // valueOf needs the exact constant name, case included. A missing type
            // (NullPointerException) or an unknown one (IllegalArgumentException) falls back to
            // ANSWER.
            answer.setType(SensusAnswer.AnswerType.valueOf(mapValues.get(AnswerTag.ANSWER_TYPE)));
        } catch (IllegalArgumentException | NullPointerException ex) {
            answer.setType(SensusAnswer.AnswerType.ANSWER);
        }
        answer.setAid(mapValues.get(AnswerTag.ANSWER_ID));

        if (answer.getType() != SensusAnswer.AnswerType.INTEGER
                && answer.getType() != SensusAnswer.AnswerType.AUDIO
                && answer.getType() != SensusAnswer.AnswerType.STRING
                && answer.getType() != SensusAnswer.AnswerType.ANSWER) {
            return null;
        } else {
            return answer;
        }
    }

    /**
     * Adds survey tag names. Different levels share names such as id, description and is_rand,
     * which works because each level maps only its own element's children.
     */
    public class AnswerTag extends QueryService.AnswerTag {
        public static final String CONTENT = "content";
        public static final String SENSUS = "sensus";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String RAND = "is_rand";
        public static final String GROUPS = "groups";

        public static final String GROUP_ID = "id";
        public static final String GROUP_NAME = "name";
        public static final String GROUP_DESCRIPTION = "description";
        public static final String GROUP_RAND = "is_rand";
        public static final String GROUP_MAX = "max_cnt";
        public static final String GROUP_ORD = "ord";
        public static final String QUESTIONS = "questions";

        public static final String QUESTION_ID = "id";
        public static final String QUESTION_TEXT = "text";
        public static final String QUESTION_DESCRIPTION = "description";
        public static final String QUESTION_CONDITIONS = "conditions";
        public static final String QUESTION_MULTI = "is_multi";
        public static final String QUESTION_RAND = "is_rand";
        public static final String QUESTION_ORD = "ord";
        public static final String QUESTION_MULTI_N = "multi_n";
        public static final String ANSWERS = "answers";

        public static final String ANSWER_MASK = "mask";
        public static final String ANSWER_MAX = "max_value";
        public static final String ANSWER_MIN = "min_value";
        public static final String ANSWER_TEXT = "text";
        public static final String ANSWER_TYPE = "type";
        public static final String ANSWER_ID = "id";
    }
}
