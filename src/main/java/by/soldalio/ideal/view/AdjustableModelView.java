/*
 * Views that implement this hold one model object and return it.
 */
package by.soldalio.ideal.view;

public interface AdjustableModelView<T> {
    void setModel(T model);

    T getModel();
}
