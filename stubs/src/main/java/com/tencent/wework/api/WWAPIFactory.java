// Stand-in for the WeCom SDK (not served), a sign-in app: sendMessage starts the WeCom app with the request
// (action WECOM_AUTH, package WECOM_PACKAGE, extras sch/appId/agentId/state); the WeCom app answers with a
// broadcast whose action is the registered schema, carrying the extras "errCode" (int) and "code", which
// reaches the handler of the request, once, as a WWAuthMessage.Resp.
package com.tencent.wework.api;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

public class WWAPIFactory {
    public static final String WECOM_PACKAGE = "com.tencent.wework";
    public static final String WECOM_AUTH = "com.tencent.wework.AUTH";

    public static IWWAPI createWWAPI(Context context) {
        return new Api(context);
    }

    private static class Api extends BroadcastReceiver implements IWWAPI {
        private final Context context;
        private IWWAPIEventHandler handler;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String schema) {
            context.registerReceiver(this, new IntentFilter(schema), Context.RECEIVER_EXPORTED);
            return true;
        }

        @Override
        public void unregisterApp() {
            context.unregisterReceiver(this);
        }

        @Override
        public boolean sendMessage(BaseMessage msg, IWWAPIEventHandler handler) {
            WWAuthMessage.Req req = (WWAuthMessage.Req) msg;
            Intent intent = new Intent(WECOM_AUTH).setPackage(WECOM_PACKAGE)
                    .putExtra("sch", req.sch).putExtra("appId", req.appId)
                    .putExtra("agentId", req.agentId).putExtra("state", req.state);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            this.handler = handler;
            return true;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (handler != null) {
                WWAuthMessage.Resp resp = new WWAuthMessage.Resp();
                resp.errCode = intent.getIntExtra("errCode", 1);
                resp.code = intent.getStringExtra("code");
                IWWAPIEventHandler asked = handler;
                handler = null; // one answer per request
                asked.onResp(resp);
            }
        }
    }
}
