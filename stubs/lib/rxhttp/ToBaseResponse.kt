// Stand-in for the toBaseResponse that RxHttp's annotation processor generates in package rxhttp from
// the app's BaseResponseParser.
package rxhttp

import com.evbetor.driver.common.parser.BaseResponseParser

inline fun <reified T> IRxHttp.toBaseResponse(): IAwait<T> = toParser(object : BaseResponseParser<T>() {})
