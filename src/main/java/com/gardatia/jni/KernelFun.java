/*
 * Drives one card transaction by linking the kernel entry points in BwKernel with the app's
 * handler interfaces. KernelStart powers on a reader through IKernelHandle and records which
 * interface found the card. It then builds the transaction from the StartKernel object, hands it
 * to the kernel, and loops while a restart is flagged. CallbackProcessKernel decodes hex-text TLV
 * requests by command code and forwards them to the handlers for display, PIN entry, random bytes,
 * APDU exchange or host messages, returning a hex TLV reply or null. The shared KernelCommand
 * carries the detect mode, the kernel type, and the restart and reader-close flags between those
 * callbacks and the loop.
 */
package com.gardatia.jni;

import android.util.Log;

import com.gardatia.fun.KernelApp;
import com.gardatia.jni.cmd.DetectCard;
import com.gardatia.jni.entity.AmexParameter;
import com.gardatia.jni.entity.KernelType;
import com.gardatia.jni.entity.RuPayParameter;
import com.gardatia.jni.entity.StartKernel;
import com.gardatia.jni.load.ILoadParam;
import com.gardatia.jni.param.KernelParam;
import com.gardatia.jni.param.OutcomeParameterSet;
import com.gardatia.jni.param.UserInterfaceRequestData;
import com.gardatia.jni.param.app.MuitlAppParam;
import com.gardatia.jni.param.pin.PINParam;
import com.gardatia.jni.param.pin.PINParamResult;
import com.gardatia.tool.BCDHelper;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.payneteasy.tlv.HexUtil;

import java.math.BigInteger;

public class KernelFun implements IKernelFun {

    private static final String TAG = "KernelFun";
    /**
     * UI and device handler that powers readers on, exchanges APDUs, supplies random bytes and
     * shows messages, PIN pads and reports. KernelStart and most callbacks dereference it with no
     * null check, so it must be set first.
     */
    private IKernelHandle       mHandle;
    /**
     * Optional certification handler, and every use checks it for null. When it is null, the
     * callbacks fall back to mHandle, a fixed reply or no action.
     */
    private ICertificationHandle  mCertificationHandle;

    /**
     * The transaction being run. KernelStart writes the detected mode, amount and track data into
     * it before each build. The AMEX retry path replaces it with a reparsed copy, and that copy
     * stays in place afterwards.
     */
    private StartKernel          mTransaction;
    /**
     * Parameter source, read only by the AMEX and RuPay contactless-limit checks at the start of
     * KernelStart.
     */
    private ILoadParam           mLoadParam;
    /**
     * Result of the latest power-on in KernelStart.
     */
    private DetectCard			 mDetectCard;

    /**
     * Flags shared between the KernelStart loop and the callbacks. The detect mode picks the APDU
     * path, and the kernel type is set by the kernel-mode callback. The restart and reader-close
     * flags, set by DisplayTransReport and TransmitApduKernel, decide whether the loop runs again
     * and how the reader is powered on next.
     */
    private KernelCommand mKernelCommand = new KernelCommand();

