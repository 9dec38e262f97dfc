// Stand-in for the JVerification SDK (not served): sign-in page settings; the stand-in answers at once and
// shows no page, so none of them applies.
package cn.jiguang.verifysdk.api;

public class LoginSettings {
    public void setAutoFinish(boolean autoFinish) {
    }

    public void setTimeout(int timeout) {
    }

    public void setAuthPageEventListener(AuthPageEventListener listener) {
    }
}
