/*
 * Stand-in for the native EMV kernel library POS_EMV_Kernel. It is NOT the EMV kernel: that
 * library can't be had, so this plain replacement implements BwKernel's native methods just far
 * enough for the SDK's own code to run. It keeps the AIDs it is loaded with, selects them on the
 * card through the APDU callback, reports the kernel from the selected AID, asks the host for a
 * swipe, and sends a transaction report computed from what it was given. It does no card risk
 * management, no cryptography and no real EMV processing.
 *
 * Every callback goes through BwKernel.CallbackProcessEntryPoint(int, byte[], int) as TLV written
 * as upper-case ASCII hex text, and the hex text TLV that comes back is read the same way.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_AIDS 32
#define MAX_AID_LEN 16
#define MAX_TLV 1024

#define CMD_REQUEST_UNPREDICATABLE_NUMBER 0xD1
#define CMD_DISPLAY_TRANS_REPORT 0xD4
#define CMD_TRANSACTION_FINACIAL_REQUEST 0xD5
#define CMD_TRANSMIT_APDU_KERNEL 0xE2
#define CMD_KERNEL_MODE 0xE3

#define TRANSACTION_QVSDC_OTHER_INTERFACE_6984 0x5D
#define EXECUTE_MODE_SWIPE 0x62 /* StartKernel's DF1A, written as decimal digits */

#define STATUS_APPROVED 0x10
#define STATUS_DECLINED 0x20
#define STATUS_END_APPLICATION 0x40
#define MESSAGE_APPROVED 0x03
#define MESSAGE_DECLINED 0x07
#define MESSAGE_NO_APP 0x34

/* The result of one APDU sent through the callback. */
#define APDU_READER_ERROR -1
#define APDU_FAILED -2

static unsigned char aids[MAX_AIDS][MAX_AID_LEN];
static int aidLens[MAX_AIDS];
static int aidCount;
static int capkCount;

/* Finds a top-level tag (one to three bytes, e.g. 0x9F06) in a TLV string; returns the value's
 * length and points *value at it, or -1 when the tag is not there or the data is malformed. */
static int tlv_find(const unsigned char *data, int len, unsigned int tag, const unsigned char **value)
{
	int pos = 0;
	while (pos < len) {
		unsigned int found = data[pos++];
		if ((found & 0x1F) == 0x1F) {
			do {
				if (pos >= len)
					return -1;
				found = (found << 8) | data[pos];
			} while (data[pos++] & 0x80);
		}
		if (pos >= len)
			return -1;
		int valueLen = data[pos++];
		if (valueLen & 0x80) {
			int count = valueLen & 0x7F;
			if (count > 2 || pos + count > len)
				return -1;
			for (valueLen = 0; count > 0; count--)
				valueLen = (valueLen << 8) | data[pos++];
		}
		if (pos + valueLen > len)
			return -1;
		if (found == tag) {
			*value = data + pos;
			return valueLen;
		}
		pos += valueLen;
	}
	return -1;
}

/* Appends one TLV at out + pos; returns the new end. */
static int tlv_put(unsigned char *out, int pos, unsigned int tag, const unsigned char *value, int len)
{
	if (tag > 0xFFFF)
		out[pos++] = (unsigned char)(tag >> 16);
	if (tag > 0xFF)
		out[pos++] = (unsigned char)(tag >> 8);
	out[pos++] = (unsigned char)tag;
	if (len > 0xFF) {
		out[pos++] = 0x82;
		out[pos++] = (unsigned char)(len >> 8);
	} else if (len > 0x7F) {
		out[pos++] = 0x81;
	}
	out[pos++] = (unsigned char)len;
	memcpy(out + pos, value, len);
	return pos + len;
}

static int hex_value(char c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	return -1;
}

/* Sends data as hex text through BwKernel.CallbackProcessEntryPoint and decodes the hex text
 * reply into reply; returns the reply's byte count, -1 for a null or unreadable reply, -2 when
 * the Java side threw (the exception then reaches the native method's caller). */
