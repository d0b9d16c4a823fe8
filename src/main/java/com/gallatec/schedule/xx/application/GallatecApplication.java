/*
 * Adds nothing; it inherits all start-up work from BaseApplication unchanged.
 */
package com.gallatec.schedule.xx.application;

public class GallatecApplication extends BaseApplication 
{
}
