/*
 * Pairs each error with a numeric code and a Chinese description. 0 means success, and the codes
 * from 4001 to 4014 cover playback, authorization, server and download failures.
 */
package com.aliyun.vodplayer.media;

/**
 * 播放器与下载的错误码
 */
public enum AliyunErrorCode {
    ALIVC_SUCCESS(0, "成功"),
    ALIVC_ERR_INVALID_INPUTFILE(4001, "无效的输入文件"),
    ALIVC_ERROR_NO_INPUTFILE(4002, "没有设置播放源或播放地址为空"),
    ALIVC_ERR_NO_NETWORK(4003, "网络不可用"),
    ALIVC_ERR_NO_SUPPORT_CODEC(4004, "不支持的视频编码格式"),
    ALIVC_ERR_NO_MEMORY(4005, "内存不足"),
    ALIVC_ERR_READ_DATA_FAILED(4006, "读取数据失败"),
    ALIVC_ERROR_LOADING_TIMEOUT(4007, "缓冲超时"),
    ALIVC_ERR_NOTAUTH(4008, "鉴权失败"),
    ALIVC_ERR_DONWNLOAD_GET_KEY(4009, "获取解密密钥失败"),
    ALIVC_ERR_REQUEST_ERROR(4010, "服务端请求出错"),
    ALIVC_ERR_DATA_ERROR(4011, "服务端返回数据错误"),
    ALIVC_ERR_DOWNLOAD_NO_PERMISSION(4012, "没有开通下载功能"),
    ALIVC_ERR_DOWNLOAD_NO_MATCH(4013, "没有与所选清晰度和格式匹配的下载源"),
    ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE(4014, "缺少加密下载所需的安全文件");

    private final int code;
    private final String description;

    /**
     * Runs once for each constant; the code and description are final and cannot change
     * afterwards.
     */
    AliyunErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * This enum has no lookup from code to constant, so a caller that holds only the int must
     * search values() to find the constant.
     */
    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
