package ru.raldazo.socketcore.error;

/**
 * Exception for messaging system errors that says that controller in not communicating state
 */
public class ControllerIllegalStateError extends BoxError {

    /**
     * Constructs a new {@code ControllerIllegalStateError} with initial detail message
     */
    public ControllerIllegalStateError() {
        // The message is fixed and there is no cause. rawResponse stays null for every constructor
        // of this class, since none of them takes a RawResponse.
        super("Controller in not communicating state. Call {@link RequestController.startCommunication()} first");
    }

    /**
     * Constructs a new {@code ControllerIllegalStateError} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public ControllerIllegalStateError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code ControllerIllegalStateError} with the current stack trace and the
     * specified cause.
     *
     * @param throwable
     *            the cause of this exception.
     */
    public ControllerIllegalStateError(Throwable throwable) {
        super(throwable);
    }
}
