package br.org.mivofen.app.gearsync.service.exception;

/**
 * Generic exception for services that are supposed to be available but are not.
 *
 */
public class ServiceUnavailableException extends RuntimeException {

    /**
     * This exception is unchecked, so methods may throw it without declaring it. The cause is kept
     * for diagnosis.
     */
    public ServiceUnavailableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
}
