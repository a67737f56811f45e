package com.torsavia.videotomp3.service;

/**
 * The queue under the name the screens use; one instance, {@link ConvertQueue#getInstance()}.
 */
public class ConvertManager extends ConvertQueue {

    private ConvertManager() {
    }
}
