// Stand-in for the JVerification SDK (not served): events of the sign-in page (the stand-in shows none).
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
