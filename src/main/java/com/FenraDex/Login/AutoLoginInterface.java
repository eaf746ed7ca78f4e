/*
 * Message codes and callbacks for auto-login; Interrupt returning true makes AutoLoginThread skip
 * a step.
 */
package com.FenraDex.Login;

public interface AutoLoginInterface {
    // 记录第一个message，开始自动登录和第二个message，自动登录
    static final int BEGINLOGIN = 0;
    static final int LOGIN = 1;
    public void beginLogin();
    public void Login();    
    public boolean Interrupt();
}
