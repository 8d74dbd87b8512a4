package com.example.analysis.tool;

/**
 * The name wallet pages use for {@link NetworkChecker}.
 */
public class NetworkUtil extends NetworkChecker {
}
