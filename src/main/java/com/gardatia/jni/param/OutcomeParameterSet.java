/*
 * Holds one outcome parameter set decoded from a raw byte array. The array constructor copies its
 * first eight bytes, one per field in a fixed order, and toString prints them. The constants name
 * the values each field may take, grouped as status, start and CVM, plus bit masks for the
 * presence byte.
 */
package com.gardatia.jni.param;

import java.io.Serializable;

public class OutcomeParameterSet implements Serializable {

    /**
     * Status values share numbers with the other groups. For example, 0x10 is APPROVED here but
     * also START_B and CVM_SIGNATURE below, so a value only has meaning together with the field it
     * came from.
     */
    public final static byte CONTACTLESS_OPS_STATUS_APPROVED = 0x10;
    public final static byte CONTACTLESS_OPS_STATUS_DECLINED = 0x20;
    public final static byte CONTACTLESS_OPS_STATUS_ONLINE_REQUEST = 0x30;
    public final static byte CONTACTLESS_OPS_STATUS_ONLINE_DECLINED = (byte) 0x80;

    public final static byte CONTACTLESS_OPS_STATUS_END_APPLICATION = 0x40;
    public final static byte CONTACTLESS_OPS_STATUS_SELECT_NEXT = 0x50;
    public final static byte CONTACTLESS_OPS_STATUS_TRY_AGAIN = 0x70;
    public final static byte CONTACTLESS_OPS_STATUS_TRY_ANOTHER_INTERFACE = 0x60;

    /* 扩展状态 */
    public final static byte CONTACTLESS_OPS_STATUS_DELAYED_AUTH = (byte) 0x90;
    /**
     * Like 0x80 above, the extended statuses exceed 0x7F and are stored negative; for example,
     * 0xA0 is held as -96.
     */
    public final static byte CONTACTLESS_OPS_STATUS_FORCE_APPROVED = (byte) 0xA0;
    public final static byte CONTACTLESS_OPS_STATUS_NO_ACCEPT = (byte) 0xA1;
    public final static byte CONTACTLESS_OPS_STATUS_APP_BLOCK = (byte) 0xA2;
    public final static byte CONTACTLESS_OPS_STATUS_NA = (byte) 0xF0;

    public final static byte CONTACTLESS_OPS_START_A = 0x00;
    public final static byte CONTACTLESS_OPS_START_B = 0x10;
    public final static byte CONTACTLESS_OPS_START_C = 0x20;
    public final static byte CONTACTLESS_OPS_START_D = 0x30;
    public final static byte CONTACTLESS_OPS_START_NA = (byte) 0xF0;

    public final static byte CONTACTLESS_OPS_CVM_NO_CVM = 0x00;
    public final static byte CONTACTLESS_OPS_CVM_SIGNATURE = 0x10;
    public final static byte CONTACTLESS_OPS_CVM_ONLINE_PIN = 0x20;
    public final static byte CONTACTLESS_OPS_CVM_CONFIRMATION_CODE_VERIFIED = 0x30;
    public final static byte CONTACTLESS_OPS_CVM_NA = (byte) 0xF0;

    /**
     * The presence masks are single bits (0x80, 0x40, 0x20, 0x10, 0x08), so several can be set in
     * one byte. Test one with (Presence & mask) != 0, not with equality.
     */
    public final static byte CONTACTLESS_OPS_DATA_PRESENCE_MASK_UIR_ON_OUTCOME = (byte) 0x80;
    public final static byte CONTACTLESS_OPS_DATA_PRESENCE_MASK_UIR_ON_RESTART = 0x40;
    public final static byte CONTACTLESS_OPS_DATA_PRESENCE_MASK_DATA_RECORD = 0x20;
    public final static byte CONTACTLESS_OPS_DATA_PRESENCE_MASK_DISCRET_DATA = 0x10;
    public final static byte CONTACTLESS_OPS_DATA_PRESENCE_MASK_RECEIPT = 0x08;

    public byte Status;
    public byte Start;
    public byte OnlineResponseData;
    public byte CVM;
    public byte Presence;
    public byte AlternateInterfacePreference;
    public byte FieldOffRequest;
    public byte RemovalTimeout;

    /**
     * Reads bytes 0 to 7 by position. A null array throws NullPointerException, fewer than eight
     * bytes throws ArrayIndexOutOfBoundsException, and bytes past index 7 are ignored. Values are
     * copied, so later changes to the array do not reach this object.
     */
    public OutcomeParameterSet(byte[] byts) {
        this.Status = byts[0];
        this.Start = byts[1];
        this.OnlineResponseData = byts[2];
        this.CVM = byts[3];
        this.Presence = byts[4];
        this.AlternateInterfacePreference = byts[5];
        this.FieldOffRequest = byts[6];
        this.RemovalTimeout = byts[7];
    }

    @Override
    public String toString() {
        // Bytes are joined as signed decimals, not hex, so a Status of 0x80 prints as -128 and
        // 0xF0 as -16.
        return "OutcomeParameterSet [Status=" + Status + ", Start=" + Start + ", OnlineResponseData=" + OnlineResponseData + ", CVM=" + CVM + ", Presence=" + Presence + ", AlternateInterfacePreference=" + AlternateInterfacePreference + ", FieldOffRequest=" + FieldOffRequest + ", RemovalTimeout=" + RemovalTimeout + "]";
    }

}
