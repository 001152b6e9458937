package com.gardatia.jni.load;

import com.gardatia.jni.entity.AidListKernel;
import com.gardatia.jni.entity.AmexParameter;
import com.gardatia.jni.entity.CapkListKernel;
import com.gardatia.jni.entity.ConfigKernel;
import com.gardatia.jni.entity.DiscoverParameter;
import com.gardatia.jni.entity.ExceptionFileListKernel;
import com.gardatia.jni.entity.MastrtParameter;
import com.gardatia.jni.entity.MirParameter;
import com.gardatia.jni.entity.QuicsParameter;
import com.gardatia.jni.entity.QvsdcParameter;
import com.gardatia.jni.entity.RevocationIPKListKernel;
import com.gardatia.jni.entity.RuPayParameter;
import com.gardatia.jni.entity.TerminalInfoKernel;

/**
 * 内核参数加载接口类
 */
public interface ILoadParam {
    /**
     * 保存Qvsdc公共参数
     * @param param 保存Qvsdc公共参数
     * @return 0表示成功
     */
    int SaveQvsdcParam(QvsdcParameter param);

    /**
     * 获取Qvsdc公共参数
     * @return 空表示失败，非空成功
     */
    QvsdcParameter getQvsdcParameter();

    /**
     * 保存Quics公共参数
     * @param param Quics公共参数
     * @return 0表示成功
     */
    int SaveQuicsParam(QuicsParameter param);

    /**
     * 获取Quics公共参数
     * @return 空表示失败，非空成功
     */
    QuicsParameter getQuicsParameter();

    /**
     * 保存ExpressPay公共参数
     * @param param ExpressPay公共参数
     * @return 0表示成功
     */
    int SaveAmexParam(AmexParameter param);

    /**
     * 获取ExpressPay公共参数
     * @return 空表示失败，非空成功
     */
    AmexParameter getAmexParameter();

    /**
     * 保存PayPass公共参数
     * @param param PayPass公共参数
     * @return 0表示成功
     */
    int SaveMastrtParam(MastrtParameter param);

    /**
     * 获取PayPass公共参数
     * @return 空表示失败，非空成功
     */
    MastrtParameter getMastrtParameter();

    /**
     * 保存DPAS公共参数
     * @param param DPAS公共参数
     * @return 0表示成功 -1表示失败
     */
    int SaveDiscoverParam(DiscoverParameter param);

    /**
     * 获取DPAS公共参数
     *
     * @return 空表示失败，非空成功
     */
    DiscoverParameter getDiscoverParameter();

    /**
     * 保存Mir公共参数
     * @param param Mir公共参数
     * @return 0表示成功 -1表示失败
     */
    int SaveMirParam(MirParameter param);

    /**
     * 获取Mir公共参数
     * @return 空表示失败，非空表示成功
     */
    MirParameter getMirParameter();

    /**
     * 保存RuPay公共参数
     * @param param RuPay公共参数
     * @return 0表示成功 -1表示失败
     */
    int SaveRuPayParam(RuPayParameter param);

    /**
     * 获取RuPay公共参数
     * @return 空表示失败 非空表示成功
     */
    RuPayParameter getRuPayParameter();

    /**
     * 读取请求的AID参数
     * @return 空表示失败，非空表示成功
     */
    AidListKernel getAidLoadParam();

    /**
     * 删除AID参数
     * @return 0表示成功
     */
    int DeleteAidLoadParam();

    /**
     * 保存AID参数
     * @param param 要保存的AID参数
     * @return 0表示成功
     */
    int SaveAidLoadParam(AidListKernel param);

    /**
     * 获取CAPK参数
     *
     * @return 空表示失败，非空表示成功
     */
    CapkListKernel getCapkLoadParam();

    /**
     * 删除CAPK参数
     *
     * @return 0表示成功
     */
    int DeleteCapkLoadParam();

    /**
     * 保存CAPK参数
     * @param param 要保存的CAPK参数
     * @return 0表示成功
     */
    int SaveCapkLoadParam(CapkListKernel param);

    /**
    * 获取Exception参数
    * @return 空表示失败，非空表示成功
    */
    ExceptionFileListKernel getExceptionFileLoadParam();

    /**
     * 删除Exception参数
     *
     * @return 0表示成功
     */
    int DeleteExceptionFileParam();

    /**
     * 保存Exception参数
     * @param param 要保存的Exception参数
     * @return 0表示成功
     */
    int SaveExceptionFileLoadParam(ExceptionFileListKernel param);

    /**
     * 获取吊销证书列表参数
     *
     * @return 空表示失败，非空表示成功
     */
    RevocationIPKListKernel getRevocationIPKLoadParam();

    /**
     * 删除吊销证书列表参数
     *
     * @return 0表示成功
     */
    int DeleteRevocationIPKLoadParam();

    /**
     * 保存吊销证书列表参数
     * @param param 要保存的吊销证书列表参数
     * @return 0表示成功
     */
    int SaveRevocationIPKLoadParam(RevocationIPKListKernel param);

    /**
     * 保存公共配置项
     * @param param 要保存的公共配置项
     * @return 0表示成功
     */
    int SaveConfigKernel(ConfigKernel param);

    /**
     * 获取公共配置项
     * @return 空表示失败，非空表示成功
     */
    ConfigKernel getConfigKernel();

    /**
     * 保存终端参数
     * @param param 要保存的终端参数
     * @return 0表示成功
     */
    int SaveTerminalInfo(TerminalInfoKernel param);

    /**
     * 获取终端参数
     * @return 空表示失败，非空表示成功
     */
    TerminalInfoKernel getTerminalInfo();
}
