/*
 * A process-wide holder through which other code reaches the running MyApplication instance.
 */
package com.dorsanix.union;

/**
 * 持有运行中的 MyApplication。
 */
public class MyApplicationHelper {
    private static final MyApplicationHelper INSTANCE = new MyApplicationHelper();
    private MyApplication application;

    public static MyApplicationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * This method is package-private, and MyApplication.onCreate calls it; getApplication returns
     * null before then.
     */
    void setApplication(MyApplication application) {
        this.application = application;
    }

    public MyApplication getApplication() {
        return application;
    }
}
