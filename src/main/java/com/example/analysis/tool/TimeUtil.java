package com.example.analysis.tool;

/**
 * The name wallet pages use for {@link TimeFormatter}.
 */
public class TimeUtil extends TimeFormatter {
}
