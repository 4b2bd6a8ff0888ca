/* Adapter: JSR 356 javax.websocket.DeploymentException under the letter name the code uses; extends the real one. */
package javax.b;

import javax.websocket.DeploymentException;

public class f extends DeploymentException {
    public f(String message, Throwable cause) { super(message, cause); }
}
