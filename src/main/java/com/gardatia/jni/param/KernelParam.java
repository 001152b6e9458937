/*
 * Named constants used when talking to the kernel: hex tag names as four-character strings,
 * callback command codes as bytes, kernel identifiers, and integer transaction result codes. The
 * class has only public static final values and no methods, so it holds no state and needs no call
 * order. Changing a value here changes every comparison made against that constant.
 */
package com.gardatia.jni.param;

public class KernelParam {

    // DF TAG
    public static final String TAG_APDU_EXCHANGE = "DF01";
    /**
     * Tags are upper-case hex text, two bytes written as four characters, and String.equals is
     * case-sensitive, so "df02" would not equal this constant.
     */
    public static final String TAG_LCD_MESSAGE_ID = "DF02";
    public static final String TAG_UNPREDICATABLE_NUMBER = "DF03";
    public static final String TAG_DETECT_BREAK = "DF04";
    public static final String TAG_APDU_RECEIVE_ERR = "DF05";
    public static final String TAG_APDU_RECEIVE = "DF06";
    public static final String TAG_APDU_RECEIVE_SW = "DF07";
    public static final String TAG_SECOND_TAP_CARD = "DF08";

    /**
     * The DF numbering has gaps: DF0A is not defined, and later groups jump to DF15–DF17, DF40,
     * DF50 and DF60–DF61. Treat them as a fixed set, not a range to count through.
     */
    public static final String TAG_SECOND_TAP_TRACK2 = "DF09";
    public static final String TAG_REQUSET_AC = "DF0B";
    public static final String TAG_REQUSET_ISSUE_AUTH_DATA = "DF0C";
    public static final String TAG_REQUSET_AUTH_CODE = "DF0D";
    public static final String TAG_REQUSET_ISSUE_SCRIPT = "DF0E";

    public static final String TAG_KERNEL_MODE = "DF0F";

    public static final String TAG_TRY_OTHER_APPLICATION_OUT = "DF50";
    public static final String TAG_DISPLAY_CARD = "DF60";
    public static final String TAG_DISPLAY_CARD_OUT = "DF61";
    public static final String TAG_CIELO_OUT_CONFIG = "DF40";

    public static final String TAG_LOG_PAN = "DF15";
    public static final String TAG_LOG_PAN_SEQ = "DF16";
    public static final String TAG_LOG_TRANS_AMT = "DF17";

    // TAG
    public static final String TAG_KERNEL_DATA_RECORD = "9F71";
    public static final String TAG_OUTCOME_PARAMETER_SET = "9F72";
    public static final String TAG_USER_INTERFACE_REQUEST_DATA = "9F73";


    /*回调CMD定义*/
    public static final byte CMD_NOTHING_TO_DO = (byte) 0xD0;
    /**
     * Codes above 0x7F need the (byte) cast because Java's byte is signed. 0xD1 is stored as -47,
     * so an int 0xD1 read elsewhere only matches after the same cast, or after masking this
     * constant with 0xFF.
     */
    public static final byte CMD_REQUEST_UNPREDICATABLE_NUMBER = (byte) 0xD1;
    public static final byte CMD_REQUEST_DETECT_BREAK = (byte) 0xD2;
    public static final byte CMD_DISPLAY_UIRD_MSG = (byte) 0xD3;
    public static final byte CMD_DISPLAY_TRANS_REPORT = (byte) 0xD4;
    public static final byte CMD_TRANSACTION_FINACIAL_REQUEST = (byte) 0xD5;
    public static final byte CMD_TRANSACTION_AUTH_REQUSET = (byte) 0xD6;
    public static final byte CMD_SECOND_TAP_CARD = (byte) 0xD7;
    public static final byte CMD_CVM_ONLINE_PIN = (byte) 0xD8;
    public static final byte CMD_CVM_OFFLINE_PIN = (byte) 0xD9;
    public static final byte CMD_CVM_ENCIPHER_OFFLINE_PIN = (byte) 0xDA;
    public static final byte CMD_TRY_OTHER_APPLICATION = (byte) 0xDB;

    public static final byte CMD_SELECT_APPLICATION = (byte) 0xDC;
    public static final byte CMD_DISPLAY_PAN = (byte) 0xDD;
    public static final byte CMD_LANGUAGE_SELECT1 = (byte) 0xDE;
    public static final byte CMD_GET_LOG_AMOUNT = (byte) 0xDF;

    /**
     * The command codes skip 0xE0 between CMD_GET_LOG_AMOUNT (0xDF) and this one.
     */
    public static final byte CMD_TRANSMIT_DEK = (byte) 0xE1;
    public static final byte CMD_TRANSMIT_APDU_KERNEL = (byte) 0xE2;
    public static final byte CMD_KERNEL_MODE = (byte) 0xE3;

    public static final byte CMD_REVERSAL = (byte) 0xE4;
    public static final byte CMD_ONLINE_ADVICE = (byte) 0xE5;
    public static final byte CMD_TRANSACTION_FINANCIAL_CONFIRMATION = (byte) 0xE6;
    public static final byte CMD_TRANSACTION_BATCHDATACAPTURE = (byte) 0xE7;
    public static final byte CMD_TRANSACTION_BATCHDATACAPTURE_ONLINE_ADVICE = (byte) 0xE8;

    public static final byte CMD_ISSUER_REFERRAL = (byte) 0xE9;


    /*回应的CMD定义*/
    public static final byte CMD_SELECT_APP_CONFIRM = (byte) 0xA0;

    // TAG_KERNEL_MODE放入的KERNEL
    public static final byte TAG_KERNEL_NOT = 0x00;
    /**
     * Kernel identifiers run from 0x00 to 0x08 and all fit in a signed byte, so unlike the command
     * codes they need no cast. TAG_KERNEL_NOT (0x00) is the only value that names no kernel.
     */
    public static final byte TAG_KERNEL_QUICS = 0x01;
    public static final byte TAG_KERNEL_VISA = 0x02;
    public static final byte TAG_KERNEL_MASTERCARD = 0x03;
    public static final byte TAG_KERNEL_DISCOVER = 0x04;
    public static final byte TAG_KERNEL_EXPRESS = 0x05;
    public static final byte TAG_KERNEL_JCB = 0x06;
    public static final byte TAG_KERNEL_MIR = 0x07;
    public static final byte TAG_KERNEL_RUPAY = 0x08;

    /**
     * These result codes are ints, not bytes, so 0x5C or 0x62 compares directly with an int result
     * and has no sign issue.
     */
    public static final int TRANSACTION_APP_NOT_ALLOW = 0x1F;    // 线程返回的结果
    public static final int TRANSACTION_AMEX_TRY_AGAIN = 0x41;
    public static final int TRANSACTION_QVSDC_OTHER_INTERFACE = 0x5C;
    public static final int TRANSACTION_QVSDC_OTHER_INTERFACE_6984 = 0x5D;


    public static final int TRANSACTION_QVSDC_RETURN_TO_TAP_CARD = 0x61;
    public static final int TRANSACTION_QVSDC_RETURN_TO_2ND_TAP_CARD = 0x62; // QVSDC 进入第二次试刷卡

}
