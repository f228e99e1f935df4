/*
 * Signals an error response from the server and can carry a numeric error code, which stays 0
 * unless it is given to the (String, int) constructor or set later through setErrorCode.
 */
package by.soldalio.ideal.exception;

/**
 * Serves for error server response.
 */
public class ServerResonseException extends Exception {

    private static final long serialVersionUID = -2989722706534906008L;

    private int errorCode;

    public ServerResonseException() {
    }

    public ServerResonseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ServerResonseException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public ServerResonseException(String detailMessage) {
        super(detailMessage);
    }

    public ServerResonseException(Throwable throwable) {
        super(throwable);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
