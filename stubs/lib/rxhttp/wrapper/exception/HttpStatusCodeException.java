// Stand-in for RxHttp's rxhttp.wrapper.exception.HttpStatusCodeException (library not served): a
// response whose HTTP status is not 2xx.
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class HttpStatusCodeException extends IOException {

    private final String statusCode;

    public HttpStatusCodeException(Response response, String body) {
        super(response.code() + " " + response.request().url() + " " + body);
        statusCode = String.valueOf(response.code());
    }

    public String getStatusCode() {
        return statusCode;
    }
}
