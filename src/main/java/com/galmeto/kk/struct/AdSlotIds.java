/*
 * Three public ad slot IDs, primary to tertiary, with no logic attached.
 */
package com.galmeto.kk.struct;

public class AdSlotIds {
    public String primaryId;
    public String secondaryId;
    public String tertiaryId;
}
