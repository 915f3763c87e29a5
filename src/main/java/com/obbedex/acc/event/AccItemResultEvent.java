/*
 * Carries the outcome of a start or stop acceleration request for one package, including whether
 * that request succeeded.
 */
package com.obbedex.acc.event;

public class AccItemResultEvent {

    public String packageName;
    public boolean aimToStartAcc;
    public boolean isSuccess;

    public AccItemResultEvent(String pname, boolean isStart, boolean isSuccess) {
        this.packageName = pname;
        this.aimToStartAcc = isStart;
        this.isSuccess = isSuccess;

    }
}
