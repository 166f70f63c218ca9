/*
 * Contract a recording button drives: prepare, start, report amplitude, then stop with a cancel
 * flag.
 */
package net.renvonia.gdispatch.widget;

/** 语音录音接口 */
public interface AudioRecordStrategy {
    boolean ready();
    boolean start();
    double getAmplitude();
    void stop(boolean cancel);
}
