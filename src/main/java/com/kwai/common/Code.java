package com.kwai.common;

/**
 * Base of the SDK's code tables (see KwaiGameCode).
 */
public class Code {
}
