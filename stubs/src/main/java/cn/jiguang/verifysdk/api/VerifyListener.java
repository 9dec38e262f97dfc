// Stand-in for the JVerification SDK (not served): the answer to loginAuth.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String token, String operator, String operatorReturn);
}
