// Stand-in for the class RxHttp's annotation processor generates for the app's OSS domain
// (rxhttp.wrapper.param.RxOssHttp): requests go to Url.OSS_URL, or to the driver.server setting.
package rxhttp.wrapper.param

import com.evbetor.driver.mvp.model.api.LocalServer
import com.evbetor.driver.mvp.model.entity.Url

object RxOssHttp : RxHttp.Factory({ LocalServer.url(Url.OSS_URL) })
