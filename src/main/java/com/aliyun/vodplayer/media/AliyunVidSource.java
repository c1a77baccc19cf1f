/*
 * Mutable bean for a vid-based source. It carries an access key id and key with an STS token, a
 * region and domain, auth info and a quality choice. Unlike the other sources it has plain setters
 * and no builder, so one instance can be changed after it is handed out.
 */
package com.aliyun.vodplayer.media;

/**
 * 以视频ID与 STS 临时凭证播放的播放源
 */
public class AliyunVidSource {

    private String vid;
    private String acId;
    private String acKey;
    /**
     * Goes with acId and acKey as one set of temporary STS credentials.
     */
    private String stsToken;
    private String domainRegion;
    private String domain;
    private String authInfo;
    private String quality;
    private boolean forceQuality;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getAcId() {
        return acId;
    }

    public void setAcId(String acId) {
        this.acId = acId;
    }

    public String getAcKey() {
        return acKey;
    }

    public void setAcKey(String acKey) {
        this.acKey = acKey;
    }

    public String getStsToken() {
        return stsToken;
    }

    public void setStsToken(String stsToken) {
        this.stsToken = stsToken;
    }

    /**
     * The region id, used as the media service's host label (mts.&lt;region&gt;.aliyuncs.com).
     */
    public String getDomainRegion() {
        return domainRegion;
    }

    public void setDomainRegion(String domainRegion) {
        this.domainRegion = domainRegion;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * Despite its spelling, this is the getter for forceQuality, the same field that
     * setForceQuality writes.
     */
    public boolean isFourceQuality() {
        return forceQuality;
    }

    public void setForceQuality(boolean forceQuality) {
        this.forceQuality = forceQuality;
    }
}
