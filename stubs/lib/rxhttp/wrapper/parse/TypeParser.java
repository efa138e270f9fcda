// Stand-in for RxHttp's rxhttp.wrapper.parse.TypeParser (library not served): a parser that knows the
// type arguments it was declared with (from its subclass, or given).
package rxhttp.wrapper.parse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeParser<T> implements Parser<T> {

    protected Type[] types;

    protected TypeParser() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) throw new RuntimeException("Missing type parameter.");
        types = ((ParameterizedType) superclass).getActualTypeArguments();
    }

    public TypeParser(Type... types) {
        this.types = types;
    }
}
