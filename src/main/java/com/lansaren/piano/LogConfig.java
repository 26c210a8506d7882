package com.lansaren.piano;

/**
 * Settings for Log: the log file is named filePrefix + ".log".
 */
public class LogConfig {
    public String filePrefix = "log";
}
