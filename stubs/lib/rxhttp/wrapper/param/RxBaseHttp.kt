// Stand-in for the class RxHttp's annotation processor generates for the app's API domain
// (rxhttp.wrapper.param.RxBaseHttp): requests go to Url.BASE_URL, or to the driver.server setting.
package rxhttp.wrapper.param

import com.evbetor.driver.mvp.model.api.LocalServer
import com.evbetor.driver.mvp.model.entity.Url

object RxBaseHttp : RxHttp.Factory({ LocalServer.url(Url.BASE_URL) })
