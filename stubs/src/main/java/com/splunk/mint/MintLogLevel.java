/*
 * Stand-in for the Splunk Mint SDK's log levels (see Mint in this folder).
 */
package com.splunk.mint;

public enum MintLogLevel {
    Info,
    Error
}
