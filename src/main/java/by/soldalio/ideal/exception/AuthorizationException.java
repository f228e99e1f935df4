package by.soldalio.ideal.exception;

/**
 * Thrown when the server rejects the login and password.
 */
public class AuthorizationException extends Exception {

    private static final long serialVersionUID = 4530978741525816411L;

    public AuthorizationException() {
    }
}