static int callback(JNIEnv *env, jclass cls, int type, const unsigned char *data, int len,
		unsigned char *reply, int replyMax)
{
	static const char digits[] = "0123456789ABCDEF";
	char text[MAX_TLV * 2];
	int i;
	for (i = 0; i < len; i++) {
		text[i * 2] = digits[data[i] >> 4];
		text[i * 2 + 1] = digits[data[i] & 0x0F];
	}
	jmethodID method = (*env)->GetStaticMethodID(env, cls, "CallbackProcessEntryPoint", "(I[BI)Ljava/lang/String;");
	if (method == NULL)
		return -2;
	jbyteArray array = (*env)->NewByteArray(env, len * 2);
	if (array == NULL)
		return -2;
	(*env)->SetByteArrayRegion(env, array, 0, len * 2, (const jbyte *)text);
	jstring answer = (jstring)(*env)->CallStaticObjectMethod(env, cls, method, (jint)type, array, (jint)(len * 2));
	(*env)->DeleteLocalRef(env, array);
	if ((*env)->ExceptionCheck(env))
		return -2;
	if (answer == NULL)
		return -1;
	const char *hex = (*env)->GetStringUTFChars(env, answer, NULL);
	int hexLen = (int)strlen(hex);
	int count = 0;
	if (hexLen % 2 == 0 && hexLen / 2 <= replyMax) {
		for (count = 0; count < hexLen / 2; count++) {
			int high = hex_value(hex[count * 2]), low = hex_value(hex[count * 2 + 1]);
			if (high < 0 || low < 0)
				break;
			reply[count] = (unsigned char)(high << 4 | low);
		}
	}
	if (count * 2 != hexLen)
		count = -1;
	(*env)->ReleaseStringUTFChars(env, answer, hex);
	(*env)->DeleteLocalRef(env, answer);
	return count;
}

/* Sends one APDU through the APDU callback (DF01). Returns the status word, APDU_READER_ERROR
 * for a DF05 reply or APDU_FAILED; the response data is copied to data (at most dataMax bytes). */
static int transmit_apdu(JNIEnv *env, jclass cls, const unsigned char *apdu, int apduLen,
		unsigned char *data, int dataMax, int *dataLen)
{
	unsigned char tlv[300], reply[MAX_TLV];
	const unsigned char *value;
	int tlvLen = tlv_put(tlv, 0, 0xDF01, apdu, apduLen);
	int replyLen = callback(env, cls, CMD_TRANSMIT_APDU_KERNEL, tlv, tlvLen, reply, sizeof(reply));
	if (replyLen < 0)
		return replyLen == -2 ? APDU_FAILED : APDU_READER_ERROR;
	if (tlv_find(reply, replyLen, 0xDF05, &value) >= 0)
		return APDU_READER_ERROR;
	if (tlv_find(reply, replyLen, 0xDF07, &value) != 2)
		return APDU_FAILED;
	int sw = value[0] << 8 | value[1];
	int len = tlv_find(reply, replyLen, 0xDF06, &value);
	if (len < 0)
		len = 0;
	if (len > dataMax)
		len = dataMax;
	if (data != NULL)
		memcpy(data, value, len);
	if (dataLen != NULL)
		*dataLen = len;
	return sw;
}

/* The kernel that takes an AID, from its registered application provider (the first 5 bytes). */
static int kernel_of_aid(const unsigned char *aid, int len)
{
	static const char *rids[] = { "\xA0\x00\x00\x03\x33", "\xA0\x00\x00\x00\x03", "\xA0\x00\x00\x00\x04",
		"\xA0\x00\x00\x01\x52", "\xA0\x00\x00\x00\x25", "\xA0\x00\x00\x00\x65", "\xA0\x00\x00\x06\x58",
		"\xA0\x00\x00\x05\x24" };
	int i;
	for (i = 0; len >= 5 && i < 8; i++) {
		if (memcmp(aid, rids[i], 5) == 0)
			return i + 1;
	}
	return 0;
}

