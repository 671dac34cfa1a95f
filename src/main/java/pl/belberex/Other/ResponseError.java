package pl.belberex.Other;

/**
 * Class used for handling the Managers' response errors.
 */
public class ResponseError {

    /**
     * Type of error.
     */
    public enum Type {
        RESPONSE_403,
        RESPONSE_404,
        RESPONSE_ERROR
    }

    /**
     * Current error type.
     */
    public Type type;

    /**
     * Constructor used for setting specific error type.
     *
     * @param type Current error type.
     */
    public ResponseError(Type type) {
        this.type = type;
    }
}
