// Stand-in for the JPush client (cn.jiguang.sdk:jpush): the service an app declares for the SDK;
// with no push service it offers no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
