/*
 * An IOException carrying only a message, so any IOException handler catches it.
 */
package com.gallatec.schedule.xx.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException(String msg) {
        super(msg);
    }
}
