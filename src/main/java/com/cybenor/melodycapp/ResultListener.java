/*
 * One callback taking a command string; AppConfig keeps one shared instance.
 */
package com.cybenor.melodycapp;

public interface ResultListener {
    public void onResult(String command);
}
