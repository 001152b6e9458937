/*
 * Holds one user interface request decoded from a raw byte array, with named values for its
 * message identifier, status and value qualifier bytes. The array constructor reads three fields
 * as single bytes and turns four byte ranges into strings with BCDHelper.bcdToString. The
 * no-argument constructor leaves every field at its default, so the public fields can be filled in
 * directly. toString prints every field.
 */
package com.gardatia.jni.param;

import com.gardatia.tool.BCDHelper;

import java.io.Serializable;

public class UserInterfaceRequestData implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across recompiles, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_APPROVED = 0x03;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_ONLINE_REQUEST_APPROVED = 0x04;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_ONLINE_DECLINED = 0x05;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_OFFLINE_DECLINED = 0x06;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_DECLINED = 0x07;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_TERMINATED_CONTACT = 0x08;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_TERMINATED_SWIPE = 0x09;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_PRESENT_CARD = 0x15;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_PROCESSING = 0x16;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_CARD_READ_OK = 0x17;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_APPROVED_SIGN = 0x1A;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_AUTHORISING_PLEASE_WAIT = 0x1B;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_ERROR_OTHER_CARD = 0x1C;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_INSERT_CARD = 0x1D;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_CLEAR_DISPLAY = 0x1E;
    /**
     * Qvsdc Message id
     */
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_DELAYED_AUTH = 0x1F;
    /**
     * The message identifiers are not contiguous: after 0x21 the next is 0x2F, and 0x31 is skipped
     * between 0x30 and 0x32.
     */
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_SEE_PHONE = 0x20;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_TRY_AGAIN = 0x21;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_ONLINE_ODA = 0x2F;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_FORCE_APPROVED = 0x30;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_CARD_BLOCK = 0x32;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_NOT_ALLOWED = 0x33;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_NO_APP = 0x34;            // 没有应用

    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_TIME_OUT = 0x35;          // 使用超时
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_CANCEL = 0x36;            // 取消
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_APP_BLOCK = 0x37;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_NO_ACCEPT = 0x38;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_TERMINATION = 0x39;

    /**
     * 0x40 is the highest positive identifier. The values from 0xFC up are cast from above 0x7F
     * and stored negative, with NA held as -1.
     */
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_NO_TRANS_LOG = 0x40;
    // VISA 用于显示TSI和TVR
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_TSI = (byte) 0xFC;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_TVR = (byte) 0xFD;
    // MASTER CARD 用于显示请用力刷卡
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_PLEASE_HEAVY_BRUSH = (byte) 0xFE;
    public final static byte CONTACTLESS_UIRD_MESSAGE_ID_NA = (byte) 0xFF;

    public final static byte CONTACTLESS_UIRD_STATUS_NOT_READY = 0x00;
    public final static byte CONTACTLESS_UIRD_STATUS_IDLE = 0x01;
    public final static byte CONTACTLESS_UIRD_STATUS_READY_TO_READ = 0x02;
    public final static byte CONTACTLESS_UIRD_STATUS_PROCESSING = 0x03;
    public final static byte CONTACTLESS_UIRD_STATUS_CARD_READ_SUCCESSFULLY = 0x04;
    public final static byte CONTACTLESS_UIRD_STATUS_PROCESSING_ERROR = 0x05;
    public final static byte CONTACTLESS_UIRD_STATUS_NA = (byte) 0xFF;
    /**
     * Qvsdc STATUS
     */
    public final static byte CONTACTLESS_UIRD_STATUS_ONLINE_DDA_SUCCESS = 0x00;
    /**
     * These values reuse 0x00 to 0x03 from the general status list above. For example, 0x00 is
     * both NOT_READY and ONLINE_DDA_SUCCESS, so the Status byte alone cannot tell which list
     * applies.
     */
    public final static byte CONTACTLESS_UIRD_STATUS_ONLINE_SDA_SUCCESS = 0x01;
    public final static byte CONTACTLESS_UIRD_STATUS_ONLINE_DDA_ERR = 0x02;
    public final static byte CONTACTLESS_UIRD_STATUS_ONLINE_SDA_ERR = 0x03;


    public final static byte CONTACTLESS_UIRD_VALUE_QUALIFIER_NONE = 0x00;
    /**
     * NONE (0x00) is also what ValueQualifier holds after the no-argument constructor, because
     * byte fields default to zero.
     */
    public final static byte CONTACTLESS_UIRD_VALUE_QUALIFIER_AMOUNT = 0x10;
    public final static byte CONTACTLESS_UIRD_VALUE_QUALIFIER_BALANCE = 0x20;


    public byte MessageIdentifier;
    public byte Status;
    public String HoldTime;
    public String LanguagePreference;
    public byte ValueQualifier;
    public String Value;
    public String CurrencyCode;

    /**
     * Leaves the byte fields at 0 and the string fields null. 0 is not a defined message
     * identifier, but as a Status it matches both NOT_READY and ONLINE_DDA_SUCCESS.
     */
    public UserInterfaceRequestData() {
    }

    /**
     * Read as offset and length, the ranges sit end to end: HoldTime 2–4, LanguagePreference 5–12,
     * the single ValueQualifier byte 13, Value 14–19 and CurrencyCode 20–21, 22 bytes in all. The
     * direct index reads throw ArrayIndexOutOfBoundsException on arrays shorter than 14 bytes, and
     * a null array fails at byts[0] with NullPointerException.
     */
    public UserInterfaceRequestData(byte[] byts) {
        this.MessageIdentifier = byts[0];
        this.Status = byts[1];
        this.HoldTime = BCDHelper.bcdToString(byts, 2, 3);
        this.LanguagePreference = BCDHelper.bcdToString(byts, 5, 8);
        // Byte 13 is kept raw rather than passed through BCDHelper, so it keeps the form of the
        // VALUE_QUALIFIER constants (0x00, 0x10, 0x20) instead of becoming a digit string.
        this.ValueQualifier = byts[13];
        this.Value = BCDHelper.bcdToString(byts, 14, 6);
        this.CurrencyCode = BCDHelper.bcdToString(byts, 20, 2);

    }

    @Override
    public String toString() {
        // Byte fields print as signed decimals, so a MessageIdentifier of 0xFE appears as -2. The
        // string fields print as decoded, or as null after the no-argument constructor.
        return "UserInterfaceRequestData [MessageIdentifier=" + MessageIdentifier + ", Status=" + Status + ", HoldTime=" + HoldTime + ", LanguagePreference=" + LanguagePreference + ", ValueQualifier=" + ValueQualifier + ", Value=" + Value + ", CurrencyCode=" + CurrencyCode + "]";
    }
}
