/*
 * Holds the package name and whether acceleration is meant to start or stop for it.
 */
package com.obbedex.acc.event;

/**
 * 加速探测结果
 */
public class AccItemLoadingResult {

    public String packageName;
    public boolean aimToStartAcc;

    public AccItemLoadingResult(String pname, boolean isStart) {

        packageName = pname;
        aimToStartAcc = isStart;
    }



}