/* Sends the transaction report (0xD4): outcome 9F72, user interface request 9F73, record 9F71. */
static void send_report(JNIEnv *env, jclass cls, int status, int message, const unsigned char *amount,
		const unsigned char *record, int recordLen)
{
	unsigned char outcome[8] = { (unsigned char)status, 0xF0, 0xF0, 0xF0, 0xA0, 0xF0, 0xFF, 0x00 };
	unsigned char request[22];
	unsigned char report[MAX_TLV], reply[16];
	memset(request, 0, sizeof(request));
	request[0] = (unsigned char)message;
	request[1] = status == STATUS_END_APPLICATION ? 0x05 : 0x04;
	request[13] = 0x10; /* the value is the amount */
	memcpy(request + 14, amount, 6);
	int len = tlv_put(report, 0, 0x9F72, outcome, sizeof(outcome));
	len = tlv_put(report, len, 0x9F73, request, sizeof(request));
	len = tlv_put(report, len, 0x9F71, record, recordLen);
	callback(env, cls, CMD_DISPLAY_TRANS_REPORT, report, len, reply, sizeof(reply));
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_SetParameters(JNIEnv *env, jclass cls, jint mode, jint dataLen,
		jbyteArray data)
{
	return mode >= 10 && mode <= 19 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_AddAidFun(JNIEnv *env, jclass cls, jint dataLen, jbyteArray data)
{
	unsigned char block[MAX_TLV];
	const unsigned char *aid;
	int len = dataLen < (jint)sizeof(block) ? dataLen : (jint)sizeof(block);
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)block);
	int aidLen = tlv_find(block, len, 0x9F06, &aid);
	if (aidLen <= 0 || aidLen > MAX_AID_LEN || aidCount == MAX_AIDS)
		return -1;
	memcpy(aids[aidCount], aid, aidLen);
	aidLens[aidCount++] = aidLen;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_ClearAidFun(JNIEnv *env, jclass cls)
{
	aidCount = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_AddCapkFun(JNIEnv *env, jclass cls, jint dataLen, jbyteArray data)
{
	if (dataLen <= 0)
		return -1;
	capkCount++;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_ClearCapkFun(JNIEnv *env, jclass cls)
{
	capkCount = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_InitialExceptionFilesFun(JNIEnv *env, jclass cls, jint dataLen,
		jbyteArray data)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_InitialPublicRevocationFun(JNIEnv *env, jclass cls, jint dataLen,
		jbyteArray data)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_StartKernelFun(JNIEnv *env, jclass cls, jint dataLen,
		jbyteArray inDatas, jbyteArray outDatas)
{
	unsigned char start[MAX_TLV], tlv[MAX_TLV], reply[MAX_TLV], record[MAX_TLV];
	unsigned char amount[6] = { 0 }, number[4];
	const unsigned char *value;
	int len = dataLen < (jint)sizeof(start) ? dataLen : (jint)sizeof(start);
	(*env)->GetByteArrayRegion(env, inDatas, 0, len, (jbyte *)start);
	if (tlv_find(start, len, 0x9F02, &value) == 6)
		memcpy(amount, value, 6);

	unsigned char numberLength = 4;
	int tlvLen = tlv_put(tlv, 0, 0xDF03, &numberLength, 1);
	if (callback(env, cls, CMD_REQUEST_UNPREDICATABLE_NUMBER, tlv, tlvLen, number, sizeof(number)) != 4)
		return -1;

	int recordLen;
	if (tlv_find(start, len, 0xDF1A, &value) == 1 && value[0] == EXECUTE_MODE_SWIPE) {
		int track2Len = tlv_find(start, len, 0xDF09, &value);
		if (track2Len < 0 || track2Len > 512)
			return -1;
		recordLen = tlv_put(record, 0, 0xDF09, value, track2Len);
		recordLen = tlv_put(record, recordLen, 0x9F02, amount, 6);
		recordLen = tlv_put(record, recordLen, 0x9F37, number, 4);
		int replyLen = callback(env, cls, CMD_TRANSACTION_FINACIAL_REQUEST, record, recordLen, reply, sizeof(reply));
		if (replyLen == -2)
			return -1;
		int approved = replyLen > 0 && tlv_find(reply, replyLen, 0x8A, &value) == 2 && value[0] == '0' && value[1] == '0';
		send_report(env, cls, approved ? STATUS_APPROVED : STATUS_DECLINED, approved ? MESSAGE_APPROVED : MESSAGE_DECLINED,
				amount, record, recordLen);
		return 0;
	}

	int i;
	for (i = 0; i < aidCount; i++) {
		unsigned char select[6 + MAX_AID_LEN] = { 0x00, 0xA4, 0x04, 0x00, (unsigned char)aidLens[i] };
		memcpy(select + 5, aids[i], aidLens[i]);
		select[5 + aidLens[i]] = 0x00;
		int sw = transmit_apdu(env, cls, select, 6 + aidLens[i], NULL, 0, NULL);
		if (sw == APDU_READER_ERROR)
			return 0;
		if (sw == APDU_FAILED)
			return -1;
		if (sw == 0x6984)
			return TRANSACTION_QVSDC_OTHER_INTERFACE_6984;
		if (sw == 0x9000)
			break;
	}
	recordLen = 0;
	if (i < aidCount) {
		unsigned char kernel = (unsigned char)kernel_of_aid(aids[i], aidLens[i]);
		tlvLen = tlv_put(tlv, 0, 0xDF0F, &kernel, 1);
		if (callback(env, cls, CMD_KERNEL_MODE, tlv, tlvLen, reply, sizeof(reply)) == -2)
			return -1;
		recordLen = tlv_put(record, 0, 0x9F06, aids[i], aidLens[i]);
	}
	recordLen = tlv_put(record, recordLen, 0x9F02, amount, 6);
	recordLen = tlv_put(record, recordLen, 0x9F37, number, 4);
	if (i < aidCount)
		send_report(env, cls, STATUS_APPROVED, MESSAGE_APPROVED, amount, record, recordLen);
	else
		send_report(env, cls, STATUS_END_APPLICATION, MESSAGE_NO_APP, amount, record, recordLen);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_CleanKernelFun(JNIEnv *env, jclass cls, jint dataLen,
		jbyteArray inDatas, jbyteArray outDatas)
{
	aidCount = 0;
	capkCount = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_GetVersion(JNIEnv *env, jclass cls, jint type, jbyteArray outData)
{
	static const char *modules[] = { "EMV", "VISA", "MASTER", "DISCOVER", "EXPRESS", "MIR", "RUPAY" };
	char version[40];
	if (type < 1 || type > 7)
		return -1;
	int len = snprintf(version, sizeof(version), "%s stand-in 1.0", modules[type - 1]);
	jsize outLen = (*env)->GetArrayLength(env, outData);
	if (len > outLen)
		len = outLen;
	(*env)->SetByteArrayRegion(env, outData, 0, len, (const jbyte *)version);
	return len;
}

JNIEXPORT jint JNICALL Java_com_gardatia_jni_BwKernel_ReadCardLogFunFun(JNIEnv *env, jclass cls, jint dataLen,
		jbyteArray inDatas, jbyteArray outDatas)
{
	static const unsigned char readRecord[] = { 0x00, 0xB2, 0x01, 0x5C, 0x00 };
	unsigned char log[MAX_TLV];
	int logLen = 0;
	int outLen = (*env)->GetArrayLength(env, outDatas);
	int sw = transmit_apdu(env, cls, readRecord, sizeof(readRecord), log, outLen < MAX_TLV ? outLen : MAX_TLV, &logLen);
	if (sw == 0x9000) {
		(*env)->SetByteArrayRegion(env, outDatas, 0, logLen, (const jbyte *)log);
		return logLen;
	}
	if (sw == 0x6A83)
		return -29;
	if (sw == APDU_READER_ERROR)
		return -9;
	return -1;
}
