// Stand-in for the vivo push SDK (not served): the answer to turning push on (state 0 = on).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
