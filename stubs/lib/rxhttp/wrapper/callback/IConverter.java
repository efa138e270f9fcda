// Stand-in for RxHttp's rxhttp.wrapper.callback.IConverter (library not served): reads response bodies
// into objects and writes objects into request bodies.
package rxhttp.wrapper.callback;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface IConverter {
    <T> T convert(ResponseBody body, Type type, boolean onResultDecoder) throws IOException;

    <T> RequestBody convert(T value) throws IOException;
}
