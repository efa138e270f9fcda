// Stand-in for rxlife-coroutine's androidx.lifecycle.rxLifeScope (library not served): one RxLifeScope
// per lifecycle, closed on its ON_DESTROY.
package androidx.lifecycle

import com.rxlife.coroutine.RxLifeScope
import java.util.WeakHashMap

private val scopes = WeakHashMap<Lifecycle, RxLifeScope>()

val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = synchronized(scopes) { scopes.getOrPut(lifecycle) { RxLifeScope(lifecycle) } }
