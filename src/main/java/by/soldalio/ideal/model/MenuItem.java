/*
 * Plain mutable holder for four values: an int image id, a text, a count of new items and a flag
 * marking the current view. It has no logic beyond getters and setters, and every field starts at
 * its Java default.
 */
package by.soldalio.ideal.model;

public class MenuItem {

  private int idImageItemMenu;
  private String textItemMenu;
  private int newItemsCount;
  private boolean currentView;

  public int getIdImageItemMenu() {
    return idImageItemMenu;
  }

  public void setIdImageItemMenu(int idImageItemMenu) {
    this.idImageItemMenu = idImageItemMenu;
  }

  public String getTextItemMenu() {
    return textItemMenu;
  }

  public void setTextItemMenu(String textItemMenu) {
    this.textItemMenu = textItemMenu;
  }

  public int getNewItemsCount() {
    return newItemsCount;
  }

  public void setNewItemsCount(int newItemsCount) {
    this.newItemsCount = newItemsCount;
  }

  public boolean isCurrentView() {
    return currentView;
  }

  public void setCurrentView(boolean currentView) {
    this.currentView = currentView;
  }
}
