// Stand-in for the toBaseResponse that RxHttp's annotation processor generates in this package from the
// app's BaseResponseParser.
package rxhttp.wrapper.param

import com.evbetor.driver.common.parser.BaseResponseParser
import rxhttp.IAwait
import rxhttp.IRxHttp
import rxhttp.toParser

inline fun <reified T> IRxHttp.toBaseResponse(): IAwait<T> = toParser(object : BaseResponseParser<T>() {})
