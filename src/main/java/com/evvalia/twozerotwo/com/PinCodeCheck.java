/*
 * Decides when the PIN lock screen is due, using static state shared by every caller. init()
 * records the last unlock time, and isLocked() reports a lock once more than two seconds have
 * passed, then stops itself until start() is called.
 */
package com.evvalia.twozerotwo.com;

public class PinCodeCheck {

    //싱글톤 패턴 처리
    private static PinCodeCheck instance = null;

    private PinCodeCheck(){}

    public static synchronized PinCodeCheck getInstance(){
        if(instance == null){
            instance = new PinCodeCheck();
        }
        return instance;
    }

    private static long lastInitTime = 0;
    private static boolean stopped = false;

    public static void start(){
        stopped = false;
    }

    public static void stop(){
        stopped = true;
    }

    public void forceLock(){
        // Time zero makes the next isLocked() return true unless checking is stopped.
        lastInitTime = 0;
    }

    public void init(){
        lastInitTime = System.currentTimeMillis();
    }

    public boolean isLocked(){
        if(stopped){
            return false;
        }

        // Locked once more than 2 seconds have passed since the last init
        boolean locked = (System.currentTimeMillis()-lastInitTime) > 2000L;
        if(locked){
            stop();
            return true;
        }
        return false;
    }

}
