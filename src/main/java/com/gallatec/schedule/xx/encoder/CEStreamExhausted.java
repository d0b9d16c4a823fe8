/*
 * An IOException with no message or cause; any IOException handler catches it.
 */
package com.gallatec.schedule.xx.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {

}
