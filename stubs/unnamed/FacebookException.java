/* Stand-in for the Facebook SDK's exception. */
package unnamed;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
