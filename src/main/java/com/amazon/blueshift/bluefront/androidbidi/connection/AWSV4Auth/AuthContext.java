package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

/**
 * This is the base type for different auth contexts, which shall be
 * implemented by the corresponding protocol such as AWS V4.
 */
public interface AuthContext {
    
}