    /**
     * Runs the transaction until no restart is requested. The incoming build array is reassigned
     * from mTransaction on each pass, so its contents are not used. For the card-log path, a
     * positive return is the number of bytes written into outData. The method returns early when
     * the AMEX limit check fails, when no card is detected, or when the detected state is not 80,
     * 81 or 82.
     */
    @Override
    public void KernelStart(byte[] build, byte[] outData) {
        int ret;
        // Clears flags left by any earlier run, and the kernel type returns to NotKernel until a
        // kernel-mode callback reports one.
        mKernelCommand.setKernelPiccClose(false);
        mKernelCommand.setKernelRestart(false);
        mKernelCommand.setRestartTransact(false);
        mKernelCommand.setKernelType(KernelType.NotKernel);
        // AMEX refuses the contactless path outright when limit checking is on and the amount
        // reaches the limit. For an amount of 5000 and a limit of 5000, compareTo gives 0, so the
        // other-card message is shown and no reader is powered on. The amount string is parsed in
        // base 10, so it must hold only decimal digits.
        if(KernelApp.RunKernelAMEX) {
            AmexParameter mAmexParameter = mLoadParam.getAmexParameter();
            BigInteger iAmt = new BigInteger(mTransaction.getTransAmt(), 10);
            if (mAmexParameter.getM_RiskParam_Default().isM_ActiveCTLCheck() &&
                iAmt.compareTo(BigInteger.valueOf(mAmexParameter.getM_RiskParam_Default().getM_ContactlessTransLimit())) >= 0) {
                Log.e(null, "need the other transchanel");
                UserInterfaceRequestData mInterfaceRequestData = new UserInterfaceRequestData();
                mInterfaceRequestData.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_ERROR_OTHER_CARD;
                mHandle.showMsg(mInterfaceRequestData, 100);
                return;
            }
        } else if(KernelApp.RunKernelRUPYA){
            RuPayParameter mRuPayParameter = mLoadParam.getRuPayParameter();
            BigInteger iAmt = new BigInteger(mTransaction.getTransAmt(), 10);
            if (mRuPayParameter.isM_ActiveCTLCheck() &&
                    iAmt.compareTo(BigInteger.valueOf(mRuPayParameter.getM_ContactlessTransLimit())) >= 0) {
                Log.e(null, "need the other transchanel");
                mKernelCommand.setKernelPiccClose(true);
            }
        }

        do {
            // The first argument says whether this pass is a restart, and the second carries the
            // reader-close request. That request is cleared here, so it affects only one power-on.
            if (!mKernelCommand.isKernelPiccClose()) {
                if(mKernelCommand.isRestartTransact()) {
                    mDetectCard = mHandle.cmd_PowerOn(true, false);
                } else {
                    mDetectCard = mHandle.cmd_PowerOn(false, false);
                }
            } else {
                mDetectCard = mHandle.cmd_PowerOn(false, true);
                mKernelCommand.setKernelPiccClose(false);
            }
            // A null detection ends the transaction without calling the kernel.
            if (mDetectCard == null) return;

            // Each recognised state clears the restart flag, so a later pass repeats only if the
            // kernel result sets it again. It also records the detect mode that TransmitApduKernel
            // and DisplayTransReport read. Any other state ends the method.
            switch (mDetectCard.getState()) {
                case 80:							// card insert
                    mKernelCommand.setRestartTransact(false);

                    mKernelCommand.setDetectMold(DETECT_MOLD_EMV);
                    mTransaction.setTransExecuteMode(61);
                    mTransaction.setTransEmvSimple(mDetectCard.isTransEmvSimple());
                    break;
                case 81:								// card swipe
                    mKernelCommand.setRestartTransact(false);

                    mKernelCommand.setDetectMold(DETECT_MOLD_MAG);
                    mTransaction.setTransFallback(mDetectCard.isTransFallback());
                    mTransaction.setTransExecuteMode(62);
                    mTransaction.setTransMSG(mDetectCard.getTransMagTrack2());
                    break;
                case 82:		// card contactless
                    mKernelCommand.setRestartTransact(false);

                    mKernelCommand.setDetectMold(DETECT_MOLD_PICC);
                    mTransaction.setTransExecuteMode(60);
                    // An amount returned with the contactless detection replaces the one in the
                    // transaction, and a null amount keeps the original.
                    if(mDetectCard.getTransAmt() != null) {
                        mTransaction.setTransAmt(mDetectCard.getTransAmt());
                    }
                    break;
                default:
                    return;
            }

            // Rebuilt on every pass, so the changes above reach the kernel, including a
            // transaction replaced by the AMEX retry path.
            build = mTransaction.build();

            // Card-log reading bypasses the transaction kernel. The restart flag was cleared in
            // the switch and nothing on this path sets it, so the loop ends after this pass.
            if(mTransaction.isReadCardLog()) {
                ret = BwKernel.ReadCardLogFun(build.length, build, outData);

                UserInterfaceRequestData mUserInterface = new UserInterfaceRequestData();
                OutcomeParameterSet mOutcomeParameterSet = new OutcomeParameterSet(new byte[8]);
                // A positive return is the log length in outData. For a return of 40, the first 40
                // bytes are copied and shown with an approved message.
                if(ret > 0) {
                    mUserInterface.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_APPROVED;
                    byte []data = new byte[ret];
                    System.arraycopy(outData, 0, data, 0, ret);
                    mHandle.DisplayTransReport(mUserInterface, mOutcomeParameterSet, data);
                } else {
                    // Non-positive results pick a message: -9 and -29 have their own, and every
                    // other value shows the other-card message. Each is reported with a 10-byte
                    // zero array.
                    switch (ret) {
                        case -9:
                            mUserInterface.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_NO_ACCEPT;
                            break;
                        case -29:
                            mUserInterface.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_NO_TRANS_LOG;
                            break;
                        default:
                            mUserInterface.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_ERROR_OTHER_CARD;
                            break;
                    }
                    mHandle.DisplayTransReport(mUserInterface, mOutcomeParameterSet, new byte[10]);
                }
            } else {
                // call kernel function
                ret = BwKernel.StartKernel(build.length, build, outData);
                // Return-to-tap tells the cardholder to look at the phone, waits 1.2 s, then runs
                // the loop again with a restart power-on.
                if(ret == KernelParam.TRANSACTION_QVSDC_RETURN_TO_TAP_CARD) {
                    UserInterfaceRequestData mInterfaceRequestData = new UserInterfaceRequestData();
                    mInterfaceRequestData.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_SEE_PHONE;
                    mHandle.showMsg(mInterfaceRequestData, 100);
                    try {
                        Thread.sleep(1200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mInterfaceRequestData.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_CLEAR_DISPLAY;
                    mKernelCommand.setRestartTransact(true);
                } else if (ret == KernelParam.TRANSACTION_AMEX_TRY_AGAIN) {
                    // AMEX try-again rebuilds the transaction from the hex text of the last build,
                    // with its kernel-start value set to 51. The loop restarts after a 1.3 s
                    // pause.
                    mTransaction = new StartKernel();
                    mTransaction.parser(BCDHelper.bcdToString(build, 0, build.length));
                    mTransaction.setTransKernelStart(51);
                    build = mTransaction.build();
                    mKernelCommand.setRestartTransact(true);

                    try {
                        Thread.sleep(1300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (ret == KernelParam.TRANSACTION_QVSDC_OTHER_INTERFACE || ret == KernelParam.TRANSACTION_QVSDC_OTHER_INTERFACE_6984) {
                    if(!KernelApp.RunKernelMIR) {
                        mKernelCommand.setRestartTransact(true);
                    }
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else 	if (ret == KernelParam.TRANSACTION_APP_NOT_ALLOW) {
                    // Application-not-allowed restarts the same way, except under MIR or when the
                    // kernel-mode callback reported the AMEX kernel for this transaction.
                    if(!KernelApp.RunKernelMIR && mKernelCommand.getKernelType() != KernelType.AmexKernel) {
                        mKernelCommand.setRestartTransact(true);
                    }

                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // A restart requested by a callback, after a contactless APDU failure or a
                // terminated-contact outcome, is consumed here. Outside the AMEX setting, the
                // other-card message is shown for 100 ms. The loop then powers on again with the
                // restart flag.
                if(mKernelCommand.isKernelRestart()) {
                    mKernelCommand.setKernelRestart(false);
                    if(!KernelApp.RunKernelAMEX){
                        UserInterfaceRequestData mInterfaceRequestData = new UserInterfaceRequestData();
                        mInterfaceRequestData.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_ERROR_OTHER_CARD;
                        mHandle.showMsg(mInterfaceRequestData, 100);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mKernelCommand.setRestartTransact(true);
                }
            }
        } while (mKernelCommand.isRestartTransact());
    }

    /**
     * Clears the restart request so the KernelStart loop ends at its next condition check. A
     * kernel call already running is not interrupted, and a restart set afterwards by the result
     * handling still repeats the loop.
     */
    @Override
    public void KernelClear(){
        mKernelCommand.setRestartTransact(false);
    }

    /**
     * Shows a message with a fixed delay argument of 200, for callers that need only a message
     * identifier.
     */
    private void ShowView(byte MessageIdentifier) {
        UserInterfaceRequestData mInterfaceRequestData = new UserInterfaceRequestData();
        mInterfaceRequestData.MessageIdentifier = MessageIdentifier;
        mHandle.showMsg(mInterfaceRequestData, 200);
    }

    /**
     * Dispatches kernel requests. outData holds ASCII hex text, which the handlers turn into bytes
     * with StrToBCD before TLV parsing, and replies go back as hex text from bcdToString. dataLen
     * is only logged. Cases that only notify the handlers, and unknown types, reach the final
     * return of responseStr, which stays null unless a helper set it.
     */
    @Override
    public String CallbackProcessKernel(int type, byte[] outData, int dataLen) {
        String responseStr = null;
        BerTlvParser mParser = new BerTlvParser();

        // Only the low 8 bits of type are compared, so the command codes are byte values.
        switch ((byte) type) {
            case KernelParam.CMD_SELECT_APP_CONFIRM:
                responseStr = SelectAppConfirm(outData);
                break;
            case KernelParam.CMD_GET_LOG_AMOUNT:
                // Without a certification handler, no log amount is returned. With one, the PAN
                // and PAN sequence tags are looked up, and the amount comes back in the log-amount
                // tag, its decimal digits packed by StrToBCD. For example, an amount of 1500 is
                // packed from the string 1500.
                if(mCertificationHandle != null) {
                    BerTlvParser mLogParser = new BerTlvParser();
                    BerTlvs mLogBerTlvs = mLogParser.parse(BCDHelper.StrToBCD(new String(outData)));
                    int amt = mCertificationHandle.GetLogAmount(mLogBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_LOG_PAN))).getTextValue(),
                            mLogBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_LOG_PAN_SEQ))).getTextValue());

                    BerTlvBuilder mLogBuilder = new BerTlvBuilder();
                    mLogBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_LOG_TRANS_AMT)), BCDHelper.StrToBCD(amt + ""));
                    return BCDHelper.bcdToString(mLogBuilder.buildArray(), 0, mLogBuilder.buildArray().length);
                }
                break;
            case KernelParam.CMD_DISPLAY_PAN:
                responseStr = DisplayPan(outData);
                break;
            case KernelParam.CMD_SELECT_APPLICATION:
                responseStr = SelectApplication(outData);
                break;
            case KernelParam.CMD_TRY_OTHER_APPLICATION:
                responseStr = SelectApplicationErr(outData);
                break;
            case KernelParam.CMD_CVM_ENCIPHER_OFFLINE_PIN:
                responseStr = GetOfflineCipherPin(outData);
                break;
            case KernelParam.CMD_CVM_OFFLINE_PIN:
                responseStr = GetPlainTextPin(outData);
                break;
            case KernelParam.CMD_CVM_ONLINE_PIN:
                responseStr = GetOnlinePin(outData);
                break;
            case KernelParam.CMD_SECOND_TAP_CARD:			// card contactless second tap
                Log.e(TAG, "CMD_SECOND_TAP_CARD" + new String(outData));

                // The value holds one flag byte per interface, in the order SC, CL and an optional
                // MSR. A value of 01 01 enables the first two, and a missing third byte counts as
                // false.
                BerTlv mData = mParser.parse(BCDHelper.StrToBCD(new String(outData))).find(new BerTag(HexUtil.parseHex(KernelParam.TAG_SECOND_TAP_CARD)));
                return SecondTapCard(mData.getBytesValue()[0] == 1,
                        mData.getBytesValue()[1] == 1,
                        mData.getBytesValue().length > 2 && mData.getBytesValue()[2] == 1);

            case KernelParam.CMD_TRANSACTION_AUTH_REQUSET:
                Log.e(TAG, "CMD_TRANSACTION_AUTH_REQUSET len" + dataLen);
                // Authorisation requests go to the certification handler when present. Otherwise
                // they take the same route through mHandle as a financial request.
                if(mCertificationHandle == null)
                    return TransactionFinacialRequset(BCDHelper.StrToBCD(new String(outData)));
                else
                    return mCertificationHandle.TransactionAuthRequset(BCDHelper.StrToBCD(new String(outData)));
            case KernelParam.CMD_TRANSACTION_FINACIAL_REQUEST:
                Log.e(TAG, "CMD_TRANSACTION_FINACIAL_REQUEST len" + dataLen);
                return TransactionFinacialRequset(BCDHelper.StrToBCD(new String(outData)));

            case KernelParam.CMD_DISPLAY_TRANS_REPORT:
                Log.e(TAG, "CMD_DISPLAY_TRANS_REPORT      len" + dataLen);
                DisplayTransReport(BCDHelper.StrToBCD(new String(outData)));
                return null;
            case KernelParam.CMD_DISPLAY_UIRD_MSG:
                Log.e(TAG, "CMD_DISPLAY_UIRD_MSG" + new String(outData));
                DisplayUirdMsg(mParser.parse(BCDHelper.StrToBCD(new String(outData))));
                return null;
            case KernelParam.CMD_REQUEST_DETECT_BREAK:
                BerTlvBuilder mBerTlvBuilder = new BerTlvBuilder();
                // The reply value is 82 unless a certification handler exists and
                // cmd_GetCurrentPiccDev returns false, in which case it is 80. These are the same
                // codes as the contactless and insert states of DetectCard.
                if (mCertificationHandle != null) {
                    if (mCertificationHandle.cmd_GetCurrentPiccDev()) {
                        mBerTlvBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_DETECT_BREAK)), HexUtil.parseHex("82"));
                    } else {
                        mBerTlvBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_DETECT_BREAK)), HexUtil.parseHex("80"));
                    }
                } else {
                    mBerTlvBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_DETECT_BREAK)), HexUtil.parseHex("82"));
                }

                byte[] mBuilder = mBerTlvBuilder.buildArray();
                return BCDHelper.bcdToString(mBuilder, 0, mBuilder.length);
            case KernelParam.CMD_REQUEST_UNPREDICATABLE_NUMBER:
                // The request carries the wanted length as an integer. That many random bytes come
                // back as hex text, or null if the device call fails.
                BerTlvs mBerTlvs = mParser.parse(BCDHelper.StrToBCD(new String(outData)));
                return RequestUnpredicatableNumber(mBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_UNPREDICATABLE_NUMBER))).getIntValue());
            case KernelParam.CMD_ISSUER_REFERRAL:
                responseStr = IssuerReferral(outData);
                break;

            // Batch capture, financial confirmation, online advice and reversal only notify the
            // certification handler, and the reply is null.
            case KernelParam.CMD_TRANSACTION_BATCHDATACAPTURE:    // Batch data capture
                if (mCertificationHandle != null) {
                    mCertificationHandle.TransactionBatchdatacapture(KernelParam.CMD_TRANSACTION_BATCHDATACAPTURE,
                            BCDHelper.StrToBCD(new String(outData)));
                }
                break;
            case KernelParam.CMD_TRANSACTION_BATCHDATACAPTURE_ONLINE_ADVICE:
                if (mCertificationHandle != null) {
                    mCertificationHandle.TransactionBatchdatacapture(KernelParam.CMD_TRANSACTION_BATCHDATACAPTURE_ONLINE_ADVICE,
                            BCDHelper.StrToBCD(new String(outData)));
                }
                break;
            case KernelParam.CMD_TRANSACTION_FINANCIAL_CONFIRMATION:    // Financial confirmation
                if (mCertificationHandle != null) {
                    mCertificationHandle.TransactionFinancialConfirmation(BCDHelper.StrToBCD(new String(outData)));
                }
                break;
            case KernelParam.CMD_ONLINE_ADVICE:	//Online advice
                if(mCertificationHandle != null) {
                    mCertificationHandle.TransactionOnlineAdvice(BCDHelper.StrToBCD(new String(outData)));
                }
                break;
            case KernelParam.CMD_REVERSAL:	//Reversal
                if (mCertificationHandle != null) {
                    mCertificationHandle.TransactionReversal(BCDHelper.StrToBCD(new String(outData)));
                }
                break;
            case KernelParam.CMD_KERNEL_MODE:	// kernel mode
                BerTlvs mBerTlvs0 = mParser.parse(BCDHelper.StrToBCD(new String(outData)));
                // The kernel-mode tag picks a KernelType, and unknown values leave NotKernel.
                // KernelStart checks the stored type when an application-not-allowed result
                // arrives.
                int kernelMode = mBerTlvs0.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_KERNEL_MODE))).getIntValue();

                KernelType mKernelType = KernelType.NotKernel;

                Log.d(TAG, "kernelMode:" + kernelMode);
                switch (kernelMode) {
                    case KernelParam.TAG_KERNEL_QUICS:
                        mKernelType = KernelType.QuicsKernel;
                        break;
                    case KernelParam.TAG_KERNEL_VISA:
                        mKernelType = KernelType.QvsdcKernel;
                        break;
                    case KernelParam.TAG_KERNEL_MASTERCARD:
                        mKernelType = KernelType.MastrtKernel;
                        break;
                    case KernelParam.TAG_KERNEL_DISCOVER:
                        mKernelType = KernelType.DiscoveKernel;
                        break;
                    case KernelParam.TAG_KERNEL_EXPRESS:
                        mKernelType = KernelType.AmexKernel;
                        break;
                    case KernelParam.TAG_KERNEL_JCB:
                        mKernelType = KernelType.JCBKernel;
                        break;
                    case KernelParam.TAG_KERNEL_MIR:
                        mKernelType = KernelType.MirKernel;
                        break;
                    case KernelParam.TAG_KERNEL_RUPAY:
                        mKernelType = KernelType.RupayKernel;
                        break;
                    default:
                        break;
                }
                mKernelCommand.setKernelType(mKernelType);
                mHandle.TransactionKernelMode(mKernelType);
                break;
            case KernelParam.CMD_TRANSMIT_APDU_KERNEL:
                BerTlvs mBerTlv = mParser.parse(BCDHelper.StrToBCD(new String(outData)));
                // For an APDU exchange, the command bytes come from the APDU tag and
                // TransmitApduKernel builds the reply.
                return TransmitApduKernel(mBerTlv.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_APDU_EXCHANGE))).getBytesValue());
        }
        return responseStr;
    }

    /**
     * Decodes the outcome parameter set, the data record and the user-interface data from the
     * report and passes them to the handler. All three tags are expected, since each is
     * dereferenced.
     */
    public void DisplayTransReport(byte[] mData) {
        // Once a restart has been requested, by a contactless APDU failure or a terminated-contact
        // outcome, further reports are dropped, so only the restarted attempt is shown.
        if (mKernelCommand.isKernelRestart())return;
        BerTlvParser mParser = new BerTlvParser();
        BerTlvs mBerTlvs = mParser.parse(mData);
        OutcomeParameterSet mOutcomeParameterSet = new OutcomeParameterSet(mBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_OUTCOME_PARAMETER_SET))).getBytesValue());
        BerTlv mDataTlv = mBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_KERNEL_DATA_RECORD)));
        BerTlv mUserTlv = mBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_USER_INTERFACE_REQUEST_DATA)));

        UserInterfaceRequestData mInterfaceRequestData = new UserInterfaceRequestData(mUserTlv.getBytesValue());
        // Outside certification mode, an approved-sign or authorising message is replaced by the
        // online-approved message when the status is online request, or by the approved message
        // when it is approved. Other statuses keep the kernel's message.
        if(!KernelApp.RunKernelCertification)	{
            switch (mInterfaceRequestData.MessageIdentifier) {
                case UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_APPROVED_SIGN:
                case UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_AUTHORISING_PLEASE_WAIT:
                    if (mOutcomeParameterSet.Status == OutcomeParameterSet.CONTACTLESS_OPS_STATUS_ONLINE_REQUEST) {
                        mInterfaceRequestData.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_ONLINE_REQUEST_APPROVED;
                    } else 	if (mOutcomeParameterSet.Status == OutcomeParameterSet.CONTACTLESS_OPS_STATUS_APPROVED) {
                        mInterfaceRequestData.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_APPROVED;
                    }
                    break;
            }
        }

        mHandle.DisplayTransReport(mInterfaceRequestData, mOutcomeParameterSet, mDataTlv.getBytesValue());
        // For a contactless read outside the EMV setting, a terminated-contact message requests a
        // restart. An insert-card message, except under the Discover setting, asks for the
        // reader-close flag on the next power-on.
        if(mKernelCommand.getDetectMold() == DETECT_MOLD_PICC && !KernelApp.RunKernelEMV){
            if(mInterfaceRequestData.MessageIdentifier == UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_TERMINATED_CONTACT){
                mKernelCommand.setKernelRestart(true);
            } else if(!KernelApp.RunKernelDISCOVE && mInterfaceRequestData.MessageIdentifier == UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_INSERT_CARD) {
                mKernelCommand.setKernelPiccClose(true);
            }
        }
    }
    /**
     * Handles a second presentation of the card. The three flags say which interfaces may be used,
     * and the reply repeats that layout with 01 in the slot of the interface that found the card.
     * Returns null when no card is found or the state is not 80, 81 or 82.
     */
    public  String SecondTapCard(boolean SC_MODE,
                                 boolean CL_MODE,
                                 boolean MSR_MODE) {
        if(mKernelCommand.getDetectMold() == DETECT_MOLD_PICC){
            // The extra prompt and 1.5 s pause happen only when the last card found was read
            // contactless.
            ShowView(UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_TRY_AGAIN);
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        BerTlvBuilder mBerTlvBuilder = new BerTlvBuilder();
        byte[] mBuilder = null;
        // This local result shadows the field. The detect mode follows the card found here, so later
        // APDUs go to the reader that holds it.
        DetectCard mDetectCard = mHandle.cmd_PowerOn_SecondTapCard(SC_MODE, CL_MODE, MSR_MODE);
        if (mDetectCard == null)
            return null;
        // Insert replies 01 00 00, contactless 00 01 00, and swipe 00 00 01 plus the track 2 data.
        switch (mDetectCard.getState()) {
            case 80:
                mKernelCommand.setDetectMold(DETECT_MOLD_EMV);
                mBerTlvBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_SECOND_TAP_CARD)), HexUtil.parseHex("010000"));
                mBuilder = mBerTlvBuilder.buildArray();
                return BCDHelper.bcdToString(mBuilder, 0, mBuilder.length);
            case 81:
                mKernelCommand.setDetectMold(DETECT_MOLD_MAG);
                mBerTlvBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_SECOND_TAP_CARD)), HexUtil.parseHex("000001"));
                // Track 2 text is added as the bytes of the string in the platform charset, under
                // its own tag after the flag tag.
                mBerTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.parseHex(KernelParam.TAG_SECOND_TAP_TRACK2)), mDetectCard.getTransMagTrack2().getBytes()));
                mBuilder = mBerTlvBuilder.buildArray();
                return BCDHelper.bcdToString(mBuilder, 0, mBuilder.length);
            case 82:
                mKernelCommand.setDetectMold(DETECT_MOLD_PICC);
                // Contactless shows a processing message before replying.
                UserInterfaceRequestData mInterfaceRequestData = new UserInterfaceRequestData();
                mInterfaceRequestData.MessageIdentifier = UserInterfaceRequestData.CONTACTLESS_UIRD_MESSAGE_ID_AUTHORISING_PLEASE_WAIT;
                mInterfaceRequestData.Status = UserInterfaceRequestData.CONTACTLESS_UIRD_STATUS_PROCESSING;
                mHandle.showMsg(mInterfaceRequestData, 200);

                mBerTlvBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_SECOND_TAP_CARD)), HexUtil.parseHex("000100"));
                mBuilder = mBerTlvBuilder.buildArray();
                return BCDHelper.bcdToString(mBuilder, 0, mBuilder.length);
            // State 170 gets no reply, the same as any unlisted state.
            case 170:
                return null;
            default:
                return null;
        }
    }

    /**
     * Asks the device for Number random bytes and returns them as hex, so a request of 4 yields 8
     * hex characters. Any nonzero device result returns null. A negative Number throws when the
     * array is created.
     */
    public String RequestUnpredicatableNumber(int Number) {
        byte[] random = new byte[Number];
        int ret = mHandle.cmd_GetRandom(Number, random);
        if (ret != 0) return null;

        Log.e(TAG, "随机数" + BCDHelper.bcdToString(random, 0, random.length));
        return BCDHelper.bcdToString(random, 0, random.length);
    }

    /**
     * Detect modes written by KernelStart and SecondTapCard. They are bit values but are compared
     * with ==, so only one mode is active at a time.
     */
    private static final int DETECT_MOLD_EMV 	= 0x01;
    private static final int DETECT_MOLD_MAG 	= 0x02;
    private static final int DETECT_MOLD_PICC 	= 0x04;

    /**
     * Sends one APDU to the reader that found the card and wraps the reply as TLV: the response
     * data, then the two status word bytes. A failure is reported with an error tag of 01 instead,
     * so the kernel gets a reply string in every case.
     */
    public String TransmitApduKernel(byte[] apdu) {
        BerTlvBuilder mBerTlvBuilder = new BerTlvBuilder();
        int ret = 0, cmdlen = 0;
        byte[] cmdbuf = null, sw = new byte[2], outData = new byte[512], readApduData = null, callbackData = null;
        cmdbuf = apdu;
        cmdlen = cmdbuf.length;
        Log.e("APDU", "T - len " + cmdlen);

        // Only contactless mode uses the contactless path, and the contact and swipe modes both go
        // to the contact channel.
        if(mKernelCommand.getDetectMold() == DETECT_MOLD_PICC){
            ret = mHandle.cmd_PiccApduTransmit(cmdbuf, cmdlen, outData, sw);
        } else {
            ret = mHandle.cmd_IccApduTransmit(cmdbuf, cmdlen, outData, sw);
        }

        // A result of -2 reports an error without changing any flag.
        if (ret == -2) {
            mBerTlvBuilder.addHex(new BerTag(HexUtil.parseHex(KernelParam.TAG_APDU_RECEIVE_ERR)), "01");
            byte[] mBuilder = mBerTlvBuilder.buildArray();
            return BCDHelper.bcdToString(mBuilder, 0, mBuilder.length);
        }
        // A result of -1 on a contactless card also requests a restart. DisplayTransReport then
        // drops later reports, and KernelStart powers on again after the kernel returns.
        if (ret == -1) {
            if(mKernelCommand.getDetectMold() == DETECT_MOLD_PICC){
                mKernelCommand.setKernelRestart(true);
            }
            mBerTlvBuilder.addHex(new BerTag(HexUtil.parseHex(KernelParam.TAG_APDU_RECEIVE_ERR)), "01");
            byte[] mBuilder = mBerTlvBuilder.buildArray();
            return BCDHelper.bcdToString(mBuilder, 0, mBuilder.length);
        }

        // ret is the number of data bytes in outData. For a ret of 10, the response tag holds
        // those 10 bytes and the SW tag follows.
        if (ret > 0) {
            callbackData = new byte[ret];
            System.arraycopy(outData, 0, callbackData, 0, ret);
            mBerTlvBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_APDU_RECEIVE)), callbackData);
            readApduData = new byte[ret + 2];
            System.arraycopy(outData, 0, readApduData, 0, ret);
            readApduData[ret] = sw[0];
            readApduData[ret + 1] = sw[1];
        } else {
            // With no data bytes, the response tag is still sent empty, so the kernel always finds
            // it.
            callbackData = new byte[2];
            callbackData[0] = sw[0];
            callbackData[1] = sw[1];
            readApduData = new byte[2];
            readApduData[0] = sw[0];
            readApduData[1] = sw[1];
            mBerTlvBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_APDU_RECEIVE)), new byte[0]);
        }
        // The logged length counts the data plus the two status word bytes, giving 12 for a ret of
        // 10.
        Log.e("APDU", "C - len " + readApduData.length);
        // The status word comes only from sw, not from the end of outData.
        mBerTlvBuilder.addBytes(new BerTag(HexUtil.parseHex(KernelParam.TAG_APDU_RECEIVE_SW)), sw);
        byte[] mBuilder = mBerTlvBuilder.buildArray();
        return BCDHelper.bcdToString(mBuilder, 0, mBuilder.length);
    }

    /**
     * Shows a kernel message with a delay of 0, and a request without user-interface data is
     * ignored.
     */
    public void DisplayUirdMsg(BerTlvs mParser) {
        BerTlv mUiRequestData = mParser.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_USER_INTERFACE_REQUEST_DATA)));
        if (mUiRequestData != null) {
            UserInterfaceRequestData mInterfaceRequestData = new UserInterfaceRequestData(mUiRequestData.getBytesValue());
            mHandle.showMsg(mInterfaceRequestData, 0);
        }
    }

    /**
     * Forwards the host request to the handler and returns its reply text unchanged. The log
     * records only whether a reply exists.
     */
    public String TransactionFinacialRequset(byte[] data) {
        String str = mHandle.TransactionFinacialRequset(data);
        Log.e(TAG, "TransactionAuthRequset   " + (str != null));
        return str;
    }


    /**
     * Shows the PAN from the display-card tag. If the handler accepts, it replies with the output
     * tag holding result 0; a missing tag or a refusal returns null.
     */
    private String DisplayPan(byte[] mData) {
        String cardPan = null;
        int result = 0;
        BerTlvParser mParser = new BerTlvParser();
        BerTlvs mBerTlvs = mParser.parse(BCDHelper.StrToBCD(new String(mData)));
        if (mBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_DISPLAY_CARD))) != null) {
            cardPan = new String(mBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_DISPLAY_CARD))).getBytesValue());
        }
        if (cardPan != null)
            if (mHandle.DisplayPan(cardPan)) {
                BerTlvBuilder mBerTlvBuilder = new BerTlvBuilder();
                mBerTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.parseHex(KernelParam.TAG_DISPLAY_CARD_OUT)), BCDHelper.StrToBCD(result + "")));
                return BCDHelper.bcdToString(mBerTlvBuilder.buildArray(), 0, mBerTlvBuilder.buildArray().length);
            }
        return null;
    }


    /**
     * Uses the same reply scheme as DisplayPan, but the PAN goes to the handler's issuer referral
     * prompt.
     */
    private String IssuerReferral(byte[] mData) {
        String cardPan = null;
        int result = 0;
        BerTlvParser mParser = new BerTlvParser();
        BerTlvs mBerTlvs = mParser.parse(BCDHelper.StrToBCD(new String(mData)));
        if (mBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_DISPLAY_CARD))) != null) {
            cardPan = new String(mBerTlvs.find(new BerTag(HexUtil.parseHex(KernelParam.TAG_DISPLAY_CARD))).getBytesValue());
        }
        if (cardPan != null)
            if (mHandle.IssuerReferral(cardPan)) {
                BerTlvBuilder mBerTlvBuilder = new BerTlvBuilder();
                mBerTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.parseHex(KernelParam.TAG_DISPLAY_CARD_OUT)), BCDHelper.StrToBCD(result + "")));
                return BCDHelper.bcdToString(mBerTlvBuilder.buildArray(), 0, mBerTlvBuilder.buildArray().length);
            }
        return null;
    }

    /**
     * Lets the handler choose among several applications. The request text goes to the parser as
     * it is, without hex decoding. A nonnegative index is written back and the rebuilt parameter
     * set is returned as hex, while a negative index returns null.
     */
    private String SelectApplication(byte[] mData) {

        int result = -1;

        Log.d(TAG, "SelectApplication");
        String resultStr = null;
        MuitlAppParam  muitlAppParam = new MuitlAppParam();
        muitlAppParam.parser(new String(mData));



        result = mHandle.showMuitlApp(muitlAppParam);

        if (result >= 0) {
            muitlAppParam.setM_MutilSelectIdx(result);
            resultStr = BCDHelper.bcdToString(muitlAppParam.build(), 0, muitlAppParam.build().length);
        }
        return resultStr;

    }

    /**
     * Passes the decoded request straight to the handler and returns its string as the reply.
     */
    private String SelectAppConfirm(byte[] mData){
        Log.d(TAG, "SelectAppConfirm:" + new String(mData));

        return mHandle.showSelectAppConfirm(BCDHelper.StrToBCD(new String(mData)));
    }

    /**
     * Asks whether another application may be tried. Yes replies with result 0 in the output tag,
     * and no returns null.
     */
    private String SelectApplicationErr(byte[] mData) {
        int result = 0;
        if (!mHandle.TryOtherApplication()) {
            result = -1;
        }
        if (result == 0) {
            BerTlvBuilder mBerTlvBuilder = new BerTlvBuilder();
            mBerTlvBuilder.addBerTlv(new BerTlv(new BerTag(HexUtil.parseHex(KernelParam.TAG_TRY_OTHER_APPLICATION_OUT)), BCDHelper.StrToBCD(result + "")));
            String respData = BCDHelper.bcdToString(mBerTlvBuilder.buildArray(), 0, mBerTlvBuilder.buildArray().length);
            Log.d(TAG, "SelectApplicationErr:" + respData);
            return respData;
        }
        return null;
    }

    /**
     * For an offline plaintext PIN, the parsed parameters are given the plaintext type and shown
     * on the PIN pad with an offline prompt. The built result is returned as hex, or null when the
     * handler returns none.
     */
    private String GetPlainTextPin(byte[] mData) {

        Log.d(TAG, "GetPlainTextPin");
        PINParamResult mPinResult = null;
        PINParam mPinParam = new PINParam();
        mPinParam.parser(new String(mData));
        mPinParam.setM_PinParmaType(PINParam.PIN_PARAM_TYPE_OFF_PALIN_PIN);


        mPinResult = mHandle.showPinPad("请输入脱机PIN", mPinParam);

        if (mPinResult != null) {
            return BCDHelper.bcdToString(mPinResult.build(), 0, mPinResult.build().length);
        }
        return null;
    }

    /**
     * Follows the same flow as GetPlainTextPin, with the online PIN type and an online prompt.
     */
    private String GetOnlinePin(byte[] mData) {

        Log.d(TAG, "GetOnlinePin");

        PINParamResult mPinResult = null;
        PINParam mPinParam = new PINParam();
        mPinParam.parser(new String(mData));
        mPinParam.setM_PinParmaType(PINParam.PIN_PARAM_TYPE_ONLINE_PIN);

        mPinResult = mHandle.showPinPad("请输入联机PIN", mPinParam);

        if (mPinResult != null) {
            return BCDHelper.bcdToString(mPinResult.build(), 0, mPinResult.build().length);
        }
        return null;
    }

    /**
     * Follows the same flow with the enciphered offline PIN type. The prompt text matches the
     * plaintext case, so only the type tells the two apart.
     */
    private String GetOfflineCipherPin(byte[] mData) {

        Log.d(TAG, "GetOfflineCipherPin");

        PINParamResult mPinResult = null;
        PINParam mPinParam = new PINParam();
        mPinParam.parser(new String(mData));
        mPinParam.setM_PinParmaType(PINParam.PIN_PARAM_TYPE_OFF_CIPHER_PIN);
        mPinResult = mHandle.showPinPad("请输入脱机PIN", mPinParam);

        if (mPinResult != null) {
            return BCDHelper.bcdToString(mPinResult.build(), 0, mPinResult.build().length);
        }
        return null;
    }

    /**
     * Must be set before KernelStart, which reads and updates this object without a null check.
     */
    @Override
    public void setKernelTrans(StartKernel mTransaction) {
        this.mTransaction = mTransaction;
    }

    /**
     * Handler used by KernelStart and the callbacks, so it must be set before either runs.
     */
    @Override
    public void setKernelHandle(IKernelHandle mView) {
        mHandle = mView;
    }

    /**
     * Needed only when the AMEX or RuPay setting is on.
     */
    @Override
    public void setKernelILoadParam(ILoadParam loadParam) {
        mLoadParam = loadParam;
    }


    /**
     * May stay null, since each use checks for it.
     */
    @Override
    public void setCertificationHandle(ICertificationHandle mHandle) {
        mCertificationHandle = mHandle;
    }


}
