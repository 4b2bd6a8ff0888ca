package com.amazon.blueshift.blueplex.jsr356.common;

import com.amazon.blueshift.blueplex.core.channel.Session;

import javax.b.b;

/**
 * Util class that converts closure codes between close codes and the 
 * framework level session closure code.
 * 
 */
public final class ClosureCodeUtils {

    private ClosureCodeUtils() {
        /* Do not construct me! */
    }
    
    public static Session.ClosureCode fromCloseCode(b.a closeCode) {
        if ((closeCode == null) || closeCode.equals(b.b_2.NORMAL_CLOSURE)) {
            return Session.ClosureCode.NORMAL;
        }
        
        if (closeCode.equals(b.b_2.UNEXPECTED_CONDITION)) {
            return Session.ClosureCode.UNEXPECTED;
        }
        
        if (closeCode.equals(b.b_2.PROTOCOL_ERROR)) {
            return Session.ClosureCode.PROTOCOL_ERROR;
        }
        
        /* This means that we have no idea what this is */
        return Session.ClosureCode.UNEXPECTED;
    }
    
    public static b.a toCloseCode(Session.ClosureCode closeCode) {
        if (closeCode == null) { 
            return b.b_2.NORMAL_CLOSURE;     
        }

        switch(closeCode) {
        case NORMAL:
            return b.b_2.NORMAL_CLOSURE;     
        }
        
        return b.b_2.UNEXPECTED_CONDITION;
    }
}
