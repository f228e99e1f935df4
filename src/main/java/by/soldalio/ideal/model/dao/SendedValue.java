/*
 * Mutable Entity subclass that pairs a stage id and an anketa id with a string of sent values. It
 * has no logic beyond getters and setters.
 */
package by.soldalio.ideal.model.dao;

public class SendedValue extends Entity {

  private long stageId;
  private long anketaId;
  private String sendedValues;

  public long getStageId() {
    return stageId;
  }

  public void setStageId(long stageId) {
    this.stageId = stageId;
  }

  public long getAnketaId() {
    return anketaId;
  }

  public void setAnketaId(long anketaId) {
    this.anketaId = anketaId;
  }

  public String getSendedValues() {
    return sendedValues;
  }

  public void setSendedValues(String sendedValues) {
    this.sendedValues = sendedValues;
  }
}
